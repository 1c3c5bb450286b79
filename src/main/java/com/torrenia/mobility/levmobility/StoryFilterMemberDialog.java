/*
 * Shows a dialog for picking whose story events a settings section is filtered by. The constructor
 * resolves the application, preferences and group id, prepares the main screen, and builds the
 * dialog at once through showDialog, logging any failure. showDialog builds the dialog and wires
 * its title row, all-members entry and buttons. It then queries the page group's members from the
 * local group store and posts either a member list renderer or a layout clearer onto the filter
 * list. Section updates are posted to the filter list so they run after the click that triggered
 * them.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.Analytics;
import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.ClearLayoutRunnable;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;

import com.torrenia.mobility.grouptracker.R;

public class StoryFilterMemberDialog
{
    public final Lev_ThisApplication app;
    public final AppPreferences database;

    /**
     * Page state whose groupId selects which members are queried.
     */
    public final LevActivity_Main.PageState mainActivity;
    /**
     * Settings section whose filterMemberId and filterMemberName the all-members entry clears, and
     * whose toggles are refreshed after a choice.
     */
    public final DialogFactory.SettingsSection filterListener;
    public final LocaleActivity hostActivity;
    /**
     * context and resources are assigned again from LocaleHelper.appContext each time showDialog
     * runs.
     */
    public Context context;
    public Resources resources;

    /**
     * Set to null by the close button after it dismisses the dialog.
     */
    public AlertDialogWrapper dialog;
    /**
     * The llStoryFilterMember layout, looked up only after the dialog is shown. Runnables posted
     * to it carry the post-click updates and the member rendering.
     */
    public View filterList;

    public LinearLayout memberListLayout;
    /** The privacy settings dialog this filter was opened over, shown again on close; null when none. */
    public PrivacySettingsDialog privacySettingsDialog;
    public TextView errorText;
    public TextView allMembersText;
    /**
     * Set only when app.mainActivity is non-null: taken from the page fragment's groupId, or from
     * app.icons.regGroupId when the page has no fragment.
     */
    public Long regGroupId;

    /**
     * Building the object also shows the dialog; callers make no separate show call.
     */
    public StoryFilterMemberDialog(LevActivity_Main.PageState mainActivity_, LocaleActivity hostActivity_, DialogFactory.SettingsSection filterListener_)
    {
        String rrTAG;
        rrTAG = "Dialog_StoryFilterMember".concat(".NEW: ");

        this.context = LocaleHelper.appContext;
        this.resources = context.getResources();
        this.app = (Lev_ThisApplication) context.getApplicationContext();
        this.database = app.preferences;
        this.mainActivity = mainActivity_;
        this.filterListener = filterListener_;
        this.hostActivity = hostActivity_;

        LevActivity_Main mainScreen = app.mainActivity;
        if (mainScreen != null) {
            mainScreen.prepareForDialog();
            PageFragment v = mainActivity_.fragment;
            // The int regGroupId from the icon store is boxed into a Long for this field.
            this.regGroupId = v !=null? v.groupId : Long.valueOf(this.app.icons.regGroupId);
        }

        // An exception from showDialog is logged here, so construction still returns even if the
        // dialog was not fully set up.
        try
        {
            showDialog();
        }
        catch (Exception edx)
        {
            app.logError(rrTAG, edx, null);
        }
    }

    /**
     * Without an iconUrl, the named avatar is used, and the backup icon for the member's type
     * replaces a null or "alphanum_az09_32" iconName. That replacement is written back into the
     * member. With an iconUrl, the bitmap is loaded at 64 by 64 and wrapped as a drawable.
     */
    public BitmapDrawable loadImage(TaskData.GroupStore.GroupMember m)
    {
        BitmapDrawable icon = null;

        if (m.iconUrl == null)
        {
            String bkRsName = app.icons.backupIconName(m.typeId);
            if (m.iconName == null) { m.iconName = bkRsName; }
            if (m.iconName.equals("alphanum_az09_32")) { m.iconName = bkRsName; }

            icon = app.icons.getAvatarDrawable(m.iconName, bkRsName); }
        else
        { icon = app.icons.toDrawable(app.icons.loadBitmap(m.iconUrl, 64, 64, app.icons.imageOptions)); }
        return icon;
    }

    /**
     * Button listeners are set on the builder before create(). Content views are looked up and
     * styled only after show(). Button enabled states are set last, after the member list has been
     * posted.
     */
    public final void showDialog()
    {
        String rrTAG = "Dialog_StoryFilterMember".concat(".showDialog: ");

        context = LocaleHelper.appContext;
        resources = context.getResources();
        // User-mode wording is chosen when app.userMode is set, member wording otherwise.
        String dialogTitle = resources.getString((app.userMode)? R.string.story_event_filter_title_user : R.string.story_event_filter_title);

        dialog = new AlertDialogWrapper(hostActivity, R.layout.dialog_storyfilter_member);

        View dv = dialog.contentView;
        final androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
        // The builder gets no title, and the buttons get null labels; the title text goes into the
        // layout's own tvTitleText.
        builder.setTitle(null);
        builder.setView(dv);

        // Posting updateFilterToggles lets it run after this click is handled; the dialog is
        // dismissed right away.
        builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id)
            {
                filterList.post(new Runnable() {
                    @Override
                    public void run() {
                        filterListener.updateFilterToggles();
                    }
                });
                dialog.dismiss();
            }
        });
        // The negative button does nothing, and it is disabled at the end of showDialog.
        builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                String rrTAG = String.format("%s.CloseClick: ", "Dialog_StoryFilterMember");
                try
                {
                    app.logEvent(rrTAG, "action CloseClick", Analytics.TYPE_ACTION, rrTAG.hashCode());
                    // The runnable is queued before the wrapper is cleared. It is built from this dialog
                    // object, not from the wrapper.
                    filterList.post(new DialogRunnable(StoryFilterMemberDialog.this));
                    StoryFilterMemberDialog.this.dialog.dismiss();
                    StoryFilterMemberDialog.this.dialog = null;
                    Runtime.getRuntime().gc();
                }
                catch (final Exception ec)
                { app.logError(rrTAG, ec, null); }
            }
        });

        dialog.dialog = builder.create();
        dialog.show();

        filterList = (LinearLayout)dv.findViewById(R.id.llStoryFilterMember);

        // intValue narrows the Long group id to the int that applyStyle takes.
        dialog.applyStyle(regGroupId.intValue());

        errorText = (TextView) dv.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);

        TextView tvTitleText = (TextView) dv.findViewById(R.id.tvTitleText);
        tvTitleText.setText(dialogTitle);

        LinearLayout llTitleRow = (LinearLayout) dv.findViewById(R.id.llTitleRow);
        // Tapping the title row dismisses the dialog without changing the filter.
        llTitleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        allMembersText = (TextView) dv.findViewById(R.id.txtStoryFilterAllMembers);
        allMembersText.setText(resources.getString((app.userMode)? R.string.story_event_filter_all_users : R.string.story_event_filter_all_members));
        allMembersText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                app.logEvent(rrTAG, "pressed txtStoryFilterAllMembers", Analytics.TYPE_PRESS, R.id.txtStoryFilterAllMembers);
                // Clearing both id and name means no single member is selected, so the filter
                // covers all members.
                filterListener.filterMemberId = null;
                filterListener.filterMemberName = null;

                filterList.post(new Runnable() {
                    @Override
                    public void run() {
                        filterListener.updateFilterToggles();
                        filterListener.refreshSection();
                    }
                });
                dialog.dismiss();
            }
        });

        memberListLayout = (LinearLayout) dv.findViewById(R.id.llListStoryFilterMember);
        memberListLayout.setVisibility(View.VISIBLE);

        String preTAG = String.format("%s.PopulateMyMembers_FromLocal: ", "Dialog_StoryFilterMember");
        try
        {
            if (this.filterList != null)
            {
                // The query uses the page state's group id. Formatting with app.sqlLocale keeps the id
                // as a plain integer in the SQL text.
                String regGroupMemberWhereSql = String.format(this.app.sqlLocale, "RegGroupID=%d", Integer.valueOf(mainActivity.groupId.intValue()));
                // For group 42 the clause reads "RegGroupID=42 AND RegGroupMemberID IS NOT NULL",
                // so only rows with a member id are listed. Rows are ordered by TMM_ID descending,
                // then by label.
                regGroupMemberWhereSql = regGroupMemberWhereSql + " AND RegGroupMemberID IS NOT NULL";

                Cursor memberCursor = app.database.groupStore.query(regGroupMemberWhereSql, "TMM_ID DESC, MemberLabel ASC", null);

                final TaskData.GroupStore store = app.database.groupStore;
                if (store != null) {
                    memberCursor.moveToFirst();
                    final int mCount = memberCursor.getCount();
                    // With no rows, the cursor is closed here and a ClearLayoutRunnable is posted.
                    // Otherwise the cursor stays open and goes to MemberListRenderer together with
                    // the row count.
                    if (mCount <= 0) { memberCursor.close(); }

                    final Runnable addSensorRunnable = ((mCount <= 0)
                            ? new ClearLayoutRunnable(this)
                            : new MemberListRenderer(this, mCount, memberCursor, store, preTAG));

                    filterList.post(addSensorRunnable);
                }
            }
        }
        catch (Exception exrx)
        {
            app.logError(preTAG, exrx, null);
        }
        // These lines run even when populating the list failed, because the catch above only logs.
        dialog.buttonPositive.setEnabled(true);
        dialog.buttonNegative.setEnabled(false);
    }
}
