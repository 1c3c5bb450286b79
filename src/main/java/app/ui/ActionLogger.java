/*
 * Logs a UI action through the application object, passing the subject's hash code as the final
 * argument.
 */
package app.ui;

import com.torrenia.mobility.levmobility.Lev_ThisApplication;

public final class ActionLogger {
    public static void logAction(Lev_ThisApplication app, String subject, String tag, String label, Integer level) {
        app.logEvent(tag, label, level, subject.hashCode());
    }
}
