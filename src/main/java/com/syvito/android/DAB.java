/*
 * Prepares and loads the app's bundled guide data on Android, and offers static helpers for
 * locale, analytics, push registration and passing objects between intents. The constructor
 * registers the single instance, sets up managers and locale, builds every bundle path under a
 * directory keyed by the package version code, then starts run() on a background thread. run()
 * copies the database asset and extracts the numbered raw zip resources once per version (guarded
 * by sentinel files), loads locations and themes, then sets ready and notifies listeners. After
 * that it registers push, may run the updater, and on the first load of the process deletes
 * directories left by other versions. The static context and the locale fields are shared by the
 * static helpers, so a DAB must be constructed before those helpers are used.
 */
package com.syvito.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;

import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.DB;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.common.Translations;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class DAB extends AbstractDAB implements Runnable {

    boolean IF_LOG = true;

    /**
     * Assigned by every constructor call before the singleton check, so even a rejected second
     * construction replaces it; the static locale, analytics and path helpers all read it.
     */
    public static Context context;

    /**
     * Set in the constructor to the bundle's precache directory and handed to ImageManager only
     * after locations and themes have loaded.
     */
    public static String PRECACHE_PATH;
    /**
     * Same as LOCATIONS_JSON_ORIGINAL but without the ".json" extension.
     */
    public static String LOCATIONS_JSON_ORIGINAL_BASE;

    /**
     * Keeps the last non-null version the updater reported; a run that reports null leaves the
     * previous value in place.
     */
    private DABUpdateDB.AndroidMarketVersion androidMarketVersion;

    private JSONObject appd;
    private JSONObject master;
    /**
     * Static, so removeLegacyFiles runs only after the first completed load in the process, not
     * after reloads.
     */
    static boolean cleanup_once = true;
    private String  aggregateFile;
	private boolean pendingReset = false;
 
	public DAB(Context _context) {

        // Runs before the instance check below, so the shared context changes even when this
        // constructor then bails out.
        context = _context;
        today = DateHelper.isoFormatDate(new Date());

        // A second DAB only logs and returns half-initialised; the existing instance keeps
        // serving, and no load thread is started for this one.
        if (instance != null && instance != this) {
            LogHelper.error(true, this, "DAB", "serious error - bundle has already been created", "instance=", instance);
            return;
        }

        instance = this;
        setContext(_context);

        // Stays false until run() has finished loading; reloadDatabase relies on it to ignore
        // calls while a load is in progress.
        ready = false;

        setUpdateStatus("Creating Managers");

        // App must exist before setupLocale, which reads App.instance's destination ID; the DB
        // locale is then taken from the language that setupLocale chose.
        new App(context);
        setupLocale(context);

        DB.instance().setLocale(localeLanguage());

		Translations.load(_context);
 
        LocationManagerDB.instance();
        ThemeManagerDB.instance();

        LocationManagerDB.instance().setMetric(App.instanceApp.isMetric());

        new T();

        dumpPackageSignatures();

        // Every path is keyed by the package version code, so an upgraded app extracts into a
        // fresh tree, e.g. components "42", "bundle", "D" and the destination ID for version code
        // 42.
        ORIGINAL_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "bundle", "D", App.instance.getDestinationID());
        DABIO.makeDirectory(ORIGINAL_PATH);

        ORIGINAL_LOCATIONS_PATH = DABIO.buildPath(ORIGINAL_PATH, "l");
        DABIO.makeDirectory(ORIGINAL_LOCATIONS_PATH);

        UPDATING_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "updating");
        // The updating and updated directories are wiped on each construction, so an update always
        // starts from empty; updated locations share the updating locations directory.
        DABIO.removeDirectory(UPDATING_PATH);
        UPDATING_LOCATIONS_PATH = DABIO.buildPath(UPDATING_PATH, "l");

        UPDATED_PATH = DABIO.buildRootPath("" + getPackageVersionCode(), "updated");
        DABIO.removeDirectory(UPDATED_PATH);
        UPDATED_LOCATIONS_PATH = UPDATING_LOCATIONS_PATH;

        APP_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "app.json");
        CHECKSUM_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "checksums.json");
        LOCATIONS_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "locations.json");
        LOCATIONS_JSON_ORIGINAL_BASE = DABIO.buildPath(ORIGINAL_PATH, "locations");
        THEMES_JSON_ORIGINAL = DABIO.buildPath(ORIGINAL_PATH, "themes.json");
        ANNOTAIONS_PATH = DABIO.buildRootPath("annotations.json");
        PRECACHE_PATH = DABIO.buildPath(ORIGINAL_PATH, "precache");


		// Loading happens off the calling thread; callers learn it is done through ready and the
		// data-changed listeners.
		Thread thread = new Thread(this);
		thread.start();

    }

    /**
     * Builds the singleton only on first use, but always points the existing instance at the
     * caller's context.
     */
    public static void createIfNeeded(Context _context) {
        if (instance == null) {
            new DAB(_context);
        }
        instance.setContext(_context);

    }

    @Override
    public int getPackageVersionCode() {
        try {
            PackageManager pm = context.getPackageManager();
            String pn = context.getPackageName();
            PackageInfo pinfo = pm.getPackageInfo(pn, PackageManager.GET_META_DATA);
            return pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException x) {
            LogHelper.error(true, DAB.class, "DAB.getPackageVersionCode: unexpected exception -- THIS IS BAD", "x=", x);
        }
        return (-1);
    }

    public static void dumpPackageSignatures() {
    }

    /**
     * Runs the updater synchronously on the calling thread, which from run() is the background
     * load thread.
     */
    @Override
    public void runUpdater() {
        DABUpdateDB updater = new DABUpdateDB();
        updater.run();
        DABUpdateDB.AndroidMarketVersion amv = updater.getAndroidMarketVersion();
        if (amv != null) {
            androidMarketVersion = amv;
        }
    }

    public DABUpdateDB.AndroidMarketVersion getAndroidMarketVersion() {
        return(androidMarketVersion);
    }

    @Override
    public synchronized void reloadDatabase() {
        LogHelper.debug(true, this, "reloadDatabase", "called");
        if (ready) {
            ready = false;
            checkForUpdates = true;
            Thread thread = new Thread(this);
            thread.start();
        }
    }
    
    
	@Override
	public void run() {
        PostHelper.post(getContext(), PostHelper.NOTIFICATION_DATABASE_LOADING);
        unpackDatabase();
        unpackZip();
        // Clearing unpacking and notifying lets listeners drop any extraction progress before the
        // load starts.
        unpacked = true;
		unpacking = false;
        notifyDataChangedListeners();
        // A failure while loading is only logged; ready is still set true below, with whatever
        // data did load.
        try {
            setUpdateStatus("Clean Memory");
            // Scrubbing first keeps a reload from stacking new rows on top of those from the
            // previous load.
            LocationManager.instance().scrubMemory();
            ThemeManagerDB.instance().scrubMemory();

            setUpdateStatus("Loading Locations");
            LocationManager.instance().loadLocations();

            setUpdateStatus("Loading Themes");
            ThemeManagerDB.instance().loadThemes();

            // Runs after both locations and themes are loaded, because the distances are computed
            // over the loaded data.
            updateLocationAndEventDistance();

            ImageManager.setPrecacheDirectory(PRECACHE_PATH);
            LogHelper.debug(true, this, "run", "#locations=", LocationManager.instance().nlocations(), "#themes=", ThemeManagerDB.instance().nthemes());
        }
        catch (Exception x) {
            LogHelper.error(true, this, "DAB.run: serious error - bad data", x);
        }
        ready = true;
        notifyDataChangedListeners();
        PostHelper.post(getContext(), PostHelper.NOTIFICATION_DATABASE_READY);
        // search needs the full-text index of the loaded rows (only rows not yet indexed; a
        // reload after an update indexes the new ones)
        LocationManagerDB.instance().fullTextUpdate();
        clearUpdateStatus();
        pushSetup();
        System.gc();
        // Only runs the updater when checkForUpdates is set, e.g. by reloadDatabase.
        if (checkForUpdates) {
            runUpdater();
        }
        if (cleanup_once) {
            cleanup_once = false;
            removeLegacyFiles();
        }
	}

    /**
     * Copies the database asset to database.db in the app's databases directory once per version
     * code. A sentinel named after the target plus the code, e.g. database.db.42.created, marks
     * completion. The sentinel is written only after the copy is flushed and closed, so a failed
     * copy is retried on the next launch. If the asset cannot be opened, nothing is written.
     */
    private void unpackDatabase() {

        InputStream	is;
        try {
            is = context.getAssets().open("items.db.wmv");
        } catch (IOException x) {
            LogHelper.error(true, this, "unpackDatabase", "could not open '$ASSETS/items.db.wmv'", "x=", x);
            return;
        }

        String db_parent = "/data/data/" + context.getPackageName() + "/databases";
        DABIO.makeDirectory(db_parent);
        String db_dst = db_parent + "/database.db";

        int  pvc = instance.getPackageVersionCode();
        File sentinelFile = new File(db_dst + "." + pvc + ".created");

        LogHelper.debug(true, this, "unpackDatabase", "sentinel=", sentinelFile, "exists=", sentinelFile.isFile());

        if (!sentinelFile.isFile()) {
            LogHelper.marker(true);
            LogHelper.debug(true, this, "unpackDatabase", "db_dst=", db_dst, "is=", is);

            OutputStream	os = null;
            try {
                os = new FileOutputStream(db_dst);
                final byte[]	xm_buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int nread; (nread=is.read(xm_buffer)) > 0; ) {
                    os.write(xm_buffer,0,nread);
                }
                os.flush();
                os.close();
                os = null;
                sentinelFile.createNewFile();
            } catch (IOException x) {
                LogHelper.error(true, this, "unpackDatabase", "could not copy '$ASSETS/items.db.wmv'", "x=", x);
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException x) {
                }
            }
        }
        // The asset stream is closed whether or not a copy was needed.
        try {
            is.close();
        } catch (IOException x) {
        }

    }

    /**
     * Extracts raw zip resources in two passes, first with prefix "bundle", then "data". Within a
     * pass, resources named prefix0, prefix1 and so on are looked up by reflection until the first
     * missing name ends the pass. For example, with bundle0 and bundle1 present, bundle2 ends the
     * first pass. Each zip has a marker such as bundle-42-1.created under the version directory,
     * and extraction is skipped when the marker exists.
     */
    private void unpackZip() {
		boolean 	is_changed = false;
        int  		pvc = instance.getPackageVersionCode();
        String		pvcs = "" + pvc;

        for (int pi = 0; pi < 2; pi++) {
            String  prefix = (pi == 0) ? "bundle" : "data";

            for (int bi = 0; ; bi++) {
                String  sentinel = prefix + "-" + pvc + "-" + bi + ".created";

                int		r;
                try {
                    // Reflection on R.raw is how the code finds how many numbered zips exist
                    // without a fixed list.
                    Field field = R.raw.class.getField(prefix + bi);
                    r = field.getInt(R.raw.class);
                }
                catch (NoSuchFieldException ex) {
                    System.err.println("DAM.unpackZip: end[1] at " + bi);
                    // Split files are merged only after the bundle pass, and only when at least
                    // one bundle zip was newly extracted, in the bundle root, l/media, precache
                    // and l/top directories.
                    if (pi == 0 && is_changed) {
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID()));
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID() + "/l/media/"));
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID() + "/precache/"));
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID() + "/l/top/"));
                    }
                    break;
                }
                catch (IllegalAccessException ex) {
                    System.err.println("DAM.unpackZip: end[2] at " + bi);
                    if (pi == 0 && is_changed) {
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID()));
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID() + "/l/media/"));
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID() + "/precache/"));
                        mergeSplitFiles(new File(getOriginalDir(), pvcs + "/bundle/D/" + App.instance.getDestinationID() + "/l/top/"));
                    }
                    break;
                }

                File markerFile = new File(getOriginalDir(), pvcs + "/" + sentinel);

                if (markerFile.isFile()) {
                    System.err.println("DAM.unpackZip: zip(" + bi + ") is already unpacked");
                }
                else {
                    // Marks that something was extracted, which gates the merge at the end of the
                    // bundle pass.
                    is_changed = true;

					// Listeners see unpacking only when a zip actually needs extraction, so an
					// already-extracted install shows no progress.
					unpacking = true;
			        notifyDataChangedListeners();
                    setUpdateStatus("Unpacking: " + prefix + "-" + (bi + 1));
                    // Bundle zips go into the version directory itself; data zips go into the
                    // bundle's l (locations) directory.
                    String  toPath = (pi == 0) ? ( getOriginalDir().toString() + "/" + pvcs ) : ( getOriginalDir().toString() + "/" + pvcs + "/bundle/D/" + App.instance.getDestinationID() + "/l");
                    System.err.println("DAM.unpackZip: zip(" + bi + ") -> " + toPath);
                    // The marker is created only when unzip reports success, so a failed zip is
                    // tried again on the next launch.
                    if (DABIO.unzip(context.getResources().openRawResource(r), toPath)) {
                        System.err.println("DAM.unpackZip: zip(" + bi + ") is now unpacked");
                        try {
                            markerFile.createNewFile();
                        }
                        catch (IOException ioe) {
                            System.err.println("DAM.unpackZip: unexpected exception creating marker file???: " + markerFile);
                        }
                    }
                }
            }
        }

        if (!IF_LOG) {
        }

        sanityChecks();

        return;
    }

    /**
     * Joins files named with a two-digit prefix, such as __00__clip.mp4 and __01__clip.mp4, into
     * clip.mp4 by appending them in sorted order, then deletes the parts. It scans only the files
     * directly in root; subdirectories are not visited. Any exception is logged and stops the
     * merge.
     */
    private void mergeSplitFiles(File root) {
        try {
            LogHelper.marker(true);
            if (root == null) {
                LogHelper.error(true, this, "mergeSplitFiles", "unexpected but not fatal", "root=", root);
                return;
            }
            if (!root.isDirectory()) {
                LogHelper.error(true, this, "mergeSplitFiles", "unexpected - root is not a directory?", "root=", root);
                return;
            }
            ArrayList<String> tomerges = new ArrayList<String>();
            for (File f: root.listFiles()) {
                if (f.isFile()) {
                    // Matches exactly two digits between double underscores, so the prefix is
                    // always six characters, which substring(6) strips.
                    if (f.getName().matches("^__[0-9][0-9]__.*$")) {
                       tomerges.add(f.getName());
                    }
                }
                else if (f.isDirectory()) {
                }
            }

            LogHelper.debug(true, this, "ROOT=", root, "TOMERGE=", tomerges);

            // Sorting by full name puts each target's parts in their numeric order, e.g. __09__x
            // before __10__x. Parts of different targets may interleave, but each target still
            // gets its own parts in order.
            Collections.sort(tomerges);

            // Existing targets are deleted first because the copy below appends, so a rerun would
            // otherwise add the parts onto old output.
            for (String tomerge: tomerges) {
                File dstf = new File(root, tomerge.substring(6));   // remove __NN__ prefix
                dstf.delete();      // ignore if failed ...
            }

            Files:
            for (String tomerge: tomerges) {
                File srcf = new File(root, tomerge);
                File dstf = new File(root, tomerge.substring(6));   // remove __NN__ prefix

                FileInputStream 	fis = null;
                BufferedInputStream bis = null;
                FileOutputStream 	fos = null;
                BufferedOutputStream bos = null;

                Copy:
                try {
                    byte[] xb_buffer = new byte[8192];
                    fis = new FileInputStream(srcf);
                    bis = new BufferedInputStream(fis, xb_buffer.length);
                    // Opened in append mode so each later part extends the same target.
                    fos = new FileOutputStream(dstf, true);
                    bos = new BufferedOutputStream(fos, xb_buffer.length);

                    for (int size; (size=bis.read(xb_buffer, 0, xb_buffer.length)) != -1; ) {
                        bos.write(xb_buffer, 0, size);
                    }
                    LogHelper.debug(true, this, "mergeSplitFiles", "from=", srcf, "to=", dstf);
                }
                catch (IOException x) {
                    LogHelper.error(true, this, "mergeSplitFiles", "exception copying file", "from=", srcf, "to=", dstf, "x=", x);
                    break Copy;
                }
                finally {
                    try {
                        if (bis != null) {
                            bis.close();
                            bis = null;
                        }
                    }
                    catch (Exception x) {
                    }
                    try {
                        if (fis != null) {
                            fis.close();
                            fis = null;
                        }
                    }
                    catch (Exception x) {
                    }
                    try {
                        if (bos != null) {
                            bos.flush();
                            bos.close();
                            bos = null;
                        }
                    }
                    catch (Exception x) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                            fos = null;
                        }
                    }
                    catch (Exception x) {
                    }
                }
            }

            // The parts are deleted whether or not their copy succeeded.
            for (String tomerge: tomerges) {
                File srcf = new File(root, tomerge);
                srcf.delete();      // ignore if failed ...
            }
        }
        catch (Exception x) {
            LogHelper.error(true, this, "mergeSplitFiles", "THIS IS BAD", "root=", root, "x=", x);
        }
    }


    private void sanityChecks() {
    }

    /**
     * Deletes every directory under the original dir whose name is not the current version code,
     * e.g. "41" when running 42. Plain files are left in place, and any failure is only logged.
     */
    private void removeLegacyFiles() {
        try {
            int    pvc = instance.getPackageVersionCode();
            String pvcs = "" + pvc;
            File   root = getOriginalDir();
            File[] files = root.listFiles();
            if (files != null) {
                for (int fi = 0; fi < files.length; fi++) {
                    File path = files[fi];
                    if (StringHelper.isSame(path.getName(), pvcs)) {
                        continue;
                    }
                    if (!path.isDirectory()) {
                        continue;
                    }
                    LogHelper.error(true, this, "removeLegacyFiles", "path=", path);
                    DABIO.removeDirectory(path);
                }
            }
        }
        catch (Exception x) {
            LogHelper.error(true, this, "removeLegacyFiles", "x=", x);
        }
    }

    @Override
    public File getOriginalDir() {
        File    fdir = null;
        if (false) {
        }
        else {
            try {
                fdir = context.getExternalFilesDir(null);
            }
            catch (NoSuchMethodError x) {
                // too bad
            }
        }
        if (fdir == null) {
            fdir = context.getFilesDir();
        }
        return(fdir);
    }

    @Override
    public boolean exists(File _file) {
        // A null file counts as not existing rather than throwing.
        if (_file == null) {
            return(false);
        }
        return(_file.exists());
    }

    @Override
    public File getCurrentFile(String path_or_file) {
        // Resolves a path relative to the current version's bundle directory for this destination.
        return(getOriginalFile(instance.getPackageVersionCode() + "/bundle/D/" + App.instance.getDestinationID() + "/" + path_or_file));
    }

    @Override
    public Object loadImagePath(File path, LoadImageParamaters params) {
        Bitmap  iconBitmap;

        if (path == null) {
            iconBitmap = null;
        }
        else if (!path.isFile()) {
            iconBitmap = null;
        }
        else {
            Context context = getContext();
            if (context == null) {
                iconBitmap = null;
            }
            else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                if (params == null) {
                    params = new LoadImageParamaters();
                }
                try {
					iconBitmap = null;

					String new_name = path.getName().replaceAll("[.][a-z]*", "@2x$0");
					File   new_file = new File(path.getParent(), new_name);
                    if (new_file.exists()) {
                        // Declaring the variant as high density lets the decoder scale it to the
                        // device, e.g. a 300-pixel-wide image decodes to 200 pixels on a 160 dpi
                        // screen (300 × 160 / 240).
                        options.inDensity = DisplayMetrics.DENSITY_HIGH;
                        options.inScaled = true;
                        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(new_file), 8192);
                        // With anySize the variant is decoded without options, so it keeps its
                        // full pixel size.
                        if (params.anySize) {
                            iconBitmap = BitmapFactory.decodeStream(bin);
                        }
                        else {
                            iconBitmap = BitmapFactory.decodeStream(bin, null, options);
                        }
                        bin.close();
					}
					// Falls back to the plain file when there is no variant or the variant failed
					// to decode; the plain file is decoded without density options.
					if (iconBitmap == null) {
                        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(path), 8192);
                        iconBitmap = BitmapFactory.decodeStream(bin);
                        bin.close();
					}
                    if (iconBitmap == null) {
                        iconBitmap = null;
                    }
                    else if (params.maxWidth > 0 && iconBitmap.getWidth() > params.maxWidth) {
                        // Keeps the aspect ratio, e.g. 800x600 with maxWidth 400 gives scale 2.0
                        // and height 300; images already within maxWidth, or a maxWidth of 0, are
                        // left unscaled.
                        float  scale    = (float)iconBitmap.getWidth() / (float)params.maxWidth;
                        int    height   = (int)((float)iconBitmap.getHeight() / scale);

                        iconBitmap = Bitmap.createScaledBitmap(iconBitmap, params.maxWidth, height, false);
                    }
                }
                catch (IOException x) {
                    LogHelper.error(this, "DAB.loadImagePath: unexpected IOException: path=" + path, x);
                    // too bad .. that's just the way it is
                    iconBitmap = null;
                }
                catch (Exception x) {
                    LogHelper.error(this, "DAB.loadImagePath: unexpected Exception: path=" + path, x);
                    // too bad .. that's just the way it is
                    iconBitmap = null;
                }
                catch (Error x) {
                    // Errors, such as running out of memory on a large image, also end in a null
                    // image instead of propagating.
                    LogHelper.error(this, "DAB.loadImagePath: unexpected Error: path=" + path, x);
                    // too bad .. that's just the way it is
                    iconBitmap = null;
                }
            }
        }

        return(iconBitmap);
    }

    @Override
    public void lateUnpack(String guid, boolean now) {
        UnpackManager.lateUnpack(guid, now);
    }

    /**
     * Lets callers pass objects through an Intent by storing the object in this static table and
     * putting only its integer key in the extra; the object itself never goes into the intent.
     */
    private static Hashtable   intentHashtable;
    private static int         count;

    /**
     * Keys come from an ever-increasing counter, so each put gets a new key, e.g. 0, then 1.
     */
    public static void putIntentExtra(Intent next, String key, Object value) {
        if (intentHashtable == null) {
            intentHashtable = new Hashtable();
        }
        intentHashtable.put(count, value);
        next.putExtra(key, count);
        count++;
    }

    /**
     * Removes the entry, so each value can be popped only once; a second pop of the same key
     * returns null.
     */
    public static Object popIntentExtra(Intent next, String key) {
        // -1 means the extra is absent, which the counter never produces because it starts at 0.
        int index = next.getIntExtra(key, -1);
        if (index == -1) {
            return(null);
        }
        return(intentHashtable.remove(index));
    }

    /**
     * Picks the content language from the device language, but only for two specific destination
     * IDs; everything else falls back to "en" with Locale.US. Device "ja" maps to the code "jp". A
     * later call whose language does not match keeps the previously chosen values, because the
     * fallback applies only while the language is still null.
     */
    public static void setupLocale(Context _context) {
        Locale  locale = context.getResources().getConfiguration().locale;

        String  l_language = locale.getLanguage();
        String  destinationID = App.instance.getDestinationID();

        if (StringHelper.isSame(destinationID, "hamiltonisland2015")) {
            if (StringHelper.isSame(l_language, "ja")) {
                _localeLocale = locale;
                _localeLanguage = "jp";
            }
            else if (StringHelper.isSame(l_language, "zh")) {
                _localeLocale = locale;
                _localeLanguage = "zh";
            }
        }
        else if (StringHelper.isSame(destinationID, "pei2014")) {
            if (StringHelper.isSame(l_language, "fr")) {
                _localeLocale = locale;
                _localeLanguage = "fr";
            }
        }

        if (_localeLanguage == null) {
            _localeLocale = Locale.US;
            _localeLanguage = "en";
        }

        LogHelper.info(DAB.class, "localeLanguage: " + _localeLanguage);
    }

    private static String   _localeLanguage = null;
    /**
     * Null until setupLocale has run.
     */
    public static String localeLanguage() {
        return(_localeLanguage);
    }
    private static Locale _localeLocale = null;
    /**
     * Derives the Locale from the language code when none was set, e.g. "jp" gives Locale.JAPAN;
     * an unknown code gives Locale.US.
     */
    public static Locale localeLocale() {
        if (_localeLocale == null) {

            String language = localeLanguage();

            if (StringHelper.isSame(language, "en")) {
                _localeLocale = Locale.US;
            }
            else if (StringHelper.isSame(language, "fr")) {
                _localeLocale = Locale.CANADA_FRENCH;
            }
            else if (StringHelper.isSame(language, "zh")) {
                _localeLocale = Locale.CHINA;
            }
            else if (StringHelper.isSame(language, "jp")) {
                _localeLocale = Locale.JAPAN;
            }
            else {
                _localeLocale = Locale.US;
            }
        }
        return(_localeLocale);
    }

    /**
     * Enabled exactly when the app config holds a non-empty key.
     */
    public static boolean adWhirlEnabled() {
        return(StringHelper.isNotEmpty(App.instanceApp.getString("adWhirlApplicationKey", null)));
    }

    public static String adWhirlApplicationKey() {
        return(App.instanceApp.getString("adWhirlApplicationKey", null));
    }
    
    public static String analyticsUA() {
        return(App.instanceApp.getString("GoogleAnalyticsUA", null));
    }
    
    public static int analyticsPeriod() {
        // Defaults to 15 when the config has no period.
        return(App.instanceApp.getInt("GoogleAnalyticsPeriod", 15));
    }

    /**
     * True while the tracker is started; analyticStop clears it, and the next tracked event starts
     * the tracker again.
     */
    public static boolean   gUsingAnalytics = false;
    private static GoogleAnalyticsTracker tracker;

    /**
     * Without a tracking ID in the config, analytics stays off and every tracked event logs that
     * it is disabled. The tracker object is created once and reused across stop and start.
     */
    public static void analyticsStart() {
        if (analyticsUA() == null) {
            gUsingAnalytics = false;
            LogHelper.error(DAB.class, "Google Analytics not enabled");
        }
        else {
            if (!gUsingAnalytics) {
                gUsingAnalytics = true;
                LogHelper.info(DAB.class, "Google Analytics started");
                if (tracker == null) {
                    tracker = GoogleAnalyticsTracker.getInstance();
                }
                tracker.start(analyticsUA(), analyticsPeriod(), context);
            }
        }
    }

    public static void analyticStop() {
        if (gUsingAnalytics && tracker != null) {
            tracker.stop();
            // the next event starts the tracker again
            gUsingAnalytics = false;
        }
    }

    public static void  analyticsTrackGeneral(String event) {
        // General events carry an empty label and value 0.
        analyticsTrackEvent("General", event, "", 0);
    }

    public static void analyticsTrackStart() {
        analyticsTrackEvent("General", "app-started", "Locale." + localeLanguage());
    }

    /**
     * Only the first non-null coordinate in the process is sent, formatted to two decimals, e.g.
     * 43.6532, -79.3832 gives "43.65 -79.38".
     */
    public static boolean   gSentLL = false;

    public static void analyticsTrackLL(LL ll) {
        if (!gSentLL && ll != null) {
            analyticsTrackEvent("LL", "Update", String.format("%.2f %.2f", ll.latitude, ll.longitude));
            gSentLL = true;
        }
    }

    public static void analyticsTrackLocation(Location location) {
        if (location != null) {
            analyticsTrackEvent("Location", "Open", "Location." + location.getTitle());
            analyticsTrackLL(location.getLL());
        }
    }

    public static void analyticsTrackLocation(Location location, String action) {
        if (location != null) {
            analyticsTrackEvent("Location", "Open", "Action." + location.getTitle());
        }
    }

    public static void analyticsTrackTheme(Theme theme) {
        if (theme != null) {
            analyticsTrackEvent("Theme", "Open", "Theme." + theme.getTitle());
        }
    }

    public static void analyticsTrackTab(AbstractTab tab) {
        if (tab != null) {
            analyticsTrackEvent("Tab", "Open", "Tab." + tab.getTitle());
        }
    }

    public static void analyticsTrackPushOpen(String message) {
        analyticsTrackEvent("Push", "Open", StringHelper.unnulled(message));
    }

    public static void analyticsTrackPushSeen(String message) {
        analyticsTrackEvent("Push", "Seen", StringHelper.unnulled(message));
    }

    public static void analyticsTrackEvent(String category, String action, String label) {
        analyticsTrackEvent(category, action, label, 0);
    }

    /**
     * Starts the tracker on demand, then prefixes the category, e.g. "Location" is sent as
     * "Android.Location".
     */
    public static void analyticsTrackEvent(String category, String action, String label, int value) {
        analyticsStart();
        if (gUsingAnalytics && tracker != null) {
            LogHelper.debug(DAB.class, "analyticsTrackEvent");
            tracker.trackEvent("Android." + category, action, label, value);
            LogHelper.debug(DAB.class, "end analyticsTrackEvent");
        }
    }
    
    /**
     * Guards the receiver registration so repeated runs of pushSetup register it only once.
     */
    private boolean pushReceiverRegistered = false;

    /**
     * Called at the end of every load, including reloads. The receiver is registered on the
     * application context so it outlives any activity. Push registration is requested only when
     * the config holds a project ID.
     */
    private void pushSetup() {

        // once, on the application: a reload runs this again
        if (!pushReceiverRegistered) {
            pushReceiverRegistered = true;
            getContext().getApplicationContext().registerReceiver(pushReceiver, new IntentFilter(PostHelper.INTENT_POST));
        }

        String  PROJECT_ID = App.instanceApp.getString("awsd.push.gcm.id", null);
        if (StringHelper.isEmpty(PROJECT_ID)) {
            LogHelper.info(this, "pushSetup: no awsd.push.gcm.id - no push");
        }
        else {
            GCMIntentService receiver = new GCMIntentService(PROJECT_ID);
            receiver.register(getContext());
        }
    }

    /**
     * Reacts only to posted broadcasts whose notification is the push registration ID and ignores
     * all others.
     */
    private BroadcastReceiver   pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            if (StringHelper.isSame(_intent.getStringExtra(PostHelper.IKEY_NOTIFICATION), PostHelper.NOTIFICATION_PUSH_REGISTRATION_ID)) {
                onPostPushRegistrationId(_intent);
            }
        }
    };

    /**
     * Builds a JSON record with the push token when present, the destination ID, the platform, the
     * device's ANDROID_ID when available, the model and the OS release. The record is posted to
     * the destination's user endpoint on a new thread so the caller is not blocked; the server's
     * reply is only logged.
     */
    public void onPostPushRegistrationId(Intent _intent) {
        LogHelper.marker(true);
        LogHelper.debug(true, this, "onPostPushRegistrationId");

        try {
            final JSONObject userd;
            {
                final JSONObject info = new JSONObject();

                {
                    String token = _intent.getStringExtra(PostHelper.IKEY_VALUE_STRING);
                    if (token != null) {
                        info.put("pushToken", token);
                    }
                }
                info.put("destination_id", App.instance.getDestinationID());
                info.put("device_platform", "android");
                {
                    String udid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    if (udid != null) {
                        info.put("device_udid", udid);
                    }
                }
                info.put("device_model", Build.MODEL);
                info.put("device_systemVersion", Build.VERSION.RELEASE);

                LogHelper.debug(true, this, "INFO=", info);

                userd = info;
            }
            // The endpoint host is built from the destination ID, so each destination posts to its
            // own service.
            final String url = "http://" + App.instance.getDestinationID() + ".guide-service.example/user/";

            new Thread() {
                @Override
                public void run() {
                    String result = DABIO.postData(url, userd);
                    LogHelper.marker(true);
                    LogHelper.debug(true, this, "post result=", result);
                }
            }.start();

          }
        catch (JSONException x) {
        }
    }
}
