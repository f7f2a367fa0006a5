package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Access to all locations. The one implementation is LocationManagerDB.
 */
public abstract class LocationManager {

    public static LocationManager instance() {
        return LocationManagerDB.instance();
    }

    /**
     * Defaults to false. Locations already made keep the value they read, so a change shows only
     * on ones made afterwards.
     */
    private boolean metric = false;

    /**
     * Whether distances are shown in metric units; locations read this when they are made.
     */
    public boolean isMetric() {
        return metric;
    }

    public void setMetric(boolean _metric) {
        metric = _metric;
    }

    public abstract void scrubMemory();

    public abstract void loadLocations();

    public abstract int nlocations();

    public abstract void addOrUpdateLocation(JSONObject _ld);

    public abstract void removeLocationByGUID(String _guid);

    public abstract Location findLocationWithGUID(String _guid);

    public abstract Location findLocationWithTitle(String _title);

    public abstract List<Location> findLocationsWithTheme(Theme _theme);

    public abstract List<Location> findLocationsWithThemes(List<Theme> _themes);

    public abstract Iterable<Location> iterateLocations();

    public abstract List<Location> getLocations();
}
