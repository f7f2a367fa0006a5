package com.syvito.clients;

import com.syvito.android.R;
import com.syvito.android.TabHTML;

import org.jsonx.JSONObject;

/**
 * Tab for the airport information. The app has no airport screen, so it shows the tab's "url" as
 * TabHTML does.
 */
public class TabPSAirport extends TabHTML {

	/**
	 * Only the icon is set here. The page is the tab's "url", shown by TabHTML.
	 */
	public TabPSAirport(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}
}
