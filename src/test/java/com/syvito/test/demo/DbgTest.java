package com.syvito.test.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import com.syvito.common.LL;
import com.syvito.test.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void probe() throws Exception {
        Nav.launch();
        android.location.LocationManager lm = (android.location.LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        System.out.println("PROBE providers all=" + lm.getAllProviders() + " enabled=" + lm.getProviders(true) + " locEnabled=" + lm.isLocationEnabled());
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(44.65); fix.setLongitude(-63.58); fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        for (int i = 0; i < 20; i++) { TestSupport.waitFor(() -> true, 0); Thread.sleep(50); }
        System.out.println("PROBE LL=" + LL.getUserLocation() + " last=" + lm.getLastKnownLocation("gps"));
    }
}
