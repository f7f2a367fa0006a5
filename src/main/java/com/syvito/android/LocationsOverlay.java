/*
 * Builds map marker overlays from a list of items, turning each item into a marker at its
 * coordinates and passing taps to a handler supplied by the caller. The constructor stores the
 * list and calls populate, after which the map library asks size and createItem for each index.
 * Items that cannot be used still get a placeholder marker, so marker indices stay aligned with
 * list indices. The nested subclasses only choose the drawable and how it is anchored, and two of
 * them always show the list returned by ItemUser.asList.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemUser;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class LocationsOverlay
        extends ItemizedOverlay {

    private Drawable marker;
    private List<? extends AbstractItem> items;
    private TapHandler tapHandler;
    private Bitmap markerBitmap;

    /**
     * Receives both the overlay and the list element at the tapped index, so one handler can serve
     * several overlays.
     */
    public interface TapHandler {

        void onTap(LocationsOverlay _locations_overlay,
                   final AbstractItem _item);
    }

    public LocationsOverlay(final List<? extends AbstractItem> _items,
                            final Drawable _marker,
                            final TapHandler _tap_handler) {
        super(_marker);

        marker = _marker;
        items = _items;
        tapHandler = _tap_handler;

        // populate reads size and createItem, and both use items, so it must run after the fields
        // are assigned; calling it earlier would dereference a null list.
        populate();
    }

    @Override
    protected OverlayItem createItem(int _i) {
        // An index past the end of the list is treated like an unusable item instead of throwing,
        // and leads to the fallback branch below.
        AbstractItem item = (_i < items.size()) ? items.get(_i) : null;
        if (!isUsable(item)) {
            LogHelper.error(true, this, "createItem", "bad LL or bad Index???");
            // The item still gets a marker, at fixed fallback coordinates and with empty texts, so
            // marker index i keeps matching list index i for onTap.
            LL fallback = new LL(0.1, 0.1);
            return new OverlayItem(
                    new GeoPoint(fallback.getLatitudeE6(), fallback.getLongitudeE6()),
                    "", "");
        }
        LL ll = item.getLL();
        return new OverlayItem(
                new GeoPoint(ll.getLatitudeE6(), ll.getLongitudeE6()),
                item.getTitle(), item.getSummary());
    }

    // markers are always drawn without a shadow
    @Override
    public void draw(Canvas _canvas, MapView _mapview, boolean _shadow) {
        super.draw(_canvas, _mapview, false);
    }

    @Override
    protected boolean onTap(int _i) {
        // Without a handler the tap is still consumed; the size check keeps an index that is no
        // longer in the list from reaching items.get.
        if (tapHandler != null && _i < items.size()) {
            tapHandler.onTap(this, items.get(_i));
        }
        // Returning true tells the map library the tap was handled.
        return true;
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * The bounds start at the intrinsic size, shifted by dx and dy; for a 32 by 32 image with
     * offsets 0 and -32 they become (0, -32, 32, 0), so the image sits above the point with its
     * bottom-left corner on it.
     */
    static Drawable makeMarkerFromResouce(int _resource_id, int _dx, int _dy) {
        Drawable marker = DAB.context.getResources().getDrawable(_resource_id);
        marker.setBounds(_dx, _dy,
                marker.getIntrinsicWidth() + _dx,
                marker.getIntrinsicHeight() + _dy);
        return marker;
    }

    public static boolean isUsable(final AbstractItem _item) {
        // A null item is never usable; otherwise the answer depends only on its LL.
        return (false == (_item == null)) ? isUsable(_item.getLL()) : false;
    }

    public static boolean isUsable(final LL _ll) {
        // True only when the LL is non-null and its isValid check passes.
        return (((false == (_ll == null)) && _ll.isValid())) ? true : false;
    }

    // --------------------------------------------------------------------------------------------- sub-class

    // Pin
    public static class Pin
            extends LocationsOverlay {

        public Pin(final List<? extends AbstractItem> _items, final TapHandler _tap_handler) {
            super(_items,
                    makeMarkerFromResouce(R.drawable.pin_blue_32, 0, -32),
                    _tap_handler);
        }
    }

    // HIMarker
    public static class HIMarker
            extends LocationsOverlay {

        public HIMarker(final List<? extends AbstractItem> _items, final TapHandler _tap_handler) {
            // boundCenterBottom re-anchors the bounds so the image's bottom centre sits on the
            // point, replacing the zero offsets given here.
            super(_items,
                    boundCenterBottom(makeMarkerFromResouce(R.drawable.hi_marker, 0, 0)),
                    _tap_handler);
        }
    }

    // HIUser
    public static class HIUser
            extends LocationsOverlay {

        public HIUser(final TapHandler _tap_handler) {
            // boundCenter places the image's centre on the point.
            super(ItemUser.asList(), boundCenter(makeMarkerFromResouce(R.drawable.hi_map_user, 0, 0)), _tap_handler);
        }
    }

    // PinFeatured
    public static class PinFeatured
            extends LocationsOverlay {

        public PinFeatured(final List<? extends AbstractItem> _items, final TapHandler _tap_handler) {
            super(_items,
                    makeMarkerFromResouce(R.drawable.pin_orange_32, 0, -32),
                    _tap_handler);
        }
    }

    // PinTour
    public static class PinTour
            extends LocationsOverlay {

        public PinTour(final List<? extends AbstractItem> _items, final TapHandler _tap_handler) {
            super(_items,
                    makeMarkerFromResouce(R.drawable.pin_orange_32, 0, -32),
                    _tap_handler);
        }
    }

    // User
    public static class User
            extends LocationsOverlay {

        public User(final TapHandler _tap_handler) {
            // For a 32 by 32 image, offsets -16 and -32 give bounds (-16, -32, 16, 0), which
            // centre it horizontally over the point with its bottom edge on it.
            super(ItemUser.asList(), makeMarkerFromResouce(R.drawable.pin_location_32, -16, -32), _tap_handler);
        }
    }
}
