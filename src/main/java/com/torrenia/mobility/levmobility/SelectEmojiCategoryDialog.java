/*
 * Shows a dialog of seven category toggles and keeps the "EmojiCategories" preference in step with
 * them. The constructor records the member and host page, picks a group id for page styling, then
 * builds the dialog at once. Each toggle click rebuilds the preference string by joining the
 * configured code of every checked category in a fixed order, and falls back to the configured
 * defaults when none is checked. Closing, from the neutral button or the title row, opens the
 * emoji grid dialog for the same member and host before dismissing this one. The stored string is
 * read back with substring tests in applyCategories.
 */
package com.torrenia.mobility.levmobility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.gridlayout.widget.GridLayout;

import core.Analytics;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;

import com.torrenia.mobility.grouptracker.R;

public class SelectEmojiCategoryDialog {

    // ---===--- Properties
    public final Lev_ThisApplication app;
    /**
     * Same object as app.preferences; the writes below go through app.preferences directly.
     */
    public final AppPreferences settingsHelper;
    // ---===--- (Params) Properties ---===---
    public final LevActivity_Main.PageState host;
    /**
     * Set in createDialog to the status or emoji wording, depending on app.isStatusMode.
     */
    public String title = null;
    /**
     * Member handed on to the emoji grid dialog when this one closes.
     */
    public final TaskData.GroupStore.GroupMember parent;
    // === UI ===
    public Context context;
    /**
     * Set to null by close after dismissal.
     */
    public AlertDialogWrapper dialog;
    /**
     * Hidden when the dialog is built.
     */
    public TextView errorText;
    /**
     * Each toggle carries its category code as its tag, the same code saveSelection and
     * applyCategories use for it.
     */
    public ToggleButton categoryOneToggle;
    public ToggleButton categoryTwoToggle;
    public ToggleButton categoryArtToggle;
    public ToggleButton categoryCareToggle;
    public ToggleButton categoryBullyToggle;
    public ToggleButton categoryActivityToggle;
    public ToggleButton categoryCitizenToggle;
    // =====
    public int checkedCount = 0;

    /**
     * Stays null when app.mainActivity is null at construction, and is passed to
     * PageDialogHelper.applyPage as it is.
     */
    public Long groupId;

    /**
     * Builds and shows the dialog at once; an exception inside createDialog is logged rather than
     * thrown back to the caller.
     */
    @SuppressWarnings("unused")
    public SelectEmojiCategoryDialog(TaskData.GroupStore.GroupMember parent, LevActivity_Main.PageState host) {
        // Get the Logger & Prefs
        final String logTag = "Dialog_SelectEmojiCategory" + ".NEW: ";
        (context = LocaleHelper.appContext).getResources();
        app = ((Lev_ThisApplication) context.getApplicationContext());
        settingsHelper = app.preferences;

        this.host = host;
        this.parent = parent;

        // get the groupId for showing page-specific or default theme info
        if (app.mainActivity != null) {
            // prepareForDialog runs only when a main activity exists, before the dialog is
            // created.
            app.mainActivity.prepareForDialog();
            PageFragment page = host.fragment;
            // A host with no fragment falls back to the configured default group id.
            if (page == null) {
                groupId = app.config.defaultGroupId;
            } else {
                groupId = page.groupId;
            }
        }
        // Continue Create
        try {
            createDialog();
        } catch (Exception ex) {
            app.logError(logTag, ex, null);
        }
    }

    /**
     * Opens the emoji grid dialog first, then dismisses this one. The inner try logs dismissal
     * errors under their own close tag, separate from errors raised while opening the grid dialog.
     */
    public void close() {
        String logTag = String.format("%s.CloseClick: ", "Dialog_SelectEmojiCategory");
        try {
            // The tag's hash code serves as the numeric event id.
            app.logEvent(logTag, "action CloseClick", Analytics.LOG_ACTION, logTag.hashCode());
            new SelectEmojiGridDialog(parent, host, null);
            String closeTag = String.format("%s.Close: ", "Dialog_SelectEmojiCategory");
            try {
                dialog.dismiss();
                // Clearing the reference lets the dismissed dialog be collected; Runtime.gc is
                // only a request to the VM.
                dialog = null;
                Runtime.getRuntime().gc();
            } catch (Exception ex) {
                app.logError(closeTag, ex, null);
            }
        } catch (Exception ex) {
            app.logError(logTag, ex, null);
        }
    }

