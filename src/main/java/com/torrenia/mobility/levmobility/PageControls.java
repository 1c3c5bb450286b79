/*
 * Builds and shows the display-style dialog for a page fragment or, when sortDialog is set, a
 * reduced dialog with only the sort controls. The constructor gathers the application, the page
 * and its page state, then calls showDialog. showDialog inflates dialog_style, checks the toggles
 * matching the page's view mode and timestamp setting, and hands this object to the listeners
 * wired to each control. select and selectPage pass a category id to updateSort, which rewrites
 * page.sortOrder and sets sortChanged. confirm, handleCancel and closeDialog all go through
 * dismiss, which first clicks the page's close button when the sort changed.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ui.AlertDialogWrapper;
import app.ui.IconNormalClickListener;
import app.ui.IconNormalRowClickListener;
import app.ui.IconShortClickListener;
import app.ui.IconShortRowClickListener;
import app.ui.IconShortSuperWideClickListener;
import app.ui.IconShortSuperWideRowClickListener;
import app.ui.IconWideClickListener;
import app.ui.IconWideRowClickListener;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;
import app.ui.ToggleOffClickListener;
import app.ui.ToggleOnClickListener;
import app.ui.ToggleSelectTwoListener;
import app.ui.ToggleSelectThreeListener;
import app.ui.ToggleSelectElevenListener;
import app.ui.ToggleSelectTwelveListener;
import app.ui.ToggleSelectThirteenListener;
import app.ui.CancelClickListener;
import app.ui.StyleNeutralClickListener;
import app.ui.DialogActionListener;
import app.ui.ActionClickListener2;

import com.torrenia.mobility.grouptracker.R;

import core.AppPreferences;

public class PageControls {

    public final Lev_ThisApplication app;
    public final AppPreferences settings;
    public Context context;
    public Resources resources;

    public final LocaleActivity activity;
    public AlertDialogWrapper dialog;

    // inbound params
    public PageFragment page;
    /**
     * Supplies the sort-entry counts that decide whether the sort section is shown.
     */
    public LevActivity_Main.PageState pageState;

    public Long pageId;

    /**
     * Selects the sort-only layout: a different title, with the view-mode, time-mode and
     * sort-label sections hidden.
     */
    public boolean sortDialog;

    // buttons and toggles
    public ToggleButton shortSuperWideToggle;
    public ToggleButton shortToggle;
    public ToggleButton normalToggle;
    public ToggleButton wideToggle;
    public RelativeLayout shortSuperWideRow;
    public RelativeLayout shortRow;
    public RelativeLayout normalRow;
    public RelativeLayout wideRow;
    public ToggleButton showAgoToggle;
    public ToggleButton showAbsToggle;
    public ToggleButton category1Toggle;
    public ToggleButton category2Toggle;
    public ToggleButton category3Toggle;
    public ToggleButton category4Toggle;

    /**
     * Set once updateSort saves a new order, after which dismiss clicks page.closeButton; nothing
     * resets it to false.
     */
    public boolean sortChanged = false;

    // The toggles, the page, the dialog and the sync client under the names their listeners use.
    public ToggleButton relativeTimeToggle, showAgoTimestampsToggle, absoluteTimeToggle, showAbsTimestampsToggle;
    public final PageControls dialogHolder = this;
    public PageFragment host, itemLayout;
    public AlertDialogWrapper pageDialog;
    public ChartDataLoader syncer;

    /**
     * page is dereferenced for its page state, so it must be non-null.
     */
    public PageControls(PageFragment page,
            Runnable onPositive, final Runnable onNegative, Runnable onNeutral,
            final LocaleActivity activity, boolean sortDialog) {
        final String tag = "Dialog_Style" + ".NEW: ";

        this.context = LocaleHelper.appContext;
        resources = context.getResources();
        app =  (Lev_ThisApplication)context.getApplicationContext();
        settings = app.settings;
        this.activity = activity;

        this.page = page;
        host = itemLayout = page;
        syncer = app.syncTask;
        this.pageState = page.pageState;
        this.sortDialog = sortDialog;

        if (app.mainActivity != null) {
            app.mainActivity.refresh();
            // Assigned only when a main activity exists; otherwise applyPage receives a null page
            // id.
            this.pageId = this.page != null ? this.page.groupId : Long.valueOf(app.iconSet.defaultPageId);
        }

        // Any exception while building the dialog is logged and the constructor returns normally.
        try {
            showDialog();
        } catch (Exception ex) {
            app.logError(tag, ex, null);
        }
    }

    /**
     * Renders one sort entry such as "Distance_km ASC" on a toggle. An ASC suffix gives the
     * ascending icon and anything else the descending one. A recognised column prefix also sets
     * the tag, the on, off and current text, and the column icon. A null or empty entry leaves the
     * toggle untouched, and an unrecognised column such as TMM_ID changes only the direction icon,
     * keeping the old tag.
     */
    public void renderSortToggle(ToggleButton toggle, String sortColumn) {
        String tag = String.format("%s.renderSortToggleButton(): ", "Dialog_Style");

        if ((sortColumn == null) || (sortColumn.length() == 0)) {
            return;
        }

        try {
            int sortIconId;
            if (sortColumn.endsWith("ASC")) {
                sortIconId = R.drawable.sort_asc_24;
            }
            else
            {
                sortIconId = R.drawable.sort_desc_24;
            }

            // set the sort icon (asc/desc indicator)
            Drawable sortIcon = androidx.core.content.res.ResourcesCompat.getDrawable(resources, sortIconId, null);
            page.setLeftIcon(toggle, sortIcon);

            Drawable icon;
            if (sortColumn.startsWith("Sys01HBTimeStamp_ms")) {
                // sort column is data age
                toggle.setTag(sortColumn);
                toggle.setTextOff(resources.getString(R.string.help_data_age));
                toggle.setTextOn(resources.getString(R.string.help_data_age));
                toggle.setText(resources.getString(R.string.help_data_age));

                icon = androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.member_refresh_24, null);
                page.setButtonIcon(toggle, icon);
            } else if (sortColumn.startsWith("MemberLabel")) {
                // sort column is Member Name
                toggle.setTag(sortColumn);
                toggle.setTextOff(resources.getString(R.string.editmember_label_name));
                toggle.setTextOn(resources.getString(R.string.editmember_label_name));
                toggle.setText(resources.getString(R.string.editmember_label_name));

                icon = androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.members_24, null);
                page.setButtonIcon(toggle, icon);
            } else if (sortColumn.startsWith("Distance_km")) {
                // sort column is Distance
                toggle.setTag(sortColumn);
                toggle.setTextOff(resources.getString(R.string.member_detail_location_distance));
                toggle.setTextOn(resources.getString(R.string.member_detail_location_distance));
                toggle.setText(resources.getString(R.string.member_detail_location_distance));

                icon = androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.ruler_24, null);
                page.setButtonIcon(toggle, icon);
            } else if (sortColumn.startsWith("PlaceLabel")) {
                // sort column is Place
                toggle.setTag(sortColumn);
                toggle.setTextOff(resources.getString(R.string.place));
                toggle.setTextOn(resources.getString(R.string.place));
                toggle.setText(resources.getString(R.string.place));

                icon = androidx.core.content.res.ResourcesCompat.getDrawable(resources, R.drawable.map_geofence_24, null);
                page.setButtonIcon(toggle, icon);
            }
        }
        catch(Exception ex) {
            // Any exception is logged, and the steps already done stay applied.
            app.logError(tag, ex, null);
        }
    }

    public final void showDialog() {
        String tag = "Dialog_Style" + ".showDialog: ";

        context = LocaleHelper.appContext;
        resources = context.getResources();

        String title = resources.getString(sortDialog ? R.string.dialog_style_sort : R.string.dialog_style_title);

        // inflate the view containing the content of the dialog
        dialog = new AlertDialogWrapper(activity, R.layout.dialog_style);
        // pageDialog refers to the same wrapper for the listeners, while dismiss works through
        // dialog.
        pageDialog = dialog;

        // wire up the dialog and buttons into onClick listeners
        View view = dialog.contentView;

        dialog.builder.setTitle(null);
        dialog.builder.setView(view);

        dialog.builder.setPositiveButton(null, new DialogActionListener(this));

        dialog.builder.setNegativeButton(null, new CancelClickListener(this));

        dialog.builder.setNeutralButton(null, new StyleNeutralClickListener(this));

        dialog.dialog = dialog.builder.create();

        dialog.show();

        LinearLayout ll = view.findViewById(R.id.llStyle);

        // apply the page settings to the dialog
        PageDialogHelper.applyPage(pageId, dialog);

        // Runs after show; the neutral button gets the icon set's default drawable.
        page.setButtonIcon(dialog.buttonNeutral, app.iconSet.defaultDrawable);

        // set the title
        TextView txt = view.findViewById(R.id.tvTitleText);
        txt.setText(title);

        LinearLayout title_bar = view.findViewById(R.id.llTitleRow);
        title_bar.setOnClickListener(new ActionClickListener2(this));

        // icon set selection
        LinearLayout ll_iconset = view.findViewById(R.id.llViewMode);
        ll_iconset.setVisibility(sortDialog ? View.GONE : View.VISIBLE);
        LinearLayout ll_ago = view.findViewById(R.id.llTimeMode);
        ll_ago.setVisibility(sortDialog ? View.GONE : View.VISIBLE);

        // The sort section appears only with at least five sort entries. With useSimpleSort,
        // pageState.sortSize is used, otherwise sortBase plus sortExtra; for example 3 + 1 = 4
        // hides it and 3 + 2 = 5 shows it.
        int sortSize = page.useSimpleSort ? pageState.sortSize : pageState.sortBase + pageState.sortExtra;
        LinearLayout ll_sort = view.findViewById(R.id.llSortMode);
        ll_sort.setVisibility(sortSize < 5 ? View.GONE : View.VISIBLE);

        LinearLayout ll_showall = view.findViewById(R.id.llShowAllMode);
        // The show-all section is always hidden here.
        ll_showall.setVisibility(View.GONE);

        txt = view.findViewById(R.id.txtSortLabel);
        txt.setVisibility(sortDialog ? View.GONE : View.VISIBLE);

        // add events to the toggle buttons
        shortSuperWideRow = view.findViewById(R.id.rlIcoSelectShortSuperWide);
        shortRow = view.findViewById(R.id.rlIcoSelectShort);
        normalRow = view.findViewById(R.id.rlIcoSelectNormal);
        wideRow = view.findViewById(R.id.rlIcoSelectWide);

        shortSuperWideToggle = view.findViewById(R.id.tbIcoSelectShortSuperWide);
        shortToggle = view.findViewById(R.id.tbIcoSelectShort);
        normalToggle = view.findViewById(R.id.tbIcoSelectNormal);
        wideToggle = view.findViewById(R.id.tbIcoSelectWide);

        // All four style toggles get empty text for every state, so none shows a label whichever
        // state it is in.
        shortSuperWideToggle.setTextOff("");
        shortToggle.setTextOff("");
        normalToggle.setTextOff("");
        wideToggle.setTextOff("");

        shortSuperWideToggle.setTextOn("");
        shortToggle.setTextOn("");
        normalToggle.setTextOn("");
        wideToggle.setTextOn("");

        shortSuperWideToggle.setText("");
        shortToggle.setText("");
        normalToggle.setText("");
        wideToggle.setText("");

        shortSuperWideToggle.setOnClickListener(new IconShortSuperWideClickListener(this));
        shortToggle.setOnClickListener(new IconShortClickListener(this));
        normalToggle.setOnClickListener(new IconNormalClickListener(this));
        wideToggle.setOnClickListener(new IconWideClickListener(this));

        shortSuperWideRow.setOnClickListener(new IconShortSuperWideRowClickListener(this));
        shortRow.setOnClickListener(new IconShortRowClickListener(this));
        normalRow.setOnClickListener(new IconNormalRowClickListener(this));
        wideRow.setOnClickListener(new IconWideRowClickListener(this));

        // All four are cleared first so that exactly one is checked after the choice below.
        shortSuperWideToggle.setChecked(false);
        shortToggle.setChecked(false);
        normalToggle.setChecked(false);
        wideToggle.setChecked(false);

        // select the current display style
        ToggleButton btn;
        // Normal mode unless customViewMode is set. In custom mode, short icons pick the
        // super-wide or plain short toggle according to superWideIcons, and no short icons picks
        // wide.
        if (page.customViewMode) {
            if (page.shortIcons) {
                btn = page.superWideIcons ? shortSuperWideToggle : shortToggle;
            } else {
                btn = wideToggle;
            }
        } else {
            btn = normalToggle;
        }
        btn.setChecked(true);

        // show ago / abs date-time toggle buttons
        showAgoToggle = view.findViewById(R.id.tbShowAgoTimestamps);
        showAgoToggle.setOnClickListener(new ShowAgoTimestampsClickListener(this, tag) );

        // set the current ago setting
        showAgoToggle.setChecked(page.showAbsTimestamps ? false : true);

        // show ago / abs date-time toggle buttons
        showAbsToggle = view.findViewById(R.id.tbShowAbsTimestamps);
        showAbsToggle.setOnClickListener(new ShowAbsTimestampsClickListener2(this, tag));
        // Checked when page.showAbsTimestamps is true, the reverse of the ago toggle, so exactly
        // one of the pair starts checked.
        showAbsToggle.setChecked(page.showAbsTimestamps);
        relativeTimeToggle = showAgoTimestampsToggle = showAgoToggle;
        absoluteTimeToggle = showAbsTimestampsToggle = showAbsToggle;

        category1Toggle = view.findViewById(R.id.tbSortCategory1);
        category1Toggle.setOnClickListener(new ToggleOffClickListener(this));

        category2Toggle = view.findViewById(R.id.tbSortCategory2);
        category2Toggle.setOnClickListener(new ToggleOnClickListener(this));
        category3Toggle = view.findViewById(R.id.tbSortCategory3);
        category3Toggle.setOnClickListener(new ToggleSelectTwoListener(this));
        category4Toggle = view.findViewById(R.id.tbSortCategory4);
        category4Toggle.setOnClickListener(new ToggleSelectThreeListener(this));

        btn = view.findViewById(R.id.tbSortUp2);
        btn.setOnClickListener(new ToggleSelectElevenListener(this));
        btn = view.findViewById(R.id.tbSortUp3);
        btn.setOnClickListener(new ToggleSelectTwelveListener(this));
        btn = view.findViewById(R.id.tbSortUp4);
        btn.setOnClickListener(new ToggleSelectThirteenListener(this));

        // An id of -1 renders the stored order on the four category toggles without changing or
        // saving it.
        updateSort(-1);
    }

    /**
     * An id from 0 to 3 flips the direction of that entry, and 11, 12 or 13 swap entries 0 and 1,
     * 1 and 2, or 2 and 3 on the toggles. Any other id renders the entries in order.
     */
    public void updateSort(int categoryId) {
        String[] sortList = page.sortOrder.split(",");

        // An order with fewer than five comma-separated entries is replaced by the default
        // five-entry order. If re-reading page.sortOrder still gives fewer than five, nothing is
        // rendered.
        if (sortList.length < 5) {
            // invalid sort list, create default sort list
            String defaultSort = "Sys01HBTimeStamp_ms DESC, MemberLabel ASC, Distance_km ASC, PlaceLabel ASC, TMM_ID DESC";
            page.saveSortOrder(defaultSort);

            sortList = page.sortOrder.split(",");
            if (sortList.length < 5) {
                return;
            }
        }

        // The fifth entry is a tie-breaker that is never shown, flipped or moved; it is appended
        // unchanged when saving.
        String secondarySort = sortList[4].trim();

        if ((categoryId >= 0) && (categoryId <= 3)) {
            // toggle the sort direction
            if (sortList[categoryId].trim().endsWith("ASC")) {
                // For example, categoryId 2 turns "Distance_km ASC" into "Distance_km DESC".
                sortList[categoryId] = sortList[categoryId].replace("ASC", "DESC");
            } else {
                sortList[categoryId] = sortList[categoryId].replace("DESC", "ASC");
            }
        }

        switch (categoryId) {
            // With the default order, case 11 puts "MemberLabel ASC" on category1Toggle and
            // "Sys01HBTimeStamp_ms DESC" on category2Toggle. The saved order then starts
            // "MemberLabel ASC, Sys01HBTimeStamp_ms DESC, Distance_km ASC".
            case 11:
                renderSortToggle(category1Toggle, sortList[1].trim());
                renderSortToggle(category2Toggle, sortList[0].trim());
                renderSortToggle(category3Toggle, sortList[2].trim());
                renderSortToggle(category4Toggle, sortList[3].trim());
                break;
            case 12:
                renderSortToggle(category1Toggle, sortList[0].trim());
                renderSortToggle(category2Toggle, sortList[2].trim());
                renderSortToggle(category3Toggle, sortList[1].trim());
                renderSortToggle(category4Toggle, sortList[3].trim());
                break;
            case 13:
                renderSortToggle(category1Toggle, sortList[0].trim());
                renderSortToggle(category2Toggle, sortList[1].trim());
                renderSortToggle(category3Toggle, sortList[3].trim());
                renderSortToggle(category4Toggle, sortList[2].trim());
                break;
            default:
                renderSortToggle(category1Toggle, sortList[0].trim());
                renderSortToggle(category2Toggle, sortList[1].trim());
                renderSortToggle(category3Toggle, sortList[2].trim());
                renderSortToggle(category4Toggle, sortList[3].trim());
                break;
        }

        // Only a non-negative id saves. The order is read back from the toggles' tags, which
        // renderSortToggle sets only for the four recognised columns.
        if (categoryId >= 0) {
            // update the sort string in the page
            String category1 = (String) category1Toggle.getTag();
            String category2 = (String) category2Toggle.getTag();
            String category3 = (String) category3Toggle.getTag();
            String category4 = (String) category4Toggle.getTag();

            // Entries are joined with a comma and a space, the same format as the default order,
            // so splitting on commas and trimming recovers them.
            String sortString = String.format("%s, %s, %s, %s, %s", category1, category2, category3, category4, secondarySort);

            page.saveSortOrder(sortString);
            sortChanged = true;
        }
    }

    public void dismiss() {
        // The page's close button is clicked before the dialog itself is dismissed, and only when
        // an order was saved while this dialog was open.
        if(sortChanged) {
            page.closeButton.performClick();
        }

        dialog.dismiss();
    }

    /** The sort toggles: 0-3 flip the direction of an entry, 11-13 swap two (see updateSort). */
    public void select(int categoryId) {
        updateSort(categoryId);
    }

    /**
     * Has the same effect as select.
     */
    public void selectPage(int categoryId) {
        updateSort(categoryId);
    }

    /** The dialog's buttons close it; a sort order saved meanwhile is applied to the page. */
    public void confirm() {
        dismiss();
    }

    /**
     * Cancelling does not undo an order already saved, because updateSort saves on each sort
     * press.
     */
    public void handleCancel() {
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }
}
