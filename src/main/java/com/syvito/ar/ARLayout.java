package com.syvito.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import com.syvito.common.LL;

/**
 * Lays its ARSphericalViews over the camera picture: the accelerometer and the magnetic field
 * sensor give the direction the camera looks at (azimuth from north, inclination above the
 * horizon), and each view is placed by the difference between its own bearing and inclination
 * from the user and that direction. Views further away than rangeMax are hidden. Optionally
 * draws a compass scale, the horizon with the inclination, and debug values.
 */
public class ARLayout extends ViewGroup implements SensorEventListener {

    public interface ARSphericalViewEventListener {
        void onClick(ARSphericalView _view);
    }

    /** Degrees of the scene shown across the width of the layout. */
    private static final float FIELD_OF_VIEW = 60f;
    private static final String[] CARDINALS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };

    public boolean showCompass = false;
    public boolean showInclination = false;
    /** When set, the view looks at fixViewInclinationValue instead of the sensed inclination. */
    public boolean fixViewInclination = false;
    public boolean debug = false;
    /** 0 looks at the ground, 90 at the horizon, 180 straight up. */
    public double fixViewInclinationValue = 90.0;
    /** Smoothing: each reading moves the view 1/slewFactor of the way; 1 or less follows at once. */
    public float slewFactor = 1f;
    /** Degrees added to the magnetic azimuth. */
    public float declination = 0f;
    /** Metres; views further away are hidden. */
    public float rangeMax = Float.MAX_VALUE;

    private ARSphericalViewEventListener listener;
    private SensorManager sensorManager;
    private float[] gravity;
    private float[] geomagnetic;
    private final float[] rotation = new float[9];
    private boolean hasOrientation = false;
    private double viewAzimuth = 0;
    private double viewInclination = 0;
    private int visibleCount = 0;
    private final Paint paint;
    private final float density;

    public ARLayout(Context _context, ARSphericalViewEventListener _listener) {
        super(_context);
        this.listener = _listener;
        // Text and stroke sizes below are in dp scaled to pixels. At density 2 the text is 32 px
        // high.
        this.density = _context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * density);
        paint.setStrokeWidth(2 * density);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);

        sensorManager = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // A rotation matrix needs both sensors. If either is missing, neither is registered,
            // hasOrientation stays false and the view never turns.
            if (accelerometer != null && magnetic != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /** Stops the sensors and drops the views. */
    public void cleanup() {
        if (sensorManager != null) {
            // Nulling the manager makes a second cleanup skip the unregister.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        removeAllViews();
    }

    public void addARView(final ARSphericalView _view) {
        _view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _v) {
                if (listener != null) {
                    listener.onClick(_view);
                }
            }
        });
        addView(_view);
    }

    public boolean isEmptyARView() {
        return getChildCount() == 0;
    }

    //--------------------------------------------------------------------------
    //  Sensors
    //--------------------------------------------------------------------------
    @Override
    public void onSensorChanged(SensorEvent _event) {
        if (_event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned because the system may reuse the event's array for later
            // events.
            gravity = _event.values.clone();
        } else if (_event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = _event.values.clone();
        }
        // No direction can be computed until both sensors have reported once.
        if (gravity == null || geomagnetic == null) {
            return;
        }
        // getRotationMatrix returns false when the readings give no orientation. The last
        // direction is then kept.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        // The camera looks along the device's -z axis; the matrix turns it into world
        // coordinates (east, north, up).
        double east = -rotation[2];
        double north = -rotation[5];
        // Clamped because rounding can push the value just past ±1, where asin returns NaN.
        double up = Math.max(-1.0, Math.min(1.0, -rotation[8]));
        // atan2(east, north) counts clockwise from north. east 1, north 0 gives 90 (east).
        double azimuth = Math.toDegrees(Math.atan2(east, north)) + declination;
        double inclination = Math.toDegrees(Math.asin(up));

        // On the first reading, or without smoothing, the view jumps straight to the sensed
        // direction.
        if (!hasOrientation || slewFactor <= 1f) {
            viewAzimuth = azimuth;
            viewInclination = inclination;
            hasOrientation = true;
        } else {
            // angleDifference takes the short way round. From 350 toward 10 the step is +20, not
            // -340. With slewFactor 4 the view moves 5 degrees, to 355.
            viewAzimuth += angleDifference(azimuth, viewAzimuth) / slewFactor;
            viewInclination += (inclination - viewInclination) / slewFactor;
        }
        // Brings the azimuth back into [0, 360), since declination and smoothing can push it out.
        // -5 becomes 355.
        viewAzimuth = (viewAzimuth % 360 + 360) % 360;
        // A new direction moves every view, so layout is redone. The redraw updates the compass
        // and horizon.
        requestLayout();
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor _sensor, int _accuracy) {
    }

    //--------------------------------------------------------------------------
    //  Layout
    //--------------------------------------------------------------------------
    @Override
    protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec) {
        // Children are measured unspecified, so each takes its own wanted size whatever the
        // layout's size.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), _widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), _heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean _changed, int _l, int _t, int _r, int _b) {
        int width = _r - _l;
        int height = _b - _t;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Degrees per pixel are the same both ways. Width 480 and height 800 give 100 degrees
        // vertically.
        float verticalFieldOfView = FIELD_OF_VIEW * height / width;
        // Null without a user position. updateFrom then keeps each view's previous values.
        android.location.Location user = userLocation();
        double lookInclination = lookInclination();

        visibleCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ARSphericalView)) {
                continue;
            }
            ARSphericalView view = (ARSphericalView) child;
            view.updateFrom(user);
            double dx = angleDifference(view.azimuth, viewAzimuth);
            double dy = view.inclination - lookInclination;
            // out of range or behind the user: no room on the screen
            if (view.distance > rangeMax || Math.abs(dx) > 90) {
                view.layout(0, 0, 0, 0);
                continue;
            }
            // 8 px per degree at width 480, so dx 15 gives 240 + 120 = 360. y grows downward,
            // hence the minus for dy.
            int cx = (int) (width / 2 + dx * width / FIELD_OF_VIEW);
            int cy = (int) (height / 2 - dy * height / verticalFieldOfView);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            view.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
            // Counts only views at least partly on the screen, not every view in front of the
            // user.
            if (cx + w / 2 > 0 && cx - w / 2 < width && cy + h / 2 > 0 && cy - h / 2 < height) {
                ++visibleCount;
            }
        }
    }

    //--------------------------------------------------------------------------
    //  Drawing (over the views)
    //--------------------------------------------------------------------------
    @Override
    protected void dispatchDraw(Canvas _canvas) {
        // The children are drawn first, so the compass, horizon and debug text lie on top.
        super.dispatchDraw(_canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float line = paint.getTextSize() * 1.3f;

        if (showCompass) {
            // a tick every 15 degrees along the top, labels at the cardinal points
            float top = line * 1.5f;
            double left = viewAzimuth - FIELD_OF_VIEW / 2;
            // Starts at the first multiple of 15 at or right of the left edge. At azimuth 100 the
            // left edge is 70, so ticks run 75 to 120. deg may fall below 0 or past 360; d wraps
            // it for the label.
            for (int deg = (int) Math.ceil(left / 15) * 15; deg <= left + FIELD_OF_VIEW; deg += 15) {
                float x = (float) ((deg - left) * width / FIELD_OF_VIEW);
                int d = (deg % 360 + 360) % 360;
                boolean cardinal = d % 45 == 0;
                _canvas.drawLine(x, top, x, top + (cardinal ? line / 2 : line / 4), paint);
                if (cardinal) {
                    _canvas.drawText(CARDINALS[d / 45], x - paint.measureText(CARDINALS[d / 45]) / 2, top + line * 1.2f, paint);
                }
            }
            // An azimuth of 350 rounds to 8, and % 8 maps it back to N.
            String heading = CARDINALS[(int) Math.round(viewAzimuth / 45) % 8] + " " + Math.round(viewAzimuth) + "\u00b0";
            _canvas.drawText(heading, (width - paint.measureText(heading)) / 2, line, paint);
        }

        if (showInclination) {
            // the horizon, and the inclination the camera looks at
            float verticalFieldOfView = FIELD_OF_VIEW * height / width;
            double lookInclination = lookInclination();
            // The horizon lies lookInclination degrees below the centre, since y grows downward.
            // Looking 10 up on height 800 with 100 vertical degrees puts it at 400 + 80 = 480.
            float y = (float) (height / 2 + lookInclination * height / verticalFieldOfView);
            if (y >= 0 && y <= height) {
                _canvas.drawLine(0, y, width / 8f, y, paint);
                _canvas.drawLine(width * 7 / 8f, y, width, y, paint);
            }
            _canvas.drawText(Math.round(lookInclination) + "\u00b0", line / 2, height / 2f, paint);
        }

        if (debug) {
            String text = "az=" + Math.round(viewAzimuth) + " incl=" + Math.round(lookInclination())
                    + " sensors=" + hasOrientation + " views=" + visibleCount + "/" + getChildCount();
            _canvas.drawText(text, line / 2, height - line / 2, paint);
        }
    }

    //--------------------------------------------------------------------------
    //  Helpers
    //--------------------------------------------------------------------------
    /** Degrees above the horizon the view looks at. */
    private double lookInclination() {
        // fixViewInclinationValue counts from the ground, so 90 becomes 0, the horizon.
        return fixViewInclination ? fixViewInclinationValue - 90.0 : viewInclination;
    }

    /** a - b in degrees, between -180 and 180. */
    private static double angleDifference(double _a, double _b) {
        // Java's % keeps the sign of a, so d starts in (-360, 360). 350 - 10 gives 340, corrected
        // to -20.
        double d = (_a - _b) % 360;
        if (d > 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    private static android.location.Location userLocation() {
        if (!LL.hasUserLL()) {
            return null;
        }
        LL ll = LL.getUserLocation();
        // Only latitude and longitude are set. With no altitude, updateFrom never recomputes a
        // view's inclination.
        android.location.Location user = new android.location.Location("user");
        user.setLatitude(ll.latitude);
        user.setLongitude(ll.longitude);
        return user;
    }
}
