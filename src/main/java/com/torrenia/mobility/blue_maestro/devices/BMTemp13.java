package com.torrenia.mobility.blue_maestro.devices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Blue Maestro version 13, temperature only: the temperature in tenths of a degree Celsius at
 * manufacturer data [9..10].
 */
public class BMTemp13 extends BMDevice {

    public boolean IsValid_BMTemp13 = false;
    protected double temperature;

    public BMTemp13() {
        version = 13;
    }

    @Override
    protected void readValues(byte[] data) {
        IsValid_BMTemp13 = false;
        temperature = tenths(data, 9);
        IsValid_BMTemp13 = true;
    }

    /** A temperature in the unit asked for: Fahrenheit when it names F, else Celsius. */
    protected static double inUnit(double celsius, String unit) {
        return unit != null && unit.toUpperCase(Locale.US).contains("F") ? celsius * 9.0 / 5.0 + 32.0 : celsius;
    }

    public double getCurrentTemperature(String unit) {
        return inUnit(temperature, unit);
    }

    @Override
    protected void putValues(JSONObject json) throws JSONException {
        json.put("curT", format(temperature));
    }

    @Override
    protected boolean getValues(JSONObject json) throws JSONException {
        temperature = Double.parseDouble(json.getString("curT"));
        return IsValid_BMTemp13 = true;
    }

    @Override
    public String describeValues() {
        return String.format(Locale.getDefault(), "%s %.1f\u00ba C", super.describeValues(), temperature);
    }
}
