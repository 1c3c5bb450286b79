package util.Positioning;

import android.location.Location;

/** Location readings as the app keeps them. */
public class Readings {

    /** One fix of this device: where (degrees) and when (UTC milliseconds). */
    public static class LocationFix {
        public Double latitude;
        public Double longitude;
        public long timeMillis;

        public LocationFix(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            timeMillis = location.getTime();
        }
    }
}
