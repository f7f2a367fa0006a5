// Stand-in for the JSON.org-style fork's JSONArray: a small working replacement holding its values
// in a list, handing parsing and quoting on to Android's org.json.
package org.jsonx;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class JSONArray {

    final List<Object> list = new ArrayList<Object>();

    /**
     * Only code in this package can create an empty array here; JSON.org's JSONArray has a public
     * no-argument constructor. The stub fills list only while parsing and copying.
     */
    JSONArray() {
    }

    public JSONArray(JSONTokener _x) throws JSONException {
        Object value = _x.nextValue();
        if (!(value instanceof JSONArray)) {
            throw new JSONException("A JSONArray text must start with '['");
        }
        list.addAll(((JSONArray) value).list);
    }

    public Object get(int _index) throws JSONException {
        Object value = opt(_index);
        if (value == null) {
            throw new JSONException("JSONArray[" + _index + "] not found.");
        }
        return value;
    }

    public Object opt(int _index) {
        return (_index >= 0 && _index < list.size()) ? list.get(_index) : null;
    }

    public double getDouble(int _index) throws JSONException {
        return JSONObject.toDouble(get(_index), "JSONArray[" + _index + "]");
    }

    public String getString(int _index) throws JSONException {
        return get(_index).toString();
    }

    public JSONObject getJSONObject(int _index) throws JSONException {
        Object value = get(_index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + _index + "] is not a JSONObject.");
    }

    public int length() {
        return list.size();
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
        StringBuilder sb = new StringBuilder("[");
        for (Object value : list) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(JSONObject.valueToString(value));
        }
        return sb.append(']').toString();
    }
}
