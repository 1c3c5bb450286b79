package util;

import android.os.Handler;

/**
 * A one-shot timer on a Handler: start() runs the task once after the delay, and starting again
 * restarts the count; stop() cancels a pending run. Bluetooth scans use it to end themselves.
 */
public class ScanTimer {
    public final Handler handler;
    public final Runnable task;
    public final long delayMillis;

    public ScanTimer(Handler handler, Runnable task, long delayMillis) {
        this.handler = handler;
        this.task = task;
        this.delayMillis = delayMillis;
    }

    public void start() {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }

    public void stop() {
        handler.removeCallbacks(task);
    }
}
