package com.syvito.android;

import com.syvito.common.Location;
import com.syvito.common.Theme;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Theme tab for regions; ActivityThemesList breaks a region down into its listing themes.
 */
public class TabRegions extends TabThemes {

    public TabRegions(JSONObject _tabd) {
        super(_tabd, R.drawable.top_regions);
    }

    @Override
    protected List<Theme> _getRootThemes() {
        // Roots are the themes of ltype "region".
        return _getRootThemesForLType("region");
    }

    @Override
    public boolean isNavigationSupportedForLocation(Location _l) {
        // Locations are never navigated to through this tab.
        return false;
    }
}
