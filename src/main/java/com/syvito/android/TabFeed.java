/*
 * Hands its title and feed URL to ActivityFeed, which does the fetching. The tab needs no
 * database, and isOK rejects it when url is missing or empty.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that lists the entries of the RSS or Atom feed at "url".
 */
public class TabFeed extends AbstractTab {

    public TabFeed(JSONObject _tabd) {
        super(_tabd, R.drawable.top_feed);
    }

    @Override
    public boolean needsDB() {
        return false;
    }

    @Override
    public boolean isOK() {
        return StringHelper.isNotEmpty(getString("url", null));
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        Intent next = new Intent();
        next.setClass(_currentActivity, ActivityFeed.class);
        next.putExtra(AbstractTab.IKEY_TITLE, getTitle());
        // url is read again here; isOK is the check that it is present.
        next.putExtra(AbstractTab.IKEY_URL, getString("url", null));
        _currentActivity.startActivity(next);
        makeCurrentTab();
    }
}
