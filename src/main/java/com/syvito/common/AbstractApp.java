package com.syvito.common;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

/**
 * Holds the app.json settings. Keys may be dotted paths into nested objects, e.g.
 * "droid.textColor" reads {"droid": {"textColor": ...}}; when the path does not lead anywhere the
 * whole key is tried as a plain key.
 */
public abstract class AbstractApp {

    /**
     * The first app whose settings were set (see setD).
     */
    public static AbstractApp instance = null;

    private JSONObject d;

    public JSONObject getD() {
        return d;
    }

    /**
     * Also publishes this app as AbstractApp.instance, unless one is already set.
     */
    public void setD(JSONObject _d) {
        d = _d;
        // Only the first call publishes. A later app keeps its own settings but does not replace
        // instance.
        if (instance == null) {
            instance = this;
        }
    }

    /**
     * The app.json "id", e.g. "demo".
     */
    public String getDestinationID() {
        return getString("id", null);
    }

    /**
     * The app.json "title"; the destination id when there is none.
     */
    public String getDestinationTitle() {
        return getString("title", getDestinationID());
    }

    /**
     * The app.json "db_variant": the update server's data set, ".../<id>/D/<db_variant>/...".
     */
    public int db_variant() {
        // When app.json has no "db_variant", data set 2 is used.
        return getInt("db_variant", 2);
    }

    public String getString(String _key, String _default) {
        return ItemJSON._toString(_navigate(_key), _default);
    }

    public boolean getBoolean(String _key, boolean _default) {
        return ItemJSON._toBoolean(_navigate(_key), _default);
    }

    public int getInt(String _key, int _default) {
        // Narrowed from long, so a value beyond int range wraps: 4294967297 becomes 1.
        return (int) ItemJSON._toLong(_navigate(_key), _default);
    }

    public JSONArray getJSONArray(String _key) {
        // Reads the plain key only, with no dotted-path lookup; use navigateToArray for paths.
        return ItemJSON.getJSONArray(d, _key);
    }

    public JSONArray navigateToArray(String _key) {
        Object o = _navigate(_key);
        // Null both when the key is missing and when it holds something other than an array.
        return (o instanceof JSONArray) ? (JSONArray) o : null;
    }

    /**
     * Follows the dotted path, falling back to the plain key; null when neither is there.
     */
    private Object _navigate(String _key) {
        Object o = d;
        // split takes a regex, hence the escaped dot. "a.b" gives ["a", "b"], and a key without
        // dots gives one part.
        for (String part : _key.split("\\.")) {
            o = (o instanceof JSONObject) ? ItemJSON._get((JSONObject) o, part) : null;
            if (o == null) {
                break;
            }
        }
        // Covers keys that themselves contain dots, such as a top-level "droid.textColor" key.
        if (o == null) {
            o = ItemJSON._get(d, _key);
        }
        return o;
    }
}
