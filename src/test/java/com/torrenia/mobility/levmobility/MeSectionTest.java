/*
 * Robolectric tests that drive the app through an AppDriver into the Me section and check each
 * step twice: on the views shown and, through driver.server queries, on the server's members rows.
 * JUnit builds a fresh instance for each test, so every test gets its own launched driver and app
 * from the fields below. Saves from dialogs finish later, so tests poll with waitFor before
 * reading a server row, and settle or frames let layout and drawers finish before views are read.
 * payForGroup is the switch that unlocks the paid buttons; before it they are dimmed and open
 * nothing.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.torrenia.mobility.grouptracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * "Me": my device's tile and its buttons, the privacy settings of one group or all groups, the
 * location consent, my status emoji and this device's name, each reaching the page and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeSectionTest {
    /**
     * Reads this device's privacy bit set in one group; the bind values are the group id, then the
     * reg id, in that order.
     */
    private static final String MY_FLAGS = "SELECT privacy_flags FROM members WHERE group_id = ? AND reg_id = ?";

    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void meShowsMyDeviceAndOpensItsButtonsOnlyOnAPaidGroup() throws Exception {
        LevActivity_Main main = driver.startMain("Family");
        // The Me buttons that only a paid group opens; the same list is checked before and after
        // paying.
        String[] paid = {"tbEditMe", "tbEmoji", "tbActivityReport", "tbJourney", "tbMessage"};
        driver.click("llGroupSectionMyDevice");
        assertTrue(driver.visibleTexts().contains("Ann phone"));
        for (String locked : paid) {
            // Unpaid, each is drawn at 0.4 alpha (within 0.01), and a click opens no dialog.
            assertEquals(locked, 0.4f, driver.find(locked).getAlpha(), 0.01f);
            driver.click(locked);
            assertNull(locked, driver.dialog());
        }
        // Tracking is open to all: it shows my sharing in this group.
        driver.click("tbTracking");
        // The privacy dialog's title joins the group name and "Privacy settings" with a newline.
        assertTrue(driver.visibleTexts().contains("Family\nPrivacy settings"));

        // Paid, the buttons open.
        driver.back().click("tbMeBack").payForGroup(main.pageState.groupId).click("llGroupSectionMyDevice");
        for (String open : paid) {
            assertEquals(open, 1.0f, driver.find(open).getAlpha(), 0.01f);
            driver.click(open);
            assertNotNull(open, driver.dialog());
            // Back closes each dialog, so the next button is clicked on the Me section again.
            driver.back();
        }
    }

    @Test
    @Config(qualifiers = "w360dp") // as wide as most phones (the default screen is 320 dp)
    public void meShowsTheConsentToggleUncheckedAndDimsLocationWhileConsentIsMissing() throws Exception {
        driver.startMain("Family");
        // A long press on the menu button, not a click, gives the consent toggle; frames(1000)
        // lets the drawer finish opening.
        driver.find("tbMenu").performLongClick();
        // Consent withdrawn in the right-hand menu.
        driver.frames(1000).click("tbConsent").click("tbLocationConsent").back().click("llGroupSectionMyDevice");
        android.widget.ToggleButton consent = (android.widget.ToggleButton) driver.find("tbMyDeviceLocationConsent");
        assertTrue(consent.isShown());
        assertFalse(consent.isChecked());
        // With consent missing, the location line is dimmed to 0.6 alpha.
        assertEquals(0.6f, driver.find("txtPrivacyLocation").getAlpha(), 0.01f);
    }

    @Test
    public void privacySettingsOfOneGroupThenAllGroupsAreSavedOnServer() throws Exception {
        LevActivity_Main main = driver.startMain("Family", "Work");
        final LevActivity_Main page = main;
        final long family = main.groupItems.get(0).groupId, work = main.groupItems.get(1).groupId;
        // The reg id identifies this device's row in each group's members table.
        final long me = app.connectionSettings.regId;
        driver.click("llGroupSectionMyDevice").click("tbTracking");
        // Nothing changed yet: no save.
        assertEquals(View.GONE, ((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        driver.click("tbPrivacyWifi").click("tvDialogPositive");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Toggling Wi-Fi in Family alone leaves 1 | 2 | 16, which is 19; Long.valueOf is
                // needed because the server returns a Long, and Long.equals is false for an
                // Integer.
                return Long.valueOf(1 | 2 | 16).equals(driver.server(MY_FLAGS, family, me));
            }
        });
        // Work is not touched by the one-group dialog and keeps 0.
        assertEquals(0L, driver.server(MY_FLAGS, work, me));
        driver.back().settle();
        // Each thing that is shared is named; Wi-Fi, kept private now, is dimmed.
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("These settings", "Heartbeat",
                "Location", "Place", "Wi-Fi", "App", "Battery", "Motion", "Display", "App PIN", "SOS")));
        assertEquals(0.6f, driver.find("txtPrivacyWifi").getAlpha(), 0.01f);
        assertEquals(1.0f, driver.find("txtPrivacyBattery").getAlpha(), 0.01f);

        // All groups: the group menu's tracking button.
        driver.click("tbMeBack").groupMenu();
        // The tracking button is found inside the group menu's own layout, since the Me section
        // also has a view with the id tbTracking.
        main.pageState.fragment.groupSections.actionItem.menuLayout.findViewById(R.id.tbTracking).performClick();
        driver.settle();
        assertTrue(driver.visibleTexts().contains("All groups\nPrivacy settings"));
        driver.click("tvDialogPositive");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits on Work's local group item reaching 3583, then both groups' server rows
                // must hold that same value.
                return page.groupItems.get(1).privacyFlags == 3583;
            }
        });
        assertEquals(3583L, driver.server(MY_FLAGS, work, me));
        assertEquals(3583L, driver.server(MY_FLAGS, family, me));
    }

    @Test
    public void locationConsentStartsAndStopsPositionsAndOpensTheAppSettings() throws Exception {
        LevActivity_Main main = driver.startMain("Family");
        final long family = main.pageState.groupId;
        driver.consentToLocation();
        // Consent given, so the app asked for the location permission; granted, positions follow.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(app.locationSource.started);
        driver.at(51.5, -0.12);
        // syncNow returns true once the sync went through, which carries the reported position to
        // the server.
        assertTrue(app.syncTask.syncNow(false));
        assertEquals(51.5, (Double) driver.server("SELECT latitude FROM members WHERE group_id = ? AND reg_id = ?",
                family, app.connectionSettings.regId), 1e-6);
        // Synced, the member details and the group map show where this phone is.
        driver.payForGroup(family).openSection("llGroupSectionAllMembers");
        android.view.ViewGroup grid = (android.view.ViewGroup) driver.find("gridGroupSectionAllMembers");
        grid.getChildAt(0).findViewById(R.id.llSelectMemberIcon).performClick();
        // The member details print the position with six decimals: 51.5 becomes 51.500000.
        assertEquals("Location: 51.500000, -0.120000", ((android.widget.TextView) driver.settle().find("txtMemberLocation")).getText().toString());
        driver.back().click("llGroupSectionPlaces").click("tbPlacesMapMembers").click("tbListItemMemberBtn");
        assertEquals(51.5, ((LevActivityFrag_Map) driver.activity()).mapView.markers.get(0).getPosition().latitude, 1e-6);
        driver.back();

        driver.find("tbMenu").performLongClick();
        // The same two clicks as before now withdraw the consent, which stops the location source.
        driver.frames(1000).click("tbConsent").click("tbLocationConsent");
        assertTrue(app.isConsentDenied());
        assertFalse(app.locationSource.started);
        driver.click("btnAppSettings2");
        // driver.outside records intents sent outside the app; the last one must open this app's
        // system settings page.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", driver.outside.get(driver.outside.size() - 1).getAction());
    }

    @Test
    public void statusEmojiPickedInTheGridIsShownAndSavedOnServer() throws Exception {
        LevActivity_Main main = driver.startMain("Family");
        final long family = main.pageState.groupId;
        driver.click("llGroupSectionEmoji");
        // The emoji's tag is its drawable name, which getIdentifier turns into a resource id
        // below.
        final String picked = (String) driver.find("imgEmoji").getTag();
        driver.click("imgEmojiTile").click("tvDialogPositive");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return picked.equals(driver.server("SELECT emoji FROM members WHERE group_id = ? AND reg_id = ?",
                        family, app.connectionSettings.regId));
            }
        });
        assertEquals(picked, main.pageState.fragment.groupSections.appState.status.emoji);
        // The page and Me show the picked emoji's own art, also after a restart.
        int art = app.getResources().getIdentifier(picked, "drawable", app.getPackageName());
        assertEquals(art, artOf("imgEmojiHeaderClosed"));
        driver.click("llGroupSectionMyDevice");
        assertEquals(art, artOf("imgEmojiTB"));
        // launch restarts the app and tbStartMain returns to the main page, so the emoji art must
        // come from what was stored.
        driver.click("tbMeBack").launch().click("tbStartMain");
        assertEquals(art, artOf("imgEmojiHeaderClosed"));

        // The categories the category dialog keeps are the ones the grid shows.
        driver.click("llGroupSectionEmoji").click("tvMore").click("tbCategoryEmojiTwo");
        // Choosing the second category stores "GROUP" under EmojiCategories.
        assertEquals("GROUP", app.getPreference("EmojiCategories", null));
        driver.back().click("llGroupSectionEmoji");
        // The grid then starts with the first group emoji, so its tag must match that list's head.
        assertEquals(app.icons.groupEmojis.get(0), driver.find("imgEmoji").getTag());
    }

    /** The drawable resource whose art the view shows; 0 when the view takes no room. */
    private int artOf(String idName) {
        ImageView view = (ImageView) driver.find(idName);
        // A view of height 0 yields 0; otherwise the Robolectric shadow of the bitmap reports the
        // resource id it was decoded from.
        return view.getHeight() == 0 ? 0 : shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void thisDeviceJoinsAGroupUnderTheNameGivenToIt() throws Exception {
        ChartDataLoader alice = driver.otherDevice("Alice");
        final long hikers = alice.createGroup("Hikers").newId;
        // The invite's join key is valid for 3600000 ms, one hour.
        String key = alice.createInvite(hikers, null, 3600000L).joinKey;
        // Registered as "Bob", so the label checked later can only come from the name typed at
        // join.
        app.syncTask.register("Bob", null, 0);
        driver.click("tbStartMain").click("tbJoinExistingGroup").type("editMyDeviceLabel", "").click("txtSave");
        // An empty name is refused and the dialog stays.
        assertEquals(app.getString(R.string.editmydevicelabel_please_enter_name), ShadowToast.getTextOfLatestToast().trim());
        assertTrue(driver.find("editMyDeviceLabel").isShown());
        driver.type("editMyDeviceLabel", "Bob tablet").click("txtSave");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.visibleTexts().contains("Join a group");
            }
        });
        // enterKey enters the join key and waits for the joined message.
        driver.enterKey(key, "You have joined the group.");
        assertEquals("Bob tablet", driver.server("SELECT label FROM members WHERE group_id = ? AND reg_id = ?",
                hikers, app.connectionSettings.regId));
        assertTrue(app.syncTask.syncNow(false));
        // After the sync the local group store holds the same label for this device in Hikers.
        assertEquals("Bob tablet", app.database.groupStore.find("RegGroupID=? AND UserID=?", null, hikers,
                app.connectionSettings.regId).label);
    }
}
