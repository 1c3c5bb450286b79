package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.ImageCatalog;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

/**
 * The app's settings (app.settings): services and sensors, the refresh interval, the app lock,
 * the current group and user, and the colours, styles and icons the dialogs apply. It is also
 * the app's preferences and clock. The refresh interval is kept in the shared preferences; the
 * other values are held here for the app and its sync to set.
 */
public class Lev_ConfigSettings extends AppPreferences {

    /** The log category of actions taken in dialogs. */
    public static final int actionLogLevel = AppLogger.ACTION_LOG_LEVEL;

    public boolean servicesRunning;
    public boolean sensorsEnabled = true;
    public boolean debugEnabled;
    public boolean tutorMode;
    public boolean drawerChecked;
    public long refreshIntervalSeconds;

    public boolean lockEnabled;
    public long unlockStartTime;
    public long unlockDuration;

    public long currentGroupId;
    public long userId;
    /** When this device registered: the "choose a better name" prompts are offered for two days after. */
    public long lastSeen;

    public Drawable accentColor = new ColorDrawable(0xFF388E3C);
    public int neutralColor = 0xFF607D8B;
    public Drawable titleColor = new ColorDrawable(0xFF212121);
    public int buttonColour = 0xFF1976D2;
    public int chartBackgroundColor = 0xFFFAFAFA;
    public long defaultColour = 0xFFFAFAFAL;
    public long dialogStyle = 0xFFFAFAFAL;
    public long defaultStyleId = 0xFFFAFAFAL;
    public int buttonStyle = 0xFF1976D2;
    public int labelStyle = 0xFF212121;

    public final ImageCatalog images;
    public final int[] placeColours;
    public final String[] placeColourNames = ImageCatalog.COLOUR_NAMES;
    public final Drawable positiveIcon, negativeIcon;

    public Lev_ConfigSettings(Context context) {
        super(context);
        images = new ImageCatalog(context);
        placeColours = images.icons;
        positiveIcon = images.mobileIcon;
        negativeIcon = images.placeholderIcon;
        refreshIntervalSeconds = sharedPreferences.getLong("refreshIntervalSeconds", 5 * 60);
        lastSeen = sharedPreferences.getLong("RegisteredTime_ms", 0L);
    }

    public void setRefreshIntervalSeconds(int seconds) {
        refreshIntervalSeconds = seconds;
        edit().putLong("refreshIntervalSeconds", seconds).apply();
    }

    /** With the lock on, a PIN is needed once the unlock period has run out. */
    public boolean isPinRequired() {
        return lockEnabled && now() >= unlockStartTime + unlockDuration;
    }

    /** The image in data, scaled to width x height; null when it does not decode. */
    public Bitmap decodeBitmap(byte[] data, int length, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The icon name for a member label: the avatar key of its initials. */
    public String iconNameFor(String label) {
        return images.toKey(label);
    }

    public BitmapDrawable iconDrawable(String name) {
        return images.iconFor(name, images.toKey(name));
    }

    /** A sensor's icon: the icon its member row names, else the avatar of its label. */
    public BitmapDrawable getSensorIcon(Lev_ThisApplication.GroupItem item) {
        return images.iconFor(item.member == null ? null : item.member.iconName, images.toKey(item.label));
    }

    /** The drawable called name; the geofence icon when there is none. */
    public Drawable namedIcon(String name) {
        return images.getDrawable(name, R.drawable.map_geofence_32);
    }
}
