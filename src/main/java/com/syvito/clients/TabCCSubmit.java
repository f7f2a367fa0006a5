package com.syvito.clients;

import com.syvito.android.App;

import org.jsonx.JSONObject;

/**
 * Tab that shows the paper's news-tip form.
 */
public class TabCCSubmit extends TabCCHTML {

	public TabCCSubmit(JSONObject tabd) {
		super(tabd);
	}

	/**
	 * The form's address comes from the app, not from the tab's "url", so editing the tab JSON
	 * does not change it.
	 */
	public String getURL() {
		return App.instanceApp.submitNewsURL();
	}
}
