// Stand-in for Google Maps v2 CameraUpdateFactory: makes CameraUpdates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng _target, float _zoom) {
        return new CameraUpdate(_target, _zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds _bounds, int _padding) {
        return new CameraUpdate(null, 0, _bounds, _padding);
    }

    /**
     * Width and height are ignored in this stub, unlike Google Maps, which fits the box into that
     * size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds _bounds, int _width, int _height, int _padding) {
        return new CameraUpdate(null, 0, _bounds, _padding);
    }
}
