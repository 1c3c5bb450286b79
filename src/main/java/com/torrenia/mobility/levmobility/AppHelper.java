package com.torrenia.mobility.levmobility;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.sql.SQLException;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

/**
 * The member editor: a dialog that adds a member entry to the page's group or changes one. The
 * mode says which: 0 my own entry or a member (its name, and for entries that are not users their
 * contact details); 1 a person, who gets an invitation code to join with; 2 a contact (phone and
 * email); 3 a web entry; 4 a patient (patient id and email); 5 a Blue Maestro sensor. In modes 2
 * to 4 an item whose phone, email or web address is "+" is the entry to complete; any other item
 * only seeds the new entry (its group, and in mode 5 the sensor's data). The constructor shows the
 * dialog. Save refuses an empty name, sends the entry to the server and, once the server took it,
 * writes it to the local member store and reloads the page's members.
 */
public class AppHelper {
    public static final String TAG = "Dialog_EditMember";
    /** How long the invitation code of a new member stays valid: seven days. */
    public static final long INVITE_VALID_MS = 7L * 86400000L;
    /** The value of a contact detail that is still to be entered. */
    public static final String TO_ENTER = "+";

    public final PageFragment page;
    public final Lev_ThisApplication app;
    public final Resources resources;
    public final int mode;
    public final Lev_ThisApplication.GroupItem item;
    /** The row being changed, or the new row of the group. */
    public final TaskData.GroupStore.GroupMember member;
    public final boolean isNew;
    public AlertDialogWrapper dialogHolder;
    public EditText nameEdit, phoneEdit, emailEdit, webEdit, patientEdit;
    /** The member's thumbnail: a tap chooses another (ThumbnailGridDialog shows it here, as app.memberEditor). */
    public ImageView memberIcon;
    public TextView errorText;
    public ProgressBar progressBar;
    public boolean saving;

    public AppHelper(PageFragment page, Lev_ThisApplication.GroupItem item, int mode) {
        this.page = page;
        this.app = (Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext();
        this.resources = LocaleHelper.appContext.getResources();
        this.mode = mode;
        // Mode 0 without an item edits my own entry.
        if (item == null && mode == 0 && page.groupSections != null) {
            item = page.groupSections.appState;
        }
        this.item = item;
        this.isNew = mode != 0 && !(mode >= 2 && mode <= 4 && completes(item));
        this.member = isNew ? newMember(item) : (item == null ? null : item.member);
        if (member == null) {
            app.logWarning(TAG.concat(".NEW: "), "no member to edit");
            return;
        }
        show();
    }

    /** True when the item has a detail still to enter, so the editor completes it. */
    public static boolean completes(Lev_ThisApplication.GroupItem item) {
        return item != null && item.member != null && item.member.memberId != null
                && (TO_ENTER.equals(item.member.phone) || TO_ENTER.equals(item.member.email)
                || TO_ENTER.equals(item.member.web));
    }

    /** A new row of the page's group; a sensor (mode 5) takes the seed's sensor data. */
    public TaskData.GroupStore.GroupMember newMember(Lev_ThisApplication.GroupItem seed) {
        TaskData.GroupStore.GroupMember m = new TaskData.GroupStore.GroupMember();
        m.groupId = page.groupId;
        TaskData.GroupStore.GroupMember s = seed == null ? null : seed.member;
        if (s != null) {
            m.groupKey = s.groupKey;
            if (mode == 5) {
                m.fullSensorId = m.sensor = s.fullSensorId;
                m.sensorId = s.sensorId;
                m.sensorAddress = s.sensorAddress;
                m.sensorVersion = s.sensorVersion;
                m.sensorJson = s.sensorJson;
                m.sensorTimestamp = s.sensorTimestamp;
                m.deviceType = s.deviceType;
                m.latitude = s.latitude;
                m.longitude = s.longitude;
                m.address = s.address;
                m.iconName = s.iconName;
                m.markerIconName = s.markerIconName;
                m.name = m.rawName = s.name;
            }
        }
        return m;
    }

    public boolean showsPhone() {
        return mode == 2 || (mode == 0 && member.userId == null);
    }

    public boolean showsEmail() {
        return mode == 2 || mode == 4 || (mode == 0 && member.userId == null);
    }

    public boolean showsWeb() {
        return mode == 3 || (mode == 0 && member.userId == null);
    }

    public boolean showsPatient() {
        return mode == 4 || (mode == 0 && member.userId == null && member.patientId != null);
    }

    public String titleText() {
        if (!isNew) {
            return resources.getString(app.useUserLabels ? R.string.yesno_edit_user : R.string.yesno_edit_member);
        }
        switch (mode) {
            case 2: return resources.getString(R.string.editmember_add_contact);
            case 3: return resources.getString(R.string.editmember_add_web);
            case 4: return resources.getString(R.string.editmember_add_patient);
            case 5: return resources.getString(R.string.editmember_add_sensor);
            default: return resources.getString(app.useUserTerms ? R.string.menu_adduser : R.string.menu_addmember);
        }
    }

    public void show() {
        final String tag = TAG.concat(".showDialog: ");
        try {
            dialogHolder = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_edit_member);
            View content = dialogHolder.contentView;
            dialogHolder.builder.setView(content);
            dialogHolder.builder.setPositiveButton(resources.getString(R.string.btn_save), null);
            dialogHolder.builder.setNegativeButton(resources.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    app.logEvent(tag, "action onNegative", AppLogger.TYPE_DIALOG);
                    dialog.dismiss();
                }
            });
            dialogHolder.dialog = dialogHolder.builder.create();
            dialogHolder.show();
            dialogHolder.applyStyle(null);

