/*
 * Fills a details page from the location stored on the current tab, not from the intent. Each part
 * goes through _show, which writes a label line and the trimmed value, or empty text when there is
 * no value, and then hides empty views. If there is no tab or location, onCreate stops before any
 * view is bound.
 */
package com.syvito.android;

import android.os.Bundle;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Details tab of ActivityLocationTab: address, phone, e-mail, web addresses and, for events,
 * days and times of the current tab's location. Each part is a label and its value; parts
 * without a value are hidden. Phone, e-mail and web values are links (autoLink in the layout).
 */
public class ActivityLocationAttributes extends AbstractProviderActivity
{
	public TextView		uiTitleView;
	public TextView		uiAddressView;
	public TextView		uiPhoneView;
	public TextView		uiEMailView;
	public TextView		uiURLView;
	public TextView		uiEventView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_attributes);
		PostHelper.onCreate(this);

		// The list screen stores the chosen location on the current tab before opening this
		// screen.
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null || tab.getLocation() == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			return;
		}
		Location location = tab.getLocation();

		UIHelper.bindViews(this);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page_location_attributes));

		this.uiTitleView.setText(location.getTitle());
		this.uiTitleView.setTextColor(App.instanceApp.getTitleColor());

		// An inaccurate location shows no address at all; the address lines are joined with
		// newlines.
		_show(this.uiAddressView, Translations.translate("Address", "lAddress"),
				location.isInaccurate() ? null : location.getAddressLong("\n"));
		_show(this.uiPhoneView, Translations.translate("Phone", "lPhone"), location.getPhone());
		_show(this.uiEMailView, Translations.translate("E-Mail", "lEMail"), location.getEMail());

		List<String> urls = new ArrayList<String>();
		// Web addresses keep this order, site, menu, booking and PDF, and empty ones are dropped;
		// one per line.
		for (String url : new String[] { location.getURL(), location.getMenuURL(), location.getBookingURL(), location.getPDFURL() }) {
			if (StringHelper.isNotEmpty(url)) {
				urls.add(url);
			}
		}
		_show(this.uiURLView, Translations.translate("Web", "lWeb"), StringHelper.join(urls, "\n"));

		// Uses the same event text as the About page; a non-event passes null, so its part is
		// hidden.
		_show(this.uiEventView, Translations.translate("When", "lWhen"),
				location.isEvent() ? ActivityLocationDetail._eventText(location) : null);
	}

	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		super.onDestroy();
	}

	/**
	 * Example: label "Phone" and value " 123 " give "Phone\n123". The text color is set only when
	 * there is a value.
	 */
	private void _show(TextView _view, String _label, String _value)
	{
		if (StringHelper.isEmpty(_value)) {
			_view.setText("");
		} else {
			_view.setText(_label + "\n" + _value.trim());
			_view.setTextColor(App.instanceApp.getTextColor());
		}
		UIHelper.makeGoneIfEmpty(_view);
	}
}
