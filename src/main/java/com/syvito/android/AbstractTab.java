/*
 * Base for the app's tabs, each built from a JSON description, with a factory that maps the
 * description's id to a concrete tab subclass. Every constructed tab joins a static registry.
 * Static state holds the current tab and a pending navigation target (tab plus location), and
 * static fields hold the singleton-style tabs. Each tab keeps its own theme drill-down state
 * (subthemes, stack, selected theme) and a lazily built location list that is dropped whenever the
 * theme or current tab changes. Nested adapters reshape Location items into list rows with section
 * headers and multi-line summaries.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.syvito.clients.ActivityHIEHome;
import com.syvito.clients.ActivityHIHome2014;
import com.syvito.clients.NSItemAdapterForTab;
import com.syvito.clients.TabCBARegions;
import com.syvito.clients.TabCCFeed;
import com.syvito.clients.TabCCHTML;
import com.syvito.clients.TabCCLogin;
import com.syvito.clients.TabCCSettings;
import com.syvito.clients.TabCCSubmit;
import com.syvito.clients.TabHIAnnouncements;
import com.syvito.clients.TabHIBus;
import com.syvito.clients.TabHIDetail;
import com.syvito.clients.TabHIEHome;
import com.syvito.clients.TabHIEJobs;
import com.syvito.clients.TabHIEWhatsOn;
import com.syvito.clients.TabHIFeedback;
import com.syvito.clients.TabHIFerry;
import com.syvito.clients.TabHIHome;
import com.syvito.clients.TabHIListings;
import com.syvito.clients.TabHIMainOptions;
import com.syvito.clients.TabHIMainSocialMedia;
import com.syvito.clients.TabHIMainTransportation;
import com.syvito.clients.TabHIMap;
import com.syvito.clients.TabHIRate;
import com.syvito.clients.TabHISearch;
import com.syvito.clients.TabHISpecialOffers;
import com.syvito.clients.TabHIWeb;
import com.syvito.clients.TabHIWhatsOn;
import com.syvito.clients.TabPSAirport;
import com.syvito.clients.TabPSContest;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemGeneric;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public abstract class AbstractTab extends ItemJSON
{
  /**
   * Resource ID of a bundled icon. getIconBitmap uses it only when iconImage is null and the ID is
   * above -1.
   */
  public int iconID;
  public String iconImage;

  private static ArrayList<AbstractTab> allTabs = new ArrayList<AbstractTab>();

  public AbstractTab (JSONObject _tabd, int _iconID)
  {
    super(_tabd);
    iconID = _iconID;
    // The remote icon path is read only when this config flag is set. "image_path" is tried first,
    // and "iconImage" is the fallback when that is empty.
    if (App.instanceApp.getBoolean("droid.ActivityTopList.iconClient", false))
    {
      iconImage = getString(_tabd, "image_path", null);
      if (StringHelper.isEmpty(iconImage)) 
        iconImage = getString(_tabd, "iconImage", null);
    }
    // Registration happens in the constructor, so every subclass instance joins allTabs in
    // construction order, including tabs not returned by createTab.
    allTabs.add(this);
  }


  /**
   * Clears cached navigation state only. cbaRegion, the icon fields and the item adapter are kept.
   */
  private void _resetTab ()
  {
    currentThemes = null;
    currentThemeStack = null;
    locations = null;
    theme = null;
    location = null;
  }

  /**
   * An instance method that walks the static registry, so calling it on any tab resets every tab,
   * itself included.
   */
  private void _resetAllTabs ()
  {
    for (AbstractTab at : allTabs)
    {
      at._resetTab();
    }
  }

  /**
   * Static handles to singleton-style tabs, assigned by createTab when the matching id is seen. A
   * later description with the same id replaces the earlier handle.
   */
  public static TabWelcome tabWelcome = null;
  public static TabThemes tabThemes = null;
  public static TabRegions tabRegions = null;
  public static TabCoupons tabCoupons = null;
  public static TabEvents tabEvents = null;
  public static TabNearbyLocation tabNearbyLocation = null;
  public static TabNearby tabNearby = null;
  public static TabShare tabShare = null;
  public static TabSettings tabSettings = null;
  public static TabSearch tabSearch = null;
  public static TabFavorites tabFavorites = null;

  /**
   * Returns null for unknown ids and for a TwitterTab whose userid is empty or unreadable.
   * Branches are tested in order, and the first matching id wins.
   */
  public static AbstractTab createTab (JSONObject _tabd)
  {
    String id = getString(_tabd, "id", null);
    // 8 is the length of "Android-", so "Android-SearchTab" is handled as "SearchTab".
    if (StringHelper.startsWith(id, "Android-")) id = id.substring(8);  
    AbstractTab at = null;
    if (StringHelper.isSame("WelcomeTab", id))
    {
      at = tabWelcome = new TabWelcome(_tabd);
    } else if (StringHelper.isSame("ThemesListingTab", id))
    {
      at = tabThemes = new TabThemes(_tabd);
    } else if (StringHelper.isSame("ThemesTourTab", id))
    {
      at = new TabTours(_tabd);
    } else if (StringHelper.isSame("ThemesRegionTab", id))
    {
      at = tabRegions = new TabRegions(_tabd);
    } else if (StringHelper.isSame("ThemesCouponTab", id))
    {
      // Both the singular and plural coupon ids produce a TabCoupons and set tabCoupons.
      at = tabCoupons = new TabCoupons(_tabd);
    } else if (StringHelper.isSame("ThemesCouponsTab", id))
    {
      at = tabCoupons = new TabCoupons(_tabd);
    } else if (StringHelper.isSame("MobileTab", id))
    {
      at = new TabMobile(_tabd);
    } else if (StringHelper.isSame("ThemesNamedTab", id))
    {
      at = new TabNamed(_tabd);
    } else if (StringHelper.isSame("HTMLTab", id))
    {
      at = new TabHTML(_tabd);
    } else if (StringHelper.isSame("TwitterTab", id))
    {
      // A missing or unreadable userid lands in the catch, which logs the error and leaves at
      // null.
      try
      {
        String userid = _tabd.getString("userid");
        if (StringHelper.isNotEmpty(userid))
        {
          // Rewrites the description in place so that TabHTML reads a "url" built from the mobile
          // Twitter base plus the userid.
          _tabd.put("url", "https://mobile.twitter.com/" + userid);
          at = new TabHTML(_tabd);
        }
      } catch (JSONException _ex)
      {
        LogHelper.error(true, null, "unexpected exception creating twitter page", _ex);
      }
    } else if (StringHelper.isSame("YouTubeTab", id))
    {
      at = new TabYouTube(_tabd);
    } else if (StringHelper.isSame("VideosTab", id))
    {
      at = new TabVideos(_tabd);
    } else if (StringHelper.isSame("EventsTab", id))
    {
      at = tabEvents = new TabEvents(_tabd);
    } else if (StringHelper.isSame("ThemesEventsTab", id))
    {
      at = tabEvents = new TabEvents(_tabd);
    } else if (StringHelper.isSame("NearbyLocationTab", id))
    {
      // Two tabs are built from the same description. Only TabNearby is returned, but both
      // register in allTabs, and the location variant is reachable only through tabNearbyLocation.
      tabNearbyLocation = new TabNearbyLocation(_tabd);
      at = tabNearby = new TabNearby(_tabd);
    } else if (StringHelper.isSame("WelcomeTab", id))
    {
      at = new TabWelcome(_tabd);
    } else if (StringHelper.isSame("SMCommentTab", id))
    {
      at = tabShare = new TabShare(_tabd);
    } else if (StringHelper.isSame("SettingsTab", id))
    {
      at = tabSettings = new TabSettings(_tabd);
    } else if (StringHelper.isSame("SearchTab", id))
    {
      at = tabSearch = new TabSearch(_tabd);
    } else if (StringHelper.isSame("FavoritesLocationTab", id))
    {
      at = tabFavorites = new TabFavorites(_tabd);
    } else if (StringHelper.isSame("PSContestTab", id))
    {
      at = new TabPSContest(_tabd);
    } else if (StringHelper.isSame("PSAirportTab", id))
    {
      at = new TabPSAirport(_tabd);
    } else if (StringHelper.isSame(TabCBARegions.TAB_ID, id))
    {
      at = new TabCBARegions(_tabd);
        
    } else if (StringHelper.isSame(TabPlaylist.TAB_ID, id))
    {
      at = new TabPlaylist(_tabd);
    } else if (StringHelper.isSame("PhoneTab", id))
    {
      at = new TabPhone(_tabd);
    } else if (StringHelper.isSame("EMailTab", id))
    {
      at = new TabEMail(_tabd);
    } else if (StringHelper.isSame("FeedTab", id))
    {
      at = new TabFeed(_tabd);
    } else if (StringHelper.isSame("CCHTML", id))
    {
      at = new TabCCHTML(_tabd);
    } else if (StringHelper.isSame("CCSettings", id))
    {
      at = new TabCCSettings(_tabd);
    } else if (StringHelper.isSame("CCSubmit", id))
    {
      // The group value is written into the JSON before construction so that the TabCCSubmit
      // constructor sees it.
      ItemJSON.setString(_tabd, "group", "Submit");
      at = new TabCCSubmit(_tabd);
    } else if (StringHelper.isSame("CCLogin", id))
    {
      at = new TabCCLogin(_tabd);
    } else if (StringHelper.isSame("CCFeed", id))
    {
      at = new TabCCFeed(_tabd);
      // HI
    } else if (StringHelper.isSame(TabHIAnnouncements.TAB_ID, id))
    {
      at = new TabHIAnnouncements(_tabd);
    } else if (StringHelper.isSame(TabHIBus.TAB_ID, id))
    {
      at = new TabHIBus(_tabd);
    } else if (StringHelper.isSame(TabHIFerry.TAB_ID, id))
    {
      at = new TabHIFerry(_tabd);
    } else if (StringHelper.isSame(TabHISpecialOffers.TAB_ID, id))
    {
      at = new TabHISpecialOffers(_tabd);
    } else if (StringHelper.isSame(TabHIEWhatsOn.TAB_ID, id))
    {
      at = new TabHIEWhatsOn(_tabd);
    } else if (StringHelper.isSame(TabHIEJobs.TAB_ID, id))
    {
      at = new TabHIEJobs(_tabd);
    } else if (StringHelper.isSame(TabHIWhatsOn.TAB_ID, id))
    {
      at = new TabHIWhatsOn(_tabd);
    } else if (StringHelper.isSame(TabHIListings.TAB_ID, id))
    {
      at = new TabHIListings(_tabd);
    } else if (StringHelper.isSame(TabHIWeb.TAB_ID, id))
    {
      at = new TabHIWeb(_tabd);
    } else if (StringHelper.isSame(TabHIDetail.TAB_ID, id))
    {
      at = new TabHIDetail(_tabd);
    } else if (StringHelper.isSame("HIMainTransportationTab", id))
    {
      at = new TabHIMainTransportation(_tabd);
    } else if (StringHelper.isSame("HIMainSocialMediaTab", id))
    {
      at = new TabHIMainSocialMedia(_tabd);
    } else if (StringHelper.isSame("HIMainOptionsTab", id))
    {
      at = new TabHIMainOptions(_tabd);
    } else if (StringHelper.isSame(TabHISearch.TAB_ID, id))
    {
      at = new TabHISearch(_tabd);
    } else if (StringHelper.isSame(TabHIMap.TAB_ID, id))
    {
      at = new TabHIMap(_tabd);
    } else if (StringHelper.isSame(TabHIRate.TAB_ID, id))
    {
      at = new TabHIRate(_tabd);
    } else if (StringHelper.isSame(TabHIFeedback.TAB_ID, id))
    {
      at = new TabHIFeedback(_tabd);
    } else if (StringHelper.isSame(ActivityHIHome2014.TAB_ID, id))
    {
      at = new TabHIHome(_tabd);
    } else if (StringHelper.isSame(ActivityHIEHome.TAB_ID, id))
    {
      at = new TabHIEHome(_tabd);
    } else
    {
      // Unrecognised ids are only logged, and the method returns null.
      LogHelper.debug(false, "unused tab", "id=", id, "title=", getString(_tabd, "id", null));
    }
    return at;
  }

  private static AbstractTab currentTab = null;

  /**
   * Dropping the cached locations forces the next getLocations call to rebuild them for this tab.
   */
  public void makeCurrentTab ()
  {
    currentTab = this;
    this._clearLocations();
  }

  public static AbstractTab getCurrentTab () { return currentTab; }

  public void handleGoToTab ()
  { this.handleGoToTab(null); }

  /**
   * Clears this tab's fields, then resets every registered tab, then stores the location as the
   * pending navigation target. navigateToTab itself is left as it was, and passing null clears the
   * pending location.
   */
  public void handleGoToTab (Location _nextLocation)
  {
    currentThemes = null;
    currentThemeStack = null;
    locations = null;
    theme = null;
    _resetAllTabs();
    LogHelper.debug(false, this, "handleGoToTab", "_nextLocation=", _nextLocation);
    navigateToTabLocation = _nextLocation;
  }

  public String getNoResultsMessage ()
  { return "No Results"; }

  public static void setNavigateToTab (AbstractTab _tab)
  {
    navigateToTab = _tab;
  }

  public static void setNavigateToTab (AbstractTab _tab, Location _location)
  {
    navigateToTab = _tab;
    navigateToTabLocation = _location;
  }

  public static void setNavigateToLocation (String _locationGUID)
  {
    // An unknown GUID yields null, which the overload logs and ignores.
    setNavigateToLocation(LocationManager.instance().findLocationWithGUID(_locationGUID));
  }

  // picks the first tab that supports navigating to the location
  public static void setNavigateToLocation (Location _location)
  {
    if (_location == null)
    {
      LogHelper.error(AbstractTab.class, "setNavigateToLocation: _location not found / is NULL");
      return;
    }
    // The first tab, in construction order, whose isNavigationSupportedForLocation returns true
    // wins. The base version returns false, so only overriding subclasses can match. When none
    // match, the previous target is left unchanged.
    for (AbstractTab abstractTab : allTabs)
    {
      if (abstractTab.isNavigationSupportedForLocation(_location))
      {
        navigateToTab = abstractTab;
        navigateToTabLocation = _location;
        return;
      }
    }
    LogHelper.error(AbstractTab.class, "setNavigateToLocation: location.LTYPE not found. location=" + _location);
  }

  public static AbstractTab getNavigateToTab ()
  { return navigateToTab; }

  public static Location getNavigateToTabLocation ()
  { return navigateToTabLocation; }

  public static boolean hasNavigateToTab ()
  { return (navigateToTab != null); }

  /**
   * Clears the tab and the location together, so hasNavigateToTab reports false afterwards.
   */
  public static void clearNavigateToTab ()
  {
    navigateToTab = null;
    navigateToTabLocation = null;
  }

  private static AbstractTab navigateToTab = null;
  private static Location navigateToTabLocation = null;

  /**
   * Default is false, which keeps a tab from ever being chosen by setNavigateToLocation.
   */
  public boolean isNavigationSupportedForLocation (Location _l)
  {
    return false;
  }

  // section headers by location GUID, filled by getLocationsForEventTheme
  protected static HashMap<String, String> headerd;

  /**
   * Sorts the theme's locations by event start, skips expired ones, and records a header only for
   * the first location of each run of equal formatted starts. For starts Mon, Mon, Tue, headers
   * are stored for the first and third GUIDs. headerd is static and replaced on every call, so the
   * last call made by any tab decides the headers.
   */
  protected List<Location> getLocationsForEventTheme (Theme _theme)
  {
    _theme.orderLocationsByEventStart();
    ArrayList<Location> locations = new ArrayList<Location>();
    headerd = new HashMap<String, String>();
    String currentStart = null;
    for (Location l : _theme.getLocations())
    {
      if (l.isExpired()) continue;
      String start = l.getEventStartFormatted();
      if (StringHelper.isSame(start, currentStart) == false)
      {
        headerd.put(l.getGUID(), currentStart = start);
      }
      locations.add(l);
    }
    return locations;
  }

  /**
   * Wraps each item so that event Locations expose their section header and an event-style
   * summary. Other items fall through to the wrapped item's own values.
   */
  protected static class ItemAdapterForEventsTab implements AbstractItemAdapter
  {
    @Override
    public AbstractItem adaptItem (AbstractItem _item)
    {
      return new ItemGeneric(_item)
      {
        @Override
        public String getString (String _key, String _default)
        {
          if (_item instanceof Location == false) return super.getString(_key, _default);
          if (StringHelper.isSame(_key, "_sectionHeader") == false) return super.getString(_key, _default);
          Location l = (Location)_item;
          if (l.isEvent() == false) return super.getString(_key, _default);
          // HashMap.get returns null for events that do not start a new group, which means "no
          // header" for that row. Headers come from the latest getLocationsForEventTheme call.
          return (headerd == null ? super.getString(_key, _default) : headerd.get(l.getGUID()));
        }

        @Override
        public String getSummary ()
        {
          if (_item instanceof Location)
          {
            Location l = (Location)_item;
            String ed = l.getEventDays();
            // With event days, the summary is built as event info, the formatted days in
            // parentheses, a newline, then the location summary. Without event days, it is event
            // info, a newline, then the summary.
            return (StringHelper.isNotEmpty(ed) ?
                    l.getEventInfo() + " (" + DateHelper.formatIsodays(ed, true) + ")" + "\n" + l.getSummary() :
                    l.getEventInfo() + "\n" + l.getSummary());
          }
          return _item.getSummary();
        }
      };
    }
  }

  /**
   * Non-Location items pass through untouched. Locations become an ItemGeneric whose summary is a
   * newline-joined block of lines chosen by location type.
   */
  protected static class ItemAdapterForTab implements AbstractItemAdapter
  {
    @Override
    public AbstractItem adaptItem (AbstractItem _item)
    {
      if (_item instanceof Location)
      {
        ItemGeneric ig = new ItemGeneric(_item);
        Location l = (Location)_item;
        ArrayList<String> summary = new ArrayList<String>();
        // The summary is cut by truncateAtWord at 120, and its newlines become spaces so that it
        // fills exactly one line of the joined block.
        ig.summary = StringHelper.truncateAtWord(l.getSummary(), 120);
        ig.summary = ig.summary.replace('\n', ' ');
        // Events show three lines: event info (with formatted days when present), long address,
        // and summary. Listings and coupons show the address only when the location is not marked
        // inaccurate. All other types show only the summary.
        if (l.isEvent())
        {
          String ed = l.getEventDays();
          summary.add(StringHelper.isNotEmpty(ed) ? l.getEventInfo() + " (" + DateHelper.formatIsodays(ed, true) + ")" : l.getEventInfo());
          summary.add(l.getAddressLong());
          summary.add(ig.summary);
        } else if (StringHelper.isSame(l.ltype(), "listing"))
        {
          if (l.isInaccurate() == false) summary.add(l.getAddressLong());
          summary.add(ig.summary);
        } else if (StringHelper.isSame(l.ltype(), "coupon"))
        {
          if (l.isInaccurate() == false) summary.add(l.getAddressLong());
          summary.add(ig.summary);
        } else
        {
          summary.add(ig.summary);
        }
        ig.summary = StringHelper.join(summary, "\n");
        _item = ig;
      }
      return _item;
    }
  }

  /**
   * Chosen per tab during construction. Field initialisers run after super(_tabd) and before the
   * constructor body.
   */
  private AbstractItemAdapter locationsListItemAdpater = itemAdapterFactory(App.instance.getDestinationID());

  public static AbstractItemAdapter itemAdapterFactory (String _destinationID)
  {
    // The nshawaii destination gets NSItemAdapterForTab, and every other destination gets
    // ItemAdapterForTab.
    if (App.isDestination_nshawaii()) return new NSItemAdapterForTab();
    return new ItemAdapterForTab();
  }

  public AbstractItemAdapter getLocationsListItemAdpater ()
  { return locationsListItemAdpater; }

  public void setLocationsListItemAdpater (AbstractItemAdapter _locationsListItemAdpater)
  { locationsListItemAdpater = _locationsListItemAdpater; }

  /**
   * Subthemes at the current drill-down level. While null, getThemes falls back to _getRootThemes.
   */
  private ArrayList<Theme> currentThemes = null;
  private ArrayList<Theme> currentThemeStack = null;

  public boolean needsDB ()
  {
    return true;
  }

  /**
   * The base returns null, so getThemes yields null for tabs that neither override this nor
   * receive subthemes.
   */
  protected List<Theme> _getRootThemes ()
  { return null; }

  protected Theme theme;

  public boolean isOK ()
  {
    return true;
  }

  public boolean isSearch ()
  {
    return false;
  }

  public boolean isTour ()
  {
    return false;
  }

  public List<Theme> getThemes ()
  {
    return (currentThemes == null ? _getRootThemes() : currentThemes);
  }

  public Theme getTheme ()
  { return theme; }

  public List<Theme> getThemeStack ()
  { return currentThemeStack; }

  /**
   * Acts only when the reference changes. It then drops the cached locations and updates the theme
   * hint GUID, which is set to null for a null theme.
   */
  public void setTheme (Theme _theme)
  {
    if (_theme != theme)
    {
      theme = _theme;
      _clearLocations();
      if (_theme != null)
        Theme.setHintThemeGUID(_theme.getGUID());
      else
        Theme.setHintThemeGUID(null);
    }
  }

  /**
   * currentThemes is replaced only when _subthemes is non-null, and otherwise keeps its previous
   * value. The stack is rebuilt as a copy of _stack with _theme appended, so stack [A, B] with
   * theme C becomes [A, B, C].
   */
  public void setThemeDetails (Theme _theme, List<Theme> _stack, List<Theme> _subthemes)
  {
    LogHelper.debug(false, this, "setThemeDetails", "_theme=", _theme, "_stack=", _stack, "_subthemes=", _subthemes);
    this.setTheme(_theme);
    if (_subthemes == null)
    {
      currentThemeStack = null;
    } else
    {
      currentThemes = new ArrayList<Theme>();
      currentThemes.addAll(_subthemes);
    }
    currentThemeStack = new ArrayList<Theme>();
    if (_stack != null) currentThemeStack.addAll(_stack);
    if (_theme != null) currentThemeStack.add(_theme);
  }

  /**
   * Builds the list lazily and caches it. When _getLocations returns null, a fresh empty list is
   * returned and nothing is cached, so the next call tries again.
   */
  public List<Location> getLocations ()
  {
    if (locations == null)
    {
      locations = _getLocations();
    }

    // never hand out null; the empty list is not cached
    if (locations == null)
    {
      LogHelper.debug(true, this, "getLocations: SANITY ERROR: this.locations == null");
      LogHelper.debug(true, this, "getLocations: Applying Bandaid");
      return new ArrayList<Location>();
    }
    
    return locations;
  }

  private List<Location> locations;

  protected void _clearLocations ()
  {
    locations = null;
  }

  /**
   * With no theme selected, this returns null, which getLocations turns into an empty list.
   * Otherwise the theme's locations are ordered first and the theme's list is returned.
   */
  protected List<Location> _getLocations ()
  {
    List<Location> locations = null;
    Theme t = this.getTheme();
    LogHelper.debug(false, this, "_getLocations", "theme=", t, "themeStack=", currentThemeStack);    
    
    if (t == null)
    {
      LogHelper.debug(true, this, "_getLocations: SANITY ERROR: this.theme == null");
    }
    else
    {
      t.orderLocations();
      locations = t.getLocations();
    }
        
    return locations;
  }

  protected Location location;

  public void setLocation (Location _location)
  {
    location = _location;
  }

  public Location getLocation ()
  {
    return location;
  }
  
  /**
   * Not cleared by _resetTab or handleGoToTab, so it survives tab switches.
   */
  protected Location cbaRegion;
  public void setCBARegion (Location _location)
  {
    cbaRegion = _location;
  }
  public Location getCBARegion ()
  {
    return cbaRegion;
  }

  public boolean showUrlAsContent ()
  {
    return false;
  }

  /**
   * A remote iconImage takes precedence and is loaded with a maxWidth from config (default -1).
   * Otherwise the bundled resource is decoded. The result is null when neither is available.
   */
  @Override
  public Object getIconBitmap ()
  {
    Object o = null;
    if (iconImage != null)
    {
      AbstractDAB.LoadImageParamaters lip = new AbstractDAB.LoadImageParamaters();
      lip.maxWidth = App.instanceApp.getInt("droid.ActivityTopList.iconWidth", -1);
      o = DAB.instance.loadImage(iconImage, lip);
    } else if (iconID > -1)
    {
      o = BitmapFactory.decodeResource(DAB.context.getResources(), iconID);
    }
    return o;
  }

  @Override
  public String getSummary ()
  {
    return null;
  }

  @Override
  public String getContent ()
  {
    return null;
  }

  @Override
  public String getDistanceToUserAsString ()
  {
    return null;
  }

  @Override
  public LL getLL ()
  {
    return null;
  }

  /**
   * Each subclass decides how its screen is opened from the given activity.
   */
  public abstract void startActivity (Activity _activity);

  // sets the activity title from the intent's title extra, falling back to the activity's own intent
  public static void commonActivityIntentSetup (Activity _activity, Intent _intent)
  {
    Intent intent = (_intent == null ? _activity.getIntent() : _intent);
    String title = intent.getStringExtra(IKEY_TITLE);
    // The title gets two leading spaces. A missing or empty extra leaves the activity title
    // unchanged.
    if (StringHelper.isNotEmpty(title)) _activity.setTitle("  " + title);
  }

  /**
   * Intent extra keys shared by tab activities. IKEY_TITLE is the key read by
   * commonActivityIntentSetup.
   */
  public static final String IKEY_PATH = "AbstractTab.path";
  public static final String IKEY_GUID = "AbstractTab.guid";
  public static final String IKEY_TITLE = "AbstractTab.title";
  public static final String IKEY_INDEX = "AbstractTab.index";
  public static final String IKEY_SUMMARY = "AbstractTab.summary";
  public static final String IKEY_URL = "AbstractTab.url";
  public static final String IKEY_IS_WHITE = "AbstractTab.is_white";
  public static final String IKEY_IS_SEARCH = "AbstractTab.is_search";
  public static final String IKEY_PUSH = "AbstractTab.push";
}
