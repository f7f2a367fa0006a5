package com.syvito.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvito.common.AbstractApp;
import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * The App object - container for JSON of app-specific settings
 *
 */
public class App extends AbstractApp {

    /**
     * App is a singleton: this points to the singleton instance.
     */
    public static App instanceApp = null;

    //-----------------------------------------------------------------------------
    //region DESTINATION constants
    // compared against getDestinationID()

    public static final String DESTINATION_EMERALDCOAST = "emeraldcoast";
    public static final String DESTINATION_NSHAWAII = "nshawaii";
    /**
     * Alias for DESTINATION_NSHAWAII
     */
    public static final String DESTINATION_NTHAWAII = "nthawaii";
    public static final String DESTINATION_CAPEBRETONARTISAN = "capebretonartisan";
    public static final String DESTINATION_SASKATCHEWAN = "saskatchewan";
    /**
     * static helper for isDESTINATION_* filters
     * @return true if the destination id is DESTINATION_NSHAWAII or DESTINATION_NTHAWAII
     */
    public static boolean isDestination_nshawaii() {
        return StringHelper.isSame(App.instanceApp.getDestinationID(), DESTINATION_NSHAWAII) || StringHelper.isSame(App.instanceApp.getDestinationID(), DESTINATION_NTHAWAII);
    }
    /**
     * static helper for isDESTINATION_* filters
     * @return true if the destination id is DESTINATION_EMERALDCOAST
     */
    public static boolean isDestination_emeraldcoast() {
        return StringHelper.isSame(App.instanceApp.getDestinationID(), DESTINATION_EMERALDCOAST);
    }
    /**
     * static helper for isDESTINATION_* filters
     * @return true if the destination id is DESTINATION_CAPEBRETONARTISAN
     */
    public static boolean isDestination_capebretonartisan() {
        return StringHelper.isSame(App.instanceApp.getDestinationID(), DESTINATION_CAPEBRETONARTISAN);
    }

    //endregion

    /**
     * App.App  set up the Android app from the raw app resource
     * @param _context - Android resource/directory reference
     */
    public App(Context _context) {
        // A load failure leaves instanceApp unset, so the static isDestination helpers will throw
        // until some App loads successfully.
        JSONObject appd = DABIO.loadJSONObjectFromInputStream(_context.getResources().openRawResource(R.raw.app));
        if (appd == null) {
            System.err.println("App.App: appd is null -- THINGS IS WRONG");
        } else {
            setD(appd);
            // The first successfully loaded App stays the singleton. Later instances get their own
            // data but are never published.
            if (instanceApp != null) {
                System.err.println("AbstractApp: serious error - bundle has already been created");
            } else {
                instanceApp = this;
            }
        }
    }

    /**
     * Marker value for a color that has not been looked up (or was not configured)
     */
    private static final int UNKNOWN_COLOR = 2023751679;

    /**
     * These caches are static while the config belongs to an instance, so once a value is cached
     * it survives any later App built with different data.
     */
    private static int backgroundColor = UNKNOWN_COLOR;
    /**
     * @return the background-color value for this app
     */
    public int getBackgroundColor() {
        // first time through, lookup the value and store it, subsequent times just return stored value
        if (backgroundColor == UNKNOWN_COLOR) {
            // UNKNOWN_COLOR as the fallback marks a missing key, so the chromed fallback below
            // runs when the config sets no droid.backgroundColor.
            backgroundColor = getColorWithKey("droid.backgroundColor", UNKNOWN_COLOR);
            if (backgroundColor == UNKNOWN_COLOR) { // fall back on chromed version
                backgroundColor = getColorWithKey("chromed.backgroundBottomColor", Color.BLACK);
            }
        }
        return backgroundColor;
    }

    private static boolean lbdComputed = false;
    private static Drawable lbdDrawable = null;
    /**
    @return the list background drawable for this app, or null if none
     */
    public Drawable getListBackgroundDrawable() {
        // Only the flag is set here and lbdDrawable is never assigned, so this always returns
        // null.
        if ((!lbdComputed) && DAB.instance.isUnpacked()) {
            lbdComputed = true;
        }
        return lbdDrawable;
    }

