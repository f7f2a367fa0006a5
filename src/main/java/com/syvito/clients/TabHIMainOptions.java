package com.syvito.clients;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * The options menu: its rows are the drawer entries of every HI screen
 * (AbstractActivityHIDrawerBasic builds it on an empty JSON object), and opened as a tab it lists
 * the same rows in ActivityHIMain.
 */
@SuppressWarnings("serial")
public class TabHIMainOptions extends TabHIMain
{
	/**
	 * The "id" a row carries to open this menu as a tab.
	 */
	public final static String TAB_ID = "HIMainOptionsTab";

	public TabHIMainOptions(JSONObject tabd)
	{
		super(tabd, R.drawable.top_youtube);
	}

	protected TabHIMainOptions(JSONObject tabd, int _iconID)
	{
		super(tabd, _iconID);
	}

	@Override
	List<AbstractItem> getItems()
	{
		List<AbstractItem> items = new ArrayList<AbstractItem>();

		// Home is reached by ActivityHIHome2014's id, not a tab's.
		items.add(_item(ActivityHIHome2014.TAB_ID, Translations.translate("Home", "lHIHome"), "l/media/black_home.png"));
		items.add(_item(TabHIAnnouncements.TAB_ID, Translations.translate("Announcements", "lHIAnnouncements"), "l/media/black_announcements.png"));

		// Special offers are a listings theme of that name.
		ItemJSON item = _item(TabHISpecialOffers.TAB_ID, Translations.translate("Special Offers", "lHISpecialOffers"), "l/media/black_specialoffers.png");
		// Left untranslated: TabHISpecialOffers looks the theme up by its English title, while the
		// row's "title" is translated.
		item.setString("theme", "Special Offers");
		items.add(item);

		items.add(_item(TabHIMap.TAB_ID, Translations.translate("Map", "lHIMap"), "l/media/black_map.png"));
		items.add(_item(TabHIMainSocialMedia.TAB_ID, Translations.translate("Social Media", "lHISocialMedia"), "l/media/black_socialmedia.png"));
		items.add(_item(TabHISearch.TAB_ID, Translations.translate("Search", "lHISearch"), "l/media/black_search.png"));
		items.add(_item(TabHIRate.TAB_ID, Translations.translate("Rate this App", "lHIRate"), "l/media/black_rate.png"));
		items.add(_item(TabHIFeedback.TAB_ID, Translations.translate("Feedback", "lHIFeedback"), "l/media/black_feedback.png"));

		return items;
	}

	/**
	 * Every row carries an "id", a translated "title" and a bundle "imagePath". Any other field is
	 * set by the caller on the returned item.
	 */
	private static ItemJSON _item(String _id, String _title, String _imagePath)
	{
		ItemJSON item = new ItemJSON();
		item.setString("id", _id);
		item.setString("title", _title);
		item.setString("imagePath", _imagePath);
		return item;
	}
}
