package data;

/** Records of what a device's sensors reported, as the group page shows them. */
public class AppLogger {

    public static class SensorSummary {

        /**
         * A battery reading of a member's device: the charge in %, the battery temperature in
         * tenths of a degree Celsius, and a warning level (0 fine, 1 to 2 draining, 3 low, 4 and
         * above critical). iconIndex picks one of the five battery icons, empty (0) to full (4).
         */
        public static class SensorReading {
            public boolean isAvailable = false;
            public int percent;
            public int tempTenths;
            public int level;
            public int iconIndex;

            public SensorReading() {
            }

            public SensorReading(int percent, int tempTenths, int level) {
                this.isAvailable = true;
                this.percent = percent;
                this.tempTenths = tempTenths;
                this.level = level;
                this.iconIndex = Math.max(0, Math.min(4, percent / 20));
            }

            /** The warning text of a level above 2. */
            public String describeLevel(int level) {
                return level >= 4 ? "Battery critical" : level == 3 ? "Battery low" : "";
            }
        }
    }
}
