package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;

import com.torrenia.mobility.grouptracker.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.ui.LocaleHelper;
import core.AppPreferences;

/**
 * One group page of the main screen. Like the new-group page it builds its whole view in the
 * constructor: a scrolling column whose content is the group's section tiles (DialogFactory with
 * group_page_layout). It keeps the page's display options and posts the page runnables that load
 * members, story events, tasks and links from the local stores onto its root view.
 */
public class PageFragment extends Fragment {
    public static final String TAG = "TabPageGroup";

    public final Context context;
    public final Context hostContext;
    public final Resources resources;
    public final Lev_ThisApplication app;
    // The app, as the logger of the page's runnables.
    public final Lev_ThisApplication logger;
    public final AppPreferences prefs;
    public LevActivity_Main.PageState pageState;

    // views
    public View rootView;
    public ScrollView pageScroller;
    public LinearLayout contentView;
    public View screenView;
    public View loadingView;
    /** The arrows to the pages on either side (PreviousPageClickListener, NextPageClickListener). */
    public TextView pageLeftText, pageRightText;
    public DialogFactory groupSections;
    /** The page's sections, as the task editor reaches them. */
    public DialogFactory dialogFactory;
    public final EventList eventList = new EventList();
    public final Refresher refresher = new Refresher();
    public ListAdapter listAdapter;
    public LinearLayout myIconLayout, myPendingIconLayout;
    public ToggleButton applyButton, closeButton, refreshButton, myGroupButton;
    public final OptionsPanel optionsPanel = new OptionsPanel();
    public final MemberIconsGrid memberIconsGrid = new MemberIconsGrid();
    public final MemberList memberList = new MemberList();
    public final TimestampsMenu timestampsMenu = new TimestampsMenu();
    public final TimestampsPanel timestampsPanel = new TimestampsPanel();
    public final SlideMenu slideMenu = new SlideMenu();
    public final GroupState groupState = new GroupState();

    // the group
    public Long groupId;
    /** The group's key (the page state's key). */
    public Long groupKey;
    public final GroupView group = new GroupView();
    public ActionStore.RunTask.GroupEntry currentGroup;
    public LevActivity_Main.GroupInfo groupInfo;
    public Lev_ThisApplication.GroupItem groupSession, selectedMember;
    public final Session session = new Session();
    public final MyDevice myDevice = new MyDevice();
    public final Device device = new Device();
    public Long selectedMemberId;
    public String[] selectionArgs;
    public String inviteCode;
    public Object inviteTarget;
    public final InviteQueue inviteQueue = new InviteQueue();
    public final HelpEmail helpEmail = new HelpEmail();
    public boolean isGroupAdmin;
    public boolean memberActive = true;
    public boolean isUnassigned;
    public long lastSyncTime;
    public int waitSeconds;
    public int tileCount;
    public Long pendingAction;

    // display options
    public boolean showAbsTimestamps, showAgoTimestamps = true;
    public boolean showAllMembers, showAll;
    /**
     * True while the default rendering lays out all the section tiles, folded (resetSections);
     * false hides them but the pending footer (DialogFactory.renderDefaultSections). The page
     * opens on its tiles, and the back buttons and the logo return to them.
     */
    public boolean sectionsHidden = true;
    /** Whether a section of the page is open (the sections mark it as they expand). */
    public boolean sectionOpen;
    public boolean isWide, isMedium = true;
    public boolean customViewMode, shortIcons, superWideIcons;
    public boolean compactText, compactLastComms, compactMode, simpleUi, simpleMode;
    public boolean rootMode;
    public boolean useSimpleSort;
    public String sortOrder = "Sys01HBTimeStamp_ms DESC, MemberLabel ASC, Distance_km ASC, PlaceLabel ASC, TMM_ID DESC";
    public boolean membersReady, allMembersSynced;
    public boolean closed;

    // colours and styles of the page
    public String colourTag;
    public Long colourValue;
    public Long backgroundColour, themeColour, tintColor, styleId, dialogStyle, groupColorId;
    public int tintColour, defaultBackgroundColor;
    public Long placeId, ownerId, pigeonHoleId, timeValue;

    // rendered lists
    public final List<View> layoutItems = new ArrayList<View>();
    public final List<Object> itemList = new ArrayList<Object>();
    public final List<View> linkViews = new ArrayList<View>();
    public final List<Object> links = new ArrayList<Object>();
    public final HashMap<Long, View> taskViewCache = new HashMap<Long, View>();
    public final HashMap<Long, Drawable> taskImageCache = new HashMap<Long, Drawable>();
    public Object messageHandler;

