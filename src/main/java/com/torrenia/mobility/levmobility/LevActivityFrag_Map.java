package com.torrenia.mobility.levmobility;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torrenia.mobility.grouptracker.R;

import app.ui.LocaleActivity;
import maps.MapSurface;

/**
 * The map screen. MapMode "MobilityGroup" shows the members of the current group at their last
 * positions and its places; "Route" the route of one member (TMM_ID) or sensor
 * (BMsensorFullSensorID), its positions that the server keeps, with its name (DeviceName) at the
 * newest; LastLatitude/LastLongitude, this phone's last position, centres a route without any.
 * ShowPlace centres the map on the places section's selected place; AddPlace lets the user pick a
 * point (a tap on the map, or an address found with the search) whose marker, tapped, opens the
 * place editor for a new place there. Places centres the map on a place picked from the group's
 * places (SelectPlaceDialog, through app.mapState). The display settings (what members and places
 * show, the route's fixes of poor accuracy, the line from a member to its goto place) are kept
 * here and set by MapSettingsDialog through app.mapFragment. The surface is the stand-in
 * maps.MapSurface.
 */
public class LevActivityFrag_Map extends LocaleActivity {
    public static final String TAG = "LevActivityFrag_Map";
    public Lev_ThisApplication app;
    public Resources resources;
    public MapSurface mapView, googleMap;
    public String mapMode, deviceName, fullSensorId;
    public Long tmmId;
    /** The route's positions (Time_ms, Latitude, Longitude, Accuracy), oldest first, once fetched. */
    public Object[][] route;
    /** A fix is poor from this accuracy (m) on, as the member details grade it; none known counts as poor. */
    public static final double POOR_ACCURACY_M = 43;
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
        if (getIntent().hasExtra("TMM_ID")) tmmId = Long.valueOf(getIntent().getStringExtra("TMM_ID"));
        fullSensorId = getIntent().getStringExtra("BMsensorFullSensorID");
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
        if ("Route".equals(mapMode)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadRoute();
                }
            }, TAG.concat(".route")).start();
        }
    }

    /** Fetches the route from the server (through the app's client), then draws it (none: no track data). */
    public void loadRoute() {
        final String logTag = TAG.concat(".loadRoute: ");
        db.RecordCursor rows = null;
        try {
            rows = app.syncTask.route(tmmId, fullSensorId);
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
        final Object[][] fetched = rows == null ? new Object[0][] : rows.getRows();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                route = fetched;
                refreshMap();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (app.mapFragment == this) app.mapFragment = null;
        if (app.mainActivity != null && app.mainActivity.mapPanel == this) app.mainActivity.mapPanel = null;
        super.onDestroy();
    }

    /**
     * Puts the markers and lines on the surface again as the display settings say, and moves the
     * camera to them (to the focused place, or with none to this device's last position).
     */
    public void refreshMap() {
        final String logTag = TAG.concat(".refreshMap: ");
        mapView.clear();
        int count = 0;
        try {
            if ("Route".equals(mapMode)) {
                PolylineOptions track = new PolylineOptions().color(Color.rgb(21, 101, 192));
                for (Object[] fix : route == null ? new Object[0][] : route) {
                    Double accuracy = (Double) fix[3];
                    if (poorTracks || (accuracy != null && accuracy < POOR_ACCURACY_M)) {
                        track.add(new LatLng((Double) fix[1], (Double) fix[2]));
                    }
                }
                count = track.getPoints().size();
                if (count > 0) {
                    LatLng newest = track.getPoints().get(count - 1);
                    mapView.addPolyline(track);
                    addGotoLine(tmmId, newest);
                    if (!membersNone) mapView.addMarker(new MarkerOptions().position(newest).title(membersName || membersBoth ? deviceName : null));
                }
            } else {
                String group = "RegGroupID=?", groupArg = String.valueOf(app.settings.currentGroupId);
                Cursor cursor = app.database.groupStore.query(group + " AND Latitude IS NOT NULL", null, null, groupArg);
                for (cursor.moveToFirst(); !membersNone && !cursor.isAfterLast(); cursor.moveToNext()) {
                    TaskData.GroupStore.GroupMember member = app.database.groupStore.fromCursor(cursor);
                    mapView.addMarker(new MarkerOptions().position(new LatLng(member.latitude, member.longitude))
                            .title(membersName || membersBoth ? member.label : null));
                    addGotoLine(member.userId, new LatLng(member.latitude, member.longitude));
                    count++;
                }
                cursor.close();
                cursor = app.database.placeTable.query(group + " AND NOT PlaceDisabled", "PlaceLabel ASC", null, groupArg);
                for (cursor.moveToFirst(); !placesNone && !cursor.isAfterLast(); cursor.moveToNext()) {
                    ActionStore.PlaceTable.PlaceEntry place = app.database.placeTable.readRow(cursor);
                    MarkerOptions marker = new MarkerOptions().position(new LatLng(place.latitude, place.longitude))
                            .title(placesName || placesBoth ? place.label : null);
                    if (placesIcon) marker.icon(BitmapDescriptorFactory.fromBitmap(bitmapOf(app.icons.getPlaceIcon(place.iconName))));
                    mapView.addMarker(marker);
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
            } else if (count == 0 && lastPosition != null) {
                mapView.moveCamera(lastPosition, mapView.span);
            } else if (count == 0 && app.lastLocation != null) {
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

    /**
     * With the go-to arrow on, a line from the member (its registration, userId) at from to the
     * current group's goto place, when the goto is a place and that member set it.
     */
    public void addGotoLine(Long userId, LatLng from) {
        if (!showGotoArrow || userId == null) return;
        ActionStore.RunTask.GotoPlaceRecord go = app.database.gotoPlaceTable.find("RegGroupID=?", null, app.settings.currentGroupId);
        if (go == null || !userId.equals(go.savedBy) || go.gotoType == null || go.gotoType <= 1L) return;
        ActionStore.PlaceTable.PlaceEntry place = app.database.placeTable.find("PlaceID=?", null, go.gotoType);
        if (place != null) mapView.addPolyline(new PolylineOptions().add(from, new LatLng(place.latitude, place.longitude)).color(Color.rgb(239, 108, 0)));
    }

    /** The drawable drawn on a bitmap of its own size, as a marker's icon. */
    public static Bitmap bitmapOf(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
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
