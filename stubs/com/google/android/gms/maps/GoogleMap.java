// Stand-in for Google Maps v2 GoogleMap: keeps the camera, the markers and the marker click listener; draws
// nothing itself (SupportMapFragment shows a plain placeholder). getMarkers and clickMarker let a test see the
// markers and tap one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker _marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener onMarkerClickListener;
    CameraUpdate camera;

    GoogleMap() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener _listener) {
        onMarkerClickListener = _listener;
    }

    public Marker addMarker(MarkerOptions _options) {
        Marker marker = new Marker(_options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate _update) {
        camera = _update;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * The markers currently on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * Taps a marker: hands it to the click listener and returns whether the listener consumed the tap.
     */
    public boolean clickMarker(Marker _marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(_marker);
    }
}
