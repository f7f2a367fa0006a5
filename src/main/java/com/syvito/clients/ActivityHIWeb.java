/*
 * In-app browser screen. onCreate reads the URL and title extras, binds the views and calls
 * _configureUI, which sets up the nav bar and, when both the WebView and the URL exist, installs
 * an HIWebViewClient and loads the URL. setupWebView is shared with ActivityHIDetail, so both
 * screens route links and JavaScript alerts the same way.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

/**
 * In-app web page: shows the IKEY_URL extra under the IKEY_TITLE title. Links are routed by
 * HIWebViewClient (listings, maps, audio, phone, mail, PDF; anything else opens outside).
 */
public class ActivityHIWeb extends AbstractActivityHIDrawerBasic {

    public View uiView;

    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;

    public ImageButton uiOpenCloseButton;

    public WebView uiWebView;

    String url;
    /**
     * Read from the extras and may be null; it is passed on to the nav bar and to HIWebViewClient.
     */
    String title;

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);

        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        // Read before the layout is set up, since both _configureUI and isOK depend on url.
        url = intent.getStringExtra(HIHelper.IKEY_URL);
        title = intent.getStringExtra(HIHelper.IKEY_TITLE);

        setContentView(R.layout.hi_wrapper_web);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // There is no _configureData step here; the extras read above are the only data.
        _configureUI();

        _configureDrawerData();
        _configureDrawerUI();

        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    /**
     * Without a URL there is nothing to show, so the screen finishes on resume.
     */
    @Override
    protected boolean isOK() {
        if (url == null) {
            LogHelper.error(true, this, "isOK", "url == null");
            return false;
        }
        return true;
    }

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);

        // The nav bar is set up first, so it appears even when no page can be loaded.
        HIHelper.setNavTitle(this, uiNavTitle, title);
        HIHelper.setNavIcon(this, uiNavIcon, "");

        if (uiWebView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
        } else if (url == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected url=null");
        } else {
            // The client goes in before loadUrl, so links on the first page are already routed.
            setupWebView(uiWebView, new HIWebViewClient(this, title));
            uiWebView.loadUrl(url);
        }
    }

    /**
     * Page scripts need JavaScript. Alerts reach only a WebChromeClient, so they are handed to
     * the HIWebViewClient's onJsAlert from there.
     */
    static void setupWebView(WebView _webView, final HIWebViewClient _client) {
        _webView.setWebViewClient(_client);
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView _view, String _url, String _message, JsResult _result) {
                // The client's return value is passed back; under the WebChromeClient contract,
                // true means the alert was handled there and the WebView shows no dialog of its
                // own.
                return _client.onJsAlert(_view, _url, _message, _result);
            }
        });
        _webView.getSettings().setJavaScriptEnabled(true);
    }
}
