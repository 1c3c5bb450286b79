/*
 * Shows a short-lived card built on an AlertDialogWrapper with the dialog_toast layout: a title
 * row, up to two lines of text, an optional content icon, a progress bar and icon or text buttons.
 * The constructor works out which page's settings to apply and then calls show. show builds and
 * displays the dialog, then finds each view, fills it and wires its listeners. A tap on the card,
 * its title row or any button, or the 2500 ms timer posted at the end of show, all end in
 * dismissing the same dialog field. Positive callbacks run 500 ms later, posted on the root view.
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

import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;
import app.ui.LocaleActivity;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;
import core.AppPreferences;

public class InfoCard {
    public Lev_ThisApplication app;
    public AppPreferences settings;

    public LocaleActivity activity;
    public Context context;

    /**
     * Reassigned by each show call. The click listeners and close read this field only when they
     * run, so after a second show call they reach the newest dialog.
     */
    public AlertDialogWrapper dialog;
    public View rootView;
    public ImageView contentIcon;
    public TextView content1;
    public TextView content2;
    public ProgressBar progress;
    public TextView titleLeftIcon;
    public TextView titleLeft;
    public TextView titleCenter;
    public LinearLayout titleRow;
    public ImageView titleIcon;
    public LinearLayout toastLayout;

    public TextView positiveButton;
    public TextView negativeButton;
    public TextView positiveTextButton;
    public TextView negativeTextButton;

    /**
     * The page whose settings PageDialogHelper.applyPage gives the dialog; it stays null when the
     * constructor gets a null activity.
     */
    public Long pageId;

    public InfoCard(final String title,
            final Drawable titleIcon,
            final Integer iconPadding,
            final String content1,
            final String content2,
            final Drawable positiveIcon,
            final Drawable negativeIcon,
            final Drawable titleDrawable,
            final Runnable complete,
            final Runnable cancel,
            final Runnable neutralAction,
            final LocaleActivity activity,
            Long pageId) {
        final String tag = "Dialog_Toast" + ".NEW: ";

        context = LocaleHelper.appContext;
        context.getResources();

        app =  (Lev_ThisApplication)context.getApplicationContext();
        settings = app.settings;
        this.activity = activity;

        // With a null activity nothing is built or shown. A pageId of null or 0 resolves to
        // app.iconSet.defaultPage, and any other value is kept.
        if (activity != null) {
            // a page id of 0 also falls back to the default page
            this.pageId = pageId == null ? app.iconSet.defaultPage :
                    pageId != 0 ? pageId : app.iconSet.defaultPage;

            if (app.mainActivity != null) {
                app.mainActivity.refresh();

                // This tests the pageId argument, not the resolved field. A caller passing null
                // while the card belongs to the main activity gets the group id of the fragment on
                // screen, but an explicit 0 keeps the default page.
                if ((app.mainActivity == activity) && (pageId == null)) {
                    if (app.mainActivity.pageState != null) {
                        PageFragment page = app.mainActivity.pageState.fragment;
                        if (page != null) {
                            this.pageId = page.groupId;
                        }
                    }
                }
            }

            // No button texts, button icons or callbacks are passed on, so all four button views
            // end up hidden and the card closes only by a tap or the timer. Any exception while
            // building it is logged, not thrown.
            try {
                show(title, titleIcon, iconPadding, null, content1, content2, null, null, null, null, null, titleDrawable, null, null, null);
            } catch (Exception ex) {
                app.logError(tag, ex, null);
            }
        }
    }

    /**
     * A null text or icon argument hides its view. A text button shows when its text is given, and
     * an icon button only when its icon is given and its text is not, so each side shows at most
     * one of its pair.
     */
    public void show(final String title,
            final Drawable titleIcon,
            final Integer iconPadding,
            final Drawable contentIcon,
            final String content1,
            final String content2,
            final String positiveText,
            final String negativeText,
            final String neutralText,
            final Drawable positiveIcon,
            final Drawable negativeIcon,
            final Drawable titleDrawable,
            final Runnable complete,
            final Runnable cancel,
            final Runnable neutralAction)
    {
        // concat throws NullPointerException for a null title, so title must be non-null. When
        // show is called from the constructor, that exception is caught and logged and no card
        // appears.
        final String tag = "Dialog_Toast".concat(".showDialog: ").concat(title).concat(" ");
        View view;

        context = LocaleHelper.appContext;
        context.getResources();

        // The wrapper inflates dialog_toast and exposes it as contentView; every findViewById
        // below searches that view.
        dialog = new AlertDialogWrapper(activity, R.layout.dialog_toast);
        view = dialog.contentView;

        dialog.builder.setTitle(null);
        dialog.builder.setIcon(titleIcon);
        dialog.builder.setView(view);

        // The builder buttons get null labels. Their positive and negative listeners repeat the
        // logic of the matching in-layout buttons wired further down.
        dialog.builder.setPositiveButton(null,new PositiveClickListener(tag, positiveText, complete));

        dialog.builder.setNegativeButton(null,new NegativeClickListener(tag, negativeText, cancel));

        dialog.builder.setNeutralButton(null, new NeutralClickListener(tag, neutralText, neutralAction));

        dialog.dialog = dialog.builder.create();

        dialog.show();

        // find the toast layout
        toastLayout = view.findViewById(R.id.llToast);
        // The root is the llToast layout. It receives the tap-to-close listener and is the view on
        // which the positive callback and the auto-close timer are posted.
        rootView = (toastLayout != null) ? toastLayout : null;

        // apply the page settings to the dialog
        PageDialogHelper.applyPage(pageId, dialog);

        // simple click to dismiss toast
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });

        TextView txtContent1 = view.findViewById(R.id.txtContent1);
        this.content1 = txtContent1;
        if (content1 != null) {
            this.content1.setText(content1);
            this.content1.setVisibility(View.VISIBLE);
        } else {
            this.content1.setVisibility(View.GONE);
        }

        TextView txtContent2 = view.findViewById(R.id.txtContent2);
        this.content2 = txtContent2;
        if (content2 != null) {
            this.content2.setText(content2);
            this.content2.setVisibility(View.VISIBLE);
        } else {
            this.content2.setVisibility(View.GONE);
        }

        // hide the error text
        TextView error = view.findViewById(R.id.txtError);
        error.setVisibility(View.GONE);

        // show the progress bar
        this.progress = view.findViewById(R.id.progressBar);
        // Made visible on every show, whether or not a positive action will run.
        this.progress.setVisibility(View.VISIBLE);

        // get the content icon
        this.contentIcon = view.findViewById(R.id.ivContent);
        // This tests the contentIcon parameter, which shadows the field of the same name; a null
        // drawable hides the ImageView.
        if (contentIcon == null) {
            this.contentIcon.setVisibility(View.GONE);
        } else {
            this.contentIcon.setImageDrawable(contentIcon);
            this.contentIcon.setVisibility(View.VISIBLE);
        }

        // set the title
        titleLeft = view.findViewById(R.id.tvTitleTextLeft);
        titleCenter = view.findViewById(R.id.tvTitleTextCenter);

        LinearLayout titleRow = view.findViewById(R.id.llTitleRow);
        this.titleRow = titleRow;
        this.titleRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });
        this.titleRow.setVisibility(View.VISIBLE);

        titleLeftIcon = view.findViewById(R.id.tvTitleTextLeftIcon);
        this.titleIcon = view.findViewById(R.id.ivTitleIcon);

        // Without a title icon, the title is centred with titleDrawable as its start drawable.
        // With one, the icon view, the left icon text and the left-aligned title are shown
        // instead, and titleDrawable is applied only when it is non-null.
        if (titleIcon == null) {
            this.titleIcon.setVisibility(View.GONE);
            titleLeftIcon.setVisibility(View.GONE);
            titleLeft.setVisibility(View.GONE);

            titleCenter.setVisibility(View.VISIBLE);
            titleCenter.setText(title);

            app.replaceStartDrawable(titleCenter, titleDrawable);
        } else {
            // Padding is iconPadding dp converted to pixels and truncated, defaulting to 1 dp. For
            // example, density 2.0 with iconPadding 4 gives 8 px on each side, and density 1.5
            // with no padding gives 1 px.
            int padding = (int) (app.displayMetrics.density * (iconPadding == null ? 1 : iconPadding));
            this.titleIcon.setPadding(padding, padding, padding, padding);
            this.titleIcon.setImageDrawable(titleIcon);
            this.titleIcon.setVisibility(View.VISIBLE);

            titleLeftIcon.setVisibility(View.VISIBLE);
            if (titleDrawable != null) {
                app.replaceStartDrawable(titleLeftIcon, titleDrawable);
            }

            titleCenter.setVisibility(View.GONE);

            titleLeft.setVisibility(View.VISIBLE);
            titleLeft.setText(title);
        }

        LinearLayout ll = view.findViewById(R.id.llButtonBar);
        // The layout's own button bar stays hidden; the four TextView buttons below stand in for
        // it.
        ll.setVisibility(View.GONE);

        // set the Negative Button
        TextView iconButton;
        iconButton = view.findViewById(R.id.tvDialogNegative);
        this.negativeButton = iconButton;

        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button hides itself first. The cancel callback, if any, then runs
                // synchronously before the dialog is dismissed; without a callback the tap only
                // dismisses.
                negativeButton.setVisibility(View.GONE);

                if (cancel != null) {
                    app.logEvent(tag, "action onNegative " + (negativeText == null ? "" : negativeText), AppLogger.ACTION);
                    cancel.run();
                }

                dialog.dismiss();
            }
        });

        app.replaceStartDrawable(this.negativeButton, negativeIcon);
        this.negativeButton.setVisibility((negativeIcon != null) && (negativeText == null) ? View.VISIBLE : View.GONE);

        // set the Negative Text Button
        iconButton = view.findViewById(R.id.tvDialogNegativeText);
        this.negativeTextButton = iconButton;

        this.negativeTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                negativeTextButton.setVisibility(View.GONE);

                if (cancel != null) {
                    app.logEvent(tag, "action onNegativeText " + (negativeText == null ? "" : negativeText), AppLogger.ACTION);
                    cancel.run();
                }

                dialog.dismiss();
            }
        });

        app.replaceStartDrawable(this.negativeTextButton, negativeIcon);
        this.negativeTextButton.setText(negativeText == null ? "" : negativeText);
        this.negativeTextButton.setVisibility((negativeText == null) ? View.GONE : View.VISIBLE);

        // set the Positive Button
        iconButton = view.findViewById(R.id.tvDialogPositive);
        this.positiveButton = iconButton;

        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // complete is not run here. It is posted on rootView to run 500 ms later, while
                // dismissal is requested at once. In between, the builder's positive button is
                // disabled and the progress bar is shown.
                positiveButton.setVisibility(View.GONE);

                if (complete != null) {
                    app.logEvent(tag, "action onPositive " + (positiveText == null ? "" : positiveText), AppLogger.ACTION);

                    dialog.buttonPositive.setEnabled(false);
                    progress.setVisibility(View.VISIBLE);
                    rootView.invalidate();
                    rootView.postDelayed(complete, 500);
                }

                dialog.dismiss();
            }
        });

        app.replaceStartDrawable(this.positiveButton, positiveIcon);
        this.positiveButton.setVisibility((positiveIcon != null) && (positiveText == null) ? View.VISIBLE : View.GONE);

        // set the Positive Text Button
        iconButton = view.findViewById(R.id.tvDialogPositiveText);
        this.positiveTextButton = iconButton;

        this.positiveTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Follows the same sequence as the icon positive button, logged under
                // onPositiveText.
                positiveTextButton.setVisibility(View.GONE);

                if (complete != null) {
                    app.logEvent(tag, "action onPositiveText " + (positiveText == null ? "" : positiveText), AppLogger.ACTION);
                    dialog.buttonPositive.setEnabled(false);

                    progress.setVisibility(View.VISIBLE);
                    rootView.invalidate();
                    rootView.postDelayed(complete, 500);
                }

                dialog.dismiss();
            }
        });

        app.replaceStartDrawable(this.positiveTextButton, positiveIcon);
        this.positiveTextButton.setText(positiveText == null? "" : positiveText);
        this.positiveTextButton.setVisibility((positiveText == null) ? View.GONE : View.VISIBLE);

        // schedule the dialog to auto-close after a delay
        String logTag_ = String.format("%s.delayedClose: ", "Dialog_Toast");
        try
        {
            // The 2500 ms timer starts when show finishes, independent of any button press, so the
            // card closes by itself unless something closes it first.
            rootView.postDelayed(closeRunnable, 2500);
        }
        catch (Exception ex)
        {
            app.logError(logTag_, ex, null);
        }

    }

    /**
     * Field initializers run before the constructor body, so this runnable already exists when the
     * constructor calls show and posts it. Errors from close are logged.
     */
    public final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            String logTag = "Dialog_Toast" + ".RunnableClose.run: ";

            try {
                close();
            } catch (Exception ex) {
                app.logError(logTag, ex, null);
            }
        }
    };

    /**
     * Dismisses through the dialog field and logs any exception instead of throwing it, so the tap
     * listeners and the timer can each call it, whichever comes first.
     */
    public void close() {
        final String tag = String.format("%s.CloseClick: ", "Dialog_Toast");

        try {
            dialog.dismiss();
        }
        catch (Exception ex) {
            app.logError(tag, ex, null);
        }
    }

    /**
     * Attached to the builder's positive button. Like the in-layout positive buttons, it disables
     * dialog.buttonPositive, shows progress and posts complete 500 ms later, then dismisses
     * through the DialogInterface it receives.
     */
    class PositiveClickListener implements DialogInterface.OnClickListener {
        private final String tag;
        private final String positiveText;
        private final Runnable complete;

        public PositiveClickListener(String tag, String positiveText, Runnable complete) {
            this.tag = tag;
            this.positiveText = positiveText;
            this.complete = complete;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            if (complete != null) {
                app.logEvent(tag, "action onPositive " + (positiveText == null ? "" : positiveText), AppLogger.ACTION);

                dialog.buttonPositive.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                rootView.invalidate();
                rootView.postDelayed(complete, 500);
            }

            dialogInterface.dismiss();
        }
    }

    /**
     * The builder's negative button runs cancel, if given, before dismissing; its log tag includes
     * the dialog title.
     */
    class NegativeClickListener implements DialogInterface.OnClickListener {
        private final String tag;
        private final String negativeText;
        private final Runnable cancel;

        public NegativeClickListener(String tag, String negativeText, Runnable cancel) {
            this.tag = tag;
            this.negativeText = negativeText;
            this.cancel = cancel;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            if (cancel != null) {
                app.logEvent(tag, "action onNegative " + (negativeText == null ? "" : negativeText), AppLogger.ACTION);
                cancel.run();
            }

            dialogInterface.dismiss();
        }
    }

    /**
     * The builder's neutral button is the only path that runs neutralAction. The constructor
     * passes a null neutralAction, so there a tap only dismisses.
     */
    class NeutralClickListener implements DialogInterface.OnClickListener {
        private final String tag;
        private final String neutralText;
        private final Runnable neutralAction;

        public NeutralClickListener(String tag, String neutralText, Runnable neutralAction) {
            this.tag = tag;
            this.neutralText = neutralText;
            this.neutralAction = neutralAction;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (neutralAction != null) {
                app.logEvent(tag, "action onNeutral " + (neutralText == null ? "" : neutralText), AppLogger.ACTION);
                neutralAction.run();
            }

            dialogInterface.dismiss();
        }
    }
}
