package com.torrenia.mobility.levmobility;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.gridlayout.widget.GridLayout;
import com.torrenia.mobility.grouptracker.R;

/**
 * Sections are inner classes, so each one reads context, app, clock, resources and mainScreen from
 * this factory and hands it to its listeners as DialogFactory.this.
 */
public class DialogFactory {

public final Context context;
public final Lev_ThisApplication app;
public final DataVersions.Counter clock;
/**
 * Not final. It must be assigned before any section's open or updateHeader runs, because those
 * call into it.
 */
public MainScreen mainScreen;
public final Resources resources;
public LinearLayout primaryLayout;
public LinearLayout secondaryLayout;
public ActivityReportDialog activityReportSection;
public PrivateLinkDialog privateLinkSection;
public PhonesSection phonesSection;
public GroupSettingsSection tasksSection;
public JoinGroupDialog joinGroupSection;
public View rootView;

/**
 * Shared state of every section. The defaults mean a new section is collapsed, invisible and
 * disabled, with an empty title and no icon, until its constructor reads them from the layout.
 */
public static class SectionBase {
    public LevActivity_Main.PageState activity;
    public boolean expanded = false;
    public String title = "";
    public Drawable icon = null;
    public boolean visible = false;
    public boolean enabled = false;
}


public class GroupSettingsSection extends SectionBase {
    public String filterText = "";
    public long lastUpdate = 0;
    public long pendingCount = 0;
    public ViewGroup container = null;

    public LinearLayout header = null;
    public RelativeLayout closedHeader = null;
    public TextView closedTitle = null;
    public RelativeLayout unackAlertHeader = null;
    public RelativeLayout unackHeader = null;
    public TextView unackTitle = null;
    public TextView unackAlertTitle = null;
    public TextView unackOpenTitle = null;
    public TextView openTitle = null;

    public LinearLayout detail = null;
    public GridLayout menu = null;
    public ToggleButton backButton = null;
    public ToggleButton filterButton = null;
    public TableRow filterRow = null;
    public LinearLayout filtersPanel = null;

    public TextView memberFilterText = null;
    public TextView placeFilterText = null;
    public TextView whereFilterText = null;
    public TextView filterTasksText = null;

    public LinearLayout memberItem = null;
    public RelativeLayout memberButtonHolder = null;
    public ToggleButton memberButton = null;
    public ToggleButton filterTasksButton = null;
    public ImageView memberIcon = null;
    public TextView privateDeviceText = null;
    public TextView memberLabel = null;
    public TextView ownerOrMeText = null;
    public TextView distanceText = null;
    public TextView privateLocationText = null;
    public TextView myTasksTitle = null;
    public TextView myTasksDueTitle = null;
    public TextView myTasksEndedTitle = null;
    public TextView myTasksScheduledTitle = null;
    public TextView myTasksNotScheduledTitle = null;
    public LinearLayout dueContainer = null;
    public LinearLayout endedContainer = null;
    public LinearLayout scheduledContainer = null;
    public LinearLayout notScheduledContainer = null;
    public TextView otherTasksTitle = null;
    public LinearLayout otherTasksContainer = null;
    public TextView disabledTasksTitle = null;
    public LinearLayout disabledTasksContainer = null;

