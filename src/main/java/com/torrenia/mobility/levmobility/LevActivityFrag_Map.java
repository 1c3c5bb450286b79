package com.torrenia.mobility.levmobility;

import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torrenia.mobility.grouptracker.R;

import app.ui.LocaleActivity;
import maps.MapSurface;

/**
 * The map screen. MapMode "MobilityGroup" shows the members of the current group at their last
 * positions and its places; "Route" one member's last position (DeviceName, LastLatitude,
 * LastLongitude, TMM_ID, BMsensorFullSensorID). ShowPlace centres the map on the places section's
 * selected place; AddPlace lets the user pick a point (a tap on the map, or an address found with
 * the search) whose marker, tapped, opens the place editor for a new place there. Places centres
 * the map on a place picked from the group's places (SelectPlaceDialog, through app.mapState). The display
 * settings (what members and places show) are kept here and set by MapSettingsDialog through
 * app.mapFragment. The surface is the stand-in maps.MapSurface.
 */
public class LevActivityFrag_Map extends LocaleActivity {
    public static final String TAG = "LevActivityFrag_Map";
    public Lev_ThisApplication app;
    public Resources resources;
    public MapSurface mapView, googleMap;
    public String mapMode, deviceName;
    public boolean showPlace, addPlace;
    public LatLng lastPosition, addressLatLng;
    public boolean addressPlaced;
    /** The address marker (AddressMarkerTask's) while it shows. */
    public MarkerOptions addressMarker;
    public Object focusedItem;
    // display settings
    public boolean membersNone, membersIcon = true, membersName, membersBoth;
    public boolean placesNone, placesIcon = true, placesName, placesBoth;
    public boolean poorTracks, showGotoArrow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Lev_ThisApplication) getApplicationContext();
        resources = getResources();
        setContentView(R.layout.activity_map);
        setTitle(R.string.map_title);
        mapMode = getIntent().getStringExtra("MapMode");
        deviceName = getIntent().getStringExtra("DeviceName");
        showPlace = getIntent().hasExtra("ShowPlace");
        addPlace = getIntent().hasExtra("AddPlace");
        if (getIntent().hasExtra("LastLatitude")) {
            lastPosition = new LatLng(getIntent().getDoubleExtra("LastLatitude", 0d),
                    getIntent().getDoubleExtra("LastLongitude", 0d));
        }
        if (showPlace && app.mainActivity != null && app.mainActivity.pageState.fragment != null) {
            focusedItem = app.mainActivity.pageState.fragment.groupSections.placesSection.selectedPlace;
        }
        mapView = new MapSurface(this);
        googleMap = mapView;
        mapView.mapClickListener = new MapSurface.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (addPlace) placeAddress(point);
            }
        };
        mapView.markerClickListener = new MapSurface.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MarkerOptions marker) {
                if (marker != addressMarker || marker.getSnippet() == null) return false;
                addPlaceHere();
                return true;
            }
        };
        ((FrameLayout) findViewById(R.id.flMap)).addView(mapView);
        findViewById(R.id.btnMapSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        findViewById(R.id.btnMapPlaces).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectPlaceDialog(null, app.mainActivity.pageState, new Runnable() {
                    @Override
                    public void run() {
                        focusedItem = app.mapState.selectedRow;
                        refreshMap();
                    }
                }, LevActivityFrag_Map.this);
            }
        });
        findViewById(R.id.btnMapSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MapSettingsDialog(LevActivityFrag_Map.this);
            }
        });
        app.mapFragment = this;
        if (app.mainActivity != null) app.mainActivity.mapPanel = this;
        refreshMap();
    }

    @Override
    protected void onDestroy() {
        if (app.mapFragment == this) app.mapFragment = null;
        if (app.mainActivity != null && app.mainActivity.mapPanel == this) app.mainActivity.mapPanel = null;
        super.onDestroy();
    }

    /**
     * Puts the markers on the surface again as the display settings say, and moves the camera to
     * them (to the focused place, or with none to this device's last position).
     */
    public void refreshMap() {
        final String logTag = TAG.concat(".refreshMap: ");
        mapView.clear();
        int count = 0;
        try {
            if ("Route".equals(mapMode)) {
                if (lastPosition != null && !membersNone) {
                    mapView.addMarker(new MarkerOptions().position(lastPosition).title(membersName || membersBoth ? deviceName : null));
                    count++;
                }
            } else {
                String group = "RegGroupID=?", groupArg = String.valueOf(app.settings.currentGroupId);
                Cursor cursor = app.database.groupStore.query(group + " AND Latitude IS NOT NULL", null, null, groupArg);
                for (cursor.moveToFirst(); !membersNone && !cursor.isAfterLast(); cursor.moveToNext()) {
                    TaskData.GroupStore.GroupMember member = app.database.groupStore.fromCursor(cursor);
                    mapView.addMarker(new MarkerOptions().position(new LatLng(member.latitude, member.longitude))
                            .title(membersName || membersBoth ? member.label : null));
                    count++;
                }
                cursor.close();
                cursor = app.database.placeTable.query(group + " AND NOT PlaceDisabled", "PlaceLabel ASC", null, groupArg);
                for (cursor.moveToFirst(); !placesNone && !cursor.isAfterLast(); cursor.moveToNext()) {
                    ActionStore.PlaceTable.PlaceEntry place = app.database.placeTable.readRow(cursor);
                    mapView.addMarker(new MarkerOptions().position(new LatLng(place.latitude, place.longitude))
                            .title(placesName || placesBoth ? place.label : null));
                    count++;
                }
                cursor.close();
            }
            if (addressMarker != null) {
                mapView.addMarker(addressMarker);
                count++;
            }
            if (focusedItem instanceof ActionStore.PlaceTable.PlaceEntry) {
                ActionStore.PlaceTable.PlaceEntry place = (ActionStore.PlaceTable.PlaceEntry) focusedItem;
                mapView.moveCamera(new LatLng(place.latitude, place.longitude), mapView.span);
            } else if (mapView.markers.isEmpty() && app.lastLocation != null) {
                mapView.moveCamera(new LatLng(app.lastLocation.latitude, app.lastLocation.longitude), mapView.span);
            } else {
                mapView.fitMarkers();
            }
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
        ((TextView) findViewById(R.id.txtMapStatus)).setText(addPlace ? getString(R.string.map_add_place_prompt)
                : count == 0 ? getString(R.string.map_no_track_data) : "");
    }

    public void applyDisplaySettings() {
        refreshMap();
    }

    /** The search dialog: the address picked there gets the address marker. */
    public void openSearch() {
        final SearchPlaceDialog search = new SearchPlaceDialog();
        search.mapBounds = mapView.visibleBounds();
        search.onPlaceSelected = new Runnable() {
            @Override
            public void run() {
                mapView.markers.remove(addressMarker);
                new AddressMarkerTask(LevActivityFrag_Map.this, search.selectedAddress, TAG.concat(".SearchPlace: "), search.searchText).run();
            }
        };
        search.showDialog(this);
    }

    /** A point picked on the map gets the address marker, its position as the address. */
    public void placeAddress(LatLng point) {
        Address address = new Address(app.locale);
        address.setAddressLine(0, String.format(java.util.Locale.UK, "%.5f, %.5f", point.latitude, point.longitude));
        address.setLatitude(point.latitude);
        address.setLongitude(point.longitude);
        mapView.markers.remove(addressMarker);
        new AddressMarkerTask(this, address, TAG.concat(".MapClick: "), getString(R.string.map_new_place)).run();
    }

    /** Called by AddressMarkerTask once the address marker is on the map. */
    public void onAddressPlaced() {
        addressPlaced = true;
        addressMarker = mapView.markers.get(mapView.markers.size() - 1);
        if (!mapView.visibleBounds().contains(addressMarker.getPosition())) mapView.moveCamera(addressMarker.getPosition(), mapView.span);
    }

    /** The place editor for a new place of the current group at the address marker. */
    public void addPlaceHere() {
        ActionStore.PlaceTable.PlaceEntry place = new ActionStore.PlaceTable.PlaceEntry();
        place.groupId = app.settings.currentGroupId;
        place.label = addressMarker.getTitle();
        place.address = addressMarker.getTitle();
        place.latitude = addressLatLng.latitude;
        place.longitude = addressLatLng.longitude;
        new RunTask(this, new Runnable() {
            @Override
            public void run() {
                mapView.markers.remove(addressMarker);
                addressMarker = null;
                addressLatLng = null;
                refreshMap();
            }
        }, place.label, place, this);
    }

    /** How much a marker stands out over the others: six steps bring the address marker's 0.8 to 1. */
    public static float markerOffset(LevActivityFrag_Map map, int steps) {
        return steps / 30f;
    }
}
