package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui.LocaleHelper;

/**
 * The app's preferences and clock: the default shared preferences, the current time, and the
 * date, time and duration texts that the dialogs and sections show. Times are epoch milliseconds.
 * now() is the device time plus the database offset that LocaleHelper.onAttach loads
 * ("dbDateDiffms", 0 until it is set), so it can be compared with the times the server stores.
 * A format argument without pattern letters, such as "?????" or "", is not a pattern but the text
 * for a missing time; the time is then shown as HH:mm when it falls today and as MMM dd otherwise.
 */
public class AppPreferences {

    /** The account level that unlocks the Me section's locked buttons (journey, goto place ...). */
    public static final int REQUIRED_LEVEL = 1;

    public final SharedPreferences sharedPreferences;
    /** Verbose logging of section changes. */
    public boolean verbose;
    /** The map label shown last: a marker label, or the text set in its place. */
    public String label;

    public AppPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences.Editor edit() {
        return sharedPreferences.edit();
    }

    public long now() {
        return System.currentTimeMillis() + LocaleHelper.dateDiffMs;
    }

    public long currentTime() { return now(); }

    public long currentTimeMs() { return now(); }

    public long currentTimeMillis() { return now(); }

    public long getCurrentTimeMillis() { return now(); }

    public long nowMillis() { return now(); }

    public long nowMs() { return now(); }

    /** The time that page snapshots and expiries are compared with. */
    public long getVersion() { return now(); }

    public long elapsedMillis(long time) { return now() - time; }

    public long elapsedSince(long time) { return now() - time; }

    public long daysToMillis(int days) { return days * 86400000L; }

    public long hoursToMillis(int hours) { return hours * 3600000L; }

    public double toFahrenheit(double celsius) { return celsius * 9.0 / 5.0 + 32.0; }

    public int getRequiredLevel() { return REQUIRED_LEVEL; }

    /** Waits on the calling thread; an interrupt ends the wait early and stays set. */
    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void showLabel(String label) { this.label = label; }

    /** Shows text in place of label. */
    public void setLabel(String label, String text) { this.label = text; }

    /** Formats with pattern, or, when pattern has no pattern letter, compactly with it as the text for null. */
    public String formatDate(Long time, String pattern) {
        if (!hasPatternLetter(pattern)) return formatDateTime(time, pattern, "HH:mm", "MMM dd");
        return formatDate(time, pattern, "");
    }

    public String formatDate(Date date, String pattern) {
        return formatDate(date == null ? null : date.getTime(), pattern);
    }

    /** Formats with pattern; dflt stands for a null time. */
    public String formatDate(Long time, String pattern, String dflt) {
        if (time == null) return dflt;
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public String formatDateOrDefault(Long time, String pattern, String dflt) { return formatDate(time, pattern, dflt); }

    public String format(Long time, String pattern) { return formatDate(time, pattern); }

    public String formatDay(Long time, String pattern) { return formatDate(time, pattern); }

    public String formatTime(Long time, String pattern) { return formatDate(time, pattern); }

    public String formatTimestamp(Long time, String pattern) { return formatDate(time, pattern); }

    public String formatWithPattern(Long time, String pattern) { return formatDate(time, pattern); }

    /** HH:mm-style time, or dflt for a null time. */
    public String formatTimeOrDefault(Long time, String dflt) { return formatDate(time, "HH:mm", dflt); }

    /** timePattern for a time today, datePattern for any other day, dflt for a null time. */
    public String formatDateTime(Long time, String dflt, String timePattern, String datePattern) {
        if (time == null) return dflt;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now());
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = day.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return formatDate(time, today ? timePattern : datePattern, dflt);
    }

    /** formatDateTime for a Date. */
    public String formatTimestamp(Date time, String dflt, String timePattern, String datePattern) {
        return formatDateTime(time == null ? null : time.getTime(), dflt, timePattern, datePattern);
    }

    public Date toDate(long time) {
        return new Date(time);
    }

    /** The time days from now; negative days go back. */
    public long offsetFromNow(int days) {
        return now() + daysToMillis(days);
    }

    /** The span from now to time in words, such as "3 days 2 hours"; "-" first for a past time. */
    public String formatRelative(long time) {
        long now = now();
        return (time < now ? "-" : "") + durationLong(Math.min(now, time), Math.max(now, time));
    }

    /** The value as text, or dflt when it is null. */
    public String valueOrDefault(Object value, String dflt) {
        return value == null ? dflt : String.valueOf(value);
    }

    /** The inverse of formatDate; null when text does not match pattern. */
    public Date parseDate(String text, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text, new ParsePosition(0));
    }

    /** A span such as "45s", "12m", "3h 05m" or "2d 4h". */
    public String formatDuration(long millis) {
        long s = Math.abs(millis) / 1000, m = s / 60, h = m / 60, d = h / 24;
        String sign = millis < 0 ? "-" : "";
        if (d > 0) return String.format(Locale.UK, "%s%dd %dh", sign, d, h % 24);
        if (h > 0) return String.format(Locale.UK, "%s%dh %02dm", sign, h, m % 60);
        if (m > 0) return String.format(Locale.UK, "%s%dm", sign, m);
        return String.format(Locale.UK, "%s%ds", sign, s);
    }

    /** The span from from to to. */
    public String formatDuration(long from, long to) { return formatDuration(to - from); }

    public String formatInterval(long from, long to) { return formatDuration(to - from); }

    /** The span from since to until, in words, such as "3 hours 5 minutes"; "" when either is null. */
    public String durationLong(Long since, Long until) {
        if (since == null || until == null) return "";
        long s = Math.abs(until - since) / 1000, m = s / 60, h = m / 60, d = h / 24;
        if (d > 0) return words(d, "day") + " " + words(h % 24, "hour");
        if (h > 0) return words(h, "hour") + " " + words(m % 60, "minute");
        if (m > 0) return words(m, "minute");
        return words(s, "second");
    }

    public String durationShort(Long since, Long until) {
        if (since == null || until == null) return "";
        return formatDuration(Math.abs(until - since));
    }

    /** "12 minutes ago", or "in 12 minutes" for a time ahead; "" for null. */
    public String timeAgoLong(Long time) {
        if (time == null) return "";
        long now = now();
        return time <= now ? durationLong(time, now) + " ago" : "in " + durationLong(now, time);
    }

    /** "12m", the span between time and now either way; "" for null. */
    public String timeAgoShort(Long time) {
        return time == null ? "" : durationShort(time, now());
    }

    private static String words(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    private static boolean hasPatternLetter(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) return true;
        }
        return false;
    }
}
