// Stand-in for Google Maps v2 CameraUpdate: where a camera move goes, either a centre and zoom or a box and padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng _target, float _zoom, LatLngBounds _bounds, int _padding) {
        target = _target;
        zoom = _zoom;
        bounds = _bounds;
        padding = _padding;
    }
}
