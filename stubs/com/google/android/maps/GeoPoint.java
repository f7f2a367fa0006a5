// Stand-in for Google Maps v1 GeoPoint: a latitude and longitude in micro-degrees.
package com.google.android.maps;

public class GeoPoint {

    final int latitudeE6;
    final int longitudeE6;

    public GeoPoint(int _latitudeE6, int _longitudeE6) {
        latitudeE6 = _latitudeE6;
        longitudeE6 = _longitudeE6;
    }
}
