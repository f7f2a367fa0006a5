/*
 * Shows a rating dialog for the app named in the last instance() call. Its title, message and
 * buttons go through Translations, each with English as the fallback.
 */
package com.syvito.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syvito.common.Translations;

/**
 * Asks the user to rate the app: "Rate" opens the app's store page, "Later" and "No, Thanks"
 * just close the dialog.
 */
public class UIAppRateProvider
{
	/**
	 * One shared object.
	 */
	private static UIAppRateProvider instance = null;

	private String appName;
	private String packageName;

	public static UIAppRateProvider instance(String _appName, String _packageName)
	{
		if (instance == null)
			instance = new UIAppRateProvider();
		// Every call overwrites both values, so the most recent caller's name and package are used
		// by show.
		instance.appName = _appName;
		instance.packageName = _packageName;
		return instance;
	}

	public void show(final Activity _activity)
	{
		// Built at show time from the current packageName.
		final String market = "market://details?id=" + packageName;

		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle(Translations.translate("Rate", "lRate") + " " + appName);
		// The translated message must keep one %s, which String.format fills with appName.
		builder.setMessage(String.format(Translations.translate("If you enjoy using %s, please take a moment to rate it. Thank you for your support!", "lRateMessage"), appName));
		builder.setPositiveButton(Translations.translate("Rate", "lRate"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface _dialog, int _which)
			{
				try
				{
					_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market)));
				}
				catch (ActivityNotFoundException x)
				{
					// Reached when no installed app handles the market: link.
					UIHelper.showInternalIssueToast(_activity, "Could not open the store, sorry");
				}
			}
		});
		// A null listener means the button only closes the dialog.
		builder.setNeutralButton(Translations.translate("Later", "lRateLater"), null);
		builder.setNegativeButton(Translations.translate("No, Thanks", "lRateNo"), null);
		builder.show();
	}
}
