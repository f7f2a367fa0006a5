package com.syvito.common;

import android.graphics.Bitmap;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * An item backed by a JSONObject. The object is wrapped, not copied, so changes made through
 * setString are seen by everyone holding the same JSONObject.
 *
 * The static getters accept a null object (or array) and then return the default.
 */
public class ItemJSON implements AbstractItem {

    protected JSONObject d;

    /**
     * Held by this instance only; another ItemJSON around the same d does not see it, and it is
     * not part of d.
     */
    private Bitmap imageBitmap;

    public ItemJSON() {
        d = new JSONObject();
    }

    public ItemJSON(JSONObject _d) {
        d = _d;
    }

    public JSONObject getD() {
        return d;
    }

    //-------------------------------------------------------------------------
    // instance accessors
    //-------------------------------------------------------------------------

    public String getString(String _key, String _default) {
        return getString(d, _key, _default);
    }

    public int getInt(String _key, int _default) {
        return getInt(d, _key, _default);
    }

    public boolean getBoolean(String _key, boolean _default) {
        return getBoolean(d, _key, _default);
    }

    public JSONArray getJSONArray(String _key) {
        return getJSONArray(d, _key);
    }

    public void setString(String _key, String _value) {
        setString(d, _key, _value);
    }

    public void setInt(String _key, int _value) {
        try {
            // Errors are logged, not thrown, like the other setters.
            d.put(_key, Integer.valueOf(_value));
        } catch (JSONException x) {
            LogHelper.error(true, this, "setInt", "key=", _key, x);
        }
    }

    public void setImageBitmap(Bitmap _bitmap) {
        imageBitmap = _bitmap;
    }

    //-------------------------------------------------------------------------
    // AbstractItem
    //-------------------------------------------------------------------------

    @Override
    public String getGUID() {
        // Null when there is no "guid"; equals and hashCode then fall back to identity.
        return getString("guid", null);
    }

    @Override
    public String getTitle() {
        return getString("title", "");
    }

    @Override
    public String getSummary() {
        return getString("summary", "");
    }

    @Override
    public String getContent() {
        return getString("content", "");
    }

    /**
     * Built from "lat" and "lon" when both are present, otherwise null.
     */
    @Override
    public LL getLL() {
        // Read as strings, so numeric JSON values also work through toString; text that is not a
        // number gives an invalid LL, not null.
        String lat = getString("lat", null);
        String lon = getString("lon", null);
        return (lat == null || lon == null) ? null : new LL(lat, lon);
    }

    @Override
    public Object getIconBitmap() {
        return null;
    }

    @Override
    public Object getImageBitmap() {
        return imageBitmap;
    }

    @Override
    public String getDistanceToUserAsString() {
        return "";
    }

    /**
     * Items with a GUID are equal when they are of the same class and have the same GUID (Themes
     * are used as Hashtable keys, and copies of a Theme must find the original's entry). Items
     * without a GUID are only equal to themselves.
     */
    @Override
    public boolean equals(Object _other) {
        if (_other == this) {
            return true;
        }
        // getClass rather than instanceof: an instance of another subclass with the same GUID is
        // not equal, which keeps equals symmetric.
        if (_other == null || _other.getClass() != getClass()) {
            return false;
        }
        String guid = getGUID();
        // Only a GUID passing isNotEmpty makes two distinct objects equal; hashCode uses the same
        // test so equal items hash alike.
        return StringHelper.isNotEmpty(guid) && guid.equals(((ItemJSON) _other).getGUID());
    }

    @Override
    public int hashCode() {
        String guid = getGUID();
        // The GUID is read live from d, so changing "guid" while the item is a map key loses its
        // entry.
        return StringHelper.isNotEmpty(guid) ? guid.hashCode() : System.identityHashCode(this);
    }

    //-------------------------------------------------------------------------
    // static accessors
    //-------------------------------------------------------------------------

    /**
     * The raw value for the key, or null when the object is null, the key is missing or the value
     * is JSON null.
     */
    static Object _get(JSONObject _d, String _key) {
        // Checking has first avoids the JSONException get raises for a missing key.
        if (_d == null || _key == null || !_d.has(_key)) {
            return null;
        }
        try {
            Object o = _d.get(_key);
            return (o == org.json.JSONObject.NULL) ? null : o;
        } catch (JSONException x) {
            return null;
        }
    }

    static Object _get(JSONArray _a, int _index) {
        // An index outside the array gives null instead of an exception.
        if (_a == null || _index < 0 || _index >= _a.length()) {
            return null;
        }
        try {
            Object o = _a.get(_index);
            return (o == org.json.JSONObject.NULL) ? null : o;
        } catch (JSONException x) {
            return null;
        }
    }

    static String _toString(Object _o, String _default) {
        return (_o == null) ? _default : _o.toString();
    }

    static long _toLong(Object _o, long _default) {
        if (_o instanceof Number) {
            // Truncates toward zero, e.g. 3.7 gives 3.
            return ((Number) _o).longValue();
        }
        if (_o instanceof String) {
            try {
                // Parsed as a double and then cast, so "12.9" gives 12 and "1e3" gives 1000.
                return (long) Double.parseDouble(((String) _o).trim());
            } catch (NumberFormatException x) {
                return _default;
            }
        }
        return _default;
    }

