package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONObject;

public class LocationDB implements Location
{
  /**
   * The location type.
   */
  protected String ltype = "listing";
  
  protected String title = "";

  /**
   * The lattitude.
   */
  protected float lat = (float)0.0;
  
  /**
   * The longitude.
   */
  protected float lon = (float)0.0;

  /**
   * The start date of the event, if this location represents an event.
   */
  protected String event_start = null;

  /**
   * The end date of the event, if this location represents an event.
   */
  protected String event_end = null;

  /**
   * The themes this location is part of.
   */
  protected ArrayList<String> theme_guids = new ArrayList<String>();

  /**
   * The header that should be shown for this item, if any.
   */
  protected String sectionHeader = null;
  
  /**
   * The optional set of flags for this location.
   */
  protected int flags = 0;
  
  /**
   * The event start sort date.
   */
  String event_start_sort = null;

  /**
   * Creates a new Location.
   *
   * @param _guid the GUID
   */
  public LocationDB(String _guid, LocationManager _manager)
  {
    this.guid = _guid;
    this.isMetric = _manager.isMetric();
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getTitle()
   */
 @Override
  public String getTitle()
  {
    return StringHelper.unnulled(this.title);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getSummary()
   */
   @Override
  public String getSummary()
  {
    return this.getString("summary", "");
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getString(java.lang.String, java.lang.String)
   */
  @Override
  public String getString(String _propertyName, String _defaultValue)
  {
    // These keys are answered from fields held on the object; every other key is read from the
    // JSON record fetched by guid. "_sectionHeader" ignores the default and can return null.
    return
      StringHelper.isSame(_propertyName, "guid") ? StringHelper.unnulled(this.guid, _defaultValue) :
      StringHelper.isSame(_propertyName, "title") ? StringHelper.unnulled(this.title, _defaultValue) :
      StringHelper.isSame(_propertyName, "event_start") ? StringHelper.unnulled(this.event_start, _defaultValue) :
      StringHelper.isSame(_propertyName, "event_end") ? StringHelper.unnulled(this.event_end, _defaultValue) :
      StringHelper.isSame(_propertyName, "_sectionHeader") ? this.sectionHeader :
      ItemJSON.getString(this.getD(), _propertyName, _defaultValue);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getInt(java.lang.String, int)
   */
  @Override
  public int getInt(String _propertyName, int _defaultValue)
  {
    return ItemJSON.getInt(this.getD(), _propertyName, _defaultValue);
  }

  public boolean getBoolean(String _propertyName, boolean _defaultValue)
  {
    return ItemJSON.getBoolean(this.getD(), _propertyName, _defaultValue);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getD()
   */
  @Override
  public JSONObject getD()
  {
    // The record is looked up on every call rather than kept here, so each property getter costs
    // one manager lookup.
    return LocationManagerDB.instance().getD(this.guid);
  }
  /**
   * Sets the section header.
   *
   * @param _sectionHeader the section header
   */
  public void setSectionHeader(String _sectionHeader)
  {
    this.sectionHeader = _sectionHeader;
  }

  /**
   * Clears the section header from the given list of location objects.
   *
   * @param _locations the locations
   */
  public static void clearSectionHeaders(List<? extends AbstractItem> _locations)
  {
    if(_locations != null)
    {
      for(AbstractItem a : _locations)
      {
        if(a instanceof LocationDB)
        {
          LocationDB l = (LocationDB)a;
          l.sectionHeader = null;
        }
      }
    }
  }
  
  /**
   * @see com.syvito.common.Location#getGUID()
   */
  private String guid;
  @Override
  public String getGUID()
  {
    return this.guid;
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#ltype()
   */
  @Override
  public String ltype()
  {
    return this.ltype;
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getLL()
   */
  @Override
  public LL getLL()
  {
    return new LL(this.lat, this.lon);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getEventStart()
   */
  @Override
  public String getEventStart()
  {
    return StringHelper.unnulled(this.event_start);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getEventStartForSort()
   */
  @Override
  public String getEventStartForSort()
  {
    // event_start_sort is filled only by buildEvent, which also fills the formatted fields, so the
    // first call here populates all three.
    if(this.event_start_sort == null) this.buildEvent();
    return this.event_start_sort;
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getEventEnd()
   */
  @Override
  public String getEventEnd()
  {
    return StringHelper.unnulled(this.event_end);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getEventDays()
   */
  @Override
  public String getEventDays()
  {
    return this.getString("event_days", "");
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#isEventOnDay(int)
   */
  @Override
  public boolean isEventOnDay(int _isoday)
  {
    String ed = this.getString("event_days", "");
    // An empty event_days means the event runs every day. Otherwise the ISO weekday number (1 to
    // 7) is matched as a substring, e.g. "135" matches days 1, 3 and 5.
    return (StringHelper.isEmpty(ed) ? true : ed.indexOf("" + _isoday) > -1);
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getEventTimes()
   */
  @Override
  public String getEventTimes()
  {
    return this.getString("event_times", "");
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getNeighbourhood()
   */
  @Override
  public String getNeighbourhood()
  {
    return this.getLocality();
  }
  
  @Override
  public String getNeighbourhoodOrLocality()
  {
    return this.getLocality();
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#isLType(java.lang.String)
   */
  @Override
  public boolean isLType(String _ltype)
  {
    return LocationHelper.isLType(this, _ltype);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getAddressShort()
   */
  @Override
  public String getAddressShort()
  {
    return LocationHelper.getAddressShort(this);
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getAddressLong(java.lang.String)
   */
  @Override
  public String getAddressLong(String _separator)
  {
    return LocationHelper.getAddressLong(this, _separator);
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getAddressLong()
   */
  @Override
  public String getAddressLong()
  {
    return LocationHelper.getAddressLong(this);
  }
  
  /** The set of themes for this location.  This is lazy loaded as needed. */
  private List<Theme> themes;
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getThemes()
   */
  @Override
  public List<Theme> getThemes()
  {
    // The themes list is built once from theme_guids and can hold null entries where a GUID has no
    // theme; scrubMemory drops it so the next call rebuilds it.
    if(this.themes == null)
    {
      this.themes = new ArrayList<Theme>();
      for(String theme_guid : this.theme_guids)
      {
        this.themes.add(ThemeManagerDB.instance().getThemeByGUID(theme_guid));
      }
    }
    return this.themes;
  }

  /**
   * Gets the hinted theme for this location.  This is an attempt to get a better theme than just the first theme in the list
   * that is not a region.
   */
  public Theme getHintedTheme()
  {
    Theme theme = null;
    List<Theme> themes = this.getThemes();
    if(!themes.isEmpty())
    {
      // if there's a hint theme, show that instead
      for(Theme t : themes)
      {
        // Priority order: the hint theme if it is not a region, then a non-region with a
        // supertheme, then any non-region, and finally the first entry even if it is a region or
        // null. Null entries are skipped in every scan.
        if(t != null && !t.isRegion() && StringHelper.isSame(t.getGUID(), Theme.getHintThemeGUID()))
        {
          theme = t;
          break;
        }
      }  
      
      // if there's a theme with a super theme, show that, otherwise fall back to the first
      // theme that's not a region
      if(theme == null)
      {
        for(Theme t : themes)
        {
            if(t == null) continue;
            if(!t.isRegion() && t.hasSupertheme())
            {
                theme = t;
                break;
            }
        }
      
        if(theme == null)
        {
            for(Theme t : themes)
            {
                if(t != null && !t.isRegion())
                {
                    theme = t;
                    break;
                }
            }
        }
        if(theme == null) theme = themes.get(0);
      }
    }
    
    return theme;
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getTheme()
   */
  @Override
  public Theme getTheme()
  {
    Theme theme = null;
    List<Theme> themes = this.getThemes();
    if(!themes.isEmpty())
    {
      // if there's a theme with a super theme, show that, otherwise fall back to the first
      // theme that's not a region
      for(Theme t : themes)
      {
        // As in getHintedTheme, null entries are skipped.
        if(t != null && !t.isRegion() && t.hasSupertheme())
        {
          theme = t;
          break;
        }
      }
      if(theme == null)
      {
        for(Theme t : themes)
        {
          if(t != null && !t.isRegion())
          {
            theme = t;
            break;
          }
        }
      }
      if(theme == null) theme = themes.get(0);
    }
    
    return theme;
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#hasTheme(com.syvito.common.Theme)
   */
  @Override
  public boolean hasTheme(Theme _theme)
  {
    boolean hasTheme = false;
    if(_theme != null)
    {
      String _theme_guid = _theme.getGUID();
      for(String theme_guid : this.theme_guids)
      {
        if(StringHelper.isSame(_theme_guid, theme_guid))
        {
          hasTheme = true;
          break;
        }
      }
    }

    return hasTheme;
  }

  /**
   * Returns this location's content.
   *
   * @return This location's content.
   */
  @Override
  public String getContent()
  {
    return this.getString("content", "");
  }

  @Override
  public boolean hasPhotos()
  {
    return this.getInt("nphotos", 0) > 0;
  }

  @Override
  public String getEMail()
  {
    return this.getString("email", "");
  }

  @Override
  public String getExtendedAddress()
  {
    return this.getString("extended_address", "");
  }

  @Override
  public String getLocality()
  {
    return this.getString("locality", "");
  }

  @Override
  public String getPhone()
  {
    return this.getString("phone", "");
  }

  @Override
  public String getPostalCode()
  {
    return this.getString("postal_code", "");
  }

  @Override
  public String getRegionState()
  {
    return this.getString("region_state", "");
  }

  @Override
  public String getStreetAddress()
  {
    return this.getString("street_address", "");
  }

  @Override
  public String getURL()
  {
    return this.getString("url", "");
  }

  @Override
  public String getBookingURL()
  {
    return this.getString("booking_url", "");
  }

  @Override
  public String getMenuURL()
  {
    return this.getString("menu_url", "");
  }

  @Override
  public String getPDFURL()
  {
    return this.getString("pdf_url", "");
  }

  @Override
  public boolean isFeatured()
  {
    // Flag bits: 1 marks an inaccurate position, 2 featured, and 4 excluded from nearby lists.
    return (this.flags & 2) != 0;
  }

  @Override
  public int getSort()
  {
    return LocationHelper.getSort(this);
  }

  @Override
  public boolean isInaccurate()
  {
    return (this.flags & 1) != 0;
  }
  
  @Override
  public boolean isEvent()
  {
    // A location counts as an event if either the start or the end date is non-empty.
    return !StringHelper.isEmpty(this.getEventStart()) || !StringHelper.isEmpty(this.getEventEnd());
  }
   
  @Override
  public boolean isIgnoreInNearby()
  {
    return (this.flags & 4) != 0;
  }

  /* Pre-formatted dates. */
  private String eventStartFormatted;
  private String eventInfo;

  /**
   * Returns the formatted start date of this location or null if it's not an event.
   */
  @Override
  public String getEventStartFormatted()
  {
    this.buildEvent();
    return this.eventStartFormatted;
  }

  /**
   * Returns the information about this event for display.
   */
  @Override
  public String getEventInfo()
  {
    this.buildEvent();
    return this.eventInfo;
  }
  
  /**
   * Builds the event-related data.
   */
  private void buildEvent()
  {
    // eventStartFormatted doubles as the "already built" marker; scrubMemory nulls it to force a
    // rebuild, but it leaves event_start_sort and eventInfo as they were.
    if(this.eventStartFormatted == null)
    {
      if(!this.isEvent())
      {
        this.eventStartFormatted = "";
        this.eventInfo = "";
      }
      else
      {
        String event_start = StringHelper.unnulled(this.event_start);
        // if there are specific event days, we need to find the first such date on or after the event_day
        // that it begins to compute the event_start_sort
        String event_days = this.getString("event_days", "");
        if(!StringHelper.isEmpty(event_days))
        {
          Date today = DateHelper.today();
          Date dt = DateHelper.parseIsoDate(event_start);
          // Clamping to today means a multi-day event that began in the past sorts by its next
          // qualifying day rather than its original start.
          if(DateHelper.isDateBeforeDate(dt, today)) dt = today;
          for(int i = 0; i < 7; ++i)
          {
            int day = DateHelper.isoWeekDay(dt);
            if(event_days.indexOf("" + day) > -1) break;
            dt = DateHelper.addDays(dt, 1);
          }
          this.event_start_sort = DateHelper.isoFormatDate(dt);
        }
        else this.event_start_sort = event_start;

        // build the event start date
        String eventStart = this.event_start_sort;
        boolean eventStartToday = false;
        if(StringHelper.isEmpty(eventStart))
        {
          this.eventStartFormatted = Translations.TODAY;
          eventStartToday = true;
        }
        else if(StringHelper.compareTo(eventStart, AbstractDAB.instance.today) <= 0)
        {
          this.eventStartFormatted = Translations.TODAY;
          eventStartToday = true;
        }
        else
        {
          this.eventStartFormatted = eventStart;
        }
        
        // The display text uses the raw event_start and event_end, not the weekday-adjusted sort
        // date; only the TODAY flag comes from the adjusted value.
        try
        {
          Calendar c0 = null;
          Date d0 = DateHelper.parseIsoDate(this.getEventStart(), null);
          if(d0 != null)
          {
            c0 = Calendar.getInstance();
            c0.setTime(d0);
          }
          
          Calendar c1 = null;
          Date d1 = DateHelper.parseIsoDate(this.getEventEnd(), null);
          if(d1 != null)
          {
            c1 = Calendar.getInstance();
            c1.setTime(d1);
          }
          
          // Both dates parsed: the format collapses shared year, month and day, e.g. start 3 Jun
          // and end 9 Jun of the same year gives the months3 entry for June, then "3 - 9, " and
          // the year.
          if(c0 != null && c1 != null)
          {
            if(c0.get(Calendar.YEAR) == c1.get(Calendar.YEAR))
            {
              if(c0.get(Calendar.MONTH) == c1.get(Calendar.MONTH))
              {
                if(c0.get(Calendar.DAY_OF_MONTH) == c1.get(Calendar.DAY_OF_MONTH))
                {
                  if(eventStartToday)
                  {
                    this.eventInfo = Translations.TODAY;
                  }
                  else
                  {
                    this.eventInfo =
                      Translations.months3[Calendar.JANUARY + c0.get(Calendar.MONTH)] + " " +
                      c0.get(Calendar.DAY_OF_MONTH) + ", " + c0.get(Calendar.YEAR);
                  }
                }
                else
                {
                  // When the start is shown as TODAY, the end day is paired with c0's month; this
                  // branch only runs when both months are equal.
                  if(eventStartToday)
                  {
                    this.eventInfo =
                      Translations.TODAY + " - " + 
                      Translations.months3[Calendar.JANUARY + c0.get(Calendar.MONTH)] + " " +
                      c1.get(Calendar.DAY_OF_MONTH) + ", " + c0.get(Calendar.YEAR);
                  }
                  else
                  {
                    this.eventInfo =
                      Translations.months3[Calendar.JANUARY + c0.get(Calendar.MONTH)] + " " +
                      c0.get(Calendar.DAY_OF_MONTH) + " - " + 
                      c1.get(Calendar.DAY_OF_MONTH) + ", " + c0.get(Calendar.YEAR);
                  }
                }
              }
              else
              {
                if(eventStartToday)
                {
                  this.eventInfo =
                    Translations.TODAY + " - " + 
                    Translations.months3[Calendar.JANUARY + c1.get(Calendar.MONTH)] + " " +
                    c1.get(Calendar.DAY_OF_MONTH) + ", " + c0.get(Calendar.YEAR);
                }
                else
                {
                  this.eventInfo =
                    Translations.months3[Calendar.JANUARY + c0.get(Calendar.MONTH)] + " " +
                    c0.get(Calendar.DAY_OF_MONTH) + " - " + 
                    Translations.months3[Calendar.JANUARY + c1.get(Calendar.MONTH)] + " " +
                    c1.get(Calendar.DAY_OF_MONTH) + ", " + c0.get(Calendar.YEAR);
                }
              }
            }
            else
            {
              // Calendar.MONTH is zero-based, so it indexes months3 directly; an out-of-range
              // value is caught below and yields the text "EXCEPTION".
              if(c0 != null) LogHelper.debug(false, this, "eventStartCalendar", "month=", Integer.valueOf(c0.get(Calendar.MONTH)), "when=", d0);
              if(c1 != null) LogHelper.debug(false, this, "eventEndCalendar", "month=", Integer.valueOf(c1.get(Calendar.MONTH)), "when=", d1);
              if(eventStartToday)
              {
                this.eventInfo =
                  Translations.TODAY + " - " + 
                  Translations.months3[Calendar.JANUARY + c1.get(Calendar.MONTH)] + " " +
                  c1.get(Calendar.DAY_OF_MONTH) + ", " + c1.get(Calendar.YEAR);
              }
              else
              {
                this.eventInfo =
                  Translations.months3[Calendar.JANUARY + c0.get(Calendar.MONTH)] + " " +
                  c0.get(Calendar.DAY_OF_MONTH) + ", " + c0.get(Calendar.YEAR) + " - " + 
                  Translations.months3[Calendar.JANUARY + c1.get(Calendar.MONTH)] + " " +
                  c1.get(Calendar.DAY_OF_MONTH) + ", " + c1.get(Calendar.YEAR);
              }
            }
          }
          else if(c0 != null)
          {
            if(eventStartToday)
            {
              this.eventInfo = Translations.TODAY;
            }
            else
            {
              this.eventInfo =
                Translations.months3[Calendar.JANUARY + c0.get(Calendar.MONTH)] + " " +
                c0.get(Calendar.DAY_OF_MONTH) + ", " + c0.get(Calendar.YEAR) + " - ";
            }
          }
          else if(c1 != null)
          {
            this.eventInfo =
              Translations.months3[Calendar.JANUARY + c1.get(Calendar.MONTH)] + " " +
              c1.get(Calendar.DAY_OF_MONTH) + ", " + c1.get(Calendar.YEAR) + " - ";
          }
        }
        catch(ArrayIndexOutOfBoundsException x)
        {
          LogHelper.error(this, "unexpected exception formatting event: " + this, x);
          this.eventInfo = "EXCEPTION";
        }
      }
    }
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#isFarFuture()
   */
  @Override
  public boolean isFarFuture()
  {
    return DateHelper.isFarFuture(this.getEventStart());
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#isExpired()
   */
  @Override
  public boolean isExpired()
  {
    return LocationHelper.isExpired(this);
  }

  /**
   * The distance from this location to the user.
   */
  public double distanceToUser = -1.0;
  
  /**
   * The distance from this location to another location, if any.
   */
  public double distanceToLocation = -1.0;
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#hasDistanceToUser()
   */
  @Override
  public boolean hasDistanceToUser()
  {
    // A negative distance means "not computed"; the field starts at -1.0.
    return this.distanceToUser >= 0.0;
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getDistanceToUser()
   */
  @Override
  public double getDistanceToUser()
  {
    return this.distanceToUser;
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#updateDistanceUser()
   */
  @Override
  public void updateDistanceUser()
  {
    this.distanceToUser = LL.computeDistanceBetween(this.getLL(), LL.getUserLocation());
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#hasDistanceToLocation()
   */
  @Override
  public boolean hasDistanceToLocation()
  {
    return this.distanceToLocation >= 0;
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getDistanceToLocation()
   */
  @Override
  public double getDistanceToLocation()
  {
    return this.distanceToLocation;
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#updateDistanceLocation(com.syvito.common.Location)
   */
  @Override
  public void updateDistanceLocation(Location _other)
  {
    this.distanceToLocation = LL.computeDistanceBetween(this.getLL(), _other.getLL());
  }

  /**
   * Returns the distance to the location to as a string.
   */
  @Override
  public String getDistanceToLocationAsString()
  {
    // A distance of zero prints as an empty string even though hasDistanceToLocation reports true
    // for it.
    return this.distanceToLocation <= 0.0 ? "" : this.isMetric ? NumberHelper.distanceAsMetric(this.distanceToLocation) : NumberHelper.distanceAsImperial(this.distanceToLocation);
  }

  /**
   * Returns the distance to the user as a string.
   */
  @Override
  public String getDistanceToUserAsString()
  {
    return this.distanceToUser <= 0.0 ? "" : this.isMetric ? NumberHelper.distanceAsMetric(this.distanceToUser) : NumberHelper.distanceAsImperial(this.distanceToUser);
  }

  private boolean isMetric;
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getIconBitmap()
   */
  @Override
  public Object getIconBitmap()
  {
    Object icon = null;

    // With has_t set, the icon is fetched per location from a URL built from the destination ID
    // and GUID; otherwise the hinted theme's icon is used, or null when there is no theme.
    if(this.getBoolean("has_t", false))
    {
      String iurl = "http://d.cityguide.example/t/" + AbstractApp.instance.getDestinationID() + "/" + this.getGUID();
      LogHelper.debug(true, this, "iurl=", iurl);
      icon = ImageManager.getImageBitmapForURL(iurl);
    }
    else
    {
      Theme theme = this.getHintedTheme();
      if(theme != null) icon = theme.getIconBitmap();
    }
    
    return icon;
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#getImageBitmap()
   */
  @Override
  public Object getImageBitmap()
  {
    return null;
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#setFavorite(boolean)
   */
  @Override
  public void setFavorite(boolean _isFavorite)
  {
    AnnotationManager.instance().setFavorite(this, _isFavorite);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#isFavorite()
   */
  @Override
  public boolean isFavorite()
  {
    return AnnotationManager.instance().isFavorite(this);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getContentURL()
   */
  @Override
  public String getContentURL()
  {
    String url = null;

    // A location with a forecast uses the weather page, from the configured template when one is
    // set and from the built-in host pattern otherwise; only when that leaves the URL empty does
    // content_url apply.
    if(!StringHelper.isEmpty(this.getString("forecast", null)))
    {
      // build the producton weather url
      url = AbstractApp.instance.getString("productionWeatherURL", null);
      if(!StringHelper.isEmpty(url))
      {
        url = url.replace("{{ destinationID }}", AbstractApp.instance.getDestinationID());
        url = url.replace("{{ GUID }}", this.getGUID());
      }
      else
      {
        url = "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/weather-" + this.getGUID() + "/?color=white";
      }
    }    
    
    // if there's no content url set.
    if(StringHelper.isEmpty(url))
    {
      // start the url off from the content url string
      url = StringHelper.nulled(this.getString("content_url", null));

      // if the url starts with l then it is a local bundled file
      if(StringHelper.startsWith(url, "l/"))
      {
        url = "file://" + AbstractDAB.instance.getCurrentFile(url);
      }
    }

    System.err.println("Location<" + this.getGUID() + ">.getContentURL: returning: " + url);
    return url;
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#getPhotosURL()
   */
  @Override
  public String getPhotosURL()
  {
    String url = null;
    
    if(StringHelper.isEmpty(url)) url = this.getString("photos_url", null);

    // Order of precedence: photos_url, then the bundled p.html when producePhotosInBundle is set
    // and the path resolves, then the remote page.
    if(StringHelper.isEmpty(url) && AbstractApp.instance.getBoolean("producePhotosInBundle", false))
    {
      String path = AbstractDAB.instance.getPath(this.getGUID(), "p.html");
      if(path != null) url = "file://" + path;
    }

    if(StringHelper.isEmpty(url))
    {
      url = "http://" + AbstractApp.instance.getDestinationID() + ".cityguide.example/exact-" + this.getGUID() + "/p.html";
    }
     
    return url;
  }
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#scrubMemory()
   */
  @Override
  public void scrubMemory()
  {
    this.eventStartFormatted = null;
            
    if(this.themes != null)
    {
      LogHelper.debug(false, this, "scrubMemory", "this=", this);
      this.themes.clear();
      this.themes = null;
    }
     
    this.cache = null;
  }
  
  /**
   * Stores objects in the cache that should be cleared when scrubMemory is called.
   */
  private Map<String, Object> cache;
  
  /* (non-Javadoc)
   * @see com.syvito.common.Location#cache(java.lang.String)
   */
  @Override
  public Object cache(String id)
  {
    return this.cache == null ? null : this.cache.get(id);
  }

  /* (non-Javadoc)
   * @see com.syvito.common.Location#cache(java.lang.String, java.lang.Object)
   */
  @Override
  public void cache(String id, Object object)
  {
    // The cache map is created on first put and discarded by scrubMemory, so stored entries do not
    // survive a scrub.
    if(this.cache == null) this.cache = new HashMap<String, Object>();
    this.cache.put(id, object);
  }
  
}
