/*
 * Opened as a tab, ActivityHIMain lists the rows that getItems returns. This menu has a single
 * row: a TabHIWeb entry whose "url" and "title" are read when the row is opened as a web tab.
 */
package com.syvito.clients;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Social media menu shown in ActivityHIMain; its row opens the same page as the home screen's
 * social media button.
 */
@SuppressWarnings("serial")
public class TabHIMainSocialMedia extends TabHIMain
{
	public final static String TAB_ID = "HIMainSocialMediaTab";

	public TabHIMainSocialMedia(JSONObject tabd)
	{
		super(tabd, R.drawable.top_youtube);
	}

	protected TabHIMainSocialMedia(JSONObject tabd, int _iconID)
	{
		super(tabd, _iconID);
	}

	@Override
	List<AbstractItem> getItems()
	{
		List<AbstractItem> items = new ArrayList<AbstractItem>();

		// The row goes into the list before its fields are set. The list holds this same object,
		// so the setString calls below still show in it.
		ItemJSON item = new ItemJSON();
		items.add(item);
		// TabHIWeb.TAB_ID ties the row to the web tab, whose startActivity passes this row's "url"
		// and title to HIHelper.goInternalWeb.
		item.setString("id", TabHIWeb.TAB_ID);
		// The title is translated through the "lHISocialMedia" key, with the English text as its
		// fallback.
		item.setString("title", Translations.translate("Social Media", "lHISocialMedia"));
		item.setString("url", "http://resort2015.mobileguide.example/social_media");
		item.setString("imagePath", "l/media/black_socialmedia.png");

		return items;
	}
}
