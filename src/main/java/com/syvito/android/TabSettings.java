/*
 * Builds the settings tab from its tab description. The constructor replaces the static items list
 * with a new one, built in a fixed order: comment, Flickr, Facebook, Twitter, Foursquare, keeping
 * only the services the app enables. startActivity opens ActivitySettings with the tab's title and
 * then marks this tab as current.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Tab that opens the social media settings. Its items, one per service the app enables, also
 * give the share screen its posters.
 */
public class TabSettings extends AbstractTab {

    /**
     * Null until the first TabSettings is built, and replaced by each later one, so readers see
     * the list of the most recently built tab.
     */
    public static List<Settings> items = null;

    public TabSettings(JSONObject _tabd) {
        super(_tabd, R.drawable.top_settings);
        items = new ArrayList<Settings>();
        if (App.instanceApp.hasSMComment()) items.add(new SettingsComment());
        if (App.instanceApp.hasSMFlickr()) items.add(new SettingsFlickr());
        if (App.instanceApp.hasSMFacebook()) items.add(SettingsAccount.facebook());
        if (App.instanceApp.hasSMTwitter()) items.add(SettingsAccount.twitter());
        if (App.instanceApp.hasSMFoursquare()) items.add(SettingsAccount.foursquare());
    }

    @Override
    public boolean needsDB() {
        return false;
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        Intent next = new Intent();
        next.setClass(_currentActivity, ActivitySettings.class);
        next.putExtra(AbstractTab.IKEY_TITLE, getTitle());
        _currentActivity.startActivity(next);
        makeCurrentTab();
    }
}