    // Loads the page from the local stores: once the sections are built, and after each change sent.
    public final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            refresh(true, true, true);
        }
    };
    // Syncs the group with the server, then loads the page again.
    public final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            new SyncTask(null).execute("");
        }
    };
    // The owner's paid options (GroupCostOptionsDialog), to extend the group's paid period.
    public final Runnable extendRunnable = new Runnable() {
        @Override
        public void run() {
            reloadGroup();
            new GroupCostOptionsDialog(pageState).showDialog(app.mainActivity);
        }
    };
    // The confirmed paid options: the group's credit pays for them on the server.
    public final Runnable onConfirmSave = new Runnable() {
        @Override
        public void run() {
            new ExtendTask().execute("");
        }
    };
    public final Runnable onCancelSave = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public PageFragment(LevActivity_Main.PageState state) {
        final String logTag = TAG.concat(".TabPageGroup NEW: ");
        context = LocaleHelper.appContext;
        hostContext = context;
        resources = context.getResources();
        app = (Lev_ThisApplication) context.getApplicationContext();
        logger = app;
        prefs = app.preferences;
        pageState = state;
        state.fragment = this;
        groupId = state.groupId;
        // The sort order the style dialog saved for this group (PageControls).
        sortOrder = app.sharedPreferences.getString("SortOrder" + groupId, sortOrder);
        groupKey = state.key;
        group.id = state.groupId;
        group.groupId = state.groupId;
        group.groupName = state.groupName;
        group.isOwner = state.isOwner;
        // The owner edits the members' contact details and adds members (my own row, once drawn,
        // gives the other members their rights).
        groupState.canEdit = state.isOwner;
        if (state.isOwner) state.setAdmin(true);
        group.credit.expiresAt = state.subscription.expiryDate;
        currentGroup = state.group;
        groupInfo = new LevActivity_Main.GroupInfo(state.groupId, state.groupName);
        // A group without a colour of its own has the app's default one.
        colourTag = state.groupInfo != null && state.groupInfo.colourTag != null ? state.groupInfo.colourTag
                : app.imageCatalog.defaultColourTag;
        session.userId = Long.valueOf(app.account.userId);
        // This device goes by its registered name in the group (the SMS's $m).
        if (state.deviceName == null) state.deviceName = app.registration.deviceName;
        myDevice.name = state.deviceName;
        // The page's journey is this device's: the journey dialog names it as the goto dialog does.
        state.member = new LevActivity_Main.PageState.Member();
        state.member.userId = session.userId;
        state.member.profile.names.memberName = state.deviceName;
        device.profile = state.member.profile.names;
        backgroundColour = Long.valueOf(resources.getColor(R.color.window_background_light));
        defaultBackgroundColor = backgroundColour.intValue();
        tintColour = defaultBackgroundColor;
        // The page's tint as the dialogs read it (ConfirmEmojiDialog).
        tintColor = backgroundColour;
        // The page's dialogs take the app's default style and background.
        dialogStyle = Long.valueOf(app.icons.defaultDialogStyle);
        pigeonHoleId = Long.valueOf(app.imageHelper.defaultPigeonHoleId);
        // The colours the place menu and the contacts search take: the page's and the theme's.
        groupColorId = backgroundColour;
        timeValue = Long.valueOf(app.imageCatalog.timeValue);
        try {
            // Every group has its goto row (the Me section reads it); a group without one gets the defaults.
            if (state.gotoInfo == null && state.groupId != null)
                state.gotoInfo = app.database.gotoPlaceTable.findOrInsert(state.groupId, state.key);
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.tabfrag_group, null);
            pageScroller = (ScrollView) rootView.findViewById(R.id.svGroupPage);
            contentView = (LinearLayout) rootView.findViewById(R.id.llGroupPageContent);
            loadingView = rootView.findViewById(R.id.pbGroupPageLoading);
            rootView.setTag(this);
            applyColour(this);
            if (app.mainActivity != null) {
                // The Me section's locked buttons open while the group's paid period lies ahead.
                myDevice.account.level = state.subscription.expiresAt > prefs.now() ? AppPreferences.REQUIRED_LEVEL : 0;
                dialogFactory = groupSections = new DialogFactory(this, "vertical", contentView, loadTask);
                groupSections.actionItem.groupNameText.setText(state.groupName);
                // The page's messaging section: while there is one, reports are posted to the group.
                messageHandler = groupSections.logSection;
                // The group refresh keeps these in step with the page: the show-all and root
                // options (no panel shows them, so they are views of their own), the regular
                // sections as the member panel and the group menu's add button.
                optionsPanel.showAllRow.toggle = new ToggleButton(context);
                optionsPanel.rootRow.toggle = new ToggleButton(context);
                group.controls.rootToggle = new ToggleButton(context);
                group.controls.memberPanel = groupSections.sectionGrid;
                group.controls.memberButton = groupSections.actionItem.addMemberButton;
                // The timestamp toggles the style dialog keeps in step: the members section's and
                // the group menu's clock-time toggles (the "ago" ones no panel shows are views of
                // their own); its changes redraw the page through the refresh button's sync.
                memberList.header.absTimestampsToggle = groupSections.sectionA.showTimestampsToggle;
                groupState.views.membersPanel = memberList.header;
                memberIconsGrid.timestampBar.showAbsTimeToggle = groupSections.actionItem.absTimestampsButton;
                slideMenu.items.absTimestampsItem = groupSections.actionItem.absTimestampsButton;
                timestampsMenu.bar.toggle = new ToggleButton(context);
                timestampsPanel.options.agoToggle = new ToggleButton(context);
                refreshButton = applyButton = closeButton = app.mainActivity.refreshToggle;
                loadingView.setVisibility(View.GONE);
                pageLeftText = (TextView) rootView.findViewById(R.id.txtPageLeft);
                pageLeftText.setOnClickListener(new app.ui.PreviousPageClickListener(app.mainActivity));
                pageRightText = (TextView) rootView.findViewById(R.id.txtPageRight);
                pageRightText.setOnClickListener(new app.ui.NextPageClickListener(app.mainActivity));
                rootView.post(loadTask);
            }
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    // ----------------------------------------------------------------------------------------
    // Refreshing: each part of the page is loaded by a runnable posted to the root view.

    /**
     * Redraws the page from what it holds. The sections call this after they rearrange, and the
     * member and story loaders after they fill their lists, so it must not start a load itself.
     */
    public void refresh() {
        updateLayout();
    }

    /** Loads the members, the story events and the tasks of the group again, as asked. */
    public void refresh(boolean members, boolean events, boolean tasks) {
        if (rootView == null || groupSections == null) return;
        if (members) reloadMembers(this);
        if (events) rootView.post(new EventsRenderRunnable(this, TAG.concat(".RenderEvents: ")));
        if (tasks) rootView.post(new FilterRenderRunnable(this, TAG.concat(".RenderGroupSettings: ")));
    }

    public void refreshMembers() {
        reloadMembers(this);
    }

    /** Loads the members again; Show all (showAll) stays as its toggle set it. */
    public void refreshMembers(boolean all) {
        rootView.post(new app.ui.UpdateDevicesRunnable(this, TAG.concat(".RefreshMembers: ")));
    }

    /** Nothing to keep: updateAll reads every list again; Show all (showAll) stays as its toggle set it. */
    public void setUpdateAll(boolean all) {
    }

    /** The story counts start again and every list of the page is read again. */
    public void updateAll() {
        rootView.post(new VrootResetRunnable(this, TAG.concat(".UpdateAll: ")));
    }

    public void refreshFavourites() {
        reloadMembers(this);
    }

    public void setSectionsExpanded(boolean expanded) {
        sectionOpen = expanded;
    }

    /** Loads the members again, so that the sections marked open list theirs. */
    public void refreshSections() {
        reloadMembers(this);
    }

    public static void reloadMembers(PageFragment page) {
        final String tag = TAG.concat(".ReloadMembers: ");
        try {
            // My own row holds the sharing flags that the Me section shows and the privacy dialog
            // edits; the members with a device of their own, not disabled, are the enabled ones
            // that the members title counts.
            TaskData.GroupStore.GroupMember me = page.app.database.groupStore.find("RegGroupID=? AND UserID=?", null,
                    page.groupId, page.app.account.userId);
            if (me != null && me.flags != null) page.pageState.privacyFlags = page.pageState.sectionFlags = me.flags.intValue();
            Cursor enabled = page.app.database.groupStore.queryMembers(
                    "RegGroupID=? AND UserID IS NOT NULL AND Request IS NULL AND DisabledTime_ms IS NULL",
                    new String[]{String.valueOf(page.groupId)}, null);
            page.group.enabledCount = enabled.getCount();
            enabled.close();
            Cursor cursor = page.app.database.groupStore.queryMembers(
                    "RegGroupID=?", new String[]{String.valueOf(page.groupId)}, page.sortOrder);
            page.pageState.memberCount = page.pageState.totalCount = cursor.getCount();
            // The members tile (GroupRefreshTask) lists a device or a sensor always, a request
            // never, and the rest (contacts, web entries, patients) only with Show all.
            String[] group = {String.valueOf(page.groupId)};
            page.pageState.shownCount = (int) DatabaseUtils.queryNumEntries(page.app.database.groupStore.db(), "GroupMembers",
                    "RegGroupID=? AND Request IS NULL AND (UserID IS NOT NULL OR SensorID IS NOT NULL OR BMsensorFullSensorID IS NOT NULL)", group);
            page.pageState.hiddenCount = (int) DatabaseUtils.queryNumEntries(page.app.database.groupStore.db(), "GroupMembers",
                    "RegGroupID=? AND Request IS NOT NULL", group);
            page.groupSections.populateMyMembersFromLocal(cursor);
            // Closed once the member tiles posted to the same view have read it.
            page.groupSections.rootView.post(cursor::close);
            page.membersReady = true;
        } catch (Exception e) {
            page.app.logError(tag, e, null);
        }
    }

    public void refreshTasks() {
        final String tag = TAG.concat(".RefreshTasks: ");
        try {
            Cursor cursor = app.database.requestStore.query(
                    "RegGroupID=?", "NextScheduled_ms ASC", null, String.valueOf(groupId));
            groupSections.memberSection.selectedItem = groupSections.appState;
            rootView.post(new TaskListUpdateRunnable(this, tag, cursor.getCount(), cursor));
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }

    /** Shows the story events of the cursor, or the empty-story row when it has none. */
    public static void renderEvents(PageFragment page, Cursor cursor, boolean unackedOnly) {
        String tag = TAG.concat(".RenderEvents: ");
        if (cursor == null || cursor.getCount() == 0) {
            page.rootView.post(new ShowNoStoryEventsTask(page, tag));
        } else {
            page.rootView.post(new StoryEventsPostRunnable(page, tag, cursor.getCount(), cursor,
                    page.app.database.events, unackedOnly));
        }
    }

    public static void renderGroupSettings(PageFragment page) {
        page.rootView.post(new VRootRefreshRunnable(page, TAG.concat(".RenderGroupSettings: ")));
        page.refreshTasks();
    }

    /** Redraws the links section once its lists were filled (RefreshGroupRowsTask). */
    public void updateLinksView() {
        groupSections.personalTabToggle.updateLinksHeader();
        updateLayout();
    }

    /** A new invite code of the group, shared at once. */
    public void refreshInvite() {
        inviteQueue.fetch(true);
    }

    public void reloadSections() {
        groupSections.renderDefaultSections();
    }

    public void showGroupSections() {
        rootView.post(new OpenMembersAllSectionRunnable(this, TAG.concat(".ShowGroupSections: ")));
    }

    public void updateLayout() {
        contentView.requestLayout();
        contentView.invalidate();
    }

    public void updateCounters() {
        groupSections.renderGroupHeaders();
    }

    public void onHeadersRendered() {
        updateLayout();
    }

    public void onTaskListUpdated() {
        updateLayout();
    }

    public void updateSectionHeader(TextView header, boolean open, Drawable icon) {
        header.setTypeface(null, open ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        if (icon != null) header.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void updateMap(boolean members, boolean places, boolean zoom) {
        if (app.mapFragment != null) app.mapFragment.refreshMap();
    }

    public void setSectionOpen(boolean open) {
        sectionOpen = open;
    }

    /**
     * A section just opened. The web, email and phones tiles list their members only while open,
     * so when one of them is, the members are read again (the invites and pending tiles, which the
     * members' refresh itself opens, list theirs always).
     */
    public void refreshLayout() {
        DialogFactory s = groupSections;
        if (s.historyTile.expanded || s.locationTile.expanded || s.cellularItem.expanded) reloadMembers(this);
        updateLayout();
    }

    public void onSectionExpanded() {
        pageScroller.scrollTo(0, 0);
    }

    public void setDetailMode(boolean detail) {
        compactMode = !detail;
    }

    public void setPhonesMode(boolean phones) {
        compactMode = !phones;
    }

    public void reloadPlaces() {
        rootView.post(new ClearMapRunnable(this, TAG.concat(".ReloadPlaces: ")));
        rootView.post(new PlacesGridTask(this, TAG.concat(".ReloadPlaces: ")));
        rootView.post(new RedrawGroupDevicesTask(this, TAG.concat(".ReloadPlaces: ")));
    }

    public void applyButtonColour(TextView button, int colour) {
        button.setTextColor(colour);
    }

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRefreshing(boolean refreshing) {
        showLoading(refreshing);
    }

    /** A task of the group's list: its name and state; a tap opens the task's detail. */
    public void addTaskRow(LinearLayout container, final ActionStore.RequestStore.PendingRequest task, final Long anchorTime) {
        TextView row = new TextView(context);
        row.setPadding(8, 8, 8, 8);
        row.setText(String.format("%s  %s", task.name, task.statusText()));
        row.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new TaskDetailMenu(pageState, app.mainActivity, task, anchorTime, null, null);
            }
        });
        container.addView(row);
        taskViewCache.put(task.id, row);
    }

    /** A link of the group to another group: the other group's id; a tap opens the link's tasks. */
    public void addGroupLink(LinearLayout layout, final TaskData.GroupLinks.GroupLink link, boolean subscribable) {
        TextView row = new TextView(context);
        row.setPadding(8, 8, 8, 8);
        row.setText(String.format(app.locale, "%s %d", resources.getString(R.string.group),
                subscribable ? link.groupId : link.subscriberGroupId));
        row.setTag(link);
        // The row is the link's button: a tap opens its details.
        row.setId(R.id.llListItemGroupLinkBtn);
        row.setOnClickListener(new GroupLinkClickListener(this, TAG.concat(".GroupLink: "), link));
        layout.addView(row);
        linkViews.add(row);
        links.add(link);
    }

    /** Shares the group's invite code, fetching one first when the page has none; a code is shared once. */
    public void launchInvite() {
        if (inviteCode == null) {
            inviteQueue.fetch(true);
            return;
        }
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_TEXT, inviteCode);
        app.mainActivity.startActivity(android.content.Intent.createChooser(send, pageState.groupName));
        inviteCode = null;
    }

    public void showMemberOptions(Lev_ThisApplication.GroupItem member) {
        new MemberDialog(this, member).show(false);
    }

    // ----------------------------------------------------------------------------------------
    // Rows of the story

    public BitmapDrawable memberIcon(TaskData.StoryEvent.EventItem event, String iconName) {
        return app.icons.getAvatarDrawable(iconName, event.memberIconName);
    }

    public BitmapDrawable objectMemberIcon(TaskData.StoryEvent.EventItem event, String iconName) {
        return app.icons.getAvatarDrawable(iconName, event.objectMemberIconName);
    }

    public IconEntry memberIconEntry(TaskData.StoryEvent.EventItem event) {
        return new IconEntry(event.memberCustomIcon);
    }

    public IconEntry objectMemberIconEntry(TaskData.StoryEvent.EventItem event) {
        return new IconEntry(event.objectMemberCustomIcon);
    }

    /** The story row of the event; the member box shows when the event names a member. */
    public boolean showStoryEventRow(View row, TaskData.StoryEvent.EventItem event, int iconSize) {
        row.setTag(event);
        row.setMinimumHeight(iconSize);
        return event.memberId != null;
    }

    /** The task row of an event; the task detail replaces the menu when the task is live. */
    public boolean showTaskRow(LinearLayout row, ActionStore.RequestStore.PendingRequest task, Long detail) {
        if (task == null) return false;
        row.setTag(task);
        return !task.isDisabled();
    }

    /** Alerts get the page's tint, other events the page background; the row tells when, who and what. */
    public void styleRow(LinearLayout row, TaskData.StoryEvent.EventItem entry, int count) {
        row.setBackgroundColor(entry.isAlert ? tintColour : defaultBackgroundColor);
        ((TextView) row.findViewById(R.id.txtStoryEventText)).setText(String.format("%s %s: %s",
                prefs.format(entry.eventTime, "HH:mm"), entry.memberName != null ? entry.memberName : "",
                entry.eventText != null ? entry.eventText : ""));
    }

    public static class IconEntry {
        public final String name;

        public IconEntry(String name) {
            this.name = name;
        }
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        // The sections fold, and the grid takes the tiles back (an open section had it to itself).
        if (closed) {
            groupSections.resetSections();
            groupSections.arrangeVisibleViews();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Display options

    public void setShowAbsTimestamps(boolean abs) {
        showAbsTimestamps = abs;
        showAgoTimestamps = !abs;
        refresh(true, true, false);
    }

    public void setShowAllMembers(boolean all) {
        showAllMembers = all;
        showAll = all;
    }

    /** The cost options in one line: members, places and update interval. */
    public String getOptionsDescription(LevActivity_Main.PageState.CostOptionsState options) {
        return String.format(app.locale, "%s: %d, %d, %d min", resources.getString(R.string.iabopt_cost_options_for_group),
                options.maxMembers, options.maxPlaces, options.updateMins);
    }

    public String getOptionsSummary(LevActivity_Main.PageState.CostOptionsState options) {
        return String.format(app.locale, "%s = %d\n%s", resources.getString(R.string.iabopt_daily_tokens), options.dailyTokens,
                String.format(app.locale, resources.getString(R.string.iabopt_credit), pageState.credit));
    }

    /** In single-user mode the member lists hold only my own entry; show-all is the members tile's own option. */
    public boolean showOnlyMine() {
        return app.singleUserMode;
    }

    public boolean canManage() {
        return pageState.isOwner || isGroupAdmin;
    }

    public boolean isSelf(Long userId) {
        return session.isCurrentUser(userId);
    }

    public void saveSortOrder(String order) {
        sortOrder = order;
        app.sharedPreferences.edit().putString("SortOrder" + groupId, order).commit();
    }

    public void styleToggle(ToggleButton button, Drawable background) {
        button.setBackground(background);
    }

    public void setButtonIcon(TextView button, Drawable icon) {
        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    public void setLeftIcon(TextView view, Drawable icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /** The page takes a light tint of its group's colour (colourTag), under text that stays readable. */
    public void applyColour(PageFragment page) {
        Long colour = app.imageCatalog.colourValueOf(page.colourTag);
        rootView.setBackgroundColor(colour == null ? page.backgroundColour.intValue()
                : androidx.core.graphics.ColorUtils.blendARGB(colour.intValue(), android.graphics.Color.WHITE, 0.7f));
        page.refresh();
    }

    /**
     * My status emoji in this group: my member row here holds it at once, and it is sent to the
     * server on a thread, after which the page is loaded again.
     */
    public void setEmoji(final String emoji) {
        final String tag = TAG.concat(".SetEmoji: ");
        pageState.currentItemName = emoji;
        Lev_ThisApplication.GroupItem me = groupSections.appState;
        if (me != null && me.member != null) {
            me.member.emoji = me.member.emojiName = me.status.emoji = emoji;
            app.database.groupStore.update(me.member);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ChartDataLoader(app.connectionSettings, app).saveEmoji(groupId, emoji);
                    rootView.post(loadTask);
                } catch (Exception e) {
                    app.logError(tag, e, null);
                }
            }
        }).start();
        refresh(true, false, false);
    }

    // ----------------------------------------------------------------------------------------
    // Messages and task events go to the server through the remote client, on a thread.

    /** A message to the whole group. */
    public void sendMessage(String text, String photo, String paint, String language,
                            String tutorText, Long replyFromId, Long replyToId) {
        sendLinkedMessage(null, null, text, photo, paint, language, tutorText, replyFromId, replyToId);
    }

    /** A message to one member (itemId) of the group, or to the whole group when itemId is null. */
    public void sendLinkedMessage(final Long itemKey, final Long itemId, final String text, final String photo,
                                  final String paint, final String language, final String tutorText,
                                  final Long replyFromId, final Long replyToId) {
        final String tag = TAG.concat(".SendMessage: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ChartDataLoader(app.connectionSettings, app).sendLinkedMessage(pageState, itemKey, itemId, text,
                            photo, paint, language, tutorText, replyFromId, replyToId);
                    rootView.post(loadTask);
                } catch (Exception e) {
                    app.logError(tag, e, null);
                }
            }
        }).start();
    }

    /** A message of a kind (such as "SensorReport") to a group, about memberId when given. */
    public void postMessage(final Long toGroupId, final Long memberId, final String kind, final String text,
                            final String json, final String photo, final String paint, final Long replyToId) {
        final String tag = TAG.concat(".PostMessage: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ChartDataLoader(app.connectionSettings, app).postMessage(toGroupId, memberId, kind, text, json,
                            photo, paint, replyToId);
                    rootView.post(loadTask);
                } catch (Exception e) {
                    app.logError(tag, e, null);
                }
            }
        }).start();
    }

    /** A member's action on a task: 231 ack, 232 cancel, 234/235 status, 236 confirm, 237 complete. */
    public void logEvent(final int code, final ActionStore.RequestStore.PendingRequest request,
                         final TaskData.TaskEventCursor.TaskEventRow event) {
        final String tag = TAG.concat(".LogTaskEvent: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ChartDataLoader(app.connectionSettings, app).logTaskEvent(pageState, code, request, event);
                    rootView.post(loadTask);
                } catch (Exception e) {
                    app.logError(tag, e, null);
                }
            }
        }).start();
    }

    public void sendMessage(int code, ActionStore.RequestStore.PendingRequest request,
                            TaskData.TaskEventCursor.TaskEventRow event) {
        logEvent(code, request, event);
    }

    // ----------------------------------------------------------------------------------------
    // Holders of the page's controls, reached by the section listeners.

    /** The page's view of its group: the row's ids and name, its flags, credit and controls. */
    public static class GroupView {
        public Long id, groupId;
        public String groupName;
        public boolean isOwner;
        public long flags;
        public int enabledCount;
        public final Credit credit = new Credit();
        public final Controls controls = new Controls();
    }

    /** The signed-in user on this page. */
    public static class Session {
        public Long userId;

        public boolean isCurrentUser(Long id) {
            return id != null && id.equals(userId);
        }
    }

    /** This device as a member of the group: its name and its account level. */
    public static class MyDevice {
        public String name;
        public final DeviceAccount account = new DeviceAccount();
    }

    public static class DeviceAccount {
        public int level;
    }

    /** The names this device goes by in the group's messages: the page journey's member's. */
    public static class Device {
        public LevActivity_Main.PageState.Names profile;
    }

    public static class Credit {
        public Date expiresAt;
    }

    public static class Controls {
        public ToggleButton rootToggle;
        public View memberPanel;
        public View memberButton;
    }

    public static class Row {
        public ToggleButton toggle;
    }

    public static class OptionsPanel {
        public final Row showAllRow = new Row();
        public final Row rootRow = new Row();
        public boolean open, pinned;

        public boolean isOpen() {
            return open;
        }

        public boolean isPinned() {
            return pinned;
        }
    }

    public static class MemberIconsGrid {
        public final TimestampBar timestampBar = new TimestampBar();
        public final MemberIconsToolbar toolbar = new MemberIconsToolbar();
        // The name MemberIconsGridClickRunnable uses for the toolbar.
        public final MemberIconsToolbar header = toolbar;
    }

    public static class MemberIconsToolbar {
        public ToggleButton selectButton;
        /** The grid header's toggle, which opens and closes the grid. */
        public ToggleButton toggleButton;
    }

    public static class TimestampBar {
        public ToggleButton showAbsTimeToggle;
    }

    public static class MemberList {
        public final MemberListHeader header = new MemberListHeader();
    }

    public static class MemberListHeader {
        public ToggleButton absTimestampsToggle;
    }

    public static class TimestampsMenu {
        public final Row bar = new Row();
    }

    public static class TimestampsPanel {
        public final TimestampOptions options = new TimestampOptions();
    }

    public static class TimestampOptions {
        public ToggleButton agoToggle;
    }

    public static class SlideMenu {
        public final SlideMenuItems items = new SlideMenuItems();
    }

    public static class SlideMenuItems {
        public CompoundButton absTimestampsItem;
    }

    /** The join code typed for a group link, and the member grid views that follow it. */
    public static class GroupState {
        public int joinCode;
        public boolean canEdit;
        public final GroupViews views = new GroupViews();
    }

    public static class GroupViews {
        public final MemberGrid memberGrid = new MemberGrid();
        /** The members panel: the members list's header (memberList.header), set by the page. */
        public MemberListHeader membersPanel;
    }

    public static class MemberGrid {
        public final ListState listState = new ListState();
        public GridLayout gridView;
    }

    public static class ListState {
        public boolean active;
    }

    /** Invites the page sends one at a time. */
    public class InviteQueue {
        public boolean busy;

        /** Idle while the page has no group to invite to. */
        public boolean isIdle() {
            return groupId == null;
        }

        /**
         * Asks the server for a new invite code of the group, valid for a week, unless a request
         * runs; the code becomes the page's inviteCode, and with share it is shared at once.
         */
        public void fetch(final boolean share) {
            if (busy) return;
            busy = true;
            new AsyncTask<Void, Void, ChartDataLoader.SaveResult>() {
                @Override
                protected ChartDataLoader.SaveResult doInBackground(Void... voids) {
                    try {
                        return new ChartDataLoader(app.connectionSettings, app).createInvite(groupId, null, AppHelper.INVITE_VALID_MS);
                    } catch (Exception e) {
                        app.logError(TAG.concat(".InviteQueue: "), e, null);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(ChartDataLoader.SaveResult result) {
                    busy = false;
                    if (result != null && result.code > 0 && result.joinKey != null) {
                        inviteCode = result.joinKey;
                        if (share) launchInvite();
                    } else {
                        app.logWarning(TAG.concat(".InviteQueue: "), result == null ? "no connection" : result.message);
                    }
                }
            }.execute();
        }
    }

    /** Opens the mail app with the group's support address. */
    public class HelpEmail {
        public void send(LevActivity_Main main) {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                    android.net.Uri.parse("mailto:"));
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{resources.getString(R.string.email_feedback)});
            main.startActivity(intent);
        }
    }

    /** The story list of the page; it scrolls the page back to the top after a delay. */
    public class EventList {
        public void scrollDelayed(int millis) {
            pageScroller.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageScroller.scrollTo(0, 0);
                }
            }, millis);
        }
    }

    /** Refreshes the page a little later, so a burst of changes gives one refresh. */
    public class Refresher {
        public void delay(int millis) {
            rootView.removeCallbacks(loadTask);
            rootView.postDelayed(loadTask, millis);
        }
    }

    public class MemberSectionHolder {
        public PageFragment fragment = PageFragment.this;
    }

    public class MemberIconsGridHolder {
        public PageFragment pageFragment = PageFragment.this;
    }

    public class MemberIconsTask {
        public PageFragment state = PageFragment.this;
    }

    /** Reads the page's group row again: its paid period, credit and paid options. */
    public void reloadGroup() {
        ActionStore.RunTask.GroupEntry row = app.database.groupTable.find("RegGroupID=?", null, groupId);
        if (row == null) return;
        pageState.group = pageState.groupInfo = pageState.regGroup = currentGroup = row;
        pageState.setPaidPeriod(row);
    }

    /** Syncs the groups with the server, then reads the page's group again and reloads the page. */
    public class SyncTask extends AsyncTask<String, Void, Boolean> {
        public final Runnable onDone;

        public SyncTask(Runnable onDone) {
            this.onDone = onDone;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            return app.syncTask.syncNow(false);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            reloadGroup();
            refresh(true, true, true);
            if (onDone != null) onDone.run();
        }
    }

    /**
     * The owner's confirmed paid options (pageState.newOptions, up to their expiry): the server
     * takes their price from the group's credit, or refuses, and says why.
     */
    public class ExtendTask extends AsyncTask<String, Void, ChartDataLoader.SaveResult> {
        @Override
        protected ChartDataLoader.SaveResult doInBackground(String... args) {
            try {
                ChartDataLoader.SaveResult result = app.syncTask.extendGroup(groupId, pageState.newOptions);
                if (result != null && result.code > 0) app.syncTask.syncNow(false);
                return result;
            } catch (Exception e) {
                app.logError(TAG.concat(".ExtendTask: "), e, null);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChartDataLoader.SaveResult result) {
            if (result == null || result.code <= 0) {
                android.widget.Toast.makeText(context, result == null
                        ? resources.getString(R.string.toast_problem_network) : result.message,
                        android.widget.Toast.LENGTH_LONG).show();
            } else if (app.mainActivity != null) {
                // What the pages took from the paid period as they were built (the Me section's
                // locked buttons) follows the new one: they are built again, this group's in front.
                app.mainActivity.groupsPanel.fetchAllGroups(false);
                app.mainActivity.showGroupPage(groupId);
                return;
            }
            reloadGroup();
            refresh(true, true, true);
        }
    }

    /**
     * The owner's confirmed delete of the group (the group menu's delete button): the server
     * deletes the group with its rows, this device drops them and builds its pages again. A
     * refusal (not the owner, other members) is shown. With accept set, it answers this device's
     * pending membership instead (the pending tile's toggles): a rejected group's rows are dropped.
     */
    public class GroupInfoTask extends AsyncTask<String, Void, ChartDataLoader.SaveResult> {
        public final Runnable onDone;
        public Boolean accept;

        public GroupInfoTask(Runnable onDone) {
            this.onDone = onDone;
        }

        @Override
        protected ChartDataLoader.SaveResult doInBackground(String... args) {
            try {
                ChartDataLoader.SaveResult result = accept == null ? app.syncTask.deleteGroup(groupId)
                        : app.syncTask.answerMembership(groupId, accept);
                if (result != null && result.code > 0) {
                    if (!Boolean.TRUE.equals(accept)) app.database.deleteGroupRows(groupId);
                    app.syncTask.syncNow(false);
                }
                return result;
            } catch (Exception e) {
                app.logError(TAG.concat(".GroupInfoTask: "), e, null);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChartDataLoader.SaveResult result) {
            if (result == null || result.code <= 0) {
                android.widget.Toast.makeText(context, result == null
                        ? resources.getString(R.string.toast_problem_network) : result.message,
                        android.widget.Toast.LENGTH_LONG).show();
            } else if (app.mainActivity != null) {
                app.mainActivity.groupsPanel.fetchAllGroups(false);
            }
            if (onDone != null) onDone.run();
        }
    }

    /** Fetches the group's invites and links from the server, then redraws the links. */
    public class RefreshTask extends AsyncTask<String, Void, Boolean> {
        public final Runnable onDone;

        public RefreshTask(Runnable onDone) {
            this.onDone = onDone;
        }

        /** The links lists are emptied while they load again. */
        @Override
        protected void onPreExecute() {
            new RootLayoutRefreshRunnable(PageFragment.this, TAG.concat(".UpdateLinks: ")).run();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {
                app.syncTask.syncNow(false);
                new MyGroupLinksLoader(PageFragment.this, TAG.concat(".GetMyGroupLinks: ")).run();
                return Boolean.TRUE;
            } catch (Exception e) {
                app.logError(TAG.concat(".RefreshTask: "), e, null);
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            updateLinksView();
            if (app.mainActivity != null) app.mainActivity.linkRefresher.setActive(true);
            if (onDone != null) onDone.run();
        }
    }
}
