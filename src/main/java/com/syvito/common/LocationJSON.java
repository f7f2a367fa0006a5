package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class LocationJSON extends ItemJSON
implements Location {

  public LocationJSON(JSONObject _d) throws JSONException {
    super(_d);
  }

  /** For a fake (pretend) location.
   *  It takes name of an item and sets lat/lon to Toronto (just to do something).
   */
  public LocationJSON(String _fakeTitle) {
    super(new JSONObject());
    try {
      // The title is also used as the GUID so the placeholder still has an identity for caches and
      // lookups.
      d.put("guid", _fakeTitle);
      d.put("title", _fakeTitle);
      d.put("lat", "43.7322");
      d.put("lon", "-79.41587");
    } catch (JSONException ignore) {
    }
  }

  public String ltype() {
    return getString("ltype", "listing");
  }

  public boolean isLType(String _ltype) {
    return LocationHelper.isLType(this, _ltype);
  }

  public String getAddressShort() {
    return LocationHelper.getAddressShort(this);
  }

  public String getAddressLong(String _separator) {
    return LocationHelper.getAddressLong(this, _separator);
  }

  public String getAddressLong() {
    return LocationHelper.getAddressLong(this);
  }

  public String getNeighbourhood() {
    return LocationHelper.getNeighbourhood(this);
  }

  public String getNeighbourhoodOrLocality() {
    return LocationHelper.getNeighbourhoodOrLocality(this);
  }

  private List<Theme> themes;

  /** The themes that own this location.
   *  @return list of themes (cannot be null)
   */
  public List<Theme> getThemes() {
    // Themes are resolved from their GUIDs once and kept until scrubMemory clears them. Each GUID
    // is looked up through ThemeManagerDB, in the order given in the JSON.
    if (themes == null) {
      themes = new ArrayList<Theme>();
      JSONArray guids = getJSONArray("themes");
      if (guids == null) {
        //TODO: can this happen? if so, what about that specific case?
        System.err.println("Location["+getTitle()+"].getTheme: themeTitles is null");
      } else {
        for (int gi=0; gi < guids.length(); gi++)
          try {
            themes.add(ThemeManagerDB.instance().getThemeByGUID(guids.getString(gi)));
          } catch (JSONException ignore) {/* gi will always be between 0 and at or before length */}
      }
    } 
    return themes;
  }

  /** The first theme that owns this location.
   *  @return theme (null if there are no themes)
   */
  public Theme getTheme() {
    // The first GUID in "themes" is taken as the main theme.
    List<Theme> themes = getThemes();
    return (themes.isEmpty() ? null : themes.get(0));
  }

  /** Whether this location belongs to the specified theme.
   *  @return true if this location has the specified theme.
   */
  public boolean hasTheme(Theme _theme) {
    // Compares raw GUIDs from the JSON rather than calling getThemes, so no theme lookup or cached
    // list is needed.
    JSONArray themes = getJSONArray("themes");
    if (themes == null) {
      //TODO: can this happen? if so, what about that specific case?
      System.err.println("Location["+getTitle()+"].getTheme: themeTitles is null");
    } else {
      for (int ti=0; ti < themes.length(); ti++)
        try {
          if (themes.getString(ti).equals(_theme.getGUID()))
            return true;
        } catch (JSONException ignore) {/* ti will always be between 0 and at or before length */}
    }
    return false;
  } 

  public String getContent() {
    return getString("content", "");
  }

  public String getEMail() {
    return getString("email", "");
  }

  public String getExtendedAddress() {
    return getString("extended_address", "");
  }

  public String getLocality() {
    return getString("locality", "");
  }

  public String getPhone() {
    return getString("phone", "");
  }

  public String getPostalCode() {
    return getString("postal_code", "");
  }

  public String getRegionState() {
    return getString("region_state", "");
  }

  public String getStreetAddress() {
    return getString("street_address", "");
  }

  public String getURL() {
    return getString("url", "");
  }

  public String getBookingURL() {
    return getString("booking_url","");
  }
  public String getMenuURL() {
   return getString("menu_url","");
  }
public String getPDFURL() {
   return getString("pdf_url","");
  }

  public boolean hasPhotos() {
    return getInt("nphotos", 0) > 0;
  }

  public boolean isFeatured() {
    return getBoolean("featured", false);
  }

  /** Is this location unconfirmed (the address may not match an exact geocode location).
   */
  public boolean isInaccurate() {
    return getBoolean("inaccurate", false);
  }

  public int getSort() {
    return LocationHelper.getSort(this);
  }

  public String getEventStart() {
    return getString("event_start", "");
  }

  public String getEventEnd() {
    return getString("event_end", "");
  }

  /** Whether this location is an event 
   */
  public boolean isEvent() {
    // A location counts as an event if either date is set; an end date alone is enough.
    return !StringHelper.isEmpty(getEventStart()) || !StringHelper.isEmpty(getEventEnd());
  }

  /** Whether this location should be ignored in the "nearby" section
   */
  public boolean isIgnoreInNearby() {
    return getBoolean("ignore_in_nearby", false);
  }

  public boolean isFarFuture() {
    return DateHelper.isFarFuture(getEventStart());
  }

  public boolean isExpired() {
    return LocationHelper.isExpired(this);
  }

  public boolean isEventOnDay(int _isoday) {
    String days = getString("event_days", "");
    // Days are matched by substring on the ISO weekday number, so "135" matches days 1, 3 and 5.
    // An empty list means every day matches.
    return StringHelper.isEmpty(days) || days.indexOf("" + _isoday) > -1;
  }

  public String getEventDays() {
    return getString("event_days", "");
  }

  public String getEventTimes() {
    return getString("event_times", "");
  }


  /** The event mini-start date (in readable form).
   */
  public String getEventStartFormatted() {
    buildEvent();
    return eventStartFormatted;
  }

  /** The event start used for sorting.
   */
  public String getEventStartForSort() {
    return getEventStart();
  }

  /** The formatted event info including: date and days.
   */
  public String getEventInfo() {
    buildEvent();
    return eventInfo;
  }
  private String eventInfo;
  private String eventStartFormatted;

  /**
   * Event text is built once and cached; eventStartFormatted doubles as the "already built" flag,
   * so eventInfo is only valid after it is set. Both are set to "" for non-events so later calls
   * skip the work.
   */
  private void buildEvent() {
    if (eventStartFormatted == null) {
      if (!isEvent()) {
        eventStartFormatted = "";
        eventInfo = "";
      } else {

        boolean eventStartToday;
        String eventStart = getEventStart();
        if (StringHelper.isEmpty(eventStart)) {
          // A missing start is written back into the JSON as today, so getEventStart, sorting and
          // the date parse below all see today from here on.
          this.setString("event_start", AbstractDAB.instance.today);
          eventStartFormatted = Translations.TODAY;
          eventStartToday = true;
        } else if (StringHelper.compareTo(eventStart, AbstractDAB.instance.today) <= 0) {
          this.setString("event_start", AbstractDAB.instance.today);
          eventStartFormatted = Translations.TODAY;
          eventStartToday = true;
        } else {
          eventStartFormatted = eventStart;
          eventStartToday = false;
        }

        Calendar eventStartCalendar = null;
        Calendar eventEndCalendar = null;
        try {
          // Re-read rather than reusing eventStart, because the lines above may have replaced it
          // with today.
          java.util.Date eventStartDate = DateHelper.parseIsoDate(getEventStart(), null);
          if (eventStartDate != null) {
            eventStartCalendar = Calendar.getInstance();
            eventStartCalendar.setTime(eventStartDate);
          }
          java.util.Date eventEndDate = DateHelper.parseIsoDate(getEventEnd(), null);
          if (eventEndDate != null) {
            eventEndCalendar = Calendar.getInstance();
            eventEndCalendar.setTime(eventEndDate);
          }

          if (eventStartCalendar != null && eventEndCalendar != null) {
            // Calendar.MONTH is zero-based, so months3 is indexed directly by it: a March date
            // gives month 2 and reads months3[2].
            final int firstMonth = Calendar.JANUARY;
            // The layout narrows by what the two dates share: same year, same month, same day.
            // Each level leaves out the parts the dates have in common, e.g. "Mar 3 - 9, 2020" for
            // one month.
            if ( eventStartCalendar.get(Calendar.YEAR) == eventEndCalendar.get(Calendar.YEAR)) {
              if (eventStartCalendar.get(Calendar.MONTH) == eventEndCalendar.get(Calendar.MONTH)) {
                if (eventStartCalendar.get(Calendar.DAY_OF_MONTH) == eventEndCalendar.get(Calendar.DAY_OF_MONTH)) {
                  // When the start was clamped to today, "today" replaces the start date in every
                  // layout below.
                  if (eventStartToday) {
                    eventInfo = Translations.TODAY;
                  } else {
                    eventInfo = Translations.months3[firstMonth + eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
                  }
                } else {
                  //**** MxD, yYYY
                  if (eventStartToday) {
                    eventInfo = Translations.TODAY + " - " + Translations.months3[firstMonth + eventStartCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
                  } else {
                    eventInfo = Translations.months3[firstMonth + eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + " - " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
                  }
                }
              } else {
                //**M xD - **M xD, yYYY
                if (eventStartToday) {
                  // Across months in the same year, the end month is always shown; the start month
                  // only when the start is not today.
                  eventInfo = Translations.TODAY + " - " + Translations.months3[firstMonth + eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
                } else {
                  eventInfo = Translations.months3[firstMonth + eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + " - " + Translations.months3[firstMonth + eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
                }
              }
            } else {
              // These null checks always pass here, since both calendars were checked on entering
              // this branch.
              if (eventStartCalendar != null) LogHelper.debug(false, this, "eventStartCalendar", "month=", eventStartCalendar.get(Calendar.MONTH), "when=", eventStartDate);
              if (eventEndCalendar != null) LogHelper.debug(false, this, "eventEndCalendar", "month=", eventEndCalendar.get(Calendar.MONTH), "when=", eventEndDate);
              //x - **M xyYY, yYYY
              if (eventStartToday) {
                // Across years, both dates carry their own year, and the end year closes the
                // range.
                eventInfo = Translations.TODAY + " - " + Translations.months3[firstMonth + eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR);
              } else {
                eventInfo = Translations.months3[firstMonth + eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - " + Translations.months3[firstMonth + eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR);
              }
            }
          } else if (eventStartCalendar != null) {
            //M xD yYYY
            if (eventStartToday) {
              eventInfo = Translations.TODAY;
            } else {
              // With only a start date, the text ends in " - " to show an open-ended range.
              eventInfo = Translations.months3[Calendar.JANUARY + eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - ";
            }
          } else if (eventEndCalendar != null) {
            //** - M xD yYYY
            eventInfo = Translations.months3[Calendar.JANUARY + eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR) + " - ";
          }
        } catch (ArrayIndexOutOfBoundsException x) {
          LogHelper.error(this, "unexpected exception formatting event: "+this, x);
          eventInfo = "EXCEPTION";
        }
      }
    }
  }

  /**************************************************************************
   *                                                                        *
   =                             G E N E R I C                              =
   *                                                                        *
   **************************************************************************/

  private LL ll;
  /** The Latitude/Longitude of this location.
   *  @return LatitudeLongitud instance (cannot be null).
   */
  public LL getLL() {
    // Built lazily from the "lat"/"lon" strings; a value set through setLL takes precedence until
    // it is replaced.
    if (ll == null)
      ll = new LL(getString("lat", ""), getString("lon", ""));
    return ll;
  }

  public void setLL(LL ll) { 
    this.ll = ll;
  }


  //******************************************************************************
  //*                                                                            *
  //=                Distance to User & to Reference Location                    =
  //*                                                                            *
  //******************************************************************************

  public double distanceToUser = -1;
  public boolean hasDistanceToUser() {
    return distanceToUser >= 0;
  }
  public double getDistanceToUser() {
    return distanceToUser;
  }
  public void updateDistanceUser() {
    // Must be called again whenever the user moves, since the value is stored, not recomputed on
    // read.
    distanceToUser = LL.computeDistanceBetween(getLL(), LL.getUserLocation());
  }

  public double distanceToLocation = -1;
  public boolean hasDistanceToLocation() {
    return distanceToLocation >= 0;
  }
  public double getDistanceToLocation() {
    return distanceToLocation;
  }
  public String getDistanceToLocationAsString() {
    return NumberHelper.distanceAsImperial(distanceToLocation);
  }
  public String getDistanceToUserAsString() {
    return NumberHelper.distanceAsImperial(distanceToUser);
  }

  public void updateDistanceLocation(Location _other) {
    LogHelper.debug(this, "           THIS LL= lat ="+getLL().latitude+"  lon "+getLL().longitude);
    LogHelper.debug(this, "          OTHER LL= lat ="+_other.getLL().latitude+"  lon "+_other.getLL().longitude);
    // Stored for the most recent reference location only; a later call overwrites it.
    distanceToLocation = LL.computeDistanceBetween(getLL(), _other.getLL());
  }

  //**************************************************************************
  //*                                                                        *
  //=                          Generic Methods                              =
  //*                                                                        *
  //**************************************************************************

  public Object getIconBitmap() {
    // Lookup order: own "t.jpg", own "t.png", theme "t.jpg", theme "thumb.png", and finally the
    // item default. The first image found wins; with no theme the theme images are skipped.
    Object b = AbstractDAB.instance.loadImage(getGUID(), "t.jpg");
    if (b == null) {
      b = AbstractDAB.instance.loadImage(getGUID(), "t.png");
      if (b == null) {
        b = (getTheme() == null ? null : AbstractDAB.instance.loadImage(getTheme().getGUID(), "t.jpg"));
        if (b == null) {
          b = (getTheme() == null ? null : AbstractDAB.instance.loadImage(getTheme().getGUID(), "thumb.png"));
	  b = (b == null ? super.getIconBitmap() : b);
        }
      }
    }
    return b;
  }


  //*******************************************************************************
  //*                                                                             *
  //=                                 F A V O R I T E                             =
  //*                                                                             *
  //*******************************************************************************

  public void setFavorite(boolean _isFavorite) {
    AnnotationManager.instance().setFavorite(this, _isFavorite);
  }

  public boolean isFavorite() {
    return AnnotationManager.instance().isFavorite(this);
  }

  /*****************************************************************************
   *                                                                           *
   =                             URLs for Content, Photos      
   *                                                                           *
   ****************************************************************************/

  /** The URL for the content view.
   *  If not a forecast, return nulled value of "content_url". 
   *  @return (may be null)
   */
  public String getContentURL() {
    String url = null;

    // 1. if weatherForecast get the "productionWeatherURL" template from the app settings
    //    or build the weather URL directly

    if (!StringHelper.isEmpty(getString("forecast", null))) {

      url = AbstractApp.instance.getString("productionWeatherURL", null);
      if (!StringHelper.isEmpty(url)) {
        // replace markers in template
        url = url.replace("{{ destinationID }}", AbstractApp.instance.getDestinationID());
        url = url.replace("{{ GUID }}", getGUID());

      } else {
        // no template configured, so build the URL directly
        url = "http://"+AbstractApp.instance.getDestinationID()+".cityguide.example/weather-"+getGUID()+"/?color=white";

       }
    }
    
    // 2. if we haven't got a forecast url get the "content_url" from the JSON
    //    if not exists return null

    if (StringHelper.isEmpty(url)) {
      // nulled turns an empty value into null, so callers only need a null check.
      url = StringHelper.nulled(getString("content_url",null)); //actually from the JSON, not from backend 
    }
    System.err.println("Location<"+getGUID()+">.getContentURL: returning: "+url);
    return url;
  }

  /** The URL for the photos view.
   *  "photos_url" from the JSON, else a local bundle page if enabled, else the server page.
   *  @return (never null)
   */
  public String getPhotosURL() {
    String url = null;
    // url is still null here, so this test is always true and "photos_url" is always read first.
    if (StringHelper.isEmpty(url)) {
      url = getString("photos_url", null); //actually from the JSON, not from backend
    }
    // The local page is used only when the app setting allows it and the file path resolves.
    if (StringHelper.isEmpty(url)  &&  AbstractApp.instance.getBoolean("producePhotosInBundle", false)) {

      String path = AbstractDAB.instance.getPath(getGUID(), "p.html"); 
      if (path != null) {
        url = "file://"+path;
      }
    }

    // We do not have local photos.
    // So if we are still null, then get from server.
    if (StringHelper.isEmpty(url)) {
      url = "http://"+AbstractApp.instance.getDestinationID()+".cityguide.example/exact-"+getGUID()+"/p.html";
    }
    return url;
  }

  //*******************************************************************************
  //*                                                                             *
  //=                             Garbage Collection                              =
  //*                                                                             *
  //*******************************************************************************

  public void scrubMemory() {
    // Clearing eventStartFormatted makes the next getEventInfo or getEventStartFormatted rebuild
    // both strings. Themes and the per-item cache are also dropped and rebuilt on demand.
    eventStartFormatted = null;
    if (themes != null) {
      LogHelper.debug(false, this, "scrubMemory", "this=", this);
      themes.clear();
      themes = null;
    }
    cache = null; 
  }

  /*******************************************************************************
   *                                                                             *
   =                           Items Cache (cookie-cache)                        *
   *                                                                             *
   ******************************************************************************/
  private Map<String, Object> cache;

  /**
   * Returns null both for a missing id and for an id stored with a null value.
   */
  public Object cache(String id) {
    return (cache == null ? null : cache.get(id));
  }

  public void cache(String id, Object object) {
    // The map is created only on first write, so items that never cache anything hold no map.
    if (cache == null) 
      cache = new HashMap<String, Object>();
    cache.put(id, object);
  }
  
  /*******************************************************************************
   *                                                                             *
   =                              Section Header                                 *
   *                                                                             *
   ******************************************************************************/

  public void setSectionHeader(String _sectionHeader) {
    // The leading underscore keeps this display-only key apart from the data fields read from the
    // JSON.
    setString("_sectionHeader", _sectionHeader);
  }

}//eof class
