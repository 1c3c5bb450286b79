package com.torrenia.mobility.levmobility;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import app.ui.MotionMoreThread;
import core.AppPreferences;

import com.torrenia.mobility.grouptracker.R;

/**
 * A member's activity report: what the motion sensor reported last (the activity, since when and
 * when it was updated), the last heartbeat and the last place. The constructor with a page shows
 * it; the text is built on a MotionMoreThread and posted to the handler, while a progress row
 * shows. While it is open it is the page's activityReportSection and expanded is true, which hides
 * the invites menu. The constructor without arguments stands for "no report open".
 */
public class ActivityReportDialog {
    public static final String TAG = "Dialog_ActivityReport";

    public Lev_ThisApplication app;
    public PageFragment page;
    public Lev_ThisApplication.GroupItem item;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public AlertDialogWrapper dialogHolder;
    public View motionLayout;
    public TextView motionText;
    public boolean expanded = false;

    public ActivityReportDialog() {
    }

    public ActivityReportDialog(PageFragment page, Lev_ThisApplication.GroupItem item) {
        final String tag = TAG.concat(".NEW: ");
        this.page = page;
        this.item = item;
        this.app = (Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext();
        try {
            Resources resources = LocaleHelper.appContext.getResources();
            dialogHolder = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_activity_report);
            View content = dialogHolder.contentView;
            dialogHolder.builder.setView(content);
            dialogHolder.builder.setNeutralButton(resources.getString(R.string.btn_close), null);
            dialogHolder.builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    expanded = false;
                }
            });
            dialogHolder.dialog = dialogHolder.builder.create();
            dialogHolder.show();
            dialogHolder.applyStyle(null);
            ((TextView) content.findViewById(R.id.tvTitleText)).setText(String.format("%s: %s",
                    resources.getString(R.string.activityreport_title), item.label));
            motionLayout = content.findViewById(R.id.llMotionLoading);
            motionText = (TextView) content.findViewById(R.id.txtMotion);
            expanded = true;
            if (page.groupSections != null) {
                page.groupSections.activityReportSection = this;
            }
            new MotionMoreThread(this, motionText).start();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    public String buildMotionText() {
        return motionText(app, item);
    }

    /**
     * The motion part of a member's details: the activity and since when, the motion text, when it
     * was updated, the last heartbeat and the last place, one a line.
     */
    public static String motionText(Lev_ThisApplication app, Lev_ThisApplication.GroupItem item) {
        Resources resources = LocaleHelper.appContext.getResources();
        AppPreferences clock = app.preferences;
        StringBuilder text = new StringBuilder();
        Lev_ThisApplication.GroupItem.MotionInfo motion = item.motion;
        if (!motion.isAvailable || motion.isUnknown) {
            text.append(motion.unknownText);
        } else {
            text.append(item.motionLabels.getLabel(motion.activityType));
            if (motion.sinceTime != null) {
                text.append(' ').append(resources.getString(R.string.activityreport_since)).append(' ')
                        .append(clock.durationLong(motion.sinceTime, clock.now()));
            }
            text.append('\n');
            if (motion.stateText.length() > 0) text.append(motion.stateText).append('\n');
            if (motion.detailText.length() > 0) text.append(motion.detailText).append('\n');
            if (motion.updateTime != null) {
                text.append(resources.getString(R.string.activityreport_updated)).append(' ')
                        .append(clock.timeAgoLong(motion.updateTime)).append('\n');
            }
        }
        text.append(resources.getString(R.string.memberdetail_last_seen)).append(": ")
                .append(item.heartbeatTime == null || item.heartbeatTime == 0
                        ? resources.getString(R.string.memberdetail_never_seen)
                        : clock.timeAgoLong(item.heartbeatTime));
        String place = item.entryPlace.describe(true, true);
        if (place.length() > 0) {
            text.append('\n').append(resources.getString(R.string.memberdetail_place)).append(": ").append(place);
        }
        return text.toString();
    }
}
