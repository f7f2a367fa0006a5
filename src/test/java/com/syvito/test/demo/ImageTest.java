package com.syvito.test.demo;

import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.syvito.common.ImageManager;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.stubserver.LocalServer;
import com.syvito.test.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageManager, as the theme and location rows use it (D2): a theme's icon by URL downloads in the
 * background from the image server, posts ImageUpdated with its URL and is kept for the next call.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @After
    public void tearDown() {
        UpdateTest.settle();
    }

    @Test
    public void iconByUrlDownloadsInTheBackgroundAndIsKept() throws Exception {
        TestSupport.reset(); // holds the test lock before the server takes its ports
        LocalServer.start();
        TestSupport.startData();
        List<String> updated = new ArrayList<>();
        // Registered before the theme is asked for its icon, so the ImageUpdated posts cannot come
        // before the receiver.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                // Only ImageUpdated posts are kept. String.valueOf turns a missing value into
                // "null", which is how the end of the batch shows below.
                if (PostHelper.NOTIFICATION_IMAGE_UPDATED.equals(_intent.getStringExtra(PostHelper.IKEY_NOTIFICATION)))
                    updated.add(String.valueOf(_intent.getStringExtra(PostHelper.IKEY_VALUE_STRING)));
            }
        }, new IntentFilter(PostHelper.INTENT_POST));

        Theme theme = ThemeManagerDB.instance().getThemeByTitle("Things to Do");
        String url = "http://images.example/t/demo/" + theme.getGUID();
        // The first call only queues the download, so it must return null.
        assertNull(theme.getIconBitmap()); // not here yet: queued for download
        TestSupport.waitFor(() -> updated.contains(url), 20000);
        // then "null" for the end of the batch
        TestSupport.waitFor(() -> updated.contains("null"), 5000);

        Bitmap icon = (Bitmap) theme.getIconBitmap();
        assertNotNull(icon);
        assertEquals(16, icon.getWidth()); // the image server's placeholder
        // The lookup by URL returns the same object as the theme's icon: the bitmap is kept, not
        // loaded again.
        assertSame(icon, ImageManager.getImageBitmapForURL(url));
    }
}
