package com.syvito.android;

import org.jsonx.JSONObject;

/**
 * Tab that shows its "url" (Mobile web site) as TabHTML does.
 */
public class TabMobile extends TabHTML {

    public TabMobile(JSONObject _tabd) {
        // Only the icon differs from TabHTML.
        super(_tabd, R.drawable.top_mobile);
    }
}