     private static int textColor = UNKNOWN_COLOR;
     private static int titleColor = UNKNOWN_COLOR;
     private static int summaryColor = UNKNOWN_COLOR;
     private static int distanceColor = UNKNOWN_COLOR;

    /**
     * @return the default text-color for this app
     */
    public int getTextColor() {
        // first time through, lookup the value and store it, subsequent times just return stored value
        if (textColor == UNKNOWN_COLOR) {
            textColor = getColorWithKey("droid.textColor", Color.WHITE);
        }
        return textColor;
    }

    /**
     * @return the title-text-color for this app
     */
    public int getTitleColor() {
        if (titleColor == UNKNOWN_COLOR) {
            // Defaults to the text color, which getTextColor caches first, so later changes to it
            // do not reach an already cached title color.
            titleColor = getColorWithKey("droid.titleColor", getTextColor());
        }
        return titleColor;
    }
    /** @return the summary-text-color for this app */
    public int getSummaryColor() {
        if (summaryColor == UNKNOWN_COLOR) {
            summaryColor = getColorWithKey("droid.summaryColor", getTextColor());
        }
        return summaryColor;
    }
    /** @return the distance-text-color for this app */
    public int getDistanceColor() {
        if (distanceColor == UNKNOWN_COLOR) {
            distanceColor = getColorWithKey("droid.distanceColor", getTextColor());
        }
        return distanceColor;
    }

    public void customizeListView(int position, View convertView, ViewGroup parent) {
        if (isBF()) {
            // Rows alternate between the two colors: even positions get colors[0] and odd
            // positions get colors[1].
            final int colorPos = position % colors.length;
            convertView.setBackgroundColor(colors[colorPos]);
        }
    }

    private int[] colors = {Color.argb(0xFF, 0x0A, 0xA7, 0xF8), Color.argb(0xFF, 0x10, 0x72, 0xC5)};

    /**
     * The key's value is expected to be an array of {R, G, B} or {R, G, B, alpha} as fractions.
     * @param key - the key of the color to retrieve
     * @param otherwise - the value to return if the key's value can't be found
     * @return the color as an int, or otherwise
     */
    public int getColorWithKey(String key, int otherwise) {
        JSONArray items = navigateToArray(key);
        if (items != null) {
            // The entry at index 3 is alpha and defaults to 1.0 (opaque) when it cannot be read.
            // Entries after index 3 are ignored.
            if (items.length() >= 4) {
                otherwise = Color.argb(
                        (int) (ItemJSON.getDouble(items, 3, 1.0) * 255.0),
                        (int) (ItemJSON.getDouble(items, 0, 0.0) * 255.0),
                        (int) (ItemJSON.getDouble(items, 1, 0.0) * 255.0),
                        (int) (ItemJSON.getDouble(items, 2, 0.0) * 255.0));
            } else if (items.length() == 3) {
                otherwise = Color.argb(
                        0xFF,
                        (int) (ItemJSON.getDouble(items, 0, 0.0) * 255.0),
                        (int) (ItemJSON.getDouble(items, 1, 0.0) * 255.0),
                        (int) (ItemJSON.getDouble(items, 2, 0.0) * 255.0));
            }
        }
        return otherwise;
    }

    /**
     * @param key - the key of the text-style to retrieve
     * @param otherwise - the value to return if the key's value can't be found
     * @return the style-value (Typeface.NORMAL|BOLD|ITALIC) or otherwise
     */
    public int getTextStyleWithKey(String key, int otherwise) {
        // An empty-string default keeps the equals calls from throwing when the key is missing.
        // Values other than these three keep otherwise. Matching is case sensitive.
        String item = getString(key, "");
        if (item.equals("bold")) {
            otherwise = Typeface.BOLD;
        } else if (item.equals("italic")) {
            otherwise = Typeface.ITALIC;
        } else if (item.equals("normal")) {
            otherwise = Typeface.NORMAL;
        }
        return otherwise;
    }

