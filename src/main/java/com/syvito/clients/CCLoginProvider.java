package com.syvito.clients;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Singleton that keeps the subscriber login state in a Session. login() posts the user name and
 * password to the paper's sign-in service and blocks, so callers run it off the UI thread; the
 * service answers "1" for a valid subscriber.
 */
public class CCLoginProvider {

	private static CCLoginProvider instance = null;

	private Session session;

	private CCLoginProvider() {
		this.session = new Session(DAB.context,"CCLoginProvider");
	}

	/**
	 * Created on first use. The Session needs DAB.context, so DAB must exist before the first
	 * call.
	 */
	public static CCLoginProvider instance() {
		if (instance == null)
			instance = new CCLoginProvider();
		return instance;
	}

	public boolean isLoggedIn() {
		return this.session.getBoolean("loggedIn",false);
	}

	public String getUser() {
		return this.session.getString("user","");
	}

	public boolean login(String _user, String _password) {
		boolean ok = false;
		HttpURLConnection connection = null;
		try {
			// the sign-in service lives on the same host as the paper's article feed
			URL url = new URL(new URL(App.instanceApp.articleFeedURL()),"/app/login");
			// A null user or password is sent as an empty value. Each value is form-encoded as
			// UTF-8.
			String parameters = "user=" + URLEncoder.encode(StringHelper.unnulled(_user),"UTF-8") +
				"&password=" + URLEncoder.encode(StringHelper.unnulled(_password),"UTF-8") +
				"&pub=" + URLEncoder.encode(StringHelper.unnulled(App.instanceApp.ccCode()),"UTF-8");

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setUseCaches(false);
			connection.setDoOutput(true);

			DataOutputStream dout = new DataOutputStream(connection.getOutputStream());
			dout.writeBytes(parameters);
			dout.flush();
			dout.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Only the first line of the answer counts. Anything but "1" after stripping, or any
			// exception, leaves ok false.
			String answer = reader.readLine();
			reader.close();
			ok = StringHelper.isSame(StringHelper.strip(answer),"1");
		} catch (Exception x) {
			LogHelper.error(true,this,"login","caught exception",x);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// State is written only on success, so a failed attempt leaves an earlier login as it was.
		if (ok) {
			this.session.set("user",_user);
			this.session.set("loggedIn",true);
		}
		return ok;
	}

	/**
	 * The stored user name is kept, so getUser still returns it after logout.
	 */
	public void logout() {
		this.session.set("loggedIn",false);
	}

}
