package com.syvito.test.demo;

import static org.junit.Assert.*;

import com.syvito.common.LocationManager;
import com.syvito.common.ThemeManagerDB;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataStartTest {
    @Test
    public void dataStartLoadsLocationsAndThemes() throws Exception {
        TestSupport.startData();
        assertEquals(17, LocationManager.instance().nlocations());
        assertTrue(ThemeManagerDB.instance().nthemes() > 5);
    }
}
