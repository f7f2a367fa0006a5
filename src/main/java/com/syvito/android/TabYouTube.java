package com.syvito.android;

import org.jsonx.JSONObject;

/**
 * Tab that shows its "url" (YouTube channel or video) as TabHTML does.
 */
public class TabYouTube extends TabHTML {

    public TabYouTube(JSONObject _tabd) {
        // Only the icon differs; the page is shown as TabHTML shows it.
        super(_tabd, R.drawable.top_youtube);
    }
}
