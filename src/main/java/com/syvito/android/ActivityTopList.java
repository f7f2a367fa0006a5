package com.syvito.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;

import org.jsonx.JSONObject;

/**
 * The top list, the app's main menu: the enabled tabs of app.json (app_tabs) under a header
 * slideshow (top/slides.json). A tap opens the tab. Other screens return here to switch tabs: on
 * resume a tab set with AbstractTab.setNavigateToTab is started. A push notification opens this
 * screen with its message (shown in a dialog) and maybe a location GUID to go to.
 */
public class ActivityTopList extends AbstractProviderActivity
{
	public static final String TAB_TOP_LIST = "tab_top_list";

	/**
	 * The tabs of the enabled app_tabs entries, made once: createTab also registers each tab for
	 * navigation (AbstractTab.tabThemes and the like).
	 */
	private static ArrayList<AbstractTab> appTabs = null;

	// the tabs shown: OK, and the database is ready if they need it
	private ArrayList<AbstractItem> items = new ArrayList<AbstractItem>();
	private ITTAdapter listAdapter;
	private AnimationAlphaTimer animationAlphaTimer;
	private BannerAdHolder bannerAdHolder = new BannerAdHolder();

	public ListView  uiListView;
	public ImageView slide_0;
	public ImageView slide_1;
	public ImageView slide_overlay;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// Paired with DAB.finishOnResume, which onResume runs even when a step there throws.
		DAB.startOnCreate(this, savedInstanceState);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_list);
		UIHelper.bindViews(this);
		UIHelper.hookupListViews(this);
		PostHelper.onCreate(this);
		this.bannerAdHolder.onCreate(this);

		// appTabs is built first because _updateItems walks it and would fail on null.
		_createAppTabs();
		_updateItems();
		this.listAdapter = new ITTAdapter(this, this.items, null);
		this.listAdapter.setStandardGraphics(new StandardGraphics("ActivityTopList"));
		this.uiListView.setAdapter(this.listAdapter);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_top_list));
		App.instanceApp.setupListView(this.uiListView);

		// The slides are in the bundle; before it is unpacked this shows blank slides and
		// onPostDatabaseReady tries again.
		this.animationAlphaTimer = new AnimationAlphaTimer(this);
		_startSlides();

		// once per start, not again when the screen is recreated (e.g. rotated)
		if (savedInstanceState == null)
			DAB.analyticsTrackStart();
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			this.bannerAdHolder.onResume(this);
			DAB.instance.recheckForUpdates();
			// Each resume gives a pending push message a chance to be shown.
			GCMIntentService.displayPushMessage(this);
			_navigateToPushLocation();
			_doTabNavigation();
		}
		finally
		{
			// The finally block makes sure the step started in onCreate is finished even if a
			// resume step throws.
			DAB.finishOnResume(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		this.bannerAdHolder.onDestroy(this);
		super.onDestroy();
	}

	public void uiListView_onItemClick(ListView _listView, Object _item)
	{
		// Only AbstractTab items are listed. Anything else is logged and ignored.
		if (!(_item instanceof AbstractTab))
		{
			LogHelper.error(true, this, "unexpected item type", "_item=", _item);
			return;
		}
		AbstractTab tab = (AbstractTab)_item;
		DAB.analyticsTrackTab(tab);
		tab.startActivity(this);
	}

	public void onPostDatabaseReady(Intent _intent)
	{
		LogHelper.debug(true, this, "onPostDatabaseReady", "called");
		_updateItems();
		_startSlides();
		// When isRunning() is false, the next onResume does the navigation instead.
		if (isRunning())
		{
			_navigateToPushLocation();
			_doTabNavigation();
		}
	}

	/**
	 * New data from the server is loaded by reloading the database, which posts DatabaseReady again.
	 */
	public void onPostDatabaseUpdated(Intent _intent)
	{
		DAB.instance.reloadDatabase();
	}

	public void onPostItemsUpdated(Intent _intent)
	{
		if (this.listAdapter != null)
			this.listAdapter.notifyDataSetChanged();
	}

	public static boolean isScreenOn()
	{
		PowerManager pm = (PowerManager)DAB.context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * Adds the "Top List" tab to a tab screen. Choosing it goes back to the top list, closing the
	 * screens above it.
	 */
	public static void configureTabActivity(TabHost _tabHost)
	{
		final Context context = _tabHost.getContext();

		// The content is an empty view, because choosing this tab leaves the tab screen.
		_tabHost.addTab(_tabHost.newTabSpec(TAB_TOP_LIST)
				.setIndicator("Top List", context.getResources().getDrawable(R.drawable.tab_top_list))
				.setContent(new TabHost.TabContentFactory()
				{
					public View createTabContent(String _tag)
					{
						return new View(context);
					}
				}));

		// This replaces any tab-change listener the host set earlier.
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String _tabId)
			{
				if (StringHelper.isSame(_tabId, TAB_TOP_LIST))
				{
					Intent intent = new Intent(context, ActivityTopList.class);
					// With CLEAR_TOP and SINGLE_TOP, the screens above the existing top list are
					// closed. That instance is reused and is not created again.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(intent);
				}
			}
		});
	}

	private static void _createAppTabs()
	{
		// The list is static, so it is built once per process. Later changes to app_tabs are not
		// picked up while the process lives.
		if (appTabs != null)
			return;

		appTabs = new ArrayList<AbstractTab>();
		for (JSONObject tabd : ItemJSON.iterateJSONObject(App.instanceApp.getAppTabs()))
		{
			// An entry without "enabled" counts as enabled.
			if (!ItemJSON.getBoolean(tabd, "enabled", true))
				continue;
			AbstractTab tab = AbstractTab.createTab(tabd);
			// Entries that createTab cannot make a tab from are skipped.
			if (tab != null)
				appTabs.add(tab);
		}
	}

	private void _updateItems()
	{
		boolean ready = DAB.instance.isReady();

		// The list is refilled in place because the adapter holds it.
		this.items.clear();
		for (AbstractTab tab : appTabs)
		{
			// tabs that need the database wait for DatabaseReady
			if ((ready || !tab.needsDB()) && tab.isOK())
				this.items.add(tab);
		}
		// The adapter is still null during the first call from onCreate.
		if (this.listAdapter != null)
			this.listAdapter.notifyDataSetChanged();
	}

	private void _startSlides()
	{
		// once loaded, the slideshow runs by itself
		if (this.animationAlphaTimer.isLoaded())
			return;
		this.animationAlphaTimer.loadImages();
		// The slideshow is launched only when its images loaded. Otherwise onPostDatabaseReady
		// tries again.
		if (this.animationAlphaTimer.isLoaded())
			this.animationAlphaTimer.launch();
	}

	/**
	 * A push with a location GUID (AbstractTab.guid) goes to that location. The locations are known
	 * only once the database is ready, so until then the GUID waits for onPostDatabaseReady.
	 */
	private void _navigateToPushLocation()
	{
		String guid = getIntent().getStringExtra(AbstractTab.IKEY_GUID);
		if (StringHelper.isNotEmpty(guid) && DAB.instance.isReady())
		{
			// Removing the GUID makes sure it is acted on once and not on every resume.
			getIntent().removeExtra(AbstractTab.IKEY_GUID);
			AbstractTab.setNavigateToLocation(guid);
		}
	}

	private void _doTabNavigation()
	{
		if (AbstractTab.hasNavigateToTab())
		{
			AbstractTab tab = AbstractTab.getNavigateToTab();
			// Only the tab is cleared (clearNavigateToTab would drop both): the tab's screens still
			// read the pending location (AbstractTab.getNavigateToTabLocation).
			AbstractTab.setNavigateToTab(null);
			// The tab is cleared before it starts, so coming back here does not start it again.
			tab.startActivity(this);
		}
		else
		{
			// Back on the top list, so a location left from an earlier navigation has been shown.
			AbstractTab.clearNavigateToTab();
		}
	}
}
