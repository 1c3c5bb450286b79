package app.ui;

import com.torrenia.mobility.levmobility.SensorReportDialog;

/**
 * Loads the sensor report off the UI thread: the readings come from the server, and the report
 * posts its views itself when they are in.
 */
public class ChartLoadThread extends Thread {

    public final SensorReportDialog host;

    public ChartLoadThread(SensorReportDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.doSensorReport(false);
    }
}
