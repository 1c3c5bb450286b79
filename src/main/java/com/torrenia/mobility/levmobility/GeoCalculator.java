/*
 * Computes great-circle distance, bearings and, for timed trips, speed between two
 * latitude/longitude points given in decimal degrees, on a sphere of radius 6371 km. The two
 * factory methods fill a Travel record with the coordinates and either zeroed or supplied
 * timestamps. They then hand it to computeTravel, which writes the derived fields into that same
 * object. distanceKm repeats the haversine step alone for callers that need only a distance.
 * Failures are logged through the application and surface as a null result.
 */
package com.torrenia.mobility.levmobility;

import core.AppPreferences;

public class GeoCalculator {
    public final AppPreferences logger;
    public final Lev_ThisApplication app;
    private static final String mTAG = "LevGeo";

    public GeoCalculator(Lev_ThisApplication app) {
        String tag = mTAG + " NEW: ";
        this.app = app;
        this.logger = app.preferences;
    }

    /**
     * Untimed trip: timestamps, duration and speeds are zeroed and timed is false, so
     * computeTravel fills in only the distance and bearings. Returns null if anything throws.
     */
    public Travel createTravel(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        final String tag = mTAG + ".getTravel(startLoc, endLoc): ";
        try {
            Travel gt = new Travel();
            gt.startLatitude = startLatitude;
            gt.startLongitude = startLongitude;
            gt.endLatitude = endLatitude;
            gt.endLongitude = endLongitude;

            gt.startTime = 0L;
            gt.endTime = 0L;
            gt.durationMs = 0L;
            gt.timed = false;

            gt.speedMs = 0.0;
            gt.speedKmh = 0.0;
            return computeTravel(gt);
        } catch (Exception ex) {
            app.logError(tag, ex, null);
        }
        return null;
    }

    /**
     * Timed trip: durationMs is left for computeTravel, which derives it as endTime minus
     * startTime and from it sets both speeds.
     */
    public Travel createTimedTravel(double startLatitude, double startLongitude, double endLatitude, double endLongitude, long startTime, long endTime) {
        final String tag = mTAG + ".getTravel(startLoc, endLoc): ";
        try {
            Travel gt = new Travel();
            gt.startLatitude = startLatitude;
            gt.startLongitude = startLongitude;
            gt.endLatitude = endLatitude;
            gt.endLongitude = endLongitude;

            gt.startTime = startTime;
            gt.endTime = endTime;
            gt.timed = true;

            gt.speedMs = 0.0;
            gt.speedKmh = 0.0;
            return computeTravel(gt);
        } catch (Exception ex) {
            app.logError(tag, ex, null);
        }
        return null;
    }

