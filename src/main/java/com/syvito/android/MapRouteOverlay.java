/*
 * Draws a route on the map as a dark grey line that joins, in order, every point of every step's
 * polyline. The constructor converts all points to GeoPoints once. Each draw projects them to
 * screen pixels again, so the line follows panning and zooming.
 */
package com.syvito.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.syvito.common.LL;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class MapRouteOverlay
        extends Overlay {

    ArrayList<GeoPoint> geopoints = new ArrayList<GeoPoint>();
    ArrayList<Paint> paints;

    /**
     * Flattens the polylines of all steps into one list, so the last point of a step is joined to
     * the first point of the next step when drawn.
     */
    public MapRouteOverlay(List<MapRouteProvider.StepItem> _steps, MapView _mapview) {

        // fill geopoints with data:
        for (MapRouteProvider.StepItem step : _steps) {
            for (LL ll : step.polyline) {
                geopoints.add(new GeoPoint(ll.getLatitudeE6(), ll.getLongitudeE6()));
            }
        }

        // Each paint in this list strokes the whole route once; only one is added here.
        paints = new ArrayList<Paint>();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paints.add(paint);
    }


    @Override
    public boolean draw(Canvas _canvas, MapView _mapview, boolean _has_shadow, long _when) {
        super.draw(_canvas, _mapview, _has_shadow);
        renderGeopoints(_mapview, _canvas);
        return true;
    }

    private void renderGeopoints(MapView _mapview, Canvas canvas) {
        for (Paint paint : paints) {
            // lpoint is reset for each paint so that separate passes are not joined to each other;
            // with fewer than two points no line is drawn.
            Point lpoint = null;
            for (GeoPoint geopoint : geopoints) {
                Point point = new Point();
                _mapview.getProjection().toPixels(geopoint, point);
                if (null != lpoint) {
                    canvas.drawLine((float) lpoint.x, (float) lpoint.y, (float) point.x, (float) point.y, paint);
                }
                lpoint = point;
            }
        }
    }
}