    /**
     * Every id looked up here must exist under view with the cast type. A missing id returns null
     * and the next call throws NullPointerException, and a wrong type throws ClassCastException.
     * Construction needs an enclosing DialogFactory, because resources, app and the listeners come
     * from it.
     */
    public GroupSettingsSection(ViewGroup view,  LevActivity_Main.PageState pageState)
    {
        String myTag = String.format ("%s.GroupSectionTasks: ", "MemberIconsGrid");
        title = resources.getString (R.string.section_tasks);
        activity = pageState;
        container = view;

        int baseDimension = app.getScreenWidth ();

        header = view.findViewById (R.id.llGroupSectionTasks);
        header.setVisibility (View.VISIBLE);
        // The click and long-click listeners both receive this section, the factory and the same
        // tag.
        header.setOnClickListener  (new GroupSectionTasksClickListener (this, DialogFactory.this, myTag));

        header.setOnLongClickListener (new SectionTasksLongClickListener (this, DialogFactory.this, myTag));

        detail = view.findViewById (R.id.llGroupSectionTasksDetail);
        detail.setOnClickListener  (new TasksDetailClickListener (this, DialogFactory.this));
        detail.setVisibility (View.GONE);

        menu = (GridLayout) view.findViewById (R.id.gridGroupSectionTasksMenu);
        // Each menu column takes 104 units of screen width, using integer division. A width of
        // 1080 gives 10 columns with 40 left over, and a width under 104 gives 0 columns.
        int iconColumns = baseDimension / 104;
        menu.setColumnCount (iconColumns);
        menu.setVisibility (View.VISIBLE);

        backButton = (ToggleButton) view.findViewById (R.id.tbTasksBack);
        backButton.setVisibility (View.GONE);

        backButton.setOnClickListener (new TasksBackClickListener (this, DialogFactory.this, myTag));

        ToggleButton addButton = (ToggleButton) view.findViewById (R.id.tbTasksAddTask);
        addButton.setOnClickListener (new TasksAddTaskClickListener (this, DialogFactory.this, myTag));

        filterButton = (ToggleButton) view.findViewById (R.id.tbFilterTasksByMember);
        filterButton.setVisibility (View.VISIBLE);
        filterButton.setOnClickListener (new FilterTasksByMemberClickListener (this, DialogFactory.this, myTag));

        closedHeader = (RelativeLayout) view.findViewById (R.id.rlGroupSectionTasksHeaderClosed);
        closedHeader.setVisibility (View.VISIBLE);

        closedTitle = (TextView) view.findViewById (R.id.txtGroupSectionTasksHeaderClosed);
        closedTitle.setVisibility (View.VISIBLE);
        openTitle = (TextView) view.findViewById (R.id.txtGroupSectionTasksHeaderOpen);
        openTitle.setVisibility (View.VISIBLE);
        unackAlertHeader = (RelativeLayout) view.findViewById (R.id.rlGroupSectionTasksHeaderUnackAlertClosed);
        unackAlertHeader.setVisibility (View.GONE);
        unackHeader = (RelativeLayout) view.findViewById (R.id.rlGroupSectionTasksHeaderUnackClosed);
        unackHeader.setVisibility (View.GONE);
        unackAlertTitle = (TextView) view.findViewById (R.id.txtGroupSectionTasksHeaderUnackAlertClosed);
        unackAlertTitle.setVisibility (View.GONE);
        unackTitle = (TextView) view.findViewById (R.id.txtGroupSectionTasksHeaderUnackClosed);
        unackTitle.setVisibility (View.GONE);
        unackOpenTitle = (TextView) view.findViewById (R.id.txtGroupSectionTasksHeaderUnackOpen);
        unackOpenTitle.setVisibility (View.GONE);
        // Index 0 of getCompoundDrawables is the left drawable, so icon is null when the header
        // text has none. The title read from resources above is then replaced by whatever text the
        // layout shows.
        icon = openTitle.getCompoundDrawables () [0];
        title = openTitle.getText ().toString ();

        filterRow = (TableRow) view.findViewById (R.id.trGroupSectionTasksFilters);
        filterRow.setVisibility (View.GONE);

        memberFilterText = (TextView) view.findViewById (R.id.txtFilterGroupTasksByMember);
        memberFilterText.setText ("");
        memberFilterText.setVisibility (View.GONE);

        placeFilterText = (TextView) view.findViewById (R.id.txtFilterGroupTasksByPlace);
        placeFilterText.setText ("");
        placeFilterText.setVisibility (View.GONE);

        TextView typeFilterText = (TextView) view.findViewById (R.id.txtFilterGroupTasksByType);
        typeFilterText.setVisibility (View.GONE);

        filtersPanel = (LinearLayout) view.findViewById (R.id.llGroupSectionTasksFilters);
        filtersPanel.setVisibility (View.GONE);

        filterTasksButton = (ToggleButton) view.findViewById (R.id.tbFilterGroupTasks);
        filterTasksButton.setOnClickListener (new UncheckOnClickListener (this, DialogFactory.this));

        TextView filterPromptText = (TextView) view.findViewById (R.id.txtFilterGroupTasksPrompt);
        filterPromptText.setVisibility (View.GONE);

        whereFilterText = (TextView) view.findViewById (R.id.txtFilterGroupTasksWhere);
        // filterText is still "" here, since field initialisers run before the constructor body,
        // so both texts start empty.
        whereFilterText.setText (filterText);
        whereFilterText.setVisibility (View.GONE);

        filterTasksText = (TextView) view.findViewById (R.id.txtFilterGroupTasks);
        filterTasksText.setText (filterText);
        filterTasksText.setVisibility (View.GONE);

        memberItem = (LinearLayout) view.findViewById (R.id.llListItemMember);
        memberItem.setVisibility (View.GONE);
        memberButtonHolder = (RelativeLayout) view.findViewById (R.id.rlListItemMemberBtn);
        memberButton = (ToggleButton) view.findViewById (R.id.tbListItemMemberBtn);
        memberIcon = (ImageView) view.findViewById (R.id.imgMember);
        privateDeviceText = (TextView) view.findViewById (R.id.txtDevicePrivate);
        memberLabel = (TextView) view.findViewById (R.id.txtMemberLabel);
        ownerOrMeText = (TextView) view.findViewById (R.id.txtDeviceIsOwnerOrMe);
        distanceText = (TextView) view.findViewById (R.id.txtDeviceDistanceFromMe);
        privateLocationText = (TextView) view.findViewById (R.id.txtLocationPrivate);
        myTasksTitle = (TextView) view.findViewById (R.id.txtMyTasks);
        myTasksTitle.setVisibility (View.GONE);
        myTasksDueTitle = (TextView) view.findViewById (R.id.txtMyTasksDue);
        myTasksDueTitle.setVisibility (View.VISIBLE);
        myTasksEndedTitle = (TextView) view.findViewById (R.id.txtMyTasksEnded);
        myTasksEndedTitle.setVisibility (View.VISIBLE);
        myTasksScheduledTitle = (TextView) view.findViewById (R.id.txtMyTasksScheduled);
        myTasksScheduledTitle.setVisibility (View.VISIBLE);
        myTasksNotScheduledTitle = (TextView) view.findViewById (R.id.txtMyTasksNotScheduled);
        myTasksNotScheduledTitle.setVisibility (View.VISIBLE);

        // In the test phase the overall my-tasks title is shown and the bucket labels use the
        // shorter strings. Otherwise the title stays hidden and the longer labels are used.
        if (app.isTestPhase) {
            myTasksTitle.setVisibility (View.VISIBLE);

            myTasksDueTitle.setText (resources.getString (R.string.tasks_now));
            myTasksScheduledTitle.setText (resources.getString (R.string.tasks_later));
            myTasksEndedTitle.setText (resources.getString (R.string.tasks_done));
            myTasksNotScheduledTitle.setText (resources.getString (R.string.tasks_not_today));

        } else {
            myTasksTitle.setVisibility (View.GONE);

            myTasksDueTitle.setText (resources.getString (R.string.tasks_my_tasks_due));
            myTasksScheduledTitle.setText (resources.getString (R.string.tasks_my_tasks_scheduled));
            myTasksEndedTitle.setText (resources.getString (R.string.tasks_my_tasks_ended));
            myTasksNotScheduledTitle.setText (resources.getString (R.string.tasks_my_tasks_not_scheduled));
        }

        dueContainer = (LinearLayout) view.findViewById (R.id.llMyTasksDue);
        // Clears children left from an earlier build of this view. The InLayout variant does not
        // request a layout itself, which is why invalidate follows it.
        dueContainer.removeAllViewsInLayout();
        dueContainer.setVisibility (View.VISIBLE);
        dueContainer.invalidate();
        endedContainer = (LinearLayout) view.findViewById (R.id.llMyTasksEnded);
        endedContainer.removeAllViewsInLayout();
        endedContainer.setVisibility (View.VISIBLE);
        endedContainer.invalidate();
        scheduledContainer = (LinearLayout) view.findViewById (R.id.llMyTasksScheduled);
        scheduledContainer.removeAllViewsInLayout();
        scheduledContainer.setVisibility (View.VISIBLE);
        scheduledContainer.invalidate();
        notScheduledContainer = (LinearLayout) view.findViewById (R.id.llMyTasksNotScheduled);
        notScheduledContainer.removeAllViewsInLayout();
        notScheduledContainer.setVisibility (View.VISIBLE);
        notScheduledContainer.invalidate();
        otherTasksTitle = (TextView) view.findViewById (R.id.txtOtherTasks);
        otherTasksTitle.setVisibility (View.VISIBLE);
        otherTasksTitle.setText (resources.getString (R.string.tasks_other_tasks));
        otherTasksContainer = (LinearLayout) view.findViewById (R.id.llOtherTasks);
        otherTasksContainer.removeAllViewsInLayout();
        otherTasksContainer.setVisibility (View.VISIBLE);
        otherTasksContainer.invalidate();
        disabledTasksTitle = (TextView) view.findViewById (R.id.txtDisabledTasks);
        disabledTasksTitle.setVisibility (View.VISIBLE);
        disabledTasksTitle.setText (resources.getString (R.string.tasks_disabled_tasks));
        disabledTasksContainer = (LinearLayout) view.findViewById (R.id.llDisabledTasks);
        disabledTasksContainer.removeAllViewsInLayout();
        disabledTasksContainer.setVisibility (View.VISIBLE);
        disabledTasksContainer.invalidate();

        detail.invalidate();
        // Hides the filter row and clears filterText, so a newly built section always starts
        // unfiltered.
        resetFilters ();
    }

