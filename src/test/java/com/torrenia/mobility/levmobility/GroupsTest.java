package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * A group's own jobs from the new-group page and the group menu (the right-hand menu's "Group
 * menu"): create, continue the setup, restart, edit with its icon, delete as owner, its colour, help
 * by email.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void newUserCreatesTwoGroupsOneAfterTheOther() throws Exception {
        assertTrue(app.syncTask.register("Ann phone", null, 0).code > 0);
        driver.click("tbStartMain");
        createGroup("Hikers", 1);
        LevActivity_Main main = app.mainActivity;
        assertEquals("Hikers", main.pageState.groupName);
        assertTrue(main.pageState.isOwner);
        // Back on the new-group page, the next group.
        main.showPage(0);
        driver.settle();
        createGroup("Cyclists", 2);
    }

    /** A group the server made whose rows have not come down yet is a setup that Continue goes on with. */
    @Test
    public void unfinishedGroupSetupContinuesToTheGroupPage() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        app.groupSetupPending = true;
        LevActivity_Main main = driver.startMain();
        main.showPage(0);
        driver.settle();
        assertFalse(driver.find("tbAddNewGroup").isShown());
        driver.click("tbNewGroupContinue");
        assertEquals(main.firstGroupPage, main.viewPager.getCurrentItem());
    }

    private void createGroup(String name, final int groups) throws Exception {
        driver.click("tbAddNewGroup").type("etGroupName", name).clickText("Save");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.mainActivity.groupItems.size() == groups;
            }
        });
    }

    @Test
    public void restartBuildsTheMainScreenAgain() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        LevActivity_Main before = app.mainActivity;
        before.showPage(0);
        driver.settle().click("tbRestart");
        assertNotSame(before, app.mainActivity);
        assertEquals("Family", app.mainActivity.pageState.groupName);
    }

    @Test
    public void ownerRenamesGroupAndPicksItsIcon() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("tbGroupEdit").type("etGroupName", "Smiths");
        // The icon: its categories, then the first thumbnail of the grid.
        driver.click("imgGroupIcon").click("llTitleRow").click("imgThumbnail");
        String icon = app.mainActivity.pageState.group.icon;
        assertNotNull(icon);
        driver.clickText("Save").waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Smiths".equals(app.mainActivity.pageState.groupName);
            }
        });
        ActionStore.RunTask.GroupEntry row = app.database.groupTable.find("RegGroupID=?", null, group);
        assertEquals("Smiths", row.name);
        assertEquals(icon, row.icon);
    }

    @Test
    public void ownerDeletesGroupUnlessOthersJoined() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        long shared = driver.registerWithGroup("Ann phone", "Club");
        driver.memberOf(shared, "Bob");

        openGroupMenu().click("tbGroupDelete").clickText("Delete");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.mainActivity.groupItems.size() == 1;
            }
        });
        assertNull(app.database.groupTable.find("RegGroupID=?", null, group));
        assertEquals("Club", app.mainActivity.pageState.groupName);

        openGroupMenu().click("tbGroupDelete").clickText("Delete");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Remove the other members first".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(app.database.groupTable.find("RegGroupID=?", null, shared));
    }

    @Test
    public void groupColourIsSavedOnTheServer() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("tbTheme").click("tb_raspberry").click("tvDialogPositive");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.dialog() == null;
            }
        });
        // The row as the server has it.
        assertTrue(app.syncTask.syncNow(true));
        assertEquals("raspberry", app.database.groupTable.find("RegGroupID=?", null, group).colourTag);
    }

    @Test
    public void helpByEmailOpensTheMailApp() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("btnGetHelpSendEmail");
        Intent mail = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:"));
        assertEquals("feedback@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The main screen on the first group page, with its group menu open from the right-hand menu. */
    private AppDriver openGroupMenu() {
        if (app.mainActivity == null) driver.click("tbStartMain");
        return driver.groupMenu();
    }
}
