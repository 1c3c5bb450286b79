/*
 * Exercises group actions end to end on the app. Each step goes through AppDriver clicks and
 * typing, then waits for the main activity's group list, page state, local tables or the server's
 * rows to show the result. Most tests register a device with one group first and open the group
 * menu through openGroupMenu, which starts the main screen only when none exists yet. Saves run
 * asynchronously, so each result is polled with waitFor instead of being asserted right after the
 * click.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * What a user does with a group from the new-group page and the group menu (the right-hand menu's "Group
 * menu"): create, continue the setup, restart, edit with its icon, delete as owner, its name and
 * colour on its page, thumbnails for a new group and a member, help by email.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own launched app.
     */
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void newUserCreatesTwoGroupsOneAfterTheOther() throws Exception {
        // A positive code is taken as a successful registration; no group exists yet, so the main
        // screen opens on the new-group page.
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
        // The flag is set before the main screen starts, so the new-group page shows Continue in
        // place of the add button.
        app.groupSetupPending = true;
        LevActivity_Main main = driver.startMain();
        main.showPage(0);
        driver.settle();
        assertFalse(driver.find("tbAddNewGroup").isShown());
        driver.click("tbNewGroupContinue");
        // Continue must land on the first group page, not on any other index.
        assertEquals(main.firstGroupPage, main.viewPager.getCurrentItem());
    }

    /**
     * groups is the total number of groups expected after the save, not the number being added;
     * waitFor polls until groupItems reaches it.
     */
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
        // Restart must create a new main activity instance while still opening on the same group's
        // page.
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
        // The local group row is looked up by its server group id through a selection with one
        // argument.
        ActionStore.RunTask.GroupEntry row = app.database.groupTable.find("RegGroupID=?", null, group);
        assertEquals("Smiths", row.name);
        assertEquals(icon, row.icon);
    }

    @Test
    public void ownerDeletesGroupUnlessOthersJoined() throws Exception {
        // Family has only its owner, while Club also has Bob; openGroupMenu opens the first group
        // page, so the first delete removes Family.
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
        // Once Family is gone, Club becomes the page shown.
        assertEquals("Club", app.mainActivity.pageState.groupName);

        // The same delete on Club is refused with a toast because Bob is still a member, and its
        // row stays.
        openGroupMenu().click("tbGroupDelete").clickText("Delete");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Remove the other members first".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNotNull(app.database.groupTable.find("RegGroupID=?", null, shared));
    }

    @Test
    public void groupPageShowsItsNameAndItsSavedColourWithItsTiles() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu();
        assertTrue(driver.visibleTexts().contains("Family"));
        PageFragment page = app.mainActivity.pageState.fragment;
        // The background colour is read before the change, so the assertion can prove it moved.
        int before = ((ColorDrawable) page.rootView.getBackground()).getColor();
        driver.click("tbTheme").click("tb_raspberry").click("tvDialogPositive");
        // The theme dialog closes only after the save completes, so waiting for no dialog orders
        // the checks after it.
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.dialog() == null;
            }
        });
        // The page has its tiles back, on a tint of raspberry.
        assertTrue(driver.visibleTexts().contains("Members (1)"));
        int after = ((ColorDrawable) page.rootView.getBackground()).getColor();
        // The new colour must differ from the old one and have more red than green.
        assertTrue(after != before && Color.red(after) > Color.green(after));
        // The row as the server has it.
        assertTrue(app.syncTask.syncNow(true));
        assertEquals("raspberry", app.database.groupTable.find("RegGroupID=?", null, group).colourTag);
    }

    @Test
    public void hueRowPastTheEndOfTheWheelTintsThePageWithItsHue() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("tbTheme");
        // At hue 100 the row 345 is hue 85, a yellowish green.
        ((SeekBar) driver.find("sbColourHueAdjust")).setProgress(100);
        driver.click("tb_hsl_345").click("tvDialogPositive");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.dialog() == null;
            }
        });
        int tint = ((ColorDrawable) app.mainActivity.pageState.fragment.rootView.getBackground()).getColor();
        // The hex form of the tint is the failure message, so a wrong colour can be read from the
        // test output.
        assertTrue(Integer.toHexString(tint), Color.green(tint) > Color.red(tint));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsShowTheirWordsAndTheOnePickedIsKeptForANewGroupAndForAMember() throws Exception {
        assertTrue(app.syncTask.register("Ann phone", null, 0).code > 0);
        driver.click("tbStartMain").click("tbAddNewGroup").type("etGroupName", "Hikers");
        driver.click("imgGroupIcon").click("llTitleRow");
        ViewGroup grid = (ViewGroup) driver.find("gridSelectIcon");
        Bitmap man = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(id("imgThumbnail"))).getDrawable()).getBitmap();
        Bitmap woman = ((BitmapDrawable) ((ImageView) grid.getChildAt(1).findViewById(id("imgThumbnail"))).getDrawable()).getBitmap();
        // The first two thumbnails of the grid must differ, so each one shows its own picture.
        assertFalse(man.sameAs(woman));
        driver.click("imgThumbnail").clickText("Save").waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.mainActivity.groupItems.size() == 1;
            }
        });
        // The server's groups row must hold the first thumbnail's tag.
        assertEquals("thumb_man", driver.server("SELECT icon FROM groups WHERE group_id = ?", app.mainActivity.pageState.groupId));

        // A member's own, from the member editor.
        driver.groupMenu().click("tbAddMember").type("editMemberName", "Bob");
        driver.click("imgMember").click("llTitleRow").click("imgThumbnail");
        // The member editor keeps the picked icon as the image view's tag.
        assertEquals("thumb_man", driver.find("imgMember").getTag());
        ((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The poll ends once a local member row carries both the label and the icon.
                return app.database.groupStore.find("MemberLabel=? AND Icon=?", null, "Bob", "thumb_man") != null;
            }
        });
    }

    @Test
    public void helpByEmailOpensTheMailApp() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("btnGetHelpSendEmail");
        // The last intent the driver recorded leaving the app is the one the email button sent.
        Intent mail = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:"));
        assertEquals("feedback@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    private int id(String idName) {
        // Resolves a view id from its resource name in the app's package, for lookups inside a
        // grid child.
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    /** The main screen on the first group page, with its group menu open from the right-hand menu. */
    private AppDriver openGroupMenu() {
        // Starts the main screen only when there is none, so calling this a second time in a test
        // reuses the open screen.
        if (app.mainActivity == null) driver.click("tbStartMain");
        return driver.groupMenu();
    }
}
