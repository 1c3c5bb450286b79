package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torrenia.mobility.grouptracker.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ui.DrawerStateListener;
import app.ui.GotoNextGroupAlertsClickListener;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.LocationConsentDialog;
import app.ui.MainStartRunnable;
import core.AppLogger;
import core.AppPreferences;

/**
 * The main screen: a pager of pages between two drawers (the main menu on the left, the group
 * menu on the right), with the FAB toggles over it. Page 0 is the new-group page; the group pages
 * (one PageFragment per group row) follow from firstGroupPage to lastGroupPage. The pages are
 * attached by MainStartRunnable once the layout is up. Camera and gallery results and permission
 * answers of the dialogs arrive here and are routed by request code.
 */
public class LevActivity_Main extends LocaleActivity {
    public static final String TAG = "LevActivity_Main";
    /** Camera and gallery for a message photo (NewMessageDialog). */
    public static final int REQUEST_MESSAGE_CAMERA = 104, REQUEST_MESSAGE_GALLERY = 154;
    /** Camera and gallery for a task action photo (TaskDetailMenu). */
    public static final int REQUEST_TASK_CAMERA = 105, REQUEST_TASK_GALLERY = 155;
    /** Storage permission for photos; SMS and contacts permissions of the journey dialogs. */
    public static final int REQUEST_STORAGE = 140, REQUEST_SMS = 130, REQUEST_CONTACTS = 150;

    public Lev_ThisApplication app;
    public Resources resources;
    public Context activityContext;
    public AppPreferences syncHelper;

    // layout
    public CoordinatorLayout coordinatorLayout;
    public DrawerLayout drawerLayout;
    public View rootView;
    public LinearLayout contentView;
    public View currentView;
    public View mainMenu, rightMenu;
    public CompoundButton drawerSwitch;
    public ToggleButton alertsFabToggle, refreshToggle, helpFabToggle, fabMenuButton, homeButton, consentButton;
    /** The right-hand menu's way to the page's group menu, whose tile the links tile stands in for. */
    public ToggleButton groupMenuButton;
    public View syncTip, syncTipOpen;
    public int touchY, menuTop, menuBottom;

    // pages
    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public final List<PageState> groupItems = new ArrayList<PageState>();
    public PageState pageState;
    public int currentPage, firstGroupPage = 1, lastGroupPage;
    public boolean busy;

    // state the menus and dialogs share
    public PageFragment.GroupState groupState = new PageFragment.GroupState();
    public LevActivityFrag_Map mapPanel;
    public final MenuSwitch tutorToggle = new MenuSwitch();
    public final MenuSwitch memberMenu = new MenuSwitch();
    public final LinkRefresher linkRefresher = new LinkRefresher();
    public final MapController mapController = new MapController();
    public final MemberStats memberStats = new MemberStats();
    public final TrackingState trackingState = new TrackingState();
    public final GroupsPanel groupsPanel = new GroupsPanel();
    public ScreenState screenState;

