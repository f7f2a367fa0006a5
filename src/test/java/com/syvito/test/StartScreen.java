package com.syvito.test;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: launches the destination's LAUNCHER activity under Robolectric, waits for its data,
 * prints the screen's texts and saves target/screen-<destination>.png.
 * Run: mvn test -Ddestination=NAME -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        Activity a = TestSupport.launch();
        // The decor view includes the title bar, so its texts and its pixels are captured too.
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getName() + " shows:");
        for (String t : TestSupport.texts(root)) System.out.println("  " + t);
        // Without -Ddestination, the file is named after "demo".
        File png = new File("target/screen-" + System.getProperty("destination", "demo") + ".png");
        // Creates target/ when a test runs before any build has made it.
        png.getParentFile().mkdirs();
        TestSupport.savePng(root, png);
        System.out.println("== saved " + png);
    }
}
