/*
 * Builds and shows a confirmation dialog with a title, an emoji tile and icon, two optional text
 * lines and a progress bar, tinted to match the current page. The constructor resolves the app,
 * preferences and tint colour, then calls showDialog. showDialog inflates the layout through
 * AlertDialogWrapper, wires the built-in dialog buttons and a custom positive text button to the
 * caller's runnables, and fills in the views after the dialog is created. Each action is logged
 * before it runs, and every button path ends by dismissing the dialog.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import androidx.core.content.ContextCompat;

public class ConfirmEmojiDialog {
    public final Lev_ThisApplication app;
    public final AppPreferences preferences;

    public final LocaleActivity host;
    /**
     * Dialog tint as a colour int widened to long. It stays null when the host is null, because
     * the constructor returns before setting it.
     */
    public Long tintColor;
    /**
     * Container for the dialog body. The built-in positive button posts its delayed action through
     * this view, so it has to be assigned before any click can arrive, which showDialog does right
     * after creating the dialog.
     */
    public View contentView;
    public Context context;
    public AlertDialogWrapper dialog;
    public TextView content1View;
    public TextView content2View;
    public TextView positiveButton;
    public ProgressBar progressBar;
    public ConfirmEmojiDialog(
            String titleText,
            String emojiText,
            String content1,
            String content2,
            String positiveButtonText,
            String negativeButtonText,
            String neutralButtonText,
            Runnable onPositiveAction,
            Runnable onNegativeAction,
            Runnable onNeutralAction,
            LocaleActivity host) {

        final String tag = "Dialog_ConfirmEmoji" + ".NEW: ";
        context = LocaleHelper.appContext;
        context.getResources();
        app = (Lev_ThisApplication) context.getApplicationContext();
        this.preferences = app.preferences;

        this.host = host;
        // With no host the constructor stops here: no tint is resolved and no dialog is built or
        // shown.
        if (host == null) return;
        tintColor = (long) ContextCompat.getColor(context, R.color.window_background_light);

        // The light window background colour is kept unless the host is the main activity and its
        // page state, read after refresh(), holds a fragment; in that case the fragment's tint
        // replaces it.
        if (app.mainActivity != null) {
            app.mainActivity.refresh();
            if (app.mainActivity == host) {
                LevActivity_Main.PageState pageState = app.mainActivity.pageState;
                if (pageState != null) {
                    if (pageState.fragment != null) {
                        tintColor = pageState.fragment.tintColor;
                    }
                }
            }
        }
        // Exceptions from showDialog are logged with the tag rather than propagated to the caller.
        try {
            // All texts except the negative button text, and all actions, are forwarded.
            showDialog(titleText, emojiText, content1, content2, positiveButtonText, null, neutralButtonText, onPositiveAction, onNegativeAction, onNeutralAction);
        } catch (Exception ex) {
            app.logError(tag, ex, null);
        }
    }

        public void showDialog(
                                String headerText,
                                String emojiName,
                                String content1,
                                String content2,
                                String positiveButtonText,
                                String negativeButtonText,
                                String neutralButtonText,
                                Runnable onPositiveAction,
                                Runnable onNegativeAction,
                                Runnable onNeutralAction
                                ) {

        // headerText must not be null, because String.concat throws a NullPointerException on a
        // null argument; the constructor's handler then logs it.
        final String logPrefix = "Dialog_ConfirmEmoji.showDialog: ".concat(headerText).concat(" ");
        context = LocaleHelper.appContext;
        context.getResources();

        dialog = new AlertDialogWrapper(host, R.layout.dialog_confirm_emoji);
        View alertDialogContent = dialog.contentView;
        AlertDialog.Builder builder = dialog.builder;
        builder.setTitle(null);
        builder.setView(alertDialogContent);
        // Built-in positive button: it disables itself, shows the progress bar and posts the
        // action to run on the UI thread 500 ms later via contentView, then dismisses at once.
        // With no action it only dismisses.
        builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onPositiveAction != null) {
                    app.logEvent(logPrefix, "action onPositive " + (positiveButtonText == null ? "" : positiveButtonText), AppLogger.EVENT_ACTION);
                    ConfirmEmojiDialog.this.dialog.buttonPositive.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    contentView.invalidate();
                    contentView.postDelayed(onPositiveAction,500);
                }
                dialog.dismiss();
            }
        });
        // The negative and neutral buttons run their actions synchronously before dismissing, and
        // a null action just closes the dialog. Through the constructor the negative label is
        // always null, so its log entry carries an empty label.
        builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onNegativeAction != null) {
                    app.logEvent(logPrefix, "action onNegative " + (negativeButtonText == null ? "" : negativeButtonText), AppLogger.EVENT_ACTION);
                        onNegativeAction.run();
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onNeutralAction != null) {
                    app.logEvent(logPrefix, "action onNeutral " + (neutralButtonText == null ? "" : neutralButtonText), AppLogger.EVENT_ACTION);

                        onNeutralAction.run();
                }
                dialog.dismiss();
            }
        });

        // The AlertDialog is created and shown before the content views are looked up and filled.
        // It is shown again at the end of this method, once the tint, texts and icons are in
        // place.
        dialog.dialog = builder.create();
        dialog.show();

        contentView = (LinearLayout) alertDialogContent.findViewById(R.id.llConfirmEmoji);
        dialog.applyStyle(tintColor.intValue());
        content1View = alertDialogContent.findViewById(R.id.txtContent1);
        // A null content string hides its line with GONE so it takes no space; otherwise the text
        // is set and made visible. The second line follows the same rule.
        if (content1 != null) {
            content1View.setText(content1);
            content1View.setVisibility(View.VISIBLE);
        } else {
            content1View.setVisibility(View.GONE);
        }
        content2View = alertDialogContent.findViewById(R.id.txtContent2);
        if (content2 != null) {
            content2View.setText(content2);
            content2View.setVisibility(View.VISIBLE);
        } else {
            content2View.setVisibility(View.GONE);
        }
        // The error line and the progress bar start hidden; the progress bar appears only after a
        // positive action is triggered.
        alertDialogContent.findViewById(R.id.txtError).setVisibility(View.GONE);
        progressBar = alertDialogContent.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        TextView titleView = alertDialogContent.findViewById(R.id.tvTitleText);
        titleView.setText(headerText);
        LinearLayout llTitleRow = (LinearLayout) alertDialogContent.findViewById(R.id.llTitleRow);
        // Tapping the title row dismisses the dialog without running any action.
        llTitleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        positiveButton = alertDialogContent.findViewById(R.id.tvDialogPositive);
        // Custom positive button: it hides itself, disables the built-in positive button, shows
        // progress and runs the action immediately on this thread, unlike the built-in button's
        // 500 ms delay, then dismisses.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveButton.setVisibility(View.GONE);
                if (onPositiveAction != null) {
                    app.logEvent(logPrefix, "action onPositive " + (positiveButtonText == null ? "" : positiveButtonText), AppLogger.EVENT_ACTION);
                    dialog.buttonPositive.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    onPositiveAction.run();
                }
                dialog.dismiss();
            }
        });
        positiveButton.setVisibility(View.VISIBLE);

        // Both images are resolved from emojiName through the app's icon store; the icon call also
        // receives the unknown-emoji drawable resource.
        ImageView tileView = alertDialogContent.findViewById(R.id.imgEmojiTile);
        ImageView emojiView = alertDialogContent.findViewById(R.id.imgEmoji);
        tileView.setImageDrawable(app.icons.getEmojiTile(emojiName));
        emojiView.setImageDrawable(app.icons.getEmojiIcon(emojiName, R.drawable.emoji_unknown_blue_pad_48));
        dialog.show();
    }
}
