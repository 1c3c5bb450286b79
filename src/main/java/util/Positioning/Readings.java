package util.Positioning;

import android.location.Location;

/** Location readings as the app keeps them. */
public class Readings {

    /** One fix of this device: where (degrees), when (UTC milliseconds) and how far off (m, null: unknown). */
    public static class LocationFix {
        public Double latitude;
        public Double longitude;
        public long timeMillis;
        public Double accuracy;

        public LocationFix(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            timeMillis = location.getTime();
            accuracy = location.hasAccuracy() ? (double) location.getAccuracy() : null;
        }
    }
}
