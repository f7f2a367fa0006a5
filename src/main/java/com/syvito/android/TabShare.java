package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import org.jsonx.JSONObject;

/**
 * Tab that opens the share screen (a comment and photos for the configured services).
 */
public class TabShare extends AbstractTab {

    public TabShare(JSONObject _tabd) {
        super(_tabd, R.drawable.top_share);
    }

    @Override
    public boolean needsDB() {
        return false;
    }

    /**
     * Opens the share screen under this tab's title. The tab becomes current only after the start.
     */
    @Override
    public void startActivity(Activity _currentActivity) {
        Intent next = new Intent();
        next.setClass(_currentActivity, ActivityShare.class);
        next.putExtra(AbstractTab.IKEY_TITLE, getTitle());
        _currentActivity.startActivity(next);
        makeCurrentTab();
    }
}
