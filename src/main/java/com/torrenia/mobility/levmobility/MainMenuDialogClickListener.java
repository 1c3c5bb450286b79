package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import app.ui.ExitDialog;
import app.ui.HelpDialog;
import app.ui.SettingsDialog;
import core.AppLogger;

/**
 * The dialog buttons of the main menu (the left drawer): settings, help, tips, the background
 * service and exit. Each closes the drawer and opens its dialog over the main screen.
 */
public class MainMenuDialogClickListener implements View.OnClickListener {
    public static final int[] BUTTONS = {R.id.tbMainMenuSettings, R.id.tbMainMenuHelp, R.id.tbMainMenuTips,
            R.id.tbMainMenuService, R.id.tbMainMenuExit};

    public final LevActivity_Main main;
    public final String tag;

    /** Run by the exit dialog once it is confirmed: every screen of the app closes. */
    public final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            main.finishAffinity();
        }
    };

    public MainMenuDialogClickListener(LevActivity_Main main, String tag) {
        this.main = main;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        ((ToggleButton) v).setChecked(false);
        main.app.logEvent(tag, "pressed " + main.resources.getResourceEntryName(v.getId()), AppLogger.USER_ACTION, v.getId());
        main.closePanels();
        int id = v.getId();
        if (id == R.id.tbMainMenuSettings) {
            new SettingsDialog(main);
        } else if (id == R.id.tbMainMenuHelp) {
            new HelpDialog(main);
        } else if (id == R.id.tbMainMenuTips) {
            new TipMenuBuilder(main).show();
        } else if (id == R.id.tbMainMenuService) {
            new ServiceActionDialog(main);
        } else if (id == R.id.tbMainMenuExit) {
            new ExitDialog(null, null, null, null, null, exitRunnable, null, null, main);
        }
    }
}
