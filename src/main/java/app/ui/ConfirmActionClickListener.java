/*
 * Handles the confirm tap of an exit dialog. With no onDone callback it only dismisses the dialog.
 * Otherwise it saves the exit state and prepares the app for exit, stops the monitor service when
 * there is one, and shows progress before it dismisses the dialog and runs onDone.
 */
package app.ui;

import android.view.View;

public class ConfirmActionClickListener implements View.OnClickListener {
    public final ExitDialog owner;
    public final Runnable onDone;
    public final String tag;
    public ConfirmActionClickListener(ExitDialog o, Runnable onDoneCall, String tag) {
        owner = o;
        onDone = onDoneCall;
        this.tag = tag;
    }
    @Override
    public void onClick(View v) {

        // positiveText is hidden on both paths, before the onDone check.
        owner.positiveText.setVisibility(View.GONE);

        if(onDone != null){

            // Save the new-app flag from exitToggle
            owner.app.appState.newAppActive = !owner.exitToggle.isChecked();
            // commit() writes synchronously, so the flag is stored before prepareExit and before
            // the delayed onDone runs.
            owner.app.sharedPreferences.edit().putBoolean("newAppActive", owner.app.appState.newAppActive).commit();

            // Update the elapsed time when lockToggle is checked
            if (owner.lockToggle.isChecked()) {
                // Elapsed time is now minus startTime. For example, a start of 1,000,000 and a now
                // of 1,090,000 give 90,000 ms.
                owner.app.appState.elapsedTime = owner.timeFormatter.getCurrentTimeMillis() - owner.app.appState.startTime;
                owner.app.appState.saveElapsedTime(false, owner.app.appState.elapsedTime);
            }
            owner.app.prepareExit(tag, false);
            if (owner.app.monitorService != null)
                owner.app.monitorService.stop();

            owner.dialog.buttonPositive.setEnabled(false);
            owner.progressBar.setVisibility(View.VISIBLE);
            // invalidate asks the layout to redraw, so the shown progress bar can appear during
            // the wait.
            owner.exitAskLayout.invalidate();
            // The dialog is dismissed and onDone runs 500 ms later, so the progress state stays visible.
            owner.exitAskLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    owner.dialog.dismiss();
                    onDone.run();
                }
            }, 500);
        } else {
            owner.dialog.dismiss();
        }
    }
}