    @SuppressLint("ApplySharedPref")
    public final void createDialog() {
        // Status mode selects the status-category title; otherwise the emoji-category title is
        // used.
        title = (context = LocaleHelper.appContext).getResources().getString(app.isStatusMode ? (R.string.select_status_category_title) : (R.string.select_emoji_category_title));

        dialog = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_select_emoji_category);
        dialog.builder.setView(dialog.contentView);
        dialog.builder.setTitle(null); // make sure no system title
        // The positive and negative listeners are empty; only the neutral listener acts, calling
        // close.
        dialog.builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                close();
            }
        });
        // The remaining setup runs after show, on the already displayed dialog.
        dialog.dialog = dialog.builder.create();
        dialog.show();

        LinearLayout myRootLayout = dialog.contentView.findViewById(R.id.llSelectIcon);
        // Applies page-specific styling for groupId, which may be null.
        PageDialogHelper.applyPage(groupId, dialog);

        // == style neutral button
        TextView textView = dialog.buttonNeutral;
        Drawable drawable;
        drawable = app.config.d0;
        Drawable[] drawables = textView.getCompoundDrawables();
        // Replaces only the left compound drawable with app.config.d0 and keeps the top, right and
        // bottom drawables as they were.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);

        errorText = dialog.contentView.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);

        TextView myText = dialog.contentView.findViewById(R.id.tvTitleText);
        myText.setText(title);

        LinearLayout myLayout = dialog.contentView.findViewById(R.id.llTitleRow);
        // Tapping the title row closes the dialog the same way the neutral button does.
        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // == category grid
        GridLayout myCategoryGrid = dialog.contentView.findViewById(R.id.gridSelectEmojiCategory);
        categoryOneToggle = dialog.contentView.findViewById(R.id.tbCategoryEmojiOne);
        categoryTwoToggle = dialog.contentView.findViewById(R.id.tbCategoryEmojiTwo);
        categoryArtToggle = dialog.contentView.findViewById(R.id.tbCategoryEmojiArt);
        categoryCareToggle = dialog.contentView.findViewById(R.id.tbCategoryEmojiCare);
        categoryBullyToggle = dialog.contentView.findViewById(R.id.tbCategoryEmojiBully);
        categoryActivityToggle = dialog.contentView.findViewById(R.id.tbCategoryEmojiActivity);
        categoryCitizenToggle = dialog.contentView.findViewById(R.id.tbCategoryEmojiCitizen);

        categoryOneToggle.setTag(app.config.categoryOneCode);
        categoryTwoToggle.setTag(app.config.categoryTwoCode);
        categoryArtToggle.setTag(app.config.categoryArtCode);
        categoryCareToggle.setTag(app.config.categoryCareCode);
        categoryBullyToggle.setTag(app.config.categoryBullyCode);
        categoryActivityToggle.setTag(app.config.categoryActivityCode);
        categoryCitizenToggle.setTag(app.config.categoryCitizenCode);

        // All seven toggles share one behaviour: any click re-saves the whole selection, not just
        // the toggled category.
        categoryOneToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        categoryTwoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        categoryArtToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        categoryCareToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        categoryBullyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        categoryActivityToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
        categoryCitizenToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });

        // A missing preference falls back to the defaults. A stored empty string is also replaced
        // by the defaults and written back with commit, which, unlike apply, writes synchronously.
        String selectedCategories = app.getPreference("EmojiCategories", app.config.defaultCategories); // use the default
        if (selectedCategories.length() == 0) { // use default!
            selectedCategories = app.config.defaultCategories;
            app.preferences.edit().putString("EmojiCategories", selectedCategories).commit();
        }
        applyCategories(selectedCategories);

        // == finish
        dialog.buttonPositive.setEnabled(true);
        dialog.buttonNegative.setEnabled(false);
    }

    /**
     * Checks each toggle when its code appears anywhere in the string. For example, a string made
     * of categoryOneCode followed by categoryArtCode checks those two toggles, plus any other
     * toggle whose code happens to be a substring of that text.
     */
    public void applyCategories(String emojiCategories) {
        categoryOneToggle.setChecked(emojiCategories.contains(app.config.categoryOneCode));
        categoryTwoToggle.setChecked(emojiCategories.contains(app.config.categoryTwoCode));
        categoryArtToggle.setChecked(emojiCategories.contains(app.config.categoryArtCode));
        categoryCareToggle.setChecked(emojiCategories.contains(app.config.categoryCareCode));
        categoryBullyToggle.setChecked(emojiCategories.contains(app.config.categoryBullyCode));
        categoryActivityToggle.setChecked(emojiCategories.contains(app.config.categoryActivityCode));
        categoryCitizenToggle.setChecked(emojiCategories.contains(app.config.categoryCitizenCode));
    }

    /**
     * Rebuilds the preference from the toggles alone, never from the stored value. With One and
     * Care checked, the result is categoryOneCode followed by categoryCareCode, and checkedCount
     * is 2.
     */
    public void saveSelection() {
        checkedCount = 0;
        StringBuilder emojiCategoriesBuilder = new StringBuilder();
        if (categoryOneToggle.isChecked()) {
            emojiCategoriesBuilder.append(app.config.categoryOneCode);
            checkedCount++;
        }
        if (categoryTwoToggle.isChecked()) {
            emojiCategoriesBuilder.append(app.config.categoryTwoCode);
            checkedCount++;
        }
        if (categoryArtToggle.isChecked()) {
            emojiCategoriesBuilder.append(app.config.categoryArtCode);
            checkedCount++;
        }
        if (categoryCareToggle.isChecked()) {
            emojiCategoriesBuilder.append(app.config.categoryCareCode);
            checkedCount++;
        }
        if (categoryBullyToggle.isChecked()) {
            emojiCategoriesBuilder.append(app.config.categoryBullyCode);
            checkedCount++;
        }
        if (categoryActivityToggle.isChecked()) {
            emojiCategoriesBuilder.append(app.config.categoryActivityCode);
            checkedCount++;
        }
        if (categoryCitizenToggle.isChecked()) {
            emojiCategoriesBuilder.append(app.config.categoryCitizenCode);
            checkedCount++;
        }
        String selectedCategories = emojiCategoriesBuilder.toString();
        // When nothing is checked, the defaults replace the empty string.
        if (selectedCategories.length() == 0) { // use default!
            selectedCategories = app.config.defaultCategories;
            // Re-checking the default toggles keeps what the toggles show in line with what is
            // saved.
            applyCategories(selectedCategories); // set default
        }
        // Saved on every toggle click, even when the value is unchanged, using a synchronous
        // commit.
        app.preferences.edit().putString("EmojiCategories", selectedCategories).commit();
    }
}
