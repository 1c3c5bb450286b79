/*
 * Adds humidity and dew point to the parent's temperature reading, taken from the raw manufacturer
 * data or restored from JSON. Both values are stored as percent and degrees, are returned by the
 * getters, and travel as the strings "curH" and "curDP" next to the parent's fields.
 */
package com.torrenia.mobility.blue_maestro.devices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Blue Maestro version 23: temperature, humidity (in tenths of %) at [11..12] and dew point (in
 * tenths of a degree Celsius) at [13..14] of the manufacturer data.
 */
public class BMTempHumi23 extends BMTemp13 {

    public boolean IsValid_BMTempHumi23 = false;
    protected double humidity;
    protected double dewPoint;

    public BMTempHumi23() {
        version = 23;
    }

    @Override
    protected void readValues(byte[] data) {
        // The flag is cleared first, so any throw from the parent or from tenths leaves it false.
        IsValid_BMTempHumi23 = false;
        super.readValues(data);
        humidity = tenths(data, 11);
        dewPoint = tenths(data, 13);
        IsValid_BMTempHumi23 = true;
    }

    public double getCurrentHumidity() {
        return humidity;
    }

    public double getCurrentDewPoint(String unit) {
        return inUnit(dewPoint, unit);
    }

    @Override
    protected void putValues(JSONObject json) throws JSONException {
        super.putValues(json);
        json.put("curH", format(humidity));
        json.put("curDP", format(dewPoint));
    }

    @Override
    protected boolean getValues(JSONObject json) throws JSONException {
        super.getValues(json);
        // A missing key or unparsable string throws here, before the flag is set.
        humidity = Double.parseDouble(json.getString("curH"));
        dewPoint = Double.parseDouble(json.getString("curDP"));
        return IsValid_BMTempHumi23 = true;
    }

    @Override
    public String describeValues() {
        return String.format(Locale.getDefault(), "%s %.1f%% DP %.1f\u00ba C", super.describeValues(), humidity, dewPoint);
    }
}
