package com.syvito.android;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

/**
 * The Photos tab of ActivityLocationTab (and the photos screen of ActivityBFDetail): the photos
 * page of the current tab's location in a web view.
 */
public class ActivityLocationPhotos extends AbstractProviderActivity
{
	private WebView		webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_photos);
		PostHelper.onCreate(this);

		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null || tab.getLocation() == null) {
			// Without a location the web view is never set up or loaded.
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		Location location = tab.getLocation();

		this.webview = (WebView) findViewById(R.id.webview);
		// pages of the photos site stay in this view
		this.webview.setWebViewClient(new WebViewClient());
		// The photos page is loaded with JavaScript enabled.
		this.webview.getSettings().setJavaScriptEnabled(true);
		this.webview.setBackgroundColor(App.instanceApp.getBackgroundColor());

		String url = location.getPhotosURL();
		LogHelper.debug(true, this, "onCreate", "url=", url);
		this.webview.loadUrl(url);
	}

	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		// Dropping the view after destroy keeps this screen from holding it.
		this.webview = null;
		super.onDestroy();
	}
}
