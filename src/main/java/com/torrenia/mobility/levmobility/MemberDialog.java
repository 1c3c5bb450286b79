/*
 * Builds an alert dialog for one group member in two stages: show() first checks the item, marks
 * it as the page's selection, adds the Edit and sensor-report buttons only when they apply, then
 * creates and shows the dialog. After that it fills the dialog's text lines. Each line comes from
 * a builder method (roles, location, contact, sensor) that returns an empty string when there is
 * nothing to say, and line() hides a line whose text is empty. Any exception while building is
 * logged, and the dialog is left as far as it got.
 */
package com.torrenia.mobility.levmobility;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

/**
 * A member's details, opened by a tap on a member tile, a story event or a sensor row: name and
 * icon, roles (me, owner, driver), when last seen, location and place, the activity (a tap on its
 * heading folds it), phone, email and web address, sensor and invitation. The member becomes the
 * page's selected member. Edit opens the member editor (AppHelper, mode 0) for my own entry or,
 * for those who manage the group, any entry; a sensor's details open its report (SensorReportDialog);
 * a tap on the hint hides it.
 */
public class MemberDialog {
    public static final String TAG = "Dialog_MemberDetail";

    public final PageFragment page;
    public final Lev_ThisApplication.GroupItem item;
    public final Lev_ThisApplication app;
    public final Resources resources;
    public AlertDialogWrapper dialogHolder;
    public TextView motionHeader, motionText;

