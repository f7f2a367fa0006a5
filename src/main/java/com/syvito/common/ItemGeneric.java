/*
 * Holds no state of its own besides the optional summary, so identity, location, text and images
 * all come from the wrapped item. Setting summary back to null restores the wrapped summary.
 */
package com.syvito.common;

/**
 * Wraps another item and passes every call on to it. Subclasses override single methods; a
 * non-null summary replaces the wrapped item's summary.
 */
public class ItemGeneric implements AbstractItem {

    /**
     * Every forwarding method dereferences this, so a null item fails on the first call.
     */
    protected AbstractItem item;

    public String summary;

    public ItemGeneric(AbstractItem _item) {
        item = _item;
    }

    @Override
    public String getGUID() {
        return item.getGUID();
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    @Override
    public String getSummary() {
        // An empty string still overrides; for example, summary "" hides the wrapped summary, and
        // only null falls through.
        return (summary != null) ? summary : item.getSummary();
    }

    @Override
    public String getContent() {
        return item.getContent();
    }

    @Override
    public String getString(String _key, String _default) {
        return item.getString(_key, _default);
    }

    @Override
    public LL getLL() {
        return item.getLL();
    }

    @Override
    public Object getIconBitmap() {
        return item.getIconBitmap();
    }

    @Override
    public Object getImageBitmap() {
        return item.getImageBitmap();
    }

    @Override
    public String getDistanceToUserAsString() {
        return item.getDistanceToUserAsString();
    }
}
