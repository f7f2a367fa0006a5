package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIHelper;

/**
 * In-app web page: shows the url of the intent (AbstractTab.url) in a WebView. Links stay in the
 * page, except phone and e-mail links, which go to the dialer and the mail app.
 */
public class ActivityExternalWeb extends AbstractProviderActivity {

    public WebView uiWebView;

    public static void startActivityExternalWeb(Activity _activity, String _url) {
        Intent next = new Intent();
        next.setClass(_activity, ActivityExternalWeb.class);
        next.putExtra(AbstractTab.IKEY_URL, _url);
        _activity.startActivity(next);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.external_web);
        UIHelper.bindViews(this);

        Intent intent = getIntent();
        // the title, if any, comes from AbstractTab.title
        AbstractTab.commonActivityIntentSetup(this, intent);

        // Without a web view nothing is loaded and the screen stays as laid out.
        if (uiWebView == null) {
            LogHelper.error(true, this, "onCreate", "unexpected uiWebView=null");
            return;
        }

        uiWebView.getSettings().setJavaScriptEnabled(true);
        uiWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView _view, String _url) {
                // Returning true keeps the WebView from loading the url. Returning false loads it
                // in this view.
                if (DABWebViewHelper.handleTel(ActivityExternalWeb.this, _view, _url)) {
                    return true;
                }
                if (DABWebViewHelper.handleMailto(ActivityExternalWeb.this, _view, _url)) {
                    return true;
                }
                return false;
            }
        });

        String url = intent.getStringExtra(AbstractTab.IKEY_URL);
        LogHelper.debug(true, this, "onCreate", "url=", url);
        // Without a url the page stays blank.
        if (url != null) {
            uiWebView.loadUrl(url);
        }
    }

    /**
     * Back goes to the previous page first, and leaves the screen only from the first page.
     */
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        // canGoBack is false on the first page, so Back then falls through to super and leaves the
        // screen.
        if (_keyCode == KeyEvent.KEYCODE_BACK && uiWebView != null && uiWebView.canGoBack()) {
            uiWebView.goBack();
            return true;
        }
        return super.onKeyDown(_keyCode, _event);
    }
}
