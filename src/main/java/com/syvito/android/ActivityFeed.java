/*
 * Shows a feed as a list backed by this screen's own item list. onCreate binds the list and starts
 * a FeedTask with this screen as its callback; when results come back through feedTaskFeedUpdated,
 * they replace the list's contents and the adapter is told to redraw. onDestroy drops the adapter
 * so a result arriving later is ignored. The screen also closes itself on resume when a tab
 * navigation is pending.
 */
package com.syvito.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ernieyu.feedparser.Item;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The feed tab's screen: the entries of the feed at the intent's url, newest first. Choosing one
 * opens its link the way the location screen opens links.
 */
public class ActivityFeed extends AbstractProviderActivity
	implements AdapterView.OnItemClickListener, FeedItem.FeedTaskInterface
{
	private ArrayList<FeedItem>	items = new ArrayList<FeedItem>();
	private ListView			itemList;
	private ITTAdapter			itemListAdapter;
	public TextView				uiTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_list);
		UIHelper.bindViews(this);

		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		if (this.uiTitleView != null) {
			this.uiTitleView.setText(StringHelper.unnulled(intent.getStringExtra(AbstractTab.IKEY_TITLE)));
		}

		// The adapter holds this same list, so later changes to it show after
		// notifyDataSetChanged; a null delegate shows the items unadapted.
		this.itemListAdapter = new ITTAdapter(this, this.items, null);
		this.itemList = (ListView)findViewById(R.id.list);
		this.itemList.setAdapter(this.itemListAdapter);
		this.itemList.setOnItemClickListener(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page));
		App.instanceApp.setupListView(this.itemList);

		String url = intent.getStringExtra(AbstractTab.IKEY_URL);
		LogHelper.debug(true, this, "onCreate", "url=", url);
		// The load runs as a task; its results come back through feedTaskFeedUpdated.
		new FeedItem.FeedTask(this).execute(url);
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		this.itemList = null;
		this.itemListAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		// A pending tab navigation is carried out by the top list, so this screen closes to let it
		// run.
		super.onResume();
		if (AbstractTab.hasNavigateToTab()) {
			finish();
		}
	}

	@Override
	public FeedItem feedTaskNewFeedItem(Item _item)
	{
		return new FeedItem(_item);
	}

	@Override
	public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
	{
		// the task may finish after this screen has gone
		if (this.itemListAdapter == null) {
			return;
		}
		// The contents are replaced, not the list, because the adapter keeps a reference to this
		// list.
		this.items.clear();
		this.items.addAll(_items);
		Collections.sort(this.items, new FeedItem.ItemComparitor());
		this.itemListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A position with no feed item behind it is logged and ignored.
		if (position >= this.items.size()) {
			LogHelper.debug(true, this, "onItemClick", "position=", position, "items.size=", this.items.size());
			return;
		}
		String url = this.items.get(position).getURL();
		if (StringHelper.isEmpty(url)) {
			return;
		}
		// The droid.openLinksInBrowser setting, false by default, picks the external browser over
		// the in-app web screen.
		if (App.instanceApp.getBoolean("droid.openLinksInBrowser", false)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			ActivityExternalWeb.startActivityExternalWeb(this, url);
		}
	}
}
