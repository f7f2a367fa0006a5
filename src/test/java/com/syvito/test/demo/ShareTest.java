/*
 * Exercises the share screen end to end. A test content provider is registered under two
 * authorities and serves JPEG files that pick() writes to the cache directory. pick() also presses
 * the photos button and hands the picker's result back to the screen. The tests then press post
 * and read what the local server recorded. Each test calls openShare first, because the providers
 * and the share activity only exist once it has run.
 */
package com.syvito.test.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivitySettings;
import com.syvito.android.ActivityShare;
import com.syvito.android.App;
import com.syvito.android.R;
import com.syvito.android.T;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** D10: the share tab posts a comment and photos to every configured service. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The gallery's side of a picked photo: its content URI gives the file in MediaStore's _data column;
     * as "docs" (a documents provider) it gives no cursor, only the content.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so Robolectric's create() can register it.
         */
        public boolean onCreate() { return true; }
        static File file(Uri _uri) { return new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + _uri.getLastPathSegment() + ".jpg"); }
        public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _args, String _order) {
            // For the "docs" authority there is no cursor and so no _data path, which makes the
            // share screen take the openFile route instead.
            if (_uri.getAuthority().equals("docs")) return null;
            // One column, one row: the photo's file path, as a media-store lookup of _data would
            // give it.
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {file(_uri).getPath()});
            return c;
        }
        /**
         * Opens read-only. This throws FileNotFoundException if pick() has not written the file
         * for this URI yet.
         */
        public ParcelFileDescriptor openFile(Uri _uri, String _mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(_uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri _uri) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert gives null, and delete and update report zero rows
         * changed.
         */
        public Uri insert(Uri _uri, ContentValues _values) { return null; }
        public int delete(Uri _uri, String _selection, String[] _args) { return 0; }
        public int update(Uri _uri, ContentValues _values, String _selection, String[] _args) { return 0; }
    }

    /**
     * Order matters here. The tap starts the share screen's intent; the providers must exist
     * before any picked URI is resolved; and the activity is built from that intent. setup() runs
     * it through create, start and resume.
     */
    private static ActivityController<ActivityShare> openShare() throws Exception {
        TestSupport.tap((ListView) WebTabsTest.launch().findViewById(R.id.uiListView), "Share");
        Robolectric.buildContentProvider(Gallery.class).create("media");
        Robolectric.buildContentProvider(Gallery.class).create("docs");
        return Robolectric.buildActivity(ActivityShare.class, Nav.nextIntent()).setup();
    }

    /** Picks photo n in the gallery: the photos button, then the picker's result. */
    private static void pick(Activity _share, int _n) throws Exception {
        pick(_share, "media/external/images/media/", _n);
    }

    private static void pick(Activity _share, String _where, int _n) throws Exception {
        // Writes a real 120x90 JPEG at quality 80 before the result is delivered, so the
        // provider's file and cursor path both point at an existing file.
        File f = new File(_share.getCacheDir(), "photo" + _n + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The photos button must start an activity for a result. The test checks that it is a
        // chooser, then answers it with RESULT_OK and the photo's content URI.
        _share.findViewById(R.id.share_photos).performClick();
        Intent picker = shadowOf(_share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(_share).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + _where + _n)));
    }

    /**
     * The attached photos are counted by the grid adapter's item count.
     */
    private static int photos(Activity _share) {
        return ((GridView) _share.findViewById(R.id.attached_photos)).getAdapter().getCount();
    }

    @Test
    public void commentWithTwoPhotosArrivesAtTheCommentService() throws Exception {
        ActivityController<ActivityShare> c = openShare();
        ((EditText) c.get().findViewById(R.id.share_comment)).setText("Lovely day at the harbour");
        pick(c.get(), 1);
        pick(c.get(), 2);
        // turning the device keeps the comment and the photos
        Configuration landscape = new Configuration(c.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ActivityShare share = c.configurationChange(landscape).get();
        assertEquals(2, photos(share));

        share.findViewById(R.id.share_post).performClick();
        // Polls for up to 20 seconds until the screen finishes after posting.
        TestSupport.waitFor(share::isFinishing, 20000);
        // Exactly one post reaches the comment path. It carries the typed comment and both files,
        // in the order they were picked.
        List<LocalServer.Post> posts = LocalServer.posts("demo.guide-service.example", "/comment/");
        assertEquals(1, posts.size());
        assertEquals("Lovely day at the harbour", posts.get(0).fields.get("comment"));
        assertEquals(Arrays.asList("photo1.jpg", "photo2.jpg"), posts.get(0).files);
    }

    /** A photo from a documents provider, then a turn of the device while the upload runs. */
    @Test
    public void documentPhotoPostedWhileTheDeviceTurns() throws Exception {
        ActivityController<ActivityShare> c = openShare();
        pick(c.get(), "docs/document/", 3);
        assertEquals(1, photos(c.get()));
        // The device is turned right after post is pressed, so the upload runs across the
        // activity's recreation.
        c.get().findViewById(R.id.share_post).performClick();
        Configuration landscape = new Configuration(c.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ActivityShare share = c.configurationChange(landscape).get();
        // the upload has posted and ended (its end then runs on the main thread)
        TestSupport.waitFor(() -> !LocalServer.posts("demo.guide-service.example", "/comment/").isEmpty()
            && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 20000);
        // The server received a file whose name starts with "share", not the picked name
        // photo3.jpg.
        assertTrue(LocalServer.posts("demo.guide-service.example", "/comment/").get(0).files.get(0).startsWith("share"));
        // The photo is still attached on the recreated screen.
        assertEquals(1, photos(share));
    }

    @Test
    public void withNothingConfiguredTheDialogLeadsToSettings() throws Exception {
        ActivityShare share = openShare().get();
        // only Flickr, not signed in
        App.instanceApp.getD().put("smCommentEnabled", false);
        // The Settings tab is created first; the dialog's positive button is then expected to open
        // ActivitySettings.
        AbstractTab.createTab(App.instanceApp.getTabByTitle("Settings"));
        ((EditText) share.findViewById(R.id.share_comment)).setText("Hello");
        share.findViewById(R.id.share_post).performClick();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(T.instance.lSMError, shadowOf(error).getTitle().toString());
        assertEquals(T.instance.lSMMustConfigureSomething, shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
        ActivitySettings settings = (ActivitySettings) Nav.next();
        // The settings list shows a single service row, marked as not configured.
        assertEquals(Arrays.asList("Flickr|Not configured"), Nav.rows(settings.findViewById(R.id.list)));
        // The error path sent nothing to the server.
        assertTrue(LocalServer.posts("demo.guide-service.example", "/comment/").isEmpty());
    }

    @Test
    public void commentCounterAndPhotoLimit() throws Exception {
        ActivityShare share = openShare().get();
        EditText comment = share.findViewById(R.id.share_comment);
        TextView left = share.findViewById(R.id.share_charcount);
        comment.setText("Hi");
        // The counter shows 140 minus the comment's length: "Hi" gives 138, 140 characters give 0,
        // and 141 give -1. It goes negative rather than stopping at zero.
        assertEquals("138", left.getText().toString());
        comment.setText("x".repeat(140));
        assertEquals("0", left.getText().toString());
        comment.setText("x".repeat(141));
        assertEquals("-1", left.getText().toString());

        // Five picks reach the cap. A sixth leaves the count at 5 and shows a dialog that names
        // the limit.
        for (int n = 1; n <= 5; n++) pick(share, n);
        assertEquals(5, photos(share));
        pick(share, 6);
        assertEquals(5, photos(share));
        assertEquals("No more photos can be added: 5 are already attached.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
