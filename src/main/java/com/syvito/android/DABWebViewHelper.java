package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

/**
 * Link handling shared by the WebViewClients: each test returns true when the url is of its kind.
 */
public class DABWebViewHelper {

    /**
     * A "tel:" link opens the dialer with the number.
     */
    public static boolean handleTel(Activity _activity, WebView _view, String _url) {
        if (!StringHelper.startsWith(_url, "tel:")) {
            return false;
        }
        try {
            _activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(_url)));
        } catch (Exception x) {
            LogHelper.error(true, _activity, "handleTel", "could not start the dialer", "url=", _url, "x=", x);
        }
        // True even when no dialer starts, so the WebView never tries to load the tel: url itself.
        return true;
    }

    /**
     * A "mailto:" link opens the mail app with the address.
     */
    public static boolean handleMailto(Activity _activity, WebView _view, String _url) {
        if (!StringHelper.startsWith(_url, "mailto:")) {
            return false;
        }
        try {
            _activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(_url)));
        } catch (Exception x) {
            LogHelper.error(true, _activity, "handleMailto", "could not start mail", "url=", _url, "x=", x);
        }
        // As with tel:, the link counts as handled whether or not a mail app opened.
        return true;
    }

    /**
     * A "file:" link is a local page, which the WebView loads in place.
     */
    public static boolean isFile(Activity _activity, WebView _view, String _url) {
        // Only tests the scheme and starts nothing, so calling it has no side effect.
        return StringHelper.startsWith(_url, "file:");
    }
}
