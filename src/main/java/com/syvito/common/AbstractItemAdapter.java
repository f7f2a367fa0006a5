package com.syvito.common;

/**
 * Turns an item into the item a list shows for it, e.g. one with a different summary.
 */
public interface AbstractItemAdapter {

  /**
   * An ItemGeneric with summary set gives such an item, since every other call still reaches the
   * original.
   */
  public abstract AbstractItem adaptItem(AbstractItem _item);

}
