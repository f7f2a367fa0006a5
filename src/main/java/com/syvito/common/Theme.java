/*
 * Wraps one theme's JSON record and the list of Location objects attached to it, and marks the
 * theme used once locations are added. The ordering methods sort that list in place with
 * LocationHelper comparators. Which comparator runs depends on whether LL has a user position and
 * on the theme's ltype. Subthemes and the supertheme are resolved by GUID through the
 * ThemeManagerDB singleton, so those calls only find themes after it has loaded them. The region
 * methods return copies of themes, each holding its own filtered location list, sorted by
 * ThemeOrderComparator.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class Theme extends ItemJSON {

  protected static final boolean IS_DEBUG = false;

  /**
   * Set to true only by addLocation, or by addLocations when the given list is non-empty;
   * clearLocations and truncateLocations leave it set.
   */
  private boolean used = false;

  /**
   * Cached list of subthemes, built on first access.
   */
  private ArrayList<Theme> subthemes;

  /**
   * clearLocations replaces this list instead of emptying it, so a list returned earlier by
   * getLocations keeps its old contents.
   */
  protected ArrayList<Location> locationds = new ArrayList<Location>();

  /**
   * Set by the copy and string constructors; the JSON constructor leaves it null.
   */
  public String titleID;

  /**
   * Shared by all themes; it is only stored and returned here.
   */
  private static String hintThemeGUID;

  public Theme() {
  }

  public Theme(JSONObject _d) throws JSONException {
    super(_d);
  }

  /**
   * Locations are not carried over, so the copy starts with an empty list and callers refill it
   * with addLocations.
   */
  public Theme(Theme _other) throws JSONException {
    super(new JSONObject(_other.d));
    this.titleID = _other.titleID;
    LogHelper.debug(IS_DEBUG, this, "Theme", "d=", d, "other.d=", _other.d);
  }

  /**
   * Builds a placeholder whose guid, title and titleID are all the given string; a JSONException
   * from put is ignored.
   */
  public Theme(String _fakeTheme) {
    try {
      d.put("guid", _fakeTheme);
      d.put("title", _fakeTheme);
      titleID = _fakeTheme;
    } catch (JSONException x) {
      // We don't care ...
    }
  }

  /**
   * Empties the list in place, so any list already handed out by getLocations is emptied too.
   */
  public void scrubMemory() {
    if (locationds != null) {
      LogHelper.debug(IS_DEBUG, this, "scrubMemory", "this=", this);
      locationds.clear();
    }
  }

  public int getSort() {
    int i = getInt("sort", 0);
    // Negative sort values become Integer.MAX_VALUE so those themes order last: sort -1 sorts
    // after sort 5. Every value returned is then non-negative, so the subtraction in
    // ThemeOrderComparator cannot overflow.
    if (i < 0) {
      i = Integer.MAX_VALUE; // negative sort means sort last ...
    }
    return i;
  }

  public int getDepth() {
    return getInt("depth", 0);
  }

  public void clearLocations() {
    locationds = new ArrayList<Location>();
  }

  public void addLocation(Location _location) {
    locationds.add(_location);
    this.used = true;
  }

  public void addLocations(List<Location> _locations) {
    for (Location l : _locations) {
      this.locationds.add(l);
      this.used = true;
    }
  }

  /**
   * Keeps the first n locations by clearing the tail view in place: with 10 locations and n 3,
   * indices 3 to 9 are removed. A negative n makes subList throw when the list is non-empty.
   */
  public void truncateLocations(int n) {
    if (locationds.size() > n) {
      locationds.subList(n, locationds.size()).clear();
    }
  }

  public boolean isUsed() {
    return this.used;
  }

  /**
   * Returns the live list, so sorting or clearing through this theme is visible to the caller.
   */
  public List<Location> getLocations() {
    return this.locationds;
  }

  /**
   * Each location's user distance is refreshed before a distance sort. Without a user position
   * this falls back to title order even for events, unlike orderLocations.
   */
  public void orderLocationsIgnoreFeatured() {
    if (LL.hasUserLL()) {
      for (Location l : this.locationds) {
        l.updateDistanceUser();
      }
      if (this.isEvent()) {
        orderLocationsByEventStart();
      } else {
        orderLocationsByDistanceIgnoreFeatured();
      }
    } else {
      orderLocationsByTitle();
    }
  }

  /**
   * With a user position, non-event themes sort featured-first by distance. Without one, events
   * still sort by start and other themes sort featured-first by title.
   */
  public void orderLocations() {
    LogHelper.debug(true, this, "JUL16: orderLocations");
    if (LL.hasUserLL()) {
      LogHelper.debug(true, this, "JUL16: orderLocations - have LL");
      for (Location l : this.locationds) {
        l.updateDistanceUser();
      }
      if (this.isEvent()) {
        orderLocationsByEventStart();
      } else {
        orderLocationsByDistance();
      }
    } else {
      LogHelper.debug(true, this, "JUL16: orderLocations - no LL");
      if (this.isEvent()) {
        orderLocationsByEventStart();
      } else {
        orderLocationsByFeaturedTitle(); // maintain featured over title ...
      }
    }
  }

  public void orderLocationsByDistanceIgnoreFeatured() {
    LogHelper.debug(true, this, "JUL16: orderLocationsByDistance");
    Collections.sort(this.locationds, new LocationHelper.DistanceComparator());
  }

  public void orderLocationsByDistance() {
    LogHelper.debug(true, this, "JUL16: orderLocationsByDistance");
    Collections.sort(this.locationds, new LocationHelper.FeaturedDistanceComparator());
  }

  public void orderLocationsByDistanceToLocation() {
    Collections.sort(this.locationds, new LocationHelper.DistanceToLocationComparator());
  }

  public void orderLocationsByFeaturedTitle() {
    Collections.sort(this.locationds, new LocationHelper.FeaturedTitleComparator());
  }

  public void orderLocationsByTitle() {
    Collections.sort(this.locationds, new LocationHelper.TitleComparator());
  }

  public void orderLocationsByEventStart() {
    Collections.sort(this.locationds, new LocationHelper.StartComparator());
  }

  /**
   * Built once from the "subthemes" GUID array. Empty GUIDs and GUIDs that ThemeManagerDB cannot
   * find are skipped. If themes are not loaded on the first call, the cached list stays empty.
   */
  public List<Theme> getSubthemes() {
    if (this.subthemes == null) {
      subthemes = new ArrayList<Theme>();
      JSONArray guids = getJSONArray("subthemes");
      if (guids != null) {
        for (int gi = 0; gi < guids.length(); gi++) {
          String guid = ItemJSON.getString(guids, gi, null);
          if (!StringHelper.isEmpty(guid)) {
            Theme subtheme = ThemeManagerDB.instance().getThemeByGUID(guid);
            if (subtheme != null) {
              subthemes.add(subtheme);
            }
          }
        }
      }
    }
    // The cached list is re-sorted in place on every call.
    Collections.sort(subthemes, new ThemeOrderComparator());
    return subthemes;
  }

  public boolean hasSubthemes() {
    return !getSubthemes().isEmpty();
  }

  public boolean hasSupertheme() {
    // Only checks that a supertheme GUID is present, not that it resolves to a loaded theme.
    return !StringHelper.isEmpty(getString("supertheme", ""));
  }

  /** 
   * This assumes a single supertheme.
   */ 
  public Theme getSupertheme() {
    String supertheme_guid = getString("supertheme", "");
    return StringHelper.isEmpty(supertheme_guid) ? null : ThemeManagerDB.instance().getThemeByGUID(supertheme_guid);
  }

  /**
   * With no superthemes, returns the cached subtheme list itself. Otherwise a subtheme s is kept
   * only if, for every supertheme, at least one location carrying s also carries that supertheme;
   * a different location may satisfy each supertheme. Each kept s is returned as a copy holding
   * the locations found for the superthemes plus s, ordered by orderLocations.
   */
  public List<Theme> getSubthemesUsingSuperthemes(List<Theme> _superthemes) {
    List<Theme> ss;
    if ((_superthemes == null) || _superthemes.isEmpty()) {
      LogHelper.debug(true, this, "getSubthemesUsingSuperthemes", "this=", this, "subthemes=", this.getSubthemes());
      ss = getSubthemes();
    } else {
      ArrayList<Theme> t = new ArrayList<Theme>();
      ss = t;
      for (Theme s : getSubthemes()) {
        List<Location> ls = LocationManager.instance().findLocationsWithTheme(s);
        boolean has_all_superthemes = true;
        for (Theme supert : _superthemes) {
          boolean has_supertheme = false;
          for (Location l : ls) {
            LogHelper.debug(true, this, "AUG9: getSubthemesUsingSuperthemes", "supert=", supert, "l=", l);
            if (l.hasTheme(supert)) {
              has_supertheme = true;
              break;
            }
          }
          if (!has_supertheme) {
            has_all_superthemes = false;
            break;
          }
        }
        if (has_all_superthemes) {
          List<Theme> themeStack = new ArrayList<Theme>();
          themeStack.addAll(_superthemes);
          themeStack.add(s);
          List<Location> inls = LocationManager.instance().findLocationsWithThemes(themeStack);
          try {
            Theme st = new Theme(s);
            st.clearLocations();
            st.addLocations(inls);
            st.orderLocations();
            t.add(st);
          } catch (JSONException x) {
            LogHelper.error(this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", x);
          }
        }
      }
    }
    return ss;
  }

  /**
   * Returns copies of the listing Themes found on the locations of this Theme,
   * each holding only those locations. When any of them has subthemes, Themes
   * that have a supertheme are left out.
   */
  public List<Theme> getThemesInThisRegion() {
    // Maps each listing theme found on this theme's locations to the locations carrying it; one
    // location can appear under several themes.
    Hashtable<Theme, List<Location>> themetable = new Hashtable<Theme, List<Location>>();
    List<Location> ls = LocationManager.instance().findLocationsWithTheme(this);
    for (Location l : ls) {
      for (Theme t : l.getThemes()) {
        if (t != null && t.isListing()) {
          List<Location> ts = themetable.get(t);
          if (ts == null) {
            ts = new ArrayList<Location>();
            themetable.put(t, ts);
          }
          ts.add(l);
        }
      }
    }
    // If any theme found has subthemes, themes that name a supertheme are dropped, leaving only
    // the top level; otherwise all themes are kept.
    boolean has_subthemes = false;
    for (Theme _t : themetable.keySet()) {
      if (_t.hasSubthemes()) {
        has_subthemes = true;
        break;
      }
    }
    ArrayList<Theme> themes = new ArrayList<Theme>();
    for (Theme _t : themetable.keySet()) {
      if (has_subthemes && _t.hasSupertheme()) {
        continue;
      }
      try {
        // A copy is filled, so the shared theme held by ThemeManagerDB keeps its own locations.
        Theme t = new Theme(_t);
        t.clearLocations();
        t.addLocations(themetable.get(_t));
        themes.add(t);
      } catch (JSONException x) {
        LogHelper.error(this, "getThemesInThisRegion - no idea how this exception could be thrown -- ignoring theme & exception", x);
      }
    }
    Collections.sort(themes, new ThemeOrderComparator());
    return themes;
  }

  public String ltype() {
    // A record without ltype counts as a listing, so isListing is true for it.
    return getString("ltype", "listing");
  }

  public boolean isListing() {
    return StringHelper.isSame(ltype(), "listing");
  }

  public boolean isEvent() {
    return StringHelper.isSame(ltype(), "event");
  }

  public boolean isRegion() {
    return StringHelper.isSame(ltype(), "region");
  }

  public int depth() {
    return getInt("depth", 0);
  }

  @Override
  public String getSummary() {
    // For example, 0 locations give "No listings", 1 gives "1 listing" and 4 gives "4 listings".
    return (locationds == null ? "No listings"
            : (locationds.size() == 0 ? "No listings"
                    : (locationds.size() == 1 ? "1 listing"
                            : locationds.size() + " listings")));
  }

  @Override
  public Object getIconBitmap() {
    // The icon address is built from the app's destination ID and this theme's GUID.
    String iurl = "http://images.example/t/" + AbstractApp.instance.getDestinationID() + "/" + getGUID();
    return ImageManager.getImageBitmapForURL(iurl);
  }

  @Override
  public LL getLL() {
    // Themes carry no position of their own.
    return null;
  }

  public static void setHintThemeGUID(String _guid) {
    hintThemeGUID = _guid;
  }

  public static String getHintThemeGUID() {
    return hintThemeGUID;
  }

  /**
   * Orders by depth ascending, then sort ascending (negative sorts last), then title ignoring
   * case. For example, depth 0 precedes depth 1, and at equal depth sort 2 precedes sort 5. All
   * instances are equal to each other.
   */
  public static class ThemeOrderComparator implements Comparator {

    public ThemeOrderComparator() {
    }

    public int compare(Object _l, Object _r) {
      Theme l = (Theme) _l;
      Theme r = (Theme) _r;
      int c;
      c = l.getDepth() - r.getDepth();
      if (c == 0) {
        c = l.getSort() - r.getSort();
        c = (c == 0) ? StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle()) : c;
      }
      return c;
    }

    public boolean equals(Object _a) {
      return _a instanceof ThemeOrderComparator;
    }
  }

}