    /**
     * Opens the tasks section. When the page snapshot is older than the shared clock, the default
     * sections are rendered instead and this section is left untouched, including expanded.
     * Otherwise detail is made visible before updateVisibility runs, because updateVisibility
     * decides open or closed from detail's visibility, not from expanded.
     */
    public void open ()
    {
        // An outdated page falls back to the default sections
        if (activity.snapshot.version < clock.getVersion()) {
            renderDefaultSections ();
            return;
        }

        String myTag = String.format ("%s.GroupSectionTasks.openSection: ", "MemberIconsGrid");

        // monitor is optional; without one the section still opens.
        if (app.monitor != null) app.monitor.setActive (true);

        header.setVisibility (View.VISIBLE);
        detail.setVisibility (View.VISIBLE);
        setViewWidth (header, ViewGroup.LayoutParams.MATCH_PARENT);
        setViewHeight (header, ViewGroup.LayoutParams.WRAP_CONTENT);

        expanded = true;

        mainScreen.refreshTasks ();

        activity.controller.refreshLayout ();
        // Must stay after detail is made visible. With detail still GONE, this would take the
        // closed branch and show the closed header over an open body.
        updateVisibility ();
    }

    public void resetFilters ()
    {
        String myTag = String.format ("%s.GroupSectionTasks.PrepareTasksTaskFilters: ", "MemberIconsGrid");
        filterRow.setVisibility (View.GONE);
        filterText = "";
    }

