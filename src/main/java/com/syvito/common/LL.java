package com.syvito.common;

/**
 * A latitude/longitude pair in degrees, plus the user's current position (set by the location
 * provider through setUserLocation).
 */
public class LL {

    public double latitude;
    public double longitude;

    /**
     * Static, so shared by every caller; null until the provider sets it.
     */
    private static LL userLocation;

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS = 6371009.0;

    public LL(double _latitude, double _longitude) {
        latitude = _latitude;
        longitude = _longitude;
    }

    /**
     * Text that does not parse as a number gives 0, which makes the LL invalid.
     */
    public LL(String _latitude, String _longitude) {
        latitude = _parse(_latitude);
        longitude = _parse(_longitude);
    }

    /**
     * Null or non-numeric text gives 0.0; the catch also covers the NullPointerException from trim
     * on null.
     */
    private static double _parse(String _value) {
        try {
            return Double.parseDouble(_value.trim());
        } catch (Exception x) {
            return 0.0;
        }
    }

    public int getLatitudeE6() {
        // The cast truncates toward zero rather than rounding, e.g. -79.5 gives -79500000.
        return (int) (latitude * 1E6);
    }

    public int getLongitudeE6() {
        return (int) (longitude * 1E6);
    }

    /**
     * Valid when inside the coordinate ranges and not exactly 0,0 (which stands for "no position").
     */
    public boolean isValid() {
        return !(latitude == 0.0 && longitude == 0.0)
                && latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0;
    }

    /**
     * "lat,lon", e.g. "43.7322,-79.41587".
     */
    @Override
    public String toString() {
        return latitude + "," + longitude;
    }

    /**
     * Great-circle distance in metres, or -1 when either point is null.
     */
    public static double computeDistanceBetween(LL _from, LL _to) {
        if (_from == null || _to == null) {
            // -1 is not a distance, so callers must test for it before showing it.
            return -1.0;
        }
        double lat1 = Math.toRadians(_from.latitude);
        double lat2 = Math.toRadians(_to.latitude);
        double dlat = lat2 - lat1;
        double dlon = Math.toRadians(_to.longitude - _from.longitude);
        // Haversine formula: a lies between 0 and 1. From 0,0 to 0,1 the result is about 111195 m.
        double a = Math.sin(dlat / 2) * Math.sin(dlat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dlon / 2) * Math.sin(dlon / 2);
        return 2.0 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
    }

    /**
     * The user's position, or null while it is unknown.
     */
    public static LL getUserLocation() {
        return userLocation;
    }

    public static boolean hasUserLL() {
        return userLocation != null;
    }

    public static void setUserLocation(LL _ll) {
        userLocation = _ll;
    }
}
