// Stand-in for Google Maps v1 Overlay: a layer the MapView draws (shadow pass, then normal pass) and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas _canvas, MapView _mapView, boolean _shadow) {
    }

    public boolean draw(Canvas _canvas, MapView _mapView, boolean _shadow, long _when) {
        draw(_canvas, _mapView, _shadow);
        return false;
    }

    /**
     * Returns true when the tap was handled.
     */
    public boolean onTap(GeoPoint _point, MapView _mapView) {
        return false;
    }
}
