package com.torrenia.mobility.levmobility;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;
import com.torrenia.mobility.grouptracker.R;

public class DialogFactory {

    public Lev_ThisApplication.MemberInfo currentMember;
    public final Context context;
    public final Lev_ThisApplication app;
    public final Timing.Clock clock;
    public int columnCount;
    public MainScreen mainScreen;
    public final Resources resources;
    public LinearLayout gridLayout;
    public LinearLayout sectionsLayout;
    public ToggleButton expandToggle;
    public SettingsSection storySection;
    public PrimarySection primarySection;
    public SecondarySection secondarySection;
    public View selectedView;

    /**
     * Shared section state. Every section starts collapsed, disabled and not loaded, with an empty
     * title and no icon.
     */
    public static class SectionBase {
        public LevActivity_Main.PageState activity;
        public boolean expanded = false;
        public String title = "";
        public Drawable icon = null;
        public boolean enabled = false;
        public boolean loaded = false;
    }

    /**
     * Inner class: it reads resources, app, clock and mainScreen from the enclosing DialogFactory,
     * so resources and app must be set before a section is constructed.
     */
    public class SettingsSection extends SectionBase {
    
        public ViewGroup parentView;
        
        public LinearLayout sectionLayout;
        public LinearLayout detailLayout;
        public RelativeLayout headerClosedLayout;
        public LinearLayout menuLayout;

        public TextView  headerClosedText;
        public TextView  headerOpenText;
        public RelativeLayout  unackAlertClosedLayout = null;
        public RelativeLayout  unackClosedLayout = null;
        public TextView  unackAlertClosedText;
        public TextView  unackClosedText = null;
        public TextView  unackOpenText;
        public ToggleButton ackAllToggle;

        public TextView typeFilterText;

        public String filterEventTypes = "";
        public String filterSummary = "";

        public TableRow filtersRow;
        public TextView memberFilterText;
        public ToggleButton memberFilterToggle;
        public TextView placeFilterText;
        public ToggleButton placeFilterToggle;
        public ToggleButton typeFilterToggle;
        public ToggleButton eventType200Toggle;
        public ToggleButton eventType155Toggle;
        public ToggleButton eventType154Toggle;
        public ToggleButton eventType151Toggle;
        public ToggleButton eventType115Toggle;
        public ToggleButton eventType116Toggle;
        public ToggleButton eventType118Toggle;
        public ToggleButton eventType152Toggle;
        public ToggleButton eventType120Toggle;
        public ToggleButton eventType121Toggle;
        public ToggleButton eventType123Toggle;
        public ToggleButton eventType125Toggle;
        public ToggleButton eventType129Toggle;
        public ToggleButton eventType130Toggle;
        public ToggleButton eventType131Toggle;

        public ToggleButton typeDefaultToggle;
        public ToggleButton typeAllToggle;
        public ToggleButton typeNoneToggle;

        public LinearLayout filterGroupLayout;
        public ToggleButton filterToggle;
        public TextView filterText;
        public TextView filterPromptText = null;
        public LinearLayout filtersLayout;

        /**
         * Null means no member or place filter. The name fields are only shown while the matching
         * id is set.
         */
        public Long filterMemberId = null;
        public String filterMemberName = "";
        public Long filterPlaceId = null;
        public String filterPlaceName = "";
        public String filterPlaceIcon = "";

        public LinearLayout eventsLayout;
        public TextView whereText;
        public LinearLayout filterByLayout;

        public ToggleButton showAllToggle;
        public ToggleButton filterNewToggle;

        public ToggleButton backToggle;
        public ToggleButton back2Toggle;
        public ToggleButton filterOffToggle;
        public ToggleButton typeGoToggle;
        public LinearLayout filterByTypeLayout;

        /**
         * Badge counts read by updateHeaderVisibility. Both stay zero until assigned elsewhere, so
         * no unack badge shows initially.
         */
        public long eventCount = 0L;
        public long unackCount = 0L;
        public long alertCount = 0L;
        public long unackAlertCount = 0L;
        
