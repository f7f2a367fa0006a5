/*
 * Shows one location's detail page in a WebView. _configureData turns the IKEY_LOCATION_GUID extra
 * into a Location, and _configureUI then installs an HIWebViewClient and renders the page from the
 * data/content.html.djolt template, falling back to the location's own content. guid and location
 * are shared by isOK, _configureUI and the renderer, and when either is missing the page stays
 * empty and isOK reports false. The order matters: views are bound before configuration, data is
 * loaded before the UI, and saved state is restored last.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.DateHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Listing detail page for the location of the IKEY_LOCATION_GUID extra, rendered from the bundle's
 * data/content.html.djolt. The page's links (share, map, other listings, audio...) are routed by
 * HIWebViewClient.
 */
public class ActivityHIDetail extends AbstractActivityHIDrawerBasic {

    public View uiView;

    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;

    public ImageButton uiOpenCloseButton;

    public WebView uiWebView;

    public String guid;
    /**
     * Null when the GUID is absent or matches no location, so every UI step checks it before use.
     */
    Location location;

    @Override
    public void onCreate(Bundle _bundle) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);

        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        setContentView(R.layout.hi_wrapper_web);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // _configureData must run before _configureUI, which reads location.
        _configureData();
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

    @Override
    protected boolean isOK() {
        // guid is checked first, so a missing extra is logged as such rather than as a missing
        // location.
        boolean result = false;
        if (guid == null) {
            LogHelper.error(true, this, "isOK", "guid == null");
        } else if (location == null) {
            LogHelper.error(true, this, "isOK", "location == null");
        } else {
            result = true;
        }
        return result;
    }

    protected void _configureData() {
        guid = getIntent().getStringExtra(HIHelper.IKEY_LOCATION_GUID);
        if (guid == null) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "IKEY_LOCATION_GUID=", guid);
            // Returning here leaves location null, which isOK and _configureUI then report.
            return;
        }

        location = HIHelper.getLocationByGUID(guid);
        if (location == null) {
            LogHelper.error(true, this, "_configureData", "UNEXPECTED MISSING LOCATION", "guid=", guid);
        } else {
            // Only a location that was found is counted for analytics.
            DAB.analyticsTrackLocation(location);
        }
    }

    protected void _configureUI() {
        HIHelper.setupBackgroundView(this, uiView);
        if (uiWebView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
        } else if (location == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected location=null");
        } else {
            // The client is installed before the content loads, so links on the rendered page go
            // through it from the start.
            ActivityHIWeb.setupWebView(uiWebView, new HIWebViewClient(this, location.getTitle()));
            renderLocationContent();

            HIHelper.setNavTitle(this, uiNavTitle, location);
            HIHelper.setNavIcon(this, uiNavIcon, location);
        }
    }

    /**
     * The page is loaded with the bundle folder as its base, so the template's relative links
     * (images, audio) resolve to bundle files. Without a template the location's content is shown.
     */
    private void renderLocationContent() {
        String template_path = AbstractDAB.instance.getPath("data", "content.html.djolt");
        String body = null;
        String base = null;

        if (template_path == null) {
            LogHelper.error(true, this, "renderLocationContent", "no data/content.html.djolt");
        } else {
            // Template data: the location's JSON fields under "item", the preformatted address and
            // event strings, and a "preferences" map for text styling.
            Map<String, Object> td = new HashMap<String, Object>();

            td.put("item", ItemJSON.getMap(location.getD()));
            td.put("addressLong", location.getAddressLong());
            td.put("eventRangeFormatted", location.getEventInfo());
            td.put("eventDaysFormatted", DateHelper.formatIsodays(location.getEventDays()));
            td.put("eventTimeFormatted", location.getEventTimes());

            Map<String, Object> preferences = new HashMap<String, Object>();
            int c = App.instanceApp.getTextColor();
            // The app's text color as a CSS rgb() string with the alpha dropped; for c =
            // 0xFF336699 this gives "rgb(51,102,153)".
            preferences.put("fontColor", "rgb(" + Color.red(c) + "," + Color.green(c) + "," + Color.blue(c) + ")");
            preferences.put("fontScale", "100");
            td.put("preferences", preferences);

            body = new FakeDjolt().renderFile(template_path, td);
            // template_path is <bundle>/data/content.html.djolt
            base = "file://" + new File(template_path).getParentFile().getParent() + "/";
        }

        // Reached with a null body both when no template was found and when rendering gave
        // nothing; in the no-template case base is still null.
        if (body == null) {
            LogHelper.error(true, this, "renderLocationContent", "no template output - showing the content");
            body = location.getContent();
        }

        // Precondition: location and uiWebView are non-null, which _configureUI checks before it
        // calls this method.
        uiWebView.loadDataWithBaseURL(base, body, "text/html", "utf-8", null);
    }
}
