package com.syvito.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;

import java.lang.reflect.Method;

/**
 * WebViewClient for the activity's WebView field of the given name. Like the button hookups in
 * UIHelper it calls the activity's public "<field>_shouldOverrideUrlLoading(WebView, String)"
 * (returning boolean) and "<field>_onPageFinished(WebView, String)" when they exist.
 */
public class UIWebViewClient extends WebViewClient
{
	private Activity activity;
	private String   fieldName;

	public UIWebViewClient(Activity _activity, String _fieldName)
	{
		activity = _activity;
		fieldName = _fieldName;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView _view, String _url)
	{
		// A missing callback, a void one or a failing one yields no Boolean. The result is then
		// false and the WebView loads the link.
		Object result = _callback("_shouldOverrideUrlLoading", _view, _url);
		// Without a callback the WebView loads the link itself.
		return (result instanceof Boolean) ? ((Boolean)result).booleanValue() : false;
	}

	@Override
	public void onPageFinished(WebView _view, String _url)
	{
		super.onPageFinished(_view, _url);
		_callback("_onPageFinished", _view, _url);
	}

	private Object _callback(String _suffix, WebView _view, String _url)
	{
		String callback_name = fieldName + _suffix;
		try
		{
			// getMethod finds only public methods, inherited ones included. The parameters must be
			// exactly (WebView, String).
			Method callback = activity.getClass().getMethod(callback_name, WebView.class, String.class);
			return callback.invoke(activity, _view, _url);
		}
		catch (NoSuchMethodException x)
		{
			// A missing callback is normal and is not logged.
			return null;
		}
		catch (Exception x)
		{
			// Also covers exceptions thrown inside the callback, which arrive wrapped in
			// InvocationTargetException.
			LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_name, x);
			return null;
		}
	}
}
