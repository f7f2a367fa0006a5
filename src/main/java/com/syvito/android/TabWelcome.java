package com.syvito.android;

import org.jsonx.JSONObject;

/**
 * Tab that shows its "url" (Welcome page) as TabHTML does.
 */
public class TabWelcome extends TabHTML {

    public TabWelcome(JSONObject _tabd) {
        // Only the icon differs; the page is shown as TabHTML shows it.
        super(_tabd, R.drawable.top_welcome);
    }
}
