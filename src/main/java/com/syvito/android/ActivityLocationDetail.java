/*
 * Renders the current tab's location in a web view. onCreate loads the location's content URL when
 * it has one; otherwise it builds an HTML page with _html and loads it as data. _eventText is also
 * used by the attributes page, so both show event times the same way. Link taps go through
 * DetailWebViewClient, which decides whether the view loads the page itself.
 */
package com.syvito.android;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

/**
 * The About tab of ActivityLocationTab: the current tab's location as a page, either its content
 * URL or its title, event text and HTML content.
 */
public class ActivityLocationDetail extends AbstractProviderActivity
{
	/**
	 * Kept for _html and cleared in onDestroy.
	 */
	private Location	location;
	public WebView		uiWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_detail);
		PostHelper.onCreate(this);

		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null || tab.getLocation() == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		this.location = tab.getLocation();

		UIHelper.bindViews(this);
		this.uiWebView.setWebViewClient(new DetailWebViewClient());
		this.uiWebView.getSettings().setJavaScriptEnabled(true);
		this.uiWebView.setBackgroundColor(App.instanceApp.getBackgroundColor());

		// A content URL takes precedence; the built page is used only when it is empty.
		String url = this.location.getContentURL();
		if (StringHelper.isNotEmpty(url)) {
			LogHelper.debug(true, this, "onCreate", "url=", url);
			this.uiWebView.loadUrl(url);
		} else {
			// No base URL is given, so the page is read as UTF-8 HTML with nothing to resolve
			// relative links against.
			this.uiWebView.loadDataWithBaseURL(null, _html(), "text/html", "utf-8", null);
		}
	}

	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		this.location = null;
		super.onDestroy();
	}

	/**
	 * Title, then for events the dates, days and times, then the location's HTML content.
	 */
	private String _html()
	{
		// The text color becomes a CSS rgb() without alpha: 0xFF336699 gives "rgb(51,102,153)".
		int c = App.instanceApp.getTextColor();
		String color = "rgb(" + Color.red(c) + "," + Color.green(c) + "," + Color.blue(c) + ")";
		StringBuilder html = new StringBuilder();
		html.append("<html><head><style type='text/css'>");
		html.append("body { font-family: sans-serif; color: " + color + "; }");
		html.append("h1 { font-size: 16pt; } .event { font-weight: bold; }");
		html.append("</style></head><body>");
		// The title is HTML-escaped so its characters show as text.
		html.append("<h1>" + TextUtils.htmlEncode(StringHelper.unnulled(this.location.getTitle())) + "</h1>");
		if (this.location.isEvent()) {
			// Escaping comes before turning newlines into br tags; the other order would escape
			// the tags into visible text.
			html.append("<p class='event'>" + TextUtils.htmlEncode(_eventText(this.location)).replace("\n", "<br/>") + "</p>");
		}
		// The content is appended as raw HTML, without escaping.
		html.append(StringHelper.unnulled(this.location.getContent()));
		html.append("</body></html>");
		return html.toString();
	}

	/**
	 * The event's dates, its days and its times, one per line; empty parts are left out.
	 */
	static String _eventText(Location _location)
	{
		// Example: info "Festival", no days, times "10-18" give "Festival\n10-18"; with empty
		// info, the trim removes the leading newline.
		StringBuilder text = new StringBuilder(StringHelper.unnulled(_location.getEventInfo()));
		String days = _location.getEventDays();
		if (StringHelper.isNotEmpty(days)) {
			text.append("\n" + DateHelper.formatIsodays(days));
		}
		String times = _location.getEventTimes();
		if (StringHelper.isNotEmpty(times)) {
			text.append("\n" + times);
		}
		return text.toString().trim();
	}

	/**
	 * Telephone and e-mail links start their apps, local files load in place, other links open
	 * in ActivityExternalWeb.
	 */
	private class DetailWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView _view, String _url)
		{
			if (DABWebViewHelper.handleTel(ActivityLocationDetail.this, _view, _url)) {
				return true;
			}
			if (DABWebViewHelper.handleMailto(ActivityLocationDetail.this, _view, _url)) {
				return true;
			}
			// Returning false lets the web view load a local file itself; true means the link was
			// handled here.
			if (DABWebViewHelper.isFile(ActivityLocationDetail.this, _view, _url)) {
				return false;
			}
			ActivityExternalWeb.startActivityExternalWeb(ActivityLocationDetail.this, _url);
			return true;
		}
	}
}
