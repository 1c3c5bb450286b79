package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.torrenia.mobility.grouptracker.R;

/**
 * The individual section views that make up the member menu. Each section is
 * referenced through its public member field so the rest of the activity can
 * toggle visibility, update content or react to clicks.
 */
public class GroupSections {
    public grid.MemberGridModel dataSource;

    public final Context context;
    public final Resources resources;
    public final Lev_ThisApplication app;
    public final data.AppPreferences clock;

    // Container/root layouts and frame size owned by the group menu.
    public RelativeLayout rootLayout;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public MemberMenu mainScreen;
    public int cellHeight2;

    // Section views.
    public AlarmTile alarmTile;
    public MemberFooter memberFooter;
    public AccountSection accountSection;
    public SettingsSection settingsSection;
    public BatteryItem batteryItem;
    public BikeTile bikeTile;
    public LocationItem locationItem;
    public CellularItem cellularItem;
    public LocationTile locationTile;
    public DeviceSection deviceSection;
    public InfoSection infoSection;
    public HistoryTile historyTile;
    public AlertItem alertItem;
    public InvitesSection invitesSection;
    public FooterItem footerItem;
    public ActionItem actionItem;
    public PersonalTabToggle personalTabToggle;
    public LogSection logSection;
    public PlacesSection placesSection;
    public AccessSection accessSection;

    // Shows contextual help: builds the localised online help page URL for the
    // given target, stores title and subtitle and launches the help activity.
    public void showHelp(String subTitle, String helpTarget) {
        String tag = "MemberIconsGrid".concat(".ShowSectionHelp ");

        // The URL is built as "<help_url>/<language_code>/app/<helpTarget>", using the app locale
        // for formatting.
        app.helpUrl =
                String.format(
                        app.locale,
                        "%s/%s/app/%s",
                        resources.getString(R.string.help_url),
                        resources.getString(R.string.language_code),
                        helpTarget);

        app.helpTitle = String.format("%s", resources.getString(R.string.help_title));
        app.helpSubTitle = subTitle;

        if (app.helpUrl == null) {
            app.helpUrl = "";
        }
        if (app.helpTitle == null) {
            app.helpTitle = "";
        }
        // A null subtitle is stored as an empty string, so the help extras never carry a null
        // subtitle.
        if (subTitle == null) {
            app.helpSubTitle = "";
        }

        Intent intent = new Intent(context, LevActivityFrag_Help.class);

        intent.putExtra("HelpURL", app.helpUrl);
        intent.putExtra("HelpTitle", app.helpTitle);
        intent.putExtra("HelpSubTitle", app.helpSubTitle);

        // The help page is started from the application's current activity, not from the stored
        // context.
        app.currentActivity.startActivity(intent);
    }

    // Generic base for section records: expansion flag, title, icon and state
    // flags shared by the section details panel.
    public static class SectionBase {
        // Activity page hosting this section.
        public LevActivity_Main.PageState activity;
        // Whether the section details panel is expanded.
        public boolean expanded = false;
        // Text shown for the section's main title line.
        public String title = "";
        // Drawable shown as the section's identifying icon (or null).
        public Drawable icon = null;
        // Whether the section is currently visible.
        public boolean visible = false;
        // Whether the section tile is currently active and tappable.
    public boolean enabled = false;
    }

    // Picker icon matching a member's last-seen age: a blue phone for a
    // member seen within the last 5 minutes down to a grey phone for one seen
    // more than 2 days ago (or never).
    public Drawable getLastSeenIcon( Long wtime) {
        int iconID = R.drawable.phonegrey;

        // A null time means never seen, so it gets the grey icon without reading the clock.
        if (wtime == null) return graphics.BitmapUtils.GetDrawable(this.resources, R.drawable.phonegrey, null);

        long diffTime = clock.elapsedMillis(wtime);

        // Whole seconds come from truncating division, so 300999 ms still counts as 300 s and
        // shows blue. The thresholds are 5 min (300 s), 15 min (900 s), 1 h (3600 s) and 2 days
        // (172800 s), each inclusive. A negative difference also falls into the blue branch.
        if ((diffTime / 1000L) <= 300L) iconID = R.drawable.phoneblue;
        else if ((diffTime / 1000L) <= 900L) iconID = R.drawable.phonegreen;
        else if ((diffTime / 1000L) <= 3600L) iconID = R.drawable.phoneorange;
        else if ((diffTime / 1000L) <= 172800L) iconID = R.drawable.phonered;
        else iconID = R.drawable.phonegrey;

        return graphics.BitmapUtils.GetDrawable(this.resources, iconID, null);
    }

