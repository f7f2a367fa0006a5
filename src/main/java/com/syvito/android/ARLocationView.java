/*
 * Turns a location item into a self-sizing AR label. The constructor copies the item's latitude
 * and longitude into the Android location the spherical base view works from, and prepares paints
 * scaled to screen density. onMeasure sizes the view from the two text lines plus padding, and
 * onDraw lays the text out with the same line steps so it fits that size. Title and distance are
 * read from the item on every measure and draw.
 */
package com.syvito.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.syvito.ar.ARSphericalView;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.helper.StringHelper;

/**
 * An AR label for a location: its title and distance on a dark rounded box, placed by ARLayout
 * at the location's bearing from the user.
 */
public class ARLocationView extends ARSphericalView {

    public Location dam_location;

    private final Paint titlePaint;
    private final Paint distancePaint;
    private final Paint boxPaint;
    private final float padding;
    private final RectF box = new RectF();

    public ARLocationView(Context _context, Location _location) {
        super(_context);
        this.dam_location = _location;

        LL ll = _location.getLL();
        // The base class's location field, built from the item's LL; only latitude and longitude
        // are set.
        this.location = new android.location.Location("dam");
        this.location.setLatitude(ll.latitude);
        this.location.setLongitude(ll.longitude);

        float density = _context.getResources().getDisplayMetrics().density;
        // Sizes are pixels scaled by density: at density 2 the padding is 12, title text 32 and
        // distance text 24.
        padding = 6 * density;
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(16 * density);
        titlePaint.setFakeBoldText(true);
        distancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        distancePaint.setColor(Color.LTGRAY);
        distancePaint.setTextSize(12 * density);
        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at alpha 160 of 255, so the scene behind shows through the box.
        boxPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    public static ARLocationView create(Location _location) {
        return new ARLocationView(DAB.context, _location);
    }

    private String title() {
        return StringHelper.unnulled(dam_location.getTitle());
    }

    private String distanceText() {
        return StringHelper.unnulled(dam_location.getDistanceToUserAsString());
    }

    @Override
    protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
        // Example at density 1, title 80 px wide, distance 50 px: width 80 + 12 = 92; height 19.2
        // + 14.4 + 12 = 45.6, rounded up to 46. With no distance text its line adds no height.
        float width = Math.max(titlePaint.measureText(title()), distancePaint.measureText(distanceText()));
        float height = titlePaint.getTextSize() * 1.2f;
        if (StringHelper.isNotEmpty(distanceText())) {
            height += distancePaint.getTextSize() * 1.2f;
        }
        setMeasuredDimension((int) Math.ceil(width + 2 * padding), (int) Math.ceil(height + 2 * padding));
    }

    @Override
    protected void onDraw(Canvas _canvas) {
        // The one rect field is reset to the whole view on each draw, so drawing makes no new
        // rect; the corner radius equals the padding.
        box.set(0, 0, getWidth(), getHeight());
        _canvas.drawRoundRect(box, padding, padding, boxPaint);
        // The title baseline sits one text size below the top padding; the distance baseline is
        // 1.2 distance sizes lower, the step onMeasure adds.
        float y = padding + titlePaint.getTextSize();
        _canvas.drawText(title(), padding, y, titlePaint);
        if (StringHelper.isNotEmpty(distanceText())) {
            y += distancePaint.getTextSize() * 1.2f;
            _canvas.drawText(distanceText(), padding, y, distancePaint);
        }
    }
}
