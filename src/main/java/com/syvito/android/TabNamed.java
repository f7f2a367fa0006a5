/*
 * Looks up its one theme by title in ThemeManager each time it is needed, using the theme key or,
 * failing that, the tab title.
 */
package com.syvito.android;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Tab for one theme named by "theme", or by the tab's title when that is missing.
 */
public class TabNamed extends TabThemes {

    public TabNamed(JSONObject _tabd) {
        super(_tabd, R.drawable.top_themes);
    }

    protected Theme _getNamedTheme() {
        return ThemeManager.instance().getThemeByTitle(getString("theme", getTitle()));
    }

    @Override
    protected List<Theme> _getRootThemes() {
        List<Theme> themes = new ArrayList<Theme>();
        Theme theme = _getNamedTheme();
        // An unknown theme name gives an empty root list, and navigation is then refused for every
        // location.
        if (theme != null) themes.add(theme);
        return themes;
    }

    @Override
    public boolean isNavigationSupportedForLocation(Location _l) {
        Theme theme = _getNamedTheme();
        return (theme != null && _l.hasTheme(theme));
    }
}
