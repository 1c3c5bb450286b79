/*
 * Builds and shows a custom yes/no/cancel dialog from the dialog_yes_no_cancel layout. Each
 * constructor forwards to show, which resolves the owner activity and timeout and lets the main
 * activity prepare. show then calls showDialog inside a try, so failures are logged rather than
 * thrown. showDialog creates the dialog through AlertDialogWrapper, fills the title, content lines
 * and icons, and wires the builder buttons, the title row and the four in-layout buttons to the
 * three callbacks. Every handler sets done and dismisses; positive callbacks run 500 ms later,
 * while negative and neutral ones run at once.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import core.AppLogger;
import core.AppPreferences;

import com.torrenia.mobility.grouptracker.R;

public class MessageDialog {
    public Lev_ThisApplication app;
    public AlertDialogWrapper dialogHolder;
    public View contentLayout;
    public ImageView contentIcon;
    public TextView content1Text;
    public TextView content2Text;
    public LocaleActivity dialogOwner;
    public Context context;
    /**
     * Set true by every button and title-row handler just before dismissing, whether or not a
     * callback was given.
     */
    public boolean done = false;

    /**
     * Hidden at build time and shown only by the positive handlers while onPositive waits to run.
     */
    public ProgressBar progressBar;
    public TextView titleText;
    public TextView negativeButton;
    public TextView positiveButton;
    public TextView negativeTextButton;
    public TextView positiveTextButton;
    public ImageView titleIcon;
    /**
     * Resolved by show before showDialog reads it; showDialog unboxes it, so it must be non-null
     * by then.
     */
    public Long timeout;
    public AppPreferences settings;

    public void show(String title, final Drawable titleIconResource, final Drawable contentIconResource, final String content1, final String content2, final String positiveText, final String negativeText, final String neutralText, final Drawable positiveIconResource, final Drawable negativeIconResource, final Drawable titleTextIconResource, final Runnable onPositive, final Runnable onNegative, final Runnable onNeutral, LocaleActivity ownerActivity, Long timeout) {
        final String logTag = "Dialog_YesNoCancel".concat(".NEW: ");
        // context, app and settings are assigned before the owner check, so they are set even when
        // nothing is shown.
        this.context = LocaleHelper.appContext;
        this.context.getResources();
        this.app = (Lev_ThisApplication) this.context.getApplicationContext();
        this.settings = this.app.preferences;
        this.dialogOwner = ownerActivity;
        // With no owner activity, nothing is shown and the timeout field is left unchanged.
        if (ownerActivity == null) {
            return;
        }
        // null and 0 both mean the app default; any other value is used as is.
        if (timeout == null) {
            this.timeout = Long.valueOf(this.app.defaults.defaultDialogTimeout);
        } else if (timeout.longValue() == 0) {
            this.timeout = Long.valueOf(this.app.defaults.defaultDialogTimeout);
        } else {
            this.timeout = timeout;
        }
        // prepareForDialog runs whenever a main activity exists, whichever activity owns the
        // dialog.
        if (this.app.mainActivity != null) {
            this.app.mainActivity.prepareForDialog();
            // The screen's dialogTimeout replaces the default only when the main activity owns the
            // dialog and the caller passed null; a caller's 0 keeps the app default. Example:
            // owner mainActivity, timeout null and a screen present gives screen.dialogTimeout,
            // while the same call with timeout 0 gives defaultDialogTimeout.
            if (this.app.mainActivity == this.dialogOwner && timeout == null && this.app.mainActivity.screenState != null && this.app.mainActivity.screenState.screen != null) {
                this.timeout = this.app.mainActivity.screenState.screen.dialogTimeout;
            }
        }
        // Any exception while building or showing the dialog is logged under logTag and not
        // rethrown, so the caller carries on without a dialog.
        try {
            showDialog(title, titleIconResource, contentIconResource, content1, content2, positiveText, negativeText, neutralText, positiveIconResource, negativeIconResource, titleTextIconResource, onPositive, onNegative, onNeutral);
        } catch (Exception e) {
            this.app.logError(logTag, e, null);
        }
    }

    /**
     * Needs dialogOwner and timeout already set, as show does; the title is also folded into the
     * log tag used by every handler.
     */
    public void showDialog(String title, Drawable titleIconResource, Drawable contentIconResource, final String content1, final String content2, final String positiveText, final String negativeText, final String neutralText, Drawable positiveIconResource, Drawable negativeIconResource, Drawable titleTextIconResource, final Runnable onPositive, final Runnable onNegative, final Runnable onNeutral) {
        String logTag = "Dialog_YesNoCancel".concat(".showDialog: ").concat(title).concat(" ");
        this.context = LocaleHelper.appContext;
        this.context.getResources();
        this.dialogHolder = new AlertDialogWrapper(this.dialogOwner, R.layout.dialog_yes_no_cancel);
        final View inflate =  this.dialogHolder.contentView;
        // The builder gets no title text; the title is drawn by tvTitleText in the layout.
        this.dialogHolder.builder.setTitle(null);
        this.dialogHolder.builder.setIcon(titleIconResource);
        this.dialogHolder.builder.setView(inflate);
        // Builder buttons are registered with null labels; their handlers mirror the in-layout
        // buttons.
        this.dialogHolder.builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (onPositive != null) {
                    MessageDialog.this.app.logEvent(logTag, "action onPositive ".concat(positiveText == null ? "" : positiveText), AppLogger.TYPE_DIALOG);
                    // The positive callback is deferred. The button is disabled and the progress
                    // bar shown, then onPositive is posted to contentLayout to run 500 ms later,
                    // while the dialog is dismissed right away.
                    MessageDialog.this.dialogHolder.buttonPositive.setEnabled(false);
                    MessageDialog.this.progressBar.setVisibility(View.VISIBLE);
                    MessageDialog.this.contentLayout.invalidate();
                    MessageDialog.this.contentLayout.postDelayed(onPositive, 500);
                }
                MessageDialog.this.done = true;
                dialog.dismiss();
            }
        });
        this.dialogHolder.builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (onNegative != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("action onNegative ");
                    sb.append(negativeText == null ? "" : negativeText);
                    MessageDialog.this.app.logEvent(logTag, sb.toString(), AppLogger.TYPE_DIALOG);
                    // Negative callbacks run synchronously, before the dismiss.
                    onNegative.run();
                }
                MessageDialog.this.done = true;
                dialog.dismiss();
            }
        });
        this.dialogHolder.builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (onNeutral != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("action onNeutral ");
                    sb.append(neutralText == null ? "" : neutralText);
                    MessageDialog.this.app.logEvent(logTag, sb.toString(), AppLogger.TYPE_DIALOG);
                    onNeutral.run();
                }
                MessageDialog.this.done = true;
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = this.dialogHolder.builder;
        // The dialog is created and shown before the content views are looked up and styled.
        this.dialogHolder.dialog = builder.create();
        this.dialogHolder.show();
        // contentLayout must be assigned here, because the positive handlers post onPositive to
        // it.
        this.contentLayout = (LinearLayout) inflate.findViewById( R.id.llYesNoCancel);
        // applyStyle receives the resolved timeout narrowed with intValue, so a value beyond int
        // range wraps.
        this.dialogHolder.applyStyle(this.timeout.intValue());
        this.content1Text = inflate.findViewById( R.id.txtContent1);
        // Each content line is shown only when its text is non-null; an empty string still shows
        // an empty line.
        if (content1 != null) {
            this.content1Text.setText(content1);
            this.content1Text.setVisibility(View.VISIBLE);
        } else {
            this.content1Text.setVisibility(View.GONE);
        }
        this.content2Text = inflate.findViewById( R.id.txtContent2);
        if (content2 != null) {
            this.content2Text.setText(content2);
            this.content2Text.setVisibility(View.VISIBLE);
        } else {
            this.content2Text.setVisibility(View.GONE);
        }
        // The error line is always hidden, and the progress bar starts hidden until a positive
        // button is pressed.
        inflate.findViewById(R.id.txtError).setVisibility(View.GONE);
        this.progressBar = inflate.findViewById( R.id.progressBar);
        this.progressBar.setVisibility(View.GONE);
        // The content icon, like the title icon below, is visible only when a drawable is given.
        if (contentIconResource == null) {
            this.contentIcon = (ImageView) inflate.findViewById( R.id.ivContent);
            this.contentIcon.setVisibility(View.GONE);
        } else {
            this.contentIcon = (ImageView) inflate.findViewById( R.id.ivContent);
            this.contentIcon.setImageDrawable(contentIconResource);
            this.contentIcon.setVisibility(View.VISIBLE);
        }
        this.titleText = inflate.findViewById( R.id.tvTitleText);
        this.titleText.setText(title);
        this.app.replaceStartDrawable(this.titleText, titleTextIconResource);
        // Tapping the title row behaves like the neutral button: it runs onNeutral if present and
        // dismisses.
        inflate.findViewById(R.id.llTitleRow).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (onNeutral != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("action onNeutral ");
                    sb.append(neutralText == null ? "" : neutralText);
                    MessageDialog.this.app.logEvent(logTag, sb.toString(), AppLogger.TYPE_DIALOG);
                    onNeutral.run();
                }
                MessageDialog.this.done = true;
                MessageDialog.this.dialogHolder.dismiss();
            }
        });
        if (titleIconResource == null) {
            this.titleIcon =  inflate.findViewById( R.id.ivTitleIcon);
            this.titleIcon.setVisibility(View.GONE);
        } else {
            this.titleIcon =  inflate.findViewById( R.id.ivTitleIcon);
            this.titleIcon.setImageDrawable(titleIconResource);
            this.titleIcon.setVisibility(View.VISIBLE);
        }
        inflate.findViewById(R.id.llButtonBar).setVisibility(View.VISIBLE);
        this.negativeButton = inflate.findViewById( R.id.tvDialogNegative);
        // Each in-layout button hides itself first, so a view set to GONE takes no further taps
        // while the dialog closes.
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MessageDialog.this.negativeButton.setVisibility(View.GONE);
                if (onNegative != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("action onNegative ");
                    sb.append(negativeText == null ? "" : negativeText);
                    MessageDialog.this.app.logEvent(logTag, sb.toString(), AppLogger.TYPE_DIALOG);
                    onNegative.run();
                }
                MessageDialog.this.done = true;
                MessageDialog.this.dialogHolder.dismiss();
            }
        });
        this.app.replaceStartDrawable(this.negativeButton, negativeIconResource);
        // The icon-only negative button shows only when there is an icon and no text; with text,
        // the text button below takes over and carries the icon as its start drawable. Example:
        // icon set and text null shows this button; icon set and text "No" shows only
        // tvDialogNegativeText.
        this.negativeButton.setVisibility((negativeIconResource == null || negativeText != null) ? View.GONE : View.VISIBLE);
        this.negativeTextButton = inflate.findViewById( R.id.tvDialogNegativeText);
        this.negativeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MessageDialog.this.negativeTextButton.setVisibility(View.GONE);
                if (onNegative != null) {
                    StringBuilder sb = new StringBuilder();
                    // Logged as onNegativeText, so the log tells which of the two negative buttons
                    // was used.
                    sb.append("action onNegativeText ");
                    sb.append(negativeText == null ? "" : negativeText);
                    MessageDialog.this.app.logEvent(logTag, sb.toString(), AppLogger.TYPE_DIALOG);
                    onNegative.run();
                }
                MessageDialog.this.done = true;
                MessageDialog.this.dialogHolder.dismiss();
            }
        });
        this.app.replaceStartDrawable(this.negativeTextButton, negativeIconResource);
        TextView textView = this.negativeTextButton;
        Object[] objArr = new Object[1];
        objArr[0] = negativeText == null ? "" : negativeText;
        // Formatting with %s writes the text unchanged; null becomes an empty label, though the
        // button is then hidden.
        textView.setText(String.format("%s", objArr));
        this.negativeTextButton.setVisibility(negativeText != null ? View.VISIBLE : View.GONE);
        this.positiveButton = inflate.findViewById( R.id.tvDialogPositive);
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MessageDialog.this.positiveButton.setVisibility(View.GONE);
                if (onPositive != null) {
                    MessageDialog.this.app.logEvent(logTag, "action onPositive ".concat(positiveText == null ? "" : positiveText), AppLogger.TYPE_DIALOG);
                    MessageDialog.this.dialogHolder.buttonPositive.setEnabled(false);
                    MessageDialog.this.progressBar.setVisibility(View.VISIBLE);
                    MessageDialog.this.contentLayout.invalidate();
                    MessageDialog.this.contentLayout.postDelayed(onPositive, 500);
                }
                MessageDialog.this.done = true;
                MessageDialog.this.dialogHolder.dismiss();
            }
        });
        this.app.replaceStartDrawable(this.positiveButton, positiveIconResource);
        // Same rule as the negative pair: the icon button shows only for an icon with no
        // positiveText.
        this.positiveButton.setVisibility((positiveIconResource == null || positiveText != null) ? View.GONE : View.VISIBLE);
        this.positiveTextButton = inflate.findViewById( R.id.tvDialogPositiveText);
        this.positiveTextButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MessageDialog.this.positiveTextButton.setVisibility(View.GONE);
                if (onPositive != null) {
                    MessageDialog.this.app.logEvent(logTag, "action onPositiveText ".concat(positiveText == null ? "" : positiveText), AppLogger.TYPE_DIALOG);
                    MessageDialog.this.dialogHolder.buttonPositive.setEnabled(false);
                    MessageDialog.this.progressBar.setVisibility(View.VISIBLE);
                    MessageDialog.this.contentLayout.invalidate();
                    MessageDialog.this.contentLayout.postDelayed(onPositive, 500);
                }
                MessageDialog.this.done = true;
                MessageDialog.this.dialogHolder.dismiss();
            }
        });
        this.app.replaceStartDrawable(this.positiveTextButton, positiveIconResource);
        TextView textView2 = this.positiveTextButton;
        Object[] objArr2 = new Object[1];
        objArr2[0] = positiveText != null ? positiveText : "";
        textView2.setText(String.format("%s", objArr2));
        // Visible exactly when positiveText is non-null, even if no onPositive was given, in which
        // case a tap only dismisses.
        this.positiveTextButton.setVisibility(positiveText == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The title, icons, both content lines, the callbacks and the timeout pass through. No button
     * texts are passed, so only icon buttons can appear.
     */
    public MessageDialog(final String title, final Drawable titleIconResource, final Drawable contentIconResource, final String content1, final String content2, final Drawable positiveIconResource, final Drawable negativeIconResource, final Drawable titleTextIconResource, final Runnable onPositive, final Runnable onNegative, final Runnable onNeutral, LocaleActivity ownerActivity, Long timeout) {
        show(title, titleIconResource, contentIconResource, content1, content2, null, null, null, positiveIconResource, negativeIconResource, titleTextIconResource, onPositive, onNegative, onNeutral, ownerActivity, timeout);
    }

    /**
     * Passes no content icon and no button texts, so only the icon buttons can appear, each
     * needing its drawable.
     */
    public MessageDialog(final String title, final Drawable titleIconResource, final String content1, final String content2, final Drawable positiveIconResource, final Drawable negativeIconResource, final Drawable titleTextIconResource, final Runnable onPositive, final Runnable onNegative, final Runnable onNeutral, LocaleActivity ownerActivity, Long timeout) {
        show(title, null, null, content1, content2, null, null, null, positiveIconResource, negativeIconResource, titleTextIconResource, onPositive, onNegative, onNeutral, ownerActivity, timeout);
    }

    /**
     * Text-only form. No button icons are passed, so a button appears for each non-null
     * positiveText or negativeText. neutralText appears only in the log entries, and onNeutral is
     * wired to the title row.
     */
    public MessageDialog(final String title, final Drawable titleIconResource, final String content1, final String content2, final String positiveText, final String negativeText, final String neutralText, final Runnable onPositive, final Runnable onNegative, final Runnable onNeutral, LocaleActivity ownerActivity, Long timeout) {
        show(title, titleIconResource, null, content1, content2, positiveText, negativeText, neutralText, null, null, null, onPositive, onNegative, onNeutral, ownerActivity, timeout);
    }
}