        public SettingsSection(ViewGroup parentView, LevActivity_Main.PageState aState)
        {
            super();
            
            // Only used as a prefix label passed to the section's click listeners.
            final String methodTag = String.format("%s.GroupSectionStory: ", "MemberIconsGrid");
            
            // Provisional title; it is replaced below by the text of the open header view.
            title = resources.getString(R.string.section_story);
            
            this.activity = aState;
            this.parentView = parentView;
            
            sectionLayout = parentView.findViewById(R.id.llGroupSectionStory);
            sectionLayout.setVisibility(View.VISIBLE);
            sectionLayout.setOnClickListener(
                new StoryToggleClickListener(this, 
                        DialogFactory.this, methodTag)
            );
            sectionLayout.setOnLongClickListener(
                new StorySectionLongClickListener(this, 
                        DialogFactory.this, methodTag)
            );

            detailLayout = parentView.findViewById(R.id.llGroupSectionStoryDetail);
            detailLayout.setOnClickListener(
                new NoOpClickListener4(this, 
                    DialogFactory.this)
            );
            detailLayout.setVisibility(View.GONE);

            menuLayout = parentView.findViewById(R.id.llGroupSectionStoryMenu);
            menuLayout.setVisibility(View.GONE);

            headerClosedLayout = parentView.findViewById(R.id.rlGroupSectionStoryHeaderClosed);
            headerClosedLayout.setVisibility(View.VISIBLE);

            headerClosedText = parentView.findViewById(R.id.txtGroupSectionStoryHeaderClosed);
            headerClosedText.setVisibility(View.VISIBLE);

            headerOpenText = parentView.findViewById(R.id.txtGroupSectionStoryHeaderOpen);
            headerOpenText.setVisibility(View.VISIBLE);
            
            unackAlertClosedLayout = parentView.findViewById(R.id.rlGroupSectionStoryHeaderUnackAlertClosed);
            unackAlertClosedLayout.setVisibility(View.GONE);

            unackClosedLayout = parentView.findViewById(R.id.rlGroupSectionStoryHeaderUnackClosed);
            unackClosedLayout.setVisibility(View.GONE);

            unackAlertClosedText = parentView.findViewById(R.id.txtGroupSectionStoryHeaderUnackAlertClosed);
            unackAlertClosedText.setVisibility(View.GONE);
            
            unackClosedText = parentView.findViewById(R.id.txtGroupSectionStoryHeaderUnackClosed);
            unackClosedText.setVisibility(View.GONE);
            unackOpenText = parentView.findViewById(R.id.txtGroupSectionStoryHeaderUnackOpen);
            unackOpenText.setVisibility(View.GONE);
            
            // Takes the first compound drawable of the open header, which is the left one. It is
            // null when the layout sets no left drawable.
            Drawable[] icons = headerOpenText.getCompoundDrawables();
            icon = icons[0];
            title = headerOpenText.getText().toString();
            
            filterNewToggle = parentView.findViewById(R.id.tbFilterNewGroupStory);
            filterNewToggle.setVisibility(View.GONE);
            filterNewToggle.setChecked(false);
            filterNewToggle.setOnClickListener(
                    new RefreshToggleListener(this, DialogFactory.this)
            );

            showAllToggle = parentView.findViewById(R.id.tbShowAllGroupStory);
            showAllToggle.setVisibility(View.GONE);
            // Starts checked while the filter-new toggle starts unchecked, so the initial view is
            // not restricted to new events.
            showAllToggle.setChecked(true);
            showAllToggle.setOnClickListener(
                    new ToggleRefreshClickListener(this, DialogFactory.this)
            );
        
            ackAllToggle = parentView.findViewById(R.id.tbAckAllGroupStory);
            ackAllToggle.setOnClickListener(
                new ResetFilterClickListener(this, DialogFactory.this)
            );

            filtersRow = parentView.findViewById(R.id.trGroupSectionStoryFilters);
            filtersRow.setVisibility(View.GONE);

                memberFilterText = parentView.findViewById(R.id.txtFilterGroupStoryByMember);
                memberFilterText.setText("");
                memberFilterText.setVisibility(View.GONE);

                filterOffToggle = parentView.findViewById(R.id.tbFilterGroupStoryOff);
                filterOffToggle.setChecked(false);
                filterOffToggle.setVisibility(View.GONE);
                filterOffToggle.setOnClickListener(
                        new SectionResetClickListener(this, DialogFactory.this)
                );
            
                backToggle = parentView.findViewById(R.id.tbStoryBack);
                backToggle.setVisibility(View.GONE);
                backToggle.setOnClickListener(
                        new StoryBackClickListener(this, DialogFactory.this, methodTag)
                );

                back2Toggle = parentView.findViewById(R.id.tbStoryBack2);
                back2Toggle.setVisibility(View.GONE);
                back2Toggle.setOnClickListener(
                        new StoryBackClickListener2(this, DialogFactory.this, methodTag)
                );
            
                memberFilterToggle = parentView.findViewById(R.id.tbFilterGroupStoryByMember);
                // The same prompt is used for the on, off and current text, so the label does not
                // change when the toggle is checked.
                String filterPrompt = resources.getString(app.useUserTerms ? R.string.story_filter_user : R.string.story_filter_member);
                memberFilterToggle.setTextOff(filterPrompt);
                memberFilterToggle.setTextOn(filterPrompt);
                memberFilterToggle.setText(filterPrompt);
                memberFilterToggle.setChecked(false);
                memberFilterToggle.setOnClickListener(
                        new OpenSearchClickListener(this, DialogFactory.this)
                );

                placeFilterText = parentView.findViewById(R.id.txtFilterGroupStoryByPlace);
                placeFilterText.setText("");
                placeFilterText.setVisibility(View.GONE);

                placeFilterToggle = parentView.findViewById(R.id.tbFilterGroupStoryByPlace);
                placeFilterToggle.setChecked(false);
                placeFilterToggle.setOnClickListener(
                        new ResetPlaceFilterClickListener(this, DialogFactory.this)
                );

                typeFilterText = parentView.findViewById(R.id.txtFilterGroupStoryByType);
                typeFilterText.setVisibility(View.GONE);

                typeFilterToggle = parentView.findViewById(R.id.tbFilterGroupStoryByType);
                typeFilterToggle.setChecked(false);
                typeFilterToggle.setOnClickListener(
                        new FilterToggleClickListener(this, DialogFactory.this)
                );

            filtersLayout = parentView.findViewById(R.id.llGroupSectionStoryFilters);
            filtersLayout.setVisibility(View.GONE);

            filterToggle = parentView.findViewById(R.id.tbFilterGroupStory);
            filterToggle.setOnClickListener(
                    new SectionExpandClickListener(this, DialogFactory.this)
            );

            filterGroupLayout = parentView.findViewById(R.id.llFilterGroupStory);
            filterGroupLayout.setVisibility(View.VISIBLE);

            filterByLayout = parentView.findViewById(R.id.llFilterGroupStoryBy);
            filterByLayout.setVisibility(View.GONE);

            GridLayout filterTypeGrid = parentView.findViewById(R.id.gridFilterGroupStoryByType);
            filterTypeGrid.setVisibility(View.VISIBLE);

            filterByTypeLayout = parentView.findViewById(R.id.llFilterGroupStoryByType);
            filterByTypeLayout.setVisibility(View.GONE);

                eventType200Toggle = parentView.findViewById(R.id.tbEventType200);
                eventType200Toggle.setOnClickListener(
                        new SectionClickListener(this, DialogFactory.this)
                );
                eventType155Toggle = parentView.findViewById(R.id.tbEventType155);
                eventType155Toggle.setOnClickListener(
                        new ForwardClickListener(this, DialogFactory.this)
                );
                eventType154Toggle = parentView.findViewById(R.id.tbEventType154);
                eventType154Toggle.setOnClickListener(
                        new DelegatingClickListener(this, DialogFactory.this)
                );
                eventType151Toggle = parentView.findViewById(R.id.tbEventType151);
                eventType151Toggle.setOnClickListener(
                        new SectionClickListener2(this, DialogFactory.this)
                );
                eventType115Toggle = parentView.findViewById(R.id.tbEventType115);
                eventType115Toggle.setOnClickListener(
                        new ActionClickListener(this, DialogFactory.this)
                );
                eventType116Toggle = parentView.findViewById(R.id.tbEventType116);
                eventType116Toggle.setOnClickListener(
                        new DelegateClickListener(this, DialogFactory.this)
                );
                eventType118Toggle = parentView.findViewById(R.id.tbEventType118);
                eventType118Toggle.setOnClickListener(
                        new SectionActionClickListener(this, DialogFactory.this)
                );
                eventType152Toggle = parentView.findViewById(R.id.tbEventType152);
                eventType152Toggle.setOnClickListener(
                        new HolderClickListener(this, DialogFactory.this)
                );
                eventType120Toggle = parentView.findViewById(R.id.tbEventType120);
                eventType120Toggle.setOnClickListener(
                        new RefreshClickListener(this, DialogFactory.this)
                );
                eventType121Toggle = parentView.findViewById(R.id.tbEventType121);
                eventType121Toggle.setOnClickListener(
                        new ReloadClickListener(this, DialogFactory.this)
                );
                eventType123Toggle = parentView.findViewById(R.id.tbEventType123);
                eventType123Toggle.setOnClickListener(
                        new ShowStoryClickListener(this, DialogFactory.this)
                );
                eventType125Toggle = parentView.findViewById(R.id.tbEventType125);
                eventType125Toggle.setOnClickListener(
                        new DelegateClickListener2(this, DialogFactory.this)
                );
                eventType129Toggle = parentView.findViewById(R.id.tbEventType129);
                eventType129Toggle.setOnClickListener(
                        new DelegatingClickListener2(this, DialogFactory.this)
                );
                eventType130Toggle = parentView.findViewById(R.id.tbEventType130);
                eventType130Toggle.setOnClickListener(
                        new ResetClickListener(this, DialogFactory.this)
                );
                eventType131Toggle = parentView.findViewById(R.id.tbEventType131);
                eventType131Toggle.setOnClickListener(
                        new SyncClickListener(this, DialogFactory.this)
                );
                typeDefaultToggle = parentView.findViewById(R.id.tbFilterGroupStoryByTypeDefault);
                typeDefaultToggle.setChecked(false);
                typeDefaultToggle.setOnClickListener(
                        new StoryToggleClickListener2(this, DialogFactory.this)
                );

                typeAllToggle = parentView.findViewById(R.id.tbFilterGroupStoryByTypeAll);
                typeAllToggle.setChecked(false);
                typeAllToggle.setOnClickListener(
                        new ToggleStateClickListener(this, DialogFactory.this)
                );

                typeNoneToggle = parentView.findViewById(R.id.tbFilterGroupStoryByTypeNone);
                typeNoneToggle.setChecked(false);
                typeNoneToggle.setOnClickListener(
                        new ClearToggleClickListener(this, DialogFactory.this)
                );

                typeGoToggle = parentView.findViewById(R.id.tbFilterGroupStoryByTypeGo);
                typeGoToggle.setVisibility(View.VISIBLE);
                typeGoToggle.setChecked(false);
                typeGoToggle.setOnClickListener(
                        new ResetPanelClickListener(this, DialogFactory.this)
                );

            filterPromptText = parentView.findViewById(R.id.txtFilterGroupStoryPrompt);
            filterPromptText.setVisibility(View.GONE);

            whereText = parentView.findViewById(R.id.txtFilterGroupStoryWhere);
            whereText.setText(filterSummary);
            whereText.setVisibility(View.GONE);

            filterText = parentView.findViewById(R.id.txtFilterGroupStory);
            filterText.setText(filterSummary);
            filterText.setVisibility(View.GONE);

            eventsLayout = parentView.findViewById(R.id.llStoryEvents);
            // Clears the list without requesting a layout pass, so the redraw is requested
            // explicitly with invalidate.
            eventsLayout.removeAllViewsInLayout();
            eventsLayout.setVisibility(View.VISIBLE);
            eventsLayout.invalidate();

            // Must come after every view lookup above. selectDefaultEventTypes reaches
            // updateFilterToggles, and prepareStoryFilters writes to filtersRow, the summary views
            // and filterPromptText. With member and place filters null at this point, mainScreen
            // is not touched.
            selectDefaultEventTypes();
            prepareStoryFilters();

        }

