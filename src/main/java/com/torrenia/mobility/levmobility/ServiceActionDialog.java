package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

import app.ui.AlertDialogWrapper;
import app.ui.DialogActionListener2;
import app.ui.DialogConfirmListener;
import app.ui.LocaleHelper;
import app.ui.ServiceLaunchListener;
import app.ui.ServiceStopListener;

/**
 * Dialog that starts or stops the app's background service (LevService_Monitor). It shows the
 * refresh rate, a start button (ServiceLaunchListener) while the service is stopped and a stop
 * button (ServiceStopListener) while it runs; both run the action through the main activity,
 * which then refreshes. The title row (DialogActionListener2) and the dialog's buttons
 * (DialogConfirmListener) close it.
 */
public class ServiceActionDialog {
    public final Lev_ThisApplication app;
    public final LevActivity_Main owner;
    public Resources resources;
    public AlertDialogWrapper alert;
    public TextView statusText, startButton, stopButton;

    public ServiceActionDialog(LevActivity_Main owner) {
        final String logTag = "Dialog_ServiceAction".concat(".NEW: ");
        Context context = LocaleHelper.appContext;
        resources = context.getResources();
        app = (Lev_ThisApplication) context.getApplicationContext();
        this.owner = owner;
        owner.prepareForDialog();
        try {
            showDialog();
        } catch (Exception ex) {
            app.logError(logTag, ex, null);
        }
    }

    public void showDialog() {
        alert = new AlertDialogWrapper(owner, R.layout.dialog_yes_no_cancel);
        View view = alert.contentView;
        alert.builder.setTitle(null);
        alert.builder.setView(view);
        alert.builder.setPositiveButton(null, new DialogConfirmListener(this));
        alert.builder.setNegativeButton(null, new DialogConfirmListener(this));
        alert.dialog = alert.builder.create();
        alert.show();
        alert.applyStyle(null);

        ((TextView) view.findViewById(R.id.tvTitleText)).setText(resources.getString(R.string.notification_channel_service));
        view.findViewById(R.id.llTitleRow).setOnClickListener(new DialogActionListener2(this));
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.txtError).setVisibility(View.GONE);
        view.findViewById(R.id.ivContent).setVisibility(View.GONE);
        view.findViewById(R.id.txtContent2).setVisibility(View.GONE);
        view.findViewById(R.id.tvDialogPositive).setVisibility(View.GONE);
        view.findViewById(R.id.tvDialogNegative).setVisibility(View.GONE);

        // The refresh rate, as the exit dialog words it.
        int minutes = (int) (app.settings.refreshIntervalSeconds / 60);
        statusText = (TextView) view.findViewById(R.id.txtContent1);
        statusText.setText(String.format(app.locale, "%s: %d %s", resources.getString(R.string.notification_refresh_rate), minutes,
                resources.getString(minutes == 1 ? R.string.notification_minute : R.string.notification_minutes)));
        statusText.setVisibility(View.VISIBLE);

        boolean running = app.settings.servicesRunning;
        startButton = (TextView) view.findViewById(R.id.tvDialogPositiveText);
        startButton.setText(resources.getString(R.string.start));
        startButton.setOnClickListener(new ServiceLaunchListener(this));
        startButton.setVisibility(running ? View.GONE : View.VISIBLE);
        stopButton = (TextView) view.findViewById(R.id.tvDialogNegativeText);
        stopButton.setText(resources.getString(R.string.yesno_stop_services));
        stopButton.setOnClickListener(new ServiceStopListener(this));
        stopButton.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    /** The dialog's own buttons: nothing more to do than close it. */
    public void confirm() {
        alert.dismiss();
    }
}
