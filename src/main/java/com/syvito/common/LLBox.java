package com.syvito.common;

/**
 * The bounding box of the LLs added to it; invalid until the first one is added.
 */
public class LLBox {

    public double latitude_min;
    public double latitude_max;
    public double longitude_min;
    public double longitude_max;

    private boolean valid = false;

    public LLBox() {
    }

    public void addLL(LL _ll) {
        if (!valid) {
            // The first LL sets all four bounds; comparing it with the 0.0 defaults would stretch
            // the box to 0,0.
            latitude_min = latitude_max = _ll.latitude;
            longitude_min = longitude_max = _ll.longitude;
            valid = true;
        } else {
            latitude_min = Math.min(latitude_min, _ll.latitude);
            latitude_max = Math.max(latitude_max, _ll.latitude);
            longitude_min = Math.min(longitude_min, _ll.longitude);
            longitude_max = Math.max(longitude_max, _ll.longitude);
        }
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * True when every LL added was at the same spot.
     */
    public boolean isPoint() {
        // Also true for a box with no LLs, since all its bounds are still 0.
        return latitude_min == latitude_max && longitude_min == longitude_max;
    }

    public LL getCenter() {
        // Before the first addLL this gives 0,0, which LL.isValid rejects.
        return new LL((latitude_min + latitude_max) / 2.0, (longitude_min + longitude_max) / 2.0);
    }

    /**
     * The latitude span in millionths of a degree, multiplied by _scale (1.1 leaves a 10% margin).
     */
    public int getLatitudeSpanE6(double _scale) {
        // E.g. a span of 0.5 degrees at scale 1.1 gives 550000.
        return (int) ((latitude_max - latitude_min) * _scale * 1E6);
    }

    public int getLongitudeSpanE6(double _scale) {
        return (int) ((longitude_max - longitude_min) * _scale * 1E6);
    }
}
