package com.syvito.android;

import android.content.Context;
import android.location.LocationManager;

import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

/**
 * Keeps the user's position. The LLProvider of each running activity hands the fixes of the
 * Android LocationManager to setUserLocation, which stores them as the LL user location, updates
 * the distances and posts "LocationUpdated".
 */
public class DABLL {

    /**
     * Set once by createIfNeeded and never reset here, so it lives as long as the process.
     */
    public static DABLL instance = null;

    private Context context;

    /**
     * Called at the top of every onCreate, after DAB.createIfNeeded. Also creates Session.session.
     */
    public static void createIfNeeded(Context _context) {
        if (instance == null) {
            instance = new DABLL(_context);
        }
        // The session is built from the application context, so it holds no activity.
        if (Session.session == null) {
            Session.session = new Session(_context.getApplicationContext(), "Session");
        }
    }

    private DABLL(Context _context) {
        // The instance outlives the activity that created it, so only the application context is
        // kept.
        context = _context.getApplicationContext();

        // Start from the newest fix any provider already has, so distances are known before the
        // first update arrives.
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            android.location.Location last = null;
            for (String provider : lm.getProviders(true)) {
                android.location.Location fix = lm.getLastKnownLocation(provider);
                // The newest fix by time wins. Providers without a fix are skipped.
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            if (last != null) {
                LL.setUserLocation(new LL(last.getLatitude(), last.getLongitude()));
            }
        } catch (Exception x) {
            LogHelper.error(true, this, "DABLL", "could not read the last known location", "x=", x);
        }
    }

    /**
     * A new position: it becomes the user location, the distances of the loaded locations are
     * recomputed and "LocationUpdated" is posted.
     */
    public void setUserLocation(android.location.Location _fix) {
        LL.setUserLocation(new LL(_fix.getLatitude(), _fix.getLongitude()));
        // While DAB is loading, its run() computes the distances itself once the data is in.
        if (DAB.instance != null && DAB.instance.isReady()) {
            DAB.instance.updateLocationAndEventDistance();
        }
        PostHelper.postLocationUpdated(context);
    }

    public boolean isLocationKnown() {
        return LL.hasUserLL();
    }

    /**
     * True if the device has a GPS receiver (enabled or not).
     */
    public static boolean isGPSSupported() {
        // Reads DAB.context, so DAB must be created before this is called.
        LocationManager lm = (LocationManager) DAB.context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return the distance in metres from the user to the location
     */
    public static double getDistanceToLocation(Location _location) {
        return LL.computeDistanceBetween(_location.getLL(), LL.getUserLocation());
    }
}
