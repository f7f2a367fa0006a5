/*
 * Lists the stops of one theme, found through the theme GUID passed in the launching intent. Each
 * stored location is parsed into a JSON-backed copy whose summary shows its metric distance from
 * the user. When the user's position is known, a copy of the nearest stop is placed on top under a
 * "Closest Stop" header, followed by all stops by title under "Stops". Each position update
 * rebuilds that same list in place and tells the adapter to redraw. Tapping a stop opens its
 * listing.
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
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationJSON;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityHITours extends AbstractActivityHIDrawerBasic {

    public View uiView;
    public ListView uiListView;

    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;

    public ImageButton uiOpenCloseButton;


    static boolean isAudioTours;

    private ITTAdapter listViewAdapter;

    public String guid;
    Theme  theme;
    /**
     * This list object is reused rather than replaced, so the reference handed to the adapter in
     * _configureUI is the one each rebuild refills.
     */
    List<Location> locations;

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        setContentView(R.layout.hi_wrapper_list);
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
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /**
     * Checks guid, then theme, then locations, and logs only the first one that is missing. It
     * returns true only when all three are set.
     */
    @Override
    protected boolean isOK() {
        boolean result = false;
        if (guid == null) {
            LogHelper.error(true, this, "isOK", "guid == null");
        } else if (theme == null) {
            LogHelper.error(true, this, "isOK", "theme == null");
        } else if (locations == null) {
            LogHelper.error(true, this, "isOK", "locations == null");
        } else {
            result = true;
        }
        return result;
    }

    public void uiListView_onItemClick(ListView _listView, Object _item) {
        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

        // Rows are Location objects, including the duplicated closest stop, so either copy opens
        // the same kind of listing.
        if (_item instanceof Location) {
            Location item = (Location) _item;
            HIHelper.goListing(ActivityHITours.this, item, false);
        } else {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        }
    }

    protected void _configureData() {
        final Intent intent = getIntent();
        guid = intent.getStringExtra(HIHelper.IKEY_THEME_GUID);
        if (guid == null)
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_THEME_GUID=", guid);

        theme = HIHelper.getThemeByGUID(guid);
        // When the theme is missing, locations stays null, and both _configureUI and isOK check
        // for that.
        if (theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME");
        } else {
            DAB.analyticsTrackTheme(theme);
            _rebuild_locations();
        }
    }


    /**
     * Rebuilds the list from the theme's locations on every call. Only LocationDB entries are
     * kept, each copied into a new LocationJSON parsed from its stored JSON. An entry whose JSON
     * fails to parse is skipped.
     */
    void _rebuild_locations() {
        // The user's position is read once, so the distances and the sort order all come from the
        // same position.
        LL user_ll = LL.getUserLocation();

        if (locations == null) locations = new ArrayList<>();
        locations.clear();
        for (Location l : HIHelper.getLocationsForTheme(theme)) {
            if (l instanceof LocationDB) {
                LocationJSON nl;
                try {
                    nl = new LocationJSON(new JSONObject(l.getD()));
                } catch (JSONException e) {continue;}
                // The summary carries the distance text only when both the user's position and
                // this stop's distance are known; otherwise it is cleared.
                if (user_ll == null) {
                    nl.setString("summary", null);
                } else {
                    nl.updateDistanceUser();
                    if (! nl.hasDistanceToUser()) {
                        nl.setString("summary", null);
                    }
                    else {
                        nl.setString("summary", NumberHelper.distanceAsMetric(nl.getDistanceToUser()));
                    }
                }
                locations.add(nl);
            }
        }

        final String lHIStops       = Translations.translate("Stops",        "lHIStops");
        final String lHIClosestStop = Translations.translate("Closest Stop", "lHIClosestStop");
        // With no known position, stops are sorted by title only and get no headers.
        if (locations.size() == 0) {
            // nothing to sort
        } else if (user_ll == null) { // Use normal sort
            LocationHelper.sortTitle(locations);
        } else {
            // a copy of the closest stop goes on top, followed by all stops by title
            LocationHelper.sortByDistanceTitle(locations);
            try {
                // This cast holds because every entry added above is a LocationJSON.
                LocationJSON should_be_first = (LocationJSON) locations.get(0);
                LocationJSON should_be_first_clone = new LocationJSON(new JSONObject(should_be_first.getD()));
                should_be_first_clone.setSectionHeader(lHIClosestStop);
                LocationHelper.sortTitle(locations);
                ((LocationJSON)locations.get(0)).setSectionHeader(lHIStops);
                locations.add(0, should_be_first_clone);
            } catch (JSONException e) {/*Do nothing if JSON is messed up*/}
        }
    }

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
        } else if (locations == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
        } else if (theme == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected theme=null");
        } else {
            // The adapter is given the shared locations list, so it shows whatever
            // _rebuild_locations later writes into it.
            listViewAdapter = new ITTAdapter(R.layout.hi_item, this, locations, null);
                StandardGraphics standardGraphics = new StandardGraphics();
                standardGraphics.setIconHidden(false);
                // The summary shown here is the distance text written during the rebuild; the
                // separate distance field stays hidden.
                standardGraphics.setSummaryHidden(false);
                standardGraphics.setDistanceHidden(true);
                standardGraphics.setStyled(false);
            listViewAdapter.setStandardGraphics(standardGraphics);
            HIHolder standardHolder = new HIHolder();
            // Rows without an icon of their own fall back to the theme's icon.
            standardHolder.setDefaultIcon(com.syvito.clients.HIHelper.iconForItem(theme));
            listViewAdapter.setStandardHolder(standardHolder);
            listViewAdapter.setNoResultsMessage(Translations.translate("No listings", "lItemsNoListings"));
            uiListView.setAdapter(listViewAdapter);

            HIHelper.setNavTitle(this, uiNavTitle, theme);
            HIHelper.setNavIcon(this, uiNavIcon, theme);
        }
    }

    /**
     * Called on position updates. It rebuilds distances and ordering in the adapter's list, then
     * refreshes the adapter.
     */
    public void onPostLocationUpdated(android.content.Intent _intent) {
        LogHelper.debug(true, this, "onPostLocationUpdated");
        _rebuild_locations();
        // The adapter is null when _configureUI returned early, and then only the list is rebuilt.
        if (listViewAdapter != null)
            listViewAdapter.notifyDataSetChanged();
    }

}
