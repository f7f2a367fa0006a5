/*
 * Declares the contract for a place or event item, extending AbstractItem and redeclaring several
 * of its accessors. The methods expose the raw JSON record, type checks, a per-item key-value
 * cache, themes, link and address strings, distances, listing flags and event timing. Distances
 * follow an update-then-read pattern: update methods return nothing and the value is read through
 * separate getters and has-checks.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

public interface Location extends AbstractItem {

  public abstract JSONObject getD();

  public abstract boolean isLType(final String _ltype);

  public abstract String ltype();

  /**
   * With the overload below this forms a per-item store: this one puts a value under a key, the
   * other returns it.
   */
  public abstract void cache(final String _key, final Object _value);

  public abstract Object cache(final String _key);

  public abstract boolean hasPhotos();

  public abstract Theme getTheme();

  public abstract List<Theme> getThemes();

  public abstract boolean hasTheme(final Theme _theme);

  public abstract int getInt(final String _key, final int _default);

  public abstract String getURL();

  public abstract String getMenuURL();

  public abstract String getPDFURL();

  public abstract String getBookingURL();

  public abstract String getContentURL();

  public abstract String getPhotosURL();

  public abstract boolean isInaccurate();

  public abstract boolean isExpired();

  public abstract String getAddressLong();

  public abstract String getAddressLong(final String _separator);

  public abstract String getAddressShort();

  public abstract String getExtendedAddress();

  public abstract String getStreetAddress();

  public abstract String getNeighbourhood();

  public abstract String getNeighbourhoodOrLocality();

  public abstract String getLocality();

  public abstract String getRegionState();

  public abstract String getPostalCode();

  public abstract String getPhone();

  public abstract String getEMail();

  @Override
  public abstract LL getLL();

  @Override
  public abstract Object getIconBitmap();

  @Override
  public abstract String getDistanceToUserAsString();

  public abstract String getDistanceToLocationAsString();

  /**
   * Returns nothing; the resulting distance is read through getDistanceToUser, and
   * hasDistanceToUser tells whether there is one.
   */
  public abstract void updateDistanceUser();

  public abstract double getDistanceToUser();

  public abstract boolean hasDistanceToUser();

  /**
   * Takes the reference location as argument; the result is read back through
   * getDistanceToLocation and hasDistanceToLocation.
   */
  public abstract void updateDistanceLocation(final Location _location);

  public abstract double getDistanceToLocation();

  public abstract boolean hasDistanceToLocation();

  @Override
  public abstract String getContent();

  @Override
  public abstract String getSummary();

  @Override
  public abstract String getGUID();

  public abstract boolean isFavorite();

  public abstract void setFavorite(final boolean _is_favorite);

  public abstract int getSort();

  public abstract boolean isIgnoreInNearby();

  public abstract boolean isFeatured();

  @Override
  public abstract String getTitle();

  public abstract boolean isEvent();

  public abstract String getEventInfo();

  public abstract String getEventStart();

  public abstract String getEventStartForSort();

  public abstract String getEventStartFormatted();

  public abstract String getEventEnd();

  public abstract String getEventTimes();

  /**
   * The day is given as an ISO weekday number (1 = Monday ... 7 = Sunday).
   */
  public abstract boolean isEventOnDay(final int _isoday);

  public abstract String getEventDays();

  public abstract boolean isFarFuture();

  public abstract void scrubMemory();

}