    public final Runnable localeChangedTask = new Runnable() {
        @Override
        public void run() {
            recreate();
        }
    };
    public final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            restart();
        }
    };
    public final Runnable linkRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (pageState != null && pageState.fragment != null) pageState.fragment.new RefreshTask(null).execute("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String logTag = TAG.concat(".onCreate: ");
        app = (Lev_ThisApplication) getApplicationContext();
        app.mainActivity = this;
        resources = getResources();
        activityContext = this;
        syncHelper = app.preferences;
        setContentView(R.layout.activity_main);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.clMain);
        rootView = coordinatorLayout;
        drawerLayout = (DrawerLayout) findViewById(R.id.dlMain);
        mainMenu = findViewById(R.id.llMainMenu);
        rightMenu = findViewById(R.id.llRightMenu);
        drawerSwitch = (CompoundButton) findViewById(R.id.swDrawer);
        homeButton = (ToggleButton) findViewById(R.id.tbHome);
        consentButton = (ToggleButton) findViewById(R.id.tbConsent);
        groupMenuButton = (ToggleButton) findViewById(R.id.tbGroupMenu);
        viewPager = (ViewPager) findViewById(R.id.vpPages);
        alertsFabToggle = (ToggleButton) findViewById(R.id.tbFabAlerts);
        refreshToggle = (ToggleButton) findViewById(R.id.tbFabRefresh);
        helpFabToggle = (ToggleButton) findViewById(R.id.tbFabHelp);
        fabMenuButton = (ToggleButton) findViewById(R.id.tbMenu);
        syncTip = findViewById(R.id.txtSyncTip);
        syncTipOpen = findViewById(R.id.txtSyncTipOpen);
        syncTip.setVisibility(app.syncTipShown ? View.VISIBLE : View.GONE);
        syncTipOpen.setVisibility(app.syncTipShown ? View.GONE : View.VISIBLE);

        drawerLayout.addDrawerListener(new DrawerStateListener(this));
        alertsFabToggle.setOnClickListener(new GotoNextGroupAlertsClickListener(this, logTag));
        refreshToggle.setOnClickListener(new FabRefreshClickListener(this, logTag));
        refreshToggle.setOnLongClickListener(new FabRefreshLongClickListener(this, logTag));
        helpFabToggle.setOnClickListener(new HelpButtonClickListener(this, logTag));
        fabMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fabMenuButton.setChecked(false);
                drawerLayout.openDrawer(mainMenu, true);
            }
        });
        fabMenuButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                fabMenuButton.setChecked(false);
                drawerLayout.openDrawer(rightMenu, true);
                return true;
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                homeButton.setChecked(false);
                // Only the menu it sits in closes: the Me section's consent toggle opens the
                // right-hand menu (with the consent button) and then presses home.
                drawerLayout.closeDrawer(mainMenu, true);
                showPage(firstGroupPage);
            }
        });
        groupMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                groupMenuButton.setChecked(false);
                drawerLayout.closeDrawers();
                updateCurrentPage();
                if (pagerAdapter.currentPage != null) {
                    // As the menu tile opens it (GroupMenuGridClickListener): the menu alone.
                    DialogFactory sections = pagerAdapter.currentPage.groupSections;
                    sections.resetSections();
                    sections.hideAllSections();
                    sections.actionItem.openMenu();
                    sections.arrangeVisibleViews();
                }
            }
        });
        consentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consentButton.setChecked(false);
                new LocationConsentDialog(LevActivity_Main.this);
            }
        });
        View.OnClickListener menuDialogs = new MainMenuDialogClickListener(this, logTag);
        for (int id : MainMenuDialogClickListener.BUTTONS) findViewById(id).setOnClickListener(menuDialogs);
        // Snackbars (SnackbarRunnable) show at the bottom of the main screen.
        app.snackbarParent = coordinatorLayout;
        View bottomMenu = findViewById(R.id.llBottomMenu);
        bottomMenu.setOnClickListener(new BottomMenuClickListener(this, logTag));
        bottomMenu.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                touchY = (int) event.getY();
                menuTop = 0;
                menuBottom = v.getHeight();
                return false;
            }
        });

        pagerAdapter = new PagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateCurrentPage();
            }
        });
        // The pages are built once the layout is attached; see MainStartRunnable.
        coordinatorLayout.post(new MainStartRunnable(this, logTag));
    }

    @Override
    protected void onDestroy() {
        linkRefresher.setActive(false);
        if (app.mainActivity == this) app.mainActivity = null;
        super.onDestroy();
    }

    /**
     * Builds the pages: the new-group page, then one group page per group row of the local
     * store, and shows the first group page (or the new-group page when there is no group).
     */
    public void attachViews(Bundle state) {
        groupItems.clear();
        Cursor cursor = app.database.groupTable.query(null, "RegGroupID ASC", null);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                groupItems.add(new PageState(app.database.groupTable.readEntry(cursor)));
            }
        } finally {
            cursor.close();
        }
        List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new TabPageNewGroupFragment());
        firstGroupPage = pages.size();
        for (PageState item : groupItems) {
            pages.add(new PageFragment(item));
        }
        lastGroupPage = pages.size() - 1;
        // The last group page has no page to its right.
        if (!groupItems.isEmpty()) groupItems.get(groupItems.size() - 1).fragment.pageRightText.setVisibility(View.INVISIBLE);
        pagerAdapter.setPages(pages);
        linkRefresher.setActive(!groupItems.isEmpty());
        showPage(groupItems.isEmpty() ? 0 : firstGroupPage);
        updateCurrentPage();
    }

    // ----------------------------------------------------------------------------------------
    // Pages

    /** Shows the page at once (a swipe slides the pager to a page instead). */
    public void showPage(int page) {
        viewPager.setCurrentItem(page, false);
    }

    /** Shows the page of the group with this id, when there is one. */
    public void showGroupPage(Long groupId) {
        for (int i = 0; i < groupItems.size(); i++) {
            if (groupItems.get(i).groupId.equals(groupId)) showPage(firstGroupPage + i);
        }
    }

    /** Makes the page the current one while its sections are built into its content view. */
    public void showPage(PageFragment page, Runnable then) {
        pageState = page.pageState;
        contentView = page.contentView;
        currentView = page.rootView;
        if (then != null) then.run();
    }

    /** Takes the page state, view and group of the page the pager shows. */
    public void updateCurrentPage() {
        currentPage = viewPager.getCurrentItem();
        Fragment page = pagerAdapter.getPageFragment(currentPage);
        pagerAdapter.currentPage = page instanceof PageFragment ? (PageFragment) page : null;
        if (pagerAdapter.currentPage != null) {
            pageState = pagerAdapter.currentPage.pageState;
            contentView = pagerAdapter.currentPage.contentView;
            currentView = pagerAdapter.currentPage.rootView;
            if (pageState.groupId != null) app.settings.currentGroupId = pageState.groupId;
            // The group the user has in front; the Me section draws only while there is one.
            app.activeGroup = pageState.group;
        }
    }

    public boolean selectViewMode(PageFragment page, int mode) {
        if (page == null) return false;
        // 0 super wide, 1 short, 2 wide, 3 normal icons
        page.customViewMode = mode != 3;
        page.shortIcons = mode <= 1;
        page.superWideIcons = mode == 0;
        page.isWide = mode == 2;
        page.isMedium = mode == 3;
        PageFragment.reloadMembers(page);
        return true;
    }

    public void refresh() {
        if (pageState != null && pageState.fragment != null) pageState.fragment.refresh();
    }

    public void onSettingsChanged() {
        for (PageState item : groupItems) {
            if (item.fragment != null) item.fragment.refresh(true, true, true);
        }
    }

    public void requestLocalGroupDevices() {
        if (pageState != null && pageState.fragment != null) PageFragment.reloadMembers(pageState.fragment);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        if (pageState != null && pageState.fragment != null) pageState.fragment.showLoading(busy);
    }

    public boolean isReady() {
        return app.started && !isFinishing();
    }

    /** Called before a dialog builds its views: the drawers close and the current page is taken. */
    public void prepareForDialog() {
        closePanels();
        updateCurrentPage();
    }

    public void closePanels() {
        drawerLayout.closeDrawers();
    }

    public void resetState() {
        groupState = new PageFragment.GroupState();
    }

    /** Builds the screen again, so groups, settings and locale are read afresh. */
    public void restart() {
        // A new PIN is asked for on the start screen, under this one.
        if (app.tmm.changePinCodeRequested) finish();
        else recreate();
    }

    public Bundle captureState() {
        Bundle state = new Bundle();
        state.putInt("CurrentPage", currentPage);
        if (pageState != null && pageState.groupId != null) state.putLong("GroupId", pageState.groupId);
        return state;
    }

    // ----------------------------------------------------------------------------------------
    // Services and sync

    /** Action 1 starts the monitor service, 0 stops it. */
    public boolean runServiceAction(Object owner, int action) {
        Intent intent = new Intent(this, LevService_Monitor.class);
        if (action == 1) {
            startService(intent);
        } else {
            stopService(intent);
        }
        return true;
    }

    /** After the service was started or stopped (ServiceActionDialog): the page is shown afresh. */
    public void refreshAfterAction() {
        refresh();
    }

    public boolean canSync(Object syncer, int mode) {
        return syncer != null && app.syncTask != null && !busy;
    }

    // ----------------------------------------------------------------------------------------
    // Toggles of the menus: a toggle that the tip menu points at carries the hint "tip" and is
    // shown selected until it is pressed.

    public void highlightButton(ToggleButton button) {
        CharSequence hint = button.getHint();
        button.setSelected(hint != null && "tip".contentEquals(hint));
        button.refreshDrawableState();
    }

    public void applyButtonIcon(ToggleButton button, Drawable icon) {
        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    public void styleToggle(ToggleButton button, int colour) {
        button.setTextColor(colour);
    }

    // ----------------------------------------------------------------------------------------
    // Results of the activities and permission requests that the dialogs start

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String logTag = TAG.concat(".onActivityResult: ");
        if (resultCode != RESULT_OK) return;
        try {
            switch (requestCode) {
                case REQUEST_MESSAGE_CAMERA:
                    if (app.newMessageDialog != null) app.newMessageDialog.processCapturedImageFile();
                    break;
                case REQUEST_MESSAGE_GALLERY:
                    if (app.newMessageDialog != null && data != null) app.newMessageDialog.processImageFile(null, data.getData());
                    break;
                case REQUEST_TASK_CAMERA:
                    if (app.taskDetailMenu != null) app.taskDetailMenu.processCapturedImageFile();
                    break;
                case REQUEST_TASK_GALLERY:
                    if (app.taskDetailMenu != null && data != null) app.taskDetailMenu.processImageFile(null, data.getData());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            app.logError(logTag, e, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        app.logEvent(TAG.concat(".onRequestPermissionsResult: "),
                String.format(app.locale, "permission request %d %s", requestCode, granted ? "granted" : "denied"),
                AppLogger.UI_STATE, requestCode);
        // The location permissions that the app asks for (Lev_ThisApplication.needsPermissions).
        if (requestCode == 100 && granted && app.locationSource != null) app.locationSource.start();
    }

    // ----------------------------------------------------------------------------------------

    /** The pager's pages; each page builds its own view, which the adapter attaches. */
    public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public final List<Fragment> pages = new ArrayList<Fragment>();
        public PageFragment currentPage;

        public void setPages(List<Fragment> list) {
            pages.clear();
            pages.addAll(list);
            notifyDataSetChanged();
        }

        public Fragment getPageFragment(int position) {
            return position >= 0 && position < pages.size() ? pages.get(position) : null;
        }

        public View pageView(Fragment page) {
            return page instanceof PageFragment ? ((PageFragment) page).rootView : ((TabPageNewGroupFragment) page).rootView;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == pageView((Fragment) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = pages.get(position);
            View view = pageView(page);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageView((Fragment) object));
        }

        @Override
        public int getItemPosition(Object object) {
            int position = pages.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }
    }

    /** An on/off state of a menu: turning it off closes the drawers it opened. */
    public class MenuSwitch {
        public boolean active;

        public void setActive(boolean active) {
            this.active = active;
            if (!active) closePanels();
        }
    }

    /** While active, the links of the current page are fetched again every five minutes. */
    public class LinkRefresher implements Runnable {
        public static final long PERIOD_MS = 300000L;
        public boolean active;

        public void setActive(boolean active) {
            this.active = active;
            drawerLayout.removeCallbacks(this);
            if (active) drawerLayout.postDelayed(this, PERIOD_MS);
        }

        @Override
        public void run() {
            if (active) linkRefreshTask.run();
        }
    }

    /** Whether the map section of the current page shows its map; hidden while the map screen is open. */
    public class MapController {
        public boolean mapVisible = true;

        public void setMapVisible(boolean visible) {
            mapVisible = visible;
            if (pageState != null && pageState.fragment != null) pageState.fragment.updateMap(visible, visible, false);
        }
    }

    public static class MemberStats {
        public int sensorMemberCount;
    }

    public static class TrackingState {
        public boolean isFollowing;
    }

    /** The screen-specific dialog settings; null when the screen uses the configured ones. */
    public static class ScreenState {
        public Screen screen;
    }

    public static class Screen {
        public Long dialogTimeout;
    }

    /** "All groups": reads the group rows again and rebuilds the pages. */
    public class GroupsPanel {
        public void fetchAllGroups(boolean sync) {
            if (sync && app.syncTask != null) app.syncTask.sync(true);
            attachViews(null);
        }

        public void refresh(View view, boolean scrollToTop) {
            pagerAdapter.notifyDataSetChanged();
            if (scrollToTop && view != null) view.scrollTo(0, 0);
        }
    }

    /** The group of one page, identified by its id in the local stores. */
    public static class GroupInfo {
        public Long groupId;
        public String name;
        public boolean inactive;

        public GroupInfo(Long groupId, String name) {
            this.groupId = groupId;
            this.name = name;
        }
    }

    /**
     * The state of one group page, shared by the page, its sections and the dialogs opened from
     * it: the group row and its ids, what the user may do there, and the records the dialogs edit.
     */
    public static class PageState {
        // the group
        public Long groupId;
        public Long key;
        public String groupName, groupShortName, deviceName, title;
        public String groupIcon;
        /** The page's avatar on the tracking panel: a drawable or an icon name. */
        public Object icon;
        public final Stats stats = new Stats();
        public Long groupNumber;
        public int memberCount;
        public ActionStore.RunTask.GroupEntry group, groupInfo, regGroup;
        public Member member;
        public final Subscription subscription = new Subscription();
        public final Account account = new Account();
        public final Session session = new Session();
        public Long memberKey, userId, selectedMemberId;
        public PageFragment stack;
        // what the user may do
        public boolean isOwner, isDeviceOwner, canAddMembers, canAddToGroup, canInvite;
        /** Whether the member picked in the member dialog owns the group. */
        public boolean ownerFlag;
        public int privacyFlags, sectionFlags;
        // the page and its views
        public PageFragment fragment;
        public String currentItemName;
        public int totalCount, shownCount, hiddenCount;
        /** The sort entries of the page's lists: four the style dialog shows, and one after them. */
        public int sortBase = 4, sortExtra = 1, sortSize = 5;
        public final Snapshot snapshot = new Snapshot();
        public final ScrollState scrollState = new ScrollState();
        // records the dialogs edit
        public ActionStore.RunTask.GotoPlaceRecord gotoInfo;
        public CostOptionsState newOptions = new CostOptionsState(), currentOptions = new CostOptionsState();
        /** The group's credit: tokens bought and not yet spent on its paid period. */
        public long credit;
        public int resultCode;
        public String resultMessage;
        // listeners told when the state changes
        public ItemListener mapListener, listListener;
        public PageListener refresher, reloader;
        // the places in the group menus that the tip menu points at
        public final MenuTarget toolbar = new MenuTarget(), memberMenu = new MenuTarget(), panel = new MenuTarget(),
                tipRow = new MenuTarget(), tipSection = new MenuTarget(), mapTip = new MenuTarget(), bar = new MenuTarget();
        public final MenuTarget groupEditHolder = new MenuTarget(), trackingItem = new MenuTarget();

        public PageState() {
        }

        public PageState(ActionStore.RunTask.GroupEntry row) {
            group = row;
            groupInfo = row;
            regGroup = row;
            groupId = row.regGroupId;
            groupNumber = row.regGroupId;
            key = row.regGroupKey;
            groupName = row.name;
            groupShortName = row.name;
            title = row.name;
            setPaidPeriod(row);
            // The group row names its owner (the member rows say it again once they are drawn).
            isOwner = row.ownerUserId != null && row.ownerUserId.equals(
                    ((Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext()).account.userId);
            mapListener = new ItemListener() {
                public void onItemChanged(PageState state, boolean reload) {
                    if (state.fragment != null) state.fragment.updateMap(true, true, reload);
                }
            };
            listListener = new ItemListener() {
                public void onItemChanged(PageState state, boolean reload) {
                    if (state.fragment != null) state.fragment.refresh(true, false, false);
                }
            };
            refresher = new PageListener() {
                public void refresh(PageState state, boolean all) {
                    if (state.fragment != null) state.fragment.refresh(true, all, all);
                }
            };
            reloader = refresher;
        }

        /**
         * Takes the group row's paid period, credit and paid options. The sections read the end
         * of the paid period under these names; a section of an expired group does not open. A
         * group without one has expired.
         */
        public void setPaidPeriod(ActionStore.RunTask.GroupEntry row) {
            long expiry = row.expiresAt != null ? row.expiresAt : 0L;
            row.expiresAt = expiry;
            subscription.expiresAt = expiry;
            subscription.expiryDate = new Date(expiry);
            session.expiresAt = expiry;
            scrollState.lockedUntil = expiry;
            snapshot.version = expiry;
            account.expiryTime = expiry;
            // The group is active (its members are kept) while it is paid.
            if (row.activeUntil == null) row.activeUntil = expiry;
            credit = row.credit != null ? row.credit : 0L;
            currentOptions = CostOptionsState.fromJson(row.costOptions);
            newOptions = CostOptionsState.fromJson(row.costOptions);
            if (fragment != null) fragment.group.credit.expiresAt = subscription.expiryDate;
        }

        public void setAdmin(boolean admin) {
            canAddMembers = admin;
            canInvite = admin;
            // The same driver flag of my own row lets me add found sensors to the group.
            canAddToGroup = admin;
        }

        public void setDeviceChiefness(boolean chief) {
            isDeviceOwner = chief;
        }

        public void setDriver(boolean driver) {
            canAddToGroup = driver;
        }

        /**
         * Reads the page's group row again, and its goto row (the goto dialog edits it), which is
         * made with the defaults when the group has none yet.
         */
        public void reload() {
            if (fragment != null) fragment.refresh(true, true, true);
            gotoInfo = ((Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext()).database.gotoPlaceTable
                    .findOrInsert(groupId, key);
        }

        public interface ItemListener {
            void onItemChanged(PageState state, boolean reload);
        }

        public interface PageListener {
            void refresh(PageState state, boolean all);
        }

        /** The member the page's journey is for. */
        public static class Member {
            public Long userId;
            public final Profile profile = new Profile();
        }

        public static class Profile {
            public final Names names = new Names();
        }

        public static class Names {
            public String memberName, vehicleName;
        }

        /** The group's paid period: when it ends, and the purchase that extended it. */
        public static class Subscription {
            public Long expiresAt = 0L;
            public Date expiryDate = new Date(0L);
            public Timestamp expiresTimestamp;
            public Object purchase;
        }

        public static class Account {
            public long expiryTime;
        }

        public static class Session {
            public long expiresAt;
        }

        public static class MenuTarget {
            public ToggleButton addPlaceButton, detailsToggle, hintField, tipToggle, tipButton, mapToggle, toggle;
            public ToggleButton groupEditToggle;
        }

        /** The page's counts that the tracking panel shows. */
        public static class Stats {
            public int unreadCount;
        }

        public static class Snapshot {
            public long version;
        }

        public static class ScrollState {
            public long lockedUntil;
        }

        /** The cost options of a group: limits, the chosen options and what they cost in tokens. */
        public static class CostOptionsState {
            public int updateMins = 15;
            public int maxMembers, maxPlaces, membersInUse, placesInUse;
            public int option1Enabled, option2Enabled, option3Enabled;
            public int option1Cost, option2Cost, option3Cost;
            public int basicTokens, memberCost, placeCost, memberPlaceCost;
            public int dailyTokens, tokensPerGbp = 100;
            public long expiryMillis;
            public Timestamp expiryDate = new Timestamp(0L);

            /** The options as the server sends them (JSON named as the fields); none gives the defaults. */
            public static CostOptionsState fromJson(String text) {
                CostOptionsState options = new CostOptionsState();
                if (text == null) return options;
                try {
                    org.json.JSONObject json = new org.json.JSONObject(text);
                    for (java.lang.reflect.Field f : CostOptionsState.class.getFields()) {
                        if (f.getType() == int.class && json.has(f.getName())) f.setInt(options, json.getInt(f.getName()));
                    }
                    options.expiryMillis = json.optLong("expiryMillis", 0L);
                    options.expiryDate = new Timestamp(options.expiryMillis);
                } catch (Exception e) {
                    ((Lev_ThisApplication) LocaleHelper.appContext.getApplicationContext()).logError("CostOptionsState " + text, e);
                }
                return options;
            }
        }
    }
}