    /**
     * Open or closed is read from detail's visibility, so a caller that only sets expanded changes
     * nothing here. When open, every header title is hidden. When closed, the closed title and
     * header show, and the alert pair shows only when pendingCount is above zero; a zero or
     * negative count hides it. unackHeader, unackTitle and openTitle end GONE in every case.
     */
    public void updateVisibility ()
    {
        boolean isOpen = detail.getVisibility() == View.VISIBLE;

        if (isOpen) {
            closedTitle.setVisibility (View.GONE);
            closedHeader.setVisibility (View.GONE);

            unackAlertTitle.setVisibility (View.GONE);
            unackTitle.setVisibility (View.GONE);
            unackAlertHeader.setVisibility (View.GONE);
            unackHeader.setVisibility (View.GONE);

            openTitle.setVisibility (View.GONE);
            unackOpenTitle.setVisibility (View.GONE);
        } else {
            openTitle.setVisibility (View.GONE);
            unackOpenTitle.setVisibility (View.GONE);

            closedTitle.setVisibility (View.VISIBLE);
            closedHeader.setVisibility (View.VISIBLE);

            if (pendingCount > 0) {
                unackAlertTitle.setVisibility (View.VISIBLE);
                unackTitle.setVisibility (View.GONE);
                unackAlertHeader.setVisibility (View.VISIBLE);
            } else {
                unackAlertTitle.setVisibility (View.GONE);
                unackTitle.setVisibility (View.GONE);
                unackAlertHeader.setVisibility (View.GONE);
            }
            unackHeader.setVisibility (View.GONE);
        }
    }

}
// GroupSectionPhones
public class PhonesSection extends SectionBase {
    public RelativeLayout closedHeader = null;;
    public TextView closedTitle = null;;
    public TextView openTitle = null;;

