package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Tab that opens the locations screen as a search; the list finds the matches itself, so the tab
 * holds no locations.
 */
public class TabSearch extends AbstractTab {

    public TabSearch(JSONObject _tabd) {
        super(_tabd, R.drawable.top_search);
    }

    @Override
    public boolean needsDB() {
        return true;
    }

    @Override
    public boolean isSearch() {
        return true;
    }

    @Override
    protected List<Location> _getLocations() {
        // An empty list, never null: the search screen finds the matches itself.
        return new ArrayList<Location>();
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        handleGoToTab(getNavigateToTabLocation());
        Intent next = new Intent();
        next.setClass(_currentActivity, ActivityLocationsTab.class);
        next.putExtra(AbstractTab.IKEY_TITLE, getTitle());
        // This flag makes ActivityLocationsTab open as a search.
        next.putExtra(AbstractTab.IKEY_IS_SEARCH, true);
        _currentActivity.startActivity(next);
        makeCurrentTab();
    }
}
