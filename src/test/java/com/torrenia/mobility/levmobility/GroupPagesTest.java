/*
 * Drives the main activity through an AppDriver that launches the app once for each test instance,
 * then checks what the screen and its page state show after clicks, syncs and rows written
 * directly on the server. Every test begins by registering or starting the main screen with one or
 * more groups, and each server-side change becomes visible only after a sync call or the refresh
 * button. Clicks are followed by frames or settle so that page animations and posted work finish
 * before the assertions read views or fields.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The main screen's frame around the group pages: the page arrows and the new-group page's
 * menus, the sync button bringing what changed on the server onto the page, the alerts button,
 * "All groups", and the group page's tiles opening and closing.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPagesTest {
    /**
     * Label passed to connect and disconnect, so the two calls name the same connection holder.
     */
    private static final String TAG = "GroupPagesTest: ";

    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void pageArrowsMoveBetweenPagesAndTheNewGroupPageOpensTheMenus() throws Exception {
        // Two groups give pages for Family and Work, plus page 0, the new-group page, which sits
        // to their left.
        LevActivity_Main main = driver.startMain("Family", "Work");
        driver.click("txtPageRight").frames(1000);
        assertEquals("Work", main.pageState.groupName);
        // The last group page has nothing to its right.
        assertFalse(driver.find("txtPageRight").isShown());
        // From Work, two steps left pass Family and reach page 0, which the third assertion checks
        // by index because that page has no group name.
        driver.click("txtPageLeft").frames(1000);
        assertEquals("Family", main.pageState.groupName);
        driver.click("txtPageLeft").frames(1000);
        assertEquals(0, main.currentPage);

        // The new-group page has its own menu buttons; each must open the matching drawer side,
        // and tbHome must return to the first group page.
        driver.click("tbGroupPageMainMenu").frames(1000);
        assertTrue(main.drawerLayout.isDrawerOpen(main.mainMenu));
        driver.click("tbHome").frames(1000);
        assertEquals(main.firstGroupPage, main.currentPage);
        driver.click("txtPageLeft").frames(1000).click("tbGroupPageRightMenu").frames(1000);
        assertTrue(main.drawerLayout.isDrawerOpen(main.rightMenu));
    }

    @Test
    public void syncButtonBringsMemberWhoJoinedOnServerOntoPage() throws Exception {
        long family = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        assertEquals("Members (1)", membersTitle());

        // Bob joins on the server only, so the header must still read one member until the refresh
        // button pulls the change; waitFor polls because that sync finishes asynchronously.
        driver.memberOf(family, "Bob phone");
        driver.click("tbFabRefresh");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Members (2)".equals(membersTitle());
            }
        });
    }

    @Test
    public void alertsButtonOpensTheStoryOfTheGroupWithAnUnacknowledgedAlert() throws Exception {
        LevActivity_Main main = driver.startMain("Family", "Work");
        long work = main.groupItems.get(1).groupId;
        // Alerts count only on a paid group, so Work is paid before the alert is raised and
        // pulled.
        driver.payForGroup(work).click("txtPageLeft").frames(1000);
        raiseAlert(work, "Battery low");
        // A non-full sync is enough to bring the new server event down; the local alert count of 1
        // proves it arrived before the button is tried.
        assertTrue(app.syncTask.syncNow(false));
        assertEquals(1, app.database.events.countAlerts(work));

        // The alerts button switches to the group holding the unacknowledged alert and opens its
        // story with the alert filter on.
        driver.click("tbFabAlerts").frames(1000);
        assertEquals("Work", main.pageState.groupName);
        assertTrue(main.pageState.fragment.groupSections.filter.alertsShown);
        assertTrue(driver.find("llGroupSectionStoryDetail").isShown());
        assertEquals(1L, main.pageState.fragment.groupSections.sectionS.unackAlertCount);

        // Once acknowledged it no longer counts: the button opens the group menu instead.
        app.database.events.acknowledgeEvents(null, work, System.currentTimeMillis(), null);
        driver.click("tbFabAlerts").frames(1000);
        assertTrue(main.drawerLayout.isDrawerOpen(main.rightMenu));
    }

    @Test
    public void allGroupsShowsAGroupThatTheSyncBrought() throws Exception {
        LevActivity_Main main = driver.startMain("Family");
        // The try/finally pair makes disconnect run even if createGroup throws, so the connection
        // is not left open for the later sync.
        app.syncTask.connect(TAG);
        try {
            app.syncTask.createGroup("Work");
        } finally {
            app.syncTask.disconnect(TAG);
        }
        // After the pull the pager still has two pages (the new-group page and Family); the synced
        // Work group is held back until All groups is chosen, which raises the count to three.
        assertTrue(app.syncTask.syncNow(false));
        driver.settle();
        assertEquals(2, main.pagerAdapter.getCount());

        driver.groupMenu().click("tbAllGroups");
        assertEquals(3, main.pagerAdapter.getCount());
        // Index 1 of groupItems is the second group page, after Family at index 0.
        assertEquals("Work", main.groupItems.get(1).groupName);
    }

    @Test
    public void unpaidTilesOpenAndCloseFromTheirHeaders() throws Exception {
        LevActivity_Main main = driver.startMain("Family");
        // Me: a section with a back button.
        driver.click("llGroupSectionMyDevice");
        assertTrue(driver.find("llGroupSectionMyDeviceDetail").isShown());
        driver.click("tbMeBack");
        assertTrue(driver.find("llGroupSectionEmoji").isShown());
        // My status and messaging open their dialogs over the tiles.
        driver.click("llGroupSectionEmoji");
        assertNotNull(driver.dialog());
        driver.back().click("llGroupSectionMessaging");
        assertNotNull(driver.dialog());
        driver.back();
        // The group menu, from the right-hand menu, closes with its back button.
        driver.groupMenu();
        assertTrue(driver.find("tbAllGroups").isShown());
        driver.click("tbMenuBack");
        assertTrue(driver.find("llGroupSectionMyDevice").isShown());
        assertFalse(main.pageState.fragment.groupSections.actionItem.expanded);
    }

    @Test
    public void paidTilesOpenAndCloseFromTheirHeaders() throws Exception {
        // Paying first makes the paid tiles visible; the page's own group id is the one paid for.
        driver.payForGroup(driver.startMain("Family").pageState.groupId);
        String[][] tiles = {{"llGroupSectionAllMembers", "llGroupSectionAllMembersDetail"},
                {"llGroupSectionStory", "llGroupSectionStoryDetail"}, {"llGroupSectionTasks", "llGroupSectionTasksDetail"},
                {"llGroupSectionPlaces", "llGroupSectionPlacesDetail"}, {"llGroupSectionSensors", "llGroupSectionSensorsDetail"},
                {"llGroupLinksGrid", "llGroupLinksGridDetailSmall"}, {"llGroupSectionContacts", "llGroupSectionContactsDetail"},
                {"llGroupSectionWeb", "llGroupSectionWebDetail"}};
        // For each pair, the first click must show the detail and hide the Me tile, and the second
        // click must restore the opposite state.
        for (String[] tile : tiles) {
            driver.click(tile[0]);
            // A first click shows the section's help over it.
            if (!(driver.activity() instanceof LevActivity_Main)) driver.back();
            assertTrue(tile[0], driver.find(tile[1]).isShown());
            assertFalse(tile[0], driver.find("llGroupSectionMyDevice").isShown());
            driver.click(tile[0]);
            assertFalse(tile[0], driver.find(tile[1]).isShown());
            assertTrue(tile[0], driver.find("llGroupSectionMyDevice").isShown());
        }
    }

    /**
     * The closed members header carries the count text, for example "Members (2)" once a second
     * member is pulled.
     */
    private String membersTitle() {
        return ((TextView) driver.find("txtGroupSectionAllMembersHeaderClosed")).getText().toString();
    }

    /** An alert the server raised in the group (as its own checks would), waiting for the members. */
    private void raiseAlert(long groupId, String text) throws Exception {
        // Writes the row straight into the server's event_log, with the group id and text bound to
        // the two placeholders in order and the timestamp from the server's own function, so only
        // a sync can bring it to the device.
        driver.server("INSERT INTO event_log (group_id, event_type, event_text, event_ms, is_alert) "
                + "VALUES (?, 151, ?, tmm_now_ms(), true)", groupId, text);
    }
}
