package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen from the start: a registered device's group page with its section tiles, a
 * section that opens and the ones an unpaid group keeps shut, and the frame of pages and drawers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The headers of the tiles a new group's page shows. */
    static final String[] TILES = {"llGroupSectionAllMembers", "llGroupSectionStory", "llGroupSectionTasks",
            "llGroupSectionPlaces", "llGroupSectionSensors", "llGroupSectionMyDevice", "llGroupSectionEmoji",
            "llGroupSectionMessaging", "llGroupLinksGrid", "llGroupSectionContacts", "llGroupSectionWeb"};

    private static AppDriver startOnGroupPage(String... groups) throws Exception {
        AppDriver driver = new AppDriver().launch();
        driver.startMain(groups);
        return driver;
    }

    private static void assertTilesShow(AppDriver driver) {
        for (String tile : TILES) assertTrue(tile, driver.find(tile).isShown());
    }

    @Test
    public void startShowsGroupPageWithTilesAndMeSectionOpens() throws Exception {
        AppDriver driver = startOnGroupPage("Family");
        LevActivity_Main main = (LevActivity_Main) driver.activity();
        assertEquals("Family", main.pageState.groupName);
        assertTilesShow(driver);
        // The members tile counts this device's own row.
        String members = ((TextView) driver.find("txtGroupSectionAllMembersHeaderClosed")).getText().toString();
        assertTrue(members, members.startsWith("Members ("));

        driver.click("llGroupSectionMyDevice");
        assertTrue(driver.find("tbEditMe").isShown());
        assertFalse(driver.find("llGroupSectionAllMembers").isShown());
        driver.click("tbMeBack");
        assertTilesShow(driver);
    }

    @Test
    public void unpaidGroupKeepsItsSectionsShut() throws Exception {
        AppDriver driver = startOnGroupPage("Family");
        // The first click on the members tile shows its help instead.
        driver.click("llGroupSectionAllMembers");
        assertTrue(driver.activity() instanceof LevActivityFrag_Help);
        driver.back().click("llGroupSectionAllMembers");
        assertFalse(driver.find("llGroupSectionAllMembersDetail").isShown());
        assertTilesShow(driver);
        // A group row without a paid period counts as expired, and the page stays whole.
        driver.click("llGroupSectionPlaces");
        assertTilesShow(driver);
    }

    @Test
    public void pagesSwitchAndDrawersOpenAndClose() throws Exception {
        AppDriver driver = startOnGroupPage("Family", "Work");
        LevActivity_Main main = (LevActivity_Main) driver.activity();
        // The new-group page, then one page a group.
        assertEquals(3, main.pagerAdapter.getCount());
        // A swipe to the second group's page.
        main.viewPager.setCurrentItem(2);
        driver.frames(1000).click("llGroupSectionMyDevice");
        assertEquals("Work", main.pageState.groupName);
        assertTrue(main.pageState.fragment.groupSections.sectionL.expanded);
        assertFalse(main.groupItems.get(0).fragment.groupSections.sectionL.expanded);

        driver.click("tbMenu").frames(1000);
        assertTrue(main.drawerLayout.isDrawerOpen(main.mainMenu));
        driver.click("tbHome").frames(1000);
        assertFalse(main.drawerLayout.isDrawerOpen(main.mainMenu));
        assertEquals("Family", main.pageState.groupName);
        // With no alerts in any group, the alerts button opens the group menu.
        driver.click("tbFabAlerts").frames(1000);
        assertTrue(main.drawerLayout.isDrawerOpen(main.rightMenu));
    }
}
