package com.torrenia.mobility.levmobility;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;
import com.torrenia.mobility.grouptracker.R;

    /**
     * Container for the page's collapsible sections. The section classes are inner classes because
     * they read resources, app and clock from the enclosing instance, so each one must be built
     * through a GroupSections object.
     */
    public class GroupSections {

        public final Resources resources;
        public final Lev_ThisApplication app;
        /**
         * Supplies the current time that each expand() compares against the account expiry.
         */
        public final AppConfig.AppPreferences clock;

        public int cellWidth;
        public int columnCount;

        public ActionState mainScreen;
        public Lev_ThisApplication.GroupItem appState;

        public RelativeLayout rootLayout;
        public LinearLayout headerLayout;
        public GridLayout  sectionGrid;

        public AuxiliarySection auxiliarySection;
        public SupplementarySection supplementarySection;
        public AdditionalSection additionalSection;

        public LinearLayout topLayout;
        public LinearLayout bottomLayout;
        public ToggleButton toggleButton;

        /**
         * Shared section state. A new section starts collapsed, hidden and disabled, with an empty
         * title and no icon.
         */
        public static class SectionBase {
            public LevActivity_Main.PageState activity;
            public boolean expanded = false;
            public String title = "";
            public Drawable icon = null;
            public boolean visible = false;
            public boolean enabled = false;
        }

        /**
         * Patients section. It binds its header, detail and grid views from parentView and fills
         * its menu grid with only the buttons that are visible.
         */
        public class PatientsSection extends SectionBase {
            public ViewGroup parentView;
            public LinearLayout headerLayout;
            public LinearLayout detailLayout;
            public TextView openTitle;
            public TextView closedTitle;
            public GridLayout memberGrid;
            public GridLayout menuGrid;
            public RelativeLayout closedHeader;
            public ToggleButton backButton;
            public ToggleButton addMemberButton;
            public ToggleButton sortButton;

            public int count;

            public PatientsSection(final ViewGroup parent, final LevActivity_Main.PageState activity) {
                final String TAG = String.format("%s.GroupSectionPatients: ", "MemberIconsGrid");

                // This resource title is replaced further down by the open header's text, so title
                // ends up holding what the layout shows.
                title = resources.getString(R.string.section_patients);
                this.activity = activity;
                this.parentView = parent;

                final int appWidth = app.getAppWidth();

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionPatients);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new PatientsHeaderClickListener(this, GroupSections.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionPatientsDetail);
                detailLayout.setOnClickListener(new PatientsDetailClickListener(this, GroupSections.this));
                detailLayout.setVisibility(View.GONE);

                memberGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionPatients);
                memberGrid.setColumnCount(1);
                // Clears any member views left from an earlier bind without asking for a layout
                // pass. The invalidate() after the title setup redraws the grid.
                memberGrid.removeAllViewsInLayout();
                memberGrid.setVisibility(View.VISIBLE);

                menuGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionPatientsMenu);
                // One menu column per 104 pixels of app width, rounded down. For example, 1080 /
                // 104 gives 10 columns.
                menuGrid.setColumnCount(appWidth / 104);
                menuGrid.setVisibility(View.VISIBLE);

                closedHeader = (RelativeLayout) parentView.findViewById(R.id.rlGroupSectionPatientsHeaderClosed);
                closedHeader.setVisibility(View.VISIBLE);

                closedTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionPatientsHeaderClosed);
                closedTitle.setVisibility(View.VISIBLE);

                openTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionPatientsHeaderOpen);
                openTitle.setVisibility(View.VISIBLE);

                // getCompoundDrawables() returns left, top, right and bottom in that order. Index
                // 0 is the left drawable and is null if the layout sets none.
                final Drawable[] patDrawables = openTitle.getCompoundDrawables();
                icon = patDrawables[0];
                title = openTitle.getText().toString();

                memberGrid.invalidate();

                backButton = (ToggleButton) parentView.findViewById(R.id.tbPatientsBack);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new PatientsBackClickListener(this, GroupSections.this, TAG));

                addMemberButton = (ToggleButton) parentView.findViewById(R.id.tbPatientsAddMember);
                addMemberButton.setVisibility((app.restrictedMode) ? View.GONE : View.VISIBLE);
                addMemberButton.setOnClickListener(new PatientsAddMemberClickListener(this, GroupSections.this, TAG));
                // This second setting decides the final visibility: the button shows only when
                // members may be added and restricted mode is off.
                addMemberButton.setVisibility((activity.canAddMembers && !app.restrictedMode) ? View.VISIBLE : View.GONE);

                // Visibility is not set here, so the sort button keeps whatever state the layout
                // gave it.
                sortButton = (ToggleButton) parentView.findViewById(R.id.tbPatientsSort);
                sortButton.setOnClickListener(new PatientsSortClickListener(this, GroupSections.this, TAG));

                final TextView head = (TextView) parentView.findViewById(R.id.txtGroupSectionPatientsInstructions);
                final String format = resources.getString(R.string.patients_instructions1);
                // The resource text is passed as an argument rather than as the format, so any '%'
                // in it is printed as is.
                head.setText(String.format("%s", format));

                // Only the visible buttons are placed in the menu grid
                menuGrid.removeAllViews();
                // Clearing first detaches buttons that are already in this grid, since addView
                // throws IllegalStateException for a child that still has a parent. The add order
                // back, add member, sort is the order the buttons appear in.
                if (backButton.getVisibility() == View.VISIBLE)
                    menuGrid.addView(backButton);

                if (addMemberButton.getVisibility() == View.VISIBLE)
                    menuGrid.addView(addMemberButton);

                if (sortButton.getVisibility() == View.VISIBLE)
                    menuGrid.addView(sortButton);
            }

            /**
             * Opens the section. If the account expiry lies before the current time, the default
             * sections are rendered instead and no state changes. Equal times count as not
             * expired.
             */
            public void expand() {
                if (activity.account.expiryTime < clock.currentTime()) {
                    renderDefaultSections();
                    return;
                }

                headerLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                setViewWidth(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT);
                setViewHeight(headerLayout, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The flag is set before refreshSections() so the refresh sees this section as
                // expanded. updateHeader() runs after the detail view is shown, so it hides the
                // closed header.
                expanded = true;
                activity.actionState.setSectionsExpanded(true);
                activity.actionState.refreshSections();
                updateHeader();

                headerLayout.invalidate();
            }

            // The closed header is shown only while the detail view is hidden
            public void updateHeader() {
                // openTitle is hidden in both branches, so updateHeader() never shows it.
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    closedTitle.setVisibility(View.GONE);
                    closedHeader.setVisibility(View.GONE);
                    openTitle.setVisibility(View.GONE);
                }
                else {
                    openTitle.setVisibility(View.GONE);
                    closedTitle.setVisibility(View.VISIBLE);
                    closedHeader.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Keeps both header texts and the stored title in step.
             */
            public void setTitle(final String headerTitle) {
                openTitle.setText(headerTitle);
                closedTitle.setText(headerTitle);
                title = headerTitle;
            }

        }

        /**
         * Favourites section. It has no menu buttons, and its menu grid starts hidden.
         */
        public class FavouritesSection extends SectionBase {
            public ViewGroup parentView;
            public LinearLayout headerLayout;
            public LinearLayout detailLayout;
            public TextView openTitle;
            public TextView closedTitle;
            public GridLayout memberGrid;
            public GridLayout menuGrid;
            public RelativeLayout closedHeader;

            public int count;

            public FavouritesSection(final ViewGroup parent, final LevActivity_Main.PageState activity) {
                final String TAG = String.format("%s.GroupSectionFavourites: ", "MemberIconsGrid");

                title = resources.getString(R.string.section_favourites);
                this.activity = activity;
                this.parentView = parent;

                final int appWidth = app.getAppWidth();

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionFavourites);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new FavouritesHeaderClickListener(this, GroupSections.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionFavouritesDetail);
                detailLayout.setOnClickListener(new FavouritesDetailClickListener(this, GroupSections.this));
                detailLayout.setVisibility(View.GONE);

                memberGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionFavourites);
                memberGrid.setColumnCount(1);
                memberGrid.removeAllViewsInLayout();
                memberGrid.setVisibility(View.VISIBLE);

                menuGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionFavouritesMenu);
                // Same column rule as the other sections: 104 pixels per column, rounded down.
                menuGrid.setColumnCount(appWidth / 104);
                menuGrid.setVisibility(View.GONE);

                closedHeader = (RelativeLayout) parentView.findViewById(R.id.rlGroupSectionFavouritesHeaderClosed);
                closedHeader.setVisibility(View.VISIBLE);

                closedTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionFavouritesHeaderClosed);
                closedTitle.setVisibility(View.VISIBLE);

                openTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionFavouritesHeaderOpen);
                openTitle.setVisibility(View.VISIBLE);

                // Index 0 is the left compound drawable, which may be null.
                final Drawable[] patDrawables = openTitle.getCompoundDrawables();
                icon = patDrawables[0];
                title = openTitle.getText().toString();

                memberGrid.invalidate();
            }

            /**
             * Same expiry check and expand order as the patients section.
             */
            public void expand() {
                if (activity.account.expiryTime < clock.currentTime()) {
                    renderDefaultSections();
                    return;
                }

                headerLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                setViewWidth(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT);
                setViewHeight(headerLayout, ViewGroup.LayoutParams.WRAP_CONTENT);

                expanded = true;
                activity.actionState.setSectionsExpanded(true);
                activity.actionState.refreshSections();
                updateHeader();

                // Favourites are refreshed after the section state, so the refresh runs with this
                // section already marked expanded.
                activity.actionState.refreshFavourites();
            }

            // The closed header is shown only while the detail view is hidden
            public void updateHeader() {
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    closedTitle.setVisibility(View.GONE);
                    closedHeader.setVisibility(View.GONE);
                    openTitle.setVisibility(View.GONE);
                }
                else {
                    openTitle.setVisibility(View.GONE);
                    closedTitle.setVisibility(View.VISIBLE);
                    closedHeader.setVisibility(View.VISIBLE);
                }
            }

            public void setTitle(final String headerTitle) {
                openTitle.setText(headerTitle);
                closedTitle.setText(headerTitle);
                title = headerTitle;
            }

        }

        /**
         * Contacts section. Unlike patients, it also takes a long click on its header and starts
         * with the back button hidden.
         */
        public class ContactsSection extends SectionBase {
            public ViewGroup parentView;
            public LinearLayout headerLayout;
            public LinearLayout detailLayout;
            public TextView openTitle;
            public TextView closedTitle;
            public GridLayout memberGrid;
            public GridLayout menuGrid;
            public RelativeLayout closedHeader;

            public ToggleButton backButton;
            public ToggleButton addMemberButton;
            public ToggleButton sortButton;

            public int count;

            public ContactsSection(final ViewGroup parent, final LevActivity_Main.PageState activity) {
                final String TAG = String.format("%s.GroupSectionContacts: ", "MemberIconsGrid");

                title = resources.getString(R.string.section_contacts);
                this.activity = activity;
                this.parentView = parent;

                final int appWidth = app.getAppWidth();

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionContacts);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new ContactsHeaderClickListener(this, GroupSections.this, TAG));
                // The long click is handled separately from the plain click on the same header.
                headerLayout.setOnLongClickListener(new ContactsHeaderLongClickListener(this, GroupSections.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionContactsDetail);
                detailLayout.setOnClickListener(new ContactsDetailClickListener(this, GroupSections.this));
                detailLayout.setVisibility(View.GONE);

                memberGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionContacts);
                memberGrid.setColumnCount(1);
                memberGrid.removeAllViewsInLayout();
                memberGrid.setVisibility(View.VISIBLE);

                menuGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionContactsMenu);
                menuGrid.setColumnCount(appWidth / 104);
                menuGrid.setVisibility(View.VISIBLE);

                closedHeader = (RelativeLayout) parentView.findViewById(R.id.rlGroupSectionContactsHeaderClosed);
                closedHeader.setVisibility(View.VISIBLE);

                closedTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionContactsHeaderClosed);
                closedTitle.setVisibility(View.VISIBLE);

                openTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionContactsHeaderOpen);
                openTitle.setVisibility(View.VISIBLE);

                final Drawable[] contactsDrawables = openTitle.getCompoundDrawables();
                icon = contactsDrawables[0];
                title = openTitle.getText().toString();

                memberGrid.invalidate();

                backButton = (ToggleButton) parentView.findViewById(R.id.tbContactsBack);
                // Because the back button is hidden, the grid fill at the end of the constructor
                // leaves it out of the contacts menu.
                backButton.setVisibility(View.GONE);
                backButton.setOnClickListener(new ContactsBackClickListener(this, GroupSections.this, TAG));

                addMemberButton = (ToggleButton) parentView.findViewById(R.id.tbContactsAddMember);
                addMemberButton.setVisibility((app.restrictedMode) ? View.GONE : View.VISIBLE);
                addMemberButton.setOnClickListener(new ContactsAddMemberClickListener(this, GroupSections.this, TAG));
                // The final visibility requires both add permission and restricted mode off.
                addMemberButton.setVisibility((activity.canAddMembers && !app.restrictedMode) ? View.VISIBLE : View.GONE);

                sortButton = (ToggleButton) parentView.findViewById(R.id.tbContactsSort);
                sortButton.setOnClickListener(new ContactsSortClickListener(this, GroupSections.this, TAG));

                final TextView head = (TextView) parentView.findViewById(R.id.txtGroupSectionContactsInstructions);
                // User mode selects its own instruction text.
                final String format = (app.userMode) ? resources.getString(R.string.contacts_instructions1_user)
                        : resources.getString(R.string.contacts_instructions1);
                head.setText(String.format("%s", format));

                // Only the visible buttons are placed in the menu grid
                menuGrid.removeAllViews();
                // Buttons are added only if visible, in the order back, add member, sort. Clearing
                // first means a button already in the grid can be added again without throwing.
                if (backButton.getVisibility() == View.VISIBLE)
                    menuGrid.addView(backButton);

                if (addMemberButton.getVisibility() == View.VISIBLE)
                    menuGrid.addView(addMemberButton);

                if (sortButton.getVisibility() == View.VISIBLE)
                    menuGrid.addView(sortButton);
            }

            /**
             * Expired accounts fall back to the default sections. Otherwise the section is
             * expanded and the header redrawn.
             */
            public void expand() {
                if (activity.account.expiryTime < clock.currentTime()) {
                    renderDefaultSections();
                    return;
                }

                headerLayout.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                setViewWidth(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT);
                setViewHeight(headerLayout, ViewGroup.LayoutParams.WRAP_CONTENT);

                expanded = true;
                activity.actionState.setSectionsExpanded(true);
                activity.actionState.refreshSections();
                updateHeader();

                headerLayout.invalidate();
            }

            // The closed header is shown only while the detail view is hidden
            public void updateHeader() {
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    closedTitle.setVisibility(View.GONE);
                    closedHeader.setVisibility(View.GONE);
                    openTitle.setVisibility(View.GONE);
                }
                else {
                    openTitle.setVisibility(View.GONE);
                    closedTitle.setVisibility(View.VISIBLE);
                    closedHeader.setVisibility(View.VISIBLE);
                }
            }

            public void setTitle(final String headerTitle) {
                openTitle.setText(headerTitle);
                closedTitle.setText(headerTitle);
                title = headerTitle;
            }

        }

        /**
         * Emoji section. Its header icons show the status emoji of the group item taken from the
         * page's action state.
         */
        public class EmojiSection extends SectionBase {
            public ViewGroup parentView;
            public LinearLayout headerLayout;
            public LinearLayout detailLayout;
            public TextView openTitle;
            public TextView closedTitle;
            public RelativeLayout closedHeader;
            public ImageView openIcon;
            public ImageView closedIcon;

            /**
             * This field shadows the outer appState. It is refilled on every renderMyEmoji() call.
             */
            public Lev_ThisApplication.GroupItem appState = null;

            public EmojiSection(final ViewGroup parent, final LevActivity_Main.PageState activity) {
                final String TAG = String.format("%s.GroupSectionEmoji: ", "MemberIconsGrid");

                // The title depends on myStatusMode. It is written into both header texts before
                // being read back, so title keeps the mode-dependent string.
                title = app.myStatusMode ? resources.getString(R.string.section_mystatus) : resources.getString(R.string.section_emoji);
                this.activity = activity;
                this.parentView = parent;

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionEmoji);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new EmojiHeaderClickListener(this, GroupSections.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionEmojiDetail);
                detailLayout.setOnClickListener(new EmojiDetailClickListener(this, GroupSections.this));
                detailLayout.setVisibility(View.GONE);

                closedHeader = (RelativeLayout) parentView.findViewById(R.id.rlGroupSectionEmojiHeaderClosed);
                closedHeader.setVisibility(View.VISIBLE);

                closedTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionEmojiHeaderClosed);
                closedTitle.setVisibility(View.VISIBLE);

                closedIcon = (ImageView) parentView.findViewById(R.id.imgEmojiTileHeaderClosed);
                openIcon = (ImageView) parentView.findViewById(R.id.imgEmojiHeaderClosed);

                openTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionEmojiHeaderOpen);
                openTitle.setVisibility(View.GONE);

                openTitle.setText(title);
                closedTitle.setText(title);

                final Drawable[] emojiDrawables = openTitle.getCompoundDrawables();
                icon = emojiDrawables[0];
                title = openTitle.getText().toString();

                // Runs last so that both icon views are already bound.
                renderMyEmoji();
            }

            // The closed header is shown only while the detail view is hidden
            public void updateHeader() {
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    closedHeader.setVisibility(View.GONE);
                    closedTitle.setVisibility(View.GONE);
                    openTitle.setVisibility(View.GONE);
                }
                else {
                    openTitle.setVisibility(View.GONE);
                    closedHeader.setVisibility(View.VISIBLE);
                    closedTitle.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Reads the item through activity, actionState and groupSections. A null anywhere
             * along that chain leaves appState null, and the placeholders are drawn.
             */
            public void renderMyEmoji() {
                final String TAG = String.format("%s.renderMyEmoji: ", "MemberIconsGrid");

                appState = null;
                if (activity != null) {
                    ActionState action = activity.actionState;
                    if (action != null) {
                        GroupSections sections = action.groupSections;
                        if (sections != null)
                            appState = sections.appState;
                    }
                }

                // The icons are set later on the view's UI thread. run() reads the appState field
                // at that time, so a later renderMyEmoji() call before it runs decides what is
                // drawn.
                parentView.post(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        // Nothing is drawn once the main activity is gone.
                        if (app.mainActivity == null)
                            return;

                        // Failures while loading drawables are logged and not rethrown, so a
                        // missing emoji never ends the posted task with an exception.
                        try {
                            // Without an item, the unknown emoji placeholders are shown
                            if (appState == null) {
                                closedIcon.setImageDrawable(app.iconSet.defaultTile);

                                final IconSet s = GroupSections.this.app.iconSet;
                                final Drawable d = s.getDrawable("emoji_unknown_blue_pad_48", R.drawable.emoji_unknown_blue_pad_48);
                                openIcon.setImageDrawable(d);
                                return;
                            }

                            // The closed header shows the tile for the item's status emoji, and
                            // the open icon shows the plain emoji.
                            closedIcon.setImageDrawable(app.iconSet.getEmojiTile(appState.status.emoji));

                            final IconSet s = GroupSections.this.app.iconSet;
                            final Drawable d = s.getEmoji(appState.status.emoji);
                            openIcon.setImageDrawable(d);
                        } catch (Exception ex) {
                            app.logError(TAG + "ParentView.post.run: ", ex, null);
                        }

                    }
                });
            }

        }

        /**
         * Invite section. It uses the messaging header and detail views and the message title
         * resource.
         */
        public class GroupInviteSection extends SectionBase {
            public ViewGroup parentView;
            public LinearLayout headerLayout;
            public LinearLayout detailLayout;
            public TextView openTitle;
            public TextView closedTitle;
            public RelativeLayout closedHeader;

            public GroupInviteSection(final ViewGroup parent, final LevActivity_Main.PageState activity) {
                final String TAG = String.format("%s.GroupSectionMessaging: ", "MemberIconsGrid");

                title = resources.getString(R.string.section_message);
                this.activity = activity;
                this.parentView = parent;

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionMessaging);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new MessagingHeaderClickListener(this, GroupSections.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionMessagingDetail);
                detailLayout.setOnClickListener(new MessagingDetailClickListener(this, GroupSections.this));
                detailLayout.setVisibility(View.GONE);

                closedHeader = (RelativeLayout) parentView.findViewById(R.id.rlGroupSectionMessagingHeaderClosed);
                closedHeader.setVisibility(View.VISIBLE);

                closedTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionMessagingHeaderClosed);
                closedTitle.setVisibility(View.VISIBLE);

                openTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionMessagingHeaderOpen);
                openTitle.setVisibility(View.GONE);

                // Index 0 is the left compound drawable, which may be null. The resource title is
                // then replaced by the open header's text.
                final Drawable[] messageDrawables = openTitle.getCompoundDrawables();
                icon = messageDrawables[0];
                title = openTitle.getText().toString();
            }

            // The closed header is shown only while the detail view is hidden
            public void updateHeader() {
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    closedTitle.setVisibility(View.GONE);
                    closedHeader.setVisibility(View.GONE);
                    openTitle.setVisibility(View.GONE);
                }
                else {
                    openTitle.setVisibility(View.GONE);
                    closedTitle.setVisibility(View.VISIBLE);
                    closedHeader.setVisibility(View.VISIBLE);
                }
            }

        }

        /**
         * Map section. It takes both a click and a long click on its header.
         */
        public class MapSection extends SectionBase {
            public ViewGroup parentView;
            public LinearLayout headerLayout;
            public LinearLayout detailLayout;
            public TextView openTitle;
            public TextView closedTitle;
            public RelativeLayout closedHeader;

            public MapSection(final ViewGroup parent, final LevActivity_Main.PageState activity) {
                final String TAG = String.format("%s.GroupSectionMap: ", "MemberIconsGrid");

                title = resources.getString(R.string.section_map);
                this.activity = activity;
                this.parentView = parent;

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionMap);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new MapHeaderClickListener(this, GroupSections.this, TAG));
                headerLayout.setOnLongClickListener(new MapHeaderLongClickListener(this, GroupSections.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionMapDetail);
                detailLayout.setOnClickListener(new MapDetailClickListener(this, GroupSections.this));
                detailLayout.setVisibility(View.GONE);

                closedHeader = (RelativeLayout) parentView.findViewById(R.id.rlGroupSectionMapHeaderClosed);
                closedHeader.setVisibility(View.VISIBLE);

                closedTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionMapHeaderClosed);
                closedTitle.setVisibility(View.VISIBLE);

                openTitle = (TextView) parentView.findViewById(R.id.txtGroupSectionMapHeaderOpen);
                openTitle.setVisibility(View.GONE);

                // Index 0 is the left compound drawable, which may be null. The layout's header
                // text replaces the resource title.
                final Drawable[] mapDrawables = openTitle.getCompoundDrawables();
                icon = mapDrawables[0];
                title = openTitle.getText().toString();
            }

            // The closed header is shown only while the detail view is hidden
            public void updateHeader() {
                if (detailLayout.getVisibility() == View.VISIBLE) {
                    closedTitle.setVisibility(View.GONE);
                    closedHeader.setVisibility(View.GONE);
                    openTitle.setVisibility(View.GONE);
                }
                else {
                    openTitle.setVisibility(View.GONE);
                    closedTitle.setVisibility(View.VISIBLE);
                    closedHeader.setVisibility(View.VISIBLE);
                }
            }

        }

    }
