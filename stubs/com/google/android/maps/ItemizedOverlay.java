// Stand-in for Google Maps v1 ItemizedOverlay: keeps the items made by createItem, draws the marker at each
// item's point and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable _defaultMarker) {
        defaultMarker = _defaultMarker;
    }

    protected abstract Item createItem(int _i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
    }

    /**
     * Bounds the marker so its bottom centre sits on the item's point.
     */
    protected static Drawable boundCenterBottom(Drawable _marker) {
        int w = _marker.getIntrinsicWidth();
        int h = _marker.getIntrinsicHeight();
        _marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return _marker;
    }

    /**
     * Bounds the marker so its centre sits on the item's point.
     */
    protected static Drawable boundCenter(Drawable _marker) {
        int w = _marker.getIntrinsicWidth();
        int h = _marker.getIntrinsicHeight();
        _marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return _marker;
    }

    /**
     * The shadow pass draws nothing; the normal pass draws the marker at each item's point.
     */
    @Override
    public void draw(Canvas _canvas, MapView _mapView, boolean _shadow) {
        // The library draws each marker's shadow in the shadow pass; this stub skips it.
        if (_shadow || defaultMarker == null) {
            return;
        }
        Point p = new Point();
        for (Item item : items) {
            _mapView.getProjection().toPixels(item.point, p);
            _canvas.save();
            _canvas.translate(p.x, p.y);
            defaultMarker.draw(_canvas);
            _canvas.restore();
        }
    }

    protected boolean onTap(int _index) {
        return false;
    }

    /**
     * Hands the tap to onTap(index) for the last drawn (topmost) marker under the point.
     */
    @Override
    public boolean onTap(GeoPoint _point, MapView _mapView) {
        if (defaultMarker == null) {
            return false;
        }
        Point tap = _mapView.getProjection().toPixels(_point, null);
        Point p = new Point();
        Rect bounds = defaultMarker.getBounds();
        for (int i = items.size() - 1; i >= 0; i--) {
            _mapView.getProjection().toPixels(items.get(i).point, p);
            if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
