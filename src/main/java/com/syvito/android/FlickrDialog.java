package com.syvito.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.helper.FlickrHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

/**
 * A dialog with a web view for a service's sign-in page. When the page sends the browser to
 * CALLBACK_URL, the values in that URL's query (and fragment) go to the listener: for Flickr the
 * "frob", for other services their "access_token". With no url, authorize() opens the Flickr
 * sign-in page of the app's key (whose callback is CALLBACK_URL).
 */
public class FlickrDialog extends Dialog {

	public static final String AUTH_URL = "https://www.flickr.com/services/auth/";
	public static final String CALLBACK_URL = "syvito://sm-callback";

	public interface DialogListener {
		/** called on a background thread, so the listener may make network calls */
		public void onComplete(Bundle values);

		/** the service answered with an error */
		public void onFlickrError(FlickrError e);

		/** the page could not be loaded */
		public void onError(FlickrError e);

		public void onCancel();
	}

	public static class FlickrError extends Exception {
		public FlickrError(String message) {
			super(message);
		}
	}

	private String url;
	private DialogListener listener;
	/**
	 * Once an outcome is reported, later cancels and load errors are ignored, so the listener
	 * hears at most one of them.
	 */
	private boolean done = false;

	public FlickrDialog(Context context, String url, DialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	/** shows the sign-in page; the Flickr one when this dialog was made without a url */
	public void authorize(Activity activity) {
		if (url == null) {
			// signed like every Flickr call: MD5 of the secret and the sorted parameters
			String signature = StringHelper.MD5(FlickrHelper.APP_SECRET + "api_key" + FlickrHelper.APP_KEY + "perms" + "write");
			url = AUTH_URL + "?api_key=" + FlickrHelper.APP_KEY + "&perms=write&api_sig=" + signature;
		}
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SignInWebViewClient());
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (!done) {
					done = true;
					listener.onCancel();
				}
			}
		});
		LogHelper.debug(true, this, "onCreate", "url=", url);
		webView.loadUrl(url);
	}

	private void _finish(String callbackUrl) {
		// Set first, so a cancel or load error that arrives afterwards is not reported as well.
		done = true;
		dismiss();
		Uri uri = Uri.parse(callbackUrl);
		final Bundle values = new Bundle();
		for (String name : uri.getQueryParameterNames()) {
			values.putString(name, uri.getQueryParameter(name));
		}
		if (uri.getFragment() != null) {
			// Prefixing "?" lets the fragment (as in #access_token=...) be read as a query. A name
			// in both places keeps the fragment's value.
			Uri fragment = Uri.parse("?" + uri.getFragment());
			for (String name : fragment.getQueryParameterNames()) {
				values.putString(name, fragment.getQueryParameter(name));
			}
		}
		if (values.getString("error") != null) {
			// Errors reach the listener on the UI thread; only success moves to a new thread.
			listener.onFlickrError(new FlickrError(values.getString("error")));
		} else {
			new Thread() {
				public void run() {
					listener.onComplete(values);
				}
			}.start();
		}
	}

	private class SignInWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from trying to open the custom scheme itself.
			if (StringHelper.startsWith(url, CALLBACK_URL)) {
				_finish(url);
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (!done) {
				done = true;
				dismiss();
				listener.onError(new FlickrError(description));
			}
		}
	}
}
