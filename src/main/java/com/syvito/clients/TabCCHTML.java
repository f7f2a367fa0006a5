package com.syvito.clients;

import com.syvito.android.R;
import com.syvito.android.TabHTML;

import org.jsonx.JSONObject;

/**
 * Tab that shows a web page, the tab's "url", as TabHTML does.
 */
public class TabCCHTML extends TabHTML {

	/**
	 * Only the icon is set here. The page and everything else come from TabHTML.
	 */
	public TabCCHTML(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}
}
