package com.syvito.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * The data bundle: where the unpacked bundle lives, its state (unpacking, unpacked, ready), the
 * update status text and the update cycle. com.syvito.android.DAB is the implementation.
 *
 * The bundle's files are under ORIGINAL_PATH (".../<versionCode>/bundle/D/<destination id>").
 */
public abstract class AbstractDAB {

    public static AbstractDAB instance = null;

    /**
     * These paths are static, so every AbstractDAB instance shares them.
     */
    public static String ORIGINAL_PATH;
    public static String ORIGINAL_LOCATIONS_PATH;
    public static String UPDATING_PATH;
    public static String UPDATING_LOCATIONS_PATH;
    public static String UPDATED_PATH;
    public static String UPDATED_LOCATIONS_PATH;
    public static String APP_JSON_ORIGINAL;
    public static String CHECKSUM_JSON_ORIGINAL;
    public static String LOCATIONS_JSON_ORIGINAL;
    public static String THEMES_JSON_ORIGINAL;
    public static String ANNOTAIONS_PATH;

    /**
     * Today as an ISO date (yyyy-MM-dd).
     */
    public String today;

    protected boolean ready = false;
    protected boolean unpacked = false;
    protected boolean unpacking = false;
    /**
     * Set by recheckForUpdates when it is called before ready, so the cycle is asked for once
     * loading has finished.
     */
    protected boolean checkForUpdates = false;

    private Context context;
    private String updateStatus;

    public static class LoadImageParamaters {
        /**
         * Decode at the image's own size (no density scaling).
         */
        public boolean anySize = false;
        /**
         * Scale down to this width when wider; 0 or less means no limit.
         */
        public int maxWidth = 0;

        /**
         * Defaults: density scaling applies and there is no width limit.
         */
        public LoadImageParamaters() {
        }
    }

    //-------------------------------------------------------------------------
    // activities being created (the updater yields to them)
    //-------------------------------------------------------------------------

    private static int activityCreatingCount = 0;

    /**
     * Synchronized like the updates below, so the updater reads a consistent count while
     * activities start.
     */
    public static synchronized int activityCreatingCount() {
        return activityCreatingCount;
    }

    /**
     * Called at the start of an activity's onCreate; finishOnResume ends it.
     */
    public static synchronized void startOnCreate(Activity _activity, Bundle _bundle) {
        // Counts one per onCreate. While the count is above zero, activities are being created and
        // the updater yields to them.
        activityCreatingCount++;
    }

    public static synchronized void finishOnResume(Activity _activity) {
        // Kept at zero or above, because onResume also runs without a matching onCreate, e.g. on
        // returning to a paused screen.
        if (activityCreatingCount > 0) {
            activityCreatingCount--;
        }
    }

    //-------------------------------------------------------------------------
    // context and state
    //-------------------------------------------------------------------------

    public Context getContext() {
        return context;
    }

    public void setContext(Context _context) {
        context = _context;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isUnpacked() {
        return unpacked;
    }

    /**
     * Never terminating in this class; subclasses may override it.
     */
    public boolean isTerminating() {
        return false;
    }

    /**
     * Posts ItemsUpdated so lists showing the data redraw.
     */
    public void notifyDataChangedListeners() {
        PostHelper.postItemsUpdated(getContext());
    }

    //-------------------------------------------------------------------------
    // update status
    //-------------------------------------------------------------------------

    public void setUpdateStatus(String _status) {
        updateStatus = _status;
        // Every change posts NOTIFICATION_STATUS_UPDATED, including clearing to null, so status
        // views refresh.
        PostHelper.post(getContext(), PostHelper.NOTIFICATION_STATUS_UPDATED);
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void clearUpdateStatus() {
        setUpdateStatus(null);
    }

    //-------------------------------------------------------------------------
    // updates
    //-------------------------------------------------------------------------

    /**
     * Before the database is ready this only asks for an update cycle once loading has finished;
     * afterwards a cycle runs now in a new thread.
     */
    public void recheckForUpdates() {
        if (!ready) {
            checkForUpdates = true;
            return;
        }
        // Runs off the calling thread, so the caller, often the UI thread, is not blocked by a
        // cycle. Each call starts a new thread.
        new Thread(new Runnable() {
            public void run() {
                runUpdater();
            }
        }).start();
    }

    /**
     * Recomputes every location's distance to the user.
     */
    public void updateLocationAndEventDistance() {
        for (Location location : LocationManager.instance().iterateLocations()) {
            location.updateDistanceUser();
        }
    }

    public abstract int getPackageVersionCode();

    public abstract void runUpdater();

    public abstract void reloadDatabase();

    public abstract void lateUnpack(String _guid, boolean _now);

    //-------------------------------------------------------------------------
    // files
    //-------------------------------------------------------------------------

    public abstract File getOriginalDir();

    public abstract boolean exists(File _file);

    /**
     * The file at this path inside the bundle (e.g. "l/media/locked.png").
     */
    public abstract File getCurrentFile(String _path);

    public File getOriginalFile(String _path) {
        // Built from getOriginalDir without checking that the file exists.
        return new File(getOriginalDir(), _path);
    }

    /**
     * The absolute path of an existing bundle file: ORIGINAL_PATH/l/<dir>/<file> when that exists,
     * else ORIGINAL_PATH/<dir>/<file>, else null. dir is a folder such as "top", "data" or
     * "media", or a location GUID.
     */
    public String getPath(String _dir, String _file) {
        // The "l/" copy is tried first and wins when both exist. For example, ("media",
        // "logo.png") gives ORIGINAL_PATH/l/media/logo.png if present, else
        // ORIGINAL_PATH/media/logo.png.
        File file = new File(ORIGINAL_PATH, "l/" + _dir + "/" + _file);
        if (!exists(file)) {
            file = new File(ORIGINAL_PATH, _dir + "/" + _file);
        }
        // Checked again, so null means neither place has the file.
        return exists(file) ? file.toString() : null;
    }

    //-------------------------------------------------------------------------
    // images (a Bitmap, or null when missing)
    //-------------------------------------------------------------------------

    /**
     * An image by its path inside the bundle, e.g. "l/media/locked.png".
     */
    public Object loadImage(String _path) {
        return loadImage(_path, (LoadImageParamaters) null);
    }

    public Object loadImage(String _path, LoadImageParamaters _params) {
        // Resolved by getCurrentFile rather than getPath, so the path is given in full, e.g.
        // "l/media/locked.png".
        return loadImagePath(getCurrentFile(_path), _params);
    }

    /**
     * An image found with getPath(dir, file), e.g. ("media", "logo.png").
     */
    public Object loadImage(String _dir, String _file) {
        String path = getPath(_dir, _file);
        // A missing file gives null without calling loadImagePath.
        return (path == null) ? null : loadImagePath(new File(path), null);
    }

    public Object loadImagePath(File _path) {
        return loadImagePath(_path, null);
    }

    public abstract Object loadImagePath(File _path, LoadImageParamaters _params);
}
