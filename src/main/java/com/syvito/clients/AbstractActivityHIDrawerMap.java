/*
 * Map-based counterpart of the drawer screen: the same DAB hooks keep a "Loading" dialog up until
 * the database is ready and rebuild the screen on the ready broadcast. Unlike the basic version,
 * it never starts a tab itself; a pending tab or a false isOK only finishes the screen. The drawer
 * list is rebuilt on every _configureDrawerData call and always gets the shadow and adapter, with
 * no app-variant check. _configureDrawerData must run before _configureDrawerUI, which builds no
 * adapter while drawerItems is null.
 */
package com.syvito.clients;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivityMap;
import com.syvito.ui.UIHelper;

import java.util.List;

import org.jsonx.JSONObject;

abstract public class AbstractActivityHIDrawerMap extends AbstractProviderActivityMap
{
	/*
	 * Android Events/Callbacks:
	 */

	@Override
	public void onCreate(Bundle _bundle)
	{
		DAB.startOnCreate(this, _bundle);
		super.onCreate(_bundle);
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume()
	{
		// The finally block ensures DAB.finishOnResume runs even when anything above it throws.
		try
		{
			super.onResume();

			checkShowLoading();
			_doTabNavigation();
		}
		finally
		{
			DAB.finishOnResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		checkDismissLoading();
	}

	/**
	 * Always false: this screen reports to the map base class that no route is shown.
	 */
	@Override
	public boolean isRouteDisplayed()
	{
		return false;
	}

	/*
	 * Page Events/Callbacks:
	 */

	public void checkShowLoading()
	{
		// one dialog at a time: a second one could never be dismissed
		if (this.progressDialog == null && (DAB.instance == null || !DAB.instance.isReady()))
			this.progressDialog = ProgressDialog.show(this, "Loading", "We'll just be a second", true, false);
	}

	/**
	 * Nulling the field lets a later resume or loading broadcast show a new dialog.
	 */
	public void checkDismissLoading()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	private ProgressDialog progressDialog;	

	/**
	 * _doTabNavigation
	 */
	protected void _doTabNavigation()
	{
		// The failure case is checked first, so it is logged even when a tab is also pending. A
		// pending tab is left set, not cleared, so it is still there after this screen closes.
		if (!this.isOK())
		{
			LogHelper.error(true, this, "_doTabNavigation", "ABORTING because !isOK");
			this.finish();
		}
		else if (AbstractTab.hasNavigateToTab())
			this.finish();
	}

	protected boolean isOK()
	{
		return true;
	}

	/*
	 * Class Methods:
	 */

	/**
	 * _configureDrawerData
	 */
	protected void _configureDrawerData()
	{
		// Unlike the basic drawer, each call builds a new TabHIMainOptions and replaces the list.
		this.drawerItems = new TabHIMainOptions(new JSONObject()).getItems();
	}

	protected List<AbstractItem> drawerItems;

	protected void _configureDrawerUI()
	{
		App.instanceApp.setupBackgroundView(this.uiDrawerListView);

		// Same styling as the basic drawer: rows show only their icon, with summary, distance,
		// arrow and styling hidden.
		if (this.uiDrawerLayout == null)
			LogHelper.error(true, this, "_configureUI", "unexpected uiDrawerListView=null");
		else
		{
			/* Set the drawer shadow from the drawable.. */
			this.uiDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

			if (this.uiDrawerListView == null)
				LogHelper.error(true, this, "_configureUI", "unexpected uiDrawerListView=null");
			else

				if (this.drawerItems == null)
					LogHelper.error(true, this, "_configureUI", "unexpected drawerItems=null");
				else
				{
					/* Create our adapter. */
					this.drawerListViewAdapter = new ITTAdapter(R.layout.hi_item, this, this.drawerItems, null);

					StandardGraphics gfx = new StandardGraphics();
					gfx.setIconHidden(false);
					gfx.setSummaryHidden(true);
					gfx.setDistanceHidden(true);
					gfx.setStyled(false);
					gfx.setArrowHidden(true);
					this.drawerListViewAdapter.setStandardGraphics(gfx);

					HIHolder holder = new HIHolder();
					this.drawerListViewAdapter.setStandardHolder(holder);

					/* Set our adapter onto our list view. */
					this.uiDrawerListView.setAdapter(this.drawerListViewAdapter);
				}
		}
	}
	
	/*
	 * Events:
	 */

	public void uiDrawerListView_onItemClick(ListView _listView, Object _item)
	{
		/* Close the drawer. */
		this.uiDrawerLayout.closeDrawer(this.uiDrawerListView);

		// Closing the drawer comes first, so it shuts even for a rejected item. getD of an
		// ItemJSON row is passed to AbstractTab.createTab, and a null tab gets a toast instead.
		if (!(_item instanceof ItemJSON))
			LogHelper.error(true, this, "unexpected item type", "_item=", _item);
		else
		{
			ItemJSON item = (ItemJSON) _item;
			AbstractTab tab = AbstractTab.createTab(item.getD());

			if (tab == null)
				UIHelper.showMinorIssueToast(this, "Not implemented - yet!");
			else
			{
				// This screen never starts tabs itself, so a valid tap ends here by finishing the
				// activity with the tab still pending.
				AbstractTab.setNavigateToTab(tab);
				this._doTabNavigation();
			}
		}
	}

	public void uiOpenCloseButton_onClick(ImageButton _button)
	{
		if (this.uiDrawerLayout == null)
			LogHelper.error(true, this, "uiOpenCloseButton_onClick", "_button=", _button);
		else if (this.uiDrawerLayout.isDrawerOpen(this.uiDrawerListView))
			this.uiDrawerLayout.closeDrawer(this.uiDrawerListView);
		else
			this.uiDrawerLayout.openDrawer(this.uiDrawerListView);
	}

	/*
	 * Page Events/Callbacks:
	 */

	public void onPostDatabaseUpdated(Intent _intent)
	{
		LogHelper.debug(true, this, "onPostDatabaseUpdated", "AUG14");
		// Only requests a reload; the rebuild happens in onPostDatabaseReady.
		if (DAB.instance != null)
			DAB.instance.reloadDatabase();
	}

	public void onPostDatabaseLoading(Intent _intent)
	{
		LogHelper.debug(true, this, "onPostDatabaseLoading", "AUG14");
		this.checkShowLoading();
	}

	public void onPostDatabaseReady(Intent _intent)
	{
		LogHelper.debug(true, this, "onPostDatabaseReady", "AUG14");
		this.checkDismissLoading();
		this.recreateThisActivity();
	}

	/**
	 * Finishes and relaunches with the same intent, so the map screen is created afresh once the
	 * data is ready.
	 */
	public void recreateThisActivity()
	{
		this.finish();
		startActivity(this.getIntent());
	}

	// HIDrawer
	public DrawerLayout uiDrawerLayout;
	public ListView uiDrawerListView;
	public ImageButton uiOpenCloseButton;
	protected ITTAdapter drawerListViewAdapter;

}