    public Uri getUriWithKey(String key) {

        Uri uri = null;
        // A missing key gives a null string and Uri.parse throws NullPointerException on null, so
        // the catch turns a missing key into a null return.
        try {
            String str = getString(key, null);
            uri = Uri.parse(str);
        } catch (NullPointerException e) {  }
        return uri;
    }

    public JSONArray getAppTabs() {
        return getJSONArray("app_tabs");
    }

    public LLBox defaultBox() {
        LLBox box = new LLBox();
        JSONArray items = navigateToArray("padMapBox");
        // Expects exactly four numbers, read as two LL corners built from pairs (0,1) and (2,3).
        // Any other length uses the built-in box.
        if (items != null && items.length() == 4) {
            box.addLL(new LL(ItemJSON.getDouble(items, 0, 0.0), ItemJSON.getDouble(items, 1, 0.0)));
            box.addLL(new LL(ItemJSON.getDouble(items, 2, 0.0), ItemJSON.getDouble(items, 3, 0.0)));
        } else {
            // Default bounds
            box.addLL(new LL(-20.31662, 148.89153));
            box.addLL(new LL(-20.38776, 149.0292));
        }
        return box;
    }

    /**
     * @return true if the DetailActivity is supposed to be orientation-changeable
     */
    public boolean detailActivityAllowRotate() {
        // testing
        LogHelper.debug(true, this, "droid.DetailActivity.allowRotate=", getBoolean("droid.DetailActivity.allowRotate", true));
        return getBoolean("droid.DetailActivity.allowRotate", true);
    }

    public boolean detailActivityShowHeader() {
        return getBoolean("droid.DetailActivity.showHeader", true);
    }

    //region Social Media control settings
    public boolean hasSMFacebook() {
        return getBoolean("smFacebookEnabled", false);
    }
    public boolean hasSMFoursquare() {
        return getBoolean("smFoursquareEnabled", false);
    }
    public boolean hasSMFlickr() {
        return getBoolean("smFlickrEnabled", false);
    }
    public boolean hasSMTwitter() {
        return getBoolean("smTwitterEnabled", false);
    }
    public boolean hasSMComment() {
        return getBoolean("smCommentEnabled", false);
    }
    //endregion

    /**
     *
     * @param key - the key of the list to retrieve
     * @param otherwise - the returnable-value if the key's value can't be found
     * @return list as array, or otherwise if not found
     */
    public String[] getAsStringArray(String key, String[] otherwise) {
        JSONArray items = navigateToArray(key);
        if (items != null) {
            // Entries that cannot be read as strings become null, so the returned array keeps the
            // same length and index order as the JSON.
            String[] rtn = new String[items.length()];
            for (int i=0; i<items.length(); i++) {
                try {
                    rtn[i] = items.getString(i);
                } catch (JSONException e) {
                    rtn[i] = null;
                }
            }
            return rtn;
        } else {
            return otherwise;
        }
    }

    /**
     * @return true if the app.json has a 'useMapRoutes' key with true as its 'value'
     */
    public boolean useMapRoutes() {
        return getBoolean("useMapRoutes", false);
    }
    public boolean showIconColumn() {
        return getBoolean("droid.showIconColumn", true);
    }

