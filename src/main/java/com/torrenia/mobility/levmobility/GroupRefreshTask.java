/*
 * Rebuilds the group screen from a cursor of member rows, posted as a Runnable so it runs where
 * the screen's views live. It first syncs the option toggles and the credit-expiry banner from the
 * screen state. It then clears every member section, walks the rows up to a limit, and sorts each
 * member into sections such as pending, invites, favourites, sensors, phones, email, contacts,
 * patients, web and the main list, bumping each section's counter whether or not the icon is
 * added. Finally it sets each section's title and open state from those counters. All of this
 * state lives on the shared DialogFactory and its mainScreen, so the counters must be zeroed
 * before the loop and read after it.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torrenia.mobility.grouptracker.R;

/**
 * Every step reads or writes views held by dialogFactory, so run must execute on the thread that
 * owns those views; a failure in the main pass is logged, and the trailing refresh is still
 * attempted.
 */
public class GroupRefreshTask implements java.lang.Runnable {
    /**
     * Holder of the screen, its sections and the rendering helpers; nearly all state read and
     * written by run hangs off this object.
     */
    public final DialogFactory dialogFactory;
    /**
     * Prefix for every warning and error logged by this task.
     */
    public final String Tag;
    /**
     * Member rows to render; run moves it from the first row onward and never closes it, so the
     * caller keeps ownership.
     */
    public final Cursor cursor;
    /**
     * Upper bound on row positions visited, counting rows skipped by the show-only-mine filter as
     * well as rendered ones.
     */
    public final int limit;
    /**
     * Turns the current cursor row into a member; a null result stops the loop and suppresses the
     * header refresh.
     */
    public final TaskData.GroupStore groupStore;

    public GroupRefreshTask(DialogFactory dialogFactory, String tag, Cursor cursor, int limit, TaskData.GroupStore taskStore) {
        this.dialogFactory = dialogFactory;
        this.Tag = tag;
        this.cursor = cursor;
        this.limit = limit;
        this.groupStore = taskStore;
    }

