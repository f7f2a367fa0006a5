package com.syvito.android;

import android.os.Handler;
import android.os.Looper;

import com.syvito.common.DABIO;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions service for a route between two points in the background and hands the
 * steps of the first route, each with its decoded polyline, to the callback on the UI thread.
 */
public class MapRouteProvider {

    public interface Callback {
        void onMapRoute(List<StepItem> _steps);
    }

    public static class StepItem {
        List<LL> polyline = new ArrayList<LL>();
    }

    /**
     * The four %s are the origin latitude and longitude, then the destination latitude and
     * longitude.
     */
    private static final String DIRECTIONS_URL =
            "http://maps.googleapis.com/maps/api/directions/json?origin=%s,%s&destination=%s,%s&sensor=true";

    private LL from;
    private LL to;
    private Callback callback;

    public MapRouteProvider(LL _from, LL _to, Callback _callback) {
        this.from = _from;
        this.to = _to;
        this.callback = _callback;
    }

    /**
     * Starts the request on its own thread; the callback runs on the UI thread only when a route
     * was found.
     */
    public void Run() {
        // Created on the main looper, so the post reaches the UI thread whichever thread called
        // Run().
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final List<StepItem> steps = fetchSteps();
                // With no answer, no route or an unreadable answer, the callback is never called,
                // so callers get no failure notice.
                if (steps == null) {
                    return;
                }
                handler.post(new Runnable() {
                    public void run() {
                        callback.onMapRoute(steps);
                    }
                });
            }
        }).start();
    }

    private List<StepItem> fetchSteps() {
        String url = String.format(DIRECTIONS_URL,
                Double.toString(from.latitude), Double.toString(from.longitude),
                Double.toString(to.latitude), Double.toString(to.longitude));
        String body = DABIO.loadStringFromURL(url);
        if (body == null) {
            LogHelper.error(true, this, "fetchSteps", "no answer", "url=", url);
            return null;
        }
        try {
            JSONArray routes = new JSONObject(body).getJSONArray("routes");
            if (routes.length() == 0) {
                LogHelper.debug(true, this, "fetchSteps", "no route", "url=", url);
                return null;
            }
            List<StepItem> steps = new ArrayList<StepItem>();
            // Only the first route is used; the steps of all its legs are joined in order.
            JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
            for (int l = 0; l < legs.length(); l++) {
                JSONArray lsteps = legs.getJSONObject(l).getJSONArray("steps");
                for (int s = 0; s < lsteps.length(); s++) {
                    StepItem step = new StepItem();
                    step.polyline = decodePolyline(
                            lsteps.getJSONObject(s).getJSONObject("polyline").getString("points"));
                    steps.add(step);
                }
            }
            return steps;
        } catch (JSONException x) {
            LogHelper.error(true, this, "fetchSteps", "bad answer", x);
            return null;
        }
    }

    /**
     * Decodes the encoded polyline format: each coordinate is the difference from the previous
     * one, times 1e5, zig-zag signed and written in 5-bit chunks (plus 63) with 0x20 as the
     * continuation bit.
     */
    static List<LL> decodePolyline(String _encoded) {
        List<LL> points = new ArrayList<LL>();
        int index = 0;
        int lat = 0;
        int lon = 0;
        while (index < _encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = _encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit is the sign: result 2 gives +1, result 1 gives ~0 = -1.
                delta[i] = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            }
            // Running sums in whole units of 1e-5 degrees, so rounding does not build up across
            // points.
            lat += delta[0];
            lon += delta[1];
            // Example: "A@" gives chunks 2 and 1, so deltas +1 and -1, and the point (0.00001,
            // -0.00001).
            points.add(new LL(lat / 1e5, lon / 1e5));
        }
        return points;
    }
}
