/*
 * Base screen for activities that have a side drawer of main-menu options and that wait on the app
 * database. The lifecycle callbacks work with DAB: onCreate registers first, onResume shows a
 * blocking "Loading" dialog until DAB reports ready, and the database broadcasts then show the
 * dialog, dismiss it or rebuild the screen. A drawer tap sets a pending AbstractTab.
 * _doTabNavigation starts that tab on the two home screens and, on any other screen, finishes
 * while leaving it pending. _configureDrawerData must run before _configureDrawerUI, which logs an
 * error and builds no adapter while drawerItems is null.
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
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.List;

import org.jsonx.JSONObject;

abstract public class AbstractActivityHIDrawerBasic extends AbstractProviderActivity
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
		// The finally block makes DAB.finishOnResume run even when the superclass, the dialog or
		// the navigation throws.
		try
		{
			super.onResume();

			// The dialog appears only while DAB is missing or not ready; onPostDatabaseReady or
			// onPause takes it down.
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
	 * Resetting the field to null lets checkShowLoading open a fresh dialog on the next resume or
	 * loading broadcast.
	 */
	public void checkDismissLoading()
	{
		if (this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	/**
	 * Holds the one open loading dialog, or null when none is showing.
	 */
	private ProgressDialog progressDialog;	

	/**
	 * _doTabNavigation
	 */
	protected void _doTabNavigation()
	{
		// Acts only when a tab is pending or isOK is false. The two home classes take and clear
		// the pending tab and start it, skipping a null one, and never finish here, even when isOK
		// is false. Every other screen finishes and leaves the tab pending, so a home screen that
		// resumes afterwards starts it from its own onResume.
		if (AbstractTab.hasNavigateToTab() || !this.isOK())
		{
			if (this.getClass() == ActivityHIHome2014.class)
			{
				/* Take and clear the pending navigation target. */
				AbstractTab tab = AbstractTab.getNavigateToTab();
				AbstractTab.clearNavigateToTab();

				if (tab != null)
				{
					tab.startActivity(this);
				}
			}
			else if (this.getClass() == ActivityHIEHome.class)
			{
				/* Take and clear the pending navigation target. */
				AbstractTab tab = AbstractTab.getNavigateToTab();
				AbstractTab.clearNavigateToTab();

				if (tab != null)
				{
					tab.startActivity(this);
				}
			}
			else
			{
				if (!this.isOK())
					LogHelper.error(true, this, "_doTabNavigation", "ABORTING because !isOK");
				this.finish();
			}
		}
	}

	/**
	 * Hook for subclasses; a false result makes a non-home screen log and finish on each resume.
	 */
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
		// The drawer reads its entries from TabHIMainOptions built with an empty JSON object, once
		// per screen: every tab made stays in AbstractTab's list of all tabs.
		if (this.drawerItems == null)
			this.drawerItems = new TabHIMainOptions(new JSONObject()).getItems();
	}

	protected List<AbstractItem> drawerItems;

	/**
	 * In the HIE variant of the app the open/close button is hidden and no shadow or adapter is
	 * set. Otherwise each row shows only its icon, with summary, distance, arrow and styling
	 * switched off.
	 */
	protected void _configureDrawerUI()
	{
		App.instanceApp.setupBackgroundView(this.uiDrawerListView);

		if (this.uiDrawerLayout == null)
			LogHelper.error(true, this, "_configureUI", "unexpected uiDrawerListView=null");
		else
		{
			if (App.instanceApp.isHIE())
			{
				UIHelper.makeVisible(this.uiOpenCloseButton, false);
			}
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

	}
	

	/*
	 * Events:
	 */

	public void uiDrawerListView_onItemClick(ListView _listView, Object _item)
	{
		/* Close the drawer. */
		this.uiDrawerLayout.closeDrawer(this.uiDrawerListView);

		// The drawer closes first, so it is shut even when the item is rejected. Only ItemJSON
		// rows carry the getD value that AbstractTab.createTab turns into a tab; a null tab gets a
		// toast instead.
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
				// On a home screen this starts the tab at once; elsewhere the screen finishes and
				// the tab waits for the home screen.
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
		// Only asks DAB to reload; the screen itself is rebuilt only by onPostDatabaseReady.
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
		// The dialog is dismissed before the activity finishes and restarts.
		this.checkDismissLoading();
		this.recreateThisActivity();
	}

	/**
	 * Restarts the screen with its own intent, so it is built again from scratch against the
	 * loaded data.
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
