/*
 * Declares the theme operations and hands out the database-backed implementation, so callers
 * depend only on this abstract type.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Access to all themes. The one implementation is ThemeManagerDB.
 */
public abstract class ThemeManager {

    public static ThemeManager instance() {
        // Nothing is cached here; each call returns whatever ThemeManagerDB.instance() gives.
        return ThemeManagerDB.instance();
    }

    public abstract void scrubMemory();

    public abstract void loadThemes();

    public abstract void addOrUpdateTheme(JSONObject _td);

    public abstract void removeThemeByGUID(String _guid);

    public abstract int nthemes();

    public abstract Theme getThemeByGUID(String _guid);

    public abstract Theme getThemeByTitle(String _title);

    public abstract List<Theme> themes_for_ltype(String _ltype, boolean _with_supertheme);

    public abstract Theme theme_for_ltype(String _ltype);
}
