/*
 * Shows the join-group dialog, where a six-digit invitation code is typed on an on-screen keypad
 * and sent to the server in the background. The constructor builds the dialog at once. buildDialog
 * wires the title row, join controls and keypad, and leaves the positive button disabled until six
 * digits are in. join() blocks a second press with joinInProgress, stores the code as a long and
 * runs JoinGroupTask. The task hides the keypad while it works, calls the loader's
 * joinGroupByInvite, then shows a mapped result message or an error. On success it switches to the
 * first group page and restarts the main activity.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import core.AppPreferences;
import core.AppLogger;
import app.ui.LocaleActivity;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;

import com.torrenia.mobility.grouptracker.R;

public class JoinGroupDialog {

    /**
     * Both are set from LocaleHelper.appContext by the constructor, and again by buildDialog and
     * by the keypad constructor.
     */
    public Context context;
    public Resources resources;
    public final Lev_ThisApplication app;
    public final AppPreferences db;

    public AlertDialogWrapper dialog;
    public NumericKeypad keypad;
    /**
     * Shows task errors. Its hint holds the label that onPostExecute places before the error text.
     */
    public TextView errorText;
    public TextView instructionsText;
    public TextView okText;
    public ProgressBar progressBar;
    public TextView promptText;

    /**
     * Created only when the main activity exists. doInBackground uses it to connect, join and
     * disconnect.
     */
    public ChartDataLoader helper = null;
    /**
     * Set by join() and cleared at the end of onPostExecute, so presses during a running join are
     * ignored.
     */
    public boolean joinInProgress = false;
    /**
     * Set and cleared around the server call in doInBackground. A task that finds it already set
     * reports save-in-progress instead of connecting.
     */
    public boolean saveInProgress = false;

    //=====================================================================================

    public JoinGroupDialog() {
        final String logTag = "Dialog_JoinGroup_NumPad".concat(".NEW: ");

        context = LocaleHelper.appContext;
        resources = context.getResources();

        app = (Lev_ThisApplication)context.getApplicationContext();
        db = app.preferences;

        // prepareForDialog and the loader happen only when the main activity exists. The dialog is
        // built either way.
        if (app.mainActivity != null) {
            app.mainActivity.prepareForDialog();
            helper = new ChartDataLoader(app.connectionSettings, app);
        }

        // A failure while building is logged and the constructor still returns. Any view field not
        // reached by then stays null.
        try {
            buildDialog();
        }
        catch (Exception ex) {
            app.logError(logTag, ex, null);
        }
    }

    //=====================================================================================

    public class JoinGroupTask extends AsyncTask<String, Void, String>
    {
        /**
         * The constructor loads default texts. join() replaces both before execute, so
         * onPreExecute sees the join() values.
         */
        public String joiningText;
        public String joinLabel;
        /**
         * Set on the background thread and read by onPostExecute and errorMessage. It stays null
         * if the join call was not reached or returned null.
         */
        public ChartDataLoader.SaveResult result;

        public JoinGroupTask() {
          joiningText = resources.getString(R.string.toast_joining);
          joinLabel = resources.getString(R.string.btn_join);
        }

        @Override
        public void onPreExecute() {

            final String logTag = "Dialog_JoinGroup_NumPad".concat(".DB_TMM_GroupInviteJoin_Task.onPreExecute: ");
            // No UI changes are made when the main activity is gone.
            if (app.mainActivity == null) return;

            try {
                // For the length of the call, hides the keypad, positive button and instructions
                // and shows the status with the spinner. It also stores the label as the error
                // view's hint for onPostExecute.
                keypad.layout.setVisibility(View.GONE);
                dialog.buttonPositive.setVisibility(View.GONE);
                instructionsText.setVisibility(View.GONE);
                showStatus(joiningText);
                errorText.setHint(joinLabel);
            }
            catch (Exception ex) {
                app.logError(logTag, ex, null);
            }
        }

        @Override
        public String doInBackground(String[] message) {

            final String logTag = "Dialog_JoinGroup_NumPad".concat(".DB_TMM_GroupInviteJoin_Task.doInBackground: ");
            // This local shadows the errorText view field. It stays null on success and carries a
            // message otherwise, and that message becomes the task result.
            String errorText = null;

            try {
                // Checks run in order: another save running, no network, null result. The first
                // that applies sets the message.
                if (saveInProgress)
                    errorText = resources.getString(R.string.toast_save_in_progress);
                else {
                    saveInProgress = true;
                    if (!helper.connect(logTag))
                        errorText = resources.getString(R.string.toast_no_network);
                    else {
                        result = helper.joinGroupByInvite();
                        if (result == null)
                            errorText = resources.getString(R.string.toast_problem_database);
                    }

                }

            }
            catch (Exception ex) {
                // Any exception during connect or join is reported as a network problem and
                // logged.
                errorText = resources.getString(R.string.toast_problem_network);
                app.logError(logTag, ex, null);
            }
            finally
            {
                // disconnect runs in the finally block whatever the outcome.
                helper.disconnect(logTag);
            }

            // Cleared on every return, so a later task can run its own server call.
            saveInProgress = false;
            return errorText;
        }

        @Override
        public void onPostExecute(String errorText) {

            final String logTag = "Dialog_JoinGroup_NumPad".concat(".DB_TMM_GroupInviteJoin_Task.onPostExecute: ");
            String message = "";
            if (app.mainActivity == null) return;

            try {
                progressBar.setVisibility(View.GONE);
                promptText.setVisibility(View.GONE);

                // savedString gets the message mapped from result.code, or an empty string when no
                // result came back. Both later branches display it.
                app.newGroupFragment.savedString = (result == null ? "" : errorMessage());
                // Three outcomes: an error message from doInBackground; a positive result code,
                // meaning joined; or a zero or negative code, meaning rejected.
                if (errorText != null)
                {
                    okText.setVisibility(View.GONE);
                    JoinGroupDialog.this.errorText.setVisibility(View.VISIBLE);
                    // The hint set in onPreExecute becomes a prefix: hint H and error E display as
                    // "H: E". A null hint gives ": E".
                    CharSequence hintValue = JoinGroupDialog.this.errorText.getHint();
                    String hint = (hintValue == null ? "" : hintValue.toString());
                    JoinGroupDialog.this.errorText.setText(hint.concat(": ").concat(errorText));
                    app.logEvent(logTag, "action Join Error = ".concat(errorText), AppLogger.actionCategory);
                }
                else if (result.code > 0) {
                    app.mainActivity.closePanels();
                    app.mainActivity.showPage(app.mainActivity.firstGroupPage);
                    app.joinKey = result.joinKey;
                    dialog.buttonPositive.setVisibility(View.GONE);
                    JoinGroupDialog.this.errorText.setVisibility(View.GONE);
                    okText.setVisibility(View.VISIBLE);
                    okText.setText(app.newGroupFragment.savedString);
                    app.joinedGroup = true;
                    app.mainActivity.restart();
                    app.logEvent(logTag, "action Join OK", AppLogger.actionCategory, logTag.hashCode());
                }
                else {
                    // On rejection the keypad, positive button and instructions come back so
                    // another code can be entered. For example, code -3 shows the invalid-key text
                    // in the error view.
                    okText.setVisibility(View.GONE);
                    JoinGroupDialog.this.errorText.setVisibility(View.VISIBLE);
                    JoinGroupDialog.this.errorText.setText(app.newGroupFragment.savedString);
                    keypad.layout.setVisibility(View.VISIBLE);
                    dialog.buttonPositive.setVisibility(View.VISIBLE);
                    instructionsText.setVisibility(View.VISIBLE);
                    String resultText = result.resultText;
                    message = "action Join Error ResultText = " + (resultText == null ? "null" : resultText );
                    app.logEvent(logTag, message, AppLogger.actionCategory);
                }
            }
            catch (Exception ex) {
                // An exception while showing the outcome is reported in the prompt text with the
                // results-problem string and logged.
                errorText = resources.getString(R.string.toast_problem_results);
                JoinGroupDialog.this.promptText.setVisibility(View.VISIBLE);
                JoinGroupDialog.this.promptText.setText(errorText);
                app.logError(logTag, ex, null);
            }

            // Cleared after every outcome once the main activity exists, so join() accepts the
            // next press.
            joinInProgress = false;
        }

        /**
         * Maps result.code to a string. Codes -6 to -1 are join or registration errors and 1 is
         * success. Any other code, such as 2 or 0, gives an empty string. Needs a non-null result.
         */
        public String errorMessage()
        {
            String errorDescription = "";

            switch (result.code) {
                case -6:
                    errorDescription = resources.getString(R.string.joinerror_expired_key);
                    break;

                case -5:
                    errorDescription = resources.getString(R.string.joinerror_update_failed);
                    break;

                case -4:
                    errorDescription = resources.getString(R.string.joinerror_already_a_member);
                    break;

                case -3:
                    errorDescription = resources.getString(R.string.joinerror_invalid_key);
                    break;

                case -2:
                    errorDescription = resources.getString(R.string.dberror_registration_not_found);
                    break;

                case -1:
                    errorDescription = resources.getString(R.string.dberror_invalid_registration);
                    break;

                case 1:
                    errorDescription = resources.getString(R.string.joinerror_ok);
                    break;

            }
            return errorDescription;
        }

        /**
         * Shows the spinner and status text and hides both result views.
         */
        public void showStatus(String status)
        {
            okText.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.VISIBLE);
            promptText.setText(status);
        }

    }

    //=====================================================================================

    public class NumericKeypad
    {

        public final Lev_ThisApplication app;
        public final AppPreferences db;

        /**
         * With createView true, the keypad layout is inflated and added to parentParam. With
         * false, parentParam already holds the keypad views, which are looked up in place and not
         * added again; buildDialog uses this form.
         */
        public NumericKeypad(LocaleActivity activity, ViewGroup parentParam, boolean createView)
        {
            final String logTag = "NumericKeypad".concat(".NEW: ");

            Context context = LocaleHelper.appContext;
            // Also refreshes the outer dialog's resources.
            JoinGroupDialog.this.resources = context.getResources();

            app = (Lev_ThisApplication)context.getApplicationContext();
            db = app.preferences;

            LayoutInflater inflater = LayoutInflater.from(context);

            container = parentParam;

            View newLayout = (createView ? inflater.inflate(R.layout.numeric_keypad, null) : container);
            layout = (LinearLayout)newLayout.findViewById(R.id.llNumericKeypad);
            layout.setVisibility(View.VISIBLE);

            prompt = (TextView)newLayout.findViewById(R.id.txtKeypadPrompt);

            valueText = (TextView)newLayout.findViewById(R.id.txtKeypadValue);
            // Input type is a number with the decimal flag. The digit keys write the text
            // directly.
            valueText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

            key0 = (ToggleButton)newLayout.findViewById(R.id.btn0);
            key1 = (ToggleButton)newLayout.findViewById(R.id.btn1);
            key2 = (ToggleButton)newLayout.findViewById(R.id.btn2);
            key3 = (ToggleButton)newLayout.findViewById(R.id.btn3);
            key4 = (ToggleButton)newLayout.findViewById(R.id.btn4);
            key5 = (ToggleButton)newLayout.findViewById(R.id.btn5);
            key6 = (ToggleButton)newLayout.findViewById(R.id.btn6);
            key7 = (ToggleButton)newLayout.findViewById(R.id.btn7);
            key8 = (ToggleButton)newLayout.findViewById(R.id.btn8);
            key9 = (ToggleButton)newLayout.findViewById(R.id.btn9);

            clearButton = (ToggleButton)newLayout.findViewById(R.id.btnClear);
            enterButton = (ToggleButton)newLayout.findViewById(R.id.btnEnter);

            // All ten digit keys share one listener, which reads the digit from the pressed
            // button's text.
            key0.setOnClickListener(valueButtonClickListener);
            key1.setOnClickListener(valueButtonClickListener);
            key2.setOnClickListener(valueButtonClickListener);
            key3.setOnClickListener(valueButtonClickListener);
            key4.setOnClickListener(valueButtonClickListener);
            key5.setOnClickListener(valueButtonClickListener);
            key6.setOnClickListener(valueButtonClickListener);
            key7.setOnClickListener(valueButtonClickListener);
            key8.setOnClickListener(valueButtonClickListener);
            key9.setOnClickListener(valueButtonClickListener);

            // performClick runs the reset listener once right away, so the keypad starts in
            // whatever state that listener sets.
            clearButton.setOnClickListener(new ResetCodeClickListener(this, JoinGroupDialog.this));
            clearButton.performClick();

            enterButton.setOnClickListener(new EnterClickListener(this, JoinGroupDialog.this, logTag));

            if (createView)
                container.addView(newLayout);
        }

        /**
         * The task hides this layout during a join and shows it again after a rejection.
         */
        public LinearLayout layout;
        public ViewGroup container;

        public TextView prompt;
        public TextView valueText;
        public ToggleButton key0;
        public ToggleButton key1;
        public ToggleButton key2;
        public ToggleButton key3;
        public ToggleButton key4;
        public ToggleButton key5;
        public ToggleButton key6;
        public ToggleButton key7;
        public ToggleButton key8;
        public ToggleButton key9;
        public ToggleButton clearButton;
        public ToggleButton enterButton;

        // Appends the pressed digit until the six-digit code is complete, then enables the OK buttons
        View.OnClickListener valueButtonClickListener = new View.OnClickListener() {
            // As a field initializer this runs before the constructor body, so the listener
            // already exists when the keys are wired.
            @Override
            public void onClick(View v) {

                // The key is unchecked so it acts as a push button.
                ToggleButton key = (ToggleButton)v;
                key.setChecked(false);
                String newValue = valueText.getText().toString().trim();
                // Once six digits are present, further presses are ignored: 123456 stays 123456.
                if (newValue.length() < 6) {
                    newValue = newValue.concat(key.getText().toString());
                    valueText.setText(newValue);
                }

                // The enter and positive buttons follow the length, so they are enabled exactly
                // when six digits are in. For example, 12345 keeps both disabled.
                boolean enableOK = (newValue.length() >= 6);
                enterButton.setEnabled(enableOK);
                dialog.buttonPositive.setEnabled(enableOK);
            }
        };

    }

    public void join()
    {
        final String logTag = String.format("%s.JoinClick: ", "Dialog_JoinGroup_NumPad");

        // Returns at once while a join is running.
        if (joinInProgress) return;

        try {
            app.logEvent(logTag, "action JoinClick", AppLogger.actionCategory, logTag.hashCode());

            // An empty code does nothing. Otherwise the code is parsed as a long into savedLong,
            // so leading zeros are lost: 004213 becomes 4213.
            String code = keypad.valueText.getText().toString();
            if (code.length() > 0) {
                joinInProgress = true;
                app.newGroupFragment.savedLong = Long.parseLong(code);
                JoinGroupTask task = new JoinGroupTask();
                // These override the task constructor's default texts before execute, so
                // onPreExecute uses the invitation-key label and the checking-key status.
                task.joinLabel = resources.getString(R.string.joingroup_invitation_key);
                task.joiningText = resources.getString(R.string.joingroup_checking_key);
                task.execute("");
            }
        }
        catch (Exception ex) {
            app.logError(logTag, ex, null);
        }
    }

    //=====================================================================================

    public final void buildDialog()
    {
        // The title comes from resources and is set on the custom title view. The builder's own
        // title stays null.
        String title = "";

        context = LocaleHelper.appContext;
        resources = context.getResources();

        title = resources.getString(R.string.joingroup_title);

        // Built on the main activity with the numpad layout. The builder's button texts are all
        // null.
        dialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_join_group_numpad);

        dialog.builder.setTitle(null);
        dialog.builder.setView(dialog.contentView);

        // The positive button gets no dialog handler here; its click is attached to the button
        // view after show.
        dialog.builder.setPositiveButton(null, null);
        // Negative and neutral buttons only dismiss.
        dialog.builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});

        dialog.builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }});

        dialog.dialog = dialog.builder.create();
        // Shown before the button setup below. Android creates an AlertDialog's buttons only once
        // it is shown.
        dialog.show();

        LinearLayout joinPanel = (LinearLayout) dialog.contentView.findViewById(R.id.llJoin);
        dialog.initButtons(null);

        // A listener set on the button view replaces the dialog's own handler. Pressing it
        // therefore calls join() and keeps the dialog open to show progress and results.
        dialog.buttonPositive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                join();
            }
        });

        TextView joinText = (TextView) dialog.contentView.findViewById(R.id.txtJoin);
        // Tapping the join text does the same as the positive button.
        joinText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                join();
             }
        });

        // Status, result and error views start hidden; only the instructions show.
        promptText = (TextView) dialog.contentView.findViewById(R.id.txtPrompt);
        promptText.setVisibility(View.GONE);

        progressBar = (ProgressBar) dialog.contentView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        TextView dialogTitle = ((TextView) dialog.contentView.findViewById(R.id.tvTitleText));
        dialogTitle.setText(title);

        LinearLayout dialogTitleRow = ((LinearLayout) dialog.contentView.findViewById(R.id.llTitleRow));
        // Tapping the title row closes the dialog.
        dialogTitleRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        okText = (TextView) dialog.contentView.findViewById(R.id.txtOK);
        okText.setVisibility(View.GONE);

        errorText = (TextView) dialog.contentView.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);

        instructionsText = (TextView) dialog.contentView.findViewById(R.id.txtJoinInstructions);
        instructionsText.setVisibility(View.VISIBLE);
        instructionsText.setText(resources.getString(R.string.newgroup_enter_invitation_code));

        LinearLayout enterJoinPanel = (LinearLayout) dialog.contentView.findViewById(R.id.llEnterJoinCode);
        // createView is false because the keypad views already sit inside the llEnterJoinCode
        // panel of the dialog layout.
        keypad = new NumericKeypad(app.mainActivity, enterJoinPanel, false);

        // Disabled last, after the keypad is built. The digit listener enables it again at six
        // digits.
        dialog.buttonPositive.setEnabled(false);
    }
}
