package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * Tab that opens the news list of one category and keeps the article picked there for the
 * article screen. Opening it starts the feed and breaking-news polling.
 */
public class TabCCFeed extends AbstractTab {
	/**
	 * The article picked in the feed list, kept for the article screen. It is null until
	 * setFeedItem is called.
	 */
	private CCFeedItem feedItem;

	public TabCCFeed(JSONObject tabd) {
		super(tabd,R.drawable.top_youtube);
	}

	public boolean needsDB() {
		return false;
	}

	/**
	 * The feed category this tab lists: the tab's "category", else its title.
	 */
	public String getCategory() {
		return StringHelper.unnulled(getString("category",(String)null),getTitle());
	}

	public void setFeedItem(CCFeedItem _item) {
		feedItem = _item;
	}

	public CCFeedItem getFeedItem() {
		return feedItem;
	}

	public void startActivity(Activity _currentActivity) {
		// the pollers start on the first call that passes an activity
		CCFeedProvider.instance(_currentActivity);
		CCBreakingProvider.instance(_currentActivity);

		Intent next = new Intent();
		next.setClass(_currentActivity,ActivityCCFeed.class);
		next.putExtra(AbstractTab.IKEY_TITLE,getTitle());
		_currentActivity.startActivity(next);
		// Marked current only after the activity has been started, as in the other tabs.
		makeCurrentTab();
	}
}
