/*
 * Tests that the data updater takes a newer checksums file from the local stub server, fetches the
 * changed records and files, writes them to the DB and posts DatabaseUpdated, and that an update
 * with nothing new, a failing server or a record without guid leaves the data as it was. Each test
 * builds the server's answers by reading the committed stub files from disk, changing them and
 * handing them to LocalServer.put. A broadcast receiver fills the shared posts list, so assertions
 * can check which notifications went out. setUp takes the test lock and resets the server, and
 * tearDown waits until no loading or update thread is still running.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.syvito.android.ActivityTopList;
import com.syvito.android.DAB;
import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.DB;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.StringHelper;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * D14: the data update from the local server (DABUpdateDB as DAB.run starts it), and its error
 * paths: server down or a broken answer, unchanged checksums, a record without guid.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The update host serves checksums.json and the bundle files under the CHECKSUMS directory;
     * the API host serves the location and theme records as JSON objects keyed by guid.
     */
    static final String UPDATES = "demo.updates.cityguide.example";
    static final String CHECKSUMS = "/demo/D/2/checksums.json";
    static final String API = "demo.cityguide.example";

    static final String MUSEUM = "ba4207870e93221db9471730abfe25f4";      // Harbour Maritime Museum
    static final String GALLERY = "5c9b329f2587737797b0f3f6c5fdec52";     // City Art Gallery
    static final String MUSEUMS_THEME = "6e093b801dacfb1efdf74097620654dc"; // Museums & Galleries
    static final String PARKS_THEME = "3bf566ac2546e0565b180d9b04328085";   // Parks & Outdoors
    static final String LIGHTHOUSE = "0c1e5b7a9d3f4e2a8b6c0d1e2f3a4b5c";  // new on the server

    /** the notifications PostHelper sends (DatabaseUpdated and the like) */
    final List<String> posts = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset(); // holds the test lock before the server takes its ports
        LocalServer.start();
        LocalServer.reset();
    }

    @After
    public void tearDown() {
        // Waits for the update threads first, so none is still requesting when the server's
        // answers are reset for the next test.
        settle();
        LocalServer.reset();
    }

    @Test
    public void changedNewAndDeletedRecordsShowAfterTheUpdate() throws Exception {
        // the server's next data set: the museum renamed, a lighthouse added, the gallery removed,
        // a theme renamed and a bundle file changed
        JSONObject museum = record("locations", MUSEUM)
            .put("title", "Harbour Maritime Museum & Wreck Gallery").put("checksum", "11111111111111111111111111111111");
        // The lighthouse is built from scratch because it is not in the server's committed
        // records; its themes array links it to PARKS_THEME, which the test checks after the
        // reload.
        JSONObject lighthouse = new JSONObject()
            .put("guid", LIGHTHOUSE).put("title", "Lighthouse Point").put("ltype", "listing")
            .put("lat", 44.6401).put("lon", -63.5672).put("summary", "The harbour light and its keeper's cottage.")
            .put("themes", new JSONArray().put("d105c04ff02cb1ef986ea78c1bb55716").put(PARKS_THEME))
            .put("checksum", "22222222222222222222222222222222");
        JSONObject museums = record("themes", MUSEUMS_THEME)
            .put("title", "Museums and Galleries").put("checksum", "33333333333333333333333333333333");
        // This exact string is later compared with the downloaded copy of data/events.json.
        String events = "[{\"title\":\"Tall Ships Weekend\",\"url\":\"http://demo.cityguide.example/events/tall-ships/\","
            + "\"event_start\":\"2026-01-01\",\"event_end\":\"2027-12-31\",\"locale\":\"\"}]";

        // The updater compares these checksums with the app's own: each changed or new guid gets
        // its record's new checksum, and dropping GALLERY's entry is what marks that location as
        // deleted.
        JSONObject checksums = newerChecksums();
        checksums.getJSONObject("locationd").put(MUSEUM, museum.getString("checksum"))
            .put(LIGHTHOUSE, lighthouse.getString("checksum")).remove(GALLERY);
        checksums.getJSONObject("themed").put(MUSEUMS_THEME, museums.getString("checksum"));
        checksums.getJSONObject("filed").put("data/events.json", "44444444444444444444444444444444");
        // Only the changed records are served, so the update has to merge them with what the app
        // already holds.
        LocalServer.put(UPDATES, CHECKSUMS, checksums.toString());
        LocalServer.put(API, "/api/locations/records.json", new JSONObject().put(MUSEUM, museum).put(LIGHTHOUSE, lighthouse).toString());
        LocalServer.put(API, "/api/themes/records.json", new JSONObject().put(MUSEUMS_THEME, museums).toString());
        LocalServer.put(UPDATES, "/demo/D/2/data/events.json", events);

        recordPosts();
        // Launching the top list starts the update check, so no explicit runUpdater call is needed
        // here.
        ActivityTopList top = (ActivityTopList) TestSupport.launch();
        // the top list checks for updates as it resumes; the update ends in DatabaseUpdated
        TestSupport.waitFor(() -> posts.contains(PostHelper.NOTIFICATION_DATABASE_UPDATED), 30000);

        // the DB
        assertEquals("Harbour Maritime Museum & Wreck Gallery", dbTitle(MUSEUM, 0));
        assertEquals("Lighthouse Point", dbTitle(LIGHTHOUSE, 0));
        assertNull(dbTitle(GALLERY, 0));
        assertEquals("Museums and Galleries", dbTitle(MUSEUMS_THEME, 1));
        // the changed file is downloaded and recorded
        assertEquals(events, DABIO.loadStringFromFile(AbstractDAB.ORIGINAL_PATH + "/data/events.json"));
        // A file's lcore row is keyed by guid2guid of the MD5 of its relative path, with itype 2.
        assertEquals("data/events.json", dbTitle(StringHelper.guid2guid(StringHelper.MD5("data/events.json")), 2));

        // on DatabaseUpdated the top list reloads the data (under Robolectric a receiver gets the
        // sender's context, not the screen, so the test hands it on)
        top.onPostDatabaseUpdated(new Intent(PostHelper.INTENT_POST).putExtra(PostHelper.IKEY_NOTIFICATION, PostHelper.NOTIFICATION_DATABASE_UPDATED));
        // isReady alone could still be true from the first load, so the wait also needs the new
        // lighthouse to be found.
        TestSupport.waitFor(() -> DAB.instance.isReady() && LocationManager.instance().findLocationWithGUID(LIGHTHOUSE) != null, 30000);

        // the reloaded data
        LocationManager locations = LocationManager.instance();
        // The unchanged data has 17 locations (see the server-down test); adding the lighthouse
        // and removing the gallery gives 17 + 1 - 1 = 17.
        assertEquals(17, locations.nlocations());
        assertEquals("Harbour Maritime Museum & Wreck Gallery", locations.findLocationWithGUID(MUSEUM).getTitle());
        // The old title being gone shows the museum was renamed in place rather than added a
        // second time.
        assertNull(locations.findLocationWithTitle("Harbour Maritime Museum"));
        assertNull(locations.findLocationWithGUID(GALLERY));
        Theme parks = ThemeManagerDB.instance().getThemeByGUID(PARKS_THEME);
        assertTrue(titles(parks.getLocations()).contains("Lighthouse Point"));
        Theme renamed = ThemeManagerDB.instance().getThemeByTitle("Museums and Galleries");
        assertNotNull(renamed);
        assertTrue(titles(renamed.getLocations()).contains("Harbour Maritime Museum & Wreck Gallery"));
        assertNull(ThemeManagerDB.instance().getThemeByTitle("Museums & Galleries"));
        // the new checksums are now the app's own: the next check finds nothing to do
        assertEquals(checksums.getString("master_checksum"),
            new JSONObject(DABIO.loadStringFromFile(AbstractDAB.ORIGINAL_PATH + "/checksums.json")).getString("master_checksum"));
    }

    @Test
    public void unchangedChecksumsLeaveTheDataAlone() throws Exception {
        // the server's checksums.json is the one the app was built with
        TestSupport.startData();
        recordPosts();
        // Runs the update on the test thread, so it has ended before the asserts.
        DAB.instance.runUpdater(); // as recheckForUpdates' thread runs it
        // The condition is already true and the timeout is 0, so this does not wait; it is called
        // only for what waitFor does around its check before the post assertions.
        TestSupport.waitFor(() -> true, 0);
        assertFalse(posts.contains(PostHelper.NOTIFICATION_DATABASE_UPDATED));
        assertEquals("Harbour Maritime Museum", dbTitle(MUSEUM, 0));
        assertEquals("City Art Gallery", dbTitle(GALLERY, 0));
    }

    @Test
    public void serverDownOrBrokenAnswerLeavesTheData() throws Exception {
        TestSupport.startData();
        recordPosts();
        JSONObject checksums = newerChecksums();
        // GALLERY's entry is removed so that an update that did get through would delete the
        // gallery; the gallery still being there proves nothing was applied.
        checksums.getJSONObject("locationd").remove(GALLERY);
        LocalServer.put(UPDATES, CHECKSUMS, checksums.toString());

        // no connection to the server: every request is refused
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            DAB.instance.runUpdater();
        }
        finally {
            // The properties are cleared in finally, so the second run and later tests reach the
            // server again even if the first run throws.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // the server answers something that is not checksums
        LocalServer.put(UPDATES, CHECKSUMS, "<html><body>503 Service Unavailable</body></html>");
        DAB.instance.runUpdater();

        TestSupport.waitFor(() -> true, 0);
        assertFalse(posts.contains(PostHelper.NOTIFICATION_DATABASE_UPDATED));
        assertEquals("City Art Gallery", dbTitle(GALLERY, 0));
        // The data stays loaded and complete after both failures.
        assertTrue(DAB.instance.isReady());
        assertEquals(17, LocationManager.instance().nlocations());
    }

    @Test
    public void recordWithoutGuidIsSkipped() throws Exception {
        JSONObject museum = record("locations", MUSEUM)
            .put("title", "Harbour Maritime Museum & Wreck Gallery").put("checksum", "11111111111111111111111111111111");
        // This record has no guid field, but it sits under LIGHTHOUSE in both the records and the
        // checksums, so the updater requests it and has to skip it.
        JSONObject noGuid = new JSONObject().put("title", "Nameless Wharf").put("ltype", "listing")
            .put("lat", 44.646).put("lon", -63.569).put("checksum", "55555555555555555555555555555555");
        JSONObject checksums = newerChecksums();
        checksums.getJSONObject("locationd").put(MUSEUM, museum.getString("checksum")).put(LIGHTHOUSE, noGuid.getString("checksum"));
        LocalServer.put(UPDATES, CHECKSUMS, checksums.toString());
        LocalServer.put(API, "/api/locations/records.json", new JSONObject().put(MUSEUM, museum).put(LIGHTHOUSE, noGuid).toString());

        recordPosts();
        ActivityTopList top = (ActivityTopList) TestSupport.launch();
        TestSupport.waitFor(() -> posts.contains(PostHelper.NOTIFICATION_DATABASE_UPDATED), 30000);
        top.onPostDatabaseUpdated(new Intent(PostHelper.INTENT_POST).putExtra(PostHelper.IKEY_NOTIFICATION, PostHelper.NOTIFICATION_DATABASE_UPDATED));
        // Waiting for the renamed museum shows that the rest of the update was applied despite the
        // bad record.
        TestSupport.waitFor(() -> DAB.instance.isReady()
            && LocationManager.instance().findLocationWithTitle("Harbour Maritime Museum & Wreck Gallery") != null, 30000);
        assertNull(LocationManager.instance().findLocationWithTitle("Nameless Wharf"));
        // Still 17 locations: the museum is changed in place and the record without guid adds
        // nothing.
        assertEquals(17, LocationManager.instance().nlocations());
        // Queries the English table directly: no row has a null guid and none carries the skipped
        // record's title.
        try (Cursor c = DB.instance().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM lcore_en WHERE guid IS NULL OR title = ?",
                new String[] { "Nameless Wharf" })) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    // -------------------------------------------------------------------------------

    /** waits until DAB's loading and update threads have ended (so none outlives the test) */
    static void settle() {
        // Scans every thread's stack: a frame in DAB.run, or in any method of AbstractDABUpdate,
        // means work is still going (&& binds before ||). It waits up to 60 s.
        TestSupport.waitFor(() -> {
            for (StackTraceElement[] st : Thread.getAllStackTraces().values())
                for (StackTraceElement e : st)
                    if (e.getClassName().equals("com.syvito.android.DAB") && e.getMethodName().equals("run")
                            || e.getClassName().equals("com.syvito.common.AbstractDABUpdate")) return false;
            return true;
        }, 60000);
    }

    /** the committed checksums.json, made newer (created, master_checksum) */
    static JSONObject newerChecksums() throws Exception {
        // Reads the committed file from disk rather than over HTTP, so answers that earlier tests
        // put on the server have no effect on it.
        JSONObject checksums = new JSONObject(server(UPDATES, CHECKSUMS));
        checksums.put("created", "2026-02-01T00:00:00Z");
        // The changed master_checksum is what the first test later finds in the app's own stored
        // checksums.json.
        checksums.put("master_checksum", "6fc29176539d1e99a73b3d470ed91cf1");
        return checksums;
    }

    /** a record the server has now (api/locations or api/themes) */
    static JSONObject record(String _kind, String _guid) throws Exception {
        // getJSONObject throws if the committed records have no entry for the guid.
        return new JSONObject(server(API, "/api/" + _kind + "/records.json")).getJSONObject(_guid);
    }

    static String server(String _host, String _path) throws Exception {
        // The path starts with "/", so host + path is one relative path under ROOT, for example
        // UPDATES + CHECKSUMS.
        return new String(Files.readAllBytes(Paths.get(LocalServer.ROOT, _host + _path)), StandardCharsets.UTF_8);
    }

    /** the lcore title of a location (0), theme (1) or file (2), or null */
    static String dbTitle(String _guid, int _itype) {
        DB ddb = DB.instance();
        // Holds the DB instance's monitor for the query. The table name follows the current
        // locale, and itype goes in as a string because rawQuery takes only string arguments.
        synchronized (ddb) {
            try (Cursor c = ddb.getReadableDatabase().rawQuery("SELECT title FROM lcore_" + ddb.getCurrentLocale() + " WHERE guid = ? AND itype = ?",
                    new String[] { _guid, "" + _itype })) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
    }

    static List<String> titles(List<Location> _locations) {
        List<String> titles = new ArrayList<>();
        for (Location l : _locations) titles.add(l.getTitle());
        return titles;
    }

    void recordPosts() {
        // Registered on the application context, so it hears PostHelper's broadcasts from any
        // sender. It stores only the notification extra of each post.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                posts.add(_intent.getStringExtra(PostHelper.IKEY_NOTIFICATION));
            }
        }, new IntentFilter(PostHelper.INTENT_POST));
    }
}
