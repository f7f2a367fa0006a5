// Stand-in for Google Maps v2 MarkerOptions: the position and title of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng _position) {
        position = _position;
        return this;
    }

    public MarkerOptions title(String _title) {
        title = _title;
        return this;
    }
}
