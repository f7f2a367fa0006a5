package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens the dialer with its "phone" number; it has no screen of its own.
 */
public class TabPhone extends AbstractTab {

    public TabPhone(JSONObject _tabd) {
        super(_tabd, R.drawable.top_phone);
    }

    @Override
    public boolean needsDB() {
        return false;
    }

    @Override
    public boolean isOK() {
        // Without a number the tab is not OK.
        return StringHelper.isNotEmpty(getString("phone", null));
    }

    @Override
    public void startActivity(Activity _currentActivity) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user places the call.
        // Not made current.
        _currentActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString("phone", ""))));
    }
}
