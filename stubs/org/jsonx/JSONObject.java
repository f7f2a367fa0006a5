// Stand-in for the JSON.org-style fork's JSONObject: a small working replacement that keeps its
// entries in insertion order in the public field map, iterates over its keys, and hands parsing
// and quoting on to Android's org.json.
package org.jsonx;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject implements Iterable<String> {

    public final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject() {
    }

    public JSONObject(String _source) throws JSONException {
        this(new JSONTokener(_source));
    }

    public JSONObject(JSONTokener _x) throws JSONException {
        Object value = _x.nextValue();
        if (!(value instanceof JSONObject)) {
            throw new JSONException("A JSONObject text must begin with '{'");
        }
        map.putAll(((JSONObject) value).map);
    }

    /**
     * Deep copy: nested objects and arrays are copied too, so the copy can be changed on its own.
     */
    public JSONObject(JSONObject _other) throws JSONException {
        for (Map.Entry<String, Object> entry : _other.map.entrySet()) {
            map.put(entry.getKey(), copyValue(entry.getValue()));
        }
    }

    static Object copyValue(Object _value) throws JSONException {
        if (_value instanceof JSONObject) {
            return new JSONObject((JSONObject) _value);
        }
        if (_value instanceof JSONArray) {
            JSONArray result = new JSONArray();
            for (Object v : ((JSONArray) _value).list) {
                result.list.add(copyValue(v));
            }
            return result;
        }
        return _value;
    }

    public Object get(String _key) throws JSONException {
        Object value = map.get(_key);
        if (value == null) {
            throw new JSONException("JSONObject[" + org.json.JSONObject.quote(_key) + "] not found.");
        }
        return value;
    }

    public Object opt(String _key) {
        return (_key == null) ? null : map.get(_key);
    }

    public String getString(String _key) throws JSONException {
        return get(_key).toString();
    }

    public String optString(String _key, String _default) {
        Object value = opt(_key);
        return org.json.JSONObject.NULL.equals(value) ? _default : value.toString();
    }

    /**
     * Numbers, and strings holding a number, are accepted.
     */
    public int getInt(String _key) throws JSONException {
        Object value = get(_key);
        return (value instanceof Number) ? ((Number) value).intValue() : (int) toDouble(value, "JSONObject[" + org.json.JSONObject.quote(_key) + "]");
    }

    public long getLong(String _key) throws JSONException {
        Object value = get(_key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(value.toString().trim());
        } catch (NumberFormatException x) {
            return (long) toDouble(value, "JSONObject[" + org.json.JSONObject.quote(_key) + "]");
        }
    }

    public double getDouble(String _key) throws JSONException {
        return toDouble(get(_key), "JSONObject[" + org.json.JSONObject.quote(_key) + "]");
    }

    static double toDouble(Object _value, String _where) throws JSONException {
        if (_value instanceof Number) {
            return ((Number) _value).doubleValue();
        }
        try {
            return Double.parseDouble(_value.toString().trim());
        } catch (NumberFormatException x) {
            throw new JSONException(_where + " is not a number.");
        }
    }

    /**
     * Booleans, and the strings "true" and "false" in any case, are accepted.
     */
    public boolean getBoolean(String _key) throws JSONException {
        Object value = get(_key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equalsIgnoreCase(value.toString())) {
            return true;
        }
        if ("false".equalsIgnoreCase(value.toString())) {
            return false;
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(_key) + "] is not a Boolean.");
    }

    public JSONObject getJSONObject(String _key) throws JSONException {
        Object value = get(_key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(_key) + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String _key) throws JSONException {
        Object value = get(_key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(_key) + "] is not a JSONArray.");
    }

    public boolean has(String _key) {
        return map.containsKey(_key);
    }

    public Iterator<String> keys() {
        return map.keySet().iterator();
    }

    public int length() {
        return map.size();
    }

    public Iterator<String> iterator() {
        return keys();
    }

    /**
     * JSON.org's put rejects NaN and infinite numbers with a JSONException. This stub stores any
     * non-null value unchecked, and valueToString later writes such numbers as null.
     */
    public JSONObject put(String _key, Object _value) throws JSONException {
        if (_key == null) {
            throw new JSONException("Null key.");
        }
        if (_value == null) {
            map.remove(_key);
        } else {
            map.put(_key, _value);
        }
        return this;
    }

    public JSONObject putAll(JSONObject _other) {
        map.putAll(_other.map);
        return this;
    }

    public Writer write(Writer _writer) throws JSONException {
        try {
            _writer.write(toString());
        } catch (IOException x) {
            throw new JSONException(x.toString(), x);
        }
        return _writer;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(org.json.JSONObject.quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
        }
        return sb.append('}').toString();
    }

    /**
     * JSON.org's valueToString throws a JSONException for NaN and infinities, and its toString
     * then returns null for the whole object. Here only that one value is printed as null, and
     * toString always returns text.
     */
    static String valueToString(Object _value) {
        if (_value instanceof Number) {
            try {
                return org.json.JSONObject.numberToString((Number) _value);
            } catch (org.json.JSONException x) {
                return "null"; // NaN and infinities have no JSON form
            }
        }
        if (_value instanceof String) {
            return org.json.JSONObject.quote((String) _value);
        }
        // JSONObject, JSONArray, Boolean and org.json.JSONObject.NULL print themselves as JSON
        return String.valueOf(_value);
    }
}
