package com.torrenia.mobility.levmobility;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;
import com.torrenia.mobility.grouptracker.R;
import java.util.Locale;

/**
 * Shared context for the section builders. The inner section classes are non-static, so they read
 * app, resources, clock and mainScreen from the enclosing factory, and a factory instance must
 * exist before any section is created.
 */
public class DialogFactory {
    public final Context context;
    public final Lev_ThisApplication app;
    public final Resources resources;
    public final AppSettings.AppPreferences clock;
    public Lev_ThisApplication.GroupItem appState;
    public PageFragment mainScreen;
    public StatusSection sectionS;
    public TripSection sectionT;
    public MemberSection sectionL;
    public WebSection webSection;

    public int layoutWidth;
    public int layoutHeight;
    public int gridColumns;
    public int gridRows;
    public int iconSize;

    public View rootView;
    public LinearLayout headerLayout;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    public GridLayout sectionGrid;
    public ToggleButton menuToggle;

    /**
     * Common state for every section. It is static, so it carries no link to the factory, and it
     * starts collapsed, unselected, clean and with an empty title.
     */
    public static class SectionBase {
        public LevActivity_Main.PageState activity;
        public boolean expanded = false;
        public String title = "";
        public Drawable icon = null;
        public boolean selected = false;
        public boolean dirty = false;
    }

    // layouts and controls associated with the group's places.

    public class PlacesSection extends SectionBase {
        public ViewGroup root;

        public TextView headerOpenText;
        public TextView headerClosedText;
        public TextView promptText;
        public TextView allPlacesText;
        public LinearLayout placeLayout;

        public LinearLayout header;
        public RelativeLayout headerClosed;
        public GridLayout promptGrid;
        public LinearLayout detailLayout;

        public ToggleButton editPlaceButton;
        public ToggleButton editGotoButton;
        public ToggleButton newGotoButton;
        public ToggleButton clearGotoButton;
        public ToggleButton placeButton;
        public ToggleButton placeBackButton;
        public ToggleButton placesBackButton;
        public ToggleButton storyButton;
        public ToggleButton mapZzzButton;
        public ToggleButton gotoButton;

        public GridLayout menuGrid;
        public GridLayout placesGrid;

        public ToggleButton mapMembersButton;
        public ToggleButton mapHomeButton;
        public ToggleButton navigationButton;
        public ToggleButton journeyButton;

        public boolean gotoMode = false;
        public boolean storyMode = false;

        public Long lastModified = 0L;
        public Long selectedId = 0L;
        public ActionStore.PlaceTable.PlaceEntry selectedPlace = null;
        public Long homePlaceId;
        public ActionStore.PlaceTable.PlaceEntry homePlace = null;

        /**
         * Wires the places section from the inflated view v. The stored home place id is loaded
         * first, and 0 stands for "none" both when the group has no row and when the column is
         * null. Every panel except the closed header and the places grid starts hidden, and
         * expand() reveals the rest.
         */
        public PlacesSection(ViewGroup v, LevActivity_Main.PageState state) {
            final String p2 = "MemberIconsGrid" + ".GroupSectionPlaces: ";
            title = String.format(app.displayLocale, "%s+%s",
                    resources.getString(R.string.section_map),
                    resources.getString(R.string.section_places));
            activity = state;
            root = v;
            int width = app.getScreenWidth();
            Long homePlaceId = 0L;
            ActionStore.RunTask task = app.actionStore.runTask;
            Long groupId = activity.groupId;
            // Looks up this group's row, limited to one result. Its home place column seeds
            // homePlaceId.
            Cursor c = task.query(
                    String.format(task.owner.app.queryLocale, " RegGroupID=%d", groupId),
                    "RegGroupID DESC",
                    "1");
            if (c.getCount() > 0) {
                c.moveToFirst();
                homePlaceId = (Long) task.getValue(task.homePlaceColumn, c);
                if (homePlaceId == null)
                    homePlaceId = 0L;
            }
            c.close();
            // The local homePlaceId above shadows the field. Only this line copies it into the
            // field that selectPlace() later compares against.
            this.homePlaceId = homePlaceId;

            this.header = (LinearLayout) v.findViewById(R.id.llGroupSectionPlaces);
            this.header.setVisibility(View.GONE);
            this.header.setOnClickListener(new PlacesSectionClickListener(this, DialogFactory.this, p2));

            detailLayout = (LinearLayout) v.findViewById(R.id.llGroupSectionPlacesDetail);
            detailLayout.setOnClickListener(new NoOpPanelClickListener(this, DialogFactory.this));
            detailLayout.setVisibility(View.GONE);

            placesGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionPlaces);
            placesGrid.setColumnCount(2);
            placesGrid.removeAllViewsInLayout();
            placesGrid.setVisibility(View.VISIBLE);

            menuGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionPlacesMenu);
            // Menu columns are the screen width divided by 104 with integer division, so 1080
            // gives 10 columns and 720 gives 6.
            menuGrid.setColumnCount(width / 104);
            menuGrid.setVisibility(View.GONE);

            headerClosed = (RelativeLayout) v.findViewById(R.id.rlGroupSectionPlacesHeaderClosed);
            headerClosed.setVisibility(View.VISIBLE);

            headerClosedText = (TextView) v.findViewById(R.id.txtGroupSectionPlacesHeaderClosed);
            headerClosedText.setVisibility(View.VISIBLE);
            headerOpenText = (TextView) v.findViewById(R.id.txtGroupSectionPlacesHeaderOpen);
            headerOpenText.setVisibility(View.GONE);
            // Index 0 of getCompoundDrawables() is the left drawable, and it is null when the
            // layout sets none.
            icon = headerOpenText.getCompoundDrawables()[0];
            title = headerOpenText.getText().toString();

            placesGrid.invalidate();

            promptGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionPlacesPrompt);
            promptGrid.setColumnCount(2);
            promptGrid.setVisibility(View.VISIBLE);

            promptText = (TextView) v.findViewById(R.id.txtGroupSectionPlacesPrompt);
            promptText.setVisibility(View.VISIBLE);
            TextView instructions = (TextView) v.findViewById(R.id.txtGroupSectionPlacesInstructions);
            instructions.setVisibility(View.VISIBLE);

            placeLayout = (LinearLayout) v.findViewById(R.id.llPlace);
            placeLayout.setVisibility(View.VISIBLE);

            placeButton = (ToggleButton) v.findViewById(R.id.tbPlace);
            placeButton.setVisibility(View.VISIBLE);
            activity.controller.applyButtonColour(placeButton, app.settings.buttonColour);
            String selectPlace = resources.getString(R.string.places_select_place);
            placeButton.setTextOn(selectPlace);
            placeButton.setTextOff(selectPlace);
            placeButton.setText(selectPlace);
            placeButton.setChecked(false);
            placeButton.setTag(null);

            // placeLayout uses the same tag convention as the grid rows. The row's tag is its
            // ToggleButton, and the button's tag is the PlaceEntry or null.
            placeLayout.setTag(placeButton);

            placeButton.setOnClickListener(new PlacesGotoPlaceClickListener(this, DialogFactory.this));

            editPlaceButton = (ToggleButton) v.findViewById(R.id.tbPlacesEditPlace);
            editPlaceButton.setOnClickListener(new EditPlaceClickListener(this, DialogFactory.this, p2));

            LinearLayout prompts = (LinearLayout) v.findViewById(R.id.llGroupSectionPlacesPrompt);

            allPlacesText = (TextView) v.findViewById(R.id.txtStoryFilterAllPlaces);
            // storyMode is always false here, so the all-places filter starts hidden.
            // renderMenuButtons() re-evaluates it.
            allPlacesText.setVisibility(storyMode? View.VISIBLE : View.GONE);
            allPlacesText.setOnClickListener(new FilterAllPlacesClickListener(this, DialogFactory.this, p2));

            ToggleButton addPlaceButton = (ToggleButton) v.findViewById(R.id.tbPlacesAddPlace);
            addPlaceButton.setOnClickListener(new AddPlaceClickListener3(this, DialogFactory.this, p2));

            mapMembersButton = (ToggleButton) v.findViewById(R.id.tbPlacesMapMembers);
            mapMembersButton.setOnClickListener(new PlacesMapMembersClickListener(this, DialogFactory.this, p2));
            mapMembersButton.setOnLongClickListener(new PlacesMapMembersLongClickListener(this, DialogFactory.this, p2));

            placeBackButton = (ToggleButton) v.findViewById(R.id.tbPlaceBack);
            placeBackButton.setVisibility(View.GONE);
            placeBackButton.setOnClickListener(new PlaceBackClickListener(this, DialogFactory.this, p2));

            placesBackButton = (ToggleButton) v.findViewById(R.id.tbPlacesBack);
            placesBackButton.setVisibility(View.GONE);
            placesBackButton.setOnClickListener(new PlacesBackClickListener(this, DialogFactory.this, p2));


            storyButton = (ToggleButton) v.findViewById(R.id.tbPlaceStory);
            storyButton.setOnClickListener(new PlaceStoryClickListener(this, DialogFactory.this, p2));

            mapZzzButton = (ToggleButton) v.findViewById(R.id.tbPlacesMapZZZ);
            mapZzzButton.setOnClickListener(new PlacesMapClickListener(this, DialogFactory.this, p2));

            mapHomeButton = (ToggleButton) v.findViewById(R.id.tbPlacesMapHome);
            mapHomeButton.setOnClickListener(new PlacesHomeToggleListener(this, DialogFactory.this, p2));
            mapHomeButton.setChecked(false);

            navigationButton = (ToggleButton) v.findViewById(R.id.tbPlacesNavigation);
            navigationButton.setOnClickListener(new PlacesNavigationListener(this, DialogFactory.this, p2));

            journeyButton = (ToggleButton) v.findViewById(R.id.tbPlacesJourney);
            journeyButton.setOnClickListener(new PlacesJourneyListener(this, DialogFactory.this, p2));
            // The journey button exists only in tracker mode.
            journeyButton.setVisibility(app.trackerMode?View.VISIBLE:View.GONE);

            editGotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesEditGotoPlace);
            editGotoButton.setOnClickListener(new EditGotoPlaceClickListener(this, DialogFactory.this, p2));

            clearGotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesClearGotoPlace);
            clearGotoButton.setOnClickListener(new ClearGotoPlaceClickListener(this, DialogFactory.this, p2));
            clearGotoButton.setVisibility(View.GONE);

            newGotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesNewGotoPlace);
            newGotoButton.setVisibility(View.GONE);

            gotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesGoto);
            gotoButton.setOnClickListener(new PlacesGotoClickListener(this, DialogFactory.this, p2));
        }

        /**
         * Checks the home toggle of the grid row whose place id equals homePlaceId and unchecks
         * all the others. If nothing matches and homePlaceId is 0, the first row's place becomes
         * home. A nonzero id with no matching row leaves the previous home in the field.
         * homePlaceId must be non-null because it is unboxed. Every grid child must be a
         * LinearLayout tagged with a ToggleButton, since this loop has no null checks.
         */
        public void selectPlace(Long homePlaceId) {
            final String p2 = String.format(app.queryLocale,
                    "%s" + ".SetMapHomePlace:[Group %d] ", "MemberIconsGrid", activity.groupId);
            int cells = placesGrid.getChildCount();
            Long oldHome = this.homePlaceId;
            boolean homeSet = false;
            for (int i = 0; i < cells; i++) {
                LinearLayout line = (LinearLayout) placesGrid.getChildAt(i);
                ToggleButton homeToggle = (ToggleButton) line.getTag();
                ActionStore.PlaceTable.PlaceEntry place = (ActionStore.PlaceTable.PlaceEntry) homeToggle.getTag();
                if (place != null && homePlaceId.longValue() == place.id.longValue()) {
                    homeToggle.setChecked(true);
                    this.homePlaceId = homePlaceId;
                    this.homePlace = place;
                    homeSet = true;
                }
                else {
                    homeToggle.setChecked(false);
                }
                homeToggle.invalidate();
            }

            try {
                // The first-row fallback runs only for id 0 on a non-empty grid, so an empty grid
                // never picks a home.
                if (!homeSet && cells > 0) {
                    if (homePlaceId == 0L) {
                        LinearLayout line = (LinearLayout) placesGrid.getChildAt(0);
                        if (line != null) {
                            ToggleButton homeToggle = (ToggleButton) line.getTag();
                            if (homeToggle != null) {
                                ActionStore.PlaceTable.PlaceEntry place = (ActionStore.PlaceTable.PlaceEntry) homeToggle.getTag();
                                if (place != null) {
                                    this.homePlaceId = place.id;
                                    homeToggle.setChecked(true);
                                    this.homePlace = place;
                                    homeToggle.invalidate();
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception x) {
                app.logException(p2, x, null);
            }

            // Writes to the store only when the home actually changed. A failure is logged rather
            // than rethrown, so the menu still re-renders below.
            try {
                if (this.homePlaceId.longValue() != oldHome.longValue()) {
                    app.actionStore.runTask.setHomePlace(activity.groupId, this.homePlaceId);
                }
            }
            catch (Exception x) {
                app.logException(p2, x, null);
            }
            this.renderMenuButtons();
        }

        /**
         * Starts turn-by-turn navigation to the selected place in the Google Maps app. It does
         * nothing when no place is selected.
         */
        public void openSatNav() {
            final String p2 = String.format("%s" + ".GroupSectionPlaces(%s).goto_sat_nav: ", "MemberIconsGrid", mainScreen.groupInfo.name);

            if (selectedPlace != null) {

                try {
                    // The language is fixed to English so that %.7f uses '.' as the decimal
                    // separator inside the URI. For example, 51.5 and -0.12 format as
                    // q=51.5000000,-0.1200000.
                    Locale locale = new Locale("en", app.countryCode);
                    double lat = selectedPlace.latitude;
                    double lng = selectedPlace.longitude;
                    Uri gmmIntentUri = Uri.parse(String.format(locale,"google.navigation:q=%.7f,%.7f", lat, lng));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // setPackage limits the intent to the Maps app. If it is missing,
                    // startActivity throws ActivityNotFoundException, which the catch below logs.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    app.mainActivity.startActivity(mapIntent);
                }
                catch (Exception x) {
                    app.logException(p2, x, null);
                }
            }
        }

        /**
         * Opens the places panel. An expired group (expiresAt earlier than now, with equality
         * counting as not expired) gets the default sections instead. The selection is cleared
         * before any goto-mode click so that the click starts from an empty selection.
         * toggleHeader() must run after detailLayout becomes VISIBLE, because it reads that
         * visibility.
         */
        public void expand() {
            if (activity.group.expiresAt < clock.currentTime()) {
                renderDefaultSections();
                return;
            }
            this.header.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);

            setViewWidth(this.header, ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(this.header, ViewGroup.LayoutParams.WRAP_CONTENT);

            this.expanded = true;
            selectById(0L, false);
            selectedPlace = null;

            // In goto mode, reopening replays a click on the place button so that the panel
            // re-enters the goto flow.
            if (gotoMode)
                placeButton.performClick();
            activity.controller.refreshLayout();

            toggleHeader();
            refreshJourney();
        }

        /**
         * Reloads places only when the change log is newer than the last reload. lastModified
         * starts at 0, so the first call reloads whenever the log has any change. The menu is
         * re-rendered either way.
         */
        public void refreshJourney() {
            if (app.actionStore.changeLog.lastModified > lastModified) {
                lastModified = app.actionStore.changeLog.lastModified;
                activity.controller.reloadPlaces();
            }
            renderMenuButtons();
        }

        /**
         * Brings the goto and selection buttons in line with activity.gotoPlace and selectedPlace.
         * It returns at once when there is no goto record. A null placeId is stored back as 0, so
         * later callers see 0 rather than null.
         */
        public void renderMenuButtons() {
            final String p2 = String.format("%s" + ".GroupSectionPlaces(%s).renderMenuButtons: ", "MemberIconsGrid", mainScreen.groupInfo.name);

            ActionStore.RunTask.GotoPlaceRecord aside = activity.gotoPlace;
            if (aside == null)
                return;

            if (aside.placeId == null)
                aside.placeId = 0L;
            String text;
            ToggleButton button;
            // A positive placeId means a goto is active. The edit button then shows the goto
            // caption, its name and, if known, the ETA.
            if (activity.gotoPlace.placeId > 0L) {
                boolean compact = mainScreen.compactMode;
                ActionStore.RunTask.GotoPlaceRecord record = activity.gotoPlace;
                String gotoText = String.format("%s.toStringGoto: ", "MemberIconsGrid");
                StringBuilder builder = new StringBuilder();
                // If building the goto text throws, the exception is logged and a fixed "bad goto"
                // string is shown instead.
                try {
                    builder.append(String.format("%s", record.name));
                    if (record.eta != null) {
                        builder.append("\n");
                        builder.append(resources.getString(R.string.goto_eta));
                        builder.append(" ");
                        builder.append(app.formatEta(resources, record.eta, "\n"));
                    }
                    gotoText = builder.toString();
                }
                catch (Exception x) {
                    app.logException(gotoText, x, null);
                    gotoText = resources.getString(R.string.goto_bad_goto);
                }
                text = String.format("%s\n%s",
                        resources.getString(R.string.places_menu_goto),
                        gotoText);
                app.setButtonText(editGotoButton, text);
                editGotoButton.setVisibility(View.VISIBLE);
                clearGotoButton.setVisibility(View.GONE);
                button = newGotoButton;
            }
            else {
                editGotoButton.setVisibility(View.GONE);
                button = clearGotoButton;
            }
            // In the goto branch this hides newGotoButton, and clearGotoButton was hidden above.
            // Otherwise it hides clearGotoButton and leaves newGotoButton untouched.
            button.setVisibility(View.GONE);

            // After this method, placeButton's tag always holds selectedPlace, or null when
            // nothing is selected.
            ToggleButton setTag = null;
            ActionStore.PlaceTable.PlaceEntry tag = null;
            if (selectedPlace != null) {
                editPlaceButton.setVisibility(View.VISIBLE);
                navigationButton.setVisibility(View.VISIBLE);
                mapZzzButton.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptGrid.setVisibility(View.VISIBLE);
                placesGrid.setVisibility(View.VISIBLE);
                placeLayout.setVisibility(View.GONE);
                menuGrid.setVisibility(View.GONE);
                placeButton.setTextOn(selectedPlace.name);
                placeButton.setText(selectedPlace.name);
                app.setButtonIcon(placeButton, selectedPlace.icon);
                placeButton.setChecked(true);
                activity.controller.applyButtonColour(placeButton, app.settings.buttonColour);
                tag = selectedPlace;
                setTag = placeButton;
            }
            else {
                editPlaceButton.setVisibility(View.GONE);
                navigationButton.setVisibility(View.GONE);
                placesGrid.setVisibility(View.VISIBLE);
                mapZzzButton.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);

                // Prompt precedence: an empty grid asks for places first, then goto mode, then
                // story mode, then the plain select prompt.
                if (placesGrid.getChildCount() <= 0) {
                    promptText.setText(resources.getString(R.string.places_add_some_places));
                }
                else if (gotoMode) {
                    promptText.setText(resources.getString(R.string.places_select_place_goto));
                }
                else if (storyMode) {
                    promptText.setText(resources.getString(R.string.places_select_place_story));
                }
                else {
                    promptText.setText(resources.getString(R.string.places_select_place));
                }
                allPlacesText.setVisibility(storyMode? View.VISIBLE : View.GONE);
                promptGrid.setVisibility(View.VISIBLE);
                placeLayout.setVisibility(View.GONE);
                menuGrid.setVisibility(View.GONE);
                placeButton.setChecked(false);
                setTag = placeButton;
            }
            setTag.setTag(tag);
        }

        /**
         * Re-applies the remembered selectedId without clicking, for example after the grid rows
         * are rebuilt.
         */
        public void reloadSelection() {
            this.selectById(this.selectedId, false);
        }

        /**
         * Selects the grid row whose place id equals placeId. The selection is cleared first, so
         * an id with no row leaves nothing selected while selectedId still keeps it. With
         * andClick, the row's button is clicked and selectedPlace is not set here. Unlike
         * selectPlace(), every row here must carry a non-null PlaceEntry.
         */
        public void selectById(Long placeId, boolean andClick) {
            int cells = placesGrid.getChildCount();
            this.selectedId = placeId;
            this.selectedPlace = null;
            for (int i = 0; i < cells; i++) {
                LinearLayout line = (LinearLayout) placesGrid.getChildAt(i);
                ToggleButton button = (ToggleButton) line.getTag();
                ActionStore.PlaceTable.PlaceEntry entry = (ActionStore.PlaceTable.PlaceEntry) button.getTag();
                if (selectedId.longValue() == entry.id.longValue()) {
                    if (andClick)
                        button.performClick();
                    else
                        this.selectedPlace = entry;
                }
                button.invalidate();
            }
            this.renderMenuButtons();
        }

        /**
         * Returns true only when the section was expanded and the default sections were rendered,
         * so a caller can tell whether anything changed.
         */
        public boolean collapseIfOpen() {
            if (expanded) {
                renderDefaultSections();
                return true;
            }
            return false;
        }

        /**
         * The open-header text is hidden in both branches. When the detail panel is visible, the
         * closed header is hidden too. Otherwise the closed header and its text are shown.
         */
        public void toggleHeader() {
            boolean isOpen = (detailLayout.getVisibility() == View.VISIBLE);
            if (isOpen) {
                headerClosedText.setVisibility(View.GONE);
                headerClosed.setVisibility(View.GONE);
                headerOpenText.setVisibility(View.GONE);
            }
            else {
                headerOpenText.setVisibility(View.GONE);
                headerClosedText.setVisibility(View.VISIBLE);
                headerClosed.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Keeps both header texts and the title field in step.
         */
        public void setTitle(String s) {
            headerOpenText.setText(s);
            headerClosedText.setText(s);
            title = s;
        }
    }

    // layouts and controls of the web section.

    public class WebSection extends SectionBase {
        /**
         * Layouts and controls of the web section. Its grid lists one item per row.
         */
        public ViewGroup root;

        public TextView headerOpenText;
        public TextView headerClosedText;

        public LinearLayout header;
        public RelativeLayout headerClosed;
        public LinearLayout detailLayout;

        public ToggleButton backButton;
        public ToggleButton addMemberButton;
        public ToggleButton sortButton;

        public GridLayout menuGrid;
        public GridLayout webGrid;

        public int columnCount;

        /**
         * Wires the web section. Only buttons that are visible at this point are placed in the
         * menu grid.
         */
        public WebSection(ViewGroup v, LevActivity_Main.PageState state) {
            final String p2 = "MemberIconsGrid" + ".GroupSectionWeb: ";
            this.title = resources.getString(R.string.section_web);
            this.activity = state;
            this.root = v;
            int width = app.getScreenWidth();
            this.header = (LinearLayout) v.findViewById(R.id.llGroupSectionWeb);
            this.header.setVisibility(View.GONE);
            header.setOnClickListener(new GroupWebClickListener(this, DialogFactory.this, p2));

            this.detailLayout = (LinearLayout) v.findViewById(R.id.llGroupSectionWebDetail);
            detailLayout.setOnClickListener(new EmptyClickListener3(this, DialogFactory.this));
            detailLayout.setVisibility(View.GONE);

            this.webGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionWeb);
            this.webGrid.setColumnCount(1);
            this.webGrid.removeAllViewsInLayout();
            this.webGrid.setVisibility(View.VISIBLE);

            this.menuGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionWebMenu);
            this.menuGrid.setColumnCount(width / 104);
            this.menuGrid.setVisibility(View.VISIBLE);

            this.headerClosed = (RelativeLayout) v.findViewById(R.id.rlGroupSectionWebHeaderClosed);
            this.headerClosed.setVisibility(View.VISIBLE);

            this.headerClosedText = (TextView) v.findViewById(R.id.txtGroupSectionWebHeaderClosed);
            this.headerClosedText.setVisibility(View.VISIBLE);
            this.headerOpenText = (TextView) v.findViewById(R.id.txtGroupSectionWebHeaderOpen);
            this.headerOpenText.setVisibility(View.GONE);
            this.icon = headerOpenText.getCompoundDrawables()[0];
            this.title = this.headerOpenText.getText().toString();

            this.webGrid.invalidate();

           backButton = (ToggleButton) v.findViewById(R.id.tbWebBack);
            backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(new WebBackClickListener(this, DialogFactory.this, p2));

            addMemberButton = (ToggleButton) v.findViewById(R.id.tbWebAddMember);
            // Adding members needs the page to allow it and the app not to be in tracker mode.
            addMemberButton.setVisibility((activity.canAddMembers && !app.trackerMode)?View.VISIBLE:View.GONE);
            addMemberButton.setOnClickListener(new WebAddMemberClickListener(this, DialogFactory.this, p2));

            sortButton = (ToggleButton) v.findViewById(R.id.tbWebSort);
            sortButton.setOnClickListener(new WebSortToggleListener(this, DialogFactory.this, p2));

            // Rebuilds the menu in a fixed order: back, add member, sort. backButton was just set
            // GONE, so it is never added here. Each button must be a child of menuGrid or have no
            // parent, because addView throws IllegalStateException for a view that already has
            // another parent.
            this.menuGrid.removeAllViews();
            if (backButton.getVisibility() == View.VISIBLE)
                menuGrid.addView(backButton);
            if (addMemberButton.getVisibility() == View.VISIBLE)
                menuGrid.addView(addMemberButton);
            if (sortButton.getVisibility() == View.VISIBLE)
                menuGrid.addView(sortButton);
        }

        /**
         * Same expiry check as the places section. Unlike places, it also switches the controller
         * into detail mode before refreshing the layout.
         */
        public void expand() {
            if (activity.group.expiresAt < clock.currentTime()) {
                renderDefaultSections();
                return;
            }
            this.header.setVisibility(View.VISIBLE);
            this.detailLayout.setVisibility(View.VISIBLE);

            setViewWidth(this.header, ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(this.header, ViewGroup.LayoutParams.WRAP_CONTENT);

            this.expanded = true;
            activity.controller.setDetailMode(true);
            activity.controller.refreshLayout();
            toggleHeader();
        }

        public void toggleHeader() {
            boolean isOpen = (detailLayout.getVisibility() == View.VISIBLE);
            if (isOpen) {
                headerClosedText.setVisibility(View.GONE);
                headerClosed.setVisibility(View.GONE);
                headerOpenText.setVisibility(View.GONE);
            }
            else {
                headerOpenText.setVisibility(View.GONE);
                headerClosedText.setVisibility(View.VISIBLE);
                headerClosed.setVisibility(View.VISIBLE);
            }
        }

        public void setTitle(String s) {
            headerOpenText.setText(s);
            headerClosedText.setText(s);
            title = s;
        }
    }

    // layouts and controls of the email section.

    public class DoctorSection extends SectionBase {
        public ViewGroup root;

        public TextView headerOpenText;
        public TextView headerClosedText;

        public LinearLayout header;
        public RelativeLayout headerClosed;
        public LinearLayout detailLayout;

        public GridLayout menuGrid;
        public GridLayout webGrid;

        public int columnCount;
        public DoctorSection(ViewGroup v, LevActivity_Main.PageState state) {
            final String p2 = "MemberIconsGrid" + ".GroupSectionEmail: ";
            this.title = resources.getString(R.string.section_email);
            this.activity = state;
            this.root = v;
            int width = app.getScreenWidth();
            this.header = (LinearLayout) v.findViewById(R.id.llGroupSectionEmail);
            this.header.setVisibility(View.GONE);

            this.header.setOnClickListener(new EmailSectionClickListener(this, DialogFactory.this, p2));

            this.detailLayout = (LinearLayout) v.findViewById(R.id.llGroupSectionEmailDetail);
            this.detailLayout.setOnClickListener(new EmptyClickListener4(this, DialogFactory.this));
            this.detailLayout.setVisibility(View.GONE);

            this.webGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionEmail);
            this.webGrid.setColumnCount(1);
            this.webGrid.removeAllViewsInLayout();
            this.webGrid.setVisibility(View.VISIBLE);

            this.menuGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionEmailMenu);
            this.menuGrid.setColumnCount(width / 104);
            this.menuGrid.setVisibility(View.GONE);

            this.headerClosed = (RelativeLayout) v.findViewById(R.id.rlGroupSectionEmailHeaderClosed);
            this.headerClosed.setVisibility(View.VISIBLE);

            this.headerClosedText = (TextView) v.findViewById(R.id.txtGroupSectionEmailHeaderClosed);
            this.headerClosedText.setVisibility(View.VISIBLE);
            this.headerOpenText = (TextView) v.findViewById(R.id.txtGroupSectionEmailHeaderOpen);
            this.headerOpenText.setVisibility(View.GONE);
            this.icon = headerOpenText.getCompoundDrawables()[0];
            this.title = this.headerOpenText.getText().toString();

            this.webGrid.invalidate();
        }

        /**
         * Same expiry rule and ordering as the web section: detail mode first, then the layout
         * refresh, then the header update, which reads the now-visible detail panel.
         */
        public void expand() {
            if (activity.group.expiresAt < clock.currentTime()) {
                renderDefaultSections();
                return;
            }

            this.header.setVisibility(View.VISIBLE);
            this.detailLayout.setVisibility(View.VISIBLE);

            setViewWidth(this.header, ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(this.header, ViewGroup.LayoutParams.WRAP_CONTENT);

            this.expanded = true;
            activity.controller.setDetailMode(true);
            activity.controller.refreshLayout();
            toggleHeader();
        }

        public void toggleHeader() {
            boolean isOpen = (detailLayout.getVisibility() == View.VISIBLE);
            if (isOpen) {
                headerClosedText.setVisibility(View.GONE);
                headerClosed.setVisibility(View.GONE);
                headerOpenText.setVisibility(View.GONE);
            }
            else {
                headerOpenText.setVisibility(View.GONE);
                headerClosedText.setVisibility(View.VISIBLE);
                headerClosed.setVisibility(View.VISIBLE);
            }
        }

        public void setTitle(String s) {
            headerOpenText.setText(s);
            headerClosedText.setText(s);
            title = s;
        }
    }

}