    /**
     * setup a list-view with divider settings and background from the app config
     * @param _listView a reference to the owner's ListView (needed to set divider properties)
     */
    public void setupListView(final ListView _listView) {
        if (_listView != null) {
            // A transparent cache hint lets the background drawn by setupBackgroundView show
            // through while scrolling.
            _listView.setCacheColorHint(Color.TRANSPARENT);
            // UNKNOWN_COLOR doubles as the "not configured" fallback, so the divider is only
            // changed when a color is set.
            int dividerColor = getColorWithKey("droid.dividerColor", UNKNOWN_COLOR);
            if (dividerColor != UNKNOWN_COLOR) {
                _listView.setDivider(new ColorDrawable(dividerColor));
                _listView.setDividerHeight(1);
            }
            setupBackgroundView(_listView);
        }
    }
    /**
     * setup the background of the view from the colour in the app config, if one is configured
     * @param _view parent view containing the set-able background.
     */
    public void setupBackgroundView(final View _view) {
        if (_view != null) {
            // The list color takes priority, then the app background color. The second check only
            // fails if the background lookup itself produced the marker value.
            int listBackgroundColor = getColorWithKey("droid.listBackgroundColor", UNKNOWN_COLOR);
            if (listBackgroundColor == UNKNOWN_COLOR) {
                listBackgroundColor = App.instanceApp.getBackgroundColor();
            }
            if (listBackgroundColor != UNKNOWN_COLOR) {
                _view.setBackgroundColor(listBackgroundColor);
            }
        }
    }

    /**
     * @return true if the app is configured to use metric units
    'useMetric': true | false
     */
    public boolean isMetric() {
        return getBoolean("useMetric", false);
    }

    /**
     * @return true if the device has no android id or the id known for emulators
     */
    public static boolean isEmulator(Context context){
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id counts as an emulator, and so does one fixed id compared case-insensitively.
        return android_id == null || (0 == android_id.compareToIgnoreCase("9774D56D682E549C"));
    }

    //region AugmentedReality settings
    /**
     * @return true if the app is setup thru 'augmentedRealityEnabled' to allow AR, and if the device
     * currently supports AR operations.
    */
    public boolean augmentedRealityEnabled() {
        // The config flag is checked first, so hardware and location are only probed when AR is
        // enabled.
        return ItemJSON.getBoolean(getD(), "augmentedRealityEnabled", false) && isARSupported();
    }
    /**
     * Return true if the sensor simulator should be enabled for this application
     * @return true if 'sensorSimulatorEnabled' is set
     */
    public boolean sensorSimulatorEnabled() {
        return getBoolean("sensorSimulatorEnabled", false);
    }
    /**
     * App.getArRangeMax Gets the maximum range (in meters) of the augmented reality system for this
     * app. Points further away will be ignored and not shown.
     *
     * @return maximum range in meters.
     */
    public double getArRangeMax() {
        return ItemJSON.getDouble(getD(), "arRangeMax", 6400);
    }
    /**
     * App.isArFixInclination Returns whether the app should display the inclination of points from 0 to
     * 90 degress, regardless of the tilt of the device.
     *
     * @return true if reading should be fixed, false if the tilt elevation should be used.
     */
    public boolean isArFixInclincation() {
        return ItemJSON.getBoolean(getD(), "arFixInclination", false);
    }
    /**
     * App.getArFixInclinationAngle Returns the angle (in degrees) to use for inclination when
     * FixInclination is enabled.
     * Has no effect if fix is disabled.
     *
     * @return angle in degrees. -90 to 90 are valid values.
     */
    public double getArFixInclinationAngle() {
        return ItemJSON.getDouble(getD(), "arFixInclinationAngle", -90.0);
    }
    /**
     * App.showCompass Returns whether the augmented reality system should display a compass bearing
     * indicator on the view.
     *
     * @return true if the compass should be shown, false if not.
     */
    public boolean showCompass() {
        return ItemJSON.getBoolean(getD(), "arShowCompass", false);
    }
    /**
     * App.showInclination  Returns whether the augmented reality system should display an inclination
     * indicator on the view, showing the tilt of the device.
     *
     * @return true if the inclination should be shown, false if not.
     */
    public boolean showInclination() {
        return ItemJSON.getBoolean(getD(), "arShowInclination", false);
    }
    /**
     * Controls the sensitivity of the augmented reality user interface.
     * Roughly, the lower the number, the "quicker" the UI updates.
     *
     * getArSlewFactor
     *
     * @return slew factor: a positive number
     */
    public double getArSlewFactor() {
        return ItemJSON.getDouble(getD(), "arSlewFactor", 11.0);
    }

