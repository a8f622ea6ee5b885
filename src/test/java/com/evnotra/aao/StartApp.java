package com.evnotra.aao;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app from its launcher with Robolectric as its host and
 * writes a PNG of each screen it shows under target/screens/. -Dstart.screen=URL hands a screen
 * URL to the splash as the "start_screen" extra, as a notification does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner.bootDevice();
        AppRunner.startServer();
        Activity main = AppRunner.launch(System.getProperty("start.screen"));
        System.out.println("Screen: " + main.getClass().getName() + " -> " + AppRunner.shot(main, "main"));
        String startScreen = System.getProperty("start.screen");
        if (startScreen != null && !startScreen.isEmpty()) {
            Activity screen = AppRunner.open(AppRunner.nextStarted());
            System.out.println("Screen: " + screen.getClass().getName() + " -> " + AppRunner.shot(screen, "start_screen"));
        }
    }
}
