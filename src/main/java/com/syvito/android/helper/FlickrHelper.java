package com.syvito.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvito.android.DAB;
import com.syvito.helper.StringHelper;

/**
 * The Flickr session, kept in shared preferences: the auth token, the user name, the full name and
 * the nsid.
 */
public class FlickrHelper {

	/** the app's Flickr API key and secret (placeholders) */
	public static String APP_KEY = "FLICKR_APP_KEY";
	public static String APP_SECRET = "FLICKR_APP_SECRET";

	private static final String PREFERENCES = "flickr";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_FULL_NAME = "fullname";
	private static final String KEY_NSID = "nsid";

	private SharedPreferences preferences;

	public FlickrHelper() {
		// Every FlickrHelper reads the same private "flickr" preferences, so all instances share
		// one session. DAB.context must be set before construction.
		preferences = DAB.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** a session is valid once a token is stored */
	public boolean isSessionValid() {
		// Any non-empty stored token counts as valid. Nothing here asks Flickr whether it still
		// works.
		return StringHelper.isNotEmpty(getToken());
	}

	public String getToken() {
		return preferences.getString(KEY_TOKEN, null);
	}

	public String getUserName() {
		return preferences.getString(KEY_USER_NAME, null);
	}

	public void clearSession() {
		// All four keys go in one commit, so no part of an old session is left behind.
		preferences.edit().remove(KEY_TOKEN).remove(KEY_USER_NAME).remove(KEY_FULL_NAME).remove(KEY_NSID).commit();
	}

	public void setUserName(String userName) {
		preferences.edit().putString(KEY_USER_NAME, userName).commit();
	}

	/** stores the token that signs later calls */
	public void doLogin(String token) {
		preferences.edit().putString(KEY_TOKEN, token).commit();
	}

	/** an empty full name falls back to the user name */
	public void setFullName(String fullName, String userName) {
		// For example, an empty fullName with userName "user42" stores "user42" as the full name.
		preferences.edit().putString(KEY_FULL_NAME, StringHelper.isEmpty(fullName) ? userName : fullName).commit();
	}

	public void setNsid(String nsid) {
		preferences.edit().putString(KEY_NSID, nsid).commit();
	}
}
