// Stand-in for Google Maps v2 LatLng: a latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; the library clamps latitude and wraps longitude.
     */
    public LatLng(double _latitude, double _longitude) {
        latitude = _latitude;
        longitude = _longitude;
    }
}
