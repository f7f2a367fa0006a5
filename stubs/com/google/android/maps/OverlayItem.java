// Stand-in for Google Maps v1 OverlayItem: keeps the point, title and snippet of one marker.
package com.google.android.maps;

public class OverlayItem {

    final GeoPoint point;
    final String title;
    final String snippet;

    public OverlayItem(GeoPoint _point, String _title, String _snippet) {
        point = _point;
        title = _title;
        snippet = _snippet;
    }
}
