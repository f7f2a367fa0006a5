package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that composes a mail to its "email" address; it has no screen of its own.
 */
public class TabEMail extends AbstractTab {

    public TabEMail(JSONObject _tabd) {
        super(_tabd, R.drawable.top_email);
    }

    @Override
    public boolean needsDB() {
        // No database: the tab only hands a mailto address to another app.
        return false;
    }

    @Override
    public boolean isOK() {
        // Without an address the tab is not OK.
        return StringHelper.isNotEmpty(getString("email", null));
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        // Not made current, since no screen of its own opens.
        _currentActivity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString("email", ""))));
    }
}
