// Stand-in for the JSON.org-style fork's JSONException: a checked exception, as the app's catch blocks expect.
package org.jsonx;

public class JSONException extends Exception {

    public JSONException(String _message) {
        super(_message);
    }

    public JSONException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
