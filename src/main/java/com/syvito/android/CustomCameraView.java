/*
 * Shows the camera preview on this surface, driven by the surface holder's callbacks:
 * surfaceCreated opens the camera, sets its display orientation and attaches the holder;
 * surfaceChanged starts the preview; surfaceDestroyed stops and frees the camera. The shared
 * camera field is null whenever no camera is held, and every callback checks it first.
 */
package com.syvito.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.syvito.helper.LogHelper;

/**
 * The back camera's preview, under the AR labels. Without a camera (or when it cannot be opened)
 * the view stays black.
 */
public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CustomCameraView(Context _context) {
        super(_context);
        // Registering itself is what lets the surface's lifecycle open and free the camera.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder _holder) {
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setDisplayOrientation(displayOrientation());
                camera.setPreviewDisplay(_holder);
            }
        } catch (Exception x) {
            LogHelper.error(true, this, "surfaceCreated", "no camera preview", x);
            // Frees a camera opened before the failing step and leaves the field null, so the
            // black fill below still runs.
            release();
        }
        if (camera == null) {
            Canvas canvas = _holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                _holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder _holder, int _format, int _width, int _height) {
        if (camera != null) {
            try {
                // The preview starts only here, once the surface has a size, so surfaceCreated
                // must have run first.
                camera.startPreview();
            } catch (Exception x) {
                LogHelper.error(true, this, "surfaceChanged", "no camera preview", x);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder _holder) {
        // Without this the camera stays held after the surface is gone, and the next Camera.open
        // can fail.
        release();
    }

    private void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Turns the back camera's picture upright for the current screen rotation. */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Adding 360 keeps the result non-negative: a sensor orientation of 90 gives 90 at
        // rotation 0, 0 at 90, and (90 - 270 + 360) % 360 = 180 at 270.
        return (info.orientation - degrees + 360) % 360;
    }
}
