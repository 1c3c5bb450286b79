package com.torrenia.mobility.levmobility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import util.Positioning.Readings.LocationFix;

/**
 * Where this device is (app.locationSource, app.positionTracker): it listens to Android's GPS and
 * network providers and keeps the newest reading, as the fix that sync reports and the sensor rows
 * carry (lastFix) and as the full position that sensor scans store (lastPosition). Each new
 * reading is also the app's latestPosition and lastLocation; a provider's last known fix becomes
 * app.cachedFix. It runs only with a location permission and the user's location consent.
 */
public class LocationSource implements LocationListener {
    public static final String TAG = "LocationSource";
    /** Updates at most every 30 s, and only after the device moved 10 m. */
    public static final long MIN_INTERVAL_MS = 30000L;
    public static final float MIN_DISTANCE_M = 10f;

    public final Lev_ThisApplication app;
    public LocationFix lastFix;
    public Utils.Tracking.Positions.Position lastPosition;
    public boolean started = false;

    public LocationSource(Lev_ThisApplication app) {
        this.app = app;
    }

    /** Starts the updates; false when they cannot run (no permission, no consent, no provider). */
    public boolean start() {
        final String logTag = TAG.concat(".start: ");
        if (started) return true;
        if (app.isConsentDenied() || !permitted()) return false;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!manager.getAllProviders().contains(provider)) continue;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (app.cachedFix == null || known.getTime() > app.cachedFix.timeMillis)) {
                    app.cachedFix = new LocationFix(known);
                }
                manager.requestLocationUpdates(provider, MIN_INTERVAL_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                started = true;
            }
        } catch (SecurityException e) {
            app.logError(logTag, e, null);
        }
        return started;
    }

    public void stop() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) manager.removeUpdates(this);
        started = false;
    }

    public boolean permitted() {
        return ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** A reading older than the one kept (from the other provider) is ignored. */
    @Override
    public void onLocationChanged(Location location) {
        if (lastPosition != null && location.getTime() < lastPosition.time) return;
        lastPosition = new Utils.Tracking.Positions.Position(location);
        lastFix = new LocationFix(location);
        app.latestPosition = lastPosition;
        app.lastLocation = lastFix;
        sendNearPlaceSms(location);
    }

    /**
     * A goto place of this phone (one per group) that this position is within nearDistance of:
     * its near-place SMS, the text the goto dialog built, goes to the goto's contact once, as the
     * end SMS does (nearSmsSentAt marks it sent).
     */
    public void sendNearPlaceSms(Location location) {
        final String logTag = TAG.concat(".sendNearPlaceSms: ");
        if (!app.smsFeatureEnabled) return;
        Cursor c = app.database.gotoPlaceTable.query("GotoType>1 AND SmsAlert=1 AND NearSms=1 AND NearSmsSentAt_ms IS NULL"
                + " AND length(SmsPhone)>0 AND length(NearSmsText)>0", null, null);
        try {
            while (c.moveToNext()) {
                ActionStore.RunTask.GotoPlaceRecord goal = app.database.gotoPlaceTable.readEntry(c);
                ActionStore.PlaceTable.PlaceEntry place = app.database.placeTable.find("PlaceID=?", null, goal.gotoType);
                float[] metres = new float[1];
                if (place == null) continue;
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), place.latitude, place.longitude, metres);
                if (metres[0] > goal.nearDistance) continue;
                app.sendSms(app.new PendingSave(goal.smsPhone, goal.nearSmsText));
                goal.nearSmsSentAt = app.preferences.now();
                app.database.gotoPlaceTable.saveGoto(goal);
            }
        } catch (Exception e) {
            app.logError(logTag, e, null);
        } finally {
            c.close();
        }
    }
}