    public LinearLayout header = null;;
    public LinearLayout body = null;;
    public GridLayout grid = null;;
    public GridLayout menu = null;;
    public int padding = 0;;
    public ViewGroup container = null;;

    /**
     * The phones header, body and menu all start hidden, and the result list is a single-column
     * grid cleared of old children. Only open() makes the header and body visible.
     */
    public PhonesSection(ViewGroup view,  LevActivity_Main.PageState pageState) {
        String myTag = String.format("%s.GroupSectionPhones: ", "MemberIconsGrid");
        title = resources.getString(R.string.section_phones);
        activity = pageState;
        container = view;
        int screenWidth = app.getScreenWidth();

// PHONES SECTION
        header = (LinearLayout) view.findViewById(R.id.llGroupSectionPhones);
        header.setVisibility(View.GONE);
        header.setOnClickListener(new SectionPhonesClickListener(this, DialogFactory.this, myTag));

        body = (LinearLayout) view.findViewById(R.id.llGroupSectionPhonesDetail);
        body.setOnClickListener(new PhonesDetailClickListener(this, DialogFactory.this));
        body.setVisibility(View.GONE);

        grid = (GridLayout) view.findViewById(R.id.gridGroupSectionPhones);
        grid.setColumnCount(1);
        grid.removeAllViewsInLayout();
        grid.setVisibility(View.VISIBLE);

        menu = (GridLayout) view.findViewById(R.id.gridGroupSectionPhonesMenu);
        // Same sizing as the tasks menu: one column per 104 units of screen width, rounded down.
        menu.setColumnCount(screenWidth / 104);
        menu.setVisibility(View.GONE);

        closedHeader = (RelativeLayout) view.findViewById(R.id.rlGroupSectionPhonesHeaderClosed);
        closedHeader.setVisibility(View.VISIBLE);
        closedTitle = (TextView) view.findViewById(R.id.txtGroupSectionPhonesHeaderClosed);
        closedTitle.setVisibility(View.VISIBLE);
        openTitle = (TextView) view.findViewById(R.id.txtGroupSectionPhonesHeaderOpen);
        openTitle.setVisibility(View.GONE);
        icon = openTitle.getCompoundDrawables()[0];
        title = openTitle.getText().toString();

        grid.invalidate();
    }

    public void open() {
        // An outdated page falls back to the default sections
        if (activity.snapshot.version < clock.getVersion()) {
            renderDefaultSections();
            return;
        }

        header.setVisibility(View.VISIBLE);
        body.setVisibility(View.VISIBLE);

        setViewWidth(header, ViewGroup.LayoutParams.MATCH_PARENT);
        setViewHeight(header, ViewGroup.LayoutParams.WRAP_CONTENT);

        expanded = true;

        // Phones mode is set before the layout refresh, and nothing in this section sets it back.
        activity.controller.setPhonesMode(true);
        activity.controller.refreshLayout();
        // Runs after body is made visible, so the closed header and title end hidden for the open
        // state.
        updateHeaderVisibility();
    }

