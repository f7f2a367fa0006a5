/*
 * Loads themes from the SQLite database into in-memory tables and serves lookups by GUID, original
 * title and ltype through one lazily created instance. loadThemes reads every row with itype 1
 * from the current locale's lcore table and attaches locations from LocationManager to each theme.
 * It keeps only themes that have locations. Writes and removals go straight to the database under
 * the DB lock and leave the tables untouched, so loadThemes must run again to reflect them. Before
 * the first load, or after scrubMemory, lookups log an error and return null or an empty list.
 */
package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ThemeManagerDB extends ThemeManager {

  /**
   * Themes per ltype in database row order, holding only themes that have at least one location.
   */
  private Hashtable<String, ArrayList<Theme>> ltype2themes;

  /**
   * Themes keyed both by original title and by GUID.
   */
  private Hashtable<String, Theme> text2theme;

  /**
   * Number of theme loads in progress.
   */
  private int loading = 0;

  /**
   * Set once a theme load has finished.
   */
  private boolean loaded = false;

  /**
   * Created on the first call to instance().
   */
  private static ThemeManagerDB singleton;

  private ThemeManagerDB() {
  }

  public static ThemeManagerDB instance() {
    if (singleton == null) {
      singleton = new ThemeManagerDB();
    }
    return singleton;
  }

  /**
   * Empties every theme's location list, then drops both tables. Lookups fail softly until
   * loadThemes runs again.
   */
  @Override
  public void scrubMemory() {
    if (text2theme != null) {
      for (Theme theme : text2theme.values()) {
        theme.scrubMemory();
      }
      text2theme.clear();
      text2theme = null;
    }
    if (ltype2themes != null) {
      ltype2themes.clear();
      ltype2themes = null;
    }
    System.gc();
  }

  /**
   * Fresh empty tables are installed before the query runs, so lookups made during a load see
   * partly filled tables.
   */
  @Override
  public void loadThemes() {
    LogHelper.debug(true, this, "loadThemes", "started");
    // lock on the DB while loading
    DB ddb = DB.instance();
    // Same lock as addOrUpdateTheme and removeThemeByGUID, so writes cannot interleave with a
    // load.
    synchronized (ddb) {
      try {

        this.loaded = false;

        this.loading++;
        ltype2themes = new Hashtable<String, ArrayList<Theme>>();
        text2theme = new Hashtable<String, Theme>();

        SQLiteDatabase db = ddb.getReadableDatabase();
        String locale = ddb.getCurrentLocale();

        /**
         * SELECT d FROM lcore_<locale> WHERE itype = 1
         */
        String[] qs = new String[]{};
        Cursor cursor = db.rawQuery(
                "SELECT d FROM lcore_" + locale + " WHERE itype = " + 1,
                qs);
        LogHelper.marker(true);
        if (cursor.moveToFirst()) {
          do {
            try {
              JSONObject d = new JSONObject(StringHelper.unnulled(new String[]{cursor.getString(0), "{}"}));
              String titleID = ItemJSON.getString(d, "otitle", null);
              // Rows without otitle are skipped with an error. Themes with no locations are also
              // skipped, so looking them up returns null.
              if (StringHelper.isEmpty(titleID)) {
                LogHelper.error(true, this, "theme had no otitle?", "d=", d);
              } else {
                Theme theme = new Theme(d);
                List<Location> ls = LocationManager.instance().findLocationsWithTheme(theme);
                if (ls.size() == 0) {
                  LogHelper.debug(true, this, "no location with theme=", theme);
                } else {
                  theme.addLocations(ls);
                  // Each theme is stored under two keys, so nthemes counts 2 for a theme unless
                  // its otitle equals its GUID.
                  text2theme.put(titleID, theme);
                  text2theme.put(theme.getGUID(), theme);
                  String ltype = theme.ltype();
                  ArrayList<Theme> themes = ltype2themes.get(ltype);
                  if (themes == null) {
                    themes = new ArrayList<Theme>();
                    ltype2themes.put(ltype, themes);
                  }
                  themes.add(theme);
                }
              }
            } catch (JSONException x) {
              LogHelper.error(true, this, "ignoring UNEXPECTED exception", x);
            }
          } while (cursor.moveToNext());
        }
        cursor.close();

      } finally {
        // Runs even if the query throws, so loaded becomes true after a failed load as well.
        this.loading--;
        this.loaded = true;
        LogHelper.debug(true, this, "loadThemes", "finished");
      }
    }
  }

  /**
   * The title is read before localizing and stored as otitle, the key loadThemes indexes under. An
   * empty title is only logged and the record is still written. Any exception is logged and
   * swallowed.
   */
  @Override
  public void addOrUpdateTheme(JSONObject _td) {
    DB ddb = DB.instance();
    synchronized (ddb) {
      try {
        SQLiteDatabase db = ddb.getWritableDatabase();
        String locale = ddb.getCurrentLocale();
        String title = ItemJSON.getString(_td, "title", null);
        ItemJSON.localizeJSONObject(_td, locale);
        if (StringHelper.isEmpty(title)) {
          LogHelper.error(true, this, "addOrUpdateTheme", "SERIOUS ERROR", "title=", title);
        }
        _td.put("otitle", StringHelper.unnulled(new String[]{title}));
        ddb.addOrUpdateTheme(db, _td, locale);
        LogHelper.debug(true, this, "theme.ld=", _td);
      } catch (Exception x) {
        LogHelper.error(true, this, "addOrUpdateTheme", "ignoring unexpected exception=", x);
      }
    }
  }

  /**
   * Removes the row from the database only; the in-memory tables keep the theme until the next
   * load.
   */
  @Override
  public void removeThemeByGUID(String _guid) {
    DB ddb = DB.instance();
    LogHelper.debug(true, this, "removeThemeByGUID", "guid=", _guid);
    synchronized (ddb) {
      try {
        SQLiteDatabase db = ddb.getWritableDatabase();
        ddb.removeThemeByGUID(db, _guid, DB.instance().getCurrentLocale());
      } catch (Exception x) {
        LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", x);
      }
    }
  }

  @Override
  public int nthemes() {
    // Counts table keys, not themes: two themes with distinct otitles and GUIDs give 4.
    return (text2theme == null) ? 0 : text2theme.size();
  }

  @Override
  public Theme getThemeByGUID(String guid) {
    if (text2theme == null) {
      LogHelper.error(true, this, "getThemeByGUID", "this.text2theme is NULL - timing error?");
      return null;
    } else {
      // The guid goes through unnulled first, because Hashtable.get throws on a null key.
      return text2theme.get(StringHelper.unnulled(new String[]{guid}));
    }
  }

  /**
   * Matches the otitle saved by addOrUpdateTheme; a GUID also matches, since both share one table.
   */
  @Override
  public Theme getThemeByTitle(String _title) {
    if (text2theme == null) {
      LogHelper.error(true, this, "getThemeByTitle", "this.text2theme is NULL - timing error?");
      return null;
    } else {
      return (text2theme == null) ? null : text2theme.get(StringHelper.unnulled(new String[]{_title}));
    }
  }

  @Override
  public List<Theme> themes_for_ltype(String ltype, boolean _with_supertheme) {
    if (ltype2themes == null) {
      LogHelper.error(true, this, "themes_for_ltype", "ltype2themes is NULL - timing error?");
      return Collections.emptyList();
    } else {
      List<Theme> themes = ltype2themes.get(ltype);
      if (themes == null) {
        return Collections.emptyList();
      } else if (_with_supertheme) {
        // Returns a copy, so callers can change the result without touching the table; an unknown
        // ltype gives an immutable empty list.
        return new ArrayList<Theme>(themes);
      } else {
        List<Theme> results = new ArrayList<Theme>();
        for (Theme theme : themes) {
          if (!theme.hasSupertheme()) {
            results.add(theme);
          }
        }
        return results;
      }
    }
  }

  @Override
  public Theme theme_for_ltype(String ltype) {
    if (ltype2themes == null) {
      LogHelper.error(true, this, "theme_for_ltype", "theme_for_ltype is NULL - timing error?");
      return null;
    } else {
      List<Theme> themes = ltype2themes.get(ltype);
      if (themes == null) {
        return null;
      } else if (themes.isEmpty()) {
        return null;
      } else if (StringHelper.isSame(ltype, "event")) {
        for (Theme theme : themes) {
          if (StringHelper.isSame(theme.getString("otitle", null), "Events")) {
            return theme;
          }
        }
        return themes.get(0);
      } else { // default to listings ...
        for (Theme theme : themes) {
          if (!theme.hasSupertheme()) {
            return theme;
          }
        }
        return themes.get(0);
      }
    }
  }
}