            ((TextView) content.findViewById(R.id.tvTitleText)).setText(titleText());
            TextView prompt = (TextView) content.findViewById(R.id.txtPrompt);
            if (mode == 5 && member.fullSensorId != null) {
                prompt.setText(String.format(app.locale, "%s %d", resources.getString(R.string.editmember_sensor), member.fullSensorId));
            } else {
                prompt.setVisibility(View.GONE);
            }
            nameEdit = field(content, R.id.editMemberName, true, member.label != null ? member.label : member.name);
            phoneEdit = field(content, R.id.editMemberPhone, showsPhone(), member.phone);
            emailEdit = field(content, R.id.editMemberEmail, showsEmail(), member.email);
            webEdit = field(content, R.id.editMemberWeb, showsWeb(), member.web);
            patientEdit = field(content, R.id.editMemberPatient, showsPatient(), member.patientId);
            app.memberEditor = this;
            memberIcon = (ImageView) content.findViewById(R.id.imgMember);
            memberIcon.setImageDrawable(member.icon != null ? app.icons.getThumbnail(member.icon, null) : app.icons.getMemberIcon(member));
            memberIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ThumbnailCategoryDialog(member, page.pageState, new Runnable() {
                        public void run() {
                        }
                    });
                }
            });
            progressBar = (ProgressBar) content.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            errorText = (TextView) content.findViewById(R.id.txtError);
            errorText.setVisibility(View.GONE);

            // Set after show, so that a refused save leaves the dialog open.
            dialogHolder.buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.logEvent(tag, "action onPositive", AppLogger.TYPE_DIALOG);
                    save();
                }
            });
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /** A field of the form: shown with its value ("+" shows as empty), or hidden. */
    public EditText field(View content, int id, boolean shown, String value) {
        EditText edit = (EditText) content.findViewById(id);
        edit.setVisibility(shown ? View.VISIBLE : View.GONE);
        edit.setText(value == null || TO_ENTER.equals(value) ? "" : value);
        return edit;
    }

    /** The trimmed text of a shown field, null when empty; a hidden field keeps the old value. */
    public static String valueOf(EditText edit, String old) {
        if (edit.getVisibility() != View.VISIBLE) {
            return old;
        }
        String text = edit.getText().toString().trim();
        return text.length() == 0 ? null : text;
    }

    public void showError(String message) {
        progressBar.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /** Checks the form and starts the save; an empty name is refused. */
    public void save() {
        if (saving) {
            return;
        }
        String name = valueOf(nameEdit, null);
        if (name == null) {
            showError(resources.getString(R.string.editmember_please_enter_name));
            return;
        }
        errorText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        saving = true;
        new SaveTask(name, valueOf(phoneEdit, member.phone), valueOf(emailEdit, member.email),
                valueOf(webEdit, member.web), valueOf(patientEdit, member.patientId)).execute();
    }

    /** Sends the entry to the server, then stores it locally and reloads the members. */
    public class SaveTask extends AsyncTask<Void, Void, ChartDataLoader.SaveResult> {
        public final String name, phone, email, web, patientId;
        public String problem;

        public SaveTask(String name, String phone, String email, String web, String patientId) {
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.web = web;
            this.patientId = patientId;
        }

        @Override
        protected ChartDataLoader.SaveResult doInBackground(Void... voids) {
            ChartDataLoader loader = new ChartDataLoader(app.connectionSettings, app);
            try {
                ChartDataLoader.SaveResult made;
                if (mode == 1 && isNew) {
                    made = loader.createInvite(page.groupId, name, INVITE_VALID_MS);
                } else if (mode == 5 && isNew) {
                    made = loader.addSensorMember(page.groupId, member, name);
                } else {
                    return loader.saveMember(page.groupId, isNew ? null : member.memberId, name, phone, email, web, patientId, member.icon);
                }
                // A new invite or sensor takes its picked icon the way an edit of the member gives one.
                if (made != null && made.code > 0 && member.icon != null) loader.saveMember(page.groupId, made.newId, name, phone, email, web, patientId, member.icon);
                return made;
            } catch (SQLException e) {
                app.logError(TAG.concat(".SaveTask: "), e, null);
                problem = resources.getString(R.string.editmember_problem_network);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChartDataLoader.SaveResult result) {
            saving = false;
            if (result == null) {
                showError(problem != null ? problem : resources.getString(R.string.editmember_problem_database));
                return;
            }
            if (result.code <= 0) {
                showError(result.message);
                return;
            }
            try {
                member.label = member.displayName = name;
                // A sensor keeps the name it reports; the label is what the group calls it.
                if (mode != 5 || member.name == null) {
                    member.name = member.rawName = name;
                }
                member.phone = member.phoneNumber = phone;
                member.email = member.emailAddress = email;
                member.web = member.webAddress = web;
                member.patientId = patientId;
                // The tile, the details and Me draw the picked icon, as the sync brings it.
                member.avatarName = member.icon;
                if (phone != null) {
                    member.isMobile = 1L;
                }
                if (member.isMobile == null) member.isMobile = 0L;
                if (member.isFixed == null) member.isFixed = 0L;
                if (member.telAndroid == null) member.telAndroid = 0L;
                if (member.telSmsOnly == null) member.telSmsOnly = 0L;
                // As the sync brings a new row: nothing hidden, no place (no position yet).
                if (member.statusBits == null) member.statusBits = 0L;
                if (member.placeState == null) member.placeState = -1L;
                if (result.newId != null) {
                    member.memberId = member.id = result.newId;
                }
                if (mode == 1 && isNew && result.joinKey != null) {
                    // The invited person joins with this code; the invites section shows it.
                    member.request = "invite";
                    member.inviteCode = Long.valueOf(result.joinKey);
                    member.inviteExpiry = app.preferences.now() + INVITE_VALID_MS;
                }
                app.database.groupStore.update(member);
                dialogHolder.dismiss();
                page.refreshMembers();
            } catch (Exception e) {
                app.logError(TAG.concat(".SaveTask.onPostExecute: "), e, null);
                showError(resources.getString(R.string.editmember_problem_database));
            }
        }
    }
}
