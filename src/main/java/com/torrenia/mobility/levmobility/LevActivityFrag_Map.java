package com.torrenia.mobility.levmobility;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torrenia.mobility.grouptracker.R;

import app.ui.LocaleActivity;
import maps.MapSurface;

/**
 * The map screen. MapMode "MobilityGroup" shows the places of the current group, "Route" one
 * member's last position (DeviceName, LastLatitude, LastLongitude, TMM_ID, BMsensorFullSensorID);
 * ShowPlace and AddPlace say why it was opened. The display settings (what members and places
 * show) are kept here and set by MapSettingsDialog through app.mapFragment. The surface is the
 * stand-in maps.MapSurface.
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
        mapView = new MapSurface(this);
        googleMap = mapView;
        ((FrameLayout) findViewById(R.id.flMap)).addView(mapView);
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

    /** Puts the markers on the surface again as the display settings say. */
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
            } else if (!placesNone) {
                Cursor cursor = app.database.placeTable.query(
                        String.format(app.sqlLocale, "RegGroupID=%d AND NOT PlaceDisabled", app.settings.currentGroupId),
                        "PlaceLabel ASC", null);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ActionStore.PlaceTable.PlaceEntry place = app.database.placeTable.readRow(cursor);
                    mapView.addMarker(new MarkerOptions().position(new LatLng(place.latitude, place.longitude))
                            .title(placesName || placesBoth ? place.label : null));
                    count++;
                }
                cursor.close();
            }
            if (addressLatLng != null) count++;
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
        ((TextView) findViewById(R.id.txtMapStatus)).setText(count == 0 ? getString(R.string.map_no_track_data) : "");
    }

    public void applyDisplaySettings() {
        refreshMap();
    }

    /** Called by AddressMarkerTask once the address marker is on the map. */
    public void onAddressPlaced() {
        addressPlaced = true;
    }

    /** How much a marker stands out over the others: six steps bring the address marker's 0.8 to 1. */
    public static float markerOffset(LevActivityFrag_Map map, int steps) {
        return steps / 30f;
    }
}
