/*
 * Decides how each link tapped in a WebView is handled. dam-scheme "go" links open app screens
 * through HIHelper, links ending in mp3 or m4a play through HIMediaPlayerTask, and tel and mailto
 * links go to DABWebViewHelper. File URLs load in the WebView, PDFs reload through the Google Docs
 * viewer, and any other link opens outside. stayon and lastURL record a host and URL from the
 * finally block. Page alerts are logged and confirmed without a dialog.
 */
package com.syvito.clients;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.android.DABWebViewHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HIWebViewClient extends WebViewClient {
   Activity activity;
   String title;
   /**
    * Set to docs.google.com by the PDF branch, or in finally to the first parseable URL's host
    * when still null.
    */
   String stayon;
   URL lastURL;

   public HIWebViewClient(Activity _activity) {
      activity = _activity;
   }

   public HIWebViewClient(Activity _activity, String _title) {
      activity = _activity;
      title = _title;
   }

   public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
       URL url = null;
       try {
           // Stays null for schemes java.net.URL has no handler for, such as dam or tel.
           url = new URL(_url);
       } catch (MalformedURLException _e) {
       }
       try {
           Pattern damgo_rex = Pattern.compile("^dam[^:]*://go/([^/]*)/([^/]*)");
           Matcher damgo_match = damgo_rex.matcher(_url);
           if (damgo_match.find()) {
               // e.g. dam://go/location/{guid} or dam://go/map/{guid}
               String damgo_mode = damgo_match.group(1);
               String damgo_where = damgo_match.group(2);
               LogHelper.debug(true, this, "shouldOverrideUrlLoading", "damgo_mode=", damgo_mode, "damgo_where=", damgo_where);
               if (StringHelper.isSame(damgo_mode, "location")) {
                   HIHelper.goListing(activity, HIHelper.getLocationByGUID(damgo_where), false);
                   return true;
               } else if (StringHelper.isSame(damgo_mode, "share")) {
                   HIHelper.goShare(activity, HIHelper.getLocationByGUID(damgo_where));
                   return true;
               } else if (StringHelper.isSame(damgo_mode, "map")) {
                   HIHelper.goMap(activity, HIHelper.getLocationByGUID(damgo_where), false);
                   return true;
               } else if (StringHelper.isSame(damgo_mode, "shuttle")) {
                   HIHelper.goShuttleBus(activity);
                   return true;
               } else {
                   // ignore any other unknown parameters
                   return true;
               }
           }
           // The suffix test covers the whole string, so a link with a query after the extension
           // does not match.
           if (_url.endsWith("mp3") || _url.endsWith("m4a")) {
               new HIMediaPlayerTask().execute(_url);
               return true;
           }
           if (DABWebViewHelper.handleTel(activity, _webView, _url)) {
               return true;
           }
           if (DABWebViewHelper.handleMailto(activity, _webView, _url)) {
               return true;
           }
           if (DABWebViewHelper.isFile(activity, _webView, _url)) {
               return false;
           }
           if (url != null) {
               String host = url.getHost();
               // The path is lowercased, so "/Files/Guide.PDF" also matches.
               if (StringHelper.endsWith(url.getPath().toLowerCase(), "pdf")) {
                   String newURL = "http://docs.google.com/gview?embedded=true&url=" + _url;
                   try {
                       // The encoded form replaces the plain one; the plain form is kept only if
                       // encoding fails.
                       newURL = "http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(_url, "utf-8");
                   } catch (UnsupportedEncodingException x) {
                       LogHelper.error(true, this, "HERE:NOV26:A unexpected exception encoding url", x);
                   }
                   stayon = "docs.google.com";
                   _webView.loadUrl(newURL);
                   _webView.getSettings().setJavaScriptEnabled(true);
                   _webView.setBackgroundColor(Color.WHITE);
                   return true;
               }
           }
           // Returning true means the WebView itself never loads this link.
           HIHelper.goExternalWeb(activity, _url);
           return true;
       } finally {
           // Runs after every return above, including the dam, audio and PDF branches.
           if (stayon == null && url != null) {
               stayon = url.getHost().replaceFirst("^(www|m)[.]","");
               lastURL = url;
           }
       }
   }

    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        LogHelper.debug(true,this,"ALERT=",message);
        // Confirming at once and returning true lets the page continue with no dialog shown.
        result.confirm();
        return true;
    }
}
