package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Tab that lists the top-level listing themes. The other theme tabs (tours, regions, coupons, a
 * named theme) extend it and only choose their root themes.
 */
public class TabThemes extends AbstractTab {

    public TabThemes(JSONObject _tabd) {
        super(_tabd, R.drawable.top_themes);
    }

    protected TabThemes(JSONObject _tabd, int _iconID) {
        super(_tabd, _iconID);
    }

    @Override
    public boolean needsDB() {
        return true;
    }

    // top-level themes of this tab's ltype, in theme order
    protected List<Theme> _getRootThemesForLType(String _ltype) {
        // The themes are copied into a new list, so sorting here never reorders the list
        // ThemeManager returns.
        List<Theme> themes = new ArrayList<Theme>(ThemeManager.instance().themes_for_ltype(_ltype, false));
        Collections.sort(themes, new Theme.ThemeOrderComparator());
        return themes;
    }

    @Override
    protected List<Theme> _getRootThemes() {
        return _getRootThemesForLType("listing");
    }

    @Override
    public boolean isNavigationSupportedForLocation(Location _l) {
        return _l.isLType("listing");
    }

    /**
     * A new visit starts at the top (handleGoToTab keeps a pending location). With a single root
     * theme its subthemes are listed directly, or its locations when it has none; otherwise the
     * root themes are listed.
     */
    @Override
    public void startActivity(Activity _currentActivity) {
        // This runs before the themes are read, so the tab's state is reset before any theme
        // details are set below.
        handleGoToTab(getNavigateToTabLocation());
        Intent next = new Intent();
        next.setClass(_currentActivity, ActivityThemesList.class);
        List<Theme> themes = getThemes();
        // With no root themes (null or empty) or with several, the root list is shown and no theme
        // details are set.
        if (themes != null && themes.size() == 1) {
            Theme theme = themes.get(0);
            // The children of a region theme are the themes in its region, not its subthemes.
            List<Theme> subthemes = (theme.isRegion() ? theme.getThemesInThisRegion() : theme.getSubthemes());
            // With no children, the theme's own locations are shown instead of an empty theme
            // list.
            if (subthemes == null || subthemes.isEmpty()) {
                setThemeDetails(theme, null, null);
                next.setClass(_currentActivity, ActivityLocationsTab.class);
            } else {
                setThemeDetails(theme, null, subthemes);
            }
        }
        next.putExtra(AbstractTab.IKEY_TITLE, getTitle());
        _currentActivity.startActivity(next);
        makeCurrentTab();
    }
}
