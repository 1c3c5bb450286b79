package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import app.ui.LocaleActivity;
import app.ui.LocaleDialog;

/**
 * The launcher: the start screen, from which the main screen opens. It holds the registration
 * panel (device name, PIN and options, saved by RegisterTask), the PIN entry that unlocks the app
 * and the start panel with the keyboard toggle. A device that is not registered (or that asked
 * for a new PIN) gets the registration form, a registered one with a PIN the PIN entry, any other
 * the main panel with the start and register buttons (showStartPanel).
 */
public class LevActivity_Start extends LocaleActivity {
    public static final String TAG = "LevActivity_Start";
    public Lev_ThisApplication app;
    public Resources resources;
    public ScrollView scrollView;
    public View advancedPanel;
    public View mainPanel;
    public View pinPanel;
    /** Set once the PIN was entered, or the registration saved, in this start of the screen. */
    public boolean unlocked;
    public final RegistrationState registrationState = new RegistrationState();
    public RegistrationPanel registrationPanel;
    public PinEntryHolder pinEntry;
    public StartPanel startPanel;
    public final InputPanel inputPanel = new InputPanel();

    // Run by the locale dialog when it closes: the texts are read again in the new locale.
    public final Runnable dialogClosedTask = new Runnable() {
        @Override
        public void run() {
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (Lev_ThisApplication) getApplicationContext();
        app.startScreen = this;
        resources = getResources();
        setContentView(R.layout.activity_start);
        scrollView = (ScrollView) findViewById(R.id.svStart);
        mainPanel = findViewById(R.id.llStartMain);
        advancedPanel = findViewById(R.id.llStartAdvanced);
        pinPanel = findViewById(R.id.llPinEntry);
        registrationPanel = new RegistrationPanel();
        pinEntry = new PinEntryHolder();
        startPanel = new StartPanel();
        wireListeners(TAG.concat(".onCreate: "));
        findViewById(R.id.tbStartMain).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((ToggleButton) view).setChecked(false);
                openMain(view);
            }
        });
        showStartPanel();
    }

    /** Back from the main screen (or its restart to change the PIN): the panel the state asks for. */
    @Override
    protected void onRestart() {
        super.onRestart();
        showStartPanel();
    }

    /**
     * The PIN entry while a registration with a PIN is locked; the registration form while the
     * device is not registered or a new PIN was asked for (tmm.changePinCodeRequested); else the
     * main panel.
     */
    public void showStartPanel() {
        Lev_ThisApplication.Registration r = app.registration;
        pinPanel.setVisibility(View.GONE);
        if (r.registered && r.pinEnabled && !unlocked && !app.tmm.changePinCodeRequested) {
            mainPanel.setVisibility(View.GONE);
            registrationPanel.expandedView.setVisibility(View.GONE);
            pinEntry.promptText.setText(getString(R.string.keypad_6_digit_pin_required));
            pinPanel.setVisibility(View.VISIBLE);
        } else if (!r.registered || app.tmm.changePinCodeRequested) {
            registrationPanel.changePin = r.registered && app.tmm.changePinCodeRequested;
            registrationPanel.showRegistrationForm();
        } else {
            showMainPanel();
        }
    }

    /** Hands the start screen's views to their listeners: registration form, PIN entry, keyboard. */
    private void wireListeners(String tag) {
        RegistrationPanel r = registrationPanel;
        r.titleRow.setOnClickListener(new RegistrationTitleClickListener(r, this, tag));
        r.titleRow.setOnLongClickListener(new RegistrationTitleLongClickListener(r, this, tag));
        findViewById(R.id.btnRegistrationEdit).setOnClickListener(new RegistrationEditListener(r, this, tag));
        r.saveButton.setOnClickListener(new RegistrationSaveClickListener(r, this, tag));
        r.cancelToggle.setOnClickListener(new RegistrationCancelClickListener(r, this, tag));
        r.unregisterButton.setOnClickListener(new UnregisterClickListener(r, this, tag));
        findViewById(R.id.btnNext).setOnClickListener(new NextClickListener(r, this, tag));
        findViewById(R.id.btnPrev).setOnClickListener(new PrevButtonClickListener(r, this, tag));
        findViewById(R.id.btnEnter).setOnClickListener(new EnterButtonClickListener(pinEntry, this, tag));
        pinEntry.resetToggle.setOnClickListener(new PinResetClickListener(pinEntry, this));
        startPanel.keyboardToggle.setOnClickListener(new KeyboardToggleListener(startPanel, this, tag));
        findViewById(R.id.tbStartRegister).setOnClickListener(new StartClickListener(r, this, tag));
        r.closeButton.setOnClickListener(new RegistrationCancelClickListener(r, this, tag));
        // The PIN toggles show or hide the PIN fields at once.
        View.OnClickListener pinToggles = new View.OnClickListener() {
            public void onClick(View v) {
                RegistrationPanel r = registrationPanel;
                // Turning a PIN on where none is set asks for a new one.
                if (v == r.pinToggle && r.pinToggle.isChecked() && !app.registration.pinEnabled) r.confirmPinToggle.setChecked(true);
                app.refreshOptionButton(r.pinToggle);
                app.refreshOptionButton(r.confirmPinToggle);
                r.refreshView();
            }
        };
        r.pinToggle.setOnClickListener(pinToggles);
        r.confirmPinToggle.setOnClickListener(pinToggles);
        pinEntry.showPinToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pinEntry.pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | (pinEntry.showPinToggle.isChecked()
                        ? InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
            }
        });
        findViewById(R.id.tbStartLocale).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ToggleButton) v).setChecked(false);
                new LocaleDialog(null, LevActivity_Start.this, true, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (app.startScreen == this) app.startScreen = null;
        super.onDestroy();
    }

    public void openMain(View view) {
        startActivity(new Intent(this, LevActivity_Main.class));
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void showMainPanel() {
        mainPanel.setVisibility(View.VISIBLE);
        pinPanel.setVisibility(View.GONE);
        registrationPanel.expandedView.setVisibility(View.GONE);
        advancedPanel.setVisibility(View.GONE);
        scrollView.scrollTo(0, 0);
    }

    public void updateViews() {
        registrationPanel.refreshView();
    }

    public void refreshState() {
        updateViews();
    }

    public void refreshRegistration() {
        registrationPanel.refreshView();
    }

    public void showRegistrationTitle() {
        registrationPanel.titleRow.setVisibility(View.VISIBLE);
    }

    public void setRegistrationEditable(boolean editable) {
        registrationPanel.formLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /** The registration cannot be edited while a save is running. */
    public boolean isRegistrationLocked() {
        return registrationState.saving;
    }

    public void stopRegistration() {
        registrationState.saving = false;
    }

    public void prepareSave() {
        hideKeyboard();
        registrationPanel.clearMessages();
    }

    public static class RegistrationState {
        public boolean saving;
    }

    /** The text inputs of the start screen. */
    public class InputPanel {
        public void reset() {
            pinEntry.pinInput.setText("");
            registrationPanel.pinEdit.setText("");
            registrationPanel.pinRepeatEdit.setText("");
        }
    }

    /**
     * The registration form: device name, PIN (twice when it changes), three options, and the
     * save, cancel and unregister toggles. RegistrationSaveClickListener checks the form and starts
     * RegisterTask.
     */
    public class RegistrationPanel {
        public final Lev_ThisApplication app = LevActivity_Start.this.app;
        public final Resources resources = LevActivity_Start.this.resources;
        public final LevActivity_Start outer = LevActivity_Start.this;
        public final View expandedView, titleRow, formLayout;
        public final EditText deviceNameEdit, pinEdit, pinRepeatEdit;
        public final ToggleButton pinToggle, confirmPinToggle, firstOptionToggle, secondOptionToggle, thirdOptionToggle;
        public final ToggleButton saveButton, cancelToggle, unregisterButton;
        public final View closeButton;
        public final TextView messageText, infoText, statusText;
        public final ProgressBar progressBar;
        public boolean changePin, pinReset;
        public String oldPin, newPin, repeatPin;

        public RegistrationPanel() {
            expandedView = findViewById(R.id.llRegistration);
            titleRow = findViewById(R.id.llRegistrationTitleRow);
            formLayout = findViewById(R.id.llRegistrationForm);
            deviceNameEdit = (EditText) findViewById(R.id.etRegistrationDeviceName);
            pinEdit = (EditText) findViewById(R.id.etRegistrationPin);
            pinRepeatEdit = (EditText) findViewById(R.id.etRegistrationPinRepeat);
            pinToggle = (ToggleButton) findViewById(R.id.tbRegistrationPin);
            confirmPinToggle = (ToggleButton) findViewById(R.id.tbRegistrationConfirmPin);
            firstOptionToggle = (ToggleButton) findViewById(R.id.tbRegistrationOption1);
            secondOptionToggle = (ToggleButton) findViewById(R.id.tbRegistrationOption2);
            thirdOptionToggle = (ToggleButton) findViewById(R.id.tbRegistrationOption3);
            saveButton = (ToggleButton) findViewById(R.id.tbRegistrationSave);
            cancelToggle = (ToggleButton) findViewById(R.id.tbRegistrationCancel);
            unregisterButton = (ToggleButton) findViewById(R.id.tbRegistrationUnregister);
            closeButton = findViewById(R.id.btnRegistrationClose);
            messageText = (TextView) findViewById(R.id.txtRegistrationMessage);
            infoText = (TextView) findViewById(R.id.txtRegistrationInfo);
            statusText = (TextView) findViewById(R.id.txtRegistrationStatus);
            progressBar = (ProgressBar) findViewById(R.id.pbRegistration);
        }

        /** Opens the panel with the stored registration in the form. */
        public void show() {
            mainPanel.setVisibility(View.GONE);
            pinPanel.setVisibility(View.GONE);
            expandedView.setVisibility(View.VISIBLE);
            Lev_ThisApplication.Registration r = app.registration;
            if (deviceNameEdit.length() == 0) deviceNameEdit.setText(r.deviceName);
            pinToggle.setChecked(r.pinEnabled || changePin);
            firstOptionToggle.setChecked(r.firstOption);
            secondOptionToggle.setChecked(r.secondOption);
            thirdOptionToggle.setChecked(r.thirdOption);
            for (ToggleButton t : new ToggleButton[]{pinToggle, confirmPinToggle, firstOptionToggle, secondOptionToggle, thirdOptionToggle})
                app.refreshOptionButton(t);
            refreshView();
        }

        public void showRegistrationForm() {
            show();
            formLayout.setVisibility(View.VISIBLE);
        }

        public void toggleDetails() {
            formLayout.setVisibility(formLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }

        /**
         * Hides the form while a save runs and shows its progress; the PIN fields show while a new
         * PIN is asked for, and unregister only for a registered device.
         */
        public void refreshView() {
            boolean saving = registrationState.saving;
            if (saving) formLayout.setVisibility(View.GONE);
            progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
            confirmPinToggle.setVisibility(pinToggle.isChecked() && !changePin ? View.VISIBLE : View.GONE);
            boolean newPin = pinToggle.isChecked() && (confirmPinToggle.isChecked() || changePin || pinReset);
            pinEdit.setVisibility(newPin ? View.VISIBLE : View.GONE);
            pinRepeatEdit.setVisibility(newPin ? View.VISIBLE : View.GONE);
            unregisterButton.setVisibility(app.registration.registered ? View.VISIBLE : View.GONE);
        }

        public void clearMessages() {
            messageText.setText("");
            messageText.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
        }

        public void clearForm() {
            deviceNameEdit.setText("");
            pinEdit.setText("");
            pinRepeatEdit.setText("");
            pinToggle.setChecked(false);
            confirmPinToggle.setChecked(false);
            changePin = false;
            pinReset = false;
            clearMessages();
        }

        /** Forgets this device's registration, its PIN and its registration id; the form shows again. */
        public void unregister() {
            Lev_ThisApplication.Registration r = app.registration;
            r.registered = false;
            r.pinEnabled = false;
            r.storedPin = r.pin = r.oldPin = r.defaultPin;
            r.deviceName = "";
            r.save(app.sharedPreferences);
            app.connectionSettings.regId = 0L;
            app.connectionSettings.prefs.edit().remove("dbRegID").commit();
            app.settings.lockEnabled = false;
            clearForm();
            showStartPanel();
        }

        /** Sends the registration to the server, then shows the outcome on the form. */
        public class RegisterTask extends AsyncTask<String, Void, ChartDataLoader.SaveResult> {
            public final Runnable onDone;

            public RegisterTask(Runnable onDone) {
                this.onDone = onDone;
            }

            @Override
            protected ChartDataLoader.SaveResult doInBackground(String... args) {
                try {
                    int options = (firstOptionToggle.isChecked() ? 1 : 0) | (secondOptionToggle.isChecked() ? 2 : 0)
                            | (thirdOptionToggle.isChecked() ? 4 : 0);
                    return new ChartDataLoader(app.connectionSettings, app).register(
                            deviceNameEdit.getText().toString(), app.registration.pin, options);
                } catch (Exception e) {
                    app.logError(TAG.concat(".RegisterTask: "), e, null);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ChartDataLoader.SaveResult result) {
                registrationState.saving = false;
                statusText.setVisibility(View.GONE);
                if (result == null) {
                    messageText.setText(resources.getString(R.string.toast_problem_database));
                } else if (result.code > 0) {
                    Lev_ThisApplication.Registration r = app.registration;
                    r.registered = true;
                    r.storedPin = r.pin;
                    r.deviceName = deviceNameEdit.getText().toString();
                    r.save(app.sharedPreferences);
                    app.settings.lockEnabled = r.pinEnabled;
                    app.tmm.changePinCodeRequested = false;
                    changePin = false;
                    unlocked = true;
                    messageText.setText(resources.getString(R.string.btn_ok));
                } else {
                    messageText.setText(result.message);
                }
                if (result == null || result.code <= 0) {
                    // The PIN and options the form set stay unsaved: the stored ones hold again.
                    app.registration.read(app.sharedPreferences);
                    formLayout.setVisibility(View.VISIBLE);
                }
                messageText.setVisibility(View.VISIBLE);
                refreshView();
                if (result != null && result.code > 0) showStartPanel();
                if (onDone != null) onDone.run();
            }
        }
    }

    /** The PIN entry that unlocks the app when a PIN is set. */
    public class PinEntryHolder {
        public final Lev_ThisApplication app = LevActivity_Start.this.app;
        public final Context context = LevActivity_Start.this;
        public final EditText pinInput = (EditText) findViewById(R.id.etPin);
        /** The typed digits: the PIN field itself. */
        public final TextView pinText = pinInput;
        public final TextView promptText = (TextView) findViewById(R.id.txtPinPrompt);
        public final ToggleButton resetToggle = (ToggleButton) findViewById(R.id.tbPinReset);
        public final ToggleButton showPinToggle = (ToggleButton) findViewById(R.id.tbShowPin);

        /** A PIN that matches the stored one opens the main screen; any other asks again. */
        public void submitPin(String pin) {
            if (pin.equals(app.registration.storedPin)) {
                pinInput.setText("");
                unlocked = true;
                app.settings.unlockStartTime = System.currentTimeMillis();
                pinPanel.setVisibility(View.GONE);
                showMainPanel();
                openMain(pinInput);
            } else {
                pinText.setText("");
                promptText.setText(context.getString(R.string.keypad_6_digit_pin_required));
            }
        }
    }

    /** The start panel's keyboard toggle and the tip that points at it. */
    public class StartPanel {
        public final Lev_ThisApplication app = LevActivity_Start.this.app;
        public final ToggleButton keyboardToggle = (ToggleButton) findViewById(R.id.tbKeyboard);
        public final View keyboardTip = findViewById(R.id.txtKeyboardTip);
        public final View keyboardTipArrow = findViewById(R.id.ivKeyboardTipArrow);
    }
}
