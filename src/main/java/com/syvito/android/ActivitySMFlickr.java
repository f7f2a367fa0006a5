package com.syvito.android;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.helper.FlickrHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * this class provides mechanism for user to configure flickr account.
 */
public class ActivitySMFlickr extends AbstractProviderActivity implements
		FlickrDialog.DialogListener {

	private FlickrHelper flickrHelper;
	public Button loginout;
	public TextView identity;
	/**
	 * The sentinel text doubles as the logged-out marker; getUserName compares against this exact
	 * string, so changing it here alone breaks the check.
	 */
	public String userName = "Not logged in";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These run before super.onCreate so the shared state exists before the base activity sets
		// up.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_flickr);
		AbstractTab.commonActivityIntentSetup(this, null);
		App.instanceApp.setupBackgroundView(findViewById(R.id.page));

		identity = (TextView) findViewById(R.id.identity);
		identity.setTextColor(App.instanceApp.getTitleColor());
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setTextColor(App.instanceApp.getTitleColor());

		flickrHelper = new FlickrHelper();

		// Get the display elements to change according to the auth state.
		loginout = (Button) findViewById(R.id.loginout);

		// verify if already authenticated.
		if (flickrHelper.isSessionValid()) {
			// Already authenticated.
			setLogout();
			userName = flickrHelper.getUserName();
		} else {
			setLogin();
		}
		// Shows "Not logged in" or "Logged in as <name>", depending on whether userName still
		// holds the sentinel.
		identity.setText(getUserName());
	}

	public void setLogout() {
		loginout.setText("Logout from flickr");
		loginout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});
	}

	public void setLogin() {
		loginout.setText("Login to flickr");
		loginout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * Callable from any thread; the label and the button's login/logout action are updated
	 * together on the UI thread from the current session state.
	 */
	public void updateIdentity(final String value) {
		runOnUiThread(new Runnable() {
			public void run() {
				identity.setText(value);
				if (flickrHelper.isSessionValid()) {
					setLogout();
				} else {
					setLogin();
				}

			}
		});
	}

	/**
	 * Resets userName to the sentinel before clearing, so the stored user name becomes the
	 * sentinel rather than the old account.
	 */
	public void logout() {
		userName = "Not logged in";
		identity.setText(getUserName());

		// clear Session and SharedPreferences
		flickrHelper.clearSession();
		flickrHelper.setUserName(userName);
		setLogin();
	}

	public void login() {

		new FlickrDialog(this, null, this).authorize(this);

	}

	/**
	 * return the logged in UserName.
	 * 
	 * @return a display text for the current login state
	 */
	public String getUserName() {
		// Example: userName "bob" gives "Logged in as bob"; the sentinel passes through unchanged.
		return StringHelper.isSame(userName, "Not logged in") ? "Not logged in"
				: "Logged in as " + userName;
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		flickrHelper = null;
		identity = null;
		loginout = null;
		userName = null;
		// Fields are nulled here, so callbacks arriving after destruction would hit null
		// references.
		System.gc();
		super.onDestroy();
	} 

	@Override
	public void onResume() {
		super.onResume();
		Uri uri = getIntent().getData();
		if (uri != null) {
			LogHelper.debug(this, " ................  URI = " + uri);
		}
		// When another tab has requested navigation, this screen closes itself on resume.
		if (AbstractTab.hasNavigateToTab()) {
			this.finish();
		}
	}

	/**
	 * Called when flickr authorization completes successfully.
	 */
	public void onComplete(Bundle values) {

		// makes REST call to get token, Loads token and username if success
		// updates flickr session parameters upon successful authorization.
		// pass this authorization token for accessing the flickr APIs.
		String methodGetToken = "flickr.auth.getToken";
		// The frob is the value the dialog returns after authorization; without it no token can be
		// requested.
		String frob = values.getString("frob");
		if (frob == null) {
			LogHelper.error(this, "No flickr frob returned ! ! ! ! ");
		} else {
			String url;
			// The signature is MD5 of the secret followed by every parameter name and value with
			// no separators, in alphabetical key order: api_key, format, frob, method,
			// nojsoncallback. Adding or renaming a query parameter requires adding it here in the
			// same order or the signature no longer matches.
			String signature = StringHelper.MD5(new StringBuilder()
					.append(FlickrHelper.APP_SECRET).append("api_key")
					.append(FlickrHelper.APP_KEY).append("format")
					.append("json").append("frob").append(frob)
					.append("method").append(methodGetToken)
					.append("nojsoncallback").append("1").toString());

			url = new StringBuilder()
					.append("https://api.flickr.com/services/rest/?method=")
					.append(methodGetToken).append("&api_key=")
					.append(FlickrHelper.APP_KEY)
					.append("&format=json&nojsoncallback=1&frob=").append(frob)
					.append("&api_sig=").append(signature).toString();
			// make the request (HttpURLConnection, as the app's other requests: the Apache client's
			// HTTPS fails against the platform's own copy of its SSL classes)
			try {
				// This blocking request runs on whatever thread delivered onComplete; UI changes
				// below go through updateIdentity for that reason.
				InputStream responseStream = new URL(url).openStream();

				String responseString = StringHelper
						.convertToString(responseStream);
				JSONObject responseJson = new JSONObject(responseString);

				// Only stat "ok" carries the auth object; any other status carries message and
				// code instead.
				if (StringHelper.isSame(responseJson.getString("stat"), "ok")) {
					JSONObject authJson = responseJson.getJSONObject("auth");

					JSONObject jsonObject = authJson.getJSONObject("token");
					// The token is stored first so isSessionValid reports true when updateIdentity
					// picks the button action.
					flickrHelper.doLogin(jsonObject.getString("_content"));

					jsonObject = authJson.getJSONObject("user");
					userName = jsonObject.getString("username");

					flickrHelper.setUserName(userName);
					flickrHelper.setFullName(jsonObject.getString("fullname"),
							jsonObject.getString("username"));
					flickrHelper.setNsid(jsonObject.getString("nsid"));
					updateIdentity(getUserName());
				} else {
					LogHelper.error(this, responseJson.getString("message")
							+ " Code: " + responseJson.getString("code"));
				}
			} catch (IOException ex) {
				LogHelper.error(this, "IOException ", ex);
				updateIdentity("Error: " + ex.getMessage());
			} catch (JSONException ex) {
				LogHelper.error(this, "JSON Exception ", ex);
				updateIdentity("Error: " + ex.getMessage());
			}
		}
	}

	/**
	 * Called when a flickr error is reported.
	 */
	public void onFlickrError(FlickrDialog.FlickrError e) {
		// The error text replaces the identity label; the button follows the session state.
		updateIdentity("flickr errror: " + e.getMessage());
		LogHelper.error(this, " flickr onFlickerError " + e.getMessage(), e);
	}

	/**
	 * Called when a flickr authorization call fails.
	 */
	public void onError(FlickrDialog.FlickrError e) {
		updateIdentity("Error: " + e.getMessage());
		LogHelper.error(this, " flickr onError " + e.getMessage(), e);
	}

	/**
	 * Called when a flickr authorization is cancelled.
	 */
	public void onCancel() {
		LogHelper.info(this, " flickr action cancelled");
		// A cancelled authorization drops any session, leaving the user logged out.
		flickrHelper.clearSession();
	}

}