    /**
     * Mutates and returns the given Travel. If an exception is thrown, it logs the exception and
     * returns null instead.
     */
    public final Travel computeTravel(Travel gt) {
        final String tag = mTAG + ".getTravel(gt): ";
        try {
            gt.distanceKm = 0.0;

            final double earthRadiusKm = 6371.0;  // kilometres - average radius of the earth

            //convert decimal degrees to radians
            double startLatitudeRadian = gt.startLatitude * (Math.PI / 180);
            double startLongitudeRadian = gt.startLongitude * (Math.PI / 180);
            double endLatitudeRadian = gt.endLatitude * (Math.PI / 180);

            // Difference of longitude
            double dLon = ((gt.endLongitude - gt.startLongitude) * (Math.PI / 180));

            // for the distance in Km using Haversine
            double dLat = (gt.endLatitude - gt.startLatitude) * (Math.PI / 180);

            // We will need sines and cosines of latitude later
            double sinLat2 = Math.sin(endLatitudeRadian), cosLat2 = Math.cos(endLatitudeRadian);
            double sinLon = Math.sin(dLon), cosLon = Math.cos(dLon);
            double sinLat1 = Math.sin(startLatitudeRadian), cosLat1 = Math.cos(startLatitudeRadian);

            // Midpoint
            double m1 = sinLon * cosLat2;
            double m2 = cosLat1 + cosLat2 * cosLon;
            double midLatitudeRadian = Math.atan2(sinLat1 + sinLat2, Math.sqrt(m1 * m1 + m2 * m2));
            double midLongitude = (startLongitudeRadian + Math.atan2(m1, m2)) * (180 / Math.PI);

            // Haversine: a is the squared half-chord and c the central angle in radians. Example:
            // from (0,0) to (0,1), dLon is 0.017453, a is 7.615e-5, c is 0.017453, and the
            // distance is 111.19 km.
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.sin(dLon / 2) * Math.sin(dLon / 2) *
                            Math.cos(startLatitudeRadian) * Math.cos(endLatitudeRadian);
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            gt.distanceKm = earthRadiusKm * c;

            // Bearing from start to end
            double b1 = sinLon * cosLat2;
            double b2 = cosLat1 * sinLat2 - sinLat1 * cosLat2 * cosLon;
            double bearing = Math.atan2(b1, b2);

            // bearing from end back to start, in radians
            double reverseBearing = Math.atan2(Math.sin((gt.startLongitude - gt.endLongitude) * (Math.PI / 180)) * Math.cos(startLatitudeRadian), Math.cos(endLatitudeRadian) * Math.sin(startLatitudeRadian) - Math.sin(endLatitudeRadian) * Math.cos(startLatitudeRadian) * Math.cos((gt.startLongitude - gt.endLongitude) * (Math.PI / 180)));

            // reversed, in degrees
            gt.finalBearing = ((reverseBearing * (180 / Math.PI) + 180));
            // Maps atan2's -180 to 180 degree result into 0 up to, but not including, 360. Heading
            // due east along the equator, b1 is positive and b2 is zero, which gives 90.
            gt.initialBearing = (bearing * (180 / Math.PI) + 360) % 360;

            // Bearing from the midpoint to the end
            double midToEndLongitude = (gt.endLongitude - midLongitude) * (Math.PI / 180);
            double midBearing = Math.atan2(Math.sin(midToEndLongitude) * cosLat2, Math.cos(midLatitudeRadian) * sinLat2 - Math.sin(midLatitudeRadian) * cosLat2 * Math.cos(midToEndLongitude));

            // durationMs is promoted to double here, so a zero duration yields Infinity, or NaN
            // for zero distance, instead of throwing. Kilometres per millisecond times 1e6 gives
            // m/s, and times 3.6e6 gives km/h. For example, 111.19 km over 3,600,000 ms is 30.89
            // m/s and 111.19 km/h.
            if (gt.timed) {
                gt.durationMs = gt.endTime - gt.startTime;
                gt.speedMs = gt.distanceKm / gt.durationMs * 1e6;
                gt.speedKmh = gt.distanceKm / gt.durationMs * 3.6e6;
            }
            return gt;
        } catch (Exception ex) {
            app.logError(tag, ex, null);
            return null;
        }
    }

    /**
     * Plain mutable record of one trip. The factory methods set the inputs; computeTravel sets
     * distanceKm and the bearings, and for timed trips also durationMs and the speeds. Bearings
     * are in degrees clockwise from north.
     */
    public static class Travel {
        public double startLatitude;
        public double startLongitude;
        public double endLatitude;
        public double endLongitude;
        public long startTime;
        public long endTime;
        public long durationMs;
        public boolean timed = false;

        // haversine formula
        public double distanceKm;

        // directional
        public double initialBearing;
        public double finalBearing;

        public double speedMs;
        public double speedKmh;
    }

    /**
     * Distance-only haversine using the same radius as computeTravel. Returns a boxed value that
     * is null only when the inner or outer handler caught and logged an exception.
     */
    public Double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        final String tag = mTAG + ".getDistance(startLoc, endLoc): ";
        Double distance = null;
        try {
            final String innerTag = mTAG + ".getDistance(gt): ";

            final double earthRadiusKm = 6371; // Radius of the earth km
            double rLat1 = lat1 * (Math.PI / 180);
            double lonDistance = (lon2 - lon1) * (Math.PI / 180);
            double rLat2 = lat2 * (Math.PI / 180);
            double latDistance = (lat2 - lat1) * (Math.PI / 180);
            try {
                double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
                        Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2) *
                                Math.cos(rLat1) * Math.cos(rLat2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                distance = earthRadiusKm * c;
            } catch (Exception e) {
                app.logError(innerTag, e, null);
            }
        } catch (Exception ex) {
            app.logError(tag, ex, null);
        }
        return distance;
    }
}
