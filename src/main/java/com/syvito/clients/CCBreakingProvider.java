/*
 * A process-wide singleton polls the breaking-news feed and shows each new item to the user once.
 * The first instance(activity) call that passes an activity starts polling on that activity's UI
 * thread. startFeed fetches through FeedItem.FeedTask at most once every 55 seconds while the
 * screen is on, and it re-checks every 15 seconds through a Handler. feedTaskFeedUpdated replaces
 * the items only when the sorted feed differs, then posts "CCBreakingUpdated" and notifies data
 * listeners. showBreakingNews alerts for GUIDs not in the seen set, then adds them to that set,
 * which Session persists as one "@@"-joined string.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CCBreakingProvider implements FeedItem.FeedTaskInterface {

	private static CCBreakingProvider instance = null;
	/**
	 * Polling starts at most once per process; instance() with no activity never starts it.
	 */
	private static boolean started = false;

	/**
	 * Cleared and refilled in place, so the list getItems returns stays the same object across
	 * updates.
	 */
	private ArrayList<CCFeedItem> items = new ArrayList<CCFeedItem>();
	private Set<String> seens = new HashSet<String>();

	/**
	 * Zero makes the first startFeed fetch at once, because now minus zero is far above 55000 ms.
	 */
	private long lastCheck = 0;

	private Session session;

	private String feed_url;

	private CCBreakingProvider() {
		this.session = new Session(DAB.context,"CCBreakingProvider");
		this.feed_url = App.instanceApp.breakingFeedURL();
		// seen GUIDs are persisted as one string joined with "@@"
		String seen_list = this.session.getString("seens","");
		// An empty stored string splits into one empty element, so "" is in the set from the
		// start, and items whose GUID is null (unnulled to "") count as already seen.
		String[] seen_array = StringHelper.unnulled(seen_list).split("@@");
		for (String seen : seen_array)
			this.seens.add(seen);
	}

	public static CCBreakingProvider instance() {
		return instance(null);
	}

	public static CCBreakingProvider instance(Activity _activity) {
		if (instance == null)
			instance = new CCBreakingProvider();
		if (!started && _activity != null) {
			started = true;
			// startFeed runs on the UI thread, so the Handler that _schedule creates with no
			// arguments binds to the main looper.
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					instance.startFeed();
				}
			});
		}
		return instance;
	}

	public ArrayList<CCFeedItem> getItems() {
		return this.items;
	}

	private void startFeed() {
		if (StringHelper.isEmpty(this.feed_url))
			LogHelper.error(true,this,"CCBreakingProvider.FeedTask._startFeed","feed_url is NULL - finished");
		else if (!ActivityTopList.isScreenOn())
			this._schedule();
		else {
			long now = System.currentTimeMillis();
			// With 15-second checks against a 55-second gap, a result at t=0 means the checks at
			// 15, 30 and 45 s only reschedule and the one at 60 s fetches.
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
		// Sorting first puts the new list in the same order as the stored one, which was sorted
		// the same way, before isSame compares them.
		Collections.sort(_items,new FeedItem.ItemComparitor());
		if (FeedItem.isSame(_items,this.items))
			LogHelper.debug(true,this,"feed is unchanged");
		else {
			LogHelper.debug(true,this,"feed is CHANGED");
			this.items.clear();
			for (FeedItem item : _items)
				this.items.add((CCFeedItem) item);
			LogHelper.debug(true,this,"BREAKING ITEMS",this.items);
			PostHelper.post(null,"CCBreakingUpdated");
			AbstractDAB.instance.notifyDataChangedListeners();
		}
		// lastCheck, set when the fetch started, counts again from its result.
		this.lastCheck = System.currentTimeMillis();
	}

	private void _schedule() {
		// Each startFeed path except an empty feed URL calls _schedule exactly once, so one
		// delayed message stays pending; an empty URL ends polling for good.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				CCBreakingProvider.this.startFeed();
			}
		};
		handler.sendEmptyMessageDelayed(0,1000 * 15);
	}

	public void showBreakingNews(final Activity _activity) {
		// Nothing is shown or marked seen unless the activity is a running
		// AbstractProviderActivity, so unseen items wait for such an activity.
		if (!(_activity instanceof AbstractProviderActivity && ((AbstractProviderActivity) _activity).isRunning()))
			return;
		if (this.getNotifications())
			for (CCFeedItem item : this.items) {
				String guid = StringHelper.unnulled(item.getGUID());
				if (!this.seens.contains(guid)) {
					// One dialog per unseen item, so several new items open several dialogs;
					// "View" stores the item statically on ActivityCCBreaking before starting it.
					AlertDialog alertDialog = new AlertDialog.Builder(_activity).create();
					alertDialog.setTitle("News Alert");
					alertDialog.setMessage(item.getTitle());
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					final CCFeedItem fitem = item;
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"View",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ActivityCCBreaking.setItem(fitem);
							Intent detailIntent = new Intent();
							detailIntent.setClass(_activity,ActivityCCBreaking.class);
							_activity.startActivity(detailIntent);
						}
					});
					alertDialog.show();
				}
			}
		if (this.getAlerts())
			for (CCFeedItem item : this.items) {
				String guid = StringHelper.unnulled(item.getGUID());
				if (!this.seens.contains(guid))
					Toast.makeText(DAB.context,StringHelper.unnulled(item.getTitle() + "/" + item.getGUID()),Toast.LENGTH_LONG).show();
			}
		// Every current GUID is marked seen even when notifications and alerts are both off, so
		// those items will never alert later; the session is written only when at least one GUID
		// is new.
		boolean changed = false;
		for (CCFeedItem item : this.items) {
			String guid = StringHelper.unnulled(item.getGUID());
			if (!this.seens.contains(guid)) {
				changed = true;
				this.seens.add(guid);
			}
		}
		if (changed) {
			ArrayList<String> guids = new ArrayList<String>();
			// The saved order follows HashSet iteration, which is harmless because loading
			// rebuilds a set.
			guids.addAll(this.seens);
			this.session.set("seens",StringHelper.join(guids,"@@"));
		}
	}

	public boolean getNotifications() {
		// Defaults to true when the key has never been set.
		return this.session.getBoolean("notifications",true);
	}

	public void setNotifications(boolean _value) {
		this.session.set("notifications",_value);
	}

	public boolean getAlerts() {
		return this.session.getBoolean("alerts",true);
	}

	public void setAlerts(boolean _value) {
		this.session.set("alerts",_value);
	}

}
