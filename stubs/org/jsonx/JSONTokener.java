// Stand-in for the JSON.org-style fork's JSONTokener: reads the whole Reader when a value is asked
// for, then hands the parsing on to Android's org.json and converts the result to org.jsonx objects.
package org.jsonx;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

public class JSONTokener {

    private Reader reader;
    private String source;

    public JSONTokener(Reader _reader) {
        reader = _reader;
    }

    JSONTokener(String _source) {
        source = _source;
    }

    /**
     * Parses the text as one JSON value: JSONObject, JSONArray, String, Number, Boolean or
     * org.json.JSONObject.NULL.
     */
    Object nextValue() throws JSONException {
        if (source == null) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            try {
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, n);
                }
            } catch (IOException x) {
                throw new JSONException(x.toString(), x);
            }
            source = sb.toString();
        }
        try {
            // Every call parses the source from its start, so a second call gives the same value
            // again, unlike JSON.org's tokener, which goes on from where it stopped.
            return convert(new org.json.JSONTokener(source).nextValue());
        } catch (org.json.JSONException x) {
            throw new JSONException(x.getMessage(), x);
        }
    }

    static Object convert(Object _value) throws org.json.JSONException {
        if (_value instanceof org.json.JSONObject) {
            org.json.JSONObject o = (org.json.JSONObject) _value;
            JSONObject result = new JSONObject();
            Iterator<?> keys = o.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                result.map.put(key, convert(o.get(key)));
            }
            return result;
        }
        if (_value instanceof org.json.JSONArray) {
            org.json.JSONArray a = (org.json.JSONArray) _value;
            JSONArray result = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                result.list.add(convert(a.get(i)));
            }
            return result;
        }
        return _value;
    }
}
