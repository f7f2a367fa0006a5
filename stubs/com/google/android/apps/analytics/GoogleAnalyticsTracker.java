// Stand-in for the analytics library's GoogleAnalyticsTracker: records tracked events in a list (getEvents)
// and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    /**
     * One trackEvent call.
     */
    public static class Event {
        public final String category;
        public final String action;
        public final String label;
        public final int value;

        Event(String _category, String _action, String _label, int _value) {
            category = _category;
            action = _action;
            label = _label;
            value = _value;
        }
    }

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private final List<Event> events = new ArrayList<Event>();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Starts nothing, unlike the library's tracker, which opens a session and dispatches every
     * _dispatchPeriodSec seconds.
     */
    public void start(String _accountId, int _dispatchPeriodSec, Context _context) {
    }

    public void stop() {
    }

    public void trackEvent(String _category, String _action, String _label, int _value) {
        synchronized (events) {
            events.add(new Event(_category, _action, _label, _value));
        }
    }

    /**
     * A copy of the events tracked so far, oldest first.
     */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }
}
