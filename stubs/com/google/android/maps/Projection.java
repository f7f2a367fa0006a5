// Stand-in for Google Maps v1 Projection: a flat projection of the MapView's camera (centre and span) onto its pixels.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView _mapView) {
        mapView = _mapView;
    }

    public Point toPixels(GeoPoint _point, Point _out) {
        if (_out == null) {
            _out = new Point();
        }
        int w = mapView.getWidth();
        int h = mapView.getHeight();
        _out.x = w / 2 + (int) ((long) (_point.longitudeE6 - mapView.center.longitudeE6) * w / Math.max(1, mapView.longitudeSpanE6));
        _out.y = h / 2 - (int) ((long) (_point.latitudeE6 - mapView.center.latitudeE6) * h / Math.max(1, mapView.latitudeSpanE6));
        return _out;
    }

    GeoPoint fromPixels(int _x, int _y) {
        int w = Math.max(1, mapView.getWidth());
        int h = Math.max(1, mapView.getHeight());
        return new GeoPoint(
                mapView.center.latitudeE6 - (int) ((long) (_y - h / 2) * mapView.latitudeSpanE6 / h),
                mapView.center.longitudeE6 + (int) ((long) (_x - w / 2) * mapView.longitudeSpanE6 / w));
    }
}
