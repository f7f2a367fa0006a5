/*
 * Shows announcements: the locations of the theme whose title is THEME_NAME, kept only when their
 * event start is today or earlier, sorted by LocationHelper.StartComparator. _configureData builds
 * and marks that list, then _configureUI binds it to a list adapter, so the data step must run
 * first; the drawer is set up after both. The first location of each formatted start date gets a
 * section header, and tapping a row opens its listing through HIHelper.goListing.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityHIAnnouncements
        extends AbstractActivityHIDrawerBasic
{
    /**
     * Must equal the stored theme title exactly, because the theme is looked up by title.
     */
    public static final String THEME_NAME = "Annoucements";

    TabHIAnnouncements tab;

    public View uiView;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;
    public ListView uiListView;

    Theme theme;
    /**
     * Filled by _configureData and stays null if the theme is missing, which _configureUI checks
     * for.
     */
    List<LocationDB> locations;
    private ITTAdapter listViewAdapter;

    @Override
    public void onCreate (Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        Intent intent;

        intent = this.getIntent();
        AbstractTab.commonActivityIntentSetup(this,intent);
        try {
            // The current tab must be a TabHIAnnouncements; a null tab ends onCreate before any
            // layout is set.
            this.tab = (TabHIAnnouncements) AbstractTab.getCurrentTab();
            if (this.tab == null) {
                LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
                return;
            }
        } catch (ClassCastException x) {
            LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",x);
        }

        this.setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        // Data before UI, because _configureUI needs the locations list to build its adapter.
        this._configureData();
        this._configureUI();
        this._configureDrawerData();
        this._configureDrawerUI();
        UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause ()
    {
        LogHelper.debug(true,this,"onPause","called");

        super.onPause();
    }

    @Override
    protected void onResume ()
    {
        LogHelper.debug(true,this,"onResume","called");

        super.onResume();
    }

    @Override
    protected void onDestroy ()
    {
        LogHelper.debug(true,this,"onDestroy","called");

        System.gc();

        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState (Bundle _bundle)
    {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this,_bundle);
    }

    // listview

    public void uiListView_onItemClick (ListView _listView, Object _item)
    {
        LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_listView,"_item=",_item);
        // A row of any other type is logged and ignored.
        if (!(_item instanceof Location)) {
            LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());
        } else {
            HIHelper.goListing(this,(Location) _item,false);
        }
    }

    // UI, etc:

    protected void _configureData ()
    {
        this.theme = HIHelper.getThemeByTitle(THEME_NAME);
        if (this.theme == null) {
            LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=",THEME_NAME);
        } else {
            // Today's date in ISO form; start dates are compared with it as strings.
            final String today = DateHelper.isoFormatDate(null);
            List<Location> items = HIHelper.getLocationsForTheme(this.theme);
            this.locations = new ArrayList<LocationDB>();
            for (Location l : items) {
                // Only LocationDB entries are kept, as the list holds that type and section
                // headers are set on it.
                if (l instanceof LocationDB) {
                    String event_start = l.getEventStart();
                    if (!StringHelper.isEmpty(event_start)) {
                        // As text, a start equal to or before today's string passes and a later
                        // one is dropped; a longer start string that begins with today's string
                        // compares greater and is also dropped.
                        if (event_start.compareTo(today) <= 00)
                            this.locations.add((LocationDB) l);
                    }
                }
            }
 
            // Sorting comes before header marking, because headers depend on the order of the
            // rows.
            java.util.Collections.sort(this.locations, new LocationHelper.StartComparator());

            // Only the first location of each formatted date gets a header; a start that does not
            // parse gets none and leaves cdate unchanged.
            String cdate = null;
            String idate;
            for (LocationDB l : this.locations) {
                Date date = DateHelper.parseIsoDate(l.getEventStart());
                if (date != null) {
                    idate = DateHelper.formatDateAustralia(date);
                    if (!StringHelper.isSame(cdate,idate)) {
                        l.setSectionHeader(idate);
                        cdate = idate;
                    }
                }
            }
        }
    }

    protected void _configureUI ()
    {
        HIHelper.setupBackgroundView(this,this.uiView);
        if (this.uiListView == null)
            LogHelper.error(true,this,"_configureUI","unexpected uiListView=null");
        else if (this.locations == null)
            LogHelper.error(true,this,"_configureUI","unexpected locations=null");
        else {
            // List control:

            this.listViewAdapter = new ITTAdapter(
                R.layout.hi_item,
                this,
                this.locations,
                null);
            StandardGraphics graphics = new StandardGraphics();
                graphics.setIconHidden(true);
                graphics.setSummaryHidden(true);
                graphics.setDistanceHidden(true);
                graphics.setStyled(false);
            this.listViewAdapter.setStandardGraphics(graphics);
            this.listViewAdapter.setStandardHolder(
                new HIHolder());
            // Shown in place of rows when no announcement has started yet.
            this.listViewAdapter.setNoResultsMessage("There are currently no announcements");

            this.uiListView.setAdapter(this.listViewAdapter);

            // Done, lets populate EVERYTHING:

            HIHelper.setNavTitle(this,this.uiNavTitle,this.theme);
            HIHelper.setNavIcon(this,this.uiNavIcon,this.theme);
        }
    }
}