    public MemberDialog(PageFragment page, Lev_ThisApplication.GroupItem item) {
        this.page = page;
        this.item = item;
        // The app and resources come from LocaleHelper.appContext, not from the page, so the
        // dialog uses the app's current locale.
        this.app = (Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext();
        this.resources = LocaleHelper.appContext.getResources();
    }

    /** Shows the details; with showMotion false the activity starts folded. */
    public void show(boolean showMotion) {
        final String tag = TAG.concat(".show: ");
        try {
            // A missing item or member shows a message instead, and the page's selection is left
            // as it was.
            if (item == null || item.member == null) {
                new MessageDialog(resources.getString(R.string.app_name), null,
                        resources.getString(R.string.member_detail_invalid_info), null, null, null,
                        resources.getString(R.string.btn_close), null, null, null, app.mainActivity, null);
                return;
            }
            page.selectedMember = item;
            page.selectedMemberId = item.memberId;
            // Only my own entry, or any entry when the page's owner or a group admin is looking,
            // gets the Edit button.
            final boolean canEdit = item.isMe || page.canManage();
            dialogHolder = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_member_detail);
            View content = dialogHolder.contentView;
            dialogHolder.builder.setView(content);
            if (canEdit) {
                dialogHolder.builder.setPositiveButton(resources.getString(R.string.btn_edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.logEvent(tag, "action onPositive edit", AppLogger.TYPE_DIALOG);
                        dialog.dismiss();
                        // Mode 0 of AppHelper is the member editor for this item.
                        new AppHelper(page, item, 0);
                    }
                });
            }
            // A null listener still closes the dialog, because Android's AlertDialog dismisses
            // itself on any button press.
            dialogHolder.builder.setNeutralButton(resources.getString(R.string.btn_close), null);
            // A sensor's tracker opens its report: the chart of its readings.
            if (item.member.fullSensorId != null) {
                dialogHolder.builder.setNegativeButton(resources.getString(R.string.story_event_sensor_report), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new SensorReportDialog(page, item);
                    }
                });
            }
            // All buttons must be set on the builder before create(); buttons added to the builder
            // afterwards do not reach this dialog.
            dialogHolder.dialog = dialogHolder.builder.create();
            dialogHolder.show();
            dialogHolder.applyStyle(null);

            ((ImageView) content.findViewById(R.id.imgMember)).setImageDrawable(app.icons.getMemberIcon(item.member));
            ((TextView) content.findViewById(R.id.tvTitleText)).setText(item.label);
            line(content, R.id.txtDeviceIsOwnerOrMe, roles());
            // A heartbeat time of null or 0 both count as never seen; any other value is shown as
            // a long "time ago" text.
            line(content, R.id.txtMemberLastSeen, String.format("%s: %s", resources.getString(R.string.memberdetail_last_seen),
                    item.heartbeatTime == null || item.heartbeatTime == 0
                            ? resources.getString(R.string.memberdetail_never_seen)
                            : app.preferences.timeAgoLong(item.heartbeatTime)));
            line(content, R.id.txtMemberLocation, location());
            motionHeader = (TextView) content.findViewById(R.id.txtMemberMotionHeader);
            motionHeader.setText(resources.getString(R.string.activityreport_title));
            motionText = (TextView) content.findViewById(R.id.txtMemberMotion);
            motionText.setText(ActivityReportDialog.motionText(app, item));
            // With showMotion false the activity text starts as GONE, and a tap on its header
            // toggles it.
            motionText.setVisibility(showMotion ? View.VISIBLE : View.GONE);
            motionHeader.setOnClickListener(new ToggleVisibilityClickListener(this, motionText));
            line(content, R.id.txtMemberContact, contact());
            line(content, R.id.txtMemberSensor, sensor());
            TextView hint = (TextView) content.findViewById(R.id.txtMemberHint);
            hint.setOnClickListener(new HideTextClickListener(this, hint));
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /** A text line of the dialog; an empty text hides it, and a tap hides it too. */
    public void line(View content, int id, String text) {
        TextView view = (TextView) content.findViewById(id);
        view.setText(text);
        // The text must not be null. Every builder here returns at least an empty string, and an
        // empty string makes the line GONE, so it takes no space.
        view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new HideTextClickListener(this, view));
    }

    /** "Me, Owner, Driver" as far as they apply. */
    public String roles() {
        StringBuilder text = new StringBuilder();
        if (item.isMe) text.append(resources.getString(R.string.member_me));
        // A comma is added only when earlier roles exist. For example, isMe and isOwner give "Me,
        // Owner", while isOwner alone gives "Owner".
        if (item.isOwner) text.append(text.length() > 0 ? ", " : "").append(resources.getString(R.string.member_owner));
        // The driver role is shown only for a member with a user id.
        if (item.isDriver && item.userId != null) {
            text.append(text.length() > 0 ? ", " : "").append(resources.getString(R.string.member_driver));
        }
        return text.toString();
    }

    public String location() {
        TaskData.GroupStore.GroupMember m = item.member;
        StringBuilder text = new StringBuilder();
        if (m.latitude != null && m.longitude != null) {
            // Coordinates are shown only when both are present, with six decimals in the
            // coordinate locale. For example, latitude 51.5 is shown as 51.500000.
            text.append(String.format(app.coordinateLocale, "%s: %.06f, %.06f",
                    resources.getString(R.string.member_location), m.latitude, m.longitude));
        }
        if (m.placeLabel != null) {
            // The place goes on a new line only when the coordinates came first; otherwise it
            // starts the text.
            text.append(text.length() > 0 ? "\n" : "").append(resources.getString(R.string.memberdetail_place))
                    .append(": ").append(m.placeLabel);
        }
        return text.toString();
    }

    public String contact() {
        TaskData.GroupStore.GroupMember m = item.member;
        StringBuilder text = new StringBuilder();
        // Blank values are skipped. Each present value starts a new line, except the first.
        if (m.phone != null && m.phone.length() > 0)
            text.append(resources.getString(R.string.member_tel)).append(": ").append(m.phone);
        if (m.email != null && m.email.length() > 0)
            text.append(text.length() > 0 ? "\n" : "").append(resources.getString(R.string.member_email)).append(": ").append(m.email);
        if (m.web != null && m.web.length() > 0)
            text.append(text.length() > 0 ? "\n" : "").append(m.web);
        if (m.patientId != null && m.patientId.length() > 0)
            text.append(text.length() > 0 ? "\n" : "").append(resources.getString(R.string.editmember_label_patient))
                    .append(": ").append(m.patientId);
        return text.toString();
    }

    public String sensor() {
        TaskData.GroupStore.GroupMember m = item.member;
        // An invite code, when the item has one, takes the place of the sensor line.
        if (item.inviteCode != null) {
            return String.format(app.formatLocale, resources.getString(R.string.memberdetail_invite_code), item.inviteCode);
        }
        // Without a sensor or an invite code the line is empty, so line() hides it.
        if (m.fullSensorId == null) {
            return "";
        }
        // The sensor id is formatted with %d; when sensor JSON exists it follows on its own line.
        return String.format(app.locale, "%s %d%s", resources.getString(R.string.editmember_sensor), m.fullSensorId,
                m.sensorJson != null ? "\n" + m.sensorJson : "");
    }
}