        /**
         * Acknowledges every event in the current group at the current clock time. Unack counts
         * are recomputed and listeners notified only when the store reports a change, but the main
         * screen is redrawn either way so the header badges pick up any new counts.
         */
        public void ackAllEvents()
        {
            final String methodTag = "MemberIconsGrid".concat(".AckAllGroupEvents: ");

            if (app.dataStore.eventTable.acknowledgeEvents(null, activity.groupId, clock.now(), null)) {
                app.updateGroupUnackCounts(activity.groupId);
                app.notifyEventsChanged(methodTag);
            }
            mainScreen.refreshDisplay();

        }

        /**
         * Rebuilds the SQL fragment and its readable summary from the member, place and event-type
         * filters. Each part starts with " AND", so filterSummary is empty when no filter is set
         * and is meant to be appended to an existing WHERE clause. For example, member 7 plus
         * place 3 gives " AND ( RegGroupMemberID = 7 OR ObjectRegGroupMemberID = 7) AND PlaceID =
         * 3".
         */
        public void prepareStoryFilters()
        {
            final String methodTag = String.format("%s.GroupSectionStory.PrepareStoryEventFilters: ", "MemberIconsGrid");

            StringBuilder filterWhere = new StringBuilder();
            StringBuilder filterShow = new StringBuilder();

            // Hidden first and shown again by any active filter below, so the row is visible only
            // while at least one filter applies.
            filtersRow.setVisibility(View.GONE);

            // A member matches as either the subject or the object of the event, so both columns
            // are tested with the same id.
            if (filterMemberId != null) {
                filterWhere.append(String.format(app.locale,
                        " AND ( RegGroupMemberID = %d OR ObjectRegGroupMemberID = %d)",
                        filterMemberId, filterMemberId));
                filterShow.append(String.format("member=%s", filterMemberName));
                memberFilterText.setText(filterMemberName);
                memberFilterText.setVisibility(View.VISIBLE);
                filtersRow.setVisibility(View.VISIBLE);
                // Only sets toggles on here; clearing them when a filter is removed is done by
                // updateFilterToggles.
                memberFilterToggle.setChecked(true);
            } else {
                memberFilterText.setText("");
                memberFilterText.setVisibility(View.GONE);
            }

            if (filterPlaceId != null) {
                filterWhere.append(String.format(app.locale,
                        " AND PlaceID = %d", filterPlaceId));
                // The summary joins its parts with " AND " only between entries, so it never
                // starts with the separator.
                if (filterShow.length() > 0) {
                    filterShow.append(" AND ");
                }
                filterShow.append(String.format("place=%s", filterPlaceName));
                placeFilterText.setText(filterPlaceName);
                // Only null falls back to the default icon. An empty name, which is the initial
                // value, is passed to the icon cache unchanged.
                if (filterPlaceIcon == null) {
                    filterPlaceIcon = "map_geofence_32";
                }
                mainScreen.setLeftIcon(placeFilterText , 
                        app.iconCache.getIcon(filterPlaceIcon));
                placeFilterText.setVisibility(View.VISIBLE);
                filtersRow.setVisibility(View.VISIBLE);
                placeFilterToggle.setChecked(true);
            } else {
                placeFilterText.setText("");
                placeFilterText.setVisibility(View.GONE);
            }

            // filterEventTypes is the comma list built by collectEventTypeFilter and is inserted
            // verbatim inside IN (...). Empty means no type restriction.
            if (filterEventTypes.length() > 0) {
                filterWhere.append(String.format(" AND EventType IN (%s)", filterEventTypes));
                if (filterShow.length() > 0) {
                    filterShow.append(" AND ");
                }
                filterShow.append(String.format("EventType IN (%s)", filterEventTypes));
                typeFilterText.setVisibility(View.VISIBLE);
                filtersRow.setVisibility(View.VISIBLE);
                typeFilterToggle.setChecked(true);
            } else {
                typeFilterText.setVisibility(View.GONE);
            }

            String filter = filterWhere.toString();
            String show = filterShow.toString();

            filterSummary = filter;
            // Both summary views are updated but stay GONE; the values are kept for reading, not
            // display.
            whereText.setText(filterSummary);
            whereText.setVisibility(View.GONE);
            filterText.setText(show);
            filterText.setVisibility(View.GONE);
            filterPromptText.setVisibility(View.GONE);
            
        }