    static double _toDouble(Object _o, double _default) {
        if (_o instanceof Number) {
            return ((Number) _o).doubleValue();
        }
        if (_o instanceof String) {
            try {
                return Double.parseDouble(((String) _o).trim());
            } catch (NumberFormatException x) {
                return _default;
            }
        }
        return _default;
    }

    /**
     * JSON booleans and the strings "true"/"false" (any case); anything else gives the default.
     */
    static boolean _toBoolean(Object _o, boolean _default) {
        if (_o instanceof Boolean) {
            return ((Boolean) _o).booleanValue();
        }
        if (_o instanceof String) {
            if (((String) _o).equalsIgnoreCase("true")) {
                return true;
            }
            if (((String) _o).equalsIgnoreCase("false")) {
                return false;
            }
        }
        return _default;
    }

    public static String getString(JSONObject _d, String _key, String _default) {
        return _toString(_get(_d, _key), _default);
    }

    public static String getString(JSONArray _a, int _index, String _default) {
        return _toString(_get(_a, _index), _default);
    }

    /**
     * The value stored under exactly this key (keys here are file names and GUIDs).
     */
    public static String getStringForKey(JSONObject _d, String _key, String _default) {
        return _toString(_get(_d, _key), _default);
    }

    public static int getInt(JSONObject _d, String _key, int _default) {
        // The cast keeps the low 32 bits, so values past the int range wrap, e.g. 4294967297 gives
        // 1.
        return (int) _toLong(_get(_d, _key), _default);
    }

    public static long getLong(JSONObject _d, String _key, long _default) {
        return _toLong(_get(_d, _key), _default);
    }

    public static boolean getBoolean(JSONObject _d, String _key, boolean _default) {
        return _toBoolean(_get(_d, _key), _default);
    }

    public static double getDouble(JSONObject _d, String _key, double _default) {
        return _toDouble(_get(_d, _key), _default);
    }

    public static double getDouble(JSONArray _a, int _index, double _default) {
        return _toDouble(_get(_a, _index), _default);
    }

    public static JSONArray getJSONArray(JSONObject _d, String _key) {
        Object o = _get(_d, _key);
        // A value of another type, e.g. a string, gives null just like a missing key.
        return (o instanceof JSONArray) ? (JSONArray) o : null;
    }

    public static JSONObject getJSONObject(JSONObject _d, String _key) {
        Object o = _get(_d, _key);
        return (o instanceof JSONObject) ? (JSONObject) o : null;
    }

    public static JSONObject getJSONObject(JSONArray _a, int _index, JSONObject _default) {
        Object o = _get(_a, _index);
        return (o instanceof JSONObject) ? (JSONObject) o : _default;
    }

    /**
     * The object as nested Maps and Lists (for templates); a null object gives an empty map.
     */
    public static Map<String, Object> getMap(JSONObject _d) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (_d != null) {
            for (String key : _d) {
                // JSON null values become Java null in the map, through _get.
                map.put(key, _toPlain(_get(_d, key)));
            }
        }
        return map;
    }

    private static Object _toPlain(Object _o) {
        if (_o instanceof JSONObject) {
            // Nested objects become maps and arrays become lists, all the way down.
            return getMap((JSONObject) _o);
        }
        if (_o instanceof JSONArray) {
            JSONArray a = (JSONArray) _o;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                // Null entries stay in place so list indexes match the array's.
                list.add(_toPlain(_get(a, i)));
            }
            return list;
        }
        return _o;
    }

    /**
     * The JSONObject entries of the array, in order; other entries are skipped.
     */
    public static Iterable<JSONObject> iterateJSONObject(JSONArray _a) {
        if (_a == null) {
            // Empty rather than null, so callers can loop over a missing array.
            return Collections.emptyList();
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < _a.length(); i++) {
            Object o = _get(_a, i);
            if (o instanceof JSONObject) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    /**
     * Copies the values of locale-specific keys onto their base keys, e.g. for locale "fr" the
     * value of "title_fr" becomes "title". Keys for other locales are left alone.
     */
    public static void localizeJSONObject(JSONObject _d, String _locale) {
        if (_d == null || StringHelper.isEmpty(_locale)) {
            return;
        }
        String suffix = "_" + _locale;
        // Collected before any put, so _d is not changed while it is being iterated.
        List<String> keys = new ArrayList<String>();
        for (String key : _d) {
            // The length check skips a key that is only the suffix, e.g. "_fr", which would map to
            // an empty key.
            if (key.endsWith(suffix) && key.length() > suffix.length()) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            try {
                // Overwrites any base value; the suffixed key itself is kept.
                _d.put(key.substring(0, key.length() - suffix.length()), _get(_d, key));
            } catch (JSONException x) {
                LogHelper.error(true, ItemJSON.class, "localizeJSONObject", "key=", key, x);
            }
        }
    }

    /**
     * A null value removes the key.
     */
    public static void setString(JSONObject _d, String _key, String _value) {
        try {
            _d.put(_key, _value);
        } catch (JSONException x) {
            LogHelper.error(true, ItemJSON.class, "setString", "key=", _key, x);
        }
    }

    public static void setLong(JSONObject _d, String _key, long _value) {
        try {
            _d.put(_key, Long.valueOf(_value));
        } catch (JSONException x) {
            LogHelper.error(true, ItemJSON.class, "setLong", "key=", _key, x);
        }
    }
}
