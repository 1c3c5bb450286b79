package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * What a user does with members from the start, each step reaching the server stand-in: my own entry edited (an
 * empty name refused, a picked thumbnail shown here and on the group's other devices); on an
 * unpaid group a person added from the group menu with an invitation code, a fresh code of the
 * group shared at each invite (in a new user's first two days the invite asks for a better group
 * name first); on a paid group a contact called, texted, emailed, shown
 * and edited, a web entry opened, a missing number completed, the members tile with a member's
 * details and its view modes, and my activity report.
 */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void editMeFromTheTipMenuRefusesAnEmptyNameThenSavesTheNewOne() throws Exception {
        long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain").click("tbMenu").frames(1000).click("tbMainMenuTips").click("tbMemberMeEdit");
        assertEquals("Ann phone", text("editMemberName"));

        driver.type("editMemberName", " ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please enter a name.", text("txtError"));

        driver.type("editMemberName", "Ann");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        String mine = "RegGroupID=? AND UserID=? AND MemberLabel=?";
        assertNotNull(app.database.groupStore.find(mine, null, group, app.connectionSettings.regId, "Ann"));
        // The server kept it: the sync brings the same name back.
        assertTrue(app.syncTask.syncNow(false));
        assertNotNull(app.database.groupStore.find(mine, null, group, app.connectionSettings.regId, "Ann"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailPickedInTheEditorShowsInMeAndTheDetailsAndComesToTheGroupsOtherDevices() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        ChartDataLoader bob = driver.memberOf(group, "Bob");
        driver.click("tbStartMain").payForGroup(group);
        driver.click("tbMenu").frames(1000).click("tbMainMenuTips").click("tbMemberMeEdit");
        driver.click("imgMember").click("llTitleRow").click("imgThumbnail");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        Bitmap man = ((BitmapDrawable) app.icons.getThumbnail("thumb_man", null)).getBitmap();
        assertTrue(man.sameAs(image(app.mainActivity.pageState.fragment.myIconLayout.findViewById(id("imgMember")))));
        driver.openSection("llGroupSectionAllMembers");
        tile("gridGroupSectionAllMembers", "Ann phone").findViewById(id("llSelectMemberIcon")).performClick();
        driver.settle();
        assertTrue(man.sameAs(image(driver.find("imgMember"))));
        // Bob's phone gets it in my row of its sync.
        assertEquals("thumb_man", driver.server("SELECT data::json->>'AvatarName' FROM tmm_sync_pull(?, ?, 0) WHERE kind = 'member' AND data::json->>'UserID' = ?",
                bob.settings.regId, bob.settings.deviceKey, String.valueOf(app.connectionSettings.regId)));
    }

    @Test
    public void personAddedFromTheGroupMenuGetsAnInvitationCodeThatJoins() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("tbAddMember");
        driver.type("editMemberName", "Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();

        // With the group menu closed, the page's refresh opens the invites tile with Bob's entry.
        driver.click("llGroupMenuGrid").click("tbFabRefresh");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.find("llGroupSectionInvitesDetail").isShown();
            }
        });
        TaskData.GroupStore.GroupMember bob = app.database.groupStore.find("RegGroupID=? AND MemberLabel=?", null, group, "Bob");
        String code = String.format("%06d", bob.inviteCode);
        assertTrue(driver.visibleTexts().contains(code));
        // Its details.
        within("gridGroupSectionInvites", "llSelectMemberIcon").performClick();
        driver.settle();
        assertEquals("Bob", text("tvTitleText"));
        assertTrue(text("txtMemberSensor").contains(code));

        // Bob joins with it and takes that entry.
        ChartDataLoader bobsPhone = driver.otherDevice("Bob");
        app.newGroupFragment.savedLong = Long.parseLong(code);
        assertEquals(1, bobsPhone.joinGroupByInvite().code);
        assertTrue(app.syncTask.syncNow(false));
        assertNotNull(app.database.groupStore.find("RegGroupID=? AND MemberLabel=? AND UserID IS NOT NULL", null, group, "Bob"));
    }

    @Test
    public void personAddedWhileMyOwnPhoneIsStillToEnterGetsAnInvitationCode() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        // My own entry's phone is still to be entered ("+").
        driver.server("UPDATE members SET phone = '+', updated_ms = tmm_now_ms() WHERE group_id = ? AND reg_id = ?", group, app.connectionSettings.regId);
        assertTrue(app.syncTask.syncNow(false));
        openGroupMenu().click("tbAddMember");
        driver.type("editMemberName", "Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        assertNotNull(app.database.groupStore.find("RegGroupID=? AND MemberLabel=? AND InviteCode IS NOT NULL", null, group, "Bob"));
        assertNotNull(app.database.groupStore.find("RegGroupID=? AND UserID=? AND MemberLabel=?", null, group, app.connectionSettings.regId, "Ann phone"));
    }

    @Test
    public void invitesFromTheGroupMenuAndTheInvitesTileShareAFreshCodeOfTheGroupEachTime() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        // Registered three days ago: past the two days in which the invite first asks for a better name.
        app.settings.lastSeen -= 3 * 86400000L;
        openGroupMenu().click("tbAddMember");
        driver.type("editMemberName", "Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        TaskData.GroupStore.GroupMember bob = app.database.groupStore.find("RegGroupID=? AND MemberLabel=?", null, group, "Bob");

        String first = share(driver.find("tbInvite"));
        String second = share(driver.groupMenu().find("tbInvite"));
        // The invites tile's Invite, which every branch of the tile keeps hidden, where the tile wires it.
        String third = share(driver.activity().findViewById(id("tbInvitesInvite")));
        assertFalse(first.equals(String.format("%06d", bob.inviteCode)));
        assertEquals(3, new java.util.HashSet<>(java.util.Arrays.asList(first, second, third)).size());

        // Carol joins the group with the last one, as a member of her own (not Bob's entry).
        app.newGroupFragment.savedLong = Long.parseLong(third);
        ChartDataLoader.SaveResult joined = driver.otherDevice("Carol").joinGroupByInvite();
        assertEquals(1, joined.code);
        assertFalse(bob.memberId.equals(joined.newId));
        assertTrue(app.syncTask.syncNow(false));
        assertNotNull(app.database.groupStore.find("RegGroupID=? AND RegGroupMemberID=?", null, group, joined.newId));
    }

    @Test
    public void inTheFirstTwoDaysTheInviteAsksForABetterGroupNameFirst() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("tbInvite");
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("Family",
                app.getString(com.torrenia.mobility.grouptracker.R.string.yesno_choose_better_name_for_this_group))));
        assertTrue(driver.outside.isEmpty());
        // Edit opens the group's editor on its name (half a second after the press).
        driver.clickText("Edit").frames(600);
        assertEquals("Family", text("etGroupName"));
    }

    @Test
    public void inTheFirstTwoDaysStopAskingLetsTheInviteShareACodeOfTheGroup() throws Exception {
        long group = driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("tbInvite");
        // "Later" is the dialog's title row; it asks again, now with "Stop asking" (half a second after the press).
        driver.click("llTitleRow").clickText("Stop asking").frames(600);
        String code = share(driver.groupMenu().find("tbInvite"));
        assertEquals(group, driver.server("SELECT group_id FROM invites WHERE code = ?", Long.parseLong(code)));
    }

    @Test
    public void viewModeDialogNamesItsModesAndTheMembersTilesTakeTheChosenOne() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain").payForGroup(group);
        driver.openSection("llGroupSectionAllMembers").click("tbAllMembersViewMode");
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("Super wide", "Short", "Normal", "Wide")));
        driver.click("tbIcoSelectShort").frames(200);
        int shortWidth = within("gridGroupSectionAllMembers", "rlSelectMemberIcon").getWidth();
        driver.click("tbAllMembersViewMode").click("tbIcoSelectWide").frames(200);
        View tile = within("gridGroupSectionAllMembers", "rlSelectMemberIcon");
        assertEquals(2 * shortWidth, tile.getWidth());
        // My last-seen phone icon, the tile's background, keeps its own size (the name stays readable).
        assertTrue(tile.getBackground().getIntrinsicWidth() < shortWidth / 2);
    }

    /** Clicks the button, then returns the code of the group that the app shares with the chooser. */
    private String share(View button) throws Exception {
        final int before = driver.outside.size();
        button.performClick();
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.outside.size() > before;
            }
        });
        Intent chooser = driver.outside.get(before);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void contactAddedOnAPaidGroupIsCalledTextedEmailedAndEdited() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain").payForGroup(group);
        driver.openSection("llGroupSectionContacts").click("tbContactsAddMember");
        driver.type("editMemberName", "Carol").type("editMemberPhone", "+447700900123").type("editMemberEmail", "carol@example.org");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        assertTrue(driver.visibleTexts().contains("Carol"));
        // A contact has no device: no role.
        assertFalse(driver.visibleTexts().contains("Driver"));

        // Folded, the page shows the phones and email tiles, which list her.
        driver.click("llGroupSectionContacts").click("llGroupSectionPhones").click("tbPhoneCall").click("tbPhoneTxt");
        assertEquals(Intent.ACTION_DIAL, driver.outside.get(0).getAction());
        assertEquals("tel:+447700900123", driver.outside.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, driver.outside.get(1).getAction());
        assertEquals("smsto:+447700900123", driver.outside.get(1).getDataString());
        driver.click("llGroupSectionPhones").click("llGroupSectionEmail").click("tbSendEmail");
        assertEquals(Intent.ACTION_SENDTO, driver.outside.get(2).getAction());
        assertEquals("carol@example.org", driver.outside.get(2).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Her details, then the editor from them.
        within("gridGroupSectionEmail", "llSelectMemberIcon").performClick();
        driver.settle();
        assertEquals("Carol", text("tvTitleText"));
        assertTrue(text("txtMemberContact").contains("carol@example.org"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+447700900123", text("editMemberPhone"));
        driver.type("editMemberName", "Carol B");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        assertTrue(app.syncTask.syncNow(false));
        assertNotNull(app.database.groupStore.find("RegGroupID=? AND MemberLabel=? AND Email=?", null, group, "Carol B", "carol@example.org"));
    }

    @Test
    public void webEntryOpensItsPageAndAMissingPhoneIsCompleted() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain").payForGroup(group);
        driver.openSection("llGroupSectionWeb").click("tbWebAddMember");
        driver.type("editMemberName", "School").type("editMemberWeb", "+");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        // Its address still to come ("+") is completed from the web tile.
        driver.click("tbEditWeb").type("editMemberWeb", "example.org/school");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        // An address without a scheme opens as http.
        driver.click("tbBrowseWeb");
        assertEquals(Intent.ACTION_VIEW, driver.outside.get(0).getAction());
        assertEquals("http://example.org/school", driver.outside.get(0).getDataString());

        // A contact whose number is still to come ("+") gets an edit button in the contacts tile.
        driver.click("llGroupSectionWeb");
        driver.openSection("llGroupSectionContacts").click("tbContactsAddMember");
        driver.type("editMemberName", "Dan").type("editMemberPhone", "+");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        // The web entry is no contact.
        assertTrue(driver.visibleTexts().contains("Dan"));
        assertFalse(driver.visibleTexts().contains("School"));
        driver.click("tbEditPhone");
        assertEquals("", text("editMemberPhone"));
        driver.type("editMemberPhone", "+447700900456");
        press(DialogInterface.BUTTON_POSITIVE);
        waitForNoDialog();
        assertNotNull(app.database.groupStore.find("RegGroupID=? AND MemberLabel=? AND Phone=?", null, group, "Dan", "+447700900456"));
    }

    @Test
    public void membersTileListsEachMemberWithDetailsAndMyActivityReportOpens() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        // Bob's phone joins with a code of the group and reports its heartbeat.
        reportHeartbeat(driver.memberOf(group, "Bob"));
        assertTrue(app.syncTask.syncNow(false));
        driver.payForGroup(group);

        driver.openSection("llGroupSectionAllMembers");
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("Ann phone", "Bob")));
        // Bob's phone and mine are devices: each tile shows its live status, not a contact's details.
        View bobsTile = tile("gridGroupSectionAllMembers", "Bob");
        for (View device : new View[]{bobsTile, tile("gridGroupSectionAllMembers", "Ann phone")}) {
            TextView heartbeat = (TextView) device.findViewById(id("txtIcoHeartbeat"));
            assertTrue(heartbeat.isShown());
            assertTrue(heartbeat.getText().length() > 0);
        }
        bobsTile.findViewById(id("llSelectMemberIcon")).performClick();
        driver.settle();
        assertEquals("Bob", text("tvTitleText"));
        assertTrue(text("txtMemberLastSeen").startsWith("Last seen: "));
        press(DialogInterface.BUTTON_NEUTRAL);

        // The add-tutor toggle, which every branch of the tile keeps hidden, hands the tile back.
        View addTutor = driver.activity().findViewById(id("tbAllMembersAddTutor"));
        assertEquals(View.GONE, addTutor.getVisibility());
        addTutor.performClick();
        driver.settle();
        assertFalse(driver.activity().findViewById(id("llGroupSectionAllMembersDetail")).isShown());

        // The Me section's activity report, which the paid period unlocks.
        driver.click("llGroupSectionMyDevice").click("tbActivityReport");
        assertEquals("Activity report: Ann phone", text("tvTitleText"));
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text("txtMotion").contains("Last seen: ");
            }
        });
    }

    @Test
    public void membershipJoinedWithAKeyWaitsUntilIRejectOrAcceptIt() throws Exception {
        ChartDataLoader alice = driver.otherDevice("Alice");
        long runners = alice.createGroup("Runners").newId;
        long hikers = alice.createGroup("Hikers").newId;
        app.syncTask.register("Bob", null, 0);
        driver.click("tbStartMain");
        String mine = "SELECT count(*)::int FROM members WHERE group_id = ? AND reg_id = ?";

        // Rejected, my membership goes from the server and the group from this device.
        join(alice.createInvite(runners, null, 3600000L).joinKey);
        assertFalse(driver.activity().findViewById(id("llGroupSectionAllMembers")).isShown());
        assertTrue(driver.visibleTexts().containsAll(java.util.Arrays.asList("Pending (1)", "Waiting for the group to accept")));
        driver.click("tbPendingReject");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.database.groupTable.find("RegGroupID=?", null, runners) == null;
            }
        });
        assertEquals(0, driver.server(mine, runners, app.connectionSettings.regId));

        // Accepted, the page shows the group's tiles.
        join(alice.createInvite(hikers, null, 3600000L).joinKey);
        driver.click("tbPendingAccept");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.visibleTexts().contains("Members (2)");
            }
        });
        assertEquals(true, driver.server("SELECT accepted FROM members WHERE group_id = ? AND reg_id = ?",
                hikers, app.connectionSettings.regId));
    }

    @Test
    public void onlyABroadcastingMembersTileOpensItsDetailsOnALongPress() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        // Bob's phone reports its heartbeat, Carol's has not yet.
        reportHeartbeat(driver.memberOf(group, "Bob"));
        driver.memberOf(group, "Carol");
        assertTrue(app.syncTask.syncNow(false));
        driver.payForGroup(group);

        driver.openSection("llGroupSectionAllMembers");
        assertFalse(tile("gridGroupSectionAllMembers", "Carol").findViewById(id("llSelectMemberIcon")).performLongClick());
        assertNull(driver.dialog());
        tile("gridGroupSectionAllMembers", "Bob").findViewById(id("llSelectMemberIcon")).performLongClick();
        driver.settle();
        assertEquals("Bob", text("tvTitleText"));
    }

    @Test
    public void membersTileAndTheMapsPickerShowHowFarEachMemberIsFromThisPhone() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        // Bob's phone reports a position 1.1 km north of where this phone will be; Carol's none.
        ChartDataLoader bob = driver.memberOf(group, "Bob");
        driver.server("SELECT tmm_report_position(?, ?, ?, 51.51, -0.12, 5)", bob.settings.regId, bob.settings.deviceKey,
                System.currentTimeMillis());
        driver.memberOf(group, "Carol");
        assertTrue(app.syncTask.syncNow(false));
        driver.payForGroup(group);
        // Without a fix of this phone, no distance.
        driver.openSection("llGroupSectionAllMembers");
        assertFalse(distance("Bob").isShown());

        driver.click("llGroupSectionAllMembers").consentToLocation().at(51.50, -0.12);
        driver.openSection("llGroupSectionAllMembers");
        assertEquals("1.1 km", distance("Bob").getText().toString());
        assertFalse(distance("Carol").isShown());
        driver.click("llGroupSectionAllMembers").openSection("llGroupSectionPlaces").click("tbPlacesMapMembers");
        assertTrue(driver.visibleTexts().contains("1.1 km"));
    }

    @Test
    public void showAllOnTheMembersTileAddsAndRemovesTheContacts() throws Exception {
        final long group = driver.registerWithGroup("Ann phone", "Family");
        // Another member of the group added Carol as a contact; the sync brings her.
        driver.server("INSERT INTO members (group_id, label, phone, updated_ms) VALUES (?, 'Carol', '+447700900123', tmm_now_ms())", group);
        assertTrue(app.syncTask.syncNow(false));
        driver.click("tbStartMain").payForGroup(group);
        driver.openSection("llGroupSectionAllMembers");
        assertFalse(driver.visibleTexts().contains("Carol"));
        // A group with a contact offers Show all, which adds her and, off again, removes her.
        assertTrue(driver.find("tbAllMembersShowAll").isShown());
        driver.click("tbAllMembersShowAll");
        assertTrue(driver.visibleTexts().contains("Carol"));
        driver.click("tbAllMembersShowAll");
        assertFalse(driver.visibleTexts().contains("Carol"));
    }

    /** Joins with the key on the key pad of the new-group page, then closes the pad. */
    private void join(String key) throws Exception {
        driver.openJoinDialog().enterKey(key, "You have joined the group.").back();
    }

    /** The other device reports its heartbeat to the server, as its app's sync does. */
    private void reportHeartbeat(ChartDataLoader device) throws Exception {
        driver.server("SELECT tmm_report_position(?, ?, NULL, NULL, NULL, NULL)", device.settings.regId, device.settings.deviceKey);
    }

    /** The distance from this phone on the member's tile in the members tile. */
    private TextView distance(String name) {
        return (TextView) tile("gridGroupSectionAllMembers", name).findViewById(id("txtDeviceDistanceFromMe"));
    }

    /** The tile of the grid that shows the member's name. */
    private View tile(String grid, String name) {
        ViewGroup tiles = (ViewGroup) driver.find(grid);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView label = (TextView) tiles.getChildAt(i).findViewById(id("txtIcoMemberName"));
            if (name.equals(label.getText().toString())) return tiles.getChildAt(i);
        }
        throw new AssertionError("no tile " + name);
    }

    private AppDriver openGroupMenu() {
        return driver.click("tbStartMain").groupMenu();
    }

    private int id(String idName) {
        return driver.app.getResources().getIdentifier(idName, "id", driver.app.getPackageName());
    }

    /** The view with the id inside the shown view with the other id. */
    private View within(String parent, String idName) {
        return driver.find(parent).findViewById(id(idName));
    }

    /** The image that an image view shows. */
    private Bitmap image(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private String text(String idName) {
        return ((TextView) driver.find(idName)).getText().toString();
    }

    private void press(int which) {
        ((AlertDialog) driver.dialog()).getButton(which).performClick();
        driver.settle();
    }

    private void waitForNoDialog() throws Exception {
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.dialog() == null;
            }
        });
    }
}
