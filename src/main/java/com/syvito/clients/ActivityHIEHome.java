/*
 * Home screen that lists a fixed menu, each entry a small JSON item holding a tab ID, a title and,
 * for web entries, a URL. _configureData builds the list once per instance, _configureUI puts it
 * into an ITTAdapter and sets the nav bar and banner, and a tap turns the tapped item's data into
 * a tab with AbstractTab.createTab and starts that tab's activity. The banner image is loaded in
 * _configureUI and again in onPostDatabaseReady. onResume asks DAB to recheck for updates each
 * time.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityHIEHome
    extends AbstractActivityHIDrawerBasic
{
    /**
     * Public and not final, so any code can reassign this ID.
     */
    public static String       TAB_ID   = "HIEMainTab";
    
    //MODEL AND DATA (NOT DETAIL)
    private TabHIMain          tab;
    /**
     * Null until the first _configureData, which fills it once.
     */
    protected List<AbstractItem> items;
    
    //INTERNAL UI
    private ITTAdapter         listViewAdapter;
    
    //UI
    public ListView            uiListView;
    public ImageView           uiNavIcon;
    public TextView            uiNavTitle;
    public View                uiNavView;
    public View                uiView;
    
    //ACTIVITY
    @Override
    public void onCreate(Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        
        super.onCreate(_bundle);
        
        // Views are bound and buttons wired before the configure steps, which read uiListView and
        // uiBannerImageView.
        setContentView(R.layout.hie_wrapper_home);
        
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        
        PostHelper.onCreate(this);
    }
    
    @Override
    protected void onPause()
    {
        LogHelper.debug(true, this, "onPause", "called");
        
        super.onPause();
    }
    
    //CALLED AFTER onCreate() AND AFTER onPause()
    @Override
    protected void onResume()
    {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        DAB.instance.recheckForUpdates();
    }
    
    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle _bundle)
    {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }
    
    //HELPERS SPECIFIC FOR IMPL
    
    //NO isOK CHECK - UNNASSIGNED VARS DEFAULTS ARE OK
    
    //LISTENERS
    public void uiListView_onItemClick(ListView _listView, Object _item)
    {
        // Only ItemJSON rows are handled; any other row is logged and ignored.
        if (!(_item instanceof ItemJSON))
        {
            LogHelper.error(true, this, "unexpected item type", "_item=", _item);
            return;
        }
        ItemJSON item = (ItemJSON) _item;
        // The tab is built from the data set on the item in _configureData; a null result shows a
        // toast instead of navigating.
        AbstractTab tab = AbstractTab.createTab(item.getD());
        if (tab == null)
        {
            UIHelper.showMinorIssueToast(this, "sorry - could not show this");
            return;
        }
        tab.startActivity(this);
    }
    
    //CONFIGURATION
    protected void _configureData()
    {
        // Returns at once if the list is already built, so a repeat call keeps the same list and
        // order.
        if (items != null)
            return;
        
        // Entries appear in insertion order; three of them share TabHIWeb.TAB_ID and differ only
        // by title and url.
        items = new ArrayList<AbstractItem>();
        
        //WHAT'S ON TAB
        {
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIEWhatsOn.TAB_ID);
            item.setString("title", Translations.translate("What's On", "lHIEWhatsOn"));
        }
        
        //BUS TAB
        {
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIBus.TAB_ID);
            item.setString("title", Translations.translate("Today’s Shuttle Bus Timetable", "lHIFreeIslandShuttleInfo"));
        }
        
        //FERRY TAB
        {
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIFerry.TAB_ID);
            item.setString("title", Translations.translate("Today’s Ferry Timetable", "lHIFerrySchedule"));
        }
        
        //JOBS
        {
            // This title and the Map title are not passed through Translations.
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIEJobs.TAB_ID);
            item.setString("title", "Positions Vacant");
        }
        
        //MAP
        {
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIMap.TAB_ID);
            item.setString("title", "Map");
        }
        
        //AIRPORT ARR AND DEPs
        {
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIWeb.TAB_ID);
            item.setString("title", Translations.translate("Airport Arrival and Departures", "lHIAirportArrivalsAndDepartures"));
            item.setString("url", "http://www.flights-info.example/");
        }
        
        //SOCIAL MEDIA
        {
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIWeb.TAB_ID);
            item.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
            item.setString("url", "http://guide.portal.example/social_media");
        }
        
        //WEATHER
        {
            ItemJSON item = new ItemJSON();
            items.add(item);
            item.setString("id", TabHIWeb.TAB_ID);
            item.setString("title", Translations.translate("Weather", "lHIWeather"));
            item.setString("url", "http://guide.portal.example/en/weather/");
        }
    }
    
    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(this, uiView);
        
        if (uiListView == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
            return;
        }
        
        if (items == null)
        {
            LogHelper.error(true, this, "_configureUI", "unexpected items=null");
            return;
        }
        
        // The adapter is given this list object as its rows.
        listViewAdapter = new ITTAdapter(R.layout.hi_item, this, items, null);
        
        //STANDARD DRAWING CONFIG
        StandardGraphics standardGraphics = new StandardGraphics();
        // Unlike the bus stop list, icons are shown here, while summary and distance stay hidden.
        standardGraphics.setIconHidden(false);
        standardGraphics.setSummaryHidden(true);
        standardGraphics.setDistanceHidden(true);
        standardGraphics.setStyled(false);
        listViewAdapter.setStandardGraphics(standardGraphics);
        
        // No default icon is set on this holder.
        HIHolder standardHolder = new HIHolder();
        listViewAdapter.setStandardHolder(standardHolder);
        
        uiListView.setAdapter(listViewAdapter);
        
        // The title comes from the HIHelper.IKEY_TITLE intent extra, and the icon is given an
        // empty string.
        HIHelper.setNavTitle(this, uiNavTitle, getIntent().getStringExtra(HIHelper.IKEY_TITLE));
        HIHelper.setNavIcon(this, uiNavIcon, "");
        
        _configureBannerImageView();
    }
    
    protected void _configureBannerImageView()
    {
        // Nothing happens when the layout has no banner view; a null bitmap leaves the current
        // image in place.
        if (uiBannerImageView != null)
        {
            Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media","front-page-logo@2x.jpg");
            if (bitmap != null)
                uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));
        }
    }
    
    public ImageView           uiBannerImageView;
    
    @Override
    public void onPostDatabaseReady(Intent _intent)
    {
        // The banner load is repeated here, so an image that could not be loaded when _configureUI
        // ran can appear once this callback fires.
        super.onPostDatabaseReady(_intent);
    
        LogHelper.debug(true, this, "onPostDatabaseReady", "called");
        
        _configureBannerImageView();
    }
    
}
