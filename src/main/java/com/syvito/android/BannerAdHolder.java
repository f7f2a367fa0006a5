package com.syvito.android;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * The banner ad of a screen whose layout has an ad view (R.id.admob_layout). The banner shows only
 * when the app is set up for ads (DAB.adWhirlEnabled); AbstractProviderActivity.onResume requests
 * the ad itself.
 */
public class BannerAdHolder {

    private AdView adView;

    public void onCreate(Activity _activity) {
        adView = (AdView) _activity.findViewById(R.id.admob_layout);
        // A layout without the view, or a setup without ads, leaves adView null; in the second
        // case the view is also hidden so it takes no space.
        if (adView != null && !DAB.adWhirlEnabled()) {
            adView.setVisibility(View.GONE);
            adView = null;
        }
    }

    public void onResume(Activity _activity) {
        // nothing to do: AbstractProviderActivity.onResume loads the ad into the view
    }

    public void onDestroy(Activity _activity) {
        adView = null;
    }
}
