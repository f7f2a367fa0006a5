package com.syvito.ar;

import android.content.Context;
import android.view.View;

/**
 * A view placed by ARLayout on the sphere around the user: its position (location) gives its
 * bearing (azimuth, degrees clockwise from north) and distance (metres) from the user; its
 * inclination is the angle above the horizon in degrees.
 */
public class ARSphericalView extends View {

    public android.location.Location location;
    public double azimuth;
    public double inclination;
    public double distance;

    public ARSphericalView(Context _context) {
        super(_context);
    }

    /**
     * Computes azimuth and distance from the user's position; with altitudes on both sides the
     * inclination follows from them, else it is kept.
     */
    public void updateFrom(android.location.Location _user) {
        // Without a position on either side, the previous azimuth, distance and inclination stay.
        if (location == null || _user == null) {
            return;
        }
        // bearingTo gives -180 to 180. ARLayout compares it through angleDifference, so the sign
        // range does not matter there.
        azimuth = _user.bearingTo(location);
        distance = _user.distanceTo(location);
        if (location.hasAltitude() && _user.hasAltitude() && distance > 0) {
            // For example, 100 m higher at 100 m distance gives 45 degrees.
            inclination = Math.toDegrees(Math.atan2(location.getAltitude() - _user.getAltitude(), distance));
        }
    }
}
