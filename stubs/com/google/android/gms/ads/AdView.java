// Stand-in for the ads library's AdView: an inflatable view showing a plain "Ad" placeholder banner; loadAd
// only records the request (getLastAdRequest), nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdRequest lastAdRequest;

    public AdView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void loadAd(AdRequest _adRequest) {
        lastAdRequest = _adRequest;
    }

    /**
     * The request given to the last loadAd call, or null if no ad was requested.
     */
    public AdRequest getLastAdRequest() {
        return lastAdRequest;
    }
}
