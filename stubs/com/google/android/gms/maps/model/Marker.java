// Stand-in for Google Maps v2 Marker: a marker added to a GoogleMap, keeping its options and a tag.
package com.google.android.gms.maps.model;

public final class Marker {

    final LatLng position;
    final String title;
    private Object tag;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(MarkerOptions _options) {
        position = _options.position;
        title = _options.title;
    }

    public void setTag(Object _tag) {
        tag = _tag;
    }

    public Object getTag() {
        return tag;
    }
}
