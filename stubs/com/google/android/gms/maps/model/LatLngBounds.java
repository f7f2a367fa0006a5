// Stand-in for Google Maps v2 LatLngBounds: the south-west and north-east corners of a box, and a Builder
// that grows a box around the points it is given.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unchecked; the library throws if the south-west latitude exceeds the north-east.
     */
    public LatLngBounds(LatLng _southwest, LatLng _northeast) {
        southwest = _southwest;
        northeast = _northeast;
    }

    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng _point) {
            south = Math.min(south, _point.latitude);
            north = Math.max(north, _point.latitude);
            west = Math.min(west, _point.longitude);
            east = Math.max(east, _point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
