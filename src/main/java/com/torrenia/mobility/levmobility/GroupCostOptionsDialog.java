/*
 * Shows a dialog for editing a group's cost options and pricing them. showDialog builds the
 * dialog, binds its views, turns the time left on the current plan into unused credit, and wires
 * each control to change groupModel.newOptions and then call renderCosts. renderCosts derives
 * daily tokens, a new expiry and a period price from newOptions and the chosen period, writes them
 * back into newOptions and refreshes the views. saveCostOptions hands the choice to a confirmation
 * MessageDialog with the page fragment's handlers. renderCosts must only run after showDialog has
 * bound the views it reads.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

import java.sql.Timestamp;

import core.Analytics;
import core.AppPreferences;
import app.ui.ActionLogger;
import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;

public class GroupCostOptionsDialog {

    /**
     * Read from dataStore.now() in showDialog; renderCosts adds the new period to it to get the
     * new expiry.
     */
    public long nowMillis;
    /**
     * New expiry in milliseconds, written by renderCosts and copied into newOptions.
     */
    public long expiryMillis;
    /**
     * Set in showDialog as remaining days times the current daily token rate, e.g. 10.5 days left
     * at 4 tokens gives 42; a zero or negative value, as for an expired plan, adds no time in
     * renderCosts.
     */
    public int unusedCreditDays = 0;
    /**
     * Days added to the chosen period from unused credit: unusedCreditDays divided by the new
     * daily token total, e.g. 42 / 29 is about 1.45 days.
     */
    public float extraDaysPerToken = 0f;

    public final Lev_ThisApplication app;
    public Context context;
    public Resources resources;
    /**
     * Taken from the page fragment or, without one, from the current group setting; showDialog
     * unboxes it for applyStyle, so it must be set by then.
     */
    public Long groupId;

    public AlertDialogWrapper dialog;

    public TextView titleText;
    public LinearLayout buttonBar;
    public TextView positiveButton;

    public TextView oldExpiryText, newExpiryText;
    public TextView costOptionsLabel;
    public RadioButton rb0Days, rb30Days, rb365Days;
    public RadioGroup updateMinsGroup;
    public RadioButton rb1min, rb5min, rb15min, rb60min;

    public TextView currentOptionsText;
    public TableLayout costOptionsTable;
    public TableRow option1Row, option2Row, option3Row;

    public TextView maxMembersText, maxMembersLabel,
            maxPlacesText, maxPlacesLabel;
    public CheckBox option1CheckBox, option2CheckBox, option3CheckBox;
    public TextView itemisedTokens, memberPlacesTokens,
            option1Tokens, option2Tokens, option3Tokens,
            totalTokens, gbp30DaysText;

    /**
     * Shared with the page: the click handlers change newOptions directly, and renderCosts writes
     * daily tokens and expiry back into it.
     */
    public LevActivity_Main.PageState groupModel;
    public Timestamp expiryDate;

    /**
     * The activity passed to showDialog, reused as the owner of the confirmation MessageDialog.
     */
    public LocaleActivity callback;
    public final AppPreferences dataStore;

    /**
     * Resolves context, resources and app from LocaleHelper.appContext; groupId is set only when
     * app.mainActivity exists, after refresh is called on it.
     */
    public GroupCostOptionsDialog(LevActivity_Main.PageState groupModel) {
        String tag = "Dialog_GroupCostOptions" + ".NEW: ";
        context = LocaleHelper.appContext;
        resources = context.getResources();
        app 			= (Lev_ThisApplication) context.getApplicationContext();
        dataStore       = app.preferences;
        this.groupModel = groupModel;
        if (app.mainActivity != null) {
            app.mainActivity.refresh();
            if (this.groupModel.fragment != null) {
                groupId = this.groupModel.fragment.groupId;
            }
            else {
                groupId = app.settings.currentGroupId;
            }
        }
    }

    /**
     * Recomputes every figure from newOptions and the period buttons, stores the results back and
     * refreshes the labels; each view it touches must already be bound by showDialog.
     */
    public void renderCosts() {
        String tag = String.format("%s.renderCosts: ", "Dialog_GroupCostOptions");

        // Stays 30 days when no period button is checked.
        int validDays = 30;
        if (rb0Days.isChecked()) validDays = 0;
        else if (rb30Days.isChecked()) validDays = 30;
        else if (rb365Days.isChecked()) validDays = 365;

        int updateFrequencyMins = groupModel.newOptions.updateMins;

        // The update group is cleared and rechecked from newOptions, so a value other than 1, 5,
        // 15 or 60 leaves no button checked.
        updateMinsGroup.clearCheck();
        if (updateFrequencyMins == 1)
            updateMinsGroup.check(rb1min.getId());
        if (updateFrequencyMins == 5)
            updateMinsGroup.check(rb5min.getId());
        if (updateFrequencyMins == 15)
            updateMinsGroup.check(rb15min.getId());
        if (updateFrequencyMins == 60)
            updateMinsGroup.check(rb60min.getId());

        // The enabled flags are 0 or 1 when set by the checkboxes, so each product is either 0 or
        // that option's cost.
        int costOption1 = groupModel.newOptions.option1Enabled * groupModel.newOptions.option1Cost;
        int costOption2 = groupModel.newOptions.option2Enabled * groupModel.newOptions.option2Cost;
        int costOption3 = groupModel.newOptions.option3Enabled * groupModel.newOptions.option3Cost;

        int flatCharge = groupModel.newOptions.basicTokens
                + costOption1 + costOption2 + costOption3;

        // The product is divided by 5 as a float and truncated, e.g. memberCost 2 with 12 members
        // gives 24 / 5 = 4.8, kept as 4.
        int memberTokens = (int) ((groupModel.newOptions.memberCost * groupModel.newOptions.maxMembers) / 5f);

        int placeTokens = (int) ((groupModel.newOptions.placeCost * groupModel.newOptions.maxPlaces) / 5f);

        // Grows with both limits together, e.g. cost 1 with 10 members and 10 places gives 100 / 5
        // = 20.
        int memberPlaceTokens = (int) (groupModel.newOptions.memberPlaceCost * groupModel.newOptions.maxMembers * groupModel.newOptions.maxPlaces / 5f);


        int dailyTokens = memberTokens + placeTokens + memberPlaceTokens;

        // Worked example: basic 3 with no options, plus 4 member, 2 place and 20 member-place
        // tokens, gives dailyTokens 26 and a total of 29.
        int itemisedTotalTokens = flatCharge + dailyTokens;

        // Price of the period in tokens, days times the daily total, e.g. 30 × 29 = 870; it is 0
        // when the 0-day period is chosen.
        int itemisedCostGBP = (int) (validDays * itemisedTotalTokens);

        // Converts credit back to days at the new rate, e.g. 42 credit at 29 tokens per day adds
        // about 1.45 days; no credit adds nothing.
        extraDaysPerToken = (unusedCreditDays > 0)
                ? ((float) unusedCreditDays) / itemisedTotalTokens
                : 0f;

        // Total days rather than a per-token figure: the chosen period plus credit days, e.g. 30 +
        // 1.45 = 31.45.
        float daysPerToken = ((float) validDays) + extraDaysPerToken;

        // days to milliseconds
        expiryMillis = nowMillis + (long) (daysPerToken * 86400000L);

        // Example: 31.45 days × 86,400,000 ms is about 2,717,280,000 ms after nowMillis; any
        // fraction of a millisecond is dropped by the cast.
        expiryDate = new Timestamp(this.expiryMillis);

        // Written back so later readers of newOptions, such as getOptionsDescription below, see
        // the recomputed values; dailyTokens receives the total including the flat charge.
        groupModel.newOptions.dailyTokens = itemisedTotalTokens;
        groupModel.newOptions.expiryMillis = expiryMillis;
        groupModel.newOptions.expiryDate = expiryDate;

        // Period price in tokens divided by tokensPerGbp and shown with two decimals, e.g. 870 /
        // 100 shows 8.70.
        float extra30daysTokens = (float) itemisedCostGBP / (float) groupModel.newOptions.tokensPerGbp;


        String titleString = String.format("%s\n%s",
                resources.getString(R.string.iabopt_cost_options_for_group),
                groupModel.groupName);
        dialog.setTitle(titleString);
        titleText.setText(titleString);

        // Reads as label = dailyTokens + basicTokens = total; option costs are inside the total
        // but not among the two terms shown, e.g. 26 + 3 = 29 with no options.
        String itemised = String.format(app.locale,
                "%s = %d + %d = %d",
                resources.getString(R.string.iabopt_daily_tokens),
                dailyTokens,
                groupModel.newOptions.basicTokens,
                itemisedTotalTokens);
        itemisedTokens.setText(itemised);
        memberPlacesTokens.setText(String.format(app.locale, "%d", memberPlaceTokens));
        option1Tokens.setText(String.format(app.locale, "%d", costOption1));
        option2Tokens.setText(String.format(app.locale, "%d", costOption2));
        option3Tokens.setText(String.format(app.locale, "%d", costOption3));
        totalTokens.setText(String.format(app.locale, "%d", itemisedTotalTokens));
        gbp30DaysText.setText(String.format(app.locale, "%.2f", extra30daysTokens));

        // Requires groupModel.fragment to be non-null at this point.
        currentOptionsText.setText(groupModel.fragment.getOptionsDescription(groupModel.newOptions));

        maxMembersText.setText(String.format(app.locale, "%d",groupModel.newOptions.maxMembers));
        maxPlacesText.setText(String.format(app.locale, "%d",groupModel.newOptions.maxPlaces));
        maxMembersLabel.setText(String.format(resources.getString(app.usersMode
                ? R.string.iabopt_max_users_in_use
                : R.string.iabopt_max_members_in_use),
                groupModel.newOptions.membersInUse));
        maxPlacesLabel.setText(String.format(resources.getString(R.string.iabopt_max_places_in_use),
                groupModel.newOptions.placesInUse));

        // Resyncs the checkboxes from the flags, so any nonzero flag shows as checked.
        option1CheckBox.setChecked(groupModel.newOptions.option1Enabled != 0);
        option2CheckBox.setChecked(groupModel.newOptions.option2Enabled != 0);
        option3CheckBox.setChecked(groupModel.newOptions.option3Enabled != 0);

        oldExpiryText.setText(String.format("%s %s",
                resources.getString(R.string.iab_old_expiry),
                dataStore.formatDate(groupModel.currentOptions.expiryDate, "yyyy MMM dd")));
        String extras = "";
        // The note is added only when positive credit lengthened the new expiry.
        if (unusedCreditDays > 0) {
            extras = " " + resources.getString(R.string.iabopt_includes_unused_credit);
        }
        newExpiryText.setText(String.format("%s %s\n%s",
                resources.getString(R.string.iab_new_expiry),
                dataStore.formatDate(expiryDate, "yyyy MMM dd"), extras));

    }

    /**
     * Builds the confirmation text from the page's state and opens a MessageDialog wired to the
     * page's onConfirmSave and onCancelSave handlers; nothing is stored here, and a failure while
     * building is logged under the page's tag.
     */
    public void saveCostOptions() {
        String tag = String.format("%s.SaveClick: ", "Dialog_GroupCostOptions");
        ActionLogger.logAction(app, tag, tag, "action SaveClick", Analytics.APP_MAIN);

        PageFragment page = groupModel.fragment;
        String pageTag = String.format("%s.SetGroupParameters: ", "TabPageGroup");
        try {
            String message = String.format("%s\n%s.",
                    page.resources.getString(R.string.yesno_save_cost_options),
                    page.pageState.groupName);
            String summary = String.format("%s", page.getOptionsSummary(page.pageState.newOptions));
            String description = String.format("%s", page.getOptionsDescription(page.pageState.newOptions));
            core.Lev_ConfigSettings settings = page.app.settings;
            // constructed for its side effects; the instance is not kept
            new MessageDialog(message, null, summary, description,
                    settings.positiveIcon, null, settings.negativeIcon,
                    page.onConfirmSave, page.onCancelSave, null,
                    callback, page.groupId);
        } catch (Exception e) {
            page.app.logError(pageTag, e, null);
        }
    }

    /**
     * Creates and shows the dialog, binds and wires its views, computes unused credit and renders
     * the costs once; any exception is logged and leaves the dialog in whatever state it had
     * reached.
     */
    public void showDialog(LocaleActivity owner) {
        String tag = "Dialog_GroupCostOptions" + ".showDialog: ";
        try {
            context = LocaleHelper.appContext;
            resources = context.getResources();
            this.callback = owner;
            String titleString = resources.getString(R.string.iabopt_title);

            dialog = new AlertDialogWrapper(owner, R.layout.dialog_group_cost_options);

            dialog.builder.setTitle(null);

            View dialogView = dialog.contentView;
            dialog.builder.setView(dialogView);

            // The builder buttons get no labels; the positive text view in the layout also calls
            // saveCostOptions and then dismisses.
            dialog.builder.setPositiveButton(null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    saveCostOptions();
                    dialog.dismiss();
                }
            });
            dialog.builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    dialog.dismiss();
                }
            });
            dialog.builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    dialog.dismiss();
                }
            });
            // The dialog is created and shown before its views are looked up, and shown again at
            // the end after the first render.
            dialog.dialog = dialog.builder.create();
            dialog.show();

            LinearLayout dialogContainer = (LinearLayout) dialogView.findViewById(R.id.llGroupCostOptions);

            // groupId is unboxed here, so it must be non-null.
            dialog.applyStyle(groupId.intValue());

            TextView errorTextView = (TextView) dialogView.findViewById(R.id.txtError);
            errorTextView.setVisibility(View.GONE);

            titleText = (TextView) dialogView.findViewById(R.id.tvTitleText);
            titleText.setText(titleString);
            LinearLayout titleRow = (LinearLayout) dialogView.findViewById(R.id.llTitleRow);
            // Tapping the title row closes the dialog without saving.
            titleRow.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            } );
            buttonBar = (LinearLayout) dialogView.findViewById(R.id.llButtonBar);
            buttonBar.setVisibility(View.VISIBLE);
            positiveButton = (TextView) dialogView.findViewById(R.id.tvDialogPositive);
            positiveButton.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButton.setVisibility(View.GONE);
                    buttonBar.setVisibility(View.GONE);
                    saveCostOptions();
                    dialog.dismiss();
                } } );
            positiveButton.setVisibility(View.VISIBLE);

            oldExpiryText = (TextView) dialogView.findViewById(R.id.txtOldExpiry);
            oldExpiryText.setText(String.format("%s %s",
                    resources.getString(R.string.iab_old_expiry),
                    dataStore.formatDate(groupModel.currentOptions.expiryDate, "yyyy MMM dd")));
            oldExpiryText.setVisibility(View.GONE);

            // Unused credit is remaining milliseconds to the current expiry over milliseconds per
            // day, times the current daily tokens, e.g. 10.5 days left at 4 tokens gives 42; an
            // expired plan gives zero or a negative value.
            nowMillis = dataStore.now();
            float unusedMillis = groupModel.currentOptions.expiryMillis - nowMillis;
            float unusedDays = ((float) unusedMillis) / ((float) 86400000L);
            unusedCreditDays = (int) (unusedDays * groupModel.currentOptions.dailyTokens);
            newExpiryText = (TextView) dialogView.findViewById(R.id.txtNewExpiry);
            newExpiryText.setVisibility(View.GONE);

            costOptionsLabel = (TextView) dialogView.findViewById(R.id.txtCostOptionsLabel);
            costOptionsLabel.setText(String.format("%s %s",
                            resources.getString(R.string.iabopt_cost_options_for_group),
                            groupModel.groupName));
            costOptionsLabel.setVisibility(View.GONE);
            rb0Days = (RadioButton) dialogView.findViewById(R.id.rb0Days);
            // Each period button only rerenders, because renderCosts reads which period button is
            // checked.
            rb0Days.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    renderCosts();
                } } );
            // The 0-day option starts hidden.
            rb0Days.setVisibility(View.GONE);
            rb30Days = (RadioButton) dialogView.findViewById(R.id.rb30Days);
            rb30Days.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    renderCosts();
                } } );
            rb365Days = (RadioButton) dialogView.findViewById(R.id.rb365Days);
            rb365Days.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    renderCosts();
                } } );
            costOptionsTable = (TableLayout) dialogView.findViewById(R.id.tlCostOptions);
            costOptionsTable.setVisibility(View.GONE);

            currentOptionsText = (TextView) dialogView.findViewById(R.id.txtCurrentOptions);
            currentOptionsText.setVisibility(View.VISIBLE);
            currentOptionsText.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    currentOptionsText.setVisibility(View.GONE);
                    costOptionsTable.setVisibility(View.VISIBLE);
                    rb0Days.setVisibility(View.VISIBLE);
                    renderCosts();
                } } );

            updateMinsGroup = (RadioGroup) dialogView.findViewById(R.id.rgUpdateMins);
            rb1min = (RadioButton) dialogView.findViewById(R.id.rb1min);
            // Each interval button stores its minutes in newOptions before rerendering;
            // renderCosts then rechecks the matching button.
            rb1min.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    groupModel.newOptions.updateMins = 1;
                    renderCosts();
                } } );
            rb5min = (RadioButton) dialogView.findViewById(R.id.rb5min);
            rb5min.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    groupModel.newOptions.updateMins = 5;
                    renderCosts();
                } } );
            rb15min = (RadioButton) dialogView.findViewById(R.id.rb15min);
            rb15min.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    groupModel.newOptions.updateMins = 15;
                    renderCosts();
                } } );
            rb60min = (RadioButton) dialogView.findViewById(R.id.rb60min);
            rb60min.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    groupModel.newOptions.updateMins = 60;
                    renderCosts();
                } } );


            option1Row = (TableRow) dialogView.findViewById(R.id.trOption1);
            option2Row = (TableRow) dialogView.findViewById(R.id.trOption2);
            option3Row = (TableRow) dialogView.findViewById(R.id.trOption3);

            // The option rows start hidden, although renderCosts still fills their checkboxes and
            // token texts.
            option1Row.setVisibility(View.GONE);
            option2Row.setVisibility(View.GONE);
            option3Row.setVisibility(View.GONE);

            maxMembersText = (TextView) dialogView.findViewById(R.id.txtMaxMembers);
            maxMembersLabel = (TextView) dialogView.findViewById(R.id.txtMaxMembersLabel);
            TextView maxMembersMinus5 = (TextView) dialogView.findViewById(R.id.txtMaxMembersMinus5);
            maxMembersMinus5.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    LevActivity_Main.PageState.CostOptionsState options = groupModel.newOptions;
                    // Lowers by 5 only while the limit is above 5 and stays at least the number in
                    // use, e.g. max 15 with 9 in use becomes 10, but with 11 in use it stays 15.
                    if ((options.maxMembers > 5) && (options.maxMembers >= options.membersInUse + 5)) {
                        options.maxMembers -= 5;
                    }
                    renderCosts();
                } } );
            TextView maxMembersPlus5 = (TextView) dialogView.findViewById(R.id.txtMaxMembersPlus5);
            maxMembersPlus5.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    // Raising has no upper bound in this dialog.
                    groupModel.newOptions.maxMembers += 5;
                    renderCosts();
                } } );

            maxPlacesText = (TextView) dialogView.findViewById(R.id.txtMaxPlaces);
            maxPlacesLabel = (TextView) dialogView.findViewById(R.id.txtMaxPlacesLabel);
            TextView maxPlacesMinus5 = (TextView) dialogView.findViewById(R.id.txtMaxPlacesMinus5);
            maxPlacesMinus5.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    LevActivity_Main.PageState.CostOptionsState options = groupModel.newOptions;
                    // Same rule as for members: max 15 with 9 places in use becomes 10, with 11 in
                    // use it stays 15.
                    if ((options.maxPlaces > 5) && (options.maxPlaces >= options.placesInUse + 5)) {
                        options.maxPlaces -= 5;
                    }
                    renderCosts();
                } } );
            TextView maxPlacesPlus5 = (TextView) dialogView.findViewById(R.id.txtMaxPlacesPlus5);
            maxPlacesPlus5.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    groupModel.newOptions.maxPlaces += 5;
                    renderCosts();
                } } );

            option1CheckBox = (CheckBox) dialogView.findViewById(R.id.cbOption1);
            option1CheckBox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    // Stores 1 or 0 from the new checked state; renderCosts uses it as a
                    // multiplier on the option's cost.
                    groupModel.newOptions.option1Enabled = option1CheckBox.isChecked() ? 1 : 0;
                    renderCosts();
                } } );
            option2CheckBox = (CheckBox) dialogView.findViewById(R.id.cbOption2);
            option2CheckBox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    groupModel.newOptions.option2Enabled = option2CheckBox.isChecked() ? 1 : 0;
                    renderCosts();
                } } );
            option3CheckBox = (CheckBox) dialogView.findViewById(R.id.cbOption3);
            option3CheckBox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    groupModel.newOptions.option3Enabled = option3CheckBox.isChecked() ? 1 : 0;
                    renderCosts();
                } } );

            memberPlacesTokens
                    = (TextView) dialogView.findViewById(R.id.txtTokensMemberPlaces);
            TextView basicTokens
                    = (TextView) dialogView.findViewById(R.id.txtTokensBasic);
            option1Tokens = (TextView) dialogView.findViewById(R.id.txtTokensOption1);
            option2Tokens = (TextView) dialogView.findViewById(R.id.txtTokensOption2);
            option3Tokens = (TextView) dialogView.findViewById(R.id.txtTokensOption3);
            totalTokens = (TextView) dialogView.findViewById(R.id.txtTotalTokens);
            gbp30DaysText = (TextView) dialogView.findViewById(R.id.txtGBP30days);
            itemisedTokens = (TextView) dialogView.findViewById(R.id.txtItemisedTokens);
            // The itemised line is hidden, although renderCosts still fills it.
            itemisedTokens.setVisibility(View.GONE);

            // Sets the starting view, overriding the visibilities set above: the cost table is
            // shown and the current-options text and 0-day option are hidden before the first
            // render.
            currentOptionsText.setVisibility(View.GONE);
            costOptionsTable.setVisibility(View.VISIBLE);
            rb0Days.setVisibility(View.GONE);

            renderCosts();

            // Shown again once the first render has filled the views.
            dialog.show();

        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }
}
