/*
 * Shows a dialog for picking one of four icon layouts for a PageFragment: normal, wide, short and
 * super-wide. The constructor resolves the app and settings from LocaleHelper.appContext, takes
 * the dialog colour from the fragment, then calls setupView. setupView builds the dialog through
 * AlertDialogWrapper, shows it, clears the toggle labels, and wires each toggle and its icon row
 * to a preset listener. It then checks the toggle matching the fragment's current flags. Each
 * selection's effect comes from the listener classes, which receive this dialog.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;
import com.torrenia.mobility.levmobility.PageFragment;

public class ViewModeDialog {
    public final LocaleActivity host;
    public Context baseContext;

    public final core.AppPreferences settings;
    public final Lev_ThisApplication app;
    /**
     * Colour passed to applyStyle: the fragment's backgroundColour, or
     * app.defaults.defaultBackgroundColor when there is no fragment.
     */
    public Long viewModeId;

    public AlertDialogWrapper dialog;

    // Controls
    public RelativeLayout superWideIconRow;
    public ToggleButton superWideToggle;
    public RelativeLayout shortIconRow;
    public ToggleButton shortToggle;
    public RelativeLayout normalIconRow;
    public ToggleButton normalToggle;
    public RelativeLayout wideIconRow;
    public ToggleButton wideToggle;

    /**
     * Fragment whose customViewMode, shortIcons and superWideIcons flags pick the toggle checked
     * at start; setupView reads those flags, so it needs this non-null.
     */
    public PageFragment profile;

    public ViewModeDialog(PageFragment profileView, Runnable sliderWideCallback, Runnable sliderShortCallback, Runnable sliderSuperWideCallback, LocaleActivity localeActivity)
    {
        String newTag = "Dialog_ViewMode" + ".NEW: ";
        baseContext = LocaleHelper.appContext;
        baseContext.getResources();

        app = (Lev_ThisApplication) baseContext.getApplicationContext();
        settings = app.preferences;
        host = localeActivity;

        profile = profileView;

        // viewModeId is assigned only inside this branch and setupView unboxes it, so setupView
        // depends on a main activity being present. Any exception from setupView is logged by the
        // catch below.
        if (app.mainActivity != null) {
            app.mainActivity.prepareForDialog();

            viewModeId = profile != null ? profile.backgroundColour : Long.valueOf(app.defaults.defaultBackgroundColor);
        }

        try {
           setupView();
        } catch (Exception exception) {
            app.logError(newTag, exception, null);
        }
    }

    public final void setupView() {

        // Get resources
        baseContext = LocaleHelper.appContext;
        Resources resources = baseContext.getResources();
        final String dialogTitle = resources.getString(R.string.dialog_viewmode_title);

        dialog = new AlertDialogWrapper(host, R.layout.dialog_view_mode4);
        View dialogView = dialog.contentView;

        androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
        builder.setTitle(null);
        builder.setView(dialogView);
        // Positive and neutral buttons get CancelDialogListener and the negative button gets
        // ConfirmDialogListener, all with null labels.
        builder.setPositiveButton(null, new CancelDialogListener(ViewModeDialog.this));
        builder.setNegativeButton(null, new ConfirmDialogListener(ViewModeDialog.this));
        builder.setNeutralButton(null, new CancelDialogListener(ViewModeDialog.this));
        dialog.dialog = builder.create();

        dialog.show();
        LinearLayout llDialog = (LinearLayout) dialogView.findViewById(R.id.llViewMode);
        dialog.applyStyle(viewModeId.intValue());

        // Title
        TextView txtTitleText = (TextView) dialogView.findViewById(R.id.tvTitleText);
        txtTitleText.setText(dialogTitle);
        LinearLayout llTitleRow = (LinearLayout) dialogView.findViewById(R.id.llTitleRow);
        // Tapping the title row is handled by HolderActionClickListener, which receives this
        // dialog.
        llTitleRow.setOnClickListener(new HolderActionClickListener(ViewModeDialog.this));

        // Get Buttons
        superWideIconRow = (RelativeLayout) dialogView.findViewById(R.id.rlIcoSelectShortSuperWide);
        shortIconRow = (RelativeLayout) dialogView.findViewById(R.id.rlIcoSelectShort);
        normalIconRow = (RelativeLayout) dialogView.findViewById(R.id.rlIcoSelectNormal);
        wideIconRow = (RelativeLayout) dialogView.findViewById(R.id.rlIcoSelectWide);

        superWideToggle = (ToggleButton) dialogView.findViewById(R.id.tbIcoSelectShortSuperWide);
        shortToggle = (ToggleButton) dialogView.findViewById(R.id.tbIcoSelectShort);
        normalToggle = (ToggleButton) dialogView.findViewById(R.id.tbIcoSelectNormal);
        wideToggle = (ToggleButton) dialogView.findViewById(R.id.tbIcoSelectWide);

        // Set text onOff
        superWideToggle.setTextOff("");
        shortToggle.setTextOff("");
        normalToggle.setTextOff("");
        wideToggle.setTextOff("");
        superWideToggle.setTextOn("");
        shortToggle.setTextOn("");
        normalToggle.setTextOn("");
        wideToggle.setTextOn("");
        superWideToggle.setText("");
        shortToggle.setText("");
        normalToggle.setText("");
        wideToggle.setText("");

        // Set Listeners
        superWideToggle.setOnClickListener(new PresetZeroClickListener(ViewModeDialog.this));
        shortToggle.setOnClickListener(new PresetOneClickListener(ViewModeDialog.this));
        normalToggle.setOnClickListener(new PresetThreeClickListener(ViewModeDialog.this));
        wideToggle.setOnClickListener(new PresetTwoClickListener(ViewModeDialog.this));

        superWideIconRow.setOnClickListener(new PresetZeroRetryClickListener(ViewModeDialog.this));
        shortIconRow.setOnClickListener(new PresetOneClickListener(ViewModeDialog.this));
        normalIconRow.setOnClickListener(new PresetThreeClickListener(ViewModeDialog.this));
        wideIconRow.setOnClickListener(new PresetTwoClickListener(ViewModeDialog.this));

        // Init Values
        superWideToggle.setChecked(false);
        shortToggle.setChecked(false);
        normalToggle.setChecked(false);
        wideToggle.setChecked(false);

        PageFragment f = profile;
        // customViewMode false gives normal. customViewMode true with shortIcons false gives wide.
        // With shortIcons true, superWideIcons picks super-wide, otherwise short. superWideIcons
        // is read only when both other flags are true.
        ToggleButton button = (f.customViewMode) ? (f.shortIcons) ? (f.superWideIcons) ? superWideToggle : shortToggle : wideToggle : normalToggle;
        button.setChecked(true);
    }
}