    @Override
    public void run() {
        // Without a main activity there is nothing to draw into, so the whole refresh, including
        // the trailing sectionL refresh, is skipped.
        if (DialogFactory.getApp(this.dialogFactory).mainActivity == null) {
            return;
        }

        try {
        // Kept in a local because it also decides later whether a member without a user id still
        // lands in the main section.
        boolean refreshLocationSensors = this.dialogFactory.mainScreen.showAll == true;
            this.dialogFactory.mainScreen.optionsPanel.showAllRow.toggle.setChecked(refreshLocationSensors);
        boolean root = this.dialogFactory.mainScreen.rootMode;
            // Outside root mode the credit banner shows a relative "expires in" text; in root mode
            // it shows the formatted date instead.
            boolean refreshNotRoot = ! root;
            this.dialogFactory.mainScreen.group.controls.rootToggle.setChecked(root);
            this.dialogFactory.mainScreen.optionsPanel.rootRow.toggle.setChecked(this.dialogFactory.mainScreen.rootMode);


            LayoutInflater myPendingLayoutInflater = LayoutInflater.from(DialogFactory.getContext(this.dialogFactory));

            // removeAllViewsInLayout drops children without itself requesting a layout pass, so
            // the addView calls and the invalidate and requestLayout calls further down are what
            // bring the screen up to date.
            this.dialogFactory.sectionL.iconContainer.removeAllViewsInLayout();
            this.dialogFactory.sectionL.getClass();

            this.dialogFactory.memberFooter.content.removeAllViewsInLayout();
            this.dialogFactory.memberFooter.count = 0;
            this.dialogFactory.alarmTile.content.removeAllViewsInLayout();
            this.dialogFactory.alarmTile.count = 0;
            this.dialogFactory.cellularItem.content.removeAllViewsInLayout();
            this.dialogFactory.cellularItem.count = 0;
            this.dialogFactory.locationTile.content.removeAllViewsInLayout();
            this.dialogFactory.locationTile.count = 0;
            this.dialogFactory.historyTile.content.removeAllViewsInLayout();
            this.dialogFactory.historyTile.count = 0;
            this.dialogFactory.alertItem.content.removeAllViewsInLayout();
            this.dialogFactory.alertItem.count = 0;
            this.dialogFactory.batteryItem.content.removeAllViewsInLayout();
            this.dialogFactory.batteryItem.count = 0;
            this.dialogFactory.bikeTile.content.removeAllViewsInLayout();
            this.dialogFactory.bikeTile.count = 0;
            this.dialogFactory.locationItem.firstContent.removeAllViewsInLayout();
            this.dialogFactory.locationItem.secondContent.removeAllViewsInLayout();
            this.dialogFactory.locationItem.thirdContent.removeAllViewsInLayout();
            this.dialogFactory.locationItem.fourthContent.removeAllViewsInLayout();
            // The sensor section has one total counter plus one counter per sensor subtype, and
            // all five must start at zero because the loop only increments them.
            this.dialogFactory.locationItem.count = this.dialogFactory.locationItem.firstCount =  this.dialogFactory.locationItem.secondCount=  this.dialogFactory.locationItem.thirdCount =  this.dialogFactory.locationItem.fourthCount = 0;
            this.dialogFactory.sectionA.content.removeAllViewsInLayout();
            this.dialogFactory.sectionA.count = 0;

            // Managers get a newline plus a "click to fix" hint appended to every credit message;
            // others get an empty suffix.
            String message = this.dialogFactory.mainScreen.canManage() ? (String.format("\n(%s)", DialogFactory.getResources(this.dialogFactory).getString(R.string.toast_click_to_fix))) : "";
            String text = DialogFactory.getAppData(this.dialogFactory).formatTimestamp(this.dialogFactory.mainScreen.group.credit.expiresAt, "??:??", "HH:mm", "MMM dd");
            // Starts from the button's current text, so when there is no expiry date the text set
            // below is the one already shown.
            String message1 = this.dialogFactory.toggleButton.getText().toString();

            boolean inSnoozeTime, expired = false;
            // A group without an expiry date never shows the credit banner; inSnoozeTime and
            // expired both stay false, so the later visibility checks hide it again.
            if (this.dialogFactory.mainScreen.group.credit.expiresAt == null) {
                this.dialogFactory.toggleButton.setVisibility(View.GONE);
                inSnoozeTime = false;

            }
            else {
                long creditsMillis = this.dialogFactory.mainScreen.group.credit.expiresAt.getTime();
                // True when the expiry falls before the moment warningDays ahead of now, so the
                // banner appears during the warning window as well as after expiry.
                inSnoozeTime =  creditsMillis < DialogFactory.getAppData(this.dialogFactory).toDate(DialogFactory.getAppData(this.dialogFactory).offsetFromNow(DialogFactory.getApp(this.dialogFactory).warningDays)).getTime();

                // Compared against the current time in milliseconds; an expiry exactly equal to
                // now is not yet treated as expired.
                boolean expiredNow = (creditsMillis < DialogFactory.getAppData(this.dialogFactory).now());
                if (expiredNow) {
                    String str1 = DialogFactory.getResources(this.dialogFactory).getString(R.string.toast_group_credit_expired);
                    // Expired text takes the form "<expired label> <formatted time><hint>", with
                    // the hint present only for managers.
                    message1 = String.format("%s %s%s", str1, text, message);
                    expired = true;
                } else {
                    boolean showRelative = refreshNotRoot;
                    String str1;
                    if (showRelative) {
                        str1 = DialogFactory.getResources(this.dialogFactory).getString(R.string.toast_group_credit_expires_in);
                        String re = DialogFactory.getAppData(this.dialogFactory).formatRelative(creditsMillis);
                        // Minus signs are stripped from the relative text, so a relative text
                        // carrying a leading "-" is shown without it.
                        String str2 = re.replace("-", "");
                        message1 = String.format("%s %s%s", str1, str2, message);
                    } else {
                        str1 = DialogFactory.getResources(this.dialogFactory).getString(R.string.toast_group_credit_expires);
                        message1 = String.format("%s %s%s", str1, text, message);
                    }
                }
            }

            // Written in every case; when expiresAt is null this re-applies the button's existing
            // text.
            DialogFactory.getApp(this.dialogFactory).setToggleText(this.dialogFactory.toggleButton, message1);

            // The banner is shown only inside the warning window or after expiry; otherwise it is
            // hidden.
            if (inSnoozeTime || expired) {
                this.dialogFactory.toggleButton.setVisibility(View.VISIBLE);
            }
            else {
                this.dialogFactory.toggleButton.setVisibility(View.GONE);
            }

            // Cleared so that after the loop a non-null value proves this run saw the user's own
            // row with a user id.
            this.dialogFactory.mainScreen.myIconLayout = null;

            // With an empty cursor the sections stay cleared, the header and title block below is
            // skipped, and only the invalidate and scroll at the end run.
            if ((this.cursor.moveToFirst())) {
                // Zero-based row position; it also becomes each rendered member's position.
                int memberNum = 0;
                // section headers are only refreshed when no row failed to read
                boolean membersRead = true;
                do {
                    // Checked before reading, so at most limit row positions are visited; with
                    // limit 3, rows at positions 0, 1 and 2 are handled and position 3 stops the
                    // loop without being read.
                    if (memberNum >=  this.limit) {
                        break;
                    }
                    // A row that cannot be read ends the loop early, and membersRead then keeps
                    // the stale-looking partial counts from reaching the section titles.
                    TaskData.GroupStore.GroupMember member = this.groupStore.readMember(this.cursor);
                    if (member == null) {
                        membersRead = false;
                        break;
                    }
                    boolean isMyEntry = this.dialogFactory.mainScreen.isSelf(member.userId);
                    // My own row with a request is my membership still waiting for my answer.
                    if (isMyEntry) this.dialogFactory.mainScreen.memberActive = member.request == null;
                    // Filtered rows still advance memberNum, so they use up the limit: with limit
                    // 3 and the own row at position 3 behind three other rows, the loop stops
                    // before reaching it.
                    if (this.dialogFactory.mainScreen.showOnlyMine() && !isMyEntry) {
                        if (( this.cursor.moveToNext())) {
                            memberNum++;
                            continue;
                        } else {
                            break;
                        }
                    }
                    // Records the cursor position, which counts skipped rows, so positions can
                    // have gaps when the show-only-mine filter is on.
                    member.position = memberNum;

                    // Custom view mode picks between short-superwide, short and wide icon layouts;
                    // otherwise the standard member icon layout is used.
                    LinearLayout myPendingLayout = (LinearLayout)((this.dialogFactory.mainScreen.customViewMode
                                ? this.dialogFactory.mainScreen.shortIcons
                                    ?  this.dialogFactory.mainScreen.superWideIcons
                                    ? myPendingLayoutInflater.inflate(R.layout.select_member_icon_shortsuperwide, null)
                                    : myPendingLayoutInflater.inflate(R.layout.select_member_icon_short, null)
                                : myPendingLayoutInflater.inflate(R.layout.select_member_icon_wide, null)
                            : myPendingLayoutInflater.inflate(R.layout.select_member_icon, null)));

                    Lev_ThisApplication.GroupItem myPendingData = this.dialogFactory.createTrackingData(member);
                    // Holds the width flag passed to the self icon below; the reassignments later
                    // in this iteration give it the same superWideIcons value.
                    boolean addedWide = this.dialogFactory.mainScreen.superWideIcons;

                    // Starts true when the member has a sensor; expanded sections that take this
                    // member set it false, and the final value decides main-section placement for
                    // members without a user id.
                    boolean checkAddress = (DialogFactory.getAppData(this.dialogFactory).valueOrDefault(myPendingData.member.sensorId, "").length() > 0) || myPendingData.member.hasSensor();
                    // Rendered with the initial checkAddress value, before any section has claimed
                    // the member.
                    this.dialogFactory.renderMemberIcon(false, false, addedWide, checkAddress, myPendingLayout, myPendingData);

                    // Rows without a user id are invites or plain entries; rows with one are real
                    // members, active or pending.
                    if (member.userId == null) {
                        if (member.request != null) {
                            // Invites are counted and always get an icon, regardless of whether
                            // the invites section is expanded.
                            this.dialogFactory.alarmTile.count++;
                            LinearLayout l2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_shortsuperwide, null);
                            this.dialogFactory.renderMemberIcon(false, false, true, checkAddress, l2, myPendingData);
                            this.dialogFactory.alarmTile.content.addView(l2);
                        }
                    } else {

                        // Active members reach the favourites section only when marked favourite;
                        // the icon is built only if that section is expanded, but the counter
                        // always grows.
                        if (member.request == null) {
                            if (member.isFavourite()) {

                                    this.dialogFactory.alertItem.count++;

                                    if (this.dialogFactory.alertItem.expanded) {
                                    LinearLayout l2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_max, null);

                                    this.dialogFactory.renderMemberIcon(false, true, addedWide, checkAddress, l2, myPendingData);
                                    this.dialogFactory.alertItem.content.addView(l2);
                                }
                            }
                        } else {
                            // Pending requests are counted and always get an icon, like invites.
                            this.dialogFactory.memberFooter.count++;

                            LinearLayout l2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_shortsuperwide, null);
                            this.dialogFactory.renderMemberIcon(false, false, true, checkAddress, l2, myPendingData);
                            addedWide = this.dialogFactory.mainScreen.superWideIcons;
                            this.dialogFactory.memberFooter.content.addView(l2);

                            if (isMyEntry) {
                                    // A separate icon is inflated because a view can have only one
                                    // parent; the first one already sits in the pending section,
                                    // and this one is kept for the user's own pending row after
                                    // the loop.
                                    l2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_shortsuperwide, null);
                                    this.dialogFactory.renderMemberIcon(false, false, true, checkAddress, l2, myPendingData);
                                    this.dialogFactory.mainScreen.myPendingIconLayout = l2;
                                    addedWide = this.dialogFactory.mainScreen.superWideIcons;

                            }
                        }

                        if (isMyEntry) {

                                // The large icon for the user's own row is only stored here; the
                                // post-loop step decides whether it goes into sectionL.
                                LinearLayout l2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_max, null);

                                this.dialogFactory.renderMemberIcon(false, true, addedWide, checkAddress, l2, myPendingData);
                                this.dialogFactory.mainScreen.myIconLayout = l2;
                        }
                    }

                    // Same sensor test as checkAddress; sensor members are counted even when the
                    // section is collapsed.
                    if ((DialogFactory.getAppData(this.dialogFactory).valueOrDefault(myPendingData.member.sensorId, "").length() > 0) || myPendingData.member.hasSensor()) {
                        this.dialogFactory.locationItem.count++;
                        if (this.dialogFactory.locationItem.expanded) {

                                LinearLayout sel2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_shortsuperwide, null);
                                this.dialogFactory.renderMemberIcon(false, false, true, true, sel2, myPendingData);
                                // Sensor types 1 to 4 each feed one sub-container and counter; any
                                // other type is counted in the total but its rendered icon is not
                                // added anywhere.
                                if (myPendingData.member.sensorType == 1) {
                                    this.dialogFactory.locationItem.firstCount++;
                                    this.dialogFactory.locationItem.firstContent.addView(sel2);
                                }
                                if (myPendingData.member.sensorType == 2){
                                    this.dialogFactory.locationItem.secondCount++;
                                    this.dialogFactory.locationItem.secondContent.addView(sel2);
                                }
                                if (myPendingData.member.sensorType == 3) {
                                    this.dialogFactory.locationItem.thirdCount++;
                                    this.dialogFactory.locationItem.thirdContent.addView(sel2);
                                }
                                if (myPendingData.member.sensorType == 4) {
                                    this.dialogFactory.locationItem.fourthCount++;
                                    this.dialogFactory.locationItem.fourthContent.addView(sel2);
                                }
                                // Marks the member as already shown in an expanded section, which
                                // keeps a member without a user id out of the main section unless
                                // showAll is on.
                                checkAddress = false;
                        }
                    }
                    // firstNonNull turns a missing phone into an empty string so length() can be
                    // called; this value is reused for the contacts check below.
                    String address2 = (String) this.dialogFactory.firstNonNull(myPendingData.member.phone, "");

                    if ((address2.length() > 0) || myPendingData.member.hasPhone()) {
                        this.dialogFactory.cellularItem.count++;
                        if (this.dialogFactory.cellularItem.expanded) {

                                LinearLayout sel2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_contacts, null);
                                this.dialogFactory.renderContactIcon(false, false, sel2, myPendingData, true, false, false, false, false);
                                this.dialogFactory.cellularItem.content.addView(sel2);
                                checkAddress = false;
                        }
                    }
                    String address3 = (String) this.dialogFactory.firstNonNull(myPendingData.member.email, "");

                    if ((address3.length() > 0) || myPendingData.member.hasEmail()) {
                        this.dialogFactory.locationTile.count++;
                        if (this.dialogFactory.locationTile.expanded) {

                                LinearLayout sel2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_contacts, null);
                                this.dialogFactory.renderContactIcon(false, false, sel2, myPendingData, false, true, false, false, false);
                                this.dialogFactory.locationTile.content.addView(sel2);
                                checkAddress = false;
                        }
                    }

                    // A member counts as a contact with a phone, an email or the contact flag, so
                    // one member can appear in phones, email and contacts at once.
                    if (((address2.length() > 0)) || ((address3.length() > 0)) || myPendingData.member.hasContact()) {

                        this.dialogFactory.bikeTile.count++;
                        if (this.dialogFactory.bikeTile.expanded) {

                                LinearLayout l2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_contacts_small, null);
                                this.dialogFactory.renderContactIcon(false, false, l2, myPendingData, false, false, false, true, false);
                                this.dialogFactory.bikeTile.content.addView(l2);
                                checkAddress = false;
                        }
                    }

                    // Patients are only entries with neither user id nor request, i.e. the same
                    // rows that are not invites or members.
                    if (myPendingData.member.userId == null && myPendingData.member.request == null
                            && ((((String) this.dialogFactory.firstNonNull(myPendingData.member.patientId, "")).length() > 0) || myPendingData.member.isPatient())) {
                        this.dialogFactory.batteryItem.count++;
                        if (this.dialogFactory.batteryItem.expanded) {
                                LinearLayout l2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_contacts_small, null);
                                this.dialogFactory.renderContactIcon(false, false, l2, myPendingData, false, false, false, false, true);
                                this.dialogFactory.batteryItem.content.addView(l2);
                                checkAddress = false;
                        }
                    }

                    // address2 is reused here for the web address, after the phone value has
                    // served the contacts check.
                    address2 = (String) this.dialogFactory.firstNonNull(myPendingData.member.webAddress, "");

                    if ((address2.length() > 0) || myPendingData.member.hasWeb()) {
                        this.dialogFactory.historyTile.count++;
                        if (this.dialogFactory.historyTile.expanded) {

                                LinearLayout sel2 = (LinearLayout) myPendingLayoutInflater.inflate(R.layout.select_member_icon_web_large, null);
                                this.dialogFactory.renderContactIcon(false, false, sel2, myPendingData, false, false, true, false, false);
                                this.dialogFactory.historyTile.content.addView(sel2);
                                checkAddress = false;
                        }
                    }

                    if (isMyEntry) {

                            // The user's own entry becomes the shared app state and group session;
                            // with several own rows the last one wins.
                            this.dialogFactory.appState = myPendingData;
                            this.dialogFactory.mainScreen.groupSession = myPendingData;

                    }

                    // Entries without a user id join the main section only when showAll is on or
                    // no expanded section took them; for example, a sensor entry with the sensors
                    // section collapsed still lands here, but one shown under an expanded sensors
                    // section does not.
                    if (member.userId == null) {
                        if (member.request == null && (refreshLocationSensors || ((checkAddress)))) {
                            this.dialogFactory.sectionA.count++;
                            if (this.dialogFactory.sectionA.expanded) {
                                this.dialogFactory.sectionA.content.addView(myPendingLayout);
                            }
                        }
                    } else if (member.request == null) {
                        // Every active member (user id, no request) is counted in the main
                        // section, even when it was also shown elsewhere.
                        this.dialogFactory.sectionA.count++;
                        if (this.dialogFactory.sectionA.expanded) {
                            this.dialogFactory.sectionA.content.addView(myPendingLayout);
                        }
                    }
                    // memberNum grows only when another row exists, so after the loop it equals
                    // the last position visited.
                    if (( this.cursor.moveToNext())) {
                        memberNum++;
                    } else {
                        break;
                    }

                } while (true);

                // Everything from here to renderGroupHeaders runs only when every visited row was
                // read.
                if (membersRead) {

            this.dialogFactory.getClass();

            // A user who has not yet accepted sees no member lists: every section's views are
            // removed, but the counters stay, so titles still carry the counts.
            if ( this.dialogFactory.mainScreen.memberActive == false) {
                this.dialogFactory.memberFooter.content.removeAllViewsInLayout();
                this.dialogFactory.alarmTile.content.removeAllViewsInLayout();
                this.dialogFactory.cellularItem.content.removeAllViewsInLayout();
                this.dialogFactory.locationTile.content.removeAllViewsInLayout();
                this.dialogFactory.historyTile.content.removeAllViewsInLayout();
                this.dialogFactory.alertItem.content.removeAllViewsInLayout();
                this.dialogFactory.batteryItem.content.removeAllViewsInLayout();
                this.dialogFactory.bikeTile.content.removeAllViewsInLayout();
                this.dialogFactory.locationItem.firstContent.removeAllViewsInLayout();
                this.dialogFactory.locationItem.secondContent.removeAllViewsInLayout();
                this.dialogFactory.locationItem.thirdContent.removeAllViewsInLayout();
                this.dialogFactory.locationItem.fourthContent.removeAllViewsInLayout();
                this.dialogFactory.sectionA.content.removeAllViewsInLayout();
            }

                // Only set when the user's own row with a user id was visited in this run.
                if (this.dialogFactory.mainScreen.myIconLayout != null) {
                    // An active user's large icon goes into sectionL, and the accept and reject
                    // controls are hidden.
                    if (this.dialogFactory.mainScreen.memberActive) {
                        this.dialogFactory.sectionL.iconContainer.addView(this.dialogFactory.mainScreen.myIconLayout);
                        this.dialogFactory.memberFooter.activeView.setVisibility(View.VISIBLE);
                        this.dialogFactory.memberFooter.acceptToggle.setVisibility(View.GONE);
                        this.dialogFactory.memberFooter.rejectToggle.setVisibility(View.GONE);
                    } else {
                        // For a pending user, the footer was just emptied above, so the pending
                        // icon becomes its only entry, next to the accept and reject controls.
                        if (this.dialogFactory.mainScreen.myPendingIconLayout != null) {
                            this.dialogFactory.memberFooter.content.addView(this.dialogFactory.mainScreen.myPendingIconLayout);
                        } else {
                            String str1 = String.format(DialogFactory.getApp(this.dialogFactory).logLocale, "problem MyPendingLayoutIcon == null group(%d %s)",
                                                this.dialogFactory.mainScreen.group.groupId, this.dialogFactory.mainScreen.group.groupName);
                                DialogFactory.getApp(this.dialogFactory).logWarning(this.Tag, str1);

                            }
                            this.dialogFactory.memberFooter.activeView.setVisibility(View.GONE);
                            this.dialogFactory.memberFooter.acceptToggle.setVisibility(View.VISIBLE);
                            this.dialogFactory.memberFooter.rejectToggle.setVisibility(View.VISIBLE);

                    }
                    // The state toggle mirrors a bit test on the group flags, and its style is
                    // then chosen from the resulting checked state.
                    this.dialogFactory.sectionL.stateToggle.setChecked(Lev_ThisApplication.hasBit(this.dialogFactory.mainScreen.group.flags, 3583));

                    DialogFactory.getApp(this.dialogFactory).mainActivity.styleToggle(this.dialogFactory.sectionL.stateToggle, this.dialogFactory.sectionL.stateToggle.isChecked() ? DialogFactory.getApp(this.dialogFactory).styles.toggleOn : DialogFactory.getApp(this.dialogFactory).styles.toggleOff);
                }

            String title = "";
            // With showCounts on, 5 entries in the main section and 3 enabled give "title (3+2)";
            // 3 and 3 give "title (3)"; an empty section gets no count.
            int numberWaiting = this.dialogFactory.sectionA.count;
            int numberEnabled = this.dialogFactory.mainScreen.group.enabledCount;
            // Staff mode takes priority over users mode; otherwise the generic members label is
            // used.
            title = DialogFactory.getApp(this.dialogFactory).staffMode ? DialogFactory.getResources(this.dialogFactory).getString(R.string.section_staff) : DialogFactory.getResources(this.dialogFactory).getString(DialogFactory.getApp(this.dialogFactory).usersMode ?  R.string.section_users : R.string.section_members);

            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    if (numberEnabled == numberWaiting) {
                        title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", title,
                                numberWaiting);

                    } else {
                        title = String.format(DialogFactory.getApp(this.dialogFactory).locale,"%s (%d+%d)", title,
                               numberEnabled, numberWaiting - numberEnabled);

                    }
                } else {

                    DialogFactory.getApp(this.dialogFactory).getClass();

                }
            }
            this.dialogFactory.sectionA.setTitle(title);


            // Pending count; from here on numberWaiting is reused for each section in turn.
            numberWaiting = this.dialogFactory.memberFooter.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale,"%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_pending),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_pending);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_pending);
            }

            this.dialogFactory.memberFooter.setTitle(title);

            // Pending requests open the footer only for managers; when there are none it is always
            // collapsed.
            if (numberWaiting > 0) {
                if (this.dialogFactory.mainScreen.canManage()) {

                        this.dialogFactory.memberFooter.expand();
                }
            }
            else {


                    this.dialogFactory.memberFooter.collapse();
            }


            numberWaiting = this.dialogFactory.alarmTile.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_invites),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title =  DialogFactory.getResources(this.dialogFactory).getString(R.string.section_invites);
                }
            }
            else {
                title =  DialogFactory.getResources(this.dialogFactory).getString(R.string.section_invites);
            }
            this.dialogFactory.alarmTile.setTitle(title);

            // With invites and a manager, the section opens when no other section is open or it is
            // already expanded, and stays collapsed when another section holds the screen.
            if (numberWaiting > 0) {
                if (this.dialogFactory.mainScreen.canManage()) {
                    this.dialogFactory.alarmTile.content.setVisibility(View.VISIBLE);
                    if (!(this.dialogFactory.allSectionsClosed()) && !(this.dialogFactory.alarmTile.expanded)) {
                        this.dialogFactory.alarmTile.collapse();
                    }
                    else {
                        this.dialogFactory.alarmTile.expand();
                    }
                }
            }
            else {
                // With no invites the section is collapsed in both branches.
                if (this.dialogFactory.sectionA.expanded) {
                    this.dialogFactory.alarmTile.collapse();
                }
                else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    this.dialogFactory.alarmTile.collapse();
                }
            }

            // Phones, email, web, favourites, patients, contacts and sensors follow the same
            // pattern: label plus "(n)" when counts are on and n is above zero, plain label
            // otherwise.
            numberWaiting = this.dialogFactory.cellularItem.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_phones),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_phones);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_phones);
            }
            this.dialogFactory.cellularItem.setTitle(title);


            numberWaiting = this.dialogFactory.locationTile.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_email),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_email);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_email);
            }
            this.dialogFactory.locationTile.setTitle(title);




            numberWaiting = this.dialogFactory.historyTile.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_web),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_web);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_web);
            }
            this.dialogFactory.historyTile.setTitle(title);



            // The map and places title counts views actually present in deviceSection, which this
            // task never clears or fills, unlike the counters used elsewhere.
            int totalGroups = this.dialogFactory.deviceSection.content.getChildCount();

            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (totalGroups > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s+%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_map), DialogFactory.getResources(this.dialogFactory).getString(R.string.section_places),
                            totalGroups);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s+%s", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_map), DialogFactory.getResources(this.dialogFactory).getString(R.string.section_places));
                }
            }
            else {
                title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s+%s", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_map), DialogFactory.getResources(this.dialogFactory).getString(R.string.section_places));
            }

            this.dialogFactory.deviceSection.setTitle(title);


            numberWaiting = this.dialogFactory.alertItem.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_favourites),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_favourites);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_favourites);
            }
            this.dialogFactory.alertItem.setTitle(title);



            numberWaiting = this.dialogFactory.batteryItem.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_patients),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_patients);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_patients);
            }
            this.dialogFactory.batteryItem.setTitle(title);



            numberWaiting = this.dialogFactory.bikeTile.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_contacts),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_contacts);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_contacts);
            }
            this.dialogFactory.bikeTile.setTitle(title);
            numberWaiting = this.dialogFactory.locationItem.count;
            if (DialogFactory.getApp(this.dialogFactory).showCounts) {
                if (numberWaiting > 0) {
                    title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%s (%d)", DialogFactory.getResources(this.dialogFactory).getString(R.string.section_sensors),
                            numberWaiting);
                } else {
                    DialogFactory.getApp(this.dialogFactory).getClass();
                    title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_sensors);
                }
            }
            else {
                title = DialogFactory.getResources(this.dialogFactory).getString(R.string.section_sensors);
            }

            this.dialogFactory.locationItem.setTitle(title);

            // Each sensor subtype toggle shows its count as text; textOn and textOff only take
            // effect on a checked-state change, so setText puts the number up at once.
            title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%d", this.dialogFactory.locationItem.firstCount);
            (DialogFactory.SensorSection.getToggleN(this.dialogFactory.locationItem)).setTextOff(title);
            (DialogFactory.SensorSection.getToggleN(this.dialogFactory.locationItem)).setTextOn(title);
            (DialogFactory.SensorSection.getToggleN(this.dialogFactory.locationItem)).setText(title);
            title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%d", this.dialogFactory.locationItem.secondCount);
            (DialogFactory.SensorSection.getToggleO(this.dialogFactory.locationItem)).setTextOff(title);
            (DialogFactory.SensorSection.getToggleO(this.dialogFactory.locationItem)).setTextOn(title);
            (DialogFactory.SensorSection.getToggleO(this.dialogFactory.locationItem)).setText(title);
            title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%d", this.dialogFactory.locationItem.thirdCount);
            (DialogFactory.SensorSection.getToggleP(this.dialogFactory.locationItem)).setTextOff(title);
            (DialogFactory.SensorSection.getToggleP(this.dialogFactory.locationItem)).setTextOn(title);
            (DialogFactory.SensorSection.getToggleP(this.dialogFactory.locationItem)).setText(title);
            title = String.format(DialogFactory.getApp(this.dialogFactory).locale, "%d", this.dialogFactory.locationItem.fourthCount);
            (DialogFactory.SensorSection.getToggleQ(this.dialogFactory.locationItem)).setTextOff(title);
            (DialogFactory.SensorSection.getToggleQ(this.dialogFactory.locationItem)).setTextOn(title);
            (DialogFactory.SensorSection.getToggleQ(this.dialogFactory.locationItem)).setText(title);

            // A pending user gets every section hidden except the expanded footer, and the member
            // panel is hidden with it.
            if (this.dialogFactory.mainScreen.memberActive == false) {
                this.dialogFactory.hideAllSections();
                this.dialogFactory.memberFooter.expand();
                this.dialogFactory.mainScreen.group.controls.memberPanel.setVisibility(View.GONE);
            }
            else {
                this.dialogFactory.mainScreen.group.controls.memberPanel.setVisibility(View.VISIBLE);
                // For an active user the default sections are re-rendered only when the options
                // panel is open or pinned; otherwise the current arrangement is left alone.
                if (this.dialogFactory.mainScreen.optionsPanel.isOpen() == false) {
                    if (this.dialogFactory.mainScreen.optionsPanel.isPinned() == false) {
                    }
                    else {
                        this.dialogFactory.renderDefaultSections();
                    }
                }
                else {
                    this.dialogFactory.renderDefaultSections();
                }
            }
            // The member button works only for an active member, using the memberActive value left
            // by the loop or an earlier run.
            this.dialogFactory.mainScreen.group.controls.memberButton.setEnabled(this.dialogFactory.mainScreen.memberActive);

            // Repeats the earlier hide rule after the section changes above.
            if (inSnoozeTime || expired) {
            }
            else {
                this.dialogFactory.toggleButton.setVisibility(View.GONE);
            }

            // sectionL may have gained the user's icon above, so it is redrawn before the group
            // headers are rendered.
            this.dialogFactory.sectionL.iconContainer.invalidate();
            this.dialogFactory.renderGroupHeaders();
                }
            }
            // Runs whether or not the cursor had rows; the page is scrolled back to the top after
            // every successful pass.
            this.dialogFactory.headerLayout.invalidate();
            this.dialogFactory.mainScreen.pageScroller.scrollTo(0,0);
        } catch (Exception e) {
            // Any failure in the main pass is logged; only if that logging itself throws is a
            // second log attempted and the trailing refresh skipped.
            try {
                DialogFactory.getApp(this.dialogFactory).logError(this.Tag.concat("vroot.post.run inner: "), e);
            } catch (Exception ex) {
                DialogFactory.getApp(this.dialogFactory).logError(this.Tag.concat("vroot.post.run: "), ex);
                return;
            }
        }

        // Runs after the main pass even when it failed and was logged, so sectionL is refreshed
        // and the footer re-laid out in either case.
        try {
            this.dialogFactory.sectionL.refresh();
            this.dialogFactory.footerLayout.requestLayout();
        } catch (Exception e) {
            DialogFactory.getApp(this.dialogFactory).logError(this.Tag.concat("vroot.post.run: "), e);

        }
    }
}
