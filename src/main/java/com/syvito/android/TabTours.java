package com.syvito.android;

import com.syvito.common.Location;
import com.syvito.common.Theme;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Theme tab for tours: the tour themes, whose stops the route map links with "Go".
 */
public class TabTours extends TabThemes {

    public TabTours(JSONObject _tabd) {
        super(_tabd, R.drawable.top_tours);
    }

    @Override
    protected List<Theme> _getRootThemes() {
        // Tours are the themes of ltype "tour". The listing themes of TabThemes are never shown
        // here.
        return _getRootThemesForLType("tour");
    }

    @Override
    public boolean isTour() {
        return true;
    }

    @Override
    public boolean isNavigationSupportedForLocation(Location _l) {
        // Navigation is never offered from a tour, whatever the location's ltype.
        return false;
    }
}
