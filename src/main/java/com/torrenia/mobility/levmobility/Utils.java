package com.torrenia.mobility.levmobility;

import android.location.Location;
import android.location.LocationManager;

/** Small value types of the tracking code. */
public class Utils {

    public static class Tracking {

        public static class Positions {

            /**
             * A position of this device with all that Android's Location tells: time (UTC ms),
             * provider (0 GPS, 1 network, 2 other), coordinates in degrees, accuracy and altitude
             * in m, bearing in degrees and speed in m/s. The Bluetooth scanner stores it with
             * each sensor reading.
             */
            public static class Position {
                public long time;
                public int provider;
                public double latitude, longitude, accuracy, altitude, bearing, speed;

                public Position(Location location) {
                    time = location.getTime();
                    provider = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 0
                            : LocationManager.NETWORK_PROVIDER.equals(location.getProvider()) ? 1 : 2;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    accuracy = location.getAccuracy();
                    altitude = location.getAltitude();
                    bearing = location.getBearing();
                    speed = location.getSpeed();
                }
            }
        }
    }
}