    /**
     * App.getArFixViewInclination  Returns whether the view should be forced to display from a given
     * angle.
     *
     * @return true if the view inclination should be fixed. false if AR should be "level"
     */
    public boolean getArFixViewInclination() {
        return ItemJSON.getBoolean(getD(), "arFixViewInclination", false);
    }
    /**
     * App.getArFixViewInclinationValue Gets the inclination to use when fixed mode is enabled.  This
     * angle ranges from 0 (looking at ground) to 90 (level with
     * horizon) to 180 (looking at sky straight up).
     * Has no effect when not using fixed view mode.
     *
     * @return angle (degreees, 0 to 180), relative to the ground.
     */
    public double getArFixViewInclinationValue() {
        return ItemJSON.getDouble(getD(), "arFixViewInclinationValue", 3.0);
    }
    /**
     *  Returns the inherent "declination" value to use in calculations to handle strange magnetic
     *  conditions.
     * @return the declination value to use.
     */
    public double getArDeclination() {
        return ItemJSON.getDouble(getD(), "arDeclination", 70.0);
    }
    //endregion

    /**
     * determine if the device supports AR
     * @return true if the location is known and the device (or an emulator) supports AR
     */
    public static boolean isARSupported() {
        boolean isSupported = false;
        try {
            // Without a known location AR is never reported as supported, even on an emulator.
            if (DABLL.instance.isLocationKnown()) {
                if (isEmulator(DAB.context)) {
                    isSupported = true;
                } else {
                    PackageManager pM = DAB.context.getPackageManager();
                    isSupported = pM.hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                                  pM.hasSystemFeature(PackageManager.FEATURE_LOCATION) &&
                                  pM.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
                }
            }
        } catch (Exception x) {
            LogHelper.error(true, App.class, "highly unexpected exception", "x=", x);
        }
        return isSupported;
    }

