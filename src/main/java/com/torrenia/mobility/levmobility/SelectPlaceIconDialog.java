/*
 * Shows a dialog with a grid of place icons and writes the chosen icon's name into a place entry.
 * The constructor resolves the page's placeId and calls showDialog, which wires the title row and
 * the layout links and then calls populateIconGrid. That method fills the grid in a posted
 * runnable that reads the layout's measured width. Tapping an icon copies its drawable and name to
 * the place editor's icon label and calls saveSelection, which stores the name and dismisses the
 * dialog. dismiss and saveSelection set dialog to null, so later calls that use it fail and are
 * only logged.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.gridlayout.widget.GridLayout;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;
import core.Lev_ConfigSettings;
import com.torrenia.mobility.levmobility.ActionStore.PlaceTable;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;

public class SelectPlaceIconDialog {
    public Context context;
    public Resources resources;
    public final Lev_ThisApplication app;
    public final Lev_ConfigSettings prefs;
    public final LocaleActivity activity;
    /**
     * The place entry whose r field receives the chosen icon name when a selection is saved.
     */
    public final PlaceTable.PlaceEntry place;
    public AlertDialogWrapper dialog;
    public LinearLayout innerGridLayout;
    public View selectIconLayout;
    public GridLayout iconGrid;
    /**
     * Grid width in dp. It is first set from the screen width, and each populate pass replaces it
     * with the measured width of the layout. Icons are laid out at about 75 dp per column.
     */
    public int gridWidth;
    /**
     * Place id passed to PageDialogHelper.applyPage; it stays null when the application has no
     * main activity.
     */
    public Long placeId;
    public TextView errorText;
    /**
     * Name of the icon to save. It starts as the place's current icon or, if the place has none,
     * the first name in the icon list.
     */
    public String selectedIcon = null;

    /**
     * Builds and shows the dialog at once. pageState must be non-null whenever the main activity
     * exists, because its fragment is read. An exception while showing is logged rather than
     * thrown.
     */
    public SelectPlaceIconDialog(PlaceTable.PlaceEntry place, LevActivity_Main.PageState pageState, LocaleActivity activity) {
        String tag = "Dialog_SelectPlaceIconGrid" + ".NEW: ";
        context = LocaleHelper.appContext;
        resources = context.getResources();
        app = (Lev_ThisApplication) context.getApplicationContext();
        this.prefs = app.settings;
        this.place = place;
        this.activity = activity;
        LevActivity_Main fragMain = app.mainActivity;
        if (fragMain!=null) {
            // The current page is refreshed before the fragment's placeId is read. When there is
            // no fragment, the icon set's default place id is used.
            fragMain.updateCurrentPage();
            PageFragment aState = pageState.fragment;
            this.placeId = aState != null ? aState.placeId : Long.valueOf(app.icons.defaultPlaceId);
        }
        try {
            showDialog();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /**
     * Closes the dialog without touching the place entry. The tag's hash code serves as the event
     * id passed to logEvent.
     */
    public void dismiss() {
        String tag = String.format("%s.CloseClick: ", "Dialog_SelectPlaceIconGrid");
        try {
            app.logEvent(tag, "action CloseClick", AppLogger.LOG_ACTION, tag.hashCode());
            dialog.dismiss();
            dialog = null;
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }


    /**
     * Fills the grid on the layout's message queue, so the measured width is read after the
     * pending layout pass. It returns at once if showDialog has not yet looked up the layout.
     */
    public void populateIconGrid() {

        String tag = String.format("%s.Populate_SelectorGrid_PlaceIcon_106: ", "Dialog_SelectPlaceIconGrid");
        try {
            if (selectIconLayout == null) return;
            selectIconLayout.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        iconGrid.removeAllViews();
                        iconGrid.invalidate();

                        String[] items = app.icons.placeIconNames;
                        LayoutInflater inflater = LayoutInflater.from(dialog.dialog.getContext());
                        int count = items.length;
                        // Measured pixels are converted to dp and split into 75 dp columns. For
                        // example, 900 px at density 3 gives 300 dp, and 300 / 75 gives 4 columns.
                        gridWidth = (int) (selectIconLayout.getMeasuredWidth() / app.displayMetrics.density);
                        int avgRows = count / 6;
                        int avgCols = gridWidth / 75;
                        // With no icon names, the column count set in showDialog is kept and the
                        // loop adds nothing.
                        if (count > 0)
                            iconGrid.setColumnCount(avgCols);

                        for (int i = 0; i < items.length; i++) {
                            // Add the view
                            String item = items[i];
                            // Each icon gets a freshly inflated item. Its image view is hidden,
                            // and the icon is drawn as the toggle's left compound drawable while
                            // the other three drawables are kept.
                            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_item_placeicon, null);
                            iconGrid.addView(view);
                            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgPlaceIcon);
                            imgIcon.setVisibility(View.GONE);

                            ToggleButton button = (ToggleButton) view.findViewById(R.id.tbPlaceIcon);
                            Drawable bkgPlaceMarker = app.icons.getPlaceIcon(item);
                            Drawable[] currentDrawables = button.getCompoundDrawables();
                            button.setCompoundDrawablesWithIntrinsicBounds(bkgPlaceMarker, currentDrawables[1], currentDrawables[2], currentDrawables[3]);
                            // The tag carries the icon name that the click handler reads back.
                            button.setTag(item);
                            button.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  ToggleButton button = (ToggleButton) view;
                                                  // The tapped toggle's left drawable and its name are
                                                  // copied onto the place editor's icon label, so the
                                                  // editor shows the choice before saveSelection
                                                  // stores it and closes the dialog.
                                                  Drawable myIcon = button.getCompoundDrawables()[0];
                                                  button.setChecked(false);
                                                  selectedIcon = (String) button.getTag();
                                                  TextView txtLabel = app.placeEditor.iconLabel;
                                                  Drawable[] currentDrawables = txtLabel.getCompoundDrawables();
                                                  txtLabel.setCompoundDrawablesWithIntrinsicBounds(myIcon, currentDrawables[1], currentDrawables[2], currentDrawables[3]);
                                                  app.placeEditor.iconLabel.setTag(selectedIcon);
                                                  saveSelection();
                                              }
                                          }

                            );

                            button.setVisibility(View.VISIBLE);
                        }
                        iconGrid.setVisibility(View.VISIBLE);
                        iconGrid.invalidate();

                    } catch (Exception e) {
                        app.logError(tag, e, null);
                    }
                }


            });
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /**
     * Stores selectedIcon in place.r and dismisses the dialog. A failure in updateSaveButton is
     * logged under its own tag and does not stop the save.
     */
    public void saveSelection() {
        String tag = String.format("%s.SaveClick: ", "Dialog_SelectPlaceIconGrid");
        try {
            app.logEvent(tag, "action SaveClick", AppLogger.LOG_ACTION, tag.hashCode());
            String tagEdit = String.format("%s.ApplyFieldChanges: ", "Dialog_SelectPlaceIconGrid");
            try {
                updateSaveButton();

            } catch (Exception e) {
                app.logError(tagEdit, e, null);
            }
            place.r = selectedIcon;
            dialog.dismiss();
            dialog = null;
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /**
     * Builds the dialog from the icon grid layout with the title and the positive button text
     * cleared. The neutral button closes without saving, and the negative button does nothing. The
     * wrapper is created and shown before its views are looked up and its positive button gets a
     * listener.
     */
    public final void showDialog() {
        String tag = "Dialog_SelectPlaceIconGrid" + ".showDialog: ";
        context = LocaleHelper.appContext;
        resources = context.getResources();
        this.gridWidth = app.getScreenWidthDp();
        String title = resources.getString(R.string.selectplaceicon_title);
        selectedIcon = place.r;
        // A place without an icon starts on the first icon name; an empty name list would make
        // this index throw.
        selectedIcon = (selectedIcon==null) ? app.icons.placeIconNames[0] : selectedIcon;


        dialog = new AlertDialogWrapper(activity, R.layout.dialog_selectgrid_icon);
        View view = dialog.contentView;

        dialog.builder.setTitle(null);
        dialog.builder.setView(view);
        dialog.builder.setPositiveButton(null, null);
        dialog.builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no action
            }
        });
        dialog.builder.setNeutralButton(null, new DialogInterface.OnClickListener() { //Close
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        dialog.dialog = dialog.builder.create();
        dialog.show();
        // Looked up only after show. Until this line runs, populateIconGrid returns early.
        selectIconLayout = (LinearLayout) view.findViewById(R.id.llSelectIcon);

        PageDialogHelper.applyPage(this.placeId, dialog);

        // The positive button saves the current selectedIcon, which is the place's existing icon
        // until another icon is tapped.
        dialog.buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelection();
            }

        });

        this.errorText = (TextView) view.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitleText);
        tvTitle.setText(title);


        (view.findViewById(R.id.llTitleRow)).setOnClickListener(new View.OnClickListener() {
            // Tapping the title row closes the dialog without saving.
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        (view.findViewById(R.id.tvVertical)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int avgCols = gridWidth / 75;
                // The vertical link centres the inner grid and rebuilds every icon through
                // populateIconGrid, which recomputes the column count from the measured width.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(innerGridLayout.getLayoutParams());

                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerGridLayout.setLayoutParams(layoutParams);
                iconGrid.removeAllViews();
                iconGrid.invalidate();
                populateIconGrid();

            }
        });
        (view.findViewById(R.id.tvHorizontal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The horizontal link sets the column count to the icon count divided by six,
                // rounded up. For example, 20 icons give 20 / 6 = 3, and since 3 * 6 = 18 is less
                // than 20 the result is 4 columns. The grid is then left-aligned without
                // rebuilding its items.
                int count = iconGrid.getChildCount();
                int avgRows = count / 6;
                int avgCols = avgRows * 6 < count ? avgRows + 1 : avgRows;

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(innerGridLayout.getLayoutParams());

                layoutParams.gravity = Gravity.NO_GRAVITY;
                innerGridLayout.setLayoutParams(layoutParams);

                iconGrid.setColumnCount(avgCols);
            }
        });
        (view.findViewById(R.id.tvMore)).setVisibility(View.GONE);


        // The inner grid starts centred horizontally, as in the vertical mode.
        innerGridLayout = (LinearLayout) view.findViewById(R.id.llSelectIconInnerGrid);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(innerGridLayout.getLayoutParams());

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerGridLayout.setLayoutParams(layoutParams);

        iconGrid = (GridLayout) view.findViewById(R.id.gridSelectIcon);
        // The grid stays hidden with 17 columns until the posted populate pass sets its column
        // count, when there are icons, and shows it.
        iconGrid.setVisibility(View.GONE);
        int columns = 17;
        iconGrid.setColumnCount(columns);

        populateIconGrid();

        updateSaveButton();

        // The dialog is shown again at the end of setup; it was first shown before the views were
        // wired.
        dialog.show();
    }


    /**
     * Keeps the positive button enabled and the negative button disabled. It requires dialog to be
     * non-null and is also called on each save, before the dialog is dismissed.
     */
    public final void updateSaveButton() {
        dialog.buttonPositive.setEnabled(true);
        dialog.buttonNegative.setEnabled(false);
    }


}
