package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The group map of a paid group, from the places tile: its markers for the members at their last
 * positions and for the places, as the map settings show them, a place picked from the list, a
 * member's route from the positions its phone reported, and an address found with the search
 * (the geocoder stand-in) whose marker adds a place.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    /** The map screen in front. */
    private LevActivityFrag_Map map() {
        return (LevActivityFrag_Map) driver.activity();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : map().mapView.markers) titles.add(marker.getTitle());
        return titles;
    }

    /** How many markers show an icon. */
    private int icons() {
        int icons = 0;
        for (MarkerOptions marker : map().mapView.markers) icons += marker.getIcon() == null ? 0 : 1;
        return icons;
    }

    @Test
    public void groupMapShowsMembersAndPlacesAsItsSettingsSay() throws Exception {
        long groupId = driver.registerWithGroup("Ann phone", "Family");
        // The phone's position reaches the server with the next sync.
        Location here = new Location("gps");
        here.setLatitude(51.52);
        here.setLongitude(-0.10);
        here.setTime(System.currentTimeMillis());
        app.locationSource.onLocationChanged(here);
        driver.click("tbStartMain").payForGroup(groupId);
        app.syncTask.connect("MapTest: ");
        for (String name : new String[]{"Home", "School"}) {
            ActionStore.PlaceTable.PlaceEntry place = new ActionStore.PlaceTable.PlaceEntry();
            place.groupId = groupId;
            place.label = name;
            place.latitude = name.equals("Home") ? 51.50 : 51.60;
            place.longitude = -0.12;
            app.syncTask.savePlace(place);
        }
        app.syncTask.disconnect("MapTest: ");
        app.syncTask.syncNow(false);
        // This phone goes to School; the sync brings back whose goto it is.
        driver.click("llGroupSectionPlaces").clickText("School").click("tbPlacesGoto").click("tvDialogPositive");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.visibleTexts().contains("Save OK");
            }
        });
        app.syncTask.syncNow(false);

        // The map of all members, from the member picker: places with their icons, the go-to line.
        driver.back().click("tbPlacesMapMembers").click("tbListItemMemberBtn");
        assertEquals(3, map().mapView.markers.size());
        assertEquals(3, java.util.Collections.frequency(titles(), null));
        assertEquals(2, icons());
        assertEquals(Arrays.asList(new LatLng(51.52, -0.10), new LatLng(51.60, -0.12)), map().mapView.polylines.get(0).getPoints());

        driver.click("btnMapSettings").click("tbMembersName").click("tbPlacesName").click("tbShowGotoArrow").click("llTitleRow");
        assertTrue(titles().containsAll(java.util.Arrays.asList("Ann phone", "Home", "School")));
        assertEquals(0, icons());
        assertTrue(map().mapView.polylines.isEmpty());
        driver.click("btnMapSettings").click("tbPlacesBoth").click("llTitleRow");
        assertEquals(2, icons());
        driver.click("btnMapSettings").click("tbPlacesNone").click("llTitleRow");
        assertEquals(java.util.Collections.singletonList("Ann phone"), titles());

        // A place picked from the list centres the map on it.
        driver.click("btnMapPlaces").clickText("School").frames(300);
        assertEquals(51.60, map().mapView.target.latitude, 1e-9);
    }

    @Test
    public void memberRouteIsThePositionsItsPhoneReportedWithPoorFixesAsTheSettingsSay() throws Exception {
        long groupId = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain").payForGroup(groupId);
        // Bob's phone reports three positions, a minute apart; the middle one is 60 m off.
        ChartDataLoader bob = driver.memberOf(groupId, "Bob");
        double[][] fixes = {{51.50, -0.12, 5}, {51.51, -0.11, 60}, {51.52, -0.10, 8}};
        for (int i = 0; i < fixes.length; i++) {
            Location fix = new Location("gps");
            fix.setLatitude(fixes[i][0]);
            fix.setLongitude(fixes[i][1]);
            fix.setAccuracy((float) fixes[i][2]);
            fix.setTime(System.currentTimeMillis() - (3 - i) * 60000L);
            bob.reportPosition(new util.Positioning.Readings.LocationFix(fix));
        }
        app.syncTask.syncNow(false);

        driver.click("llGroupSectionPlaces").click("tbPlacesMapMembers").clickIn("Bob", "tbListItemMemberBtn");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map().route != null;
            }
        });
        LatLng first = new LatLng(51.50, -0.12), poor = new LatLng(51.51, -0.11), last = new LatLng(51.52, -0.10);
        assertEquals(Arrays.asList(first, last), map().mapView.polylines.get(0).getPoints());
        assertEquals(last, map().mapView.markers.get(0).getPosition());

        driver.click("btnMapSettings").click("tbPoorTracks").click("tbMembersName").click("llTitleRow");
        assertEquals(Arrays.asList(first, poor, last), map().mapView.polylines.get(0).getPoints());
        assertEquals(java.util.Collections.singletonList("Bob"), titles());
    }

    @Test
    public void searchedAddressGetsAMarkerThatAddsAPlace() throws Exception {
        driver.geocoder().add("10 Downing Street, London", 51.5034, -0.1276);
        long groupId = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain").payForGroup(groupId);
        driver.click("llGroupSectionPlaces").click("tbPlacesAddPlace").click("btnMapSearch");
        driver.type("editSearchPlace", "atlantis").clickText("Search");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.find("txtSearchPlaceNoResults").getVisibility() == View.VISIBLE;
            }
        });
        driver.type("editSearchPlace", "downing street").clickText("Search");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.visibleTexts().contains("10 Downing Street, London");
            }
        });
        driver.click("btnAddress");
        // The address marker has its bubble icon and says that a tap adds a place there.
        MarkerOptions marker = map().addressMarker;
        assertNotNull(marker.getIcon());
        assertEquals(" Click to add a place here", marker.getSnippet());

        driver.tapMarker("10 Downing Street, London").clickText("Save");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.dialog() == null;
            }
        });
        assertEquals(51.5034, (Double) driver.server("SELECT latitude FROM places WHERE group_id = ? AND label = ?",
                groupId, "10 Downing Street, London"), 1e-9);
    }
}