    public static String orientation() {
        return (DAB.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "LANDSCAPE" : "PORTRAIT";
    }
    /*--------------------------------------------------------------------------
     *--------------------------------------------------------------------------
     *--------------------------------------------------------------------------
     */
    /**
     * @param _title - the title whose corresponding JSONObject is to be returned
     * @return the JSONObject whose 'title' matches _title, or null if none found.
     */
    public JSONObject getTabByTitle(final String _title) {
        return getTabByTitleId(_title, null);
    }

    /**
     * @param _title - the title whose corresponding JSONObject is to be returned ('title' if non-null)
     * @param _id - the id whose corresponding JSONObject is to be returned ('id' if non-null)
     * @return the first enabled AppTab matching the given title and id, or null.
     *
     */
    public JSONObject getTabByTitleId(final String _title, final String _id) {
        try {
            JSONArray app_tabs = getAppTabs();
            if (app_tabs == null) {
                LogHelper.error(true, this, "NO APP TABS?");
                return null;
            } else {
                // Disabled tabs are skipped; a tab missing the "enabled" key counts as enabled. A
                // null _title matches any title and a null _id matches any id, so passing both
                // null returns the first enabled tab.
                for (int ati = 0; ati < app_tabs.length(); ati++) {
                    JSONObject jsonObject = app_tabs.getJSONObject(ati);
                    if (ItemJSON.getBoolean(jsonObject, "enabled", true)) {
                        if (_title != null) {
                            String tabTitle = ItemJSON.getString(jsonObject, "title", null);
                            if (!StringHelper.isSame(tabTitle, _title)) {
                                continue;
                            }
                        }
                        if (_id == null) {
                            return jsonObject;
                        }
                        String tabId = ItemJSON.getString(jsonObject, "id", null);
                        if (StringHelper.isSame(tabId, _id)) {
                            return jsonObject;
                        }
                    }
                }
            }
        } catch (org.jsonx.JSONException e) { }
        return null;
    }

    public boolean isBF() {
        return StringHelper.isSame(App.instanceApp.getDestinationID(), "battlefords2015");
    }
    public boolean isRT() {
        return StringHelper.isSame(App.instanceApp.getDestinationID(), "centralcounties") ||
                StringHelper.isSame(App.instanceApp.getDestinationID(), "centralcountieswinter");
    }

    public boolean isHI() {
        return StringHelper.isSame(App.instanceApp.getDestinationID(), "hamiltonisland2015");
    }

    public boolean isHIE() {
        return StringHelper.isSame(App.instanceApp.getDestinationID(), "hie");
    }

    // CC app family properties
    public enum CCDestination {Unknown, CCReflector, CCTelegram, CCAdvance, CCKeyNews}

    public CCDestination ccDestination() {
        final String destination_id= App.instanceApp.getDestinationID();
        return StringHelper.isSame(destination_id, "ccreflector") ? CCDestination.CCReflector :
               StringHelper.isSame(destination_id, "ccadvance")   ? CCDestination.CCAdvance :
               StringHelper.isSame(destination_id, "cctelegram")  ? CCDestination.CCTelegram :
               StringHelper.isSame(destination_id, "cckeynews")   ? CCDestination.CCKeyNews : CCDestination.Unknown;
    }

    /** @return the CC publication code based on the app.id or null */
    public String ccCode() {
        String code;
        // Only the four known destinations have a code; every other destination gives null. The
        // same mapping applies to the feed and URL methods below.
        switch (ccDestination()) {
            case CCReflector:  code = "gdr"; break;
            case CCTelegram:   code = "rmt"; break;
            case CCAdvance:    code = "eda"; break;
            case CCKeyNews:    code = "keys";break;
            default:           code = null; break;
        };
        return code;
    }

    /** @return true if the app.id names one of the CC-publications */
    public boolean isCC() {
        return ccDestination() != CCDestination.Unknown;
    }

    public boolean isKeys() {
        return ccDestination() == CCDestination.CCKeyNews;
    }

    public String articleFeedURL() {
        String url;
        switch (ccDestination()) {
            case CCReflector:   url = "http://www.newspaper-one.example/appfeed"; break;
            case CCTelegram:    url = "http://www.newspaper-two.example/appfeed"; break;
            case CCAdvance:     url = "http://www.newspaper-three.example/appfeed"; break;
            case CCKeyNews:     url = "http://newspaper-four.example/app/kn.atom"; break;
            default:            url = null; break;
        };
        return url;
    }

     public String breakingFeedURL() {
         String url;
         switch (ccDestination()) {
             case CCReflector:   url = "http://www.newspaper-one.example/appfeed?sect=bn"; break;
             case CCTelegram:    url = "http://www.newspaper-two.example/appfeed?sect=bn"; break;
             case CCAdvance:     url = "http://www.newspaper-three.example/appfeed?sect=bn"; break;
             case CCKeyNews:     url = "http://newspaper-four.example/app/knbn.atom"; break;
             default:            url = null; break;
         };
         return url;
    }

    public String submitNewsURL() {
        String url;
        switch (ccDestination()) {
            case CCReflector:   url = "http://dev.newspaper-one.example/app/newstip.php?pub=gdr"; break;
            case CCTelegram:    url = "http://dev.newspaper-one.example/app/newstip.php?pub=rmt"; break;
            case CCAdvance:     url = "http://dev.newspaper-one.example/app/newstip.php?pub=eda"; break;
            case CCKeyNews:     url = "http://dev.newspaper-one.example/app/newstip.php?pub=kwc"; break;
            default:            url = null; break;
        };
        return url;
    }

     public String ccAdURL() {
         String url;
         switch (ccDestination()) {
             case CCReflector:   url = "http://static.publisher.example/gdr/specs/gdr-app-splash.png"; break;
             case CCTelegram:    url = "http://static.publisher.example/gdr/specs/rmt-app-splash.png"; break;
             case CCAdvance:     url = "http://static.publisher.example/gdr/specs/eda-app-splash.png"; break;
             case CCKeyNews:     url = "http://static.publisher.example/gdr/specs/kn-app-splash.png"; break;
             default:            url = null; break;
         };
         return url;
    }

}
