/*
 * Shows region-map.html from the media folder in a WebView and turns a tap on a region link into
 * opening that region's screen. The link's last path segment is URL-decoded, stripped of a
 * trailing " Artisans" and matched against location titles; the first match becomes both the tab's
 * location and its CBA region before ActivityCBARegion starts.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ActivityCBARegionsMap extends AbstractProviderActivity {

	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// DAB must exist before DAB.instance is used below to find the map file.
		DAB.createIfNeeded(this); // careful about Context instantiations
		DABLL.createIfNeeded(this);

		if (providerHelper == null) {
			providerHelper = new ProviderHelper(ProviderHelper.ORIENTATION | ProviderHelper.LL);
			providerHelper.onCreate();
		}

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.location_photos);

		webview = (WebView) this.findViewById(R.id.webview);

		webview.setWebViewClient(new RegionsWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setBackgroundColor(App.instanceApp.getBackgroundColor());

		// If the file is not found the WebView stays empty.
		String path = DAB.instance.getPath("media", "region-map.html");
		String url = "file://" + path;
		if (path != null) {
			LogHelper.debug(true, this, "onCreate", "url=", url);
			webview.loadUrl(url);
		}
	}

	/**
	 * A null location or a missing current tab is logged and nothing opens.
	 */
	void goCBARegion(Location _l) {
		if (_l == null) {
			LogHelper.error(true, this, "onCBARegion", "this should never happen - almost certainly a programming error", "l=", _l);
		} else {
			AbstractTab tab = AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCBARegion", "this should never happen - almost certainly a programming error", "tab=", tab);
			} else {
				tab.setLocation(_l);
				tab.setCBARegion(_l);
				Intent next = new Intent();
				next.putExtra(AbstractTab.IKEY_TITLE, _l.getTitle());
				next.setClass(this, ActivityCBARegion.class);
				startActivity(next);
			}
		}
	}

	private class RegionsWebViewClient extends WebViewClient {

		/**
		 * Returns true in every case, so the WebView never follows a region link itself; an
		 * unmatched region is only logged.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// last path segment of the clicked link names the region
			String encodedRegion = url.replaceFirst(".*/([^/?]+).*", "$1");

			String region = "";
			try {
				region = URLDecoder.decode(encodedRegion, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// A link whose segment cannot be decoded is ignored.
				return true;
			}

			// map "Far North Artisans" to "Far North"
			region = region.replaceFirst("(.*) Artisans$", "$1");

			LogHelper.debug(true, this, "shouldOverrideUrlLoading", "url=", url, "region=", region);

			LocationManager lm = LocationManager.instance();
			boolean regionNotFound = true;

			for (Location l : lm.getLocations()) {
				if (StringHelper.isSame(l.getTitle(), region)) {
					ActivityCBARegionsMap.this.goCBARegion(l);
					regionNotFound = false;
					break;
				}
			}
			if (regionNotFound) {
				LogHelper.debug(true, this, "shouldOverrideUrlLoading", "REGION NOT FOUND", "region=", region);
			}
			return true;
		}
	}
}
