package com.torrenia.mobility.blue_maestro.devices;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/** Parsing of the raw scan record (advertisement and scan response) of a Bluetooth LE device. */
public class ScanRecords {

    /**
     * The parts of a raw scan record that a Blue Maestro device fills: its AD structures are
     * [length][type][data...]. The first manufacturer-specific structure (type 0xFF) becomes
     * manufacturerData and a second one (the scan response's) payload, each from its type byte
     * on. The name is the complete or shortened local name, "Unknown" when there is none.
     */
    public static class Advertisement {
        public String deviceName = "Unknown";
        public byte[] manufacturerData = null;
        public byte[] payload = new byte[0];

        public Advertisement(byte[] scanRecord) throws UnsupportedEncodingException {
            int i = 0;
            while (scanRecord != null && i + 1 < scanRecord.length) {
                int length = scanRecord[i] & 0xFF;
                // a zero length ends the significant part; the rest is padding
                if (length == 0) break;
                // a structure cut short keeps the bytes there are
                int end = Math.min(i + 1 + length, scanRecord.length);
                int type = scanRecord[i + 1] & 0xFF;
                if (type == 0x08 || type == 0x09) {
                    deviceName = new String(scanRecord, i + 2, end - i - 2, "UTF-8");
                } else if (type == 0xFF) {
                    byte[] data = Arrays.copyOfRange(scanRecord, i + 1, end);
                    if (manufacturerData == null) manufacturerData = data;
                    else payload = data;
                }
                i = end;
            }
        }
    }
}
