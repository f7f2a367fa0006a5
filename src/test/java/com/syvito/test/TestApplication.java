package com.syvito.test;

import com.syvito.android.DAMApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app's application under the tests (robolectric.properties): after each test it waits until
 * ImageManager's image downloads have ended, so that none posts its progress into the next test's set-up.
 */
public class TestApplication extends DAMApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method _method) {
    }

    @Override
    public void prepareTest(Object _test) {
    }

    @Override
    public void afterTest(Method _method) {
        try {
            // Looked up by name and read as a static field (get(null)).
            Field downloader = Class.forName("com.syvito.common.ImageManager").getDeclaredField("downloader");
            downloader.setAccessible(true);
            // waitFor idles the main looper, so progress posts from the downloads are delivered
            // during the wait rather than in the next test.
            TestSupport.waitFor(() -> {
                try {
                    // A null downloader means no download is running.
                    return downloader.get(null) == null;
                }
                catch (IllegalAccessException x) {
                    throw new IllegalStateException(x);
                }
            }, 60000);
        }
        catch (ReflectiveOperationException x) {
            throw new IllegalStateException(x);
        }
    }
}
