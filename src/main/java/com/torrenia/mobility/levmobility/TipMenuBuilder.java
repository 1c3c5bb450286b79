/*
 * Constructing the builder readies the main activity for a dialog and creates an empty
 * TipMenuDialog, and show() fills that holder with the dialog and its views. show reads the
 * current page state once. With no page, or a page without a fragment, there are no group
 * sections, so every tip pointing at a group menu or Me section button is hidden and no page
 * target is written. Each tip row is wired by tip(). Right after that, the same page button is
 * stored in a matching field of the page state. show returns the holder kept in tips, which every
 * listener made here also holds.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import app.ui.AlertDialogWrapper;

/**
 * Builds and shows the tip menu, whose views TipMenuDialog holds and whose listeners run the tips:
 * each tip closes the menu, opens the group menu and points at a button of the current page (its
 * group menu, DialogFactory.GroupMenuSection, or its Me section), then presses it. The builder
 * hands those buttons to the page state's menu targets; a tip whose button the page lacks (no
 * group page shows) is left out. The last row keeps whether the tips are offered.
 */
public class TipMenuBuilder {
    public static final String TAG = "Dialog_TipMenu";
    public final LevActivity_Main main;
    public final TipMenuDialog tips;

    public TipMenuBuilder(LevActivity_Main main) {
        this.main = main;
        main.prepareForDialog();
        tips = new TipMenuDialog();
    }

