package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The dialog wrapper the app's dialogs are built on: DialogFactory's androidx AlertDialog.Builder,
 * inflated content view and AlertDialog, with the names the dialogs use for its views and calls.
 * The button names are the alert's three buttons, filled by show(); the title, icon and colour
 * preview views are filled by applyStyle.
 */
public class AlertDialogWrapper extends DialogFactory {
    public View view;
    public TextView positiveButton, editButton, searchButton, actionButton, done, okButton, enterButton;
    public TextView negativeButton, copyButton;
    public TextView neutralButton, closeButton;
    public TextView titleView;
    public ImageView iconView;
    public View colourPreview;

    public AlertDialogWrapper(LocaleActivity host, int layoutRes) {
        super(host, layoutRes);
        view = contentView;
    }

    @Override
    public void show() {
        super.show();
        positiveButton = editButton = searchButton = actionButton = done = okButton = enterButton = buttonPositive;
        negativeButton = copyButton = buttonNegative;
        neutralButton = closeButton = buttonNeutral;
    }

    /** Restyles the shown dialog; a non-null colour becomes its background. */
    public void applyStyle(Integer backgroundColour) {
        setLevAlertDialogStyle(backgroundColour);
        titleView = title_v;
        iconView = icon_v;
        colourPreview = rootView;
    }

    public void initButtons(Integer backgroundColour) {
        applyStyle(backgroundColour);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }
}
