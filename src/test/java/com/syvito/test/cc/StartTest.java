/*
 * Checks that a fresh launch lands on the top list and that all four category tab titles appear
 * somewhere in its views.
 */
package com.syvito.test.cc;

import static org.junit.Assert.*;

import android.app.Activity;

import com.syvito.android.ActivityTopList;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheNewsTabs() throws Exception {
        Activity a = TestSupport.launch();
        assertSame(ActivityTopList.class, a.getClass());
        List<String> texts = TestSupport.texts(a.getWindow().getDecorView());
        // Order and extra texts don't matter; on failure the message lists every text found.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("News", "Sports", "Business", "Opinion")));
    }
}