    public TipMenuDialog show() {
        final String tag = TAG.concat(".show: ");
        TipMenuDialog t = tips;
        LevActivity_Main.PageState page = main.pageState;
        // sections is null unless both page and its fragment exist. Because menu and me come from
        // sections, a non-null menu or me also means page is non-null, which the page-field writes
        // below rely on.
        DialogFactory sections = (page != null && page.fragment != null) ? page.fragment.groupSections : null;
        t.menuHolder = page;

        t.dialog = new AlertDialogWrapper(main, R.layout.dialog_tip_menu);
        View view = t.dialog.contentView;
        t.dialog.builder.setTitle(null);
        t.dialog.builder.setView(view);
        // Each button gets null text but keeps a listener that holds the same holder t.
        t.dialog.builder.setPositiveButton(null, new DialogCloseListener(t));
        t.dialog.builder.setNegativeButton(null, new DialogCancelListener(t));
        t.dialog.builder.setNeutralButton(null, new DialogDismissListener(t));
        t.dialog.dialog = t.dialog.builder.create();
        t.dialog.show();
        // applyStyle runs only after the dialog is shown; the content view was passed to setView,
        // so the lookups below find the views of the shown dialog.
        t.dialog.applyStyle(null);

        t.tipRoot = view;
        t.tipContainer = (LinearLayout) view.findViewById(R.id.llTipMenu);
        t.tipTitle = (TextView) view.findViewById(R.id.tvTitleText);
        t.tipTitle.setText(main.resources.getString(R.string.main_menu_tips));
        // Tapping the title row works as a dismiss.
        view.findViewById(R.id.llTitleRow).setOnClickListener(new DismissClickListener(t));
        t.tipSection = (LinearLayout) view.findViewById(R.id.llTipSection);
        t.tipLabel = (TextView) view.findViewById(R.id.txtTipLabel);
        t.avatarView = (ImageView) view.findViewById(R.id.imgTipAvatar);
        t.secondAvatarView = (ImageView) view.findViewById(R.id.imgTipAvatar2);
        t.unreadToggle = (ToggleButton) view.findViewById(R.id.tbTipUnread);
        // With no page state the tip section is hidden and the refresh is skipped; otherwise
        // ButtonRefreshRunnable runs at once on this thread, not posted.
        t.tipSection.setVisibility(page != null ? View.VISIBLE : View.GONE);
        if (page != null) new ButtonRefreshRunnable(t).run();

        DialogFactory.GroupMenuSection menu = sections != null ? sections.actionItem : null;
        DialogFactory.DeviceItemView me = sections != null ? sections.sectionL : null;
        // For example, with menu null, tbAddMember is GONE and page.memberMenu.detailsToggle is
        // left as it was; with menu present it becomes visible and the page field gets
        // menu.addMemberButton.
        t.addMemberToggle = tip(view, R.id.tbAddMember, new AddMemberClickListener(t, tag), menu == null ? null : menu.addMemberButton);
        if (menu != null) page.memberMenu.detailsToggle = menu.addMemberButton;
        t.addPlaceToggle = tip(view, R.id.tbAddPlace, new AddPlaceClickListener(t, tag), menu == null ? null : menu.addPlaceButton);
        if (menu != null) page.toolbar.addPlaceButton = menu.addPlaceButton;
        t.groupMapToggle = tip(view, R.id.tbGroupMap, new GroupMapToggleClickListener(t, tag), menu == null ? null : menu.groupMapButton);
        if (menu != null) page.mapTip.mapToggle = menu.groupMapButton;
        t.viewModeToggle = tip(view, R.id.tbViewMode, new ViewModeClickListener(t, tag), menu == null ? null : menu.viewModeButton);
        if (menu != null) page.toolbar.tipToggle = menu.viewModeButton;
        t.absTimestampsToggle = tip(view, R.id.tbShowAbsTimestamps, new ShowAbsTimestampsClickListener(t, tag), menu == null ? null : menu.absTimestampsButton);
        if (menu != null) page.bar.toggle = menu.absTimestampsButton;
        t.groupCreditToggle = tip(view, R.id.tbGroupCredit, new GroupCreditClickListener(t, tag), menu == null ? null : menu.creditButton);
        if (menu != null) page.tipSection.tipButton = menu.creditButton;
        t.groupEditToggle = tip(view, R.id.tbGroupEdit, new GroupEditClickListener(t, tag), menu == null ? null : menu.editButton);
        if (menu != null) page.groupEditHolder.groupEditToggle = menu.editButton;
        // The Me section tips follow the same pattern with me instead of menu.
        t.gotoPlaceToggle = tip(view, R.id.tbGotoPlace, new GotoPlaceClickListener(t, tag), me == null ? null : me.sharingToggle);
        if (me != null) page.panel.hintField = me.sharingToggle;
        t.journeyToggle = tip(view, R.id.tbJourney, new JourneyClickListener(t, tag), me == null ? null : me.journeyToggle);
        if (me != null) page.tipRow.tipToggle = me.journeyToggle;
        t.trackingToggle = tip(view, R.id.tbTracking, new TrackingClickListener2(t, tag), me == null ? null : me.trackingToggle);
        if (me != null) page.trackingItem.toggle = me.trackingToggle;
        // This tip takes me.trackingToggle as its target, so it shows exactly when tbTracking
        // shows, and it writes no page field.
        t.memberMeEditToggle = tip(view, R.id.tbMemberMeEdit, new MemberMeEditClickListener(t, tag), me == null ? null : me.trackingToggle);
        // The target is the dialog's own unread toggle rather than a page button, so this tip
        // depends only on a page state existing, not on the group sections.
        t.myGroupPageToggle = tip(view, R.id.tbMyGroupPage, new MyGroupPageClickListener(t, tag), page == null ? null : t.unreadToggle);

        t.showTipMenuCheck = (CheckBox) view.findViewById(R.id.cbShowTipMenu);
        // The check starts from main.app.tmm.showTipMenu; its listener handles later changes.
        t.showTipMenuCheck.setChecked(main.app.tmm.showTipMenu);
        t.showTipMenuCheck.setOnClickListener(new ShowTipMenuClickListener(t, tag));
        // Calling show again rebuilds the dialog into this same holder.
        return t;
    }

    /** The tip's toggle with its listener; hidden when the page lacks the button it points at. */
    private static ToggleButton tip(View view, int id, View.OnClickListener listener, View target) {
        ToggleButton toggle = (ToggleButton) view.findViewById(id);
        toggle.setOnClickListener(listener);
        toggle.setVisibility(target != null ? View.VISIBLE : View.GONE);
        return toggle;
    }
}