        /**
         * Expands the story section. If the session has expired, it acknowledges all events and
         * falls back to the default layout instead, leaving expanded false.
         */
        public void openSection()
        {
            if (activity.session.expiresAt < clock.now()) {

                ackAllEvents();

                renderDefaultSections();
                return;
            }
            
            final String methodTag = String.format("%s.GroupSectionStory.openSection: ", "MemberIconsGrid");
            
            // The monitor service may not be bound yet, so a null service is skipped rather than
            // required.
            LevService_Monitor s = app.monitorService;
            if (s != null) {
                s.setActive(true);
            }

            sectionLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            setViewWidth(sectionLayout, ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(sectionLayout, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Set before the redraws below so that both screens see the section as expanded.
            expanded = true;

            mainScreen.refreshDisplay();

            activity.mainActivity.refreshDisplay();

            // Must run after detailLayout is made visible, because header visibility is derived
            // from the detail layout's state.
            updateHeaderVisibility();
        }
    
        /**
         * The filter clause is rebuilt before reopening so openSection and the redraws use the
         * current filters. An expanded section is reset and hidden first, so it is opened again
         * from a collapsed state.
         */
        public void refreshSection()
        {
            // rebuild the filter clause
            prepareStoryFilters();
            if (expanded) {
                resetSections();
                hideAllSections();
            }
            openSection();
        }

        /**
         * Returns true only when the section was expanded and has now been collapsed to the
         * default layout.
         */
        public boolean closeIfOpen()
        {
            if (expanded) {
                renderDefaultSections();
                return true;
            }

            return false;
        }

        /**
         * Collects the String tags of the checked type toggles into a comma list in fixed toggle
         * order. When every toggle is checked, the result is left empty so no type clause is
         * added. When none is checked, nothing is appended, so the result is also empty and also
         * means no restriction.
         */
        public void collectEventTypeFilter()
        {
            final String methodTag = String.format("%s.GroupSectionStory.getFilterEventTypes: ", "MemberIconsGrid");

            StringBuilder filter = new StringBuilder();

            boolean all = true;

            if (eventType200Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType200Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType155Toggle.isChecked()){
                filter.append(",");
                filter.append((String) eventType155Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType154Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType154Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType151Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType151Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType115Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType115Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType116Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType116Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType118Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType118Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType152Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType152Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType120Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType120Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType121Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType121Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType123Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType123Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType125Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType125Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType129Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType129Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType130Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType130Toggle.getTag());
            } else {
                all = false;
            }
            if (eventType131Toggle.isChecked()) {
                filter.append(",");
                filter.append((String) eventType131Toggle.getTag());
            } else {
                all = false;
            }

            // Each tag is appended with a leading comma. For example, tags t1 and t2 give
            // ",t1,t2", and dropping the first comma leaves "t1,t2".
            filterEventTypes = "";
            if (!all) {
                filterEventTypes = filter.toString();
                if (filterEventTypes.startsWith(",")) {
                    filterEventTypes = filterEventTypes.replaceFirst(",", "");
                }
            }

            // Keeps the filter toggles consistent with the new type list. This needs the member,
            // place and off toggles to be looked up already.
            updateFilterToggles();
        }

        /**
         * Recomputes each filter toggle in both directions from the filter state. The off toggle
         * is checked only when no member, place or type filter is set.
         */
        public void updateFilterToggles()
        {
            memberFilterToggle.setChecked(filterMemberId != null);
            placeFilterToggle.setChecked(filterPlaceId != null);
            typeFilterToggle.setChecked(filterEventTypes.length() > 0);
            filterOffToggle.setChecked(
                    (filterMemberId == null) &&
                    (filterPlaceId == null) &&
                    (filterEventTypes.length() == 0)
            );
        }
        
        public void updateHeaderVisibility()
        {
            // "hidden" refers to the header, which is hidden while the detail layout is open. In
            // that state every header view, including the open header, is GONE.
            final boolean hidden = (detailLayout.getVisibility() == View.VISIBLE);
            if (hidden) {

                headerClosedText.setVisibility(View.GONE);
                headerClosedLayout.setVisibility(View.GONE);

                unackAlertClosedLayout.setVisibility(View.GONE);
                unackAlertClosedText.setVisibility(View.GONE);
                unackClosedLayout.setVisibility(View.GONE);
                unackClosedText.setVisibility(View.GONE);

                headerOpenText.setVisibility(View.GONE);

                unackOpenText.setVisibility(View.GONE);

            } else {
                headerOpenText.setVisibility(View.GONE);
                unackOpenText.setVisibility(View.GONE);
                headerClosedText.setVisibility(View.VISIBLE);
                headerClosedLayout.setVisibility(View.VISIBLE);
                // In the closed state the alert badge takes precedence over the plain unack badge
                // and at most one is shown. Both are hidden when unackCount is zero, whatever
                // unackAlertCount holds.
                if (unackCount > 0) {
                    if (unackAlertCount > 0) {
                        unackAlertClosedText.setVisibility(View.VISIBLE);
                        unackClosedText.setVisibility(View.GONE);
                        unackAlertClosedLayout.setVisibility(View.VISIBLE);
                        unackClosedLayout.setVisibility(View.GONE);
                    } else {
                        unackAlertClosedText.setVisibility(View.GONE);
                        unackClosedText.setVisibility(View.VISIBLE);
                        unackAlertClosedLayout.setVisibility(View.GONE);
                        unackClosedLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    unackAlertClosedText.setVisibility(View.GONE);
                    unackClosedText.setVisibility(View.GONE);
                    unackAlertClosedLayout.setVisibility(View.GONE);
                    unackClosedLayout.setVisibility(View.GONE);
                }
            }

        }
    
        /**
         * Passing true or false both end with an empty filterEventTypes, because all-checked and
         * none-checked each produce no type clause.
         */
        public void setAllEventTypes(boolean selectValue)
        {
            eventType200Toggle.setChecked(selectValue);
            eventType155Toggle.setChecked(selectValue);
            eventType154Toggle.setChecked(selectValue);
            eventType151Toggle.setChecked(selectValue);
            eventType115Toggle.setChecked(selectValue);
            eventType116Toggle.setChecked(selectValue);
            eventType118Toggle.setChecked(selectValue);
            eventType152Toggle.setChecked(selectValue);
            eventType120Toggle.setChecked(selectValue);
            eventType121Toggle.setChecked(selectValue);
            eventType123Toggle.setChecked(selectValue);
            eventType125Toggle.setChecked(selectValue);
            eventType129Toggle.setChecked(selectValue);
            eventType130Toggle.setChecked(selectValue);
            eventType131Toggle.setChecked(selectValue);

            collectEventTypeFilter();
        }
        
        /**
         * The default set checks every type except 123 and 125, so the resulting filter lists the
         * other 13 tags in toggle order.
         */
        public void selectDefaultEventTypes()
        {
            eventType200Toggle.setChecked(true);
            eventType155Toggle.setChecked(true);
            eventType154Toggle.setChecked(true);
            eventType151Toggle.setChecked(true);
            eventType115Toggle.setChecked(true);
            eventType116Toggle.setChecked(true);
            eventType118Toggle.setChecked(true);
            eventType152Toggle.setChecked(true);
            eventType120Toggle.setChecked(true);
            eventType121Toggle.setChecked(true);
            eventType123Toggle.setChecked(false);
            eventType125Toggle.setChecked(false);
            eventType129Toggle.setChecked(true);
            eventType130Toggle.setChecked(true);
            eventType131Toggle.setChecked(true);

            collectEventTypeFilter();
        }

    }

}
