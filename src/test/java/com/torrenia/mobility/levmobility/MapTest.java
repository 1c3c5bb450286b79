package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The group map of a paid group, from the places tile: its markers for the members at their last
 * positions and for the places, as the map settings show them, a place picked from the list, and
 * an address found with the search (the geocoder stand-in) whose marker adds a place.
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

        // The map of all members, from the member picker.
        driver.click("llGroupSectionPlaces").click("tbPlacesMapMembers").click("tbListItemMemberBtn");
        assertEquals(3, map().mapView.markers.size());
        assertEquals(3, java.util.Collections.frequency(titles(), null));

        driver.click("btnMapSettings").click("tbMembersName").click("tbPlacesName").click("llTitleRow");
        assertTrue(titles().containsAll(java.util.Arrays.asList("Ann phone", "Home", "School")));
        driver.click("btnMapSettings").click("tbPlacesNone").click("llTitleRow");
        assertEquals(java.util.Collections.singletonList("Ann phone"), titles());

        // A place picked from the list centres the map on it.
        driver.click("btnMapPlaces").clickText("School").frames(300);
        assertEquals(51.60, map().mapView.target.latitude, 1e-9);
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
