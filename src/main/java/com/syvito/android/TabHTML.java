package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that shows the web page in "url" (HTML and Twitter tabs); the other web tabs extend it.
 * Like the location menu links, the page opens in the browser when "droid.openLinksInBrowser" is
 * set, else in ActivityExternalWeb.
 */
public class TabHTML extends AbstractTab {

    public TabHTML(JSONObject _tabd) {
        super(_tabd, R.drawable.top_html);
    }

    /**
     * For subclasses that show a URL with their own icon, e.g. TabMobile.
     */
    protected TabHTML(JSONObject _tabd, int _iconID) {
        super(_tabd, _iconID);
    }

    @Override
    public boolean needsDB() {
        return false;
    }

    @Override
    public boolean isOK() {
        return StringHelper.isNotEmpty(getURL());
    }

    /**
     * isOK and startActivity both go through this, so an override changes both.
     */
    public String getURL() {
        return getString("url", null);
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        // Read on each start, so a change of the setting applies without recreating the tab.
        if (App.instanceApp.getBoolean("droid.openLinksInBrowser", false)) {
            _currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())));
        } else {
            ActivityExternalWeb.startActivityExternalWeb(_currentActivity, getURL());
        }
        // Made current in both cases, also when the browser opens.
        makeCurrentTab();
    }
}
