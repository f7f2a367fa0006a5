package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Tab for a menu screen: ActivityHIMain lists the rows of getItems(), each row being the JSON of
 * another tab. Subclasses supply the rows.
 */
@SuppressWarnings("serial")
public class TabHIMain extends AbstractTab
{
	public TabHIMain(JSONObject tabd)
	{
		super(tabd, R.drawable.top_youtube);
	}

	protected TabHIMain(JSONObject tabd, int _iconID)
	{
		super(tabd, _iconID);
	}

	@Override
	public boolean needsDB()
	{
		return true;
	}

	@Override
	public boolean isOK()
	{
		return true;
	}

	@Override
	public void startActivity(Activity _currentActivity)
	{
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		// ActivityHIMain receives the tab title as an extra, passed through StringHelper.unnulled.
		next.putExtra(HIHelper.IKEY_TITLE, StringHelper.unnulled(getTitle()));
		next.putExtra(HIHelper.IKEY_IMAGE_PATH, StringHelper.unnulled(getString("imagePath", (String)null)));
		_currentActivity.startActivity(next);
		// Marked current only after the activity has been started; ActivityHIMain reads the rows
		// from the current tab.
		makeCurrentTab();
	}

	/**
	 * The menu rows; a plain TabHIMain has none.
	 */
	List<AbstractItem> getItems()
	{
		// A new list on every call, so callers may add to or change it without affecting later
		// calls.
		return new ArrayList<AbstractItem>();
	}
}
