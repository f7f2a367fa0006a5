/*
 * Launches the app through `TestSupport.launch` and checks that the first screen is the home
 * activity and that its window shows the four home button labels.
 */
package com.syvito.test.hi;

import static org.junit.Assert.*;

import android.app.Activity;

import com.syvito.clients.ActivityHIHome2014;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheHomeButtons() throws Exception {
        Activity a = TestSupport.launch();
        assertSame(ActivityHIHome2014.class, a.getClass());
        List<String> texts = TestSupport.texts(a.getWindow().getDecorView());
        // `containsAll` ignores order and any other texts; each label must match exactly,
        // including its line break.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("AUDIO\nTOURS", "BUS\nTIMETABLES", "GETTING\nAROUND", "WEATHER")));
    }
}
