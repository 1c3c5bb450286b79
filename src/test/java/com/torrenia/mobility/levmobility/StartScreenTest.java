package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void launcherShowsStartScreenThenMain() {
        AppDriver driver = new AppDriver().launch();
        assertTrue(driver.app instanceof Lev_ThisApplication);
        assertTrue(driver.activity() instanceof LevActivity_Start);
        assertTrue(driver.visibleTexts().contains("Group Tracker"));

        driver.click("tbStartMain");
        assertTrue(driver.activity() instanceof LevActivity_Main);
        assertEquals(driver.activity(), ((Lev_ThisApplication) driver.app).mainActivity);
    }
}
