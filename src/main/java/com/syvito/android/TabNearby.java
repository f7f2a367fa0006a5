/*
 * Builds its list from every location in LocationManager except those flagged ignore-in-nearby or
 * inaccurate, then orders them by distance to the user. The filtering in _getNearbyCandidates is
 * separate from the sorting, and TabNearbyLocation reuses it with its own reference point; the
 * protected constructor lets subclasses supply their own icon.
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
 * Tab that lists the locations nearest to the user, leaving out those marked to be ignored in
 * nearby lists and those without an accurate position.
 */
public class TabNearby extends AbstractTab {

    public TabNearby(JSONObject _tabd) {
        super(_tabd, R.drawable.top_nearby);
    }

    protected TabNearby(JSONObject _tabd, int _iconID) {
        super(_tabd, _iconID);
    }

    @Override
    public boolean needsDB() {
        return true;
    }

    protected List<Location> _getNearbyCandidates() {
        // A new list is built on each call, so callers may remove from it or reorder it.
        List<Location> locations = new ArrayList<Location>();
        for (Location l : LocationManager.instance().iterateLocations()) {
            if (l.isIgnoreInNearby() || l.isInaccurate()) continue;
            locations.add(l);
        }
        return locations;
    }

    @Override
    protected List<Location> _getLocations() {
        List<Location> locations = _getNearbyCandidates();
        // Distances must be updated before the sort reads them.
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
