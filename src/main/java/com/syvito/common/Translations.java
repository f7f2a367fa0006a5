package com.syvito.common;

import android.content.Context;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

/**
 * User texts in the app's language. load() reads the optional raw resource "translations"
 * ({"key": "text", ...}; Android picks a language-qualified copy such as raw-fr when there is
 * one). Without it every text stays in English.
 */
public class Translations {

    public static String TODAY = "Today";

    /**
     * Short month names, indexed by Calendar.MONTH (0 = January).
     */
    public static String[] months3 = new String[] {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * English names kept apart because load() overwrites months3: they serve as lookup keys and as
     * fallbacks, so a second load() still finds "lJan" and not a translated name.
     */
    private static final String[] MONTHS3_EN = months3.clone();

    private static JSONObject translationd = null;

    public static void load(Context _context) {
        int id = _context.getResources().getIdentifier("translations", "raw", _context.getPackageName());
        if (id == 0) {
            LogHelper.debug(true, Translations.class, "load", "no translations resource - using English");
            return;
        }
        // Must be set before the translate() calls below, which read it.
        translationd = DABIO.loadJSONObjectFromInputStream(_context.getResources().openRawResource(id));
        TODAY = translate("Today", "lToday");
        for (int mi = 0; mi < 12; mi++) {
            months3[mi] = translate(MONTHS3_EN[mi], "l" + MONTHS3_EN[mi]);
        }
    }

    /**
     * The translation of the key, or the given English text when there is none.
     */
    public static String translate(String _dflt, String _key) {
        String text = ItemJSON.getString(translationd, _key, null);
        // An empty translation counts as missing and gives the English text.
        return StringHelper.isEmpty(text) ? _dflt : text;
    }
}
