/*
 * Lists the settings entries copied from TabSettings.items into this screen's own list. Tapping an
 * entry calls its configure. The rows are redrawn on resume and when ItemsUpdated is posted, so
 * they pick up what a sign-in changed. Like the feed screen, it closes on resume when a tab
 * navigation is pending.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings tab's screen: each social media service with whether it is configured. Choosing
 * one opens its sign-in.
 */
public class ActivitySettings extends AbstractProviderActivity
	implements AdapterView.OnItemClickListener
{
	private List<Settings>	items = new ArrayList<Settings>();
	private ListView		itemList;
	private ITTAdapter		itemListAdapter;
	public TextView			uiTitleView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_list);
		PostHelper.onCreate(this);
		UIHelper.bindViews(this);

		Intent intent = getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		if (this.uiTitleView != null) {
			this.uiTitleView.setText(StringHelper.unnulled(intent.getStringExtra(AbstractTab.IKEY_TITLE)));
		}

		// A null static list leaves this screen with no rows rather than failing.
		if (TabSettings.items != null) {
			this.items.addAll(TabSettings.items);
		}
		this.itemListAdapter = new ITTAdapter(this, this.items, null);
		this.itemList = (ListView)findViewById(R.id.list);
		this.itemList.setAdapter(this.itemListAdapter);
		this.itemList.setOnItemClickListener(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page));
		App.instanceApp.setupListView(this.itemList);
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		this.itemList = null;
		// onPostItemsUpdated checks this null, so posts after destroy do nothing.
		this.itemListAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (AbstractTab.hasNavigateToTab()) {
			finish();
			// Returning here skips the redraw on a screen that is closing.
			return;
		}
		// a sign-in screen may have changed what is configured
		this.itemListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A position past the entries is logged and ignored.
		if (position >= this.items.size()) {
			LogHelper.debug(true, this, "onItemClick", "position=", position, "items.size=", this.items.size());
			return;
		}
		// The entry starts its own sign-in with this screen as the context.
		this.items.get(position).configure(this);
	}

	// a sign-in in a dialog posts this when it has changed what is configured
	public void onPostItemsUpdated(Intent _intent)
	{
		if (this.itemListAdapter != null) {
			this.itemListAdapter.notifyDataSetChanged();
		}
	}
}