    // Builds the battery percentage and temperature text of a sensor reading,
    // followed by a level description when the level is above 2.
    public String buildDetailText( data.AppLogger.SensorSummary.SensorReading d, boolean includeLevel) {
        StringBuilder sb = new StringBuilder();
        String temperatureString;

        String detailString;
        String lowString = "";

        // With the level requested, the percentage ends in a space and shares its line with the
        // temperature, as in "80% 24°C". Otherwise the temperature goes on the next line.
        detailString = includeLevel
            ? String.format(app.locale, "%d%% ", d.percent)
            : String.format(app.locale, "%d%%\n", d.percent);
        sb.append(detailString);

        float temperaturePoint = d.tempTenths;
        // Readings are stored in tenths of a degree, for example 235 becomes 23.5 °C.
        double tempCelsius = (temperaturePoint) / 10.0;
        if (app.useFahrenheit) {
            // From here the variable holds Fahrenheit: 23.5 °C gives 23.5 * 1.8 + 32 = 74.3, shown
            // as "74". Math.round rounds halves up, so 23.5 °C itself shows as "24" in Celsius.
            tempCelsius = tempCelsius * 1.8 + 32.0;

            temperatureString =
                    String.format(
                            app.locale,
                            "%d%s",
                            (int) Math.round(tempCelsius),
                            resources.getString(R.string.units_temp_fahrenheit));
        } else {
            temperatureString =
                    String.format(
                            app.locale,
                            "%d%s",
                            (int) Math.round(tempCelsius),
                            resources.getString(R.string.units_temp_celsius));
        }
        sb.append(temperatureString);

        int level = d.level;
        // The level line is added whenever the level is above 2, whether or not it was requested.
        if (level > 2) {
            lowString = d.describeLevel(level);
            sb.append(String.format("\n%s", lowString));
        }
        return sb.toString();
    }

    // Returns the first section, in a fixed order, whose details are expanded.
    public SectionBase firstActiveTile() {
        // The order sets the priority when several sections are expanded. Every section field
        // checked before the first expanded one must be non-null.
        if (settingsSection.expanded) return (settingsSection);
        if (invitesSection.expanded) return (invitesSection);
        if (logSection.expanded) return (logSection);
        if (cellularItem.expanded) return (cellularItem);
        if (locationTile.expanded) return (locationTile);
        if (historyTile.expanded) return (historyTile);
        if (deviceSection.expanded) return (deviceSection);
        if (infoSection.expanded) return (infoSection);
        if (accessSection.expanded) return (accessSection);
        if (alertItem.expanded) return (alertItem);
        if (batteryItem.expanded) return (batteryItem);
        if (bikeTile.expanded) return (bikeTile);
        if (locationItem.expanded) return (locationItem);
        if (accountSection.expanded) return (accountSection);
        if (placesSection.expanded) return (placesSection);
        if (actionItem.expanded) return (actionItem);
        if (personalTabToggle.expanded) return (personalTabToggle);
        if (memberFooter.expanded) return (memberFooter);
        if (alarmTile.expanded) return (alarmTile);
        if (footerItem.expanded) return (footerItem);
        // Null means no section is expanded.
        return (null);
    }

    // Returns the first argument unless it is null, otherwise the second.
    public Object firstNonNull(Object A, Object B) {
        // If both arguments are null, the result is null.
        if (A == null) return (B);
        return (A);
    }

    // Constructs a tracking GroupItem from a remote group item and loads it
    // against the main screen.
    public Lev_ThisApplication.GroupItem createTrackingData(final remote.ItemGroups.GroupItem remoteGroup) {
        // GroupItem is an inner class of the application, so it must be created through app.
        Lev_ThisApplication.GroupItem thatData = app.new GroupItem();

        // mainScreen must be assigned before this is called, because it is passed to load.
        thatData.load(mainScreen, remoteGroup);

        return (thatData);
    }
}
