/*
 * Wraps a context to set up the app's three notification channels and to hand out the system
 * NotificationManager. On Android 8.0 (API 26) and later, the constructor deletes the channels
 * with the ids service, normal and sos and creates them again with low, default and high
 * importance. On older versions it only stores the application and its preferences. Any exception
 * during setup is logged through the application instead of being thrown to the caller.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

import core.AppPreferences;

public class NotificationHelper extends ContextWrapper {
    public NotificationManager notificationManager;

    public Lev_ThisApplication app;
    public AppPreferences prefs;

    public NotificationHelper(Context context, Lev_ThisApplication app) {
        super(context);
        final String logTag = "NotificationHelper".concat(".NotificationHelper NEW: ");

        try {
            this.app = app;
            this.prefs = app.preferences;
            LocaleHelper.appContext.getResources();
            // Notification channels exist only from API 26, so below that no channel calls are
            // made.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are removed by id first and then recreated below with the same ids and
                // fresh settings.
                getNotificationManager().deleteNotificationChannel("service");
                getNotificationManager().deleteNotificationChannel("normal");
                getNotificationManager().deleteNotificationChannel("sos");

                // channel #1 service
                String name = getString(R.string.notification_channel_service);
                // With low importance the service channel posts without sound, and
                // VISIBILITY_PRIVATE hides its content on a secure lock screen.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(
                        "service",
                        name,
                        importance
                );
                mChannel.setLightColor(Color.GREEN);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getNotificationManager().createNotificationChannel(mChannel);

                // channel #2 normal
                name = getString(R.string.notification_channel_normal);
                // Default importance lets normal notifications make sound, and their content stays
                // hidden on a secure lock screen.
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                mChannel = new NotificationChannel(
                        "normal",
                        name,
                        importance
                );
                mChannel.setLightColor(Color.GREEN);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getNotificationManager().createNotificationChannel(mChannel);

                // channel #3 sos
                name = getString(R.string.notification_channel_panic);
                // High importance lets sos notifications make sound and pop up, and
                // VISIBILITY_PUBLIC below shows their full content on the lock screen.
                importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(
                        "sos",
                        name,
                        importance
                );
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                getNotificationManager().createNotificationChannel(mChannel);
            }
        } catch (Exception ee) {
            this.app.logError(logTag, ee, null);
        }
    }

    /**
     * Looks up the system service on the first call through the wrapped context and caches it in
     * notificationManager for later calls.
     */
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
