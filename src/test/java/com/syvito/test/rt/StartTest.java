/*
 * Checks that a fresh launch opens ActivityRTWinterHome showing the Thrills & Chills, Winter
 * Wonderland and Winter Festivals & Events tiles, along with the Thrills description.
 */
package com.syvito.test.rt;

import static org.junit.Assert.*;

import android.app.Activity;

import com.syvito.clients.ActivityRTWinterHome;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheWinterTiles() throws Exception {
        Activity a = TestSupport.launch();
        assertSame(ActivityRTWinterHome.class, a.getClass());
        List<String> texts = TestSupport.texts(a.getWindow().getDecorView());
        // The message lists every text found.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Thrills & Chills", "Ski hills, skating trails and snow tubing.", "Winter Wonderland", "Winter Festivals & Events")));
    }
}
