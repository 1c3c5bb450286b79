package com.torrenia.mobility.levmobility;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;
import com.torrenia.mobility.grouptracker.R;
import java.sql.Timestamp;

/**
 * The sections are inner classes so they can use clock, resources, app and mainScreen. Every
 * listener gets both the section and DialogFactory.this, so it can reach either one.
 */
public class DialogFactory {

    /**
     * clock supplies currentTimeMillis for the subscription expiry checks in openLinks and in the
     * menu's free tester offer.
     */
    public final Helpers.AppPreferences clock;
    public final Resources resources;
    public final Lev_ThisApplication app;

    public PageFragment mainScreen;

    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public GridLayout meSectionsGrid;

    public Lev_ThisApplication.GroupItem appState;

    public SettingsSection settingsSection;
    public LogSection logSection;
    public GroupMenuSection menuSection;
    public ActionSection actionSection;
    public AccessSection accessSection;
    public MembersSection membersSection;

    public class GroupLinksSection extends SectionBase {
        public ViewGroup container;

        public LinearLayout linksLayout;
        public LinearLayout linksDetailLayout;
        public GridLayout linksGrid;

        public RelativeLayout linksHeaderClosed;
        public TextView linksHeaderClosedText;
        public TextView linksHeaderOpenText;

        public ToggleButton linksBackButton;
        public ToggleButton linkToPublicButton;
        public ToggleButton linkToPrivateButton;
        public ToggleButton linkInviteButton;
        public ToggleButton linkRefreshButton;

        public TextView myLinksText;
        public TextView subscriptionsText;
        public TextView subscriptionKeysText;
        public TextView subscribersText;

        public LinearLayout subscriptionsLayout;
        public LinearLayout subscribersLayout;
        public LinearLayout subscriptionKeysLayout;

