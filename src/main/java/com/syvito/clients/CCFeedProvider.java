/*
 * A process-wide singleton polls the article feed on the same schedule as the breaking-news
 * provider: at most one fetch every 55 seconds while the screen is on, checked every 15 seconds on
 * the UI thread. When a fetched feed differs from the stored one, it replaces the items and
 * rebuilds the category list, then posts "CCFeedUpdated" and notifies data listeners. Categories
 * are ordered by each item's category index, and ties keep the order in which categories first
 * appear in the sorted items.
 */
package com.syvito.clients;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public class CCFeedProvider implements FeedItem.FeedTaskInterface {

	private static CCFeedProvider instance = null;
	private static boolean started = false;

	private ArrayList<CCFeedItem> items = new ArrayList<CCFeedItem>();
	/**
	 * Replaced by a new list on each change, unlike items, so a caller holding an old categories
	 * list keeps stale contents.
	 */
	private ArrayList<String> categories = new ArrayList<String>();

	private long lastCheck = 0;

	private Session session;
	private Timer timer;

	private String feed_url;

	private CCFeedProvider() {
		this.session = new Session(DAB.context,"CCFeedProvider");
		this.timer = new Timer();
		this.feed_url = App.instanceApp.articleFeedURL();
	}

	public static CCFeedProvider instance() {
		return instance(null);
	}

	public static CCFeedProvider instance(Activity _activity) {
		if (instance == null)
			instance = new CCFeedProvider();
		if (!started && _activity != null) {
			started = true;
			_activity.runOnUiThread((new Runnable() {
				public void run() {
					instance.startFeed();
				}
			}));
		}
		return instance;
	}

	public ArrayList<CCFeedItem> getItems() {
		return this.items;
	}

	public ArrayList<String> getCategories() {
		return this.categories;
	}

	private void startFeed() {
		if (StringHelper.isEmpty(this.feed_url))
			LogHelper.error(true,this,"CCFeedProvider.FeedTask._startFeed","feed_url is NULL - finished");
		else if (!ActivityTopList.isScreenOn())
			this._schedule();
		else {
			long now = System.currentTimeMillis();
			// A check earlier than 55 seconds after the last fetch or result only reschedules.
			if (now - this.lastCheck < 1000 * 55)
				this._schedule();
			else {
				this.lastCheck = now;
				try {
					new FeedItem.FeedTask(this).execute(this.feed_url);
				} catch (Error x) {
					LogHelper.error(true,this,"unexpected exception - VERY SERIOUS","x=",x);
				}
				// the next poll comes whether or not this fetch succeeds; a failure leaves the items
				this._schedule();
			}
		}
	}

	public FeedItem feedTaskNewFeedItem(Item _item) {
		return new CCFeedItem(_item);
	}

	public void feedTaskFeedUpdated(ArrayList<FeedItem> _items) {
		Collections.sort(_items,new FeedItem.ItemComparitor());
		if (FeedItem.isSame(_items,this.items))
			LogHelper.debug(true,this,"feed is unchanged");
		else {
			LogHelper.debug(true,this,"feed is CHANGED");
			this.items.clear();
			for (FeedItem item : _items)
				this.items.add((CCFeedItem) item);
			ArrayList<String> ncategories = new ArrayList<String>();
			ArrayList<Integer> cxs = new ArrayList<Integer>();
			// sort key: category index * 1000 + position of first appearance
			for (CCFeedItem item : this.items) {
				String category = item.getCategory();
				int cx = item.getCategoryIndex();
				if (!ncategories.contains(category)) {
					// For example, items in categories A (index 2), B (index 1) and A give keys
					// 2000 and 1001; sorted as 1001 and 2000, they yield B then A.
					cxs.add(new Integer(cx * 1000 + ncategories.size()));
					ncategories.add(category);
				}
			}
			Collections.sort(cxs);
			this.categories = new ArrayList<String>(ncategories.size());
			for (Integer cx : cxs)
				this.categories.add(ncategories.get(cx.intValue() % 1000));
			PostHelper.post(null,"CCFeedUpdated");
			AbstractDAB.instance.notifyDataChangedListeners();
		}
		// The 55-second gap counts again from when this result arrived, whether or not the feed
		// changed.
		this.lastCheck = System.currentTimeMillis();
	}

	private void _schedule() {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				CCFeedProvider.this.startFeed();
			}
		};
		handler.sendEmptyMessageDelayed(0,1000 * 15);
	}

}
