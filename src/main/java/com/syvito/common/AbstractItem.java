package com.syvito.common;

/**
 * An item shown in lists and on maps: a place, event, theme, tab or schedule entry.
 */
public interface AbstractItem {

  public abstract String getGUID();

  public abstract String getTitle();

  public abstract String getSummary();

  public abstract String getContent();

  public abstract String getString(final String _key, final String _default);

  /**
   * May be null when the item has no position, as with ItemJSON and ItemUser.
   */
  public abstract LL getLL();

  public abstract Object getIconBitmap();

  public abstract Object getImageBitmap();

  public abstract String getDistanceToUserAsString();

}
