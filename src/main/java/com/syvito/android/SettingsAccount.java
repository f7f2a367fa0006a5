/*
 * Keeps one sign-in per service: each instance owns a preferences file, sm_ followed by the key,
 * and the access_token entry in it decides isConfigured. configure either removes that entry or
 * opens the sign-in page in a FlickrDialog with this object as listener, and onComplete stores the
 * token the dialog hands back. The AccountPoster that addPosters queues reads its outer instance's
 * name, post URL and stored token when post runs.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.syvito.common.DABIO;
import com.syvito.common.PostHelper;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

import java.util.List;

/**
 * A sign-in service (Facebook, Twitter, Foursquare): its sign-in page in a FlickrDialog returns an
 * access token, kept in shared preferences; a share posts the comment with that token. Choosing a
 * configured service signs out.
 */
public class SettingsAccount extends SettingsSM implements FlickrDialog.DialogListener {

	// placeholders for the apps' client ids
	public static SettingsAccount facebook() {
		// Each factory builds a new instance, but instances with the same key share one
		// preferences file and so see the same token.
		return new SettingsAccount("Facebook", "facebook",
				"https://www.facebook.com/dialog/oauth?client_id=FACEBOOK_APP_ID&response_type=token&scope=publish_actions&redirect_uri=",
				"https://graph.facebook.com/me/feed");
	}

	public static SettingsAccount twitter() {
		return new SettingsAccount("Twitter", "twitter",
				"https://api.twitter.com/oauth/authorize?client_id=TWITTER_APP_KEY&response_type=token&redirect_uri=",
				"https://api.twitter.com/1.1/statuses/update.json");
	}

	public static SettingsAccount foursquare() {
		return new SettingsAccount("Foursquare", "foursquare",
				"https://foursquare.com/oauth2/authenticate?client_id=FOURSQUARE_CLIENT_ID&response_type=token&redirect_uri=",
				"https://api.foursquare.com/v2/checkins/add");
	}

	private String name;
	private String loginURL;
	private String postURL;
	private SharedPreferences preferences;

	public SettingsAccount(String name, String key, String loginURL, String postURL) {
		super(name);
		this.name = name;
		this.loginURL = loginURL;
		this.postURL = postURL;
		// DAB.context must be set before any instance is made; the file name is sm_ plus the key,
		// e.g. sm_twitter, so each service's token is kept apart.
		preferences = DAB.context.getSharedPreferences("sm_" + key, Context.MODE_PRIVATE);
	}

	private String getToken() {
		return preferences.getString("access_token", null);
	}

	@Override
	public boolean isConfigured() {
		// A null from getToken (no token stored) and an empty string both count as not configured.
		return StringHelper.isNotEmpty(getToken());
	}

	@Override
	public void configure(Activity activity) {
		if (isConfigured()) {
			// Signing out only removes the token and then posts an items-updated notice, the same
			// as sign-in does in onComplete.
			preferences.edit().remove("access_token").commit();
			UIHelper.showMessageToast(activity, Translations.translate("Signed out", "lSMSignedOut"));
			PostHelper.postItemsUpdated(DAB.context);
		} else {
			// The login URL ends with redirect_uri=, so the encoded callback URL becomes that
			// parameter's value.
			new FlickrDialog(activity, loginURL + Uri.encode(FlickrDialog.CALLBACK_URL), this).show();
		}
	}

	@Override
	public void addPosters(List<PostWork> posters) {
		posters.add(new AccountPoster());
	}

	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		LogHelper.debug(true, this, "onComplete", "name=", name, "signed-in=", StringHelper.isNotEmpty(token));
		// The token is stored whatever it is; if the bundle has none, isConfigured stays false
		// afterwards.
		preferences.edit().putString("access_token", token).commit();
		PostHelper.postItemsUpdated(DAB.context);
	}

	public void onFlickrError(FlickrDialog.FlickrError e) {
		LogHelper.error(this, name + " sign-in error " + e.getMessage(), e);
	}

	public void onError(FlickrDialog.FlickrError e) {
		LogHelper.error(this, name + " sign-in page error " + e.getMessage(), e);
	}

	public void onCancel() {
		LogHelper.info(this, name + " sign-in cancelled");
	}

	/**
	 * An inner class rather than a static one, so that post can read this service's name, postURL
	 * and current token.
	 */
	public class AccountPoster extends PostWork {

		public AccountPoster() {
			super(Translations.translate("Posting to", "lSMPostingTo") + " " + name);
		}

		@Override
		public void post(PostItem item) {
			try {
				JSONObject message = new JSONObject();
				message.put("access_token", getToken());
				message.put("message", StringHelper.unnulled(item.comment));
				// The token and the comment go together in one JSON body, with a null comment
				// passed through unnulled. Only JSONException is caught here.
				String response = DABIO.postData(postURL, message);
				LogHelper.debug(true, this, "post", "name=", name, "response=", response);
			} catch (JSONException ex) {
				LogHelper.error(this, "post", ex);
			}
		}
	}
}
