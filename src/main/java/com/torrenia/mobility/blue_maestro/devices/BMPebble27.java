package com.torrenia.mobility.blue_maestro.devices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Blue Maestro version 27 (Pebble): temperature, humidity, and the air pressure in tenths of hPa
 * at [13..14] of the manufacturer data. It sends no dew point, so that is worked out from the
 * temperature and humidity (Magnus formula).
 */
public class BMPebble27 extends BMTempHumi23 {

    public boolean IsValid_BMPebble27 = false;
    protected double pressure;

    public BMPebble27() {
        version = 27;
    }

    @Override
    protected void readValues(byte[] data) {
        IsValid_BMPebble27 = false;
        // The temperature and humidity as version 23 has them; [13..14] is the pressure here.
        super.readValues(data);
        pressure = tenths(data, 13);
        dewPoint = dewPoint(temperature, humidity);
        IsValid_BMPebble27 = true;
    }

    /** Dew point in degrees Celsius (Magnus, b = 17.62, c = 243.12 °C). */
    public static double dewPoint(double celsius, double humidity) {
        double gamma = Math.log(Math.max(humidity, 0.1) / 100.0) + 17.62 * celsius / (243.12 + celsius);
        return Math.round(10.0 * 243.12 * gamma / (17.62 - gamma)) / 10.0;
    }

    public double getCurrentPressure() {
        return pressure;
    }

    @Override
    protected void putValues(JSONObject json) throws JSONException {
        super.putValues(json);
        json.put("curP", format(pressure));
    }

    @Override
    protected boolean getValues(JSONObject json) throws JSONException {
        super.getValues(json);
        pressure = Double.parseDouble(json.getString("curP"));
        return IsValid_BMPebble27 = true;
    }

    @Override
    public String describeValues() {
        return String.format(Locale.getDefault(), "%s %.1f hPa", super.describeValues(), pressure);
    }
}
