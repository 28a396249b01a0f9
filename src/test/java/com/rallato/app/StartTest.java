package com.rallato.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (`mvn -B test -Dtest=StartTest`): starts the stand-in server, launches SplashActivity, runs until
 * the first screen that waits for the user (login on a clean start, the main screen for a remembered user) and writes
 * it to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    @Test
    public void start() {
        Activity screen = AppRun.start();
        File png = AppRun.saveScreen(screen, new File(System.getProperty("screens.dir", "target/screens"), "start.png"));
        System.out.println("first screen: " + screen.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }
}
