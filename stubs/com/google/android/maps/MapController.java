// Stand-in for Google Maps v1 MapController: moves the MapView's camera centre and span at once (no animation).
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView _mapView) {
        mapView = _mapView;
    }

    public void animateTo(GeoPoint _point) {
        mapView.center = _point;
        mapView.invalidate();
    }

    public void zoomToSpan(int _latSpanE6, int _lonSpanE6) {
        mapView.latitudeSpanE6 = _latSpanE6;
        mapView.longitudeSpanE6 = _lonSpanE6;
        mapView.invalidate();
    }
}
