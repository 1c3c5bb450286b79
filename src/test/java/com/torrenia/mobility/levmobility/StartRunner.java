package com.torrenia.mobility.levmobility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start in Robolectric, its host (not a test: run it by name, see README).
 * -Dsteps gives steps after the start, split by ';': click:ID, type:ID=TEXT, back, and group:NAME
 * (registers this device as "My phone" on the server stand-in with a new group NAME, through the app's
 * client, and syncs it).
 * After the start and each step it prints the visible texts and saves target/start/NN-STEP.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunner {

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver().launch();
        report(driver, 0, "start");
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            step = step.trim();
            if (step.equals("back")) driver.back();
            else if (step.startsWith("group:")) driver.registerWithGroup("My phone", step.substring(6));
            else if (step.startsWith("click:")) driver.click(step.substring(6));
            else if (step.startsWith("type:") && step.indexOf('=') > 5)
                driver.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            else throw new IllegalArgumentException("unknown step " + step);
            report(driver, ++n, step);
        }
    }

    private static void report(AppDriver driver, int n, String step) throws Exception {
        File png = new File("target/start", String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9_]+", "_")));
        driver.screenshot(png);
        System.out.println("== " + step + " (" + driver.activity().getClass().getSimpleName()
                + (driver.dialog() != null ? ", dialog" : "") + ") -> " + png);
        for (String text : driver.visibleTexts()) System.out.println("   " + text);
    }
}
