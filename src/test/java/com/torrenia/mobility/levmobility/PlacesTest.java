package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The places of a paid group and the journeys to them, from the places tile: adding a place on
 * the map, its command menu (home, navigation, go to), the goto place with an ETA and the journey
 * with its SMS, ended again, a contact's phone for a place, and the place editor's refusals. Places
 * and goto rows go to the server stand-in and come back through the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private static final String PHONE = "+44 7700 900123";
    private AppDriver driver;
    private Lev_ThisApplication app;
    private long groupId;

    /** A paid group's main screen, with places of the group added through the app's client. */
    private void paidGroupWithPlaces(String... names) throws Exception {
        driver = new AppDriver().launch();
        app = (Lev_ThisApplication) driver.app;
        groupId = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain").payForGroup(groupId);
        app.syncTask.connect("PlacesTest: ");
        for (int i = 0; i < names.length; i++) {
            ActionStore.PlaceTable.PlaceEntry place = new ActionStore.PlaceTable.PlaceEntry();
            place.groupId = groupId;
            place.label = names[i];
            place.latitude = 51.5 + i / 10.0;
            place.longitude = -0.1 - i / 10.0;
            assertEquals(1, app.syncTask.savePlace(place).code);
        }
        app.syncTask.disconnect("PlacesTest: ");
        app.syncTask.syncNow(false);
    }

    private ActionStore.PlaceTable.PlaceEntry place(String label) {
        return app.database.placeTable.find("RegGroupID=? AND PlaceLabel=?", null, groupId, label);
    }

    /** Waits for the place editor's save: it closes once the server took the place. */
    private void waitSaved() throws Exception {
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.dialog() == null;
            }
        });
    }

    private void waitForText(final String text) throws Exception {
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.visibleTexts().contains(text);
            }
        });
    }

    /** In the open goto dialog: SMS on, to Gran's phone picked from the phone's contacts. */
    private void smsToGran() throws Exception {
        driver.click("cbEnableSMS").click("txtSearchPhone").click("txtFromContacts").type("editSearchByName", "gran").click("tvSearch");
        waitForText(PHONE);
        driver.click("btnContact");
    }

    @Test
    public void placeAddedOnTheMapReachesTheServerAndTheGrid() throws Exception {
        paidGroupWithPlaces();
        driver.click("llGroupSectionPlaces").click("tbPlacesAddPlace");
        // A tap picks the point, a tap on its marker opens the editor for a new place there.
        driver.tapMap(100, 100).tapMap(100, 100);
        driver.type("editPlaceLabel", "School").click("txtPlaceIcon").frames(100).click("tbPlaceIcon").clickText("Save");
        waitSaved();
        LevActivityFrag_Map map = (LevActivityFrag_Map) driver.activity();
        assertEquals(1, map.mapView.markers.size());
        assertNull(map.addressMarker);
        ActionStore.PlaceTable.PlaceEntry school = place("School");
        assertEquals(app.icons.placeIconNames[0],
                driver.server("SELECT icon_name FROM places WHERE place_id = ? AND group_id = ?", school.id, groupId));
        assertEquals(school.latitude, (Double) driver.server("SELECT latitude FROM places WHERE place_id = ?", school.id), 1e-9);

        driver.back();
        assertTrue(driver.visibleTexts().contains("School"));
    }

    @Test
    public void placeMenuSetsTheHomeThatSyncKeepsAndNavigates() throws Exception {
        paidGroupWithPlaces("Home", "School");
        driver.click("llGroupSectionPlaces");
        // With no home yet, the first place becomes home.
        assertEquals(place("Home").id, app.database.groupTable.find("RegGroupID=?", null, groupId).homePlaceId);

        driver.clickText("School").click("tbPlacesMapHome");
        Long school = place("School").id;
        assertEquals(school, app.database.groupTable.find("RegGroupID=?", null, groupId).homePlaceId);
        // The group row the server sends again keeps this device's home place.
        app.syncTask.syncNow(true);
        assertEquals(school, app.database.groupTable.find("RegGroupID=?", null, groupId).homePlaceId);

        driver.click("tbPlacesNavigation");
        Intent navigation = driver.outside.get(driver.outside.size() - 1);
        assertEquals("google.navigation:q=51.6000000,-0.2000000", navigation.getData().toString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    @Test
    public void gotoPlaceWithAnEtaReachesTheServerAndComesBackThroughSync() throws Exception {
        paidGroupWithPlaces("Home", "School");
        driver.click("llGroupSectionPlaces").clickText("School").click("tbPlacesGoto");
        driver.click("cbEnableETA").click("tvDialogPositive");
        waitForText("Save OK");
        Long school = place("School").id;
        Long eta = app.database.gotoPlaceTable.find("RegGroupID=?", null, groupId).eta;
        assertNotNull(eta);
        assertEquals(school, driver.server("SELECT goto_type FROM goto_places WHERE group_id = ?", groupId));
        assertEquals(eta, driver.server("SELECT eta_ms FROM goto_places WHERE group_id = ?", groupId));

        // Pulled again, the goto comes back with the late alert the dialogs start with.
        app.database.gotoPlaceTable.delete(null);
        app.syncTask.syncNow(true);
        ActionStore.RunTask.GotoPlaceRecord back = app.database.gotoPlaceTable.find("RegGroupID=?", null, groupId);
        assertEquals(school, back.gotoType);
        assertEquals(eta, back.eta);
        assertEquals(Long.valueOf(1), back.lateAlert);
        assertEquals(Long.valueOf(60), back.lateTime);
    }

    @Test
    public void journeyToAContactsPhoneSendsTheStartAndEndSms() throws Exception {
        paidGroupWithPlaces("Home", "School");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        driver.canSendSms().contact("Gran", PHONE);
        // The Me section's journey opens while the group is paid.
        driver.click("llGroupSectionMyDevice").click("tbJourney");
        driver.click("rbGotoPlace").clickText("School").click("cbEnableETA");
        smsToGran();
        driver.click("cbSendEndSMS").clickText("Save");
        waitForText("Save OK");
        ShadowSmsManager.TextSmsParams start = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(PHONE, start.getDestinationAddress());
        assertTrue(start.getText(), start.getText().contains("will arrive"));
        assertEquals(place("School").id, driver.server("SELECT goto_type FROM goto_places WHERE group_id = ?", groupId));
        // Near School, the journey's near-place SMS.
        driver.back().consentToLocation().at(51.595, -0.2);
        String near = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(near, near.contains(": Less than 1km from "));

        driver.click("llGroupSectionMyDevice").click("tbJourney").clickText("Clear");
        waitForText("Save OK");
        ShadowSmsManager.TextSmsParams end = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertTrue(end.getText(), end.getText().contains("arrived"));
        assertEquals(0L, driver.server("SELECT goto_type FROM goto_places WHERE group_id = ?", groupId));
    }

    /** A journey cleared with its end SMS: the device's row is cleared and keeps when the end SMS went. */
    @Test
    public void clearedJourneyIsStoredWithItsEndSmsTime() throws Exception {
        paidGroupWithPlaces("Home", "School");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        driver.canSendSms().contact("Gran", PHONE);
        driver.click("llGroupSectionMyDevice").click("tbJourney").click("rbGotoPlace").clickText("School");
        smsToGran();
        driver.click("cbSendEndSMS").clickText("Save");
        waitForText("Save OK");
        driver.back().click("llGroupSectionMyDevice").click("tbJourney").clickText("Clear");
        waitForText("Save OK");
        ActionStore.RunTask.GotoPlaceRecord journey = app.database.gotoPlaceTable.find("RegGroupID=?", null, groupId);
        assertEquals(Long.valueOf(0), journey.gotoType);
        assertNotNull(journey.endSmsSentAt);
    }

    @Test
    public void comingNearTheGotoPlaceSendsTheNearPlaceSmsOnce() throws Exception {
        paidGroupWithPlaces("Home", "School");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        driver.canSendSms().contact("Gran", PHONE);
        driver.consentToLocation();
        // The goto to School (51.6, -0.2) with SMS to Gran: the near-place SMS is on at 1 km.
        driver.click("llGroupSectionPlaces").clickText("School").click("tbPlacesGoto");
        smsToGran();
        driver.click("tvDialogPositive");
        waitForText("Save OK");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        driver.at(51.58, -0.2);
        assertNull(sms.getLastSentTextMessageParams());

        // The app takes a position every 30 s at most.
        driver.frames(30000).at(51.595, -0.2);
        assertEquals(PHONE, sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Family : Ann phone : Less than 1km from School", sms.getLastSentTextMessageParams().getText());
        sms.clearLastSentTextMessageParams();
        driver.frames(30000).at(51.599, -0.2);
        assertEquals(51.599, app.locationSource.lastFix.latitude, 1e-9);
        assertNull(sms.getLastSentTextMessageParams());
    }

    @Test
    public void gotoWhoseEtaAndLateTimePassedRaisesOneLateAlert() throws Exception {
        paidGroupWithPlaces("School");
        driver.click("llGroupSectionPlaces").clickText("School").click("tbPlacesGoto");
        driver.click("cbEnableETA").click("tvDialogPositive");
        waitForText("Save OK");
        driver.runServices();
        // The ETA passes (the saved ETA moves back): the late time of 60 minutes has not.
        etaAgo(59);
        assertEquals(0L, lateAlerts());
        etaAgo(61);
        assertEquals(1L, lateAlerts());
        assertEquals("Family : Ann phone : late arriving School",
                driver.server("SELECT event_text FROM event_log WHERE group_id = ? AND is_alert", groupId));
        assertEquals(1L, lateAlerts());
    }

    /** The goto's ETA as saved is this many minutes ago. */
    private void etaAgo(long minutes) {
        ActionStore.RunTask.GotoPlaceRecord goal = app.database.gotoPlaceTable.find("RegGroupID=?", null, groupId);
        goal.eta = System.currentTimeMillis() - minutes * 60000L;
        app.database.gotoPlaceTable.saveGoto(goal);
    }

    /** The monitor's next update (a sync) runs; then the alerts of the group on the server. */
    private Object lateAlerts() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(app.tmm.updateInterval));
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !app.syncTask.syncing;
            }
        });
        return driver.server("SELECT count(*) FROM event_log WHERE group_id = ? AND is_alert", groupId);
    }

    @Test
    public void contactsPhoneIsStoredOnThePlace() throws Exception {
        paidGroupWithPlaces("Home", "School");
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        driver.contact("Gran", PHONE);
        driver.click("llGroupSectionPlaces").clickText("School").click("tbPlacesGoto");
        smsToGran();
        driver.click("txtSearchPhone").click("txtToPlace");
        waitForText("Save OK");
        assertEquals(PHONE, driver.server("SELECT contact_phone FROM places WHERE place_id = ?", place("School").id));
        assertEquals("Gran", place("School").contactName);
    }

    @Test
    public void contactsSearchShowsWhatItFoundWhenAContactHasANumberlessPhone() throws Exception {
        paidGroupWithPlaces("School");
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        driver.contact("Gran", PHONE).contact("Grandad", null);
        driver.click("llGroupSectionPlaces").clickText("School").click("tbPlacesGoto");
        // The search ends on the numberless phone and lists Gran's number, which is picked.
        smsToGran();
    }

    @Test
    public void placeEditorWantsANameAndTheServerKeepsThePaidNumberOfPlaces() throws Exception {
        paidGroupWithPlaces("A", "B", "C", "D");
        driver.click("llGroupSectionPlaces").click("tbPlacesAddPlace").tapMap(100, 100).tapMap(100, 100);
        driver.type("editPlaceLabel", " ").clickText("Save");
        assertEquals(View.VISIBLE, driver.find("txtError").getVisibility());
        assertTrue(driver.visibleTexts().contains("Please enter a name"));

        // The group is paid for five places: the fifth is added, a sixth is refused.
        driver.type("editPlaceLabel", "E").clickText("Save");
        waitSaved();
        driver.tapMap(200, 200).tapMap(200, 200).type("editPlaceLabel", "F").clickText("Save");
        waitForText("The group has all the places it is paid for");
        assertEquals(5L, driver.server("SELECT count(*) FROM places WHERE group_id = ?", groupId));
        assertNull(place("F"));
    }
}