    /**
     * Open state comes from body's visibility. openTitle is GONE in both branches, so while the
     * section is open no header title is shown.
     */
    public void updateHeaderVisibility() {
        boolean isOpen = body.getVisibility() == View.VISIBLE;
        if (isOpen) {
            closedTitle.setVisibility(View.GONE);
            closedHeader.setVisibility(View.GONE);
            openTitle.setVisibility(View.GONE);

        } else {
            openTitle.setVisibility(View.GONE);
            closedTitle.setVisibility(View.VISIBLE);
            closedHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps both header texts and the title field in step, replacing the text read from the layout
     * in the constructor.
     */
    public void setTitle(String s) {
        openTitle.setText(s);
        closedTitle.setText(s);
        title = s;
    }
}


// GroupSectionInvites
public class InvitesSection extends SectionBase {
    public LinearLayout header = null;;
    public LinearLayout detail = null;;
    public GridLayout grid = null;;
    public GridLayout menu = null;;
    public ToggleButton backButton = null;;
    public ToggleButton inviteButton = null;;
    public TextView instructionLine1 = null;;
    public TextView instructionLine2 = null;;
    public TextView instructionLine3 = null;;
    public TextView titleView = null;;
    /**
     * Not set by the constructor; it stays 0 until assigned.
     */
    public int sectionIndex;

    public InvitesSection(ViewGroup view,  LevActivity_Main.PageState pageState) {
        String myTag = String.format("%s.GroupSectionInvites: ", "MemberIconsGrid");
        title = resources.getString(R.string.section_invites);
        activity = pageState;
        int screenWidth = app.getScreenWidth();

// INVITES SECTION
        header = (LinearLayout) view.findViewById(R.id.llGroupSectionInvites);
        header.setVisibility(View.GONE);
        header.setOnClickListener(new GroupInvitesClickListener(this, DialogFactory.this, myTag));

        detail = (LinearLayout) view.findViewById(R.id.llGroupSectionInvitesDetail);
        detail.setOnClickListener(new InvitesDetailClickListener(this, DialogFactory.this));
        detail.setVisibility(View.GONE);

        grid = (GridLayout) view.findViewById(R.id.gridGroupSectionInvites);
        grid.setColumnCount(1);
        grid.removeAllViewsInLayout();
        grid.setVisibility(View.VISIBLE);

        menu = (GridLayout) view.findViewById(R.id.gridGroupSectionInvitesMenu);
        menu.setColumnCount(screenWidth / 104);
        menu.setVisibility(View.VISIBLE);

        backButton = (ToggleButton) view.findViewById(R.id.tbInvitesBack);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new InvitesBackClickListener(this, DialogFactory.this, myTag));

        inviteButton = (ToggleButton) view.findViewById(R.id.tbInvitesInvite);
        inviteButton.setVisibility(View.GONE);
        inviteButton.setOnClickListener(new InviteMemberClickListener(this, DialogFactory.this, myTag));
        // The same label is set for on, off and current text, so toggling the button never changes
        // its text. useUserTerms picks the user or member wording here and in the first
        // instruction line.
        String txt = resources.getString(app.useUserTerms ? R.string.menu_adduser : R.string.menu_addmember);
        inviteButton.setTextOff(txt);
        inviteButton.setTextOn(txt);
        inviteButton.setText(txt);

        LinearLayout instructionsGroup = (LinearLayout) view.findViewById(R.id.llInviteInstructions);
        instructionsGroup.setVisibility(View.VISIBLE);
        instructionLine1 = (TextView) view.findViewById(R.id.txtInviteInstructions0);
        instructionLine2 = (TextView) view.findViewById(R.id.txtInviteInstructions1);
        instructionLine3 = (TextView) view.findViewById(R.id.txtInviteInstructions2);

        // The first instruction's format placeholder takes the new-user or new-member term and the
        // second takes the app name. The third is used as is.
        instructionLine1.setText(String.format(resources.getString(R.string.member_join_instructions), resources.getString(app.useUserTerms ? R.string.member_new_user : R.string.member_new_member)));
        instructionLine2.setText(String.format(resources.getString(R.string.member_join_instructions1), resources.getString(R.string.app_name)));
        instructionLine3.setText(resources.getString(R.string.member_join_instructions2c_code));

        titleView = (TextView) view.findViewById(R.id.txtGroupSectionInvitesHeader);
        titleView.setVisibility(View.VISIBLE);
        icon = titleView.getCompoundDrawables()[0];
        title = titleView.getText().toString();

        grid.invalidate();
    }

    /**
     * Open state is read from detail's visibility, and null is passed as the third argument of
     * updateSectionHeader.
     */
    public void updateHeader() {
        boolean oOpen = (detail.getVisibility() == View.VISIBLE);
        mainScreen.updateSectionHeader(titleView, oOpen, null);
    }

    /**
     * Hides only the header and clears expanded; detail's visibility is left as it is.
     */
    public void collapse() {
        header.setVisibility(View.GONE);
        expanded = false;
    }

    public void expand() {
        header.setVisibility(View.VISIBLE);
        detail.setVisibility(View.VISIBLE);
        setViewWidth(header, ViewGroup.LayoutParams.MATCH_PARENT);
        expanded = true;
        // The invite menu is hidden while the activity report section is expanded.
        // activityReportSection must be assigned before expand() is called, since its field is
        // read here.
        menu.setVisibility(activityReportSection.expanded ? View.GONE : View.VISIBLE);
        activity.controller.refreshLayout();
        updateHeader();
        // The controller is notified last, after the layout refresh and the header update.
        activity.controller.onSectionExpanded();
    }

    public void setTitle(String s) {
        titleView.setText(s);
        title = s;
    }


}


// GroupSectionPending
public class PendingSection extends SectionBase {
    public LinearLayout header = null;;
    public LinearLayout detail = null;;
    public GridLayout grid = null;;
    public GridLayout menu = null;;
    public ToggleButton backButton = null;;
    public ToggleButton refreshButton = null;;
    public ToggleButton promptButton = null;;
    public TextView titleView = null;;
    public int sectionIndex;

