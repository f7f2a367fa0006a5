package com.syvito.android;

import com.syvito.common.Location;
import com.syvito.common.LocationHelper;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * "What's Nearby" for a location: the nearby locations ordered by distance to the reference
 * location set by the location screen, which then navigates here.
 */
public class TabNearbyLocation extends TabNearby {

    private Location referenceLocation;

    public TabNearbyLocation(JSONObject _tabd) {
        super(_tabd, R.drawable.top_nearby);
    }

    /**
     * Clearing the held locations makes the next list be worked out around the new reference.
     */
    public void setReferenceLocation(Location _location) {
        referenceLocation = _location;
        _clearLocations();
    }

    @Override
    protected List<Location> _getLocations() {
        // Without a reference, the list is ordered by distance to the user as in TabNearby.
        if (referenceLocation == null) return super._getLocations();
        List<Location> locations = _getNearbyCandidates();
        // The reference is left out of its own list.
        locations.remove(referenceLocation);
        for (Location l : locations) {
            // Distance to the reference, not to the user.
            l.updateDistanceLocation(referenceLocation);
        }
        LocationHelper.sortByDistanceToLocationTitle(locations);
        return locations;
    }
}
