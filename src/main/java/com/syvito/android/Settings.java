package com.syvito.android;

import android.app.Activity;

import com.syvito.common.ItemJSON;
import com.syvito.common.Translations;

/**
 * One entry of the settings screen: a titled service that may need configuring before use.
 */
public abstract class Settings extends ItemJSON {

	/**
	 * The title is kept in the item's JSON under "title".
	 */
	public Settings(String title) {
		super();
		setString("title", title);
	}

	/** true for social media services, which are SettingsSM */
	public boolean isSM() {
		return false;
	}

	/**
	 * true once the service can be used for a share.
	 */
	public abstract boolean isConfigured();

	/** opens the sign-in (or sign-out) of this service */
	public abstract void configure(Activity activity);

	/**
	 * Worked out on each call, so the summary changes as soon as the service signs in or out.
	 */
	@Override
	public String getSummary() {
		return isConfigured() ? Translations.translate("Configured", "lSMConfigured")
				: Translations.translate("Not configured", "lSMNotConfigured");
	}
}