    /**
     * The pending header starts hidden, and the back, prompt and refresh buttons start GONE.
     * Inside the detail only the menu and the single-column grid are visible.
     */
    public PendingSection(ViewGroup view,  LevActivity_Main.PageState pageState) {
        String myTag = String.format("%s.GroupSectionPending: ", "MemberIconsGrid");
        title = resources.getString(R.string.section_pending);
        activity = pageState;
        int screenWidth = app.getScreenWidth();

// PENDING SECTION
        header = (LinearLayout) view.findViewById(R.id.llGroupSectionPending);
        header.setVisibility(View.GONE);

        header.setOnClickListener(new SectionPendingClickListener(this, DialogFactory.this, myTag));

        detail = (LinearLayout) view.findViewById(R.id.llGroupSectionPendingDetail);
        detail.setOnClickListener(new IdleClickListener(this, DialogFactory.this));
        detail.setVisibility(View.GONE);

        grid = (GridLayout) view.findViewById(R.id.gridGroupSectionPending);
        grid.setColumnCount(1);
        grid.removeAllViewsInLayout();
        grid.setVisibility(View.VISIBLE);

        menu = (GridLayout) view.findViewById(R.id.gridGroupSectionPendingMenu);
        menu.setColumnCount(screenWidth / 104);
        menu.setVisibility(View.VISIBLE);

        titleView = (TextView) view.findViewById(R.id.txtGroupSectionPendingHeader);
        titleView.setVisibility(View.VISIBLE);

        backButton = (ToggleButton) view.findViewById(R.id.tbPendingBack);
        backButton.setOnClickListener(new PendingBackClickListener(this, DialogFactory.this, myTag));
        backButton.setVisibility(View.GONE);

        promptButton = (ToggleButton) view.findViewById(R.id.tbPendingPrompt);
        promptButton.setOnClickListener(new PendingPromptClickListener(this, DialogFactory.this));
        promptButton.setVisibility(View.GONE);

        refreshButton = (ToggleButton) view.findViewById(R.id.tbPendingRefresh);
        refreshButton.setOnClickListener(new PendingRefreshClickListener(this, DialogFactory.this, myTag));
        refreshButton.setVisibility(View.GONE);

        icon = titleView.getCompoundDrawables()[0];
        title = titleView.getText().toString();

        grid.invalidate();
    }

    public void updateHeader() {
        boolean oOpen = (detail.getVisibility() == View.VISIBLE);
        mainScreen.updateSectionHeader(titleView, oOpen, null);
    }

    /**
     * Unlike hide(), this keeps the header on screen and only folds the detail away, then
     * refreshes the header for the closed state.
     */
    public void collapse() {
        header.setVisibility(View.VISIBLE);
        detail.setVisibility(View.GONE);
        setViewWidth(header, ViewGroup.LayoutParams.MATCH_PARENT);
        expanded = false;
        updateHeader();
    }

    /**
     * Removes the whole section from view, leaving detail's visibility as it is.
     */
    public void hide() {
        header.setVisibility(View.GONE);
        expanded = false;
    }

    public void expand() {
        header.setVisibility(View.VISIBLE);
        detail.setVisibility(View.VISIBLE);
        setViewWidth(header, ViewGroup.LayoutParams.MATCH_PARENT);
        expanded = true;
        activity.controller.refreshLayout();
        updateHeader();
        activity.controller.onSectionExpanded();
    }

    public void setTitle(String s) {
        titleView.setText(s);
        title = s;
    }


}


}
