/*
 * Collects every location flagged as a favorite from LocationManager, sets each one's distance to
 * the user and orders them with LocationHelper.sortByDistanceTitle. startActivity handles any
 * pending navigation target, opens ActivityLocationsTab under the tab title and then makes this
 * tab current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Tab that lists the locations the user marked as favorites.
 */
public class TabFavorites extends AbstractTab {

    public TabFavorites(JSONObject _tabd) {
        super(_tabd, R.drawable.top_favorites);
    }

    @Override
    public boolean needsDB() {
        return true;
    }

    @Override
    protected List<Location> _getLocations() {
        List<Location> locations = new ArrayList<Location>();
        for (Location l : LocationManager.instance().iterateLocations()) {
            if (l.isFavorite()) locations.add(l);
        }
        // Distances are refreshed before sorting because the sort reads them; with no favorites
        // the list is just empty.
        LocationHelper.updateDistanceUser(locations);
        LocationHelper.sortByDistanceTitle(locations);
        return locations;
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        handleGoToTab(getNavigateToTabLocation());
        Intent next = new Intent();
        next.setClass(_currentActivity, ActivityLocationsTab.class);
        next.putExtra(AbstractTab.IKEY_TITLE, getTitle());
        _currentActivity.startActivity(next);
        makeCurrentTab();
    }
}
