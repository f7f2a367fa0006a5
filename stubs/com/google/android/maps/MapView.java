// Stand-in for Google Maps v1 MapView: keeps the camera centre and span and a list of overlays, draws a plain
// placeholder (solid background, then each overlay's shadow and normal pass) and offers taps to the overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    GeoPoint center = new GeoPoint(0, 0);
    int latitudeSpanE6 = 1000000;
    int longitudeSpanE6 = 1000000;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);

    public MapView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    /**
     * The stand-in has no zoom controls; the flag is ignored.
     */
    public void setBuiltInZoomControls(boolean _on) {
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    @Override
    protected void onDraw(Canvas _canvas) {
        _canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        long when = getDrawingTime();
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(_canvas, this, true, when);
            overlay.draw(_canvas, this, false, when);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        if (_event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint point = projection.fromPixels((int) _event.getX(), (int) _event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(point, this)) {
                    break;
                }
            }
        }
        return true;
    }
}