        public GroupLinksSection(ViewGroup container, LevActivity_Main.PageState activity) {

            // With the fixed arguments this gives "MemberIconsGrid.GroupSectionGroupLinks: ". It
            // is passed to each listener below.
            final String LTAG = String.format("%s.GroupSectionGroupLinks: ", "MemberIconsGrid");

            this.title = resources.getString(R.string.section_group_links);
            this.activity = activity;
            this.container = container;

            this.linksLayout = container.findViewById(R.id.llGroupLinksGrid);

            this.linksLayout.setVisibility(View.VISIBLE);
            this.linksLayout.setOnClickListener(new GroupLinksToggleListener(this, DialogFactory.this, LTAG));

            int screenWidth = app.getScreenWidthDp();

            this.linksDetailLayout = container.findViewById(R.id.llGroupLinksGridDetailSmall);
            // Giving the detail layout its own click listener makes it clickable. Taps on it stop
            // there instead of passing to a clickable ancestor's toggle listener.
            this.linksDetailLayout.setOnClickListener(new NoopClickListener(this, DialogFactory.this));
            this.linksDetailLayout.setVisibility(View.VISIBLE);

            // Compute the number of columns from the screen width
            this.linksGrid = container.findViewById(R.id.gridGroupLinksGridSmall);
            // Integer division gives one column per whole 104 dp of width, with the remainder
            // dropped. For example, 360 dp gives 3 columns and 600 dp gives 5.
            this.linksGrid.setColumnCount(screenWidth / 104);
            this.linksGrid.setVisibility(View.VISIBLE);

            this.linksHeaderClosed = container.findViewById(R.id.rlGroupLinksGridHeaderSmallClosed);
            this.linksHeaderClosed.setVisibility(View.VISIBLE);
            this.linksHeaderClosedText = container.findViewById(R.id.txtGroupLinksGridHeaderSmallClosed);
            this.linksHeaderClosedText.setVisibility(View.VISIBLE);
            this.linksHeaderClosedText.setText(title);
            this.linksHeaderOpenText = container.findViewById(R.id.txtGroupLinksGridHeaderSmallOpen);
            this.linksHeaderOpenText.setText(title);
            this.linksHeaderOpenText.setVisibility(View.GONE);
            // getCompoundDrawables() returns the left, top, right and bottom drawables. Element 0
            // is the left one and is null if the header has none.
            this.icon = this.linksHeaderOpenText.getCompoundDrawables()[0];
            // title is read back from the open header, which was just set to the same string
            // above. title and icon therefore both follow that header view.
            this.title = this.linksHeaderOpenText.getText().toString();

            LinearLayout llMenu = container.findViewById(R.id.llMenu);

            this.linksBackButton = container.findViewById(R.id.tbGroupLinksBack);
            this.linksBackButton.setVisibility(View.GONE);
            this.linksBackButton.setOnClickListener(new GroupLinksBackClickListener(this, DialogFactory.this, LTAG));

            this.linkToPublicButton = container.findViewById(R.id.tbLinkToPublic);
            this.linkToPrivateButton = container.findViewById(R.id.tbLinkToPrivate);
            this.linkInviteButton = container.findViewById(R.id.tbLinkInvite);
            this.linkRefreshButton = container.findViewById(R.id.tbLinkRefresh);

            this.linkToPublicButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);
            this.linkToPrivateButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);
            this.linkInviteButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);
            this.linkRefreshButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);

            this.linkToPublicButton.setOnClickListener(new LinkToPublicClickListener(this, DialogFactory.this, LTAG));
            this.linkToPrivateButton.setOnClickListener(new LinkToPrivateClickListener(this, DialogFactory.this, LTAG));
            this.linkInviteButton.setOnClickListener(new LinkInviteClickListener(this, DialogFactory.this, LTAG));
            this.linkRefreshButton.setOnClickListener(new LinkRefreshListener(this, DialogFactory.this, LTAG));

            this.myLinksText = container.findViewById(R.id.txtMyGroupLinks);
            this.myLinksText.setVisibility(View.GONE);
            this.subscriptionsText = container.findViewById(R.id.tvGroupLinkSubscriptions);
            this.subscriptionsText.setVisibility(View.VISIBLE);
            this.subscriptionKeysText = container.findViewById(R.id.tvGroupLinkSubscriptionKeys);
            this.subscriptionKeysText.setVisibility(View.VISIBLE);
            this.subscribersText = container.findViewById(R.id.tvGroupLinkSubscribers);
            this.subscribersText.setVisibility(View.VISIBLE);

            this.myLinksText.setVisibility(View.GONE);

            this.subscriptionsText.setText(resources.getString(R.string.linkgroup_subscriptions));
            this.subscriptionKeysText.setText(resources.getString(R.string.linkgroup_subscription_keys));
            this.subscribersText.setText(resources.getString(R.string.linkgroup_subscribers));

            this.subscriptionsLayout = container.findViewById(R.id.llGroupLinkSubscriptions);
            // Clears any rows left from an earlier build of this section, so building it again
            // does not repeat entries. invalidate then asks for a redraw of the emptied list.
            this.subscriptionsLayout.removeAllViewsInLayout();
            this.subscriptionsLayout.setVisibility(View.VISIBLE);
            this.subscriptionsLayout.invalidate();

            this.subscriptionKeysLayout = container.findViewById(R.id.llGroupLinkSubscriptionKeys);
            this.subscriptionKeysLayout.removeAllViewsInLayout();
            this.subscriptionKeysLayout.setVisibility(View.VISIBLE);
            this.subscriptionKeysLayout.invalidate();

            this.subscribersLayout = container.findViewById(R.id.llGroupLinkSubscribers);
            this.subscribersLayout.removeAllViewsInLayout();
            this.subscribersLayout.setVisibility(View.VISIBLE);
            this.subscribersLayout.invalidate();

            // This block must stay after the read-only settings above, because it overrides them
            // for the public, private and invite buttons. Non-owners never see those three,
            // whatever the read-only mode. The refresh button keeps only the read-only rule.
            if (activity.isOwner) {
                this.linkToPublicButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);
                this.linkToPrivateButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);
                this.linkInviteButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);
            } else {
                this.linkToPublicButton.setVisibility(View.GONE);
                this.linkToPrivateButton.setVisibility(View.GONE);
                this.linkInviteButton.setVisibility(View.GONE);
            }
        }

        // opens the Group links grid
        public void openLinks() {
            // An expired subscription does not open the links grid. It falls back to the default
            // sections and returns before setting expanded or starting the loader.
            if (activity.subscription.expiresAt < clock.currentTimeMillis()) {
                renderDefaultSections();
                return;
            }

            this.linksLayout.setVisibility(View.VISIBLE);
            this.linksDetailLayout.setVisibility(View.VISIBLE);

            setViewWidth(linksLayout, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(linksLayout, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            // openLinks and openMenu set this flag to true. The menu's collapseIfOpen reads it,
            // while the header update methods check visibility instead.
            expanded = true;

            // load the group links in the background
            PageFragment fragment = mainScreen;
            // This gives "TabPageGroup.GetMyGroupLinks: " for the loader thread.
            String linksTag = String.format("%s.GetMyGroupLinks: ", "TabPageGroup");
            // The loader runs on its own thread and gets the fragment as it is at this moment.
            // refreshView and the header update below run straight away and do not wait for the
            // links to arrive.
            new Thread(new MyGroupLinksLoader(fragment, linksTag)).start();

            activity.fragment.refreshView();

            updateLinksHeader();
        }

        // updates the Links grid header
        public void updateLinksHeader() {
            // This local shadows the field expanded and is read from the detail layout's
            // visibility, not from the flag. Both branches hide the open text, so the closed
            // header shows only while the detail layout is not visible.
            boolean expanded = (linksDetailLayout.getVisibility() == View.VISIBLE);

            if (expanded) {
                linksHeaderClosedText.setVisibility(View.GONE);
                linksHeaderClosed.setVisibility(View.GONE);

                linksHeaderOpenText.setVisibility(View.GONE);

            } else {
                linksHeaderOpenText.setVisibility(View.GONE);

                linksHeaderClosedText.setVisibility(View.VISIBLE);
                linksHeaderClosed.setVisibility(View.VISIBLE);
            }
        }
    }


    public class GroupMenuSection extends SectionBase {

        public LinearLayout menuLayout;
        public LinearLayout menuDetailLayout;
        public GridLayout menuGrid;

        public RelativeLayout menuHeaderClosed;
        public TextView menuHeaderClosedText;
        public TextView menuHeaderOpenText;

        public ToggleButton getHelpEmailButton;

        public LinearLayout freeTesterLayout;
        public ToggleButton buyFreeButton;

        public TextView groupNameText;

        public ToggleButton menuBackButton;
        public ToggleButton groupMapButton;
        public ToggleButton addPlaceButton;
        public ToggleButton addMemberButton;
        public ToggleButton inviteButton;

        public ToggleButton viewModeButton;
        public ToggleButton themeButton;
        public ToggleButton absTimestampsButton;

        public ToggleButton creditButton;
        public ToggleButton editButton;
        public ToggleButton deleteButton;

        public ToggleButton allGroupsButton;
        public ToggleButton mainMenuButton;

        public ViewGroup container;

        public GroupMenuSection(ViewGroup container, LevActivity_Main.PageState activity) {

            final String LTAG = String.format("%s.GroupSectionMenuGrid: ", "MemberIconsGrid");

            this.title = resources.getString(R.string.section_group_menu);
            this.activity = activity;
            this.container = container;

            this.menuLayout = container.findViewById(R.id.llGroupMenuGrid);

            this.menuLayout.setVisibility(View.VISIBLE);
            this.menuLayout.setOnClickListener(new GroupMenuGridClickListener(this, DialogFactory.this, LTAG));

            int screenWidth = app.getScreenWidthDp();

            this.menuDetailLayout = container.findViewById(R.id.llGroupMenuGridDetailSmall);
            this.menuDetailLayout.setOnClickListener(new NoOpMenuClickListener(this, DialogFactory.this));
            this.menuDetailLayout.setVisibility(View.VISIBLE);

            // Compute the number of columns from the screen width
            this.menuGrid = container.findViewById(R.id.gridGroupMenuGridSmall);
            // Same column rule as the links grid: 411 dp / 104 = 3 columns.
            this.menuGrid.setColumnCount(screenWidth / 104);
            this.menuGrid.setVisibility(View.VISIBLE);

            this.menuHeaderClosed = container.findViewById(R.id.rlGroupMenuGridHeaderSmallClosed);
            this.menuHeaderClosed.setVisibility(View.VISIBLE);
            this.menuHeaderClosedText = container.findViewById(R.id.txtGroupMenuGridHeaderSmallClosed);
            this.menuHeaderClosedText.setVisibility(View.VISIBLE);
            this.menuHeaderClosedText.setText(title);
            this.menuHeaderOpenText = container.findViewById(R.id.txtGroupMenuGridHeaderSmallOpen);
            this.menuHeaderOpenText.setText(title);
            this.menuHeaderOpenText.setVisibility(View.GONE);
            this.icon = this.menuHeaderOpenText.getCompoundDrawables()[0];
            this.title = this.menuHeaderOpenText.getText().toString();

            ToggleButton trackingToggle = container.findViewById(R.id.tbTracking);

            LinearLayout llGroupMenuGridDetailSmall = container.findViewById(R.id.llMenu);

            LinearLayout llGetHelp = container.findViewById(R.id.llGetHelp);

            llGetHelp.setVisibility(View.VISIBLE);

            getHelpEmailButton = container.findViewById(R.id.btnGetHelpSendEmail);
            getHelpEmailButton.setOnClickListener(new GetHelpEmailListener(this, DialogFactory.this, LTAG));

            ToggleButton getHelpDeclineButton = container.findViewById(R.id.btnGetHelpDecline);

            getHelpDeclineButton.setVisibility(View.GONE);

            freeTesterLayout = container.findViewById(R.id.llFreeTester);

            // A null expiry is set to 0L, with a matching Timestamp, before the unboxed comparison
            // below. A group with no expiry is therefore treated as already expired, and the free
            // tester offer can appear for it.
            if (mainScreen.currentPage.subscription.expiresAt == null) {
                mainScreen.currentPage.subscription.expiresAt = 0L;
                mainScreen.currentPage.subscription.expiresTimestamp =
                        new Timestamp(mainScreen.currentPage.subscription.expiresAt);
            }

            // offer the free tester item when the group runs out within a week (604800000 ms)
            if (mainScreen.currentPage.subscription.expiresAt < clock.currentTimeMillis() + 604800000L
                    && mainScreen.currentPage.isOwner && mainScreen.currentPage.subscription.purchase == null) {
                // 604800000 is 7 × 24 × 3600 × 1000. The offer needs all three conditions: expiry
                // within that window or already past, the current page owned by this user, and no
                // purchase recorded. If any one fails, the tester layout is hidden.
                freeTesterLayout.setVisibility(View.VISIBLE);

                LinearLayout buyLayout = container.findViewById(R.id.llPurchaseItemFree);

                buyLayout.setVisibility(View.GONE);

                TextView buyText = container.findViewById(R.id.txtHelpImprove);

                buyText.setText(resources.getString(R.string.iab_tester_offer_extra));

                this.buyFreeButton = container.findViewById(R.id.btnBuyFree);

                this.buyFreeButton.setOnClickListener(new BuyFreeClickListener(this, DialogFactory.this, LTAG));

                ToggleButton buyFreeDeclineButton = container.findViewById(R.id.btnBuyFreeDecline);

                buyFreeDeclineButton.setVisibility(View.GONE);
            } else {
                freeTesterLayout.setVisibility(View.GONE);
            }


            this.groupNameText = container.findViewById(R.id.txtGroupName);

            this.menuBackButton = container.findViewById(R.id.tbMenuBack);
            this.menuBackButton.setVisibility(View.GONE);

            this.menuBackButton.setOnClickListener(new MenuBackClickListener(this, DialogFactory.this, LTAG));

            this.groupMapButton = container.findViewById(R.id.tbGroupMap);
            this.groupMapButton.setVisibility(View.GONE);

            this.addPlaceButton = container.findViewById(R.id.tbAddPlace);
            // Add place is hidden only when read-only mode is on and the page is not owned. Owners
            // keep it even in read-only mode, while add member and invite follow read-only mode
            // alone.
            this.addPlaceButton.setVisibility(app.readOnlyMode && !mainScreen.currentPage.isOwner ? View.GONE : View.VISIBLE);

            this.addMemberButton = container.findViewById(R.id.tbAddMember);
            this.addMemberButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);

            this.inviteButton = container.findViewById(R.id.tbInvite);
            this.inviteButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);

            String btnLabel;
            if (app.useUserLabels) {
                btnLabel = resources.getString(R.string.menu_adduser);
            } else {
                btnLabel = resources.getString(R.string.menu_addmember);
            }

            // A ToggleButton replaces its text with textOn or textOff whenever its checked state
            // changes. Setting both to the same label keeps the button text fixed. setText then
            // shows it before any toggle.
            this.addMemberButton.setTextOff(btnLabel);
            this.addMemberButton.setTextOn(btnLabel);

            this.addMemberButton.setText(btnLabel);

            if (app.useUserLabels) {
                btnLabel = resources.getString(R.string.member_menu_invite_user);
            } else {
                btnLabel = resources.getString(R.string.member_menu_invite);
            }

            // Same fixed-label rule as the add member button, so the invite label does not change
            // when the button is toggled.
            this.inviteButton.setTextOff(btnLabel);
            this.inviteButton.setTextOn(btnLabel);

            this.inviteButton.setText(btnLabel);

            this.viewModeButton = container.findViewById(R.id.tbViewMode);
            this.themeButton = container.findViewById(R.id.tbTheme);
            this.absTimestampsButton = container.findViewById(R.id.tbShowAbsTimestamps);

            this.creditButton = container.findViewById(R.id.tbGroupCredit);

            this.creditButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);

            this.editButton = container.findViewById(R.id.tbGroupEdit);
            this.deleteButton = container.findViewById(R.id.tbGroupDelete);

            this.allGroupsButton = container.findViewById(R.id.tbAllGroups);
            this.mainMenuButton = container.findViewById(R.id.tbMainMenu);

            this.editButton.setOnClickListener(new GroupEditPermissionListener(this, DialogFactory.this, LTAG));
            this.deleteButton.setOnClickListener(new GroupDeleteClickListener(this, DialogFactory.this, LTAG));

            this.allGroupsButton.setOnClickListener(new AllGroupsClickListener(this, DialogFactory.this, LTAG));
            this.mainMenuButton.setOnClickListener(new MainMenuClickListener(this, DialogFactory.this, LTAG));

            this.creditButton.setOnClickListener(new GroupCreditClickListener2(this, DialogFactory.this, LTAG));
            this.absTimestampsButton.setOnClickListener(new AbsTimestampToggleListener(this, DialogFactory.this, LTAG));

            this.themeButton.setOnClickListener(new ThemeToggleListener(this, DialogFactory.this, LTAG));
            this.viewModeButton.setOnClickListener(new ViewModeListener(this, DialogFactory.this, LTAG));

            this.addMemberButton.setOnClickListener(new AddMemberTabClickListener(this, DialogFactory.this, LTAG));

            this.inviteButton.setOnClickListener(new InviteClickListener3(this, DialogFactory.this, LTAG));
            this.groupMapButton.setOnClickListener(new GroupMapButtonListener(this, DialogFactory.this, LTAG));
            this.addPlaceButton.setOnClickListener(new AddPlaceClickListener2(this, DialogFactory.this, LTAG));
        }

        // opens the Group Menu grid
        public void openMenu() {
            this.menuLayout.setVisibility(View.VISIBLE);
            this.menuDetailLayout.setVisibility(View.VISIBLE);

            setViewWidth(menuLayout, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(menuLayout, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            expanded = true;

            activity.fragment.refreshView();

            updateMenuHeader();
        }

        // updates the Group menu grid header
        public void updateMenuHeader() {
            boolean expanded = (menuDetailLayout.getVisibility() == View.VISIBLE);

            if (expanded) {
                menuHeaderClosedText.setVisibility(View.GONE);
                menuHeaderClosed.setVisibility(View.GONE);

                menuHeaderOpenText.setVisibility(View.GONE);

            } else {
                menuHeaderOpenText.setVisibility(View.GONE);

                menuHeaderClosedText.setVisibility(View.VISIBLE);
                menuHeaderClosed.setVisibility(View.VISIBLE);
            }
        }

        // if open, collapses the Group menu grid
        public boolean collapseIfOpen() {
            // Returns true only when the flag set by openMenu is on and the default sections were
            // rendered, so the caller knows a collapse took place.
            if (expanded) {
                renderDefaultSections();

                return true;
            } else {
                return false;
            }
        }

        /**
         * The dialog gets menuSection.neverAskEditGroup and menuSection.promptEditGroup through
         * the outer menuSection field, not through this. When it runs, they resolve to whichever
         * GroupMenuSection menuSection holds at that moment, which may not be this instance.
         */
        public final Runnable promptEditGroup = new Runnable() {
            @Override
            public void run() {
                String first = mainScreen.currentPage.groupName;

                String edit = resources.getString(R.string.yesno_choose_better_name_for_this_group);

                new MessageDialog(resources.getString(R.string.yesno_edit_group),
                        null,
                        first,
                        edit, resources.getString(R.string.btn_stop_asking),
                        null, resources.getString(R.string.btn_later),
                        menuSection.neverAskEditGroup,
                        null,
                        menuSection.promptEditGroup, app.currentActivity, null);
            }
        };

        public final Runnable neverAskEditGroup = new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                app.promptFirstTimeUserToEditGroup = false;

                // The in-memory flag is set first, so the running app stops prompting at once.
                // commit() writes synchronously, which is why the ApplySharedPref lint warning is
                // suppressed. The key must match the one used wherever this preference is read.
                app.prefs.edit().putBoolean("PromptFirstTimeUserToEditGroup", app.promptFirstTimeUserToEditGroup).commit();
            }
        };

        public final Runnable openGroupAccess = new Runnable() {
            @Override
            public void run() {
                // The task is constructed only for what its constructor does, and the object is
                // not kept.
                new GroupCreationTask(mainScreen.currentPage);
            }
        };

        public final Runnable fetchGroupInfo = new Runnable() {
            @Override
            public void run() {
                activity.fragment.new GroupInfoTask(null).execute("");
            }
        };
    }






    public class BlankGroupSection extends SectionBase {

        public LinearLayout blankLayout;
        public LinearLayout blankDetailLayout;

        public RelativeLayout blankHeaderClosed;
        public TextView blankHeaderClosedText;
        public TextView blankHeaderOpenText;

        public ViewGroup container;

        public BlankGroupSection(ViewGroup container, LevActivity_Main.PageState activity) {

            final String LTAG = String.format("%s.GroupSectionBlank: ", "MemberIconsGrid");

            // This empty title is overwritten at the end of the constructor with the open header's
            // text.
            this.title = "";
            this.activity = activity;
            this.container = container;

            this.blankLayout = container.findViewById(R.id.llGroupSectionBlank);
            // Unlike the links and menu sections, the blank section starts with both its layout
            // and its detail layout hidden. Only the closed header views are made visible.
            this.blankLayout.setVisibility(View.GONE);

            this.blankLayout.setOnClickListener(new SectionToggleClickListener(this, DialogFactory.this, LTAG));
            this.blankLayout.setOnLongClickListener(new HelperLongClickListener(this, DialogFactory.this));

            this.blankDetailLayout = container.findViewById(R.id.llGroupSectionBlankDetail);
            this.blankDetailLayout.setOnClickListener(new EmptyPanelClickListener(this, DialogFactory.this));
            this.blankDetailLayout.setVisibility(View.GONE);

            this.blankHeaderClosed = container.findViewById(R.id.rlGroupSectionBlankHeaderClosed);
            this.blankHeaderClosed.setVisibility(View.VISIBLE);
            this.blankHeaderClosedText = container.findViewById(R.id.txtGroupSectionBlankHeaderClosed);
            this.blankHeaderClosedText.setVisibility(View.VISIBLE);
            this.blankHeaderOpenText = container.findViewById(R.id.txtGroupSectionBlankHeaderOpen);
            this.blankHeaderOpenText.setVisibility(View.GONE);

            this.icon = this.blankHeaderOpenText.getCompoundDrawables()[0];
            // icon and title come from the open header view, the same way as in the other
            // sections. icon is null if that view has no left drawable.
            this.title = this.blankHeaderOpenText.getText().toString();
        }

        public void updateBlankHeader() {
            boolean expanded = (blankDetailLayout.getVisibility() == View.VISIBLE);

            if (expanded) {
                blankHeaderClosedText.setVisibility(View.GONE);
                blankHeaderClosed.setVisibility(View.GONE);

                blankHeaderOpenText.setVisibility(View.GONE);

            } else {
                blankHeaderOpenText.setVisibility(View.GONE);

                blankHeaderClosedText.setVisibility(View.VISIBLE);
                blankHeaderClosed.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * This is shared state for every section. A new section starts collapsed, hidden, disabled,
     * with an empty title and no icon. Each subclass constructor sets activity, title and icon. It
     * is static, so it cannot reach DialogFactory fields itself, and the inner subclasses do that.
     */
    public static class SectionBase {
        public LevActivity_Main.PageState activity;
        public boolean expanded;

        public boolean visible;
        public boolean enabled;

        public String title;
        public Drawable icon;

        public SectionBase() {
            this.expanded = false;
            this.title = "";

            this.icon = null;

            this.visible = false;
            this.enabled = false;
        }
    }

}
