/*
 * Validates the registration form and starts saving when the save button is pressed. The handler
 * first settles PIN toggles left on with an empty PIN, returning early to redraw. It then checks
 * the device name and the PIN and writes the chosen PIN, old PIN and option flags into
 * app.registration. Messages from failed checks collect in one StringBuilder and are shown
 * together. On success the form is replaced by a progress view, the saving flag is set and a
 * RegisterTask starts.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;
import app.ui.EditTextUtil;
import app.ui.ResourceStringAppender;

public class RegistrationSaveClickListener implements View.OnClickListener {

  public final LevActivity_Start.RegistrationPanel owner;
  public final String logTag;

  public RegistrationSaveClickListener(LevActivity_Start.RegistrationPanel owner, LevActivity_Start parent, String logTag) {
    this.owner = owner;
    this.logTag = logTag;
  }

  @Override
  public void onClick(View view) {
    // The toggle is unchecked at once so the save button does not stay pressed.
    owner.saveButton.setChecked(false);
    owner.app.logEvent(logTag,"pressed tbRegistrationSave " + owner.saveButton.getText().toString(),
        Analytics.PRESS_EVENT,R.id.tbRegistrationSave
    );

    final String logPrefix = "StartSectionRegistration" + ".SaveRegisterClick: ";


    owner.outer.prepareSave();

    // A PIN that is switched on but left empty switches the PIN toggles off again.
    if (owner.changePin || owner.pinReset) {
      if (owner.pinToggle.isChecked() && EditTextUtil.textLength(owner.pinEdit) <= 0) {
        owner.pinToggle.setChecked(false);
        owner.app.refreshOptionButton(owner.pinToggle);
        owner.confirmPinToggle.setChecked(false);
        owner.app.refreshOptionButton(owner.confirmPinToggle);
        owner.refreshView();
        // These early returns skip validation and saving; the view is only refreshed.
        return;
      }
    } else if (owner.pinToggle.isChecked() && owner.confirmPinToggle.isChecked()
        && EditTextUtil.textLength(owner.pinEdit) <= 0) {
      // Outside a change or reset, only the confirm toggle is switched off and the PIN toggle
      // stays on.
      owner.confirmPinToggle.setChecked(false);
      owner.app.refreshOptionButton(owner.confirmPinToggle);
      owner.refreshView();
      return;
    }

    owner.clearMessages();

    final String logPrefix2 = "StartSectionRegistration" +
        ".OkToSaveRegisterThisDeviceApp: ";

    StringBuilder messageBuilder = new StringBuilder();

    // The stored PIN is copied into oldPin and pin first, so any failed check leaves
    // registration.pin at the stored value.
    owner.oldPin = owner.app.registration.storedPin;
    owner.app.registration.oldPin = owner.oldPin;
    owner.app.registration.pin = owner.oldPin;

    boolean ok = true;
    // The name check is skipped when skipDeviceName is set. When it fails, none of the PIN or
    // option checks run.
    if (!owner.app.skipDeviceName && EditTextUtil.textLength(owner.deviceNameEdit) == 0) {
        ResourceStringAppender.appendResourceString(owner.resources, R.string.registration_please_enter_device_name, messageBuilder,
            "\n"
        );
        ok = false;
    } else {
      if (owner.pinToggle.isChecked()) {
        // With the PIN toggle on but none of confirm, changePin or pinReset set, no PIN is read
        // and the stored PIN is kept.
        if (owner.confirmPinToggle.isChecked() || owner.changePin || owner.pinReset) {
          owner.newPin = owner.pinEdit.getText().toString();
          owner.repeatPin = owner.pinRepeatEdit.getText().toString();
          // Length is counted in characters; for example "12345" fails here with the new-PIN
          // message before the weak-PIN list is checked.
          if (owner.newPin.length() != 6) {
            ResourceStringAppender.appendResourceString(owner.resources,
                R.string.registration_please_enter_new_pin,
                messageBuilder,
                "\n"
            );
            ok = false;
          } else if (owner.newPin.equals("123456")
              || owner.newPin.equals("000000")
              || owner.newPin.equals("111111")
              || owner.newPin.equals("222222")
              || owner.newPin.equals("333333")
              || owner.newPin.equals("444444")
              || owner.newPin.equals("555555")
              || owner.newPin.equals("666666")
              || owner.newPin.equals("777777")
              || owner.newPin.equals("888888")
              || owner.newPin.equals("999999")) {
            // Only the eleven listed strings are rejected, and the message names all of them after
            // the not-one-of text.
            ResourceStringAppender.appendResourceString(owner.resources,
                R.string.registration_please_enter_pin,
                messageBuilder,
                "\n"
            );
            messageBuilder.append(owner.resources.getString(R.string.registration_not_one_of));
            messageBuilder.append("\n");
            messageBuilder.append("123456, 000000, 111111, 222222, 333333, 444444, 555555, 666666, 777777, 888888, 999999");
            ok = false;
          } else if (!owner.repeatPin.equals(owner.newPin)) {
            // Reached only for a six-character PIN not in the list; the repeat field must match it
            // exactly.
            ResourceStringAppender.appendResourceString(owner.resources,
                R.string.registration_pin_does_not_match,
                messageBuilder,
                "\n"
            );
            ok = false;
          } else {
            // On a PIN change the new PIN also becomes oldPin, so registration.oldPin and pin both
            // hold it; otherwise oldPin stays the stored PIN.
            if (owner.changePin) {
              owner.oldPin = owner.newPin;
            }
            owner.app.registration.oldPin = owner.oldPin;
            owner.app.registration.pin = owner.newPin;
            owner.app.registration.pinEnabled = true;
          }
        }
      } else {
        // With the PIN toggle off, the default PIN replaces any entered one and the PIN is marked
        // disabled. This branch never sets ok to false.
        owner.app.registration.pin = owner.newPin = owner.app.registration.defaultPin;
        if (owner.changePin) {
          owner.oldPin = owner.newPin;
        }
        owner.app.registration.oldPin = owner.oldPin;
        owner.app.registration.pin = owner.newPin;
        owner.app.registration.pinEnabled = false;
      }

      if (ok) {
        // Option toggles are written only after every check has passed.
        owner.app.registration.secondOption = owner.secondOptionToggle.isChecked();
        owner.app.registration.thirdOption = owner.thirdOptionToggle.isChecked();
        owner.app.registration.firstOption = owner.firstOptionToggle.isChecked();
      }
    }

    if (!ok) {
      owner.messageText.setText(messageBuilder.toString());
      owner.messageText.setVisibility(View.VISIBLE);
      owner.infoText.setVisibility(View.GONE);
      // On failure the close button is shown only when the device is already registered or the
      // save button is hidden.
      boolean dismissButton = owner.app.registration.registered
          || owner.saveButton.getVisibility() == View.GONE;
      owner.closeButton.setVisibility(dismissButton ? View.VISIBLE : View.GONE);
    } else {
      owner.messageText.setVisibility(View.GONE);
      owner.infoText.setVisibility(View.GONE);
    }

    if (!ok) {
      return;
    }
    // While registration runs, the form is hidden behind a progress bar and a saving status.
    owner.formLayout.setVisibility(View.GONE);
    owner.progressBar.setVisibility(View.VISIBLE);
    owner.statusText.setVisibility(View.VISIBLE);
    owner.statusText.setText(owner.resources.getString(R.string.toast_saving));
    owner.messageText.setHint(owner.resources.getString(R.string.registration_register));

    // The saving flag is set before the task starts. RegisterTask is an inner class of the panel,
    // hence owner.new, and it receives a single empty string argument.
    owner.outer.registrationState.saving = true;
    owner.new RegisterTask(null).execute("");

    owner.refreshView();


  }
};
