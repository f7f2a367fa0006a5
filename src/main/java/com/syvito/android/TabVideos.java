package com.syvito.android;

import org.jsonx.JSONObject;

/**
 * Tab that shows its "url" (Videos page) as TabHTML does.
 */
public class TabVideos extends TabHTML {

    public TabVideos(JSONObject _tabd) {
        // Only the icon differs; the page is shown as TabHTML shows it.
        super(_tabd, R.drawable.top_videos);
    }
}
