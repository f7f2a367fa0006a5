/*
 * A home screen for winter themes that shows a banner, a sponsor footer, search and info buttons,
 * and five theme panels, then opens the matching tab when a panel's button is tapped. onCreate
 * creates DAB and DABLL, loads the layout, binds views and hooks up handlers, then _configureUI
 * fills every panel. Each panel's data comes from the tab JSON that App.instanceApp.getTabByTitle
 * returns for the theme's title. onPostDatabaseReady runs _configureUI a second time, so panels
 * left unfilled at creation are filled once the database reports ready. Button handlers go through
 * goTab, which shows a toast instead of navigating while DAB.instance is not ready, and onResume
 * opens any tab that was queued with AbstractTab.setNavigateToTab.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class ActivityRTWinterHome extends AbstractProviderActivity {

	public static String TAB_ID = "RTWinterHomeTab";

	/**
	 * Each theme string does two jobs: it is the key passed to getTabByTitle and the text shown in
	 * the panel's title view, so it must match a tab title in the app data exactly.
	 */
	public static String THEME_WINTER_THRILLS = "Thrills & Chills";
	public static String THEME_WINTER_HIBERNATE = "Hibernate in Style";
	public static String THEME_WINTER_WONDERLAND = "Winter Wonderland";
	public static String THEME_WINTER_CULINARY = "Culinary Hunters & Passionate Foodies";
	public static String THEME_WINTER_EVENTS = "Winter Festivals & Events";

	public static String REGION_DUR = "Durham";
	public static String REGION_HOH = "Humber Headwaters";
	public static String REGION_YRK = "York";
	
	/**
	 * Set by UIHelper.bindViews in onCreate; every use in this class either null-checks these
	 * views or passes them to _configureTourView, which accepts null for any view.
	 */
	public android.widget.ImageView uiBannerImageView;

	/**
	 * One group per theme: thumbnail, title, summary and the button whose handler below carries
	 * the same field name with "_onClick" appended.
	 */
	public android.widget.ImageView uiThrillsThumbImage;
	public android.widget.TextView uiThrillsTitleTextView;
	public android.widget.TextView uiThrillsSummaryTextView;
	public android.widget.ImageButton uiThrillsImageButton;

	public android.widget.ImageView uiHibernateThumbImage;
	public android.widget.TextView uiHibernateTitleTextView;
	public android.widget.TextView uiHibernateSummaryTextView;
	public android.widget.ImageButton uiHibernateImageButton;

	public android.widget.ImageView uiWonderlandThumbImage;
	public android.widget.TextView uiWonderlandTitleTextView;
	public android.widget.TextView uiWonderlandSummaryTextView;
	public android.widget.ImageButton uiWonderlandImageButton;

	public android.widget.ImageView uiCulinaryThumbImage;
	public android.widget.TextView uiCulinaryTitleTextView;
	public android.widget.TextView uiCulinarySummaryTextView;
	public android.widget.ImageButton uiCulinaryImageButton;

	public android.widget.ImageView uiEventsThumbImage;
	public android.widget.TextView uiEventsTitleTextView;
	public android.widget.TextView uiEventsSummaryTextView;
	public android.widget.ImageButton uiEventsImageButton;

	public android.widget.ImageView uiFooterImageView;
	public android.widget.ImageButton uiSearchImageButton;
	public android.widget.ImageButton uiInfoImageButton;

	@Override
	public void onCreate(Bundle _bundle) {
		// DAB and DABLL must exist before anything below uses DAB.instance or DAB.context,
		// including _configureUI.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		// The layout is set before UIHelper.bindViews runs, so there are views to bind.
		setContentView(R.layout.rt_activity_home_winter);
		super.onCreate(_bundle);
		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this,intent);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		// Runs only after views are bound, so the fields are set, and before the saved bundle is
		// restored.
		_configureUI();
		UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);
		PostHelper.onCreate(this);
		// Android calls onCreate again whenever it recreates the activity (for example after
		// rotation), so each recreation records another "Home" view.
		DAB.analyticsTrackGeneral("Home");
	}

	@Override
	protected void onPause() {
		LogHelper.debug(true,this,"onPause","called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true,this,"onResume","called");
		super.onResume();
		// A damgo link on a detail screen unwinds to this home, which then opens the tab that
		// holds the place (as ActivityTopList does).
		if (AbstractTab.hasNavigateToTab()) {
			AbstractTab tab = AbstractTab.getNavigateToTab();
			// The request is cleared before the tab starts, so the next resume of this home does
			// not open it again.
			AbstractTab.setNavigateToTab(null);
			tab.startActivity(this);
		}
		else AbstractTab.clearNavigateToTab();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true,this,"onDestroy","called");
		System.gc();
		super.onDestroy();
		// Pairs with PostHelper.onCreate in onCreate.
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle _bundle) {
		super.onSaveInstanceState(_bundle);
		// Pairs with UIBundleHelper.restoreActivityStateFromBundle in onCreate, which reads the
		// same bundle.
		UIBundleHelper.saveActivityStateToBundle(this,_bundle);
	}

	/**
	 * Logs an error and leaves the view unchanged when the view or name is null or no bitmap loads
	 * from "media"; otherwise it sets the bitmap and FIT_CENTER.
	 */
	protected void load_image(ImageView imageView, String name) {
		if (imageView == null)
			LogHelper.error(true,this,"load_image: no view","name=",name);
		else if (name == null)
			LogHelper.error(true,this,"load_image: no name","name=",name);
		else {
			Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media",name);
			if (bitmap == null)
				LogHelper.error(true,this,"load_image: file not found","name=",name);
			else {
				imageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}

	/**
	 * Title-only form: thumbnail and summary views are passed as null, so only the title text and
	 * font are set.
	 */
	public void _configureTourView(String _title, TextView _titleTextView) {
		this._configureTourView(_title, null, _titleTextView, null);
	}

	/**
	 * When no tab has this title it logs an error and changes no view. The thumbnail path is
	 * resolved through getCurrentFile before loading. A missing or empty summary leaves the
	 * summary view's existing text in place. The title text is always _title itself, never a value
	 * from the JSON.
	 */
	@SuppressWarnings("deprecation")
	public void _configureTourView(String _title, ImageView _thumbImageView, TextView _titleTextView, TextView _summaryTextView) {
		JSONObject tabd = App.instanceApp.getTabByTitle(_title);
		if (tabd == null)
			LogHelper.error(true,this,"tab was not found","_title=",_title);
		else {
			String thumbImagePath = ItemJSON.getString(tabd,"image_path",null);
			if (_thumbImageView != null && thumbImagePath != null) {
				Bitmap bitmap = (Bitmap) DAB.instance.loadImagePath(DAB.instance.getCurrentFile(thumbImagePath));
				if (bitmap != null)
					_thumbImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
			}
			String summary = ItemJSON.getString(tabd,"summary",null);
			if (StringHelper.isNotEmpty(summary) && _summaryTextView != null) {
				// The typeface is built from assets on every call; one _configureUI pass makes up
				// to ten such loads, two for each of the five panels.
				Typeface tf = Typeface.createFromAsset(DAB.context.getAssets(),"MuseoSansCond-300.otf");
				_summaryTextView.setTypeface(tf);
				_summaryTextView.setText(summary);
			}
			if (_titleTextView != null) {
				Typeface tf = Typeface.createFromAsset(DAB.context.getAssets(),"MuseoSans-900.otf");
				_titleTextView.setTypeface(tf);
				_titleTextView.setText(_title);
			}
		}
	}

	/**
	 * Runs from both onCreate and onPostDatabaseReady, so it only overwrites: a view that is not
	 * bound is skipped, and an image that fails to load keeps whatever drawable the view already
	 * has.
	 */
	protected void _configureUI() {
		if (uiBannerImageView != null) {
			Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media","YDH@2x.png");
			if (bitmap != null)
				uiBannerImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
		}
		if (uiFooterImageView != null) {
			Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media","Sponsors@2x.png");
			if (bitmap != null)
				uiFooterImageView.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
		}
		if (uiSearchImageButton != null) {
			Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media","icon-search-25@2x.png");
			if (bitmap != null) {
				uiSearchImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
				// Only the search and info buttons are switched to FIT_CENTER; the banner and
				// footer keep the scale type from the layout.
				uiSearchImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
		if (uiInfoImageButton != null) {
			Bitmap bitmap = (Bitmap) DAB.instance.loadImage("media","icon-info@2x.png");
			if (bitmap != null) {
				uiInfoImageButton.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),bitmap));
				uiInfoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		_configureTourView(THEME_WINTER_THRILLS,uiThrillsThumbImage,uiThrillsTitleTextView,uiThrillsSummaryTextView);
		_configureTourView(THEME_WINTER_HIBERNATE,uiHibernateThumbImage,uiHibernateTitleTextView,uiHibernateSummaryTextView);
		_configureTourView(THEME_WINTER_WONDERLAND,uiWonderlandThumbImage,uiWonderlandTitleTextView,uiWonderlandSummaryTextView);
		_configureTourView(THEME_WINTER_CULINARY,uiCulinaryThumbImage,uiCulinaryTitleTextView,uiCulinarySummaryTextView);
		_configureTourView(THEME_WINTER_EVENTS,uiEventsThumbImage,uiEventsTitleTextView,uiEventsSummaryTextView);
	}

	/**
	 * Repeats the full configuration, including the five tab lookups and the image loads.
	 */
	public void onPostDatabaseReady(Intent _intent) {
		LogHelper.debug(true,this,"onPostDatabaseReady","called");
		this._configureUI();
	}

	/**
	 * A tap while the database is loading only shows a toast; the user must tap again once it is
	 * ready. A title with no matching tab gives createTab whatever getTabByTitle returned, and a
	 * null tab shows the "no tab" toast.
	 */
	private void goTab(String _title, String _theme, String _tab) {
		if (!DAB.instance.isReady())
			UIHelper.showMinorIssueToast(this,"Loading database \u2026 try again in a second");
		else {
			AbstractTab tab = AbstractTab.createTab(App.instanceApp.getTabByTitle(_title));
			if (tab == null)
				UIHelper.showMinorIssueToast(this,"sorry - could not show this (no tab)");
			else tab.startActivity(this);
		}
	}

	public void uiThrillsImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true,this,"uiThrillsImageButton_onClick");
		// For example, a tap here looks up "Thrills & Chills", the same tab record _configureUI
		// used to fill this panel.
		goTab(THEME_WINTER_THRILLS,THEME_WINTER_THRILLS,"ThemesNamedTab");
	}

	public void uiHibernateImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true,this,"uiHibernateImageButton_onClick");
		goTab(THEME_WINTER_HIBERNATE,THEME_WINTER_HIBERNATE,"ThemesNamedTab");
	}

	public void uiWonderlandImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true,this,"uiWonderlandImageButton_onClick");
		goTab(THEME_WINTER_WONDERLAND,THEME_WINTER_WONDERLAND,"ThemesNamedTab");
	}

	public void uiCulinaryImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true,this,"uiCulinaryImageButton_onClick");
		goTab(THEME_WINTER_CULINARY,THEME_WINTER_CULINARY,"ThemesNamedTab");
	}

	public void uiEventsImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true,this,"uiEventsImageButton_onClick");
		goTab(THEME_WINTER_EVENTS,THEME_WINTER_EVENTS,"EventsTab");
	}

	public void uiSearchImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true,this,"uiSearchImageButton_onClick");
		// These two buttons use literal titles rather than theme constants, so tabs titled exactly
		// "Search" and "About App" must exist.
		goTab("Search",null,"SearchTab");
	}

	public void uiInfoImageButton_onClick(ImageButton _button) {
		LogHelper.debug(true,this,"uiInfoImageButton_onClick");
		goTab("About App",null,"WelcomeTab");
	}

}
