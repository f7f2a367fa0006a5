package com.syvito.clients;

import com.syvito.android.R;

import org.jsonx.JSONObject;

/**
 * Tab for the special offers: a listings theme, named by the tab's "theme" field like
 * TabHIListings (the drawer row gives "Special Offers").
 */
public class TabHISpecialOffers extends TabHIListings {
	/**
	 * Only the id differs from TabHIListings. The theme still comes from the row's "theme" field.
	 */
	public static final String TAB_ID = "HISpecialOffersTab";

	public TabHISpecialOffers(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	protected TabHISpecialOffers(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
	}
}
