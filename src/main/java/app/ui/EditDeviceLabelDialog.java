/*
 * Shows a dialog for editing the device's label. The constructor reads the current label and
 * device id from the application object. showDialog then builds the view, wires its buttons and
 * fills the field through refreshFields. Typed text reaches label through applyChanges, which runs
 * when the field loses focus and when the user saves. Saving first calls validate, and only a
 * non-empty entry is written to the device store, followed by the optional callback and dismissal.
 * The constructor, showDialog, applyChanges, close and the save handler catch exceptions and log
 * them under a method-specific tag.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.LevActivity_Main;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

import androidx.core.content.ContextCompat;
import core.AppLogger;
import core.AppPreferences;

public class EditDeviceLabelDialog {
    public final Lev_ThisApplication application;
    /**
     * Wraps the builder, the created dialog and its buttons; set in showDialog and used by the
     * handlers and refreshFields afterwards.
     */
    public AlertDialogWrapper dialogHolder;
    public EditText labelEdit;
    public Resources resources;
    public TextView saveText;
    public String title;

    public Context context;
    public LinearLayout editRow;
    public View editLayout;
    public ToggleButton keyboardToggle;

    public final AppPreferences store;
    public TextView errorText;

    /**
     * Copies the typed text into label when the field loses focus, so the text survives
     * refreshFields, which rewrites the field from label.
     */
    public final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            String tag = String.format("%s.%s.onFocusChange: ", "Dialog_EditMyDeviceLabel", EditDeviceLabelDialog.this.context.getResources().getResourceEntryName(view.getId()));
            if (!hasFocus) {
                EditDeviceLabelDialog.this.applyChanges();
            }
        }
    };
    public Long deviceId;
    public String okText;
    /**
     * Working copy of the label: loaded from the device store, updated from the field by
     * applyChanges and written back by the save handler.
     */
    public String label;

    /**
     * Title, OK text, current label and device id are loaded only when a main activity is present;
     * showDialog then builds the dialog on that activity.
     */
    public EditDeviceLabelDialog(Runnable saveAction) {
        String tag = "Dialog_EditMyDeviceLabel" + ".NEW: ";
        this.context = LocaleHelper.appContext;
        this.resources = this.context.getResources();
        this.application = (Lev_ThisApplication) this.context.getApplicationContext();
        this.store = this.application.preferences;
        LevActivity_Main mainActivity = this.application.mainActivity;
        if (mainActivity != null) {
            mainActivity.prepareForDialog();
            this.title = this.resources.getString(R.string.editmydevicelabel_title_edit_name);
            this.okText = this.resources.getString(R.string.btn_ok);
            this.label = this.application.deviceStore.currentLabel;
            this.deviceId = this.application.deviceInfo.deviceId;
        }
        try {
            showDialog(saveAction);
        } catch (Exception e) {
            this.application.logError(tag, e, null);
        }
    }

    /**
     * Reads the field into label, then calls refreshFields(false), which writes the same text back
     * and resets the enabled states without touching the title.
     */
    public final void applyChanges() {
        String tag = String.format("%s.ApplyFieldChanges: ", "Dialog_EditMyDeviceLabel");
        try {
            this.label = this.labelEdit.getText().toString();
            refreshFields(false);
        } catch (Exception e) {
            this.application.logError(tag, e, (Integer) null);
        }
    }

    /**
     * Logs the close action with the tag's hash code and dismisses the dialog; both the neutral
     * button and a tap on the title row lead here.
     */
    public void close() {
        String tag = String.format("%s.CloseClick: ", "Dialog_EditMyDeviceLabel");
        try {
            this.application.logEvent(tag, "action CloseClick", AppLogger.LEVEL_ACTION, tag.hashCode());
            this.dialogHolder.dismiss();
        } catch (Exception e) {
            this.application.logError(tag, e, (Integer) null);
        }
    }

    /**
     * Builds the dialog from the edit layout on the main activity and shows it. It then looks up
     * and wires the views, and a final refreshFields(true) sets the title and field text.
     */
    public final void showDialog(Runnable saveAction) {
        final String str = "Dialog_EditMyDeviceLabel" + ".showDialog: ";
        try {
            this.context = LocaleHelper.appContext;
            this.resources = this.context.getResources();
            ContextCompat.getColor(this.context, R.color.green1);
            AlertDialogWrapper wrapper = new AlertDialogWrapper(this.application.mainActivity, R.layout.dialog_edit_mydevicelabel);
            this.dialogHolder = wrapper;
            View content = wrapper.contentView;
            AlertDialog.Builder builder = wrapper.builder;
            builder.setTitle(null);
            builder.setView(content);
            // The builder buttons get null labels. The positive button's real handler is attached
            // below, directly on the button, and it dismisses only after validation passes.
            builder.setPositiveButton(null, null);
            builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // The neutral button is the dialog's close path.
            builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditDeviceLabelDialog.this.close();
                }
            });
            wrapper.dialog = builder.create();
            this.dialogHolder.show();

            this.editLayout = (LinearLayout) content.findViewById(R.id.llEditMyDeviceLabel);
            // Styles the dialog using the device id as an int, so deviceId must already be set by
            // the constructor.
            this.dialogHolder.applyStyle(deviceId.intValue());

            // Save path: on valid input, commit the field to label, store it in the device store,
            // schedule saveAction and dismiss. On empty input, validate shows a toast and the
            // dialog stays open.
            this.dialogHolder.buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditDeviceLabelDialog.this.application.logEvent(str, "action onPositive " + (EditDeviceLabelDialog.this.okText != null ? EditDeviceLabelDialog.this.okText : ""), AppLogger.LEVEL_ACTION);
                    EditDeviceLabelDialog owner = EditDeviceLabelDialog.this;
                    String tag = String.format("%s.SaveClick: ", "Dialog_EditMyDeviceLabel");
                    try {
                        owner.application.logEvent(tag, "action SaveClick", AppLogger.LEVEL_ACTION, tag.hashCode());
                        if (owner.validate()) {
                            owner.applyChanges();
                            owner.application.deviceStore.setLabel(owner.label);
                            if (saveAction != null) {
                                // Posting through the edit layout runs the callback on the UI
                                // thread. The 200 ms delay means it runs after the dismiss on the
                                // next line.
                                owner.editLayout.postDelayed(saveAction, 200L);
                            }
                            owner.dialogHolder.dismiss();
                        }
                    } catch (Exception e) {
                        owner.application.logError(tag, e, (Integer) null);
                    }
                }
            });
            // The error text, prompt and progress bar all start hidden; nothing in this class
            // makes the prompt or progress bar visible.
            this.errorText = (TextView) content.findViewById(R.id.txtError);
            this.errorText.setVisibility(View.GONE);

            TextView txtPrompt = (TextView) content.findViewById(R.id.txtPrompt);
            txtPrompt.setVisibility(View.GONE);

            ProgressBar progressBar = (ProgressBar) content.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            TextView titleText = (TextView) content.findViewById(R.id.tvTitleText);
            titleText.setText(title);

            LinearLayout titleRow = (LinearLayout) content.findViewById(R.id.llTitleRow);
            titleRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditDeviceLabelDialog.this.close();
                }
            });

            // The Save text works as a second save button: it hides the error and clicks the
            // positive button, so both run the same validation and storage.
            View.OnClickListener saveListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditDeviceLabelDialog.this.errorText.setVisibility(View.GONE);
                    EditDeviceLabelDialog.this.dialogHolder.buttonPositive.performClick();
                }
            };
            this.saveText = (TextView) content.findViewById(R.id.txtSave);
            this.saveText.setOnClickListener(saveListener);
            this.saveText.setVisibility(View.VISIBLE);

            this.keyboardToggle = (ToggleButton) content.findViewById(R.id.tbKeyboard);
            // Unchecks itself so it behaves as a momentary button, toggles the soft keyboard when
            // the input manager is active, and hides the error text.
            this.keyboardToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditDeviceLabelDialog.this.keyboardToggle.setChecked(false);
                    InputMethodManager inputMethodManager = (InputMethodManager) EditDeviceLabelDialog.this.application.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.toggleSoftInput(1, 2);
                    }
                    EditDeviceLabelDialog.this.errorText.setVisibility(View.GONE);
                    EditDeviceLabelDialog.this.errorText.setVisibility(View.GONE);
                }
            });
            this.keyboardToggle.setChecked(false);
            this.keyboardToggle.setVisibility(View.GONE);

            this.editRow = (LinearLayout) content.findViewById(R.id.tlEdit);

            this.labelEdit = (EditText) content.findViewById(R.id.editMyDeviceLabel);
            // The focus listener is attached before refreshFields(true) fills the field.
            this.labelEdit.setOnFocusChangeListener(this.focusListener);
            refreshFields(true);
        } catch (Exception e) {
            this.application.logError(str, e, (Integer) null);
        }
    }

    /**
     * Accepts only a non-empty field. For an empty one, it appends the please-enter-name string to
     * the message and shows it in a short toast near the top.
     */
    public final boolean validate() {
        boolean valid = true;
        StringBuilder sb = new StringBuilder();
        int textLength = EditTextUtil.textLength(this.labelEdit);
        if (textLength == 0) {
            valid = false;
            ResourceStringAppender.appendResourceString(resources, R.string.editmydevicelabel_please_enter_name, sb, "\n");
        }
        if (!valid) {
            Toast validationToast = Toast.makeText(this.context, sb.toString(), Toast.LENGTH_SHORT);
            validationToast.setGravity(Gravity.TOP, 105, 50);
            validationToast.show();
        }
        return valid;
    }

    /**
     * Rewrites the field from label and resets the enabled states: edit row, field and positive
     * button on, negative button off. Only showDialog passes true, and then the title is set too.
     */
    public final void refreshFields(boolean fromShowDialog) {
        if (fromShowDialog) {
            this.dialogHolder.setTitle(this.title);
        }

        this.labelEdit.setText(this.label);

        this.editRow.setEnabled(true);
        this.labelEdit.setEnabled(true);

        this.dialogHolder.buttonPositive.setEnabled(true);
        this.dialogHolder.buttonNegative.setEnabled(false);
    }
}
