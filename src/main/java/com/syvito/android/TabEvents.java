/*
 * Lists the locations of the app's event theme through its own item adapter. startActivity first
 * handles any pending navigation target and then selects the event theme again on every start, so
 * that getTheme in _getLocations finds it when the list loads.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManager;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Tab that lists the upcoming events of the event theme, by start, with a header per start.
 */
public class TabEvents extends AbstractTab {

    public TabEvents(JSONObject _tabd) {
        super(_tabd, R.drawable.top_events);
        // ActivityLocationsTab names the list after the tab's ltype
        setString("ltype", "event");
        setLocationsListItemAdpater(new ItemAdapterForEventsTab());
    }

    @Override
    public boolean needsDB() {
        return true;
    }

    @Override
    protected List<Location> _getLocations() {
        Theme t = getTheme();
        // Without an event theme the list is null, not empty.
        return (t == null ? null : getLocationsForEventTheme(t));
    }

    @Override
    public boolean isNavigationSupportedForLocation(Location _l) {
        return _l.isEvent();
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        handleGoToTab(getNavigateToTabLocation());
        // The theme is looked up by ltype on every start and set before the screen is launched.
        setTheme(ThemeManager.instance().theme_for_ltype("event"));
        Intent next = new Intent();
        next.setClass(_currentActivity, ActivityLocationsTab.class);
        next.putExtra(AbstractTab.IKEY_TITLE, getTitle());
        _currentActivity.startActivity(next);
        makeCurrentTab();
    }
}
