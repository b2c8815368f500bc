package com.belravan.unnayan;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command: starts the stand-in server and the app from the manifest's launcher,
 * and prints what the first screen shows. Not a test (its name keeps it out of the test run).
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        AppRunner.server();
        Activity first = AppRunner.launch();
        System.out.println("First screen: " + first.getClass().getSimpleName());
        for (String text : AppRunner.visibleTexts(first)) {
            System.out.println("  " + text);
        }
    }
}
