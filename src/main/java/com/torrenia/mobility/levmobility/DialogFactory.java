package com.torrenia.mobility.levmobility;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.gridlayout.widget.GridLayout;

import app.ui.ActionLogger;
import app.ui.LocaleHelper;
import app.ui.LogoHeader;
import app.ui.LogoSectionClickListener;

import com.torrenia.mobility.blue_maestro.devices.BMDevice;
import com.torrenia.mobility.blue_maestro.devices.BMDeviceMap;
import com.torrenia.mobility.blue_maestro.devices.BMPebble27;
import com.torrenia.mobility.blue_maestro.devices.BMTemp13;
import com.torrenia.mobility.blue_maestro.devices.BMTempHumi23;
import com.torrenia.mobility.blue_maestro.devices.ScanRecords;
import com.torrenia.mobility.grouptracker.R;
import core.AppPreferences;
import core.Analytics;
import androidx.core.content.ContextCompat;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import util.Positioning.Readings.LocationFix;
import util.ScanTimer;

/**
 * Builds the group page: it picks grid cell sizes from the display, creates every section and
 * wires their grids, and renders member icon rows.
 */
@SuppressWarnings({"ConstantConditions", "unused"})
public class DialogFactory
{
    // Prefix used to build each method's log signature.
    final static String TAG = "MemberIconsGrid";
    // Static, so the value is shared by every DialogFactory instance.
    public static Lev_ThisApplication.GroupItem selectedMember;
    public Lev_ThisApplication.GroupItem appState;
    public final Context context;
    public final Lev_ThisApplication app;
    // The name some member listeners use for app.
    public final Lev_ThisApplication application;
    public final AppPreferences clock;
    public int columnCount;
    public int cellWidth, cellHeight, cellWidth2, cellHeight2;
    public PageFragment mainScreen;
    public final Resources resources;
    public LinearLayout headerLayout, topLayout, bottomLayout, footerLayout;
    public GridLayout sectionGrid, meSectionsGrid;
    public RelativeLayout rootLayout;
    public LogoHeader dataSource;
    public ToggleButton toggleButton;
    public InvitesSection alarmTile;
    public PendingSection memberFooter;
    public MemberSection sectionA;
    public SettingsSection sectionS;
    public PatientsSection batteryItem;
    public ContactsSection bikeTile;
    public SensorSection locationItem;
    public PhonesSection cellularItem;
    public DoctorSection locationTile;
    public PlacesSection deviceSection;
    public MapSection sectionI;
    public WebSection historyTile;
    public FavouritesSection alertItem;
    public GroupSettingsSection sectionT;
    public BlankGroupSection footerItem;
    public GroupMenuSection actionItem;
    public GroupLinksSection personalTabToggle;
    public GroupInviteSection logSection;
    public DeviceItemView sectionL;
    public EmojiSection accessSection;
    public ActivityReportDialog activityReportSection;
    public View rootView;
    // The names the story, task, places and member listeners use for sectionS, sectionT,
    // deviceSection and sectionA; set with them in the constructor.
    public SettingsSection settingsSection, settings, storySection, actionHolder;
    public GroupSettingsSection groupSettingsSection, groupSettings, taskSection, filterPanel;
    public PlacesSection placesSection;
    public MemberSection memberSection;
    // The names the page runnables and the emoji dialog use for sectionA, sectionL and
    // accessSection; set with them in the constructor.
    public MemberSection allMembersSection;
    public DeviceItemView overviewSection;
    public EmojiSection emojiViews, headerViews;
    // The name the link rows and the links refresh use for personalTabToggle.
    public GroupLinksSection linksHolder, groupLinksHolder;
    public HomeSection homeSection;
    public Filter filter;

    // True only if every listed section's top view is GONE. memberFooter and alarmTile are judged
    // by header visibility alone, and any INVISIBLE view makes this false.
    public boolean allGroupsHidden(){
        return sectionS.sectionLayout.getVisibility() == GONE
                && sectionT.header.getVisibility() == GONE
                && memberFooter.header.getVisibility() == GONE
                && alarmTile.header.getVisibility() == GONE
                && cellularItem.header.getVisibility() == GONE
                && locationTile.header.getVisibility() == GONE
                && historyTile.header.getVisibility() == GONE
                && deviceSection.header.getVisibility()== GONE
                && sectionI.headerLayout.getVisibility() == GONE
                && accessSection.headerLayout.getVisibility() == GONE
                && logSection.headerLayout.getVisibility() == GONE
                && alertItem.headerLayout.getVisibility() == GONE
                && batteryItem.headerLayout.getVisibility() == GONE
                && bikeTile.headerLayout.getVisibility() == GONE
                && locationItem.headerLayout.getVisibility() == GONE
                && sectionA.header.getVisibility() == GONE
                && actionItem.menuLayout.getVisibility() == GONE
                && sectionL.headerLayout.getVisibility() == GONE
                && personalTabToggle.linksLayout.getVisibility() == GONE
                && footerItem.blankLayout.getVisibility() == GONE;
    }
    // Rebuilds member state from a local cursor. membersReady is cleared first and is not set
    // again in this method. allMembersSynced starts true and is cleared if any row with details
    // has a statusFlag other than "1". The early return below leaves allMembersSynced true even
    // though no row was read.
    public void populateMyMembersFromLocal(Cursor rsSet) {
        // Log prefix, for example "MemberIconsGrid.PopulateMyMembers_FromLocal: ".
        final String SIGNATURE = String.format("%s.PopulateMyMembers_FromLocal: ",TAG);
        try	{
            mainScreen.membersReady = false;
            boolean previousState = mainScreen.allMembersSynced;
            mainScreen.allMembersSynced = true;
            if(rootView == null || app.database.groupStore == null){
                return;
            }

            TaskData.GroupStore pu = app.database.groupStore;
            rsSet.moveToFirst();
            rsSet.getColumnCount();
            // get size of recordset
            TaskData.GroupStore.GroupMember pur;
            int grcount = rsSet.getCount();
            // An empty cursor does not clear the grid directly. A reset runnable is posted to the
            // view's queue, so it runs on the UI thread later, not inside this call.
            if(grcount <= 0)
            {
                // nothing to show: reset rows
                rootView.post(new ResetRowsRunnable(this, SIGNATURE, grcount));
            }else if(rsSet.moveToFirst()){
                for (int rowIndex = 0; rowIndex <grcount; rowIndex++)
                {
                    // fromCursor reads the row at the cursor's current position. A null result
                    // ends the whole method, so no refresh is posted for the rows before it.
                    pur = pu.fromCursor(rsSet);
                    if(pur == null)
                    {
                        return;
                    }
                    if(pur.details != null)
                    {
                        String gds = pur.statusFlag;
                        // A missing flag counts as "0", meaning not synced. One such row with
                        // details makes allMembersSynced false for the whole set.
                        if(gds == null)
                        {
                            gds = "0";
                        }

                        if(!gds.equals("1") )
                        {
                            mainScreen.allMembersSynced = false;
                        }
                    }
                    // Ends the loop early if the cursor runs out before grcount rows. The position
                    // after the loop is not relied on.
                    if (!rsSet.moveToNext()) break;
                }
                // end for
                if(!rsSet.moveToFirst())
                {
                    return;
                }
                rootView.post(new GroupRefreshTask(this, SIGNATURE,
                        rsSet, grcount, pu));
                Runtime.getRuntime().gc();
            }
        }catch (Exception e)
        {
            app.logError(SIGNATURE, e, null);
        }
        // end try / catch
    }// end populateMyMembersFromLocal


    // Rebuilds both grids from scratch. After clearing them, only views that are currently VISIBLE
    // are added back. The order of the addView calls below is the order the sections appear.
    // Android's addView throws if a view still has a parent, so each parent used here must no
    // longer hold that view.
    public void arrangeVisibleViews(){
        sectionGrid.removeAllViews();
        meSectionsGrid.removeAllViews();
        // Alternate order. With sensors enabled, locationItem takes the slot; without them,
        // historyTile does. sectionI is never added in this order.
        if(app.useAlternateOrder){
            if(batteryItem.headerLayout.getVisibility() == VISIBLE) {
                batteryItem.parentView.addView(batteryItem.headerLayout);
            }
            if(sectionS.sectionLayout.getVisibility() == VISIBLE) {
                sectionS.parentView.addView(sectionS.sectionLayout);
            }
            if(sectionA.header.getVisibility() == VISIBLE){
                sectionA.root.addView(sectionA.header);
            }
            if (sectionT.header.getVisibility() == VISIBLE) {
                sectionT.container.addView(sectionT.header);
            }
            if (bikeTile.headerLayout.getVisibility() == VISIBLE) {
                bikeTile.parentView.addView(bikeTile.headerLayout);
            }
            if (cellularItem.header.getVisibility() == VISIBLE) {
                cellularItem.container.addView(cellularItem.header);
            }
            if (locationTile.header.getVisibility() == VISIBLE) {
                locationTile.root.addView(locationTile.header);
            }
            if (alertItem.headerLayout.getVisibility() == VISIBLE) {
                alertItem.parentView.addView(alertItem.headerLayout);
            }
            if (app.settings.sensorsEnabled){
                if(locationItem.headerLayout.getVisibility() == VISIBLE){
                    locationItem.groupView.addView(locationItem.headerLayout);
                }
            }else{
                if (historyTile.header.getVisibility() == VISIBLE) {
                    historyTile.root.addView(historyTile.header);
                }
            }
            if (deviceSection.header.getVisibility() == VISIBLE) {
                deviceSection.root.addView(deviceSection.header);
            }
            // only in a three column grid
            if(sectionGrid.getColumnCount() == 3){
                if(footerItem.blankLayout.getVisibility() == VISIBLE){
                    footerItem.container.addView(footerItem.blankLayout);
                }
            }
            if(actionItem.menuLayout.getVisibility() == VISIBLE){
                actionItem.container.addView(actionItem.menuLayout);
            }
            if(personalTabToggle.linksLayout.getVisibility() == VISIBLE){
                personalTabToggle.container.addView(personalTabToggle.linksLayout);
            }
        }
        else{
            if(sectionA.header.getVisibility() == VISIBLE){
                sectionA.root.addView(sectionA.header);
            }
            if(sectionS.sectionLayout.getVisibility() == VISIBLE) {
                sectionS.parentView.addView(sectionS.sectionLayout);
            }
            // Default order. Sensors choose between locationItem and sectionI, and historyTile is
            // added later regardless of that setting.
            if(app.settings.sensorsEnabled){
                if(locationItem.headerLayout.getVisibility() == VISIBLE){
                    locationItem.groupView.addView(locationItem.headerLayout);
                }
            }else{
                if (sectionI.headerLayout.getVisibility() == VISIBLE) {
                    sectionI.parentView.addView(sectionI.headerLayout);
                }
            }
            if (deviceSection.header.getVisibility() == VISIBLE) {
                deviceSection.root.addView(deviceSection.header);
            }
            if (bikeTile.headerLayout.getVisibility() == VISIBLE) {
                bikeTile.parentView.addView(bikeTile.headerLayout);
            }
            if (cellularItem.header.getVisibility() == VISIBLE) {
                cellularItem.container.addView(cellularItem.header);
            }
            if (locationTile.header.getVisibility() == VISIBLE) {
                locationTile.root.addView(locationTile.header);
            }
            if (historyTile.header.getVisibility() == VISIBLE) {
                historyTile.root.addView(historyTile.header);
            }
            if (alertItem.headerLayout.getVisibility() == VISIBLE) {
                alertItem.parentView.addView(alertItem.headerLayout);
            }
            if (sectionT.header.getVisibility() == VISIBLE) {
                sectionT.container.addView(sectionT.header);
            }
            if(footerItem.blankLayout.getVisibility() == VISIBLE){
                footerItem.container.addView(footerItem.blankLayout);
            }
            if(actionItem.menuLayout.getVisibility() == VISIBLE){
                actionItem.container.addView(actionItem.menuLayout);
            }
            if(personalTabToggle.linksLayout.getVisibility() == VISIBLE){
                personalTabToggle.container.addView(personalTabToggle.linksLayout);
            }
        }
        // These three are appended after either order, so they always come last.
        if(logSection.headerLayout.getVisibility() == VISIBLE){
            logSection.parentView.addView(logSection.headerLayout);
        }

        if(sectionL.headerLayout.getVisibility() == VISIBLE){
            sectionL.parentView.addView(sectionL.headerLayout);
        }

        if(accessSection.headerLayout.getVisibility() == VISIBLE){
            accessSection.parentView.addView(accessSection.headerLayout);
        }

        sectionGrid.invalidate();
        meSectionsGrid.invalidate();
    }
    // Returns every section to its collapsed default. The usual steps are: header VISIBLE, detail
    // GONE, header sized to one grid cell, closed header stretched to MATCH_PARENT, expanded
    // false, child views cleared. Each section's own refresh call comes last, after those fields
    // are reset.
    public void resetSections(){
        memberFooter.collapse();
        alarmTile.header.setVisibility(VISIBLE);
        alarmTile.detail.setVisibility(GONE);
        alarmTile.outer.setViewWidth(alarmTile.header, MATCH_PARENT);
        alarmTile.expanded = false;
        alarmTile.updateHeader();
        sectionS.sectionLayout.setVisibility(VISIBLE);
        sectionS.detailLayout.setVisibility(GONE);
        sectionS.outer.setViewSize(sectionS.sectionLayout, sectionS.outer.cellWidth, sectionS.outer.cellHeight);
        sectionS.outer.setViewHeight(sectionS.headerClosedLayout,
                MATCH_PARENT);
        sectionS.outer.setViewHeight(sectionS.unackAlertClosedLayout,MATCH_PARENT);
        sectionS.outer.setViewHeight(sectionS.unackClosedLayout,MATCH_PARENT);
        sectionS.expanded = false;
        // removeAllViewsInLayout does not request a layout pass, which is why invalidate follows.
        sectionS.eventsLayout.removeAllViewsInLayout();
        sectionS.eventsLayout.invalidate();
        sectionS.updateHeaderVisibility();
        sectionT.header.setVisibility(VISIBLE);
        sectionT.detail.setVisibility(GONE);
        sectionT.outer.setViewSize(sectionT.header, sectionT.outer.cellWidth, sectionT.outer.cellHeight);
        sectionT.outer.setViewHeight(sectionT.closedHeader,
                MATCH_PARENT);
        sectionT.outer.setViewHeight(sectionT.unackAlertHeader,MATCH_PARENT);
        sectionT.outer.setViewHeight(sectionT.unackHeader,MATCH_PARENT);
        sectionT.expanded = false;
        sectionT.dueContainer.removeAllViewsInLayout();
        sectionT.dueContainer.invalidate();
        sectionT.endedContainer.removeAllViewsInLayout();
        sectionT.endedContainer.invalidate();
        sectionT.scheduledContainer.removeAllViewsInLayout();
        sectionT.scheduledContainer.invalidate();
        sectionT.notScheduledContainer.removeAllViewsInLayout();
        sectionT.notScheduledContainer.invalidate();
        sectionT.otherTasksContainer.removeAllViewsInLayout();
        sectionT.otherTasksContainer.invalidate();
        sectionT.disabledTasksContainer.removeAllViewsInLayout();
        sectionT.disabledTasksContainer.invalidate();
        sectionT.detail.invalidate();
        sectionT.updateVisibility();
        logSection.headerLayout.setVisibility(VISIBLE);
        logSection.detailLayout.setVisibility(GONE);
        // logSection, accessSection and sectionL use the second cell size (cellWidth2/cellHeight2)
        // rather than cellWidth/cellHeight.
        logSection.outer.setViewSize(logSection.headerLayout, logSection.outer.cellWidth2, logSection.outer.cellHeight2);
        logSection.outer.setViewHeight(logSection.closedHeader,
                MATCH_PARENT);
        logSection.expanded = false;
        logSection.updateHeader();
        // cellularItem and locationTile show after a reset, folded, only while they list members;
        // alertItem starts hidden and is not resized.
        cellularItem.header.setVisibility(cellularItem.count > 0 ? VISIBLE : GONE);
        cellularItem.body.setVisibility(GONE);
        setViewSize(cellularItem.header, cellWidth, cellHeight);
        cellularItem.expanded = false;
        cellularItem.updateHeaderVisibility();
        locationTile.header.setVisibility(locationTile.count > 0 ? VISIBLE : GONE);
        locationTile.detailLayout.setVisibility(GONE);
        setViewSize(locationTile.header, cellWidth, cellHeight);
        locationTile.expanded = false;
        locationTile.toggleHeader();
        historyTile.header.setVisibility(VISIBLE);
        historyTile.detailLayout.setVisibility(GONE);
        historyTile.outer.setViewSize(historyTile.header, historyTile.outer.cellWidth, historyTile.outer.cellHeight);
        historyTile.outer.setViewHeight(historyTile.headerClosed, MATCH_PARENT);
        historyTile.expanded = false;
        historyTile.webGrid.removeAllViewsInLayout();
        historyTile.toggleHeader();
        deviceSection.header.setVisibility(VISIBLE);
        deviceSection.detailLayout.setVisibility(GONE);
        deviceSection.outer.setViewSize(deviceSection.header, deviceSection.outer.cellWidth, deviceSection.outer.cellHeight);
        deviceSection.outer.setViewHeight(deviceSection.headerClosed,
                MATCH_PARENT);
        deviceSection.gotoMode = false;
        deviceSection.storyMode = false;
        deviceSection.expanded = false;
        deviceSection.renderMenuButtons();
        sectionI.headerLayout.setVisibility(VISIBLE);
        sectionI.detailLayout.setVisibility(GONE);
        sectionI.outer.setViewSize(sectionI.headerLayout, sectionI.outer.cellWidth, sectionI.outer.cellHeight);
        sectionI.outer.setViewHeight(sectionI.closedHeader,
                MATCH_PARENT);
        sectionI.expanded = false;
        sectionI.updateHeader();
        accessSection.headerLayout.setVisibility(VISIBLE);
        accessSection.detailLayout.setVisibility(GONE);
        accessSection.outer.setViewSize(accessSection.headerLayout, accessSection.outer.cellWidth2, accessSection.outer.cellHeight2);
        accessSection.outer.setViewHeight(accessSection.closedHeader, MATCH_PARENT);
        accessSection.outer.setViewHeight(accessSection.closedTitle, MATCH_PARENT);
        accessSection.expanded = false;
        accessSection.updateHeader();
        alertItem.headerLayout.setVisibility(GONE);
        alertItem.expanded = false;
        batteryItem.headerLayout.setVisibility(VISIBLE);
        batteryItem.detailLayout.setVisibility(GONE);
        batteryItem.outer.setViewSize(batteryItem.headerLayout, batteryItem.outer.cellWidth, batteryItem.outer.cellHeight );
        batteryItem.outer.setViewHeight(batteryItem.closedHeader,
                MATCH_PARENT);
        batteryItem.expanded = false;
        batteryItem.memberGrid.removeAllViewsInLayout();
        batteryItem.updateHeader();
        bikeTile.headerLayout.setVisibility(VISIBLE);
        bikeTile.detailLayout.setVisibility(GONE);
        bikeTile.outer.setViewSize(bikeTile.headerLayout,
                bikeTile.outer.cellWidth, bikeTile.outer.cellHeight);
        bikeTile.outer.setViewHeight( bikeTile.closedHeader, MATCH_PARENT);
        bikeTile.expanded = false;
        bikeTile.memberGrid.removeAllViewsInLayout();
        bikeTile.updateHeader();
        locationItem.headerLayout.setVisibility(VISIBLE);
        locationItem.contentLayout.setVisibility(GONE);
        locationItem.outer.setViewSize(locationItem.headerLayout,
                locationItem.outer.cellWidth, locationItem.outer.cellHeight);
        locationItem.outer.setViewHeight(locationItem.footerLayout, MATCH_PARENT);
        locationItem.expanded = false;
        locationItem.deviceGrid.removeAllViewsInLayout();
        locationItem.personalList.removeAllViewsInLayout();
        locationItem.packageList.removeAllViewsInLayout();
        locationItem.sectionGrid.removeAllViewsInLayout();
        locationItem.updateSectionVisibility();
        sectionA.header.setVisibility(VISIBLE);
        sectionA.detail.setVisibility(GONE);
        sectionA.outer.setViewSize(sectionA.header,
                sectionA.outer.cellWidth, sectionA.outer.cellHeight);
        sectionA.outer.setViewHeight(sectionA.headerClosed, MATCH_PARENT);
        sectionA.expanded = false;
        sectionA.membersGrid.removeAllViewsInLayout();
        sectionA.updateVisibility();
        sectionL.detailLayout.setVisibility(GONE);
        sectionL.outer.setViewSize(sectionL.headerLayout, sectionL.outer.cellWidth2, sectionL.outer.cellHeight2);
        sectionL.outer.setViewHeight(sectionL.avatarLayout,MATCH_PARENT);
        sectionL.outer.setViewHeight(sectionL.secondaryLabel,MATCH_PARENT);
        sectionL.headerLayout.setVisibility(VISIBLE);
        sectionL.expanded = false;
        sectionL.memberGrid.removeAllViewsInLayout();
        sectionL.refreshVisibility();
        // Exactly one of the menu tile and the links tile is left visible, chosen by
        // showLinksSection. The other is set to GONE and not expanded.
        if(app.showLinksSection){
            actionItem.menuLayout.setVisibility(GONE);
            actionItem.expanded = false;
            personalTabToggle.linksLayout.setVisibility(VISIBLE);
            personalTabToggle.linksDetailLayout.setVisibility(GONE);
            personalTabToggle.outer.setViewSize(
                    personalTabToggle.linksLayout,
                    personalTabToggle.outer.cellWidth, personalTabToggle.outer.cellHeight);
            personalTabToggle.outer.setViewHeight(
                    personalTabToggle.linksHeaderClosed,
                    MATCH_PARENT);
            personalTabToggle.expanded = false;
            personalTabToggle.updateLinksHeader();
        } else {
            actionItem.menuLayout.setVisibility(VISIBLE);
            actionItem.menuDetailLayout.setVisibility(GONE);
            actionItem.outer.setViewSize(
                    actionItem.menuLayout,
                    actionItem.outer.cellWidth, actionItem.outer.cellHeight);
            actionItem.outer.setViewHeight(
                    actionItem.menuHeaderClosed,
                    MATCH_PARENT);
            actionItem.expanded = false;
            actionItem.updateMenuHeader();
            personalTabToggle.linksLayout.setVisibility(GONE);
            personalTabToggle.expanded = false;
        }

        // The blank filler is shown only when the grid has exactly three columns. With any other
        // count it stays GONE.
        if(sectionGrid.getColumnCount() == 3){
            footerItem.blankLayout.setVisibility(VISIBLE);
            footerItem.blankDetailLayout.setVisibility(GONE);
            footerItem.outer.setViewSize(
                    footerItem.blankLayout,
                    footerItem.outer.cellWidth, footerItem.outer.cellHeight);
            footerItem.outer.setViewHeight(
                    footerItem.blankHeaderClosed,
                    MATCH_PARENT);
            footerItem.expanded = false;
            footerItem.updateBlankHeader();
        }else{
            footerItem.blankLayout.setVisibility(GONE);
            footerItem.expanded = false;
        }if(memberFooter.sectionIndex <=0){
            memberFooter.hide();
        }
        if(alarmTile.sectionIndex <=0){
            alarmTile.collapse();
        }
        // A null scroller is skipped here.
        if (mainScreen.pageScroller!=null){
            mainScreen.pageScroller.scrollTo(0,0);
        }
    }      // end reset rows
    // Hides every section and marks it not expanded, without resizing views or clearing their
    // content. memberFooter and alarmTile go through hide and collapse rather than a visibility
    // call.
    public void hideAllSections(){
        sectionS.sectionLayout.setVisibility(GONE);
        sectionS.expanded = false;
        sectionT.header.setVisibility(GONE);
        sectionT.expanded = false;
        memberFooter.hide();
        alarmTile.collapse();
        cellularItem.header.setVisibility(GONE);
        cellularItem.expanded = false;
        locationTile.header.setVisibility(GONE);
        locationTile.expanded = false;
        historyTile.header.setVisibility(GONE);
        historyTile.expanded = false;
        deviceSection.header.setVisibility(GONE);
        deviceSection.expanded = false;
        sectionI.headerLayout.setVisibility(GONE);
        sectionI.expanded = false;
        accessSection.headerLayout.setVisibility(GONE);
        accessSection.expanded = false;
        logSection.headerLayout.setVisibility(GONE);
        logSection.expanded = false;
        alertItem.headerLayout.setVisibility(GONE);
        alertItem.expanded = false;
        batteryItem.headerLayout.setVisibility(GONE);
        batteryItem.expanded = false;
        bikeTile.headerLayout.setVisibility(GONE);
        bikeTile.expanded = false;
        locationItem.headerLayout.setVisibility(GONE);
        locationItem.expanded = false;
        sectionA.header.setVisibility(GONE);
        sectionA.expanded = false;
        sectionL.headerLayout.setVisibility(GONE);
        sectionL.expanded = false;
        footerItem.blankLayout.setVisibility(GONE);
        footerItem.expanded = false;
        actionItem.menuLayout.setVisibility(GONE);
        actionItem.expanded = false;
        personalTabToggle.linksLayout.setVisibility(GONE);
        personalTabToggle.expanded = false;
        // reset page scroller
        mainScreen.pageScroller.scrollTo(0,0);
    }     // end hide all rows
    // Refreshes each header from the sections' current state without resetting anything.
    // onHeadersRendered is called only after every section has updated. An exception in any one
    // update is logged, and it skips the remaining updates and that callback.
    public void renderGroupHeaders()
    {
        final String SIGNATURE = String.format("%s.renderGroupHeaders: ",TAG);
        try	{
            footerLayout.setVisibility(VISIBLE);
            actionItem.updateMenuHeader();
            personalTabToggle.updateLinksHeader();
            sectionL.refreshVisibility();
            sectionS.updateHeaderVisibility();
            sectionT.updateVisibility();
            logSection.updateHeader();
            memberFooter.updateHeader();
            alarmTile.updateHeader();
            cellularItem.updateHeaderVisibility();
            locationTile.toggleHeader();
            historyTile.toggleHeader();
            deviceSection.renderMenuButtons();
            sectionI.updateHeader();
            accessSection.updateHeader();
            accessSection.renderMyEmoji();
            alertItem.updateHeader();
            batteryItem.updateHeader();
            bikeTile.updateHeader();
            locationItem.updateSectionVisibility();
            sectionA.updateVisibility();
            footerItem.updateBlankHeader();
            mainScreen.onHeadersRendered();
        }catch(Exception e)
        {
            app.logError(SIGNATURE,e,null);
        }
    }// end update headers




    /**
     * Fills an inflated member row in place and always returns that same layout. Any exception is
     * logged under errTag, and the partly filled row is still returned. The call can change the
     * item itself (lastSeen, contactKey, imei), the page state when item.isMe is set, and the
     * analytics counters.
     */
    public View renderContactIcon(boolean selectMode, boolean renderPhoto, LinearLayout linearLayout, final Lev_ThisApplication.GroupItem item, boolean isEditable, final boolean isContactEnabled, boolean renderWebLink, boolean isWebEnabled, boolean useLocalResource) {
        final String errTag = String.format("%s.renderMemberContactIcon_FromLocal: ", "MemberIconsGrid");
        try {
            boolean notSimpleMode = !mainScreen.simpleMode;
            String deviceName = item.deviceName;
            RelativeLayout selectIcon = (RelativeLayout) linearLayout.findViewById(R.id.rlSelectMemberIcon);
            selectIcon.setTag(item.memberRecord);
            final LinearLayout iconLayout = (LinearLayout) linearLayout.findViewById(R.id.llSelectMemberIcon);
            iconLayout.setOnClickListener(new MemberIconClickListener(this, selectMode, errTag, iconLayout));
            final LinearLayout imageLayout = (LinearLayout) linearLayout.findViewById(R.id.llWeb);
            imageLayout.setVisibility(View.GONE);
            ImageView image = (ImageView) linearLayout.findViewById(R.id.imgMember);
            ImageView imagePrev = (ImageView) linearLayout.findViewById(R.id.imgMemberPhoto);
            // Icons are only set in these modes. Otherwise both image views keep whatever state
            // the row already had.
            if (mainScreen.isWide || renderPhoto || useLocalResource || isWebEnabled || renderWebLink) {
                // A null lastSeen is stored as 0 so later reads never see null.
                if (item.memberRecord.lastSeen == null) {
                    item.memberRecord.lastSeen = 0L;
                }
                // Without an iconKey a generated icon is drawn from the key derived from rawName.
                // With one, the member's photo is loaded instead.
                if (item.memberRecord.iconKey == null) {
                    String resourceKey = app.imageCatalog.toKey(item.memberRecord.rawName);
                    if (item.memberRecord.contactKey == null) {
                        item.memberRecord.contactKey = resourceKey;
                    }
                    // A contactKey equal to this literal is replaced just like a null one, by the
                    // key derived from rawName.
                    if (item.memberRecord.contactKey.equals("alphanum_az09_32")) {
                        item.memberRecord.contactKey = resourceKey;
                    }
                    String imagePhotoTag = item.memberRecord.contactKey;
                    BitmapDrawable addToCanvas;
                    // Web or local mode uses the photo size. A web link alone uses the avatar
                    // size. Otherwise the catalog default size is used.
                    if (!isWebEnabled && !useLocalResource) {
                        if (renderWebLink) {
                            addToCanvas = app.imageCatalog.iconForSized(imagePhotoTag, resourceKey, app.imageCatalog.avatarWidth, app.imageCatalog.avatarHeight, app.imageCatalog.avatarCorner);
                        } else {
                            addToCanvas = app.imageCatalog.iconFor(imagePhotoTag, resourceKey);
                        }
                    } else {
                        addToCanvas = app.imageCatalog.iconForSized(imagePhotoTag, resourceKey, app.imageCatalog.photoWidth, app.imageCatalog.photoHeight, app.imageCatalog.photoCorner);
                    }
                    image.setImageDrawable(addToCanvas);
                    image.setVisibility(View.VISIBLE);
                    imagePrev.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.GONE);
                } else {
                    imageLayout.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    imagePrev.setVisibility(View.VISIBLE);
                    String imagePhotoHref = item.memberRecord.iconKey;
                    imagePrev.setTag(imagePhotoHref);
                    BitmapDrawable addToCanvas;
                    if (!isWebEnabled && !useLocalResource) {
                        if (renderWebLink) {
                            addToCanvas = app.imageCatalog.circleFor(app.imageCatalog.sizedKey(imagePhotoHref, 136, 136, app.imageCatalog.cacheMode));
                        } else {
                            addToCanvas = app.imageCatalog.bitmapFor(app.imageCatalog.baseKey(imagePhotoHref));
                        }
                    } else {
                        imagePrev.setImageDrawable(app.imageCatalog.roundedFor(app.imageCatalog.baseKey(imagePhotoHref), true, app.imageCatalog.photoWidth, app.imageCatalog.photoHeight, app.imageCatalog.photoCorner));
                        addToCanvas = app.imageCatalog.smallRoundedFor(app.imageCatalog.sizedKey(imagePhotoHref, 96, 96, app.imageCatalog.cacheMode));
                    }
                    imagePrev.setImageDrawable(addToCanvas);
                }

            }
            final ToggleButton editPhone = (ToggleButton) linearLayout.findViewById(R.id.tbEditPhone);
            editPhone.setVisibility(View.GONE);
            final ToggleButton editEmail = (ToggleButton) linearLayout.findViewById(R.id.tbEditEmail);
            editEmail.setVisibility(View.GONE);
            final ToggleButton editWeb = (ToggleButton) linearLayout.findViewById(R.id.tbEditWeb);
            editWeb.setVisibility(View.GONE);
            final LinearLayout phoneLayout = (LinearLayout) linearLayout.findViewById(R.id.llPhone);
            phoneLayout.setVisibility(View.GONE);
            TextView phoneView = (TextView) linearLayout.findViewById(R.id.txtMemberDetailTelephone);
            ToggleButton callButton = (ToggleButton) linearLayout.findViewById(R.id.tbPhoneCall);
            ToggleButton smsButton = (ToggleButton) linearLayout.findViewById(R.id.tbPhoneTxt);
            // A null phone number is treated as empty. A value of exactly "+" with web enabled
            // shows the edit button instead of a number.
            String phoneRecord = item.memberRecord.phoneNumber != null ? item.memberRecord.phoneNumber : "";
            boolean canEditPhone = phoneRecord.equals("+") && isWebEnabled;
            if (canEditPhone) {
                editPhone.setVisibility(View.VISIBLE);
                editPhone.setTag(item);
                editPhone.setOnClickListener(new EditPhoneClickListener(this, editPhone, selectMode, errTag));
            } else {
                editPhone.setVisibility(View.GONE);
            }
            // When the number is empty or editable, the number and its call and SMS buttons are
            // hidden.
            if (isEditable) {
                if (phoneRecord.length() <= 0 || canEditPhone) {
                    phoneView.setVisibility(View.GONE);
                    callButton.setVisibility(View.GONE);
                    smsButton.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                } else {
                    // Mobile takes precedence over fixed. If neither flag is non-zero, the
                    // placeholder icon is used.
                    Drawable icon = app.imageCatalog.placeholderIcon;
                    if (item.memberRecord.isMobile.intValue() != 0) {
                        icon = app.imageCatalog.mobileIcon;
                    } else if (item.memberRecord.isFixed.intValue() != 0) {
                        icon = app.imageCatalog.fixedIcon;

                    }
                    phoneView.setText(String.format("%s: %s", resources.getString(R.string.member_tel), phoneRecord));
                    phoneView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    phoneView.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    // Calling is not offered for the user's own row or while offline.
                    if (item.isMe || !app.analytics.online) {
                        callButton.setVisibility(View.GONE);
                    } else {
                        callButton.setVisibility(View.VISIBLE);
                        callButton.setOnClickListener(new DialClickListener(this, item, errTag));
                    }
                    if (item.memberRecord.isFixed.longValue() != 0 || item.isMe || !app.analytics.online) {
                        smsButton.setVisibility(View.GONE);
                    } else {
                        smsButton.setVisibility(View.VISIBLE);
                        smsButton.setOnClickListener(new SmsButtonClickListener(this, item, errTag));
                    }
                }
                phoneLayout.setVisibility(View.VISIBLE);
            }
            final LinearLayout emailLayout = (LinearLayout) linearLayout.findViewById(R.id.llEmail);
            emailLayout.setVisibility(View.GONE);
            TextView emailView = (TextView) linearLayout.findViewById(R.id.txtMemberDetailEmail);
            ToggleButton downloadButton = (ToggleButton) linearLayout.findViewById(R.id.tbSendEmail);
            // The same rules as for the phone apply here: null means empty, and "+" plus web
            // enabled means edit.
            String emailRecord = item.memberRecord.emailAddress != null ? item.memberRecord.emailAddress : "";
            boolean canEditEmail = emailRecord.equals("+") && isWebEnabled;
            if (canEditEmail) {
                editEmail.setVisibility(View.VISIBLE);
                editEmail.setTag(item);
                editEmail.setOnClickListener(new EditEmailClickListener(this, editEmail, selectMode, errTag, isWebEnabled));
            } else {
                editEmail.setVisibility(View.GONE);
            }
            if (isContactEnabled) {
                if (emailRecord.length() <= 0 || canEditEmail) {
                    emailView.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                } else {
                    emailView.setText(String.format("%s: %s", resources.getString(R.string.member_email), emailRecord));
                    emailView.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setOnClickListener(new SendEmailClickListener(this, item, errTag));
                }
                emailLayout.setVisibility(View.VISIBLE);
            }
            final TextView webLinkText = linearLayout.findViewById(R.id.txtMemberDetailWeb);
            final ToggleButton webPageButton = linearLayout.findViewById(R.id.tbBrowseWeb);
            ToggleButton copyWebButton = linearLayout.findViewById(R.id.tbMenuWeb);
            // Unlike phone and email, the "+" edit case for the web address depends on
            // renderWebLink, not on isWebEnabled.
            String webLinkHref = item.memberRecord.webAddress != null ? item.memberRecord.webAddress : "";
            boolean canEditWeb = webLinkHref.equals("+") && renderWebLink;
            if (canEditWeb) {
                editWeb.setVisibility(View.VISIBLE);
                editWeb.setTag(item);
                editWeb.setOnClickListener(new EditWebClickListener(this, editWeb, selectMode, errTag));
            } else {
                editWeb.setVisibility(View.GONE);
            }
            if (renderWebLink) {
                if (webLinkHref.length() <= 0 || canEditWeb) {
                    webLinkText.setVisibility(View.GONE);
                    webPageButton.setVisibility(View.GONE);
                    imageLayout.setVisibility(View.GONE);
                } else {
                    webLinkText.setText(String.format("%s", webLinkHref));
                    // The address text stays hidden. The link is reached through the browse
                    // button, and the panel opens through a tap on the select icon.
                    webLinkText.setVisibility(View.GONE);
                    webPageButton.setVisibility(View.VISIBLE);
                    webPageButton.setOnClickListener(new OpenWebLinkListener(this, item, errTag));
                    copyWebButton.setVisibility(View.VISIBLE);
                    copyWebButton.setOnClickListener(new ToggleLayoutClickListener(this, iconLayout));

                    selectIcon.setOnClickListener(new ToggleVisibilityListener(this, imageLayout));
                    selectIcon.setOnLongClickListener(new LongClickHideToggle(this, imageLayout, webPageButton));
                }
            }
            final TextView deviceLabel = (TextView) linearLayout.findViewById(R.id.txtSecurity);
            // The security label is hidden in any photo or web mode, when there is no securityKey,
            // or when securityFlag is "1". A null flag counts as "0".
            if (useLocalResource || isWebEnabled || renderWebLink || item.memberRecord.securityKey == null || (item.memberRecord.securityFlag != null ? item.memberRecord.securityFlag : "0").equals("1")) {
                deviceLabel.setVisibility(View.GONE);
            } else {
                deviceLabel.setVisibility(View.VISIBLE);
            }
            TextView itemAlias = (TextView) linearLayout.findViewById(R.id.txtDeviceLabel);
            itemAlias.setText(deviceName);
            TextView deviceStatus = (TextView) linearLayout.findViewById(R.id.txtDeviceIsOwnerOrMe);
            // The user's own row feeds the page state. sectionsHidden becomes true when there is
            // no fix, and renderDefaultSections later reads that value.
            if (item.isMe) {
                mainScreen.sectionsHidden = item.lastFix == null;
                mainScreen.pageState.isOwner = item.isOwner;
                mainScreen.pageState.setAdmin(item.isDriver);
            }
            // Joins the parts of the status label with ", " only when something comes before them.
            // For labels Me, Owner and Driver the result is "Me, Owner, Driver". An owner who is
            // not me gets just "Owner", and an empty result hides the view.
            String roleStatus = resources.getString(R.string.member_owner);
            String aTag = resources.getString(R.string.member_driver);
            String imageSuffix = resources.getString(R.string.member_basic);
            String aLabel = resources.getString(R.string.member_me);
            if (!item.isMe) {
                aLabel = "";
            }
            if (!item.isOwner) {
                roleStatus = "";
            } else if (aLabel.length() > 0) {
                roleStatus = ", ".concat(roleStatus);
            }
            String statusLabel = aLabel.concat(roleStatus);
            // app.ascending decides whether a driver is labelled with member_driver or with
            // member_basic. No other role depends on it.
            if (app.ascending) {
                if (!item.isDriver) {
                    aTag = "";
                } else if (statusLabel.length() > 0) {
                    aTag = ", ".concat(aTag);
                }
                statusLabel = statusLabel.concat(aTag);
            } else {
                if (!item.isDriver) {
                    imageSuffix = "";
                } else if (statusLabel.length() > 0) {
                    imageSuffix = ", ".concat(imageSuffix);
                }
                statusLabel = statusLabel.concat(imageSuffix);
            }
            deviceStatus.setVisibility(statusLabel.length() > 0 ? View.VISIBLE : View.GONE);
            deviceStatus.setText(statusLabel);

            // The text is stored on the item, so later readers of imei never get null.
            if (item.imei == null) {
                item.imei = "No IMEI";
            }
            iconLayout.setTag(item);
            // Location but no fix gives the panel icon, plus a marker when alertInfo exists. Both
            // location and fix give the phone icon. A fix alone gives the panel icon and sets
            // tileCount to 10.
            if (item.lastLocation != null) {
                if (item.lastFix == null) {
                    app.setViewBackground(selectIcon, ResourcesCompat.getDrawable(resources, R.drawable.panelalphamidr14, null));
                    if (item.alertInfo != null) {
                        item.markerHelper.attach(item.markerSet.id);
                        // Simple mode sets the label with an empty second value instead of showing
                        // it.
                        if (notSimpleMode) {
                            clock.showLabel(item.markerSet.label);
                        } else {
                            clock.setLabel(item.markerSet.label, "");
                        }
                    }
                } else {
                    Drawable phoneIcon = ResourcesCompat.getDrawable(resources, R.drawable.phonepink, null);
                    app.setViewBackground(selectIcon, phoneIcon);
                }
            } else if (item.lastFix != null) {
                app.setViewBackground(selectIcon, ResourcesCompat.getDrawable(resources, R.drawable.panelalphamidr14, null));
                mainScreen.tileCount = 10;

            } else {
                app.setViewBackground(selectIcon, ResourcesCompat.getDrawable(resources, R.drawable.panelalphamidr14, null));
            }
            // Only the row whose id matches analytics.currentId copies its counters into
            // analytics.
            if (app.analytics.currentId.equals(item.id)) {
                app.analytics.lastTime = item.lastTime;
                app.analytics.lastCount = item.lastCount;
                app.analytics.count = item.count;
                app.analytics.total = item.total;
                app.analytics.peak = item.peak;
                if (selectedMember == null) {
                    selectedMember = item;
                }
            }
        } catch (Exception e) {
            app.logError(errTag, e, null);
        }

        return linearLayout;
    }

    /**
     * Returns true only if none of the twenty sections is expanded. A new section has to be added
     * to this check as well, or its expanded state is ignored.
     */
    /** Whether the page shows its members section open (showGroupSections opens it). */
    public boolean isOpen() {
        return sectionA.expanded;
    }

    /** Whether the members of the page have been loaded, so the sections can act on them. */
    public boolean isReady() {
        return mainScreen.membersReady;
    }

    public boolean allSectionsClosed() {
        if (sectionS.expanded || sectionT.expanded || logSection.expanded || memberFooter.expanded || alarmTile.expanded || cellularItem.expanded || locationTile.expanded || historyTile.expanded || deviceSection.expanded || sectionI.expanded || accessSection.expanded || alertItem.expanded || batteryItem.expanded || bikeTile.expanded || locationItem.expanded || sectionA.expanded || sectionL.expanded || actionItem.expanded || personalTabToggle.expanded || footerItem.expanded)
            return false;
        return true;
    }

    /**
     * Needs mainScreen, dataSource and all the sections to exist already, so the constructor calls
     * it only after creating them.
     */
    public void renderDefaultSections() {
        String msg = String.format("%s.renderSectionsDefault: ", "MemberIconsGrid");
        dataSource.revisedVersionView.setVisibility(View.GONE);
        // Hidden sections are reset outright. Otherwise everything is hidden first, and the
        // pending footer is expanded only when its sectionIndex is above 0.
        if (mainScreen.sectionsHidden) {
            if (app.settings.debugEnabled) {
                ActionLogger.logAction(app, msg, msg, "renderSectionsDefault closeAllSections", Analytics.EVENT_CLOSE_ALL);
            }
            resetSections();
        } else {
            hideAllSections();
            if (memberFooter.sectionIndex > 0) {
                memberFooter.expand();
            } else {
                memberFooter.collapse();
            }
        }
        // Layout arrangement and page refresh run in both cases.
        arrangeVisibleViews();
        mainScreen.refresh();
    }

    /** The name the logo listener uses for renderDefaultSections. */
    public void renderSectionsDefault() {
        renderDefaultSections();
    }

    /** Brings the page back to its default tiles, the members tile among them. */
    public void openMembersSection() {
        renderDefaultSections();
    }

    /** Folds every section and hides them all, as a header does before it opens its own section. */
    public void collapseSections() {
        resetSections();
        hideAllSections();
    }

    /** Opens the story section alone; the alerts button then sets its filter to the alerts. */
    public void showAlerts() {
        collapseSections();
        sectionS.openSection();
    }

    /**
     * The story filter that the alerts button of the main screen sets: eventsToggle shows every
     * event, alertsToggle only the new (unacknowledged) ones, among which the alerts wait.
     * applyFilter shows the story with that choice; alertsShown tells that it shows the alerts.
     */
    public class Filter {
        public boolean alertsShown;
        public final ToggleButton eventsToggle = sectionS.showAllToggle;
        public final ToggleButton alertsToggle = sectionS.filterNewToggle;

        public void applyFilter() {
            alertsShown = alertsToggle.isChecked() && !eventsToggle.isChecked();
            sectionS.refreshSection();
        }
    }

    /**
     * The order matters here. Cell sizes are computed first, mainScreen is set before the layout
     * is inflated, and dataSource plus every section are created before renderDefaultSections,
     * which uses them.
     */
    public DialogFactory(PageFragment page, String page_type, LinearLayout contentView, Runnable runnable) {
        final String errTag = "MemberIconsGrid".concat(".MemberIconsGrid ");
        context = LocaleHelper.appContext;
        app = (Lev_ThisApplication) context.getApplicationContext();
        application = app;
        clock = app.preferences;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int w = app.getScreenWidth();
        int h = app.displayHeight();
        boolean isTablet = app.isTablet();
        // Fewer, wider columns until a cell is at least 139 px wide
        columnCount = 4;
        // Example: a 480 px wide screen gives 480/4 = 120, below 139, so it switches to 3 columns
        // of 480/3 = 160 px. On an 800 px tall screen the height is 800/6 = 133. Below 278 px even
        // two columns are too narrow, so cellWidth becomes the full width while columnCount stays
        // 2.
        if (isTablet) {
            cellWidth = w / 4;
            cellHeight = h / 5;
            if (cellWidth < 139) {
                columnCount = 3;
                cellWidth = w / 3;
                cellHeight = h / 6;
                if (cellWidth < 139) {
                    columnCount = 2;
                    cellWidth = w / 2;
                    cellHeight = h / 7;
                    if (cellWidth < 139) {
                        cellWidth = w;
                    }
                }
            }
            // Cell height never drops below 87 px.
            if (cellHeight < 87) {
                cellHeight = 87;
            }
        } else {
            cellWidth = w / 4;
            cellHeight = h / 5;
            if (cellWidth < 139) {
                columnCount = 3;
                cellWidth = w / 3;
                cellHeight = h / 6;
                if (cellWidth < 139) {
                    columnCount = 2;
                    cellWidth = w / 2;
                    cellHeight = h / 7;
                    if (cellWidth < 139) {
                        cellWidth = w;
                    }
                }
            }
            if (cellHeight < 87) {
                cellHeight = 87;
            }
        }
        // With 2 columns the secondary width is about two thirds. For cellWidth 200 that is
        // (196*2)/3 + 2 = 132. With 3 or 4 columns it equals cellWidth.
        cellWidth2 = columnCount > 2 ? cellWidth : ((cellWidth - 4) * 2) / 3 + 2;
        // The secondary height is about three quarters. For cellHeight 160 that is (156*3)/4 + 2 =
        // 119, and it is floored at 87 like cellHeight.
        cellHeight2 = ((cellHeight - 4) * 3) / 4 + 2;
        if (cellHeight2 < 87) {
            cellHeight2 = 87;
        }

        mainScreen = page;
        resources = context.getResources();
        page_type.equals("vertical");
        app.mainActivity.showPage(mainScreen, null);
        View modeContentView = layoutInflater.inflate(R.layout.group_page_layout, null);
        // This is read after showPage, so the page takes the activity's content view as it is at
        // that moment.
        mainScreen.screenView = app.mainActivity.contentView;
        modeContentView.setVisibility(View.VISIBLE);
        headerLayout = (LinearLayout) modeContentView.findViewById(R.id.llGroupPageLayout);
        topLayout = (LinearLayout) modeContentView.findViewById(R.id.llGetHelp);
        topLayout.setVisibility(View.GONE);
        // The tag keeps the visibility just set, stored as an Integer (GONE).
        topLayout.setTag(Integer.valueOf(topLayout.getVisibility()));
        bottomLayout = (LinearLayout) modeContentView.findViewById(R.id.llFreeTester);
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.setTag(Integer.valueOf(bottomLayout.getVisibility()));
        footerLayout = (LinearLayout) modeContentView.findViewById(R.id.llMenus);
        sectionGrid = (GridLayout) modeContentView.findViewById(R.id.gridSections);
        sectionGrid.setVisibility(View.VISIBLE);
        meSectionsGrid = (GridLayout) modeContentView.findViewById(R.id.gridMeSections);
        meSectionsGrid.setVisibility(View.VISIBLE);
        rootLayout = (RelativeLayout) modeContentView.findViewById(R.id.rlIco);
        rootLayout.setOnClickListener(new LogoSectionClickListener(this, errTag));
        // Must exist before renderDefaultSections, which hides its revisedVersionView.
        dataSource = new LogoHeader(app.mainActivity, rootLayout, false, false, false);
        toggleButton = (ToggleButton) modeContentView.findViewById(R.id.tbGroupExpiry);
        toggleButton.setVisibility(View.GONE);
        toggleButton.setOnClickListener(new GroupExpiryClickListener(this, errTag));
        RelativeLayout selector = (RelativeLayout) modeContentView.findViewById(R.id.rlIcoPrivacy);
        TextView titleView = (TextView) modeContentView.findViewById(R.id.txtDevicePrivacy);
        // All regular sections go into sectionGrid. Invites and pending use footerLayout, and the
        // last three use meSectionsGrid, which always has 3 columns.
        boolean canEdit = mainScreen.pageState.isOwner;
        alarmTile = new InvitesSection(footerLayout, mainScreen.pageState);
        // No activity report is open yet; the invites section reads whether one is.
        activityReportSection = new ActivityReportDialog();
        memberFooter = new PendingSection(footerLayout, mainScreen.pageState);
        sectionA = new MemberSection(sectionGrid,  mainScreen.pageState);
        sectionS = new SettingsSection(sectionGrid, mainScreen.pageState);
        batteryItem = new PatientsSection(sectionGrid,  mainScreen.pageState);
        bikeTile = new ContactsSection(sectionGrid,  mainScreen.pageState);
        locationItem = new SensorSection(sectionGrid,  mainScreen.pageState);
        cellularItem = new PhonesSection(sectionGrid,  mainScreen.pageState);
        locationTile = new DoctorSection(sectionGrid, mainScreen.pageState);
        deviceSection = new PlacesSection(sectionGrid, mainScreen.pageState);
        sectionI = new MapSection(sectionGrid, mainScreen.pageState);
        historyTile = new WebSection(sectionGrid, mainScreen.pageState);
        alertItem = new FavouritesSection(sectionGrid, mainScreen.pageState);
        sectionT = new GroupSettingsSection(sectionGrid, mainScreen.pageState);
        footerItem = new BlankGroupSection(sectionGrid, mainScreen.pageState);
        actionItem = new GroupMenuSection(sectionGrid,mainScreen.pageState);
        personalTabToggle = new GroupLinksSection(sectionGrid, mainScreen.pageState);
        logSection = new GroupInviteSection(meSectionsGrid,mainScreen.pageState);
        sectionL = new DeviceItemView(meSectionsGrid, mainScreen.pageState);
        accessSection = new EmojiSection(meSectionsGrid, mainScreen.pageState);
        settingsSection = settings = storySection = actionHolder = sectionS;
        groupSettingsSection = groupSettings = taskSection = filterPanel = sectionT;
        placesSection = deviceSection;
        memberSection = sectionA;
        allMembersSection = sectionA;
        overviewSection = sectionL;
        emojiViews = headerViews = accessSection;
        linksHolder = groupLinksHolder = personalTabToggle;
        homeSection = new HomeSection();
        filter = new Filter();
        renderDefaultSections();
        renderGroupHeaders();
        // Column counts come from fixed widths per column. For w = 1080 that gives wide 3, medium
        // 6 and narrow 9. Any width under 312 px gives 0 wide columns.
        int wideColumns = w / 312;
        // The members grid picks wide, then medium, then narrow, in that order of the page flags.
        int memberColumns = mainScreen.isWide ? wideColumns : mainScreen.isMedium ? w / 156 : w / 116;
        int narrowColumns = w / 116;
        int mediumColumns = w / 156;
        int gridColumns = columnCount;
        sectionGrid.setColumnCount(gridColumns);
        meSectionsGrid.setColumnCount(3);
        alarmTile.grid.setColumnCount(wideColumns);
        memberFooter.grid.setColumnCount(wideColumns);
        cellularItem.grid.setColumnCount(wideColumns);
        locationTile.emailGrid.setColumnCount(wideColumns);
        historyTile.webGrid.setColumnCount(mediumColumns);
        deviceSection.placesGrid.setColumnCount(gridColumns);
        alertItem.memberGrid.setColumnCount(wideColumns);
        batteryItem.memberGrid.setColumnCount(narrowColumns);
        bikeTile.memberGrid.setColumnCount(narrowColumns);
        locationItem.deviceGrid.setColumnCount(wideColumns);
        locationItem.personalList.setColumnCount(wideColumns);
        locationItem.packageList.setColumnCount(wideColumns);
        locationItem.sectionGrid.setColumnCount(wideColumns);
        sectionA.membersGrid.setColumnCount(memberColumns);
        rootView = headerLayout;
        mainScreen.loadingView.setVisibility(View.VISIBLE);
        // The tag lets code holding the inflated view get back to this instance.
        modeContentView.setTag(this);
        // This replaces whatever the container held, so only one group page is attached at a time.
        contentView.removeAllViewsInLayout();
        contentView.addView(modeContentView);
    }

    public static Lev_ThisApplication getApp(DialogFactory sections) {
        return sections.app;
    }

    public static AppPreferences getClock(DialogFactory sections) {
        return sections.clock;
    }

    /** The clock, under the name the group refresh uses. */
    public static AppPreferences getAppData(DialogFactory sections) {
        return sections.clock;
    }

    public static Context getContext(DialogFactory sections) {
        return sections.context;
    }

    public static Resources getResources(DialogFactory sections) {
        return sections.resources;
    }

    /**
     * Returns true when a rename dialog was shown. An owner who can edit the group is asked about
     * the group name first. Only otherwise, in member mode, is the user asked about the device
     * name.
     */
    public boolean promptRename() {
        // Only offered within two days of the last-seen time
        if (app.settings.lastSeen > clock.now() - 172800000L) {
            if (mainScreen.pageState.isOwner && app.canEditGroup) {
                if (!app.promptFirstTimeUserToEditGroup) return false;
                new MessageDialog(resources.getString(R.string.yesno_edit_group), null, mainScreen.pageState.groupName, resources.getString(R.string.yesno_choose_better_name_for_this_group), resources.getString(R.string.btn_edit), null, resources.getString(R.string.btn_later), actionItem.openGroupAccess, null, actionItem.promptEditGroup, app.mainActivity, null);
                return true;
            }
            if (app.isMemberMode && app.promptFirstTimeUserToEditDevice) {
                // User mode and member mode differ only in the title string. Both rename the
                // device through sectionL.
                new MessageDialog(resources.getString(app.isUserMode ? R.string.yesno_edit_user : R.string.yesno_edit_member), null, mainScreen.pageState.deviceName, resources.getString(R.string.yesno_choose_better_name_for_your_device_in_this_group), resources.getString(R.string.btn_edit), null, resources.getString(R.string.btn_later), sectionL.editMemberAction, null, sectionL.renamePrompt, app.mainActivity, null);
                return true;
            }
        }
        return false;
    }

    /**
     * The value is used unscaled, so pixel sizes and LayoutParams constants such as MATCH_PARENT
     * pass through unchanged. setLayoutParams is needed for the change to trigger a new layout.
     * The view must already have layout params.
     */
    public void setViewHeight(View v, int i) {
        ViewGroup.LayoutParams temp = v.getLayoutParams();
        temp.height = i;
        v.setLayoutParams(temp);
    }
    /**
     * The value is used unscaled, like setViewHeight, and the view must already have layout
     * params.
     */
    public void setViewWidth(View v, int i) {
        ViewGroup.LayoutParams temp = v.getLayoutParams();
        temp.width = i;
        v.setLayoutParams(temp);
    }
    public void setViewSize(View v, int w, int h) {
        ViewGroup.LayoutParams temp = v.getLayoutParams();
        // Sizes are scaled by scaledDensity and truncated to int, e.g. w = 100 at a density of 2.5
        // gives 250 px, and 2.5 × 2.5 = 6.25 gives 6. The view must already have layout params, or
        // this throws.
        float d = this.app.displayMetrics.scaledDensity;
        temp.width = (int) ((float) (w) * d);
        temp.height = (int) ((float) (h) * d);
        v.setLayoutParams(temp);
    }

    // Me Section
    public class DeviceItemView extends SectionBase {
        /**
         * This reads the outer sectionL field, not this instance, so it acts on whichever
         * DeviceItemView the factory holds when it runs. mainScreen.myDevice must be set by then.
         */
        public final Runnable renamePrompt = new Runnable() {
            @Override
            public void run() {
                String title = mainScreen.myDevice.name;
                String text = resources.getString(R.string.yesno_choose_better_name_for_your_device_in_this_group);
                // The edit button label follows app.useUserLabels.
                String buttonText = resources.getString(app.useUserLabels ? R.string.yesno_edit_user : R.string.yesno_edit_member);
                new MessageDialog(
                        buttonText, null, title, text,
                        resources.getString(R.string.btn_stop_asking), null,
                        resources.getString(R.string.btn_later), sectionL.neverAskAgain,
                        null, null, app.mainActivity, null);
            }
        };

        public final Runnable neverAskAgain = new Runnable() {
            @Override
            @SuppressLint({"ApplySharedPref"})
            public void run() {
                // The in-memory flag is set first, so the stored value matches it. commit() writes
                // synchronously, so the value is saved before run returns.
                app.promptFirstTimeUserToEditDevice = false;
                app.preferences.edit().putBoolean("PromptFirstTimeUserToEditDevice", app.promptFirstTimeUserToEditDevice).commit();
            }
        };
        public Lev_ThisApplication.GroupItem memberRecord = null;

        public ToggleButton messageToggle;
        public ToggleButton journeyToggle;
        public ToggleButton emojiToggle;
        public ToggleButton trackingToggle;
        public ToggleButton backToggle;
        public ToggleButton mainToggle;
        public ToggleButton secondSharingToggle;
        public ToggleButton sharingToggle;
        public ToggleButton lockToggle;
        public ToggleButton activityReportToggle;
        public ToggleButton alertToggle;
        public final Runnable editMemberAction = new Runnable() {
            @Override
            public void run() {
                // memberRecord starts null and is not assigned in this class.
                new AppHelper(mainScreen, sectionL.memberRecord, 0);
            }
        };
        // The names the Me listeners use for detailLayout, memberGrid, backToggle and
        // journeyToggle; set with them in the constructor.
        public LinearLayout sectionContent;
        public GridLayout rowsLayout;
        public ToggleButton backButton, journeyButton;
        public LinearLayout detailLayout;
        public LinearLayout headerLayout;
        public GridLayout memberGrid;
        public GridLayout menuGrid;

        public RelativeLayout avatarLayout;
        public ImageView avatarIcon;
        public ImageView avatarImage;
        public TextView primaryLabel;
        public TextView secondaryLabel;
        public TextView badgeView;
        public ViewGroup parentView;

        public TextView labelOne;
        public TextView labelTwo;
        public TextView labelThree;
        public TextView labelFour;
        public TextView labelFive;
        public TextView labelSix;
        public TextView labelSeven;
        public TextView labelEight;
        public TextView labelNine;
        public TextView labelTen;
        public TextView labelEleven;
        public ImageView statusIcon;
        public ImageView emojiTileIcon;
        // The grid the group refresh puts my own tile in, and the sharing toggle it sets from the
        // group's flags.
        public ViewGroup iconContainer;
        public ToggleButton stateToggle;
        // The name EditMeClickListener uses for the edit action.
        public final Runnable editMeAction = editMemberAction;

        /** Draws the section's labels and toggles again from the current state. */
        public void refresh() {
            render();
        }

        /**
         * The state comes from detailLayout's visibility, not from the expanded flag, so
         * detailLayout must be shown or hidden before this is called. primaryLabel ends up hidden
         * in both cases.
         */
        public void refreshVisibility() {
            final boolean isExpanded = detailLayout.getVisibility() == View.VISIBLE;
            if (isExpanded) {
                avatarLayout.setVisibility(View.GONE);
                secondaryLabel.setVisibility(View.GONE);
                primaryLabel.setVisibility(View.GONE);
            } else {
                primaryLabel.setVisibility(View.GONE);
                secondaryLabel.setVisibility(View.VISIBLE);
                avatarLayout.setVisibility(View.VISIBLE);
            }
        }

        public void expand() {
            setViewWidth(headerLayout, LinearLayout.LayoutParams.MATCH_PARENT);
            setViewHeight(headerLayout, LinearLayout.LayoutParams.WRAP_CONTENT);

            detailLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            expanded = true;

            // The page is marked as having an open section before its layout is recomputed.
            activity.fragment.setSectionOpen(true);
            activity.fragment.updateLayout();

            // This runs after detailLayout has been made visible, so it takes the expanded branch.
            refreshVisibility();
            emojiTileIcon.setImageDrawable(app.icons.getEmojiTile(appState != null ? appState.status.emoji : null));
            statusIcon.setImageDrawable(app.icons.getEmojiIcon(appState != null ? appState.status.emoji : null));
            activity.fragment.refreshMembers();
        }

        /**
         * This reads mainScreen.myDevice.account, so mainScreen must be set before construction.
         */
        public DeviceItemView(ViewGroup parent, LevActivity_Main.PageState activity) {
            final String logPrefix = String.format("%s.GroupSectionMyDevice: ", "MemberIconsGrid");
            this.title = resources.getString(R.string.section_me);
            this.activity = activity;
            this.parentView = parent;
            // one menu column per 104 units of available width
            int spancount = app.getScreenWidth() / 104;

            this.headerLayout = parent.findViewById(R.id.llGroupSectionMyDevice);
            headerLayout.setVisibility(View.VISIBLE);
            this.headerLayout.setOnClickListener(new MyDeviceSectionListener(this, DialogFactory.this, logPrefix));


            this.detailLayout = parent.findViewById(R.id.llGroupSectionMyDeviceDetail);
            this.sectionContent = this.detailLayout;
            this.detailLayout.setOnClickListener(new PlaceSectionClickStub(this, DialogFactory.this));

            // The section starts collapsed; refreshVisibility and expand rely on this state.
            this.detailLayout.setVisibility(View.GONE);

            this.memberGrid = parent.findViewById(R.id.gridGroupSectionMyDevice);
            this.rowsLayout = this.memberGrid;
            this.iconContainer = memberGrid;
            // Old member views are cleared, so a rebuilt section does not keep stale tiles. The
            // grid is invalidated after the headers are set up.
            this.memberGrid.removeAllViewsInLayout();
            this.memberGrid.setColumnCount(1);
            this.memberGrid.setVisibility(View.VISIBLE);

            this.menuGrid = parent.findViewById(R.id.gridGroupSectionMyDeviceMenu);
            this.menuGrid.setColumnCount(spancount);
            this.menuGrid.setVisibility(View.VISIBLE);

            this.avatarLayout = parent.findViewById(R.id.rlGroupSectionMyDeviceHeaderClosed);
            this.avatarLayout.setVisibility(View.VISIBLE);

            this.avatarImage = parent.findViewById(R.id.imgMember);
            this.avatarIcon = parent.findViewById(R.id.imgMemberPhoto);
            this.avatarIcon.setImageDrawable(app.icons.getDrawableById(R.drawable.blank32));
            this.badgeView = parent.findViewById(R.id.txtDevicePrivate);
            badgeView.setVisibility(View.GONE);
            // The header labels and toggles are looked up only below, so those fields are not yet
            // assigned by this constructor at this point.
            render();

            this.secondaryLabel = parent.findViewById(R.id.txtGroupSectionMyDeviceHeaderClosed);
            this.secondaryLabel.setVisibility(View.VISIBLE);

            this.primaryLabel = parent.findViewById(R.id.txtGroupSectionMyDeviceHeaderOpen);
            this.primaryLabel.setVisibility(View.GONE);

            // Index 0 of getCompoundDrawables is the left drawable, which may be null.
            this.icon = primaryLabel.getCompoundDrawables()[0];
            // This replaces the title assigned from section_me above.
            this.title = primaryLabel.getText().toString();
            memberGrid.invalidate();

            // menu items
            this.backToggle = parent.findViewById(R.id.tbMeBack);
            this.backButton = this.backToggle;
            backToggle.setVisibility(View.GONE);
            this.backToggle.setOnClickListener(new MeBackClickListener(this, DialogFactory.this, logPrefix));

            this.emojiToggle = parent.findViewById(R.id.tbEmoji);
            this.emojiTileIcon = (ImageView) parent.findViewById(R.id.imgEmojiTileTB);
            this.statusIcon = parent.findViewById(R.id.imgEmojiTB);

            this.trackingToggle = parent.findViewById(R.id.tbTracking);
            this.messageToggle = parent.findViewById(R.id.tbMessage);

            this.mainToggle = parent.findViewById(R.id.tbSharing);
            mainToggle.setVisibility(View.GONE);
            this.secondSharingToggle = parent.findViewById(R.id.tbSharing2);
            this.stateToggle = secondSharingToggle;
            this.sharingToggle = parent.findViewById(R.id.tbGotoPlace);
            this.lockToggle = parent.findViewById(R.id.tbEditMe);

            this.activityReportToggle = parent.findViewById(R.id.tbActivityReport);

            this.journeyToggle = parent.findViewById(R.id.tbJourney);
            this.journeyButton = this.journeyToggle;
            // below the required level a button is dimmed and gets the locked listener
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                journeyToggle.setOnClickListener(new JourneyButtonListener(this, DialogFactory.this, logPrefix));
            } else {
                // An alpha of 0.4 dims the button. It stays visible and clickable and routes to
                // the locked listener.
                journeyToggle.setAlpha(0.4F);
                journeyToggle.setOnClickListener(new ToggleUncheckClickListener(this, DialogFactory.this));
            }
            // Visibility depends only on journeysEnabled, regardless of level.
            journeyToggle.setVisibility(app.journeysEnabled ? View.VISIBLE : View.GONE);

            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                sharingToggle.setOnClickListener(new GotoPlaceClickListener2(this, DialogFactory.this, logPrefix));
            } else {
                sharingToggle.setAlpha(0.4F);
                sharingToggle.setOnClickListener(new ToggleResetClickListener(this, DialogFactory.this));
            }

            lockToggle.setVisibility(View.VISIBLE);
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                lockToggle.setOnClickListener(new EditMeClickListener(this, DialogFactory.this, logPrefix));
            } else {
                lockToggle.setAlpha(0.4F);
                lockToggle.setOnClickListener(new ToggleResetClickListener2(this, DialogFactory.this));
            }

            activityReportToggle.setVisibility(View.VISIBLE);
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                activityReportToggle.setOnClickListener(new ActivityReportClickListener(this, DialogFactory.this, logPrefix));
            } else {
                activityReportToggle.setAlpha(0.4F);
                activityReportToggle.setOnClickListener(new UncheckToggleListener(this, DialogFactory.this));
            }

            // The same label is set for the on, off and current text, so it does not change when
            // toggled.
            String emojiLabel = resources.getString(app.useStatusLabel ? R.string.group_menu_status : R.string.group_menu_emoji);

            emojiToggle.setTextOn(emojiLabel);
            emojiToggle.setTextOff(emojiLabel);
            emojiToggle.setText(emojiLabel);
            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                emojiToggle.setOnClickListener(new MyDeviceEmojiClickListener(this, DialogFactory.this, logPrefix));
            } else {
                emojiToggle.setAlpha(0.4F);
                emojiToggle.setOnClickListener(new DeviceToggleResetClickListener(this, DialogFactory.this));
            }

            // Tracking is not gated by account level.
            trackingToggle.setOnClickListener(new TrackingClickListener(this, DialogFactory.this, logPrefix));

            if (mainScreen.myDevice.account.level >= clock.getRequiredLevel()) {
                messageToggle.setOnClickListener(new MessageClickListener(this, DialogFactory.this, logPrefix));
            } else {
                messageToggle.setAlpha(0.4F);
                messageToggle.setOnClickListener(new ToggleUncheckClickListener(this, DialogFactory.this));
            }

            this.alertToggle = parent.findViewById(R.id.tbMyDeviceLocationConsent);

            // The title and the description are shown on two lines.
            String message = String.format("%s\n%s",
                    resources.getString(R.string.group_menu_location_consent_title),
                    resources.getString(R.string.group_menu_location_consent_share_in_your_groups)
            );

            app.setToggleText(alertToggle, message);
            alertToggle.setOnClickListener(new HideAndRefreshClickListener(this, DialogFactory.this));

            // When consent is needed, the toggle is shown unchecked. Otherwise it is checked and
            // hidden.
            boolean shownAsGroup = app.isConsentDenied();
            alertToggle.setChecked(!shownAsGroup);
            app.refreshOptionButton(alertToggle);

            alertToggle.setVisibility(shownAsGroup ? View.VISIBLE : View.GONE);

            // Both sharing toggles get their listeners without a level check, including
            // mainToggle, which is hidden above.
            mainToggle.setOnClickListener(new SharingClickListener(this, DialogFactory.this, logPrefix));
            secondSharingToggle.setOnClickListener(new SharingToggleListener(this, DialogFactory.this, logPrefix));

            labelOne = parent.findViewById(R.id.txtPrivacyTheseSettings);
            labelTwo = parent.findViewById(R.id.txtPrivacyHeartbeat);
            labelThree = parent.findViewById(R.id.txtPrivacyLocation);
            labelFour = parent.findViewById(R.id.txtPrivacyPlace);
            labelFive = parent.findViewById(R.id.txtPrivacyWifi);
            labelSix = parent.findViewById(R.id.txtPrivacyApp);
            labelSeven = parent.findViewById(R.id.txtPrivacyBattery);
            labelEight = parent.findViewById(R.id.txtPrivacyMotion);
            labelNine = parent.findViewById(R.id.txtPrivacyDisplay);
            labelTen = parent.findViewById(R.id.txtPrivacyAppAccessPIN);
            labelEleven = parent.findViewById(R.id.txtPrivacySOS);
        }


        public void render() {
            String levTrace = String.format("%s.renderMyDevice: ", "MemberIconsGrid");
            memberRecord = null;
            if (activity != null) {
                if (activity.fragment != null) {
                    if (activity.fragment.groupSections != null)
                        memberRecord = activity.fragment.groupSections.appState;
                }
            }

            // The view updates are queued on parentView so they run on the UI thread. The runnable
            // reads the memberRecord field when it runs, not when it was posted, so a later render
            // call that changes the field decides what this runnable draws.
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable exits without touching any view while there is no active
                    // group, so whatever the section last showed stays on screen.
                    if (getApp(DialogFactory.this).activeGroup == null) {
                        return;
                    }
                    // Any exception is logged with the levTrace prefix and swallowed. A failure
                    // partway through leaves the views partly updated.
                    try {
                        //Overwrite the two Devices label
                        if (memberRecord == null) {
                            // With no member, the placeholder icon is shown and the labels, badge
                            // and toggles are left as they were.
                            avatarImage.setImageDrawable(getApp(outerFactory()).iconSet.noMemberIcon);
                            avatarImage.setVisibility(View.VISIBLE);
                            avatarIcon.setVisibility(View.GONE);
                        } else {

                            // This also writes the member id into the activity, not just into the
                            // views.
                            activity.selectedMemberId = memberRecord.member.memberId;
                            final String primaryLabel = getResources(outerFactory()).getString(R.string.section_me);
                            final String secondaryLabel = getResources(outerFactory()).getString(R.string.section_me);
                            // The arguments go secondary first, then primary. Both labels come
                            // from the same string resource.
                            setLabels(secondaryLabel, primaryLabel);   //member/device Identifier

                            final int paddingLeftInPixels = sharingToggle.getPaddingLeft();
                            final int paddingTopInPixels = sharingToggle.getPaddingTop();
                            final int paddingRightInPixels = sharingToggle.getPaddingRight();
                            final int paddingBottomInPixels = sharingToggle.getPaddingBottom();
                            ActionStore.RunTask.GotoPlaceRecord placeRecord = activity.gotoInfo;
                            // A null lastSeen is written back as 0 on the shared place record, so
                            // the comparison below never unboxes null. When nothing has been seen,
                            // the inactive background is shown.
                            if (placeRecord.lastSeen == null)
                                placeRecord.lastSeen = 0L;
                            sharingToggle.setBackgroundDrawable((activity.gotoInfo.lastSeen > 0) ? getApp(DialogFactory.this).iconSet.activeBackground : getApp(DialogFactory.this).iconSet.inactiveBackground);
                            sharingToggle.setPadding(paddingLeftInPixels, paddingTopInPixels, paddingRightInPixels, paddingBottomInPixels);   //preserve padding

                            // The badge is shown only when hasBit reports true for this permission
                            // value.
                            final boolean showProBadge = Lev_ThisApplication.hasBit(memberRecord.member.permissionFlags, 3583);
                            if (showProBadge) {
                                badgeView.setVisibility(View.VISIBLE);
                            } else {
                                badgeView.setVisibility(View.GONE);
                            }
                            //Icon
                            if (memberRecord.member.lastActiveMillis == null)
                                memberRecord.member.lastActiveMillis = 0L;
                            // Without an iconKey, the avatar comes from a key derived from
                            // memberId. A missing iconName, or one equal to "alphanum_az09_32", is
                            // overwritten on the record with that derived key.
                            if (memberRecord.member.iconKey == null) {
                                final String icon_Key = getApp(outerFactory()).iconSet.keyFor(memberRecord.member.memberId);
                                if (memberRecord.member.iconName == null)
                                    memberRecord.member.iconName = icon_Key;
                                if (memberRecord.member.iconName.equals("alphanum_az09_32")) memberRecord.member.iconName = icon_Key;

                                avatarImage.setImageDrawable(getApp(outerFactory()).iconSet.iconFor(memberRecord.member.iconName, icon_Key));
                                avatarImage.setVisibility(View.VISIBLE);
                                avatarIcon.setVisibility(View.GONE);
                            } else {
                                avatarImage.setVisibility(View.GONE);
                                avatarIcon.setVisibility(View.VISIBLE);
                                // The view is tagged with the iconKey it is currently showing.
                                avatarIcon.setTag(memberRecord.member.iconKey);
                                avatarIcon.setImageDrawable(getApp(outerFactory()).iconSet.toDrawable(getApp(DialogFactory.this).iconSet.lookupIcon(memberRecord.member.iconKey)));
                            }



                            // Each label has its own mask, 1 through 1024, doubling from labelOne
                            // to labelEleven. When the mask is reported set, the label is dimmed
                            // to 0.6 alpha. Without location consent, labels three to five are always
                            // dimmed, whatever the flags say.
                            int flags = activity.sectionFlags;
                            boolean compact = getApp(outerFactory()).isCompactLayout();
                            labelOne.setAlpha( Lev_ThisApplication.hasBit(flags, 1)? 0.6f: 1.0f);
                            labelTwo.setAlpha( Lev_ThisApplication.hasBit(flags, 2)? 0.6f: 1.0f);
                            labelThree.setAlpha( (compact || Lev_ThisApplication.hasBit(flags, 4))? 0.6f: 1.0f);
                            labelFour.setAlpha( (compact || Lev_ThisApplication.hasBit(flags, 8))? 0.6f: 1.0f);
                            labelFive.setAlpha( (compact || Lev_ThisApplication.hasBit(flags, 16))? 0.6f: 1.0f);
                            labelSix.setAlpha( Lev_ThisApplication.hasBit(flags, 32)? 0.6f: 1.0f);
                            labelSeven.setAlpha( Lev_ThisApplication.hasBit(flags, 64)? 0.6f: 1.0f);
                            labelEight.setAlpha( Lev_ThisApplication.hasBit(flags, 128)? 0.6f: 1.0f);
                            labelNine.setAlpha( Lev_ThisApplication.hasBit(flags, 256)? 0.6f: 1.0f);
                            labelTen.setAlpha( Lev_ThisApplication.hasBit(flags, 512)? 0.6f: 1.0f);
                            labelEleven.setAlpha( Lev_ThisApplication.hasBit(flags, 1024)? 0.6f: 1.0f);

                            // only works in API16 (4.1) and later
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                labelOne.setBackground(Lev_ThisApplication.hasBit(flags, 1)?  getApp(DialogFactory.this).iconSet.labelOneActive:  getApp(DialogFactory.this).iconSet.labelOneInactive);
                                labelTwo.setBackground(Lev_ThisApplication.hasBit(flags, 2)?  getApp(DialogFactory.this).iconSet.labelTwoActive:  getApp(DialogFactory.this).iconSet.labelTwoInactive);
                                labelThree.setBackground( (compact || Lev_ThisApplication.hasBit(flags, 4))?  getApp(DialogFactory.this).iconSet.labelThreeActive:  getApp(DialogFactory.this).iconSet.labelThreeInactive);
                                labelFour.setBackground( (compact || Lev_ThisApplication.hasBit(flags, 8))?  getApp(DialogFactory.this).iconSet.labelFourActive:  getApp(DialogFactory.this).iconSet.labelFourInactive);
                                labelFive.setBackground( (compact || Lev_ThisApplication.hasBit(flags, 16))?  getApp(DialogFactory.this).iconSet.labelFiveActive:  getApp(DialogFactory.this).iconSet.labelFiveInactive);
                                labelSix.setBackground( Lev_ThisApplication.hasBit(flags, 32)?  getApp(DialogFactory.this).iconSet.labelSixActive:  getApp(DialogFactory.this).iconSet.labelSixInactive);
                                labelSeven.setBackground( Lev_ThisApplication.hasBit(flags, 64)?  getApp(DialogFactory.this).iconSet.labelSevenActive:  getApp(DialogFactory.this).iconSet.labelSevenInactive);
                                labelEight.setBackground( Lev_ThisApplication.hasBit(flags, 128)?  getApp(DialogFactory.this).iconSet.labelEightActive:  getApp(DialogFactory.this).iconSet.labelEightInactive);
                                labelNine.setBackground( Lev_ThisApplication.hasBit(flags, 256)?  getApp(DialogFactory.this).iconSet.labelNineActive:  getApp(DialogFactory.this).iconSet.labelNineInactive);
                                labelTen.setBackground( Lev_ThisApplication.hasBit(flags, 512)?  getApp(DialogFactory.this).iconSet.labelTenActive:  getApp(DialogFactory.this).iconSet.labelTenInactive);
                                labelEleven.setBackground( Lev_ThisApplication.hasBit(flags, 1024)?  getApp(DialogFactory.this).iconSet.labelElevenActive:  getApp(DialogFactory.this).iconSet.labelElevenInactive);
                            } else {    //deprecated, but needed for older androids
                                labelOne.setBackgroundDrawable(Lev_ThisApplication.hasBit(flags, 1)?  getApp(DialogFactory.this).iconSet.labelOneActive:  getApp(DialogFactory.this).iconSet.labelOneInactive);
                                labelTwo.setBackgroundDrawable(Lev_ThisApplication.hasBit(flags, 2)?  getApp(DialogFactory.this).iconSet.labelTwoActive:  getApp(DialogFactory.this).iconSet.labelTwoInactive);
                                labelThree.setBackgroundDrawable( (compact || Lev_ThisApplication.hasBit(flags, 4))?  getApp(DialogFactory.this).iconSet.labelThreeActive:  getApp(DialogFactory.this).iconSet.labelThreeInactive);
                                labelFour.setBackgroundDrawable( (compact || Lev_ThisApplication.hasBit(flags, 8))?  getApp(DialogFactory.this).iconSet.labelFourActive:  getApp(DialogFactory.this).iconSet.labelFourInactive);
                                labelFive.setBackgroundDrawable( (compact || Lev_ThisApplication.hasBit(flags, 16))?  getApp(DialogFactory.this).iconSet.labelFiveActive:  getApp(DialogFactory.this).iconSet.labelFiveInactive);
                                labelSix.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 32)?  getApp(DialogFactory.this).iconSet.labelSixActive:  getApp(DialogFactory.this).iconSet.labelSixInactive);
                                labelSeven.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 64)?  getApp(DialogFactory.this).iconSet.labelSevenActive:  getApp(DialogFactory.this).iconSet.labelSevenInactive);
                                labelEight.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 128)?  getApp(DialogFactory.this).iconSet.labelEightActive:  getApp(DialogFactory.this).iconSet.labelEightInactive);
                                labelNine.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 256)?  getApp(DialogFactory.this).iconSet.labelNineActive:  getApp(DialogFactory.this).iconSet.labelNineInactive);
                                labelTen.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 512)?  getApp(DialogFactory.this).iconSet.labelTenActive:  getApp(DialogFactory.this).iconSet.labelTenInactive);
                                labelEleven.setBackgroundDrawable( Lev_ThisApplication.hasBit(flags, 1024)?  getApp(DialogFactory.this).iconSet.labelElevenActive:  getApp(DialogFactory.this).iconSet.labelElevenInactive);
                            }
                            // The checked state is the location consent. Without it the toggle
                            // is unchecked and visible; otherwise it is checked
                            // and hidden.
                            boolean simplifiedFeatures = getApp(DialogFactory.this).isCompactLayout();
                            alertToggle.setChecked(simplifiedFeatures ?  false: true);
                            getApp(DialogFactory.this).refreshOptionButton(alertToggle);
                            alertToggle.setVisibility( simplifiedFeatures ? View.VISIBLE : View.GONE);
                        }
                    } catch (Exception ex) {
                        getApp(DialogFactory.this).logError(levTrace.concat("ParentView.post.run: "), ex);
                    }
                }
            });
        }

        //Display the member label and keep it as the section title
        public void setLabels(final String secondary_label, final String primary_label) {
            primaryLabel.setText(primary_label);
            secondaryLabel.setText(secondary_label);
            title=primary_label;
        }

        /**
         * The flag is cleared in memory and the same value, always false, is persisted. commit()
         * writes synchronously on the calling thread, which is what the lint suppression covers.
         */
        public final Runnable promptFirstTimeRunnable = new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                Lev_ThisApplication application = app;
                application.promptFirstTimeUserToEditDevice = false;
                application.preferences.edit().putBoolean("PromptFirstTimeUserToEditDevice", app.promptFirstTimeUserToEditDevice).commit();
            }
        };

        /**
         * This gives access to the enclosing factory, the same instance as DialogFactory.this.
         */
        final DialogFactory outerFactory() {
            return DialogFactory.this;
        }
    }


    public class MemberSection extends SectionBase {

        public ViewGroup root;
        public LinearLayout header, detail;
        public GridLayout membersGrid, menuGrid;
        public RelativeLayout headerClosed;
        public TextView headerClosedText, headerOpenText, instructionsText;
        public ToggleButton showTimestampsToggle, showAllToggle, backToggle, addMemberToggle, viewModeToggle, viewStyleToggle, inviteToggle,
                addTutorToggle;
        public int sectionIndex;
        /** The member whose tasks the tasks section lists: this device's own (appState). */
        public Lev_ThisApplication.GroupItem selectedItem;

        /**
         * Wires the member section's views and listeners, and builds its top menu from whichever
         * buttons end up visible.
         */
        @SuppressLint("DefaultLocale")
        public MemberSection(ViewGroup g, LevActivity_Main.PageState a) {

            final String thisMethod = String.format("%s.GroupSectionAllMembers: ", "MemberIconsGrid");

            title = resources.getString(app.userTerminology ? R.string.section_users : R.string.section_members);

            activity = a;
            root = g;

            final int targetWidth = app.getScreenWidth();

            header = root.findViewById(R.id.llGroupSectionAllMembers);
            header.setVisibility(View.GONE);

            header.setOnClickListener(new SectionToggleListener(this, DialogFactory.this, thisMethod));

            header.setOnLongClickListener(new GroupMembersLongClickListener(this, DialogFactory.this, thisMethod));

            detail = root.findViewById(R.id.llGroupSectionAllMembersDetail);

            detail.setOnClickListener(new EmptyClickListener(this, DialogFactory.this));
            detail.setVisibility(View.GONE);

            membersGrid = root.findViewById(R.id.gridGroupSectionAllMembers);
            content = membersGrid;
            membersGrid.setColumnCount(1);
            membersGrid.removeAllViewsInLayout();
            membersGrid.setVisibility(View.VISIBLE);

            menuGrid = root.findViewById(R.id.gridGroupSectionAllMembersMenu);
            // Menu columns assume buttons about 104 px wide. For example, a 1080 px screen gives
            // 10 columns.
            menuGrid.setColumnCount(targetWidth / 104);
            menuGrid.setVisibility(View.VISIBLE);

            headerClosed = root.findViewById(R.id.rlGroupSectionAllMembersHeaderClosed);
            headerClosed.setVisibility(View.VISIBLE);

            headerClosedText = root.findViewById(R.id.txtGroupSectionAllMembersHeaderClosed);
            headerClosedText.setVisibility(View.VISIBLE);

            headerOpenText = root.findViewById(R.id.txtGroupSectionAllMembersHeaderOpen);
            headerOpenText.setVisibility(View.GONE);

            // Index 0 of getCompoundDrawables is the left drawable. It is null when the header has
            // none.
            icon = headerOpenText.getCompoundDrawables()[0];
            // The header text replaces the resource title set at the top of the constructor, so
            // the layout's text wins.
            title = headerOpenText.getText().toString();

            membersGrid.invalidate();

            viewStyleToggle = root.findViewById(R.id.tbAllMembersViewStyle);
            viewStyleToggle.setOnClickListener(new AllMembersViewStyleClickListener(this, DialogFactory.this, thisMethod));


            viewModeToggle = root.findViewById(R.id.tbAllMembersViewMode);
            viewModeToggle.setOnClickListener(new AllMembersViewModeClickListener(this, DialogFactory.this, thisMethod));

            showTimestampsToggle = root.findViewById(R.id.tbAllMembersShowAbsTimestamps);
            showTimestampsToggle.setOnClickListener(new AbsTimestampsToggleListener(this, DialogFactory.this, thisMethod));
            // Toggles start from mainScreen state. openSection later resyncs them from
            // activity.fragment.
            showTimestampsToggle.setChecked(mainScreen.showAbsTimestamps);

            showAllToggle = root.findViewById(R.id.tbAllMembersShowAll);
            showAllToggle.setOnClickListener(new ShowAllMembersClickListener(this, DialogFactory.this, thisMethod));
            showAllToggle.setChecked(mainScreen.showAllMembers);

            // In restricted mode a non-admin never sees show-all, and the stored setting is forced
            // off to match.
            if (app.restrictedMode && (!app.account.isAdmin)) {
                showAllToggle.setVisibility(View.GONE);
                mainScreen.setShowAllMembers(Boolean.FALSE);
                showAllToggle.setChecked(false);
            } else {
                showAllToggle.setVisibility(View.VISIBLE);
            }

            backToggle = root.findViewById(R.id.tbAllmembersBack);
            backToggle.setVisibility(View.GONE);

            backToggle.setOnClickListener(new AllMembersBackClickListener(this, DialogFactory.this, thisMethod));

            addMemberToggle = root.findViewById(R.id.tbAllMembersAddMember);
            boolean ok = !app.guestMode;
            addMemberToggle.setVisibility(ok ? View.VISIBLE : View.GONE);

            addMemberToggle.setOnClickListener(new AllMembersAddMemberClickListener(this, DialogFactory.this, thisMethod));
            addMemberToggle.setVisibility(View.GONE);

            inviteToggle = root.findViewById(R.id.tbAllMembersInvite);
            inviteToggle.setOnClickListener(new AllMembersInviteClickListener(this, DialogFactory.this, thisMethod));
            String inviteString = resources.getString(app.userTerminology ? R.string.member_menu_invite_user : R.string.menu_invitemember);
            inviteToggle.setTextOff(inviteString);
            inviteToggle.setTextOn(inviteString);
            inviteToggle.setText(inviteString);

            addTutorToggle = root.findViewById(R.id.tbAllMembersAddTutor);
            addTutorToggle.setOnClickListener(new AddTutorClickListener(this, DialogFactory.this, thisMethod));

            instructionsText = root.findViewById(R.id.txtGroupSectionAllMembersInstructions);

            // Invite and the instructions text appear only when the page allows inviting and the
            // app is not in guest mode.
            if (activity.canInvite && !app.guestMode) {
                inviteToggle.setVisibility(View.VISIBLE);
                addTutorToggle.setVisibility(View.GONE);
                instructionsText.setVisibility(View.VISIBLE);
                String s = resources.getString(R.string.realmembers_instructions);
                s = String.format("%s", s);
                instructionsText.setText(s);
            } else {
                inviteToggle.setVisibility(View.GONE);
                addTutorToggle.setVisibility(View.GONE);
                instructionsText.setVisibility(View.GONE);
            }

            // add buttons to top buttons menu
            menuGrid.removeAllViews();

            if (backToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(backToggle);

            if (addMemberToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(addMemberToggle);

            if (inviteToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(inviteToggle);

            if (viewStyleToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(viewStyleToggle);

            if (viewModeToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(viewModeToggle);

            if (showTimestampsToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(showTimestampsToggle);

            if (showAllToggle.getVisibility() == View.VISIBLE)
                menuGrid.addView(showAllToggle);

            return;
        }

        /** The name OpenMembersAllSectionRunnable uses for openSection. */
        public void open() {
            openSection();
        }

        @SuppressLint("DefaultLocale")
        public void openSection() {

            final String thisMethod = String.format("%s.GroupSectionAllMembers.openSection: ", "MemberIconsGrid");

            // The section opens only while the scroll lock has not expired (lockedUntil >= now).
            // Once it has expired, the default sections are rendered instead.
            if (activity.scrollState.lockedUntil < clock.now()) {

                renderDefaultSections();

            } else {

                LevService_Monitor s = app.monitorService;

                // The monitor service may not exist yet. It is activated only when present.
                if (s != null) {
                    s.setActive(true);
                }

                // Display section
                header.setVisibility(View.VISIBLE);
                detail.setVisibility(View.VISIBLE);
                // -1 and -2 equal ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
                setViewWidth(header, -1);
                setViewHeight(header, -2);

                expanded = true;

                showTimestampsToggle.setChecked(activity.fragment.showAbsTimestamps);

                boolean hide;
                // Restricted mode for a non-admin always hides show-all and clears the stored
                // setting, the same rule as in the constructor.
                if (app.restrictedMode && (!app.account.isAdmin)) {
                    hide = true;
                } else {
                    // Show-all is offered only when some members are neither shown nor hidden. For
                    // example, total 10 with 7 shown and 3 hidden gives 10 <= 10, so the toggle is
                    // hidden and show-all is forced off.
                    hide = (activity.totalCount <= activity.shownCount + activity.hiddenCount);
                }
                if (hide) {
                    showAllToggle.setVisibility(View.GONE);
                    mainScreen.setShowAllMembers(Boolean.FALSE);
                    showAllToggle.setChecked(false);
                } else {
                    showAllToggle.setVisibility(View.VISIBLE);
                    showAllToggle.setChecked(activity.fragment.showAllMembers);
                }

                addTutorToggle.setVisibility(View.GONE);

                // The update-all flag is set before the refresh, so the refresh and the updateAll
                // call below see it.
                activity.fragment.setUpdateAll(true);
                activity.fragment.refreshMembers();

                // This runs after detail has been made visible, because updateVisibility reads the
                // open state from detail.
                updateVisibility();
                activity.fragment.updateAll();
            }
            return;
        }


        /** Loads the members again, which fills this section anew. */
        public void refresh() {
            mainScreen.refreshMembers();
        }

        /**
         * Returns true only when the section was expanded and has been handed back to the default
         * layout.
         */
        public boolean closeIfOpen() {

            if (expanded) {
                renderDefaultSections();
                return true;
            }

            return false;

        }

        public void updateVisibility() {

            // The open state comes from the detail view's visibility, not from the expanded flag.
            boolean open = (detail.getVisibility() == View.VISIBLE);

            if (open) {

                headerClosedText.setVisibility(View.GONE);
                headerClosed.setVisibility(View.GONE);
                headerOpenText.setVisibility(View.GONE);

            } else {

                headerOpenText.setVisibility(View.GONE);
                headerClosedText.setVisibility(View.VISIBLE);
                headerClosed.setVisibility(View.VISIBLE);

            }

        }

        /**
         * Keeps both header labels and the title field in step.
         */
        public void setTitle(String s) {

            headerOpenText.setText(s);
            headerClosedText.setText(s);
            title = s;

        }

    }

    public class SensorSection extends SectionBase {

        public BluetoothScanner bluetoothHelper;
        public boolean scanning;
        public int packageIndex;
        public int fixedIndex;
        public int scanIndex;
        public int rowIndex;
        public int columnIndex;
        public ActionStore.Sensors.ScanRecord selectedEntry = null;
        /**
         * Stops the running scan when posted. Any exception is logged rather than thrown out of
         * the runnable.
         */
        public final Runnable scanTickRunnable = new Runnable() {
            @Override
            public void run() {
                String thisMethod = "MemberIconsGrid".concat(".tmrScanOnTick.run: ");
                try {
                    SensorSection.this.scanLeDevice(false);
                } catch (Exception ex) {
                    app.logError(thisMethod, ex, null);
                }
            }
        };
        public ScanCallback scanCallback = null;
        public BluetoothAdapter.LeScanCallback leScanCallback = null;

        public ViewGroup groupView;
        public LinearLayout headerLayout, contentLayout;
        public GridLayout sectionGrid, sensorGrid, deviceGrid, packageList, personalList;
        public RelativeLayout footerLayout;
        public TextView sensorsHeaderClosedText, sensorsHeaderOpenText, logView, scanListInfo;
        public ToggleButton sensorsBackToggle, scanLogToggle, clearToggle, sortToggle, scanToggle, scanNowToggle;
        public final ToggleButton scanTabToggle, fixedTabToggle, personalTabToggle;

        public final ToggleButton packageTabToggle, tabToggleQ, tabToggleR;
        public final LinearLayout layoutTabM, layoutTabO, layoutTabP, layoutTabQ, layoutTabR, deviceList;
        public final LinearLayout fixedTab;

        public String logText;
        public List<BluetoothDevice> devices;
        // The member tiles of the four sensor tabs (fixed, personal, package, vehicle) and their counts.
        public ViewGroup firstContent, secondContent, thirdContent, fourthContent;
        public int firstCount, secondCount, thirdCount, fourthCount;

        /**
         * Wires the sensor section's views and tab toggles, picks the scan tab, and makes sure no
         * scan is left running.
         */
        @SuppressLint("DefaultLocale")
        public SensorSection(ViewGroup g, LevActivity_Main.PageState a) {

            final String thisMethod = String.format("%s.GroupSectionSensors: ", "MemberIconsGrid");

            // API 21 and up use the android.bluetooth.le ScanCallback, and API 18 to 20 use
            // BluetoothAdapter.LeScanCallback. Below 18 both stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (scanCallback == null) {
                    //noinspection NewApi
                    scanCallback = new BleScanCallback(this, DialogFactory.this);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (leScanCallback == null) {
                    leScanCallback = new BleScanCallback2(this, DialogFactory.this);
                }
            }

            title = resources.getString(R.string.section_sensors);

            activity = a;
            groupView = g;

            final int targetWidth = app.getScreenWidth();

            headerLayout = groupView.findViewById(R.id.llGroupSectionSensors);
            headerLayout.setVisibility(View.GONE);
            headerLayout.setOnClickListener(new SensorsSectionListener(this, DialogFactory.this, thisMethod));
            headerLayout.setOnLongClickListener(new SensorsSectionLongClickListener(this, DialogFactory.this, thisMethod));
            contentLayout = groupView.findViewById(R.id.llGroupSectionSensorsDetail);
            contentLayout.setOnClickListener(new EmptyRowClickStub(this, DialogFactory.this));
            contentLayout.setVisibility(View.GONE);
            deviceGrid = groupView.findViewById(R.id.gridGroupSectionSensorsFixedList);
            deviceGrid.setColumnCount(1);
            deviceGrid.removeAllViewsInLayout();
            deviceGrid.setVisibility(View.VISIBLE);
            personalList = groupView.findViewById(R.id.gridGroupSectionSensorsPersonalList);
            personalList.setColumnCount(1);
            personalList.removeAllViewsInLayout();
            personalList.setVisibility(View.VISIBLE);
            packageList = groupView.findViewById(R.id.gridGroupSectionSensorsPackageList);
            packageList.setColumnCount(1);
            packageList.removeAllViewsInLayout();
            packageList.setVisibility(View.VISIBLE);
            sectionGrid = groupView.findViewById(R.id.gridGroupSectionSensorsVehicleList);
            // The four sensor tabs: fixed, personal, package and vehicle.
            firstContent = deviceGrid;
            secondContent = personalList;
            thirdContent = packageList;
            fourthContent = sectionGrid;
            sectionGrid.setColumnCount(1);
            sectionGrid.removeAllViewsInLayout();
            sectionGrid.setVisibility(View.VISIBLE);
            sensorGrid = groupView.findViewById(R.id.gridGroupSectionSensorsMenu);
            // Same sizing rule as the member menu: a 720 px screen gives 6 columns.
            sensorGrid.setColumnCount(targetWidth / 104);
            sensorGrid.setVisibility(View.VISIBLE);
            footerLayout = groupView.findViewById(R.id.rlGroupSectionSensorsHeaderClosed);
            footerLayout.setVisibility(View.VISIBLE);
            sensorsHeaderClosedText = groupView.findViewById(R.id.txtGroupSectionSensorsHeaderClosed);
            sensorsHeaderClosedText.setVisibility(View.VISIBLE);
            sensorsHeaderOpenText = groupView.findViewById(R.id.txtGroupSectionSensorsHeaderOpen);
            sensorsHeaderOpenText.setVisibility(View.VISIBLE);
            icon = sensorsHeaderOpenText.getCompoundDrawables()[0];
            title = sensorsHeaderOpenText.getText().toString();
            deviceGrid.invalidate();
            personalList.invalidate();
            packageList.invalidate();
            sectionGrid.invalidate();
            sensorsBackToggle = groupView.findViewById(R.id.tbSensorsBack);
            sensorsBackToggle.setVisibility(View.GONE);
            sensorsBackToggle.setOnClickListener(new SensorsBackClickListener(this, DialogFactory.this, thisMethod));
            scanLogToggle = groupView.findViewById(R.id.tbSensorsScanLog);
            scanLogToggle.setVisibility(View.VISIBLE);
            scanLogToggle.setOnClickListener(new SensorsVisibilityClickListener(this, DialogFactory.this));
            logView = groupView.findViewById(R.id.tvScanLog);
            logText = "";
            logView.setText(logText);
            logView.setOnClickListener(new HideDialogClickListener(this, DialogFactory.this));
            logView.setVisibility(View.GONE);
            scanLogToggle.setChecked(false);
            deviceList = groupView.findViewById(R.id.llDeviceList);
            deviceList.removeAllViews();
            scanToggle = groupView.findViewById(R.id.tbSensorsScan);
            scanToggle.setVisibility(View.VISIBLE);
            scanToggle.setOnClickListener(new SensorsScanListener(this, DialogFactory.this, thisMethod));
            clearToggle = groupView.findViewById(R.id.tbSensorsClear);
            clearToggle.setVisibility(View.VISIBLE);
            clearToggle.setOnClickListener(new ClearScanningClickListener(this, DialogFactory.this));
            sortToggle = groupView.findViewById(R.id.tbSensorsSort);
            sortToggle.setVisibility(View.GONE);
            sortToggle.setOnClickListener(new SensorsSortListener(this, DialogFactory.this, thisMethod));
            LinearLayout sensorsLayout = groupView.findViewById(R.id.llSensorsTabs);
            sensorsLayout.setVisibility(View.VISIBLE);
            layoutTabM = groupView.findViewById(R.id.llSensorsTabScan);
            layoutTabM.setVisibility(View.GONE);
            layoutTabM.setOnClickListener(new NoOpClickListener(this, DialogFactory.this));
            scanNowToggle = groupView.findViewById(R.id.tbSensorsScanNow);
            scanNowToggle.setVisibility(View.GONE);
            scanNowToggle.setOnClickListener(new NoOpClickListener(this, DialogFactory.this));
            scanListInfo = groupView.findViewById(R.id.tvSensorsScanListInfo);
            fixedTab = groupView.findViewById(R.id.llSensorsTabFixed);
            fixedTab.setVisibility(View.GONE);
            layoutTabO = groupView.findViewById(R.id.llSensorsTabPersonal);
            layoutTabO.setVisibility(View.GONE);
            layoutTabO.setOnClickListener(new NoOpClickListener(this, DialogFactory.this));
            layoutTabP = groupView.findViewById(R.id.llSensorsTabPackage);
            layoutTabP.setVisibility(View.GONE);
            layoutTabQ = groupView.findViewById(R.id.llSensorsTabVehicle);
            layoutTabQ.setVisibility(View.GONE);
            layoutTabR = groupView.findViewById(R.id.llSensorsTabMore);
            layoutTabR.setVisibility(View.GONE);
            scanTabToggle = groupView.findViewById(R.id.tbSensorsTabScan);
            scanTabToggle.setChecked(false);
            scanTabToggle.setOnClickListener(new HolderToggleClickListener(this, DialogFactory.this));
            fixedTabToggle = groupView.findViewById(R.id.tbSensorsTabFixed);
            fixedTabToggle.setChecked(false);
            fixedTabToggle.setOnClickListener(new PrimaryToggleClickListener(this, DialogFactory.this));
            personalTabToggle = groupView.findViewById(R.id.tbSensorsTabPersonal);
            personalTabToggle.setChecked(false);
            personalTabToggle.setOnClickListener(new SecondaryToggleClickListener(this, DialogFactory.this));
            packageTabToggle = groupView.findViewById(R.id.tbSensorsTabPackage);
            packageTabToggle.setChecked(false);
            packageTabToggle.setOnClickListener(new ToggleDelegateClickListener(this, DialogFactory.this));
            tabToggleQ = groupView.findViewById(R.id.tbSensorsTabVehicle);
            tabToggleQ.setChecked(false);
            tabToggleQ.setOnClickListener(new ToggleClickListener(this, DialogFactory.this));
            tabToggleR = groupView.findViewById(R.id.tbSensorsTabMore);
            tabToggleR.setChecked(false);
            tabToggleR.setOnClickListener(new SensorToggleListener(this, DialogFactory.this));
            TextView instructionsText = groupView.findViewById(R.id.txtGroupSectionSensorsInstructions);

            // add buttons to top buttons menu
            sensorGrid.removeAllViews();
            if (sensorsBackToggle.getVisibility() == View.VISIBLE)
                sensorGrid.addView(sensorsBackToggle);
            // The scan tab is the one selected when the section is first built.
            selectFilter(scanTabToggle);

            // The list must exist before addDevice runs, since addDevice iterates it.
            devices = new ArrayList<>();

            refreshScanState(this);

            return;
        }

        /**
         * Does nothing unless a scan is in progress.
         */
        public static void refreshScanState(SensorSection section) {
            final String thisMethod = "MemberIconsGrid".concat(".BLE_scanning_OFF: ");

            if (section.scanning) {
                section.scanLeDevice(false);
            }
        }

        /**
         * Handles one advertisement: parses it, updates or creates the Blue Maestro device and its
         * database, then adds or refreshes its row.
         */
        /** The scan callback's form: handles one advertisement for this section. */
        public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            addDevice(this, device, rssi, scanRecord);
        }

        public static void addDevice(SensorSection section, BluetoothDevice device, int rssi, byte[] scanRecord) {
            final String thisMethod = String.format(section.outer().app.locale, "%s.addDeviceObject: ", "MemberIconsGrid");
            final AppPreferences prefs = section.outer().clock;

            boolean success = false;
            boolean isKnownDevice = false;
            // Devices are matched by address with a linear scan, so the same device seen again is
            // never added twice to the list.
            for (BluetoothDevice d : section.devices) {
                String fullAddr = d.getAddress();
                if (fullAddr.equals(device.getAddress())) {
                    isKnownDevice = true;
                    break;
                }
            }

            ScanRecords.Advertisement scanResponse = null;
            try {
                scanResponse = new ScanRecords.Advertisement(scanRecord);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            BMDevice bmDevice = null;
            // The do-while(false) lets each failed check break out and leave success false. Only
            // Blue Maestro advertisements with a parsed scan record get past it.
            do {

                if (null == scanResponse) {
                    break;
                }

                final byte[] manufacturerData = scanResponse.manufacturerData;
                if (!BMDevice.isBMDevice(manufacturerData)) {
                    break;
                }

                String deviceName = scanResponse.deviceName;
                // The literal "Unknown" from the scan response counts as a missing name, so the
                // name the Bluetooth stack holds for the device is tried instead.
                if (deviceName == null || deviceName.equals("Unknown")) {
                    deviceName = device.getName();
                }
                if (deviceName == null) {
                    // This sleeps the calling thread for one second and then reads the name once
                    // more. The name may still be null afterwards, and it is passed on as is.
                    SystemClock.sleep(1000L);
                    deviceName = device.getName();
                }

                // The version is the fourth byte of the manufacturer data. It decides whether the
                // cached device object can be reused below.
                byte version = scanResponse.manufacturerData[3];
                // devices advertising this name are always treated as version 1
                if ("Tempo Disc T".equals(device.getName())) version = 1;

                BMDeviceMap deviceMap = BMDeviceMap.INSTANCE;
                bmDevice = deviceMap.getBMDevice(device.getAddress());
                // A new device object is made when none is cached for this address or when the
                // advertised version differs from the cached one. Otherwise the cached object is
                // updated in place.
                if (bmDevice == null || (version != bmDevice.getVersion())) {
                    bmDevice = deviceMap.createBMDevice(version, device);
                } else {
                    bmDevice.updateWithInfo(device);
                }

                // Create the database if not already created
                if (deviceMap.getBMDatabase(device.getAddress()) == null) {
                    deviceMap.createWritableBMDatabase(section.outer().app.appContext, bmDevice);
                }

                // An ArrayIndexOutOfBoundsException while reading the payload is caught here.
                // Success is still set afterwards, so the device still gets a row.
                try {
                    bmDevice.updateWithData(
                            prefs.now(),
                            rssi,
                            deviceName,
                            scanResponse.manufacturerData,
                            scanResponse.payload);
                } catch (ArrayIndexOutOfBoundsException ex) {

                    final AppPreferences p = section.outer().clock;
                    final String msg = String.format(section.outer().app.locale, "Device %s (%s) is still in development.", device.getAddress(), device.getName());
                    synchronized (p){
                    }
                }

                success = true;

            } while (false);

            if (success) {

                ViewGroup deviceViewGroup = null;
                if (isKnownDevice) {

                    if (null == section.outer().app.appContext) {
                        return;
                    }

                    String fullAddress = device.getAddress();
                    deviceViewGroup =
                            section.findExistingDeviceViewGroup(fullAddress, section.deviceList);
                    if (null == deviceViewGroup) {
                        return;
                    }
                } else {
                    // The device is recorded before the context check. If no view is made now,
                    // later sightings take the known-device path and only refresh a row whose tag
                    // matches this address.
                    section.devices.add(device);
                    if (null == section.outer().app.appContext) {
                        return;
                    }
                }

                // deviceViewGroup is null for a device not seen before, and is the existing tagged
                // row for a known one.
                section.addDeviceView(device, bmDevice, deviceViewGroup);
            }
        }

        @SuppressLint("DefaultLocale")
        private ViewGroup findExistingDeviceViewGroup(String fullAddress, ViewGroup container) {
            final String thisMethod = String.format("%s.findExistingDeviceViewGroup: ", "MemberIconsGrid");

            ViewGroup result = null;
            do {

                final int childCount = container.getChildCount();
                try {

                    ViewGroup child;
                    for (int i = 0; i < childCount; ++i) {
                        child = (ViewGroup) container.getChildAt(i);
                        if (child != null) {
                            String tag = (String) child.getTag();
                            if (tag != null && tag.equals(fullAddress)) {
                                result = child;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    outer().app.logError(thisMethod, ex, null);
                }

            } while (false);
            return result;
        }

        /** addDeviceUI, under the name addDevice uses. */
        public final ViewGroup addDeviceView(BluetoothDevice device, BMDevice bmDevice, ViewGroup deviceView) {
            return addDeviceUI(device, bmDevice, deviceView);
        }

        public ScanTimer scanSession = null;
        /**
         * Timer tick that ends a running scan. Errors are logged here so the callback never throws
         * onto the Handler's thread.
         */
        public final Runnable tmrScanOnTickT = new Runnable() {
            @Override
            public void run() {
                String TAG = String.format(app.locale, "%s.tmrScanOnTick.run: ", "MemberIconsGrid");
                try {
                    scanLeDevice(false);
                } catch (Exception x) {
                    app.logError(TAG, x, null);
                }
            }
        };

        /**
         * Adds or updates the list item of a device found while scanning.
         *
         * @param device     the BluetoothDevice that was discovered
         * @param _manufData the BMDevice sensor data associated with the device, or null
         * @param deviceView an existing list item to update, or null to inflate and add a new one
         * @return the list item of the device
         */
        public final ViewGroup addDeviceUI(BluetoothDevice device, BMDevice _manufData, ViewGroup deviceView) {
            // Builds the "Found n devices" status from devices.size(), so the list must be updated
            // before this is called. For example, 3 devices while scanning gives "Found 3 devices
            // : Scanning..", and 1 device when idle gives "Found 1 device ".
            String TAG = String.format(app.locale, "%s.addDeviceUI: ", "MemberIconsGrid");
            ViewGroup itemView = null;
            try {
                int itemCount = devices.size();
                scanListInfo.setText(String.format(app.locale, "Found %d device%s %s", itemCount,
                        itemCount == 1 ? "" : "s", (scanning) ? ": Scanning.." : ""));
                // A null deviceView means a new row is inflated, and that row is appended to
                // deviceList at the end of this method. A reused row is only rebound, because
                // adding a view that already has a parent throws.
                if (deviceView == null) {
                    itemView = (ViewGroup) LayoutInflater.from(context).inflate(com.torrenia.mobility.grouptracker.R.layout.list_item_sensor, null);
                } else {
                    itemView = deviceView;
                }
                // Without sensor data the row is left unbound, but a new row is still added to the
                // list.
                if (_manufData != null) {
                    appendLog(String.format(app.locale, "V%d '%s' rssi = %d", _manufData.getVersion(), _manufData.getAddress(), _manufData.getRSSI()));
                    TextView jsonView = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvJSON);
                    TextView addToGroupText = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvAddToGroup);
                    TextView groupLabelText = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvGroupLabel);
                    TextView deviceUsageText = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvDeviceUsage);
                    _manufData.fromJSON(_manufData.toJSON());


                    _manufData.updateDeviceListItem(mainScreen, itemView);
                    addToGroupText.setVisibility(View.GONE);

                    groupLabelText.setVisibility(View.GONE);

                    LinearLayout llDeviceListItem = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.llDeviceListItem);
                    // The rows carry their state in tags: this one holds the address,
                    // rlDeviceListItem holds the BluetoothDevice, and groupLabelText holds the matching
                    // group member or null. The click handler reads these tags back.
                    llDeviceListItem.setTag(device.getAddress());
                    String deviceList_ = (String) llDeviceListItem.getTag();

                    TextView dlr_ = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.tvSensorLocation);
                    // Matches on the current group key plus the full sensor ID. The same sensor
                    // can therefore be a member in one group and unknown in another.
                    TaskData.GroupStore.GroupMember sensorMember = app.database.groupStore.findBySensor(mainScreen.groupSession.groupKey, _manufData.getFullSensorID());
                    // Set on every bind, including null. A reused row must not keep the member of
                    // the device it showed before.
                    groupLabelText.setTag(sensorMember);
                    if ((sensorMember != null)) {
                        addToGroupText.setVisibility(View.GONE);
                        groupLabelText.setVisibility(View.VISIBLE);
                        groupLabelText.setText(sensorMember.name);
                        dlr_.setVisibility(View.VISIBLE);
                        // Six decimals in coordinateLocale, for example "51.500000, -0.120000 @"
                        // followed by the last-seen stamp.
                        dlr_.setText(String.format(app.coordinateLocale, "%.06f, %.06f @%s", sensorMember.latitude, sensorMember.longitude, clock.formatTimestamp(sensorMember.lastSeen, "?????")));
                        dlr_.setTextColor(app.getAgeColor(sensorMember.lastSeen));
                        Drawable sensorIcon = app.icons.getIcon(sensorMember.deviceType);
                        app.replaceStartDrawable(deviceUsageText, sensorIcon);
                    } else {
                        dlr_.setVisibility(View.GONE);
                        groupLabelText.setVisibility(View.GONE);
                        // The "add to group" label only appears when the page allows adding.
                        addToGroupText.setVisibility(activity.canAddToGroup ? View.VISIBLE : View.GONE);
                    }
                    RelativeLayout rlDeviceListItem = itemView.findViewById(com.torrenia.mobility.grouptracker.R.id.rlDeviceListItem);
                    rlDeviceListItem.setTag(device);
                    // A tap opens the tracker for a known member. For an unknown sensor it creates
                    // a member entry, but only when adding is allowed.
                    rlDeviceListItem.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onClick(View v) {
                            String TAG = String.format(app.locale, "%s.rlDeviceListItem.onClick: ", "MemberIconsGrid");
                            try {
                                jsonView.setVisibility(View.GONE);
                                BluetoothDevice device = (BluetoothDevice) v.getTag();
                                refreshScanState(SensorSection.this);
                                if (groupLabelText.getTag() == null) {
                                    if (activity.canAddToGroup) {
                                        DialogFactory outerInstance = outerDialogFactory();
                                        TaskData.GroupStore groupStore = outerInstance.app.database.groupStore;
                                        // The new entry starts from the current user's member
                                        // record. The sensor fields below then overwrite its
                                        // identity.
                                        TaskData.GroupStore.GroupMember myMember = groupStore.findMember(outerInstance.mainScreen.groupSession.memberKey);
                                        Lev_ThisApplication.GroupItem group_item_ = outerDialogFactory().createTrackingData(myMember);
                                        group_item_.member.sensorAddress = _manufData.getAddress();
                                        group_item_.member.fullSensorId = _manufData.getFullSensorID();
                                        group_item_.member.sensorId = _manufData.getSensorID();
                                        // Sensor entries always get deviceType 1. The row icon
                                        // above is looked up from this field.
                                        group_item_.member.deviceType = (long) 1;
                                        group_item_.member.sensorVersion = _manufData.getVersion();
                                        group_item_.member.sensorJson = _manufData.toJSON();
                                        group_item_.member.sensorTimestamp = _manufData.TimestampUTC_ms;
                                        LocationSource locationSource = app.locationSource;
                                        Double latitude = null;
                                        Double longitude = null;
                                        // The newer of cachedFix and lastFix wins, and on equal
                                        // times lastFix wins. If there is no location source or no
                                        // lastFix, latitude and longitude stay null, even when
                                        // cachedFix exists.
                                        if ((locationSource != null) && (locationSource.lastFix != null)) {
                                            LocationFix locFix = app.locationSource.lastFix;
                                            if (app.cachedFix != null) {
                                                locFix = ((app.cachedFix.timeMillis > app.locationSource.lastFix.timeMillis) ? app.cachedFix : app.locationSource.lastFix);
                                            }
                                            latitude = locFix.latitude;
                                            longitude = locFix.longitude;
                                        }
                                        group_item_.member.latitude = latitude;
                                        group_item_.member.longitude = longitude;
                                        group_item_.member.name = _manufData.getName();
                                        group_item_.member.address = _manufData.getAddress();
                                        // The firmware version picks the colour: 13, 23 and 27
                                        // each get their own icon, and any other version gets
                                        // grey. The list icon and the map marker always use the
                                        // same name.
                                        switch (_manufData.getVersion()) {
                                            case 13:
                                                group_item_.member.iconName = "sensor_red_32";
                                                group_item_.member.markerIconName = "sensor_red_32";
                                                break;
                                            case 23:
                                                group_item_.member.iconName = "sensor_blue_32";
                                                group_item_.member.markerIconName = "sensor_blue_32";
                                                break;
                                            case 27:
                                                group_item_.member.iconName = "sensor_purple_32";
                                                group_item_.member.markerIconName = "sensor_purple_32";
                                                break;
                                            default:
                                                group_item_.member.iconName = "sensor_grey_32";
                                                group_item_.member.markerIconName = "sensor_grey_32";
                                                break;
                                        }
                                        new AppHelper(mainScreen, group_item_, 5);
                                    }
                                } else {
                                    TaskData.GroupStore.GroupMember member = (TaskData.GroupStore.GroupMember) groupLabelText.getTag();
                                    Lev_ThisApplication.GroupItem memberItem = outerDialogFactory().createTrackingData(member);
                                    MemberDialog memberDialog = new MemberDialog(mainScreen, memberItem);
                                    memberDialog.show(false);
                                }
                                // Runs on both paths, and also when adding is not allowed. It
                                // simulates a tap, so the toggle flips and its click listener
                                // runs.
                                clearToggle.performClick();
                            } catch (Exception x) {
                                app.logError(TAG, x, null);
                            }
                        }
                    });
                    // Toggles the raw JSON view. Returning true consumes the event, so a long
                    // press does not also fire the tap handler.
                    rlDeviceListItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public boolean onLongClick(View v) {
                            String TAG = String.format(app.locale, "%s.rlDeviceListItem.onLongClick: ", "MemberIconsGrid");
                            jsonView.setVisibility(jsonView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            refreshScanState(SensorSection.this);
                            BluetoothDevice device = (BluetoothDevice) v.getTag();
                            return true;
                        }
                    });
                }
                if (deviceView == null) {
                    deviceList.addView(itemView);
                }
            } catch (Exception x) {
                app.logError(TAG, x, null);
            }
            return itemView;
        }

        public void openSection() {
            String TAG = String.format("%s.GroupSectionSensors.openSection: ", "MemberIconsGrid");
            // With an expired subscription, the default sections are drawn instead, and the
            // scanner is neither created nor started. An expiry equal to now still counts as
            // valid.
            if (activity.subscription.expiresAt < clock.now()) {
                renderDefaultSections();
                return;
            }

            // Created on first open and reused afterwards.
            if (bluetoothHelper == null) {
                bluetoothHelper = new BluetoothScanner(app);
            }
            headerLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            setViewWidth(headerLayout, ViewGroup.LayoutParams.MATCH_PARENT);
            setViewHeight(headerLayout, ViewGroup.LayoutParams.WRAP_CONTENT);
            expanded = true;
            activity.fragment.setSectionOpen(true);
            activity.fragment.refreshLayout();
            updateSectionVisibility();
            headerLayout.invalidate();
            // A scan starts automatically only when the scan tab is the one selected and no scan
            // is running.
            if (!this.scanning) {
                if (scanTabToggle.isChecked()) {
                    TAG = TAG + ".BLE_scanning_ON: ";
                    if (!this.scanning) {
                        scanLeDevice(true);
                    }
                }
            }

        }

        public void appendLog(String text) {
            // The newest entry goes first. The 4000-character cap cuts from the end, so the oldest
            // lines go, possibly mid-line.
            logText = String.format("[%s] %s\n%s", clock.formatTime(clock.now(), "HH:mm:ss.SSS"), text, logText);
            if (logText.length() > 4000) logText = logText.substring(0, 4000);
            logView.setText(logText);
        }

        /**
         * Starts or stops the BLE scan for sensors. Needs the BLUETOOTH_ADMIN permission;
         * a started scan is stopped again by the scan timer.
         */
        @SuppressLint("MissingPermission")
        public final void scanLeDevice(final boolean scan) {
            String TAG = String.format("%s.scanLeDevice: ", "MemberIconsGrid");

            // Without this permission nothing is started or stopped. The scanning flag keeps its
            // value, and only the timer is stopped.
            boolean scanState = (ContextCompat.checkSelfPermission(app.getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED);
            if (scanState) {

                if (scan) {
                    // The flag is set before any start attempt and stays true whichever branch
                    // runs below. The toggle and status show scanning even if no scanner was
                    // available.
                    scanning = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            final List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
                            final ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();

                            // The filter keys on manufacturer ID 307. Only advertisements carrying
                            // manufacturer data with that ID reach scanCallback.
                            scanFilterBuilder.setManufacturerData(307, new byte[0]);
                            scanFilters.add(scanFilterBuilder.build());
                            final ScanSettings.Builder settingsBuilder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Low-latency mode, every match reported, aggressive matching, one
                                // advertisement per match. These callback and match options only
                                // exist from API 23.
                                settingsBuilder = new ScanSettings.Builder().setScanMode(2).setCallbackType(1).setMatchMode(1).setNumOfMatches(1);
                            } else {
                                settingsBuilder = new ScanSettings.Builder().setScanMode(2);
                            }
                            // A delay of 0 delivers each result at once instead of in batches.
                            final ScanSettings scanSettings = settingsBuilder.setReportDelay(0L).build();
                            if (bluetoothHelper != null && bluetoothHelper.leScanner != null) {
                                bluetoothHelper.leScanner.startScan(scanFilters, scanSettings, scanCallback);
                            }
                        } catch (Exception x) {
                            // the error is dropped
                            x.getMessage();
                            synchronized (clock) {
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (null != bluetoothHelper && null != bluetoothHelper.adapter)
                            bluetoothHelper.adapter.startLeScan(leScanCallback);
                    }
                    scanToggle.setChecked(scanning);
                    int itemCount = devices.size();
                    scanListInfo.setText(String.format(app.locale, "Found %d device%s %s", itemCount,
                            itemCount == 1 ? "" : "s", (scanning) ? ": Scanning.." : ""));
                    if (scanning) {
                        appendLog(resources.getString(R.string.sensors_scanning_started));
                        // An existing timer is restarted. Otherwise a new one is built whose tick
                        // calls scanLeDevice(false), so every started scan ends after the interval
                        // given to ScanTimer.
                        if (scanSession != null) {//reset condition
                            scanSession.start();
                        } else {
                            if (scanSession != null) {
                                scanSession.stop();
                            }
                            scanSession = null;
                            scanSession = new ScanTimer(new Handler(), tmrScanOnTickT, 50000);
                            scanSession.start();
                        }
                    } else {
                        appendLog(resources.getString(R.string.sensors_scanning_stopped));
                        if (scanSession != null) {
                            scanSession.stop();
                        }
                    }
                } else {
                    scanning = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (bluetoothHelper != null && bluetoothHelper.leScanner != null) {
                            // stopScan must get the same callback instance that was passed to
                            // startScan. Otherwise the running scan is not stopped.
                            bluetoothHelper.leScanner.stopScan(scanCallback);
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (null != bluetoothHelper && null != bluetoothHelper.adapter)
                            bluetoothHelper.adapter.stopLeScan(leScanCallback);
                    }
                    scanToggle.setChecked(scanning);
                    int itemCount = devices.size();
                    scanListInfo.setText(String.format(app.locale, "Found %d device%s %s", itemCount,
                            itemCount == 1 ? "" : "s", (scanning) ? ": Scanning.." : ""));
                    if (scanning) {
                        appendLog(resources.getString(R.string.sensors_scanning_started));
                        if (scanSession != null) {//reset condition
                            scanSession.start();
                        } else {
                            if (scanSession != null) {
                                scanSession.stop();
                            }
                            scanSession = null;
                            scanSession = new ScanTimer(new Handler(), tmrScanOnTickT, 50000);
                            scanSession.start();

                        }
                    } else {
                        appendLog(resources.getString(R.string.sensors_scanning_stopped));
                        if (scanSession != null) {
                            scanSession.stop();
                        }
                    }
                }
            } else {
                appendLog(resources.getString(R.string.sensors_permission_bluetooth_admin_required));
                if (scanSession != null) {
                    scanSession.stop();
                }
            }
        }

        public static ToggleButton getToggleN(SensorSection section) {
            return section.fixedTabToggle;
        }

        public static ToggleButton getToggleO(SensorSection section) {
            return section.personalTabToggle;
        }

        public static ToggleButton getToggleP(SensorSection section) {
            return section.packageTabToggle;
        }

        public static ToggleButton getToggleQ(SensorSection section) {
            return section.tabToggleQ;
        }

        /** Keeps both header texts and the title field in step. */
        public void setTitle(String s) {
            sensorsHeaderOpenText.setText(s);
            sensorsHeaderClosedText.setText(s);
            title = s;
        }

        /**
         * The state is read from contentLayout's visibility, not from the expanded field. The open
         * header text is hidden in both states.
         */
        public void updateSectionVisibility() {
            boolean expanded = contentLayout.getVisibility() == View.VISIBLE;
            if (expanded) {
                // Hide the closed header text and the footer
                sensorsHeaderClosedText.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);

                // Hide the open header text
                sensorsHeaderOpenText.setVisibility(View.GONE);
            } else {
                // Hide the open header text
                sensorsHeaderOpenText.setVisibility(View.GONE);

                // Show the closed header text and the footer
                sensorsHeaderClosedText.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Both header texts get the same text, so switching between open and closed shows no
         * change. The text also becomes the section title.
         */
        public void setStatusText(String statusText) {
            // Set the text for both open and closed views
            sensorsHeaderOpenText.setText(statusText);
            sensorsHeaderClosedText.setText(statusText);
            this.title = statusText;
        }


        /**
         * Works like a radio group: all six are cleared, then the given toggle is checked. If a
         * button that is not one of the six is passed, every panel ends up hidden.
         */
        public void selectFilter(ToggleButton toggleButton_) {
            scanTabToggle.setChecked(false);
            fixedTabToggle.setChecked(false);
            personalTabToggle.setChecked(false);
            packageTabToggle.setChecked(false);
            tabToggleQ.setChecked(false);
            tabToggleR.setChecked(false);
            toggleButton_.setChecked(true);
            if (scanTabToggle.isChecked()) {
                layoutTabM.setVisibility(View.VISIBLE);
            } else {
                layoutTabM.setVisibility(View.GONE);
            }
            if (fixedTabToggle.isChecked()) {
                fixedTab.setVisibility(View.VISIBLE);
            } else {
                fixedTab.setVisibility(View.GONE);
            }
            if (personalTabToggle.isChecked()) {
                layoutTabO.setVisibility(View.VISIBLE);
            } else {
                layoutTabO.setVisibility(View.GONE);
            }
            if (packageTabToggle.isChecked()) {
                layoutTabP.setVisibility(View.VISIBLE);
            } else {
                layoutTabP.setVisibility(View.GONE);
            }
            if (tabToggleQ.isChecked()) {
                layoutTabQ.setVisibility(View.VISIBLE);
            } else {
                layoutTabQ.setVisibility(View.GONE);
            }
            if (tabToggleR.isChecked()) {
                layoutTabR.setVisibility(View.VISIBLE);
            } else {
                layoutTabR.setVisibility(View.GONE);
            }
        }

        private DialogFactory outer() {
            return DialogFactory.this;
        }

        /**
         * Returns the enclosing DialogFactory. Inside anonymous listeners, `this` refers to the
         * listener, so this method is needed to reach the outer instance.
         */
        final DialogFactory outerDialogFactory() {
            return DialogFactory.this;
        }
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
        /** The back button under the name its listener (PlaceBackClickListener) uses. */
        public ToggleButton mbPlaceBack;
        public ToggleButton placesBackButton;
        public ToggleButton storyButton;
        public ToggleButton placesMapButton;
        public ToggleButton gotoButton;

        public GridLayout menuGrid;
        public GridLayout placesGrid;

        public ToggleButton mapMembersButton;
        public ToggleButton mapHomeButton;
        public ToggleButton navigationButton;
        public ToggleButton journeyButton;

        public boolean gotoMode = false;
        public boolean storyMode = false;
        /** Set off by the Me section's goto-place button, which opens the places to pick from. */
        public boolean editMode = false;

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
            final String logTag = "MemberIconsGrid" + ".GroupSectionPlaces: ";
            title = String.format(app.displayLocale, "%s+%s",
                    resources.getString(R.string.section_map),
                    resources.getString(R.string.section_places));
            activity = state;
            root = v;
            int width = app.getScreenWidth();
            Long homePlaceId = 0L;
            ActionStore.RunTask task = app.database.groupTable;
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
            this.header.setOnClickListener(new PlacesSectionClickListener(this, DialogFactory.this, logTag));

            detailLayout = (LinearLayout) v.findViewById(R.id.llGroupSectionPlacesDetail);
            detailLayout.setOnClickListener(new NoOpPanelClickListener(this, DialogFactory.this));
            detailLayout.setVisibility(View.GONE);

            placesGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionPlaces);
            content = placesGrid;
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
            activity.fragment.applyButtonColour(placeButton, app.settings.buttonColour);
            String selectPlace = resources.getString(R.string.places_select_place);
            placeButton.setTextOn(selectPlace);
            placeButton.setTextOff(selectPlace);
            placeButton.setText(selectPlace);
            placeButton.setChecked(false);
            placeButton.setTag(null);

            // placeLayout uses the same tag convention as the grid rows. The row's tag is its
            // ToggleButton, and the button's tag is the PlaceEntry or null.
            placeLayout.setTag(placeButton);

            placeButton.setOnClickListener(new ResetPlaceEditListener(this, DialogFactory.this));

            editPlaceButton = (ToggleButton) v.findViewById(R.id.tbPlacesEditPlace);
            editPlaceButton.setOnClickListener(new EditPlaceClickListener(this, DialogFactory.this, logTag));

            LinearLayout prompts = (LinearLayout) v.findViewById(R.id.llGroupSectionPlacesPrompt);

            allPlacesText = (TextView) v.findViewById(R.id.txtStoryFilterAllPlaces);
            // storyMode is always false here, so the all-places filter starts hidden.
            // renderMenuButtons() re-evaluates it.
            allPlacesText.setVisibility(storyMode? View.VISIBLE : View.GONE);
            allPlacesText.setOnClickListener(new FilterAllPlacesClickListener(this, DialogFactory.this, logTag));

            ToggleButton addPlaceButton = (ToggleButton) v.findViewById(R.id.tbPlacesAddPlace);
            addPlaceButton.setOnClickListener(new AddPlaceClickListener3(this, DialogFactory.this, logTag));

            mapMembersButton = (ToggleButton) v.findViewById(R.id.tbPlacesMapMembers);
            mapMembersButton.setOnClickListener(new PlacesMapMembersClickListener(this, DialogFactory.this, logTag));
            mapMembersButton.setOnLongClickListener(new PlacesMapMembersLongClickListener(this, DialogFactory.this, logTag));

            placeBackButton = (ToggleButton) v.findViewById(R.id.tbPlaceBack);
            mbPlaceBack = placeBackButton;
            placeBackButton.setVisibility(View.GONE);
            placeBackButton.setOnClickListener(new PlaceBackClickListener(this, DialogFactory.this, logTag));

            placesBackButton = (ToggleButton) v.findViewById(R.id.tbPlacesBack);
            placesBackButton.setVisibility(View.GONE);
            placesBackButton.setOnClickListener(new PlacesBackClickListener(this, DialogFactory.this, logTag));


            storyButton = (ToggleButton) v.findViewById(R.id.tbPlaceStory);
            storyButton.setOnClickListener(new PlaceStoryClickListener(this, DialogFactory.this, logTag));

            placesMapButton = (ToggleButton) v.findViewById(R.id.tbPlacesMapZZZ);
            placesMapButton.setOnClickListener(new PlacesMapClickListener(this, DialogFactory.this, logTag));

            mapHomeButton = (ToggleButton) v.findViewById(R.id.tbPlacesMapHome);
            mapHomeButton.setOnClickListener(new PlacesHomeToggleListener(this, DialogFactory.this, logTag));
            mapHomeButton.setChecked(false);

            navigationButton = (ToggleButton) v.findViewById(R.id.tbPlacesNavigation);
            navigationButton.setOnClickListener(new PlacesNavigationListener(this, DialogFactory.this, logTag));

            journeyButton = (ToggleButton) v.findViewById(R.id.tbPlacesJourney);
            journeyButton.setOnClickListener(new PlacesJourneyListener(this, DialogFactory.this, logTag));
            // The journey button exists only in tracker mode.
            journeyButton.setVisibility(app.trackerMode?View.VISIBLE:View.GONE);

            editGotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesEditGotoPlace);
            editGotoButton.setOnClickListener(new PlacesGotoPlaceClickListener(this, DialogFactory.this, logTag));

            clearGotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesClearGotoPlace);
            clearGotoButton.setOnClickListener(new ClearGotoPlaceClickListener(this, DialogFactory.this, logTag));
            clearGotoButton.setVisibility(View.GONE);

            newGotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesNewGotoPlace);
            newGotoButton.setVisibility(View.GONE);

            gotoButton = (ToggleButton) v.findViewById(R.id.tbPlacesGoto);
            gotoButton.setOnClickListener(new PlacesGotoClickListener(this, DialogFactory.this, logTag));
        }

        /**
         * Checks the home toggle of the grid row whose place id equals homePlaceId and unchecks
         * all the others. If nothing matches and homePlaceId is 0, the first row's place becomes
         * home. A nonzero id with no matching row leaves the previous home in the field.
         * homePlaceId must be non-null because it is unboxed. Every grid child must be a
         * LinearLayout tagged with a ToggleButton, since this loop has no null checks.
         */
        public void selectPlace(Long homePlaceId) {
            final String logTag = String.format(app.queryLocale,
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
                app.logError(logTag, x, null);
            }

            // Writes to the store only when the home actually changed. A failure is logged rather
            // than rethrown, so the menu still re-renders below.
            try {
                if (this.homePlaceId.longValue() != oldHome.longValue()) {
                    app.database.groupTable.setHomePlace(activity.groupId, this.homePlaceId);
                }
            }
            catch (Exception x) {
                app.logError(logTag, x, null);
            }
            this.renderMenuButtons();
        }

        /**
         * Starts turn-by-turn navigation to the selected place in the Google Maps app. It does
         * nothing when no place is selected.
         */
        public void openSatNav() {
            final String logTag = String.format("%s" + ".GroupSectionPlaces(%s).goto_sat_nav: ", "MemberIconsGrid", mainScreen.groupInfo.name);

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
                    app.logError(logTag, x, null);
                }
            }
        }

        /** The name the Me section's goto-place button uses for expand. */
        public void show() {
            expand();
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
            activity.fragment.refreshLayout();

            toggleHeader();
            refreshJourney();
        }

        /**
         * Reloads places only when the change log is newer than the last reload. lastModified
         * starts at 0, so the first call reloads whenever the log has any change. The menu is
         * re-rendered either way.
         */
        public void refreshJourney() {
            if (app.database.placeTable.lastModified > lastModified) {
                lastModified = app.database.placeTable.lastModified;
                activity.fragment.reloadPlaces();
            }
            renderMenuButtons();
        }

        /**
         * Brings the goto and selection buttons in line with activity.gotoInfo and selectedPlace.
         * It returns at once when there is no goto record. A null placeId is stored back as 0, so
         * later callers see 0 rather than null.
         */
        public void renderMenuButtons() {
            final String logTag = String.format("%s" + ".GroupSectionPlaces(%s).renderMenuButtons: ", "MemberIconsGrid", mainScreen.groupInfo.name);

            ActionStore.RunTask.GotoPlaceRecord aside = activity.gotoInfo;
            if (aside == null)
                return;

            if (aside.placeId == null)
                aside.placeId = 0L;
            String text;
            ToggleButton button;
            // A positive placeId means a goto is active. The edit button then shows the goto
            // caption, its name and, if known, the ETA.
            if (activity.gotoInfo.placeId > 0L) {
                boolean compact = mainScreen.compactMode;
                ActionStore.RunTask.GotoPlaceRecord record = activity.gotoInfo;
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
                    app.logError(gotoText, x, null);
                    gotoText = resources.getString(R.string.goto_bad_goto);
                }
                text = String.format("%s\n%s",
                        resources.getString(R.string.places_menu_goto),
                        gotoText);
                app.setToggleText(editGotoButton, text);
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
                placesMapButton.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptGrid.setVisibility(View.VISIBLE);
                placesGrid.setVisibility(View.VISIBLE);
                placeLayout.setVisibility(View.GONE);
                menuGrid.setVisibility(View.GONE);
                placeButton.setTextOn(selectedPlace.name);
                placeButton.setText(selectedPlace.name);
                app.setButtonState(placeButton, selectedPlace.icon);
                placeButton.setChecked(true);
                activity.fragment.applyButtonColour(placeButton, app.settings.buttonColour);
                tag = selectedPlace;
                setTag = placeButton;
            }
            else {
                editPlaceButton.setVisibility(View.GONE);
                navigationButton.setVisibility(View.GONE);
                placesGrid.setVisibility(View.VISIBLE);
                placesMapButton.setVisibility(View.VISIBLE);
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

        /** Sets which detail buttons the section shows: those of goto mode, of story mode, or neither. */
        public void setDetailButtons(boolean gotoMode, boolean storyMode) {
            this.gotoMode = gotoMode;
            this.storyMode = storyMode;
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
            final String logTag = "MemberIconsGrid" + ".GroupSectionWeb: ";
            this.title = resources.getString(R.string.section_web);
            this.activity = state;
            this.root = v;
            int width = app.getScreenWidth();
            this.header = (LinearLayout) v.findViewById(R.id.llGroupSectionWeb);
            this.header.setVisibility(View.GONE);
            header.setOnClickListener(new GroupWebClickListener(this, DialogFactory.this, logTag));

            this.detailLayout = (LinearLayout) v.findViewById(R.id.llGroupSectionWebDetail);
            detailLayout.setOnClickListener(new EmptyClickListener3(this, DialogFactory.this));
            detailLayout.setVisibility(View.GONE);

            this.webGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionWeb);
            content = webGrid;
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
            backButton.setOnClickListener(new WebBackClickListener(this, DialogFactory.this, logTag));

            addMemberButton = (ToggleButton) v.findViewById(R.id.tbWebAddMember);
            // Adding members needs the page to allow it and the app not to be in tracker mode.
            addMemberButton.setVisibility((activity.canAddMembers && !app.trackerMode)?View.VISIBLE:View.GONE);
            addMemberButton.setOnClickListener(new WebAddMemberClickListener(this, DialogFactory.this, logTag));

            sortButton = (ToggleButton) v.findViewById(R.id.tbWebSort);
            sortButton.setOnClickListener(new WebSortToggleListener(this, DialogFactory.this, logTag));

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
            activity.fragment.setDetailMode(true);
            activity.fragment.refreshLayout();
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
        public GridLayout emailGrid;

        public int columnCount;
        public DoctorSection(ViewGroup v, LevActivity_Main.PageState state) {
            final String logTag = "MemberIconsGrid" + ".GroupSectionEmail: ";
            this.title = resources.getString(R.string.section_email);
            this.activity = state;
            this.root = v;
            int width = app.getScreenWidth();
            this.header = (LinearLayout) v.findViewById(R.id.llGroupSectionEmail);
            this.header.setVisibility(View.GONE);

            this.header.setOnClickListener(new EmailSectionClickListener(this, DialogFactory.this, logTag));

            this.detailLayout = (LinearLayout) v.findViewById(R.id.llGroupSectionEmailDetail);
            this.detailLayout.setOnClickListener(new EmptyClickListener4(this, DialogFactory.this));
            this.detailLayout.setVisibility(View.GONE);

            this.emailGrid = (GridLayout) v.findViewById(R.id.gridGroupSectionEmail);
            content = emailGrid;
            this.emailGrid.setColumnCount(1);
            this.emailGrid.removeAllViewsInLayout();
            this.emailGrid.setVisibility(View.VISIBLE);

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

            this.emailGrid.invalidate();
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
            activity.fragment.setDetailMode(true);
            activity.fragment.refreshLayout();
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


/**
 * Shared state of every section. The defaults mean a new section is collapsed, invisible and
 * disabled, with an empty title and no icon, until its constructor reads them from the layout.
 */
public class SectionBase {
    // The enclosing DialogFactory; listeners reach the page through a section's outer.
    public final DialogFactory outer = DialogFactory.this;
    public LevActivity_Main.PageState activity;
    public boolean expanded = false;
    public String title = "";
    public Drawable icon = null;
    public boolean visible = false;
    public boolean enabled = false;
    // The list the group refresh fills for this section, and how many members it counted there.
    public ViewGroup content;
    public int count;

    public Lev_ThisApplication app() {
        return app;
    }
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
        detail.setOnClickListener  (new StubClickListener (this, DialogFactory.this));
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
        if (app.monitorService != null) app.monitorService.setActive (true);

        header.setVisibility (View.VISIBLE);
        detail.setVisibility (View.VISIBLE);
        setViewWidth (header, ViewGroup.LayoutParams.MATCH_PARENT);
        setViewHeight (header, ViewGroup.LayoutParams.WRAP_CONTENT);

        expanded = true;

        mainScreen.refreshTasks ();

        activity.fragment.refreshLayout ();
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

    /** Lists the tasks again. */
    public void refresh ()
    {
        mainScreen.refreshTasks ();
    }

    /** Closes the section: the page goes back to its default sections. */
    public void close ()
    {
        renderDefaultSections ();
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
        body.setOnClickListener(new EmptyClickListener2(this, DialogFactory.this));
        body.setVisibility(View.GONE);

        grid = (GridLayout) view.findViewById(R.id.gridGroupSectionPhones);
        content = grid;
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
        activity.fragment.setPhonesMode(true);
        activity.fragment.refreshLayout();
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
        detail.setOnClickListener(new EmptyClickListener(this, DialogFactory.this));
        detail.setVisibility(View.GONE);

        grid = (GridLayout) view.findViewById(R.id.gridGroupSectionInvites);
        content = grid;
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
        inviteButton.setOnClickListener(new InviteClickListener2(this, DialogFactory.this, myTag));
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
        activity.fragment.refreshLayout();
        updateHeader();
        // The controller is notified last, after the layout refresh and the header update.
        activity.fragment.onSectionExpanded();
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
    // My own pending membership: accept and reject it, or the line saying it is active.
    public ToggleButton acceptToggle = null;
    public ToggleButton rejectToggle = null;
    public TextView activeView = null;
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
        content = grid;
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
        acceptToggle = (ToggleButton) view.findViewById(R.id.tbPendingAccept);
        rejectToggle = (ToggleButton) view.findViewById(R.id.tbPendingReject);
        activeView = (TextView) view.findViewById(R.id.txtPendingActive);
        acceptToggle.setOnClickListener(new PendingAnswerClickListener(this, true));
        rejectToggle.setOnClickListener(new PendingAnswerClickListener(this, false));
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
        activity.fragment.refreshLayout();
        updateHeader();
        activity.fragment.onSectionExpanded();
    }

    public void setTitle(String s) {
        titleView.setText(s);
        title = s;
    }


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
                        new SectionClickListener(this, DialogFactory.this)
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

            if (app.database.events.acknowledgeEvents(null, activity.groupId, clock.now(), null)) {
                app.updateGroupUnackCounts(activity.groupId);
                app.notifyEventsChanged(methodTag);
            }
            mainScreen.refresh();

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
                        app.icons.getPlaceIcon(filterPlaceIcon));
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

            mainScreen.refresh(false, true, false);

            activity.fragment.refresh();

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

        public void close()
        {
            closeIfOpen();
        }

        /** Shows the story with the filters as they are set (the place filter, for a place). */
        public void showAllPlaceActions()
        {
            refreshSection();
        }

        public void applyEventTypeFilters()
        {
            collectEventTypeFilter();
        }

        public void updateFilterBar()
        {
            updateFilterToggles();
        }

        public void updatePlaceFilter()
        {
            prepareStoryFilters();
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

        // The names the link listeners give the private and public link buttons.
        public ToggleButton linkPrivateButton, mbLinkToPublic;
        /** The group whose links the lists show, set by RefreshGroupRowsTask. */
        public ActionStore.RunTask.GroupEntry group;
        /** Set once the links were opened; from then on loaded links are drawn into the lists. */
        public boolean shown = false;

        public Lev_ThisApplication app() {
            return app;
        }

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
            this.linksDetailLayout.setOnClickListener(new NoOpLinksClickListener(this, DialogFactory.this));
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
            this.linkPrivateButton = this.linkToPrivateButton;
            this.mbLinkToPublic = this.linkToPublicButton;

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
            shown = true;

            // load the group links in the background
            PageFragment fragment = mainScreen;
            // This gives "TabPageGroup.GetMyGroupLinks: " for the loader thread.
            String linksTag = String.format("%s.GetMyGroupLinks: ", "TabPageGroup");
            // The loader runs on its own thread and gets the fragment as it is at this moment.
            // refreshView and the header update below run straight away and do not wait for the
            // links to arrive.
            new Thread(new MyGroupLinksLoader(fragment, linksTag)).start();

            activity.fragment.refresh();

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
        /** The credit button, under the name the credit listener uses. */
        public ToggleButton creditToggle;
        public ToggleButton editButton;
        public ToggleButton deleteButton;

        public ToggleButton allGroupsButton;
        // The name AllGroupsClickListener uses for allGroupsButton; set with it.
        public ToggleButton mbAllGroups;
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
            // The menu's tracking button edits the privacy settings of all my groups at once.
            trackingToggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ToggleButton) v).setChecked(false);
                    new PrivacySettingsDialog(app.mainActivity, null);
                }
            });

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
            if (mainScreen.pageState.subscription.expiresAt == null) {
                mainScreen.pageState.subscription.expiresAt = 0L;
                mainScreen.pageState.subscription.expiresTimestamp =
                        new Timestamp(mainScreen.pageState.subscription.expiresAt);
            }

            // offer the free tester item when the group runs out within a week (604800000 ms)
            if (mainScreen.pageState.subscription.expiresAt < clock.currentTimeMillis() + 604800000L
                    && mainScreen.pageState.isOwner && mainScreen.pageState.subscription.purchase == null) {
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
            this.addPlaceButton.setVisibility(app.readOnlyMode && !mainScreen.pageState.isOwner ? View.GONE : View.VISIBLE);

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
            this.creditToggle = this.creditButton;

            this.creditButton.setVisibility(app.readOnlyMode ? View.GONE : View.VISIBLE);

            this.editButton = container.findViewById(R.id.tbGroupEdit);
            this.deleteButton = container.findViewById(R.id.tbGroupDelete);

            this.allGroupsButton = container.findViewById(R.id.tbAllGroups);
            this.mbAllGroups = this.allGroupsButton;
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

            activity.fragment.refresh();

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
         * The dialog gets actionItem.neverAskEditGroup and actionItem.promptEditGroup through
         * the outer actionItem field, not through this. When it runs, they resolve to whichever
         * GroupMenuSection actionItem holds at that moment, which may not be this instance.
         */
        public final Runnable promptEditGroup = new Runnable() {
            @Override
            public void run() {
                String first = mainScreen.pageState.groupName;

                String edit = resources.getString(R.string.yesno_choose_better_name_for_this_group);

                new MessageDialog(resources.getString(R.string.yesno_edit_group),
                        null,
                        first,
                        edit, resources.getString(R.string.btn_stop_asking),
                        null, resources.getString(R.string.btn_later),
                        actionItem.neverAskEditGroup,
                        null,
                        actionItem.promptEditGroup, app.currentActivity, null);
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
                app.preferences.edit().putBoolean("PromptFirstTimeUserToEditGroup", app.promptFirstTimeUserToEditGroup).commit();
            }
        };

        public final Runnable openGroupAccess = new Runnable() {
            @Override
            public void run() {
                // The task is constructed only for what its constructor does, and the object is
                // not kept.
                new GroupCreationTask(mainScreen.pageState);
            }
        };

        public final Runnable fetchGroupInfo = new Runnable() {
            @Override
            public void run() {
                activity.fragment.new GroupInfoTask(null).execute("");
            }
        };
    }

    /**
     * The page's home: its default sections. refresh draws them again; toggle is the main
     * screen's home button, which goes back to the first group page.
     */
    public class HomeSection {
        public final ToggleButton toggle = app.mainActivity.homeButton;

        public void refresh() {
            renderDefaultSections();
        }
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




    // Shows contextual help: builds the localised online help page URL for the
    // given target, stores title and subtitle and launches the help activity.
    public void showHelp(String subTitle, String helpTarget) {
        String tag = "MemberIconsGrid".concat(".ShowSectionHelp ");

        // The URL is built as "<help_url>/<language_code>/app/<helpTarget>", using the app locale
        // for formatting.
        app.helpUrl =
                String.format(
                        app.locale,
                        "%s/%s/app/%s",
                        resources.getString(R.string.help_url),
                        resources.getString(R.string.language_code),
                        helpTarget);

        app.helpTitle = String.format("%s", resources.getString(R.string.help_title));
        app.helpSubTitle = subTitle;

        if (app.helpUrl == null) {
            app.helpUrl = "";
        }
        if (app.helpTitle == null) {
            app.helpTitle = "";
        }
        // A null subtitle is stored as an empty string, so the help extras never carry a null
        // subtitle.
        if (subTitle == null) {
            app.helpSubTitle = "";
        }

        Intent intent = new Intent(context, LevActivityFrag_Help.class);

        intent.putExtra("HelpURL", app.helpUrl);
        intent.putExtra("HelpTitle", app.helpTitle);
        intent.putExtra("HelpSubTitle", app.helpSubTitle);

        // The help page is started from the application's current activity, not from the stored
        // context.
        app.currentActivity.startActivity(intent);
    }


    // Picker icon matching a member's last-seen age: a blue phone for a
    // member seen within the last 5 minutes down to a grey phone for one seen
    // more than 2 days ago (or never).
    public Drawable getLastSeenIcon( Long wtime) {
        int iconID = R.drawable.phonegrey;

        // A null time means never seen, so it gets the grey icon without reading the clock.
        if (wtime == null) return ResourcesCompat.getDrawable(this.resources, R.drawable.phonegrey, null);

        long diffTime = clock.elapsedMillis(wtime);

        // Whole seconds come from truncating division, so 300999 ms still counts as 300 s and
        // shows blue. The thresholds are 5 min (300 s), 15 min (900 s), 1 h (3600 s) and 2 days
        // (172800 s), each inclusive. A negative difference also falls into the blue branch.
        if ((diffTime / 1000L) <= 300L) iconID = R.drawable.phoneblue;
        else if ((diffTime / 1000L) <= 900L) iconID = R.drawable.phonegreen;
        else if ((diffTime / 1000L) <= 3600L) iconID = R.drawable.phoneorange;
        else if ((diffTime / 1000L) <= 172800L) iconID = R.drawable.phonered;
        else iconID = R.drawable.phonegrey;

        return ResourcesCompat.getDrawable(this.resources, iconID, null);
    }

    // Builds the battery percentage and temperature text of a sensor reading,
    // followed by a level description when the level is above 2.
    public String buildDetailText( data.AppLogger.SensorSummary.SensorReading d, boolean includeLevel) {
        StringBuilder sb = new StringBuilder();
        String temperatureString;

        String detailString;
        String lowString = "";

        // With the level requested, the percentage ends in a space and shares its line with the
        // temperature, as in "80% 24°C". Otherwise the temperature goes on the next line.
        detailString = includeLevel
            ? String.format(app.locale, "%d%% ", d.percent)
            : String.format(app.locale, "%d%%\n", d.percent);
        sb.append(detailString);

        float temperaturePoint = d.tempTenths;
        // Readings are stored in tenths of a degree, for example 235 becomes 23.5 °C.
        double tempCelsius = (temperaturePoint) / 10.0;
        if (app.isUnitsFahrenheit) {
            // From here the variable holds Fahrenheit: 23.5 °C gives 23.5 * 1.8 + 32 = 74.3, shown
            // as "74". Math.round rounds halves up, so 23.5 °C itself shows as "24" in Celsius.
            tempCelsius = tempCelsius * 1.8 + 32.0;

            temperatureString =
                    String.format(
                            app.locale,
                            "%d%s",
                            (int) Math.round(tempCelsius),
                            resources.getString(R.string.units_temp_fahrenheit));
        } else {
            temperatureString =
                    String.format(
                            app.locale,
                            "%d%s",
                            (int) Math.round(tempCelsius),
                            resources.getString(R.string.units_temp_celsius));
        }
        sb.append(temperatureString);

        int level = d.level;
        // The level line is added whenever the level is above 2, whether or not it was requested.
        if (level > 2) {
            lowString = d.describeLevel(level);
            sb.append(String.format("\n%s", lowString));
        }
        return sb.toString();
    }

    // Returns the first section, in a fixed order, whose details are expanded.
    public SectionBase firstActiveTile() {
        // The order sets the priority when several sections are expanded. Every section field
        // checked before the first expanded one must be non-null.
        if (sectionS.expanded) return (sectionS);
        if (sectionT.expanded) return (sectionT);
        if (logSection.expanded) return (logSection);
        if (cellularItem.expanded) return (cellularItem);
        if (locationTile.expanded) return (locationTile);
        if (historyTile.expanded) return (historyTile);
        if (deviceSection.expanded) return (deviceSection);
        if (sectionI.expanded) return (sectionI);
        if (accessSection.expanded) return (accessSection);
        if (alertItem.expanded) return (alertItem);
        if (batteryItem.expanded) return (batteryItem);
        if (bikeTile.expanded) return (bikeTile);
        if (locationItem.expanded) return (locationItem);
        if (sectionA.expanded) return (sectionA);
        if (sectionL.expanded) return (sectionL);
        if (actionItem.expanded) return (actionItem);
        if (personalTabToggle.expanded) return (personalTabToggle);
        if (memberFooter.expanded) return (memberFooter);
        if (alarmTile.expanded) return (alarmTile);
        if (footerItem.expanded) return (footerItem);
        // Null means no section is expanded.
        return (null);
    }

    // Returns the first argument unless it is null, otherwise the second.
    public Object firstNonNull(Object A, Object B) {
        // If both arguments are null, the result is null.
        if (A == null) return (B);
        return (A);
    }

    // Constructs a tracking GroupItem from a remote group item and loads it
    // against the main screen.
    // The names the member listeners use for createTrackingData.
    public Lev_ThisApplication.GroupItem createMemberData(TaskData.GroupStore.GroupMember row) {
        return createTrackingData(row);
    }

    public Lev_ThisApplication.GroupItem findGroupItem(TaskData.GroupStore.GroupMember row) {
        return createTrackingData(row);
    }

    // The page and the app, for the listeners that reach them through calls.
    public PageFragment mact() {
        return mainScreen;
    }

    public Lev_ThisApplication app() {
        return app;
    }

    public Lev_ThisApplication.GroupItem createTrackingData(final TaskData.GroupStore.GroupMember remoteGroup) {
        // GroupItem is an inner class of the application, so it must be created through app.
        Lev_ThisApplication.GroupItem thatData = app.new GroupItem();

        // mainScreen must be assigned before this is called, because it is passed to load.
        thatData.load(mainScreen, remoteGroup);

        return (thatData);
    }



    /**
     * Fills an already inflated member tile in place and returns the same myView. It also writes
     * defaults back into item and updates shared state in mainScreen and app.selfLog. The three
     * flags choose which sub-views are shown; isDeviceScreen is passed on to the click listener.
     */
    public View renderMemberIcon(boolean isDeviceScreen
    ,boolean isPrivateView
    ,boolean isMyMyOwnIcon
    ,boolean isCompactView
    ,LinearLayout myView
    , Lev_ThisApplication.GroupItem item
    ) {
        // Log prefix passed to logError and to both click listeners.
        final
        String GARP = String.format("%s.renderMyMemberIcon_FromLocal: "
        ,"MemberIconsGrid"
        );
        // Any exception, such as a null statusBits, placeState, network or place field, lands in
        // the catch. Every step after the failing one is skipped, and the view is returned partly
        // updated.
        try {
            // true shows relative ages ("x ago" and durations); false shows clock times and dates.
            final boolean showTimeAgo = !mainScreen.showAbsTimestamps;

            String detailText = app.formatDetail(resources, item.member.detail);
            String deviceName = item.label;

            // These start hidden so that each branch below only has to turn on what it uses.
            LinearLayout llIcoPrivate = (LinearLayout) myView.findViewById(R.id.llIcoPrivate);
            llIcoPrivate.setVisibility(View.GONE);

            ToggleButton tbMakePrivate = (ToggleButton) myView.findViewById(R.id.tbDevicePrivacy1);

            TextView txtDevicePrivate = (TextView) myView.findViewById(R.id.txtDevicePrivate);
            txtDevicePrivate.setVisibility(View.GONE);

            LinearLayout llIcoObject = (LinearLayout) myView.findViewById(R.id.llIcoObject);
            llIcoObject.setVisibility(View.GONE);

            LinearLayout llIcoInvite = (LinearLayout) myView.findViewById(R.id.llIcoInvite);
            llIcoInvite.setVisibility(View.GONE);

            LinearLayout llIcoJoinWait = (LinearLayout) myView.findViewById(R.id.llIcoJoinWait);
            llIcoJoinWait.setVisibility(View.GONE);

            TextView txtIcoKeyLabel = (TextView) myView.findViewById(R.id.txtIcoKeyLabel);
            txtIcoKeyLabel.setVisibility(View.GONE);

            TextView txtIcoKey = (TextView) myView.findViewById(R.id.txtIcoKey);

            TextView txtInviteInstructions = (TextView) myView.findViewById(R.id.txtInviteInstructions);

            TextView txtInviteByEmail = (TextView) myView.findViewById(R.id.txtInviteByEmail);
            TextView txtInviteBySMS = (TextView) myView.findViewById(R.id.txtInviteBySMS);
            TextView txtInviteKey = (TextView) myView.findViewById(R.id.txtInviteKey);
            TextView txtIcoKeyNotEntered = (TextView) myView.findViewById(R.id.txtIcoKeyNotEntered);
            TextView txtIcoKeyExpires = (TextView) myView.findViewById(R.id.txtIcoKeyExpires);
            TextView txtIcoKeyEntered = (TextView) myView.findViewById(R.id.txtIcoKeyEntered);
            TextView txtIcoJoinConfirm = (TextView) myView.findViewById(R.id.txtIcoJoinConfirm);

            // Avatar and photo are bound only for the own icon or a private view. Otherwise the
            // two image views are left untouched.
            if (isMyMyOwnIcon || isPrivateView) {
                ImageView imgMember = (ImageView) myView.findViewById(R.id.imgMember );
                ImageView imgMemberPhoto = (ImageView) myView.findViewById(R.id.imgMemberPhoto);

                // Null name and imageId are replaced in the model itself, not just for display.
                if (item.member.name == null) item.member.name = "no name";

                if (item.member.imageId == null) item.member.imageId = String.valueOf(0);

                // logo
                if (item.member.photo == null) {
                    String imgName = app.icons.getAvatarName(item.member.name);

                    if (item.member.avatarName == null)
                        item.member.avatarName = imgName;

                    // This avatar name is treated the same as an unset one and is replaced by the
                    // name-derived avatar.
                    if (item.member.avatarName.equals("alphanum_az09_32"))
                        item.member.avatarName = imgName;

                    imgMember.setImageDrawable(app.icons.getAvatarDrawable(item.member.avatarName,imgName));
                    imgMember.setVisibility(View.VISIBLE);
                    imgMemberPhoto.setVisibility(View.GONE);
                } else {
                    // A private view with a photo shows both the avatar and the photo; otherwise
                    // only the photo is shown.
                    if (isPrivateView) {
                        String imgName = app.icons.getAvatarName(item.member.name);
                        imgMember.setImageDrawable(app.icons.getAvatarDrawable(item.member.avatarName,imgName));

                        imgMember.setVisibility(View.VISIBLE);
                    } else {
                        imgMember.setVisibility(View.GONE);
                    }

                    imgMemberPhoto.setVisibility(View.VISIBLE);

                    imgMemberPhoto.setImageDrawable( app.icons.toDrawable( app.icons.loadPhoto(item.member.photo)));
                }
            }

            ImageView imgEmojiTile = (ImageView)  myView.findViewById(R.id.imgEmojiTile);
            ImageView imgEmoji     = (ImageView)  myView.findViewById(R.id.imgEmoji);

            if (item.member.emojiTime == null) item.member.emojiTime = Long.valueOf(0);

            imgEmojiTile.setImageDrawable(app.icons.getEmojiTile( item.member.emoji));

            imgEmoji.setImageDrawable( app.icons.getEmojiIcon(item.member.emoji));

            // logo + emoji
            TextView txtSOS = (TextView)  myView.findViewById(R.id.txtSOS);
            // SOS needs both the trimmed sosState equal to "SOS_ON" and bit 1024 in statusBits.
            // While it shows, the emoji views are hidden.
            if   (   ((String) firstNonNull(item.member.sosState,"")).trim()
                    .equals("SOS_ON")
                    && Lev_ThisApplication.hasBit(item.member.statusBits.intValue(),
                    1024)) {
                txtSOS.setVisibility(View.VISIBLE);
                imgEmojiTile.setVisibility(View.GONE);
                imgEmoji.setVisibility(View.GONE);
            } else {
                txtSOS.setVisibility(View.GONE);
                if (!isCompactView) {
                    imgEmojiTile.setVisibility(View.VISIBLE);
                    imgEmoji.setVisibility(View.VISIBLE);
                } else {
                    imgEmojiTile.setVisibility(View.GONE);
                    imgEmoji.setVisibility(View.GONE);
                }
            }


            TextView txtIconScreen = (TextView)  myView.findViewById(R.id.txtIconScreen);

            TextView txtSecurity = (TextView)  myView.findViewById(R.id.txtSecurity);
            // The security hint shows only when a code exists and securityPassed is not "1". A
            // null securityPassed counts as "0".
            if (item.member.securityCode == null || firstNonNull(item.member.securityPassed,"0").equals("1")) {
                txtSecurity.setVisibility(View.GONE);
            } else {
                txtSecurity.setVisibility(View.VISIBLE);
            }

            TextView txtIcoMemberName = (TextView)  myView.findViewById(R.id.txtIcoMemberName);
            String nameStr = item.member.displayName;
            // With no display name, only the device owner or the own item gets the tap-to-edit
            // prompt; others get an empty name.
            if (nameStr == null) {
                // isDeviceOwner is read here before the own item updates it further down. Its
                // value therefore comes from whatever an earlier call left in pageStatus.
                if (mainScreen.pageState.isDeviceOwner || item.isMe) {
                    nameStr = resources.getString(R.string.member_click_to_edit);
                } else {
                    nameStr = "";
                }
            }
            txtIcoMemberName.setText(nameStr);

            TextView txtDeviceLabel = (TextView)  myView.findViewById(R.id.txtDeviceLabel);
            txtDeviceLabel.setText(deviceName);

            TextView txtAlertBR = (TextView)  myView.findViewById(R.id.txtAlertBR);
            txtAlertBR.setVisibility(View.GONE);


            LinearLayout llIcoSensor = (LinearLayout)  myView.findViewById(R.id.llIcoSensor);
            LinearLayout llIcoSensorValues = (LinearLayout)  myView.findViewById(R.id.llIcoSensorValues);

            // display sensor values
            boolean blOK = false;
            // The sensor panel is shown only in compact view. In full view it stays hidden and
            // blOK stays false.
            if   (!isCompactView) {
                llIcoSensor.setVisibility(View.GONE);
            } else {
                // A null sensorType becomes 0 and takes the default branch.
                Long sensorTypeDec = 0L;
                if(item.member.sensorType != null)
                    sensorTypeDec = item.member.sensorType;

                TextView tvDeviceTypeText          = (TextView) myView.findViewById(R.id.tvDeviceType           );
                TextView tvUserText                = (TextView) myView.findViewById(R.id.tvDeviceUsage          );
                app.replaceStartDrawable(tvUserText,app.icons.getUsageIcon(item.member.usage));


                TextView tvSensorLocationText0     = (TextView) myView.findViewById(R.id.tvSensorLocation       );
                tvSensorLocationText0.setTextColor(app.getAgeColor(item.member.sensorTime));

                // placeState other than 1 shows raw coordinates to six decimals in app.locale,
                // e.g. "51.500000, -0.120000 @<time>". placeState 1 shows the entry place name
                // instead. A null placeState throws.
                if(item.member.placeState.longValue() != 1L) {
                    tvSensorLocationText0.setVisibility(View.VISIBLE);
                    tvSensorLocationText0.setText(String.format(app.locale,
                            "%.06f, %.06f @%s",
                            item.member.latitude,
                            item.member.longitude,
                            clock.formatDate(item.member.sensorTime,
                                    "?????"
                            )
                    ));
                } else {
                    tvSensorLocationText0.setVisibility(View.VISIBLE);

                    tvSensorLocationText0.setText(String.format("%s @%s",
                            item.entryPlace.name,
                            clock.formatDate(item.member.sensorTime,
                                    "?????")));
                }


                TextView txtSOS0             = (TextView) myView.findViewById(R.id.tvName                 );
                TextView txtSensorDetail0    = (TextView) myView.findViewById(R.id.tvAddr                 );
                TextView tvRssiText0         = (TextView) myView.findViewById(R.id.tvRssi                 );
                TextView tvBattText0         = (TextView) myView.findViewById(R.id.tvBatt                 );
                TextView tvTimestampText0    = (TextView) myView.findViewById(R.id.tvScanTimestamp        );

                TextView tvTemperatureText0  = (TextView) myView.findViewById(R.id.tvTemperature          );
                TextView tvHumidityText0     = (TextView) myView.findViewById(R.id.tvHumidity             );
                TextView tvDewpointText0     = (TextView) myView.findViewById(R.id.tvDewpoint             );
                TextView tvPressureText0     = (TextView) myView.findViewById(R.id.tvPressure             );
                String whoAmI;


                BMDevice bmSensor0;
                // Types 13, 23 and 27 get their own subclass and a provisional blOK. The validity
                // checks below can still clear it.
                switch (sensorTypeDec.intValue()) {
                    case 13:
                        {
                            bmSensor0 = new BMTemp13();
                            bmSensor0.fromJSON(item.member.sensorJson);
                            blOK = true;
                        }
                        break;
                    case 23:
                        {
                            bmSensor0 = new BMTempHumi23();
                            bmSensor0.fromJSON(item.member.sensorJson);
                            blOK = true;
                        }
                        break;

                    case 27:
                        {
                            bmSensor0 = new BMPebble27();
                            bmSensor0.fromJSON(item.member.sensorJson);
                            blOK = true;
                        }
                        break;
                    // Unknown types are parsed as a plain BMDevice and labelled BM_OTHER. The
                    // usage icon is removed and the values row stays hidden.
                    default:
                        bmSensor0 = new BMDevice();
                        bmSensor0.fromJSON(item.member.sensorJson);
                        tvDeviceTypeText.setText("BM_OTHER");
                        app.replaceStartDrawable(tvDeviceTypeText, app.icons.iconSensorOther);
                        app.replaceStartDrawable(tvUserText, null);
                        blOK = false;
                        break;
                }

                tvRssiText0.setVisibility(View.GONE);
                // The scan timestamp is set whether or not the parsed data is valid.
                bmSensor0.set_tvScanTimestamp(tvTimestampText0,item.member.scanTime, false);

                if(bmSensor0.IsValid_BMDevice) {
                    bmSensor0.set_tvName_tvAddr(txtSOS0, txtSensorDetail0);
                    bmSensor0.set_tvBatt(tvBattText0);

                    tvUserText.setText(String.format(app.locale
                            ,"V%d", bmSensor0.getVersion()));
                } else {
                    txtSensorDetail0.setVisibility(View.VISIBLE);
                    txtSensorDetail0.setText(String.format(app.locale
                            ,"%s\n%s"
                            ,item.member.sensorAddress
                            ,resources.getString(R.string.member_detail_invalid_info)
                    ));

                    tvSensorLocationText0.setVisibility(View.GONE);
                    tvBattText0.setVisibility(View.GONE);
                    blOK = false;
                }


                // Pebble 27 - temperature,humidity,pressure
                if(sensorTypeDec == 27) {
                    BMPebble27 bmSensor = (BMPebble27) bmSensor0;

                    whoAmI = "BM_THP_27";
                    tvDeviceTypeText.setText(whoAmI);
                    app.replaceStartDrawable(tvDeviceTypeText,app.icons.iconSensor27);
                    if(bmSensor.IsValid_BMPebble27)
                    {
                        tvHumidityText0.setVisibility(View.VISIBLE);
                        tvHumidityText0.setText(
                                String.format("%s%s",bmSensor.getCurrentHumidity(),"%"));

                        tvTemperatureText0.setVisibility(View.VISIBLE);
                        tvDewpointText0.setVisibility(View.VISIBLE);

                        if (app.isUnitsFahrenheit) {
                            String tUnits = resources.getString(R.string.units_temp_fahrenheit);
                            // Temperatures are read in Celsius and converted only for display.
                            // "%.1f" keeps one decimal, e.g. 21.04 shows as "21.0".
                            String S2 = String.format(app.locale, "%.1f%s",
                                    clock.toFahrenheit(bmSensor.getCurrentTemperature("\u00ba C")),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    clock.toFahrenheit(bmSensor.getCurrentDewPoint("\u00ba C")),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        } else {
                            String tUnits = resources.getString(R.string.units_temp_celsius);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentTemperature("\u00ba C"),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentDewPoint("\u00ba C"),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        }


                        tvPressureText0.setVisibility(View.VISIBLE);
                        tvPressureText0.setText(
                            String.format("%s%s"
                                    , bmSensor.getCurrentPressure()
                                    ," hPa"
                            )
                        );
                    } else {
                        blOK = false;
                    }
                }

                // BMTempHumi23 - temperature and humidity
                if(sensorTypeDec == 23) {
                    BMTempHumi23 bmSensor = (BMTempHumi23) bmSensor0;

                    whoAmI = "BM_TH_23";
                    tvDeviceTypeText.setText(whoAmI);
                    app.replaceStartDrawable(tvDeviceTypeText,app.icons.iconSensor23);

                    if(bmSensor.IsValid_BMTempHumi23)
                    {
                        tvHumidityText0.setVisibility(View.VISIBLE);
                        tvHumidityText0.setText(
                            String.format("%s%s", bmSensor.getCurrentHumidity(),"%"));

                        tvTemperatureText0.setVisibility(View.VISIBLE);
                        tvDewpointText0.setVisibility(View.VISIBLE);

                        if (app.isUnitsFahrenheit) {
                            String tUnits = resources.getString(R.string.units_temp_fahrenheit);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    clock.toFahrenheit(bmSensor.getCurrentTemperature("\u00ba C")),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    clock.toFahrenheit(bmSensor.getCurrentDewPoint("\u00ba C")),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        } else {
                            String tUnits = resources.getString(R.string.units_temp_celsius);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentTemperature("\u00ba C"),
                                    tUnits);
                            tvTemperatureText0.setText(S2);

                            S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentDewPoint("\u00ba C"),
                                    tUnits);
                            tvDewpointText0.setText(S2);
                        }

                        tvPressureText0.setVisibility(View.GONE);
                    } else {
                        blOK = false;
                    }
                }

                // BMTemp13 - temperature only
                if(sensorTypeDec == 13) {
                    BMTemp13 bmSensor = (BMTemp13) bmSensor0;

                    whoAmI = "BM_T_13";
                    tvDeviceTypeText.setText(whoAmI);
                    app.replaceStartDrawable(tvDeviceTypeText,app.icons.iconSensor13);

                    if(bmSensor.IsValid_BMTemp13)
                    {
                        tvHumidityText0.setVisibility(View.GONE);

                        tvTemperatureText0.setVisibility(View.VISIBLE);

                        tvDewpointText0.setVisibility(View.GONE);

                        if (app.isUnitsFahrenheit) {
                            String tUnits = resources.getString(R.string.units_temp_fahrenheit);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    clock.toFahrenheit(bmSensor.getCurrentTemperature("\u00ba C")),
                                    tUnits);
                            tvTemperatureText0.setText(S2);
                        } else {
                            String tUnits = resources.getString(R.string.units_temp_celsius);
                            String S2 = String.format(app.locale, "%.1f%s",
                                    bmSensor.getCurrentTemperature("\u00ba C"),
                                    tUnits);
                            tvTemperatureText0.setText(S2);
                        }


                        tvPressureText0.setVisibility(View.GONE);
                    } else {
                        blOK = false;
                    }
                }

                // Compact sensor tiles hide the name and emoji. The device branch below sets the
                // name visible again and re-decides the emoji, so these lines only hold for
                // non-device items.
                txtIcoMemberName.setVisibility(View.GONE);
                imgEmojiTile.setVisibility(View.GONE);
                imgEmoji.setVisibility(View.GONE);

                llIcoSensor.setVisibility( View.VISIBLE);
            }


            // blOK can only become true in compact view with a recognised, valid sensor. Any
            // failed validity check or unknown type keeps the values row hidden.
            if(!blOK) {
                llIcoSensorValues.setVisibility( View.GONE);
            } else {
                llIcoSensorValues.setVisibility( View.VISIBLE);
            }


            final Lev_ThisApplication.GroupItem.LocationInfo lInfo = item.location;

            TextView txtDeviceIsOwnerOrMe = (TextView)  myView.findViewById(R.id.txtDeviceIsOwnerOrMe);
            TextView txtDeviceDistanceFromMe = (TextView)  myView.findViewById(R.id.txtDeviceDistanceFromMe);
            TextView txtLocationPrivate = (TextView)  myView.findViewById(R.id.txtLocationPrivate);
            txtLocationPrivate.setVisibility(View.GONE);

            // set page status
            if (item.isMe) {
                // Own item with no invite code marks this user as group admin; the owner and chief
                // flags are copied into pageStatus.
                mainScreen.isGroupAdmin = (item.inviteCode == null);

                LevActivity_Main.PageState devOwner = mainScreen.pageState;
                devOwner.isDeviceOwner = item.isOwner;
                devOwner.setDeviceChiefness(item.isLeader);
            }

            String OWNER = resources.getString(R.string.member_owner);
            String LEADER = resources.getString(R.string.member_driver);
            String BASIC = resources.getString(R.string.member_basic);
            String ME = resources.getString(R.string.member_me);
            if (!item.isMe) ME = "";
            // Builds the role line, adding ", " only when something precedes it. For example, own
            // item plus owner plus leader with driver roles gives member_me + ", " + member_owner
            // + ", " + member_driver. Without driver roles, a leader is labelled with
            // member_basic.
            if (item.isOwner) {
                if (ME.length() > 0) OWNER = ", " + OWNER;
            } else {
                OWNER = "";
            }

            ME = ME + OWNER;

            if (app.useDriverRole) {
                if (item.isLeader) {
                    if (ME.length() > 0) LEADER = ", " + LEADER;
                } else {
                    LEADER = "";
                }

                ME = ME + LEADER;
            } else {
                if (item.isLeader) {
                    if (ME.length() > 0) BASIC = ", " + BASIC;
                } else {
                    BASIC = "";
                }

                ME = ME + BASIC;
            }

            txtDeviceIsOwnerOrMe.setVisibility(ME.length()>0?View.VISIBLE:View.GONE);
            txtDeviceIsOwnerOrMe.setText(ME);

            // Distance is shown only for other members and only when formatDistance returned text.
            // Its colour follows the location's age.
            if (!item.isMe) {
                if(detailText.length()>0)
                {
                    txtDeviceDistanceFromMe.setVisibility(View.VISIBLE);
                    txtDeviceDistanceFromMe.setText(detailText);
                    txtDeviceDistanceFromMe.setTextColor(app.getAgeColor(lInfo.time));
                } else {
                    txtDeviceDistanceFromMe.setVisibility(View.GONE);
                }
            } else {
                txtDeviceDistanceFromMe.setVisibility(View.GONE);
            }

            if (item.imei == null) item.imei = "No IMEI";



            RelativeLayout rlSelectMemberIcon = (RelativeLayout) myView.findViewById(R.id.rlSelectMemberIcon);

            // The two select views carry different tags: the RelativeLayout holds item.member, the
            // LinearLayout holds the whole item.
            rlSelectMemberIcon.setTag(item.member);

            LinearLayout llSelectMemberIcon= (LinearLayout)myView.findViewById(R.id.llSelectMemberIcon);

            llSelectMemberIcon.setOnClickListener(new SelectMemberIconClickListener(
                this
                ,isDeviceScreen
                ,GARP
                ,llSelectMemberIcon
                )
            );

            // set invitation
            long timeLimit = mainScreen.pageState.subscription.expiryDate.getTime();

            long currTime = clock.now();

            // The long-click listener is added only while the subscription has not expired and the
            // item broadcasts. No long-click listener is set or removed otherwise.
            if(timeLimit > currTime)
            {
                if (item.isBroadcast
                        ||
                        item.member.broadcast != null
                      )
                {
                    llSelectMemberIcon.setOnLongClickListener(new SelectMemberIconLongClickListener(
                            this,
                            GARP, item));
                }
            }

            llSelectMemberIcon.setTag(item);

            RelativeLayout rlIcoNonDevice = (RelativeLayout)  myView.findViewById(R.id.rlIcoNonDevice);
            rlIcoNonDevice.setVisibility(View.GONE);

            RelativeLayout rlIcoNormal = (RelativeLayout)  myView.findViewById(R.id.rlIcoNormal);
            LinearLayout llIcoNormal2 = (LinearLayout)  myView.findViewById(R.id.llIcoNormal2);

            LinearLayout llHeartbeat = (LinearLayout)  myView.findViewById(R.id.llHeartbeat);

            RelativeLayout llGPS = (RelativeLayout)  myView.findViewById(R.id.llGPS);
            LinearLayout   llLOC = (LinearLayout)  myView.findViewById(R.id.llLOC);
            LinearLayout   llPlaceInOut = (LinearLayout)  myView.findViewById(R.id.llPlaceInOut);

            llLOC.setOrientation(LinearLayout.VERTICAL);
            llPlaceInOut.setOrientation(LinearLayout.HORIZONTAL);

            // device health
            TextView txtIcoLastComms = (TextView) myView.findViewById(R.id.txtIcoLastComms);
            TextView txtIcoHeartbeat = (TextView) myView.findViewById(R.id.txtIcoHeartbeat);
            TextView txtIcoBatInfo = (TextView) myView.findViewById(R.id.txtIcoBatInfo);
            TextView txtIcoNetInfo = (TextView) myView.findViewById(R.id.txtIcoNetInfo);
            TextView txtIcoWifiInfo = (TextView) myView.findViewById(R.id.txtIcoWifiInfo);
            TextView txtIcoMotionInfo = (TextView) myView.findViewById(R.id.txtIcoMotionInfo);

            TextView txtIcoBatInfo2 = (TextView) myView.findViewById(R.id.txtIcoBatInfo2);
            TextView txtIcoScreenOn = (TextView) myView.findViewById(R.id.txtIcoScreenOn);
            TextView txtIcoScreenOff = (TextView) myView.findViewById(R.id.txtIcoScreenOff);
            txtIcoScreenOn.setVisibility(View.GONE);
            txtIcoScreenOff.setVisibility(View.GONE);
            TextView txtIcoNetInfo2 = (TextView) myView.findViewById(R.id.txtIcoNetInfo2);
            TextView txtIcoWifiInfo2 = (TextView) myView.findViewById(R.id.txtIcoWifiInfo2);
            TextView txtIcoMotionInfo2 = (TextView) myView.findViewById(R.id.txtIcoMotionInfo2);

            TextView txtIcoMotionInfoUnknown = (TextView) myView.findViewById(R.id.txtIcoMotionInfoUnknown);
            TextView txtIcoMotionInfoStill = (TextView) myView.findViewById(R.id.txtIcoMotionInfoStill);
            TextView txtIcoMotionInfoMoving = (TextView) myView.findViewById(R.id.txtIcoMotionInfoMoving);

            // Three cases: a device (joined, or a join waiting for acceptance), an invitation with
            // no device yet, or a contact with neither.
            if (item.device != null) {
                // A device whose inviteCode is set is a join still waiting for acceptance.
                if (item.inviteCode == null) {
                    txtDevicePrivate.setVisibility(View.GONE);
                    if (item.lastCommsTime != null) {
                        app.setViewBackground(rlSelectMemberIcon, getLastSeenIcon(item.lastCommsTime));

                        if (showTimeAgo) {
                            // Uses compactLastComms, not compactText, to choose long or short
                            // form.
                            txtIcoLastComms.setText(!mainScreen.compactLastComms && !isPrivateView
                                    ? String.format("%s", clock.timeAgoLong(item.lastCommsTime))
                                    : String.format("%s", clock.timeAgoShort(item.lastCommsTime)));
                        } else {
                            txtIcoLastComms.setText(String.format("%s",
                                    clock.formatDate(item.lastCommsTime, "?????")));
                        }
                    }
                    // Without a heartbeat, all health rows are hidden.
                    if (item.heartbeatTime != null) {
                        final int colOK = app.getAgeColor( item.heartbeatTime);

                        String S2;
                        if (showTimeAgo) {
                            S2 = !mainScreen.compactText && !isPrivateView
                                    ? String.format("%s", clock.timeAgoLong(item.heartbeatTime))
                                    : String.format("%s", clock.timeAgoShort(item.heartbeatTime));
                        } else {
                            S2 = String.format("%s", clock.formatDateTime(item.heartbeatTime, "??:??", "HH:mm", "MMM dd"));
                        }
                        txtIcoHeartbeat.setText( S2
                        );

                        {
                            if (  mainScreen.simpleUi && !isPrivateView) {
                                S2 = "";
                            } else {
                                S2 = buildDetailText(
                                        item.battery
                                        ,mainScreen.compactText
                                        || isPrivateView
                                );
                            }
                            txtIcoBatInfo.setText(S2
                            );

                            // battery.iconIndex must be a valid index into batteryIcons. An
                            // out-of-range value throws, and the catch skips the rest of the
                            // render.
                            Drawable dwLogIcon = app.icons.batteryIcons[item.battery.iconIndex];
                            txtIcoBatInfo.setCompoundDrawablesWithIntrinsicBounds( dwLogIcon, null, null, null);
                            txtIcoBatInfo2.setCompoundDrawablesWithIntrinsicBounds( dwLogIcon, null, null, null);
                        }

                        {
                            // strip surrounding quotes from the network name
                            String netInfoStr = item.network.networkName.trim();
                            // Removes one leading and one trailing double quote. For example,
                            // "\"HomeNet\"" becomes HomeNet. network and networkName must be
                            // non-null whenever heartbeatTime is set.
                            if (netInfoStr.startsWith("\""))
                                netInfoStr = netInfoStr.replaceFirst("\"", "");
                            if (netInfoStr.endsWith("\""))
                                netInfoStr = netInfoStr.substring(0, netInfoStr.length() - 1);

                            // Type 1 is shown as Wi-Fi and typeNames is indexed by type. In
                            // compact or private view a literal "null" in the name is shown as
                            // "WIFI".
                            if (item.network.type == 1) {
                                if (  mainScreen.compactText
                                   || isPrivateView) {
                                    S2 = String.format("%s",
                                                    netInfoStr.replace("null", "WIFI"));
                                } else {
                                    S2 = String.format("%s %s",
                                            netInfoStr,
                                            item.network.typeNames[
                                                item.network.type]);
                                }
                                txtIcoWifiInfo.setText(S2);
                                txtIcoWifiInfo.setVisibility(View.VISIBLE);
                                txtIcoNetInfo.setVisibility(View.GONE);

                                txtIcoWifiInfo2.setVisibility(View.VISIBLE);
                                txtIcoNetInfo2.setVisibility(View.GONE);
                            } else {
                                if (  mainScreen.compactText
                                        || isPrivateView) {
                                    S2 = String.format("%s",
                                            item.network.operatorName
                                    );
                                } else {
                                    S2 = String.format("%s %s",
                                            netInfoStr,
                                            item.network.operatorName
                                    );
                                }
                                txtIcoNetInfo.setText(S2);
                                txtIcoNetInfo.setVisibility(View.VISIBLE);
                                txtIcoWifiInfo.setVisibility(View.GONE);

                                txtIcoNetInfo2.setVisibility(View.VISIBLE);
                                txtIcoWifiInfo2.setVisibility(View.GONE);
                            }

                            {
                                // Screen state is matched by suffix, "ON" first and then "OFF".
                                // The own device is always shown as screen-on even when it reports
                                // OFF. Any other value hides both views.
                                String alarmCode = ((String) firstNonNull(item.member.screenState,"")).trim();
                                if (alarmCode.endsWith("ON")) {
                                    txtIcoScreenOn.setVisibility( View.VISIBLE
                                    );
                                    txtIcoScreenOff.setVisibility(View.GONE
                                    );
                                } else if (alarmCode.endsWith("OFF")) {
                                    if (item.isMe) {
                                        txtIcoScreenOn.setVisibility( View.VISIBLE
                                        );
                                        txtIcoScreenOff.setVisibility(View.GONE
                                        );
                                    } else {
                                        txtIcoScreenOn.setVisibility( View.GONE
                                        );
                                        txtIcoScreenOff.setVisibility(View.VISIBLE
                                        );
                                    }
                                } else {
                                    txtIcoScreenOn.setVisibility(View.GONE
                                    );
                                    txtIcoScreenOff.setVisibility(View.GONE
                                    );
                                }
                            }

                        }

                        // motion status
                        if (item.motion.isUnknown) {
                            if (mainScreen.simpleUi && !isPrivateView) {
                                txtIcoMotionInfoUnknown.setText("");
                            } else {
                                txtIcoMotionInfoUnknown.setText(!mainScreen.compactText && !isPrivateView
                                        ? item.motion.unknownText
                                        : item.motion.unknownText.replace(" motion\n", " "));
                            }
                            txtIcoMotionInfoUnknown.setTextColor(colOK);
                            txtIcoMotionInfoUnknown.setVisibility(View.VISIBLE);
                            txtIcoMotionInfoMoving.setVisibility(View.GONE);
                            txtIcoMotionInfoStill.setVisibility(View.GONE);
                            txtIcoMotionInfo.setVisibility(View.GONE);
                        } else if (item.motion.isStill) {
                            StringBuilder builder = new StringBuilder();
                            if (!mainScreen.simpleUi || isPrivateView) {
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append(item.motion.stateText);
                                    builder.append(" ");
                                }
                                if (showTimeAgo) {
                                    builder.append(!mainScreen.compactText && !isPrivateView
                                            ? clock.durationLong(item.motion.sinceTime, item.heartbeatTime)
                                            : clock.durationShort(item.motion.sinceTime, item.heartbeatTime));
                                } else {
                                    Long sinceTime = item.motion.sinceTime;
                                    // A null sinceTime leaves the time out of the still text.
                                    if (sinceTime != null) {
                                        builder.append(clock.formatDateTime(sinceTime, "??:??", "HH:mm", "MMM dd"));
                                    }
                                }
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append("\n");
                                    builder.append(item.motion.detailText);
                                }
                            }
                            txtIcoMotionInfoStill.setText(builder.toString());
                            txtIcoMotionInfoStill.setTextColor(colOK);
                            txtIcoMotionInfoStill.setVisibility(View.VISIBLE);
                            txtIcoMotionInfoMoving.setVisibility(View.GONE);
                            txtIcoMotionInfoUnknown.setVisibility(View.GONE);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            if (!mainScreen.simpleUi || isPrivateView) {
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append(item.motion.stateText);
                                    builder.append(" ");
                                }
                                builder.append(showTimeAgo
                                        ? !mainScreen.compactText && !isPrivateView
                                                ? clock.durationLong(item.motion.sinceTime, item.heartbeatTime)
                                                : clock.durationShort(item.motion.sinceTime, item.heartbeatTime)
                                        : clock.formatDateTime(item.motion.sinceTime, "??:??", "HH:mm", "MMM dd"));
                                if (!mainScreen.compactText && !isPrivateView) {
                                    builder.append("\n");
                                    builder.append(item.motion.detailText);
                                }
                            }
                            txtIcoMotionInfoMoving.setText(builder.toString());
                            txtIcoMotionInfoMoving.setTextColor(colOK);
                            txtIcoMotionInfoMoving.setVisibility(View.VISIBLE);
                            txtIcoMotionInfoStill.setVisibility(View.GONE);
                            txtIcoMotionInfoUnknown.setVisibility(View.GONE);
                        }

                        txtIcoMotionInfo.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);
                        txtIcoMotionInfo2.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);

                        // This runs after the motion-state branch above and hides all three state
                        // views whatever that branch chose. Only the summary line and its compact
                        // twin can stay visible.
                        txtIcoMotionInfoStill.setVisibility(View.GONE);
                        txtIcoMotionInfoMoving.setVisibility(View.GONE);
                        txtIcoMotionInfoUnknown.setVisibility(View.GONE);

                        txtIcoMotionInfo.setTextColor(colOK);

                        StringBuilder motionText = new StringBuilder()
                                .append(item.motionLabels.getLabel(item.motion.activityType)).append("\n");
                        String motionTime;
                        if (showTimeAgo) {
                            motionTime = clock.timeAgoShort(item.motion.updateTime);
                        } else {
                            motionTime = clock.formatDate(item.motion.updateTime, "");
                        }
                        txtIcoMotionInfo.setText(motionText.append(motionTime).toString());

                        // activityType indexes motionIcons directly and must stay within its
                        // bounds.
                        Drawable dwMotion = app.icons.motionIcons[item.motion.activityType];
                        txtIcoMotionInfo.setCompoundDrawablesWithIntrinsicBounds(dwMotion, null, null, null);
                        txtIcoMotionInfo2.setCompoundDrawablesWithIntrinsicBounds(dwMotion, null, null, null);

                        txtIcoHeartbeat.setTextColor(colOK);
                        txtIcoBatInfo.setTextColor(colOK);
                        txtIcoNetInfo.setTextColor(colOK);
                        txtIcoWifiInfo.setTextColor(colOK);

                        {
                            // Simple UI outside private view blanks the secondary health texts.
                            // preferHeartbeat then picks the heartbeat row over the place row.
                            if (  mainScreen.simpleUi && !isPrivateView) {
                                txtIcoBatInfo2.setText("");
                                txtIcoMotionInfo2.setText("");
                                txtIcoNetInfo2.setText("");
                                txtIcoWifiInfo2.setText("");

                                llIcoNormal2.setVisibility(View.VISIBLE);
                                if (app.preferHeartbeat) {
                                    llPlaceInOut.setVisibility(View.GONE);
                                    txtDeviceDistanceFromMe.setVisibility(View.GONE);

                                    llHeartbeat.setVisibility(View.VISIBLE);
                                    llLOC.setVisibility(View.VISIBLE);

                                    txtIcoBatInfo.setVisibility(View.GONE);
                                    txtIcoMotionInfo.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);
                                    txtIcoNetInfo.setVisibility(View.GONE);
                                    txtIcoWifiInfo.setVisibility(View.GONE);

                                } else {
                                    llPlaceInOut.setVisibility(View.VISIBLE);

                                    llHeartbeat.setVisibility(View.GONE);
                                    llLOC.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llIcoNormal2.setVisibility(View.GONE);
                                llPlaceInOut.setVisibility(View.VISIBLE);

                                llHeartbeat.setVisibility(View.VISIBLE);
                                llLOC.setVisibility(View.VISIBLE);
                                txtIcoBatInfo.setVisibility(item.battery.isAvailable?View.VISIBLE:View.GONE);
                                txtIcoMotionInfo.setVisibility(item.motion.isAvailable?View.VISIBLE:View.GONE);
                            }
                        }
                    } else {
                        txtIcoHeartbeat.setVisibility(View.GONE);
                        txtIcoBatInfo.setVisibility(View.GONE);
                        txtIcoMotionInfo.setVisibility(View.GONE);
                        txtIcoNetInfo.setVisibility(View.GONE);
                        txtIcoWifiInfo.setVisibility(View.GONE);

                        llIcoNormal2.setVisibility(View.GONE);
                    }
                    rlIcoNormal.setVisibility( View.VISIBLE);

                    llIcoPrivate.setVisibility( View.GONE);

                    if (isCompactView) {
                        imgEmojiTile.setVisibility(View.GONE);
                    } else {
                        // The emoji is hidden while SOS shows, and imgEmoji follows the tile.
                        imgEmojiTile.setVisibility(txtSOS.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                    imgEmoji.setVisibility(imgEmojiTile.getVisibility());

                    txtIcoMemberName.setVisibility(View.VISIBLE);
                } else  {
                    // join request still waiting for acceptance
                    app.setViewBackground(rlSelectMemberIcon,
                            ResourcesCompat.getDrawable(resources, R.drawable.phonepink, null));

                    txtIconScreen.setVisibility(( isCompactView
                            || (  mainScreen.simpleUi && !isPrivateView)
                            )?View.GONE:View.VISIBLE);

                    txtIcoMemberName.setVisibility(View.GONE);

                    imgEmojiTile.setVisibility(View.GONE);
                    imgEmoji.setVisibility(imgEmojiTile.getVisibility());

                    llIcoPrivate.setVisibility( View.GONE);

                    rlIcoNormal.setVisibility(View.GONE);

                    llIcoInvite.setVisibility(View.VISIBLE);

                    llIcoJoinWait.setVisibility(View.VISIBLE);

                    txtIcoKeyExpires.setVisibility(View.GONE);

                    txtInviteInstructions.setVisibility(View.GONE);

                    if (txtInviteByEmail != null)
                        txtInviteByEmail.setVisibility(View.GONE);
                    if (txtInviteBySMS != null)
                        txtInviteBySMS.setVisibility(View.GONE);

                    txtInviteKey.setVisibility(View.GONE);
                    txtIcoKeyNotEntered.setVisibility(View.GONE);

                    {
                        // Each pending or invitation render resets mainScreen.waitSeconds to 10.
                        final int waitTimeSeconds = 10;
                        mainScreen.waitSeconds = waitTimeSeconds;

                        String key;
                        String waitText;
                        if (mainScreen.pageState.isDeviceOwner) {
                            waitText = resources.getString(R.string.member_waiting_on_you_to_accept);
                            txtIcoKeyLabel.setVisibility(View.GONE);
                            txtIcoKey.setVisibility(View.GONE);

                            txtIcoKeyEntered.setVisibility( View.GONE);

                            txtIcoJoinConfirm.setText(waitText);

                            txtIcoJoinConfirm.setVisibility(View.VISIBLE);
                        } else {
                            waitText = resources.getString(R.string.member_waiting_on_group_to_accept);
                            txtIcoKeyLabel.setVisibility(View.GONE);
                            txtIcoKey.setVisibility(View.GONE);

                            txtIcoKeyEntered.setText( waitText);
                            txtIcoKeyEntered.setVisibility( View.VISIBLE);

                            txtIcoJoinConfirm.setVisibility(View.GONE);
                        }

                        // "%06d" zero-pads the code to six digits, e.g. 4821 becomes "004821".
                        // txtIcoKey gets the text but stays hidden.
                        key =String.format(app.formatLocale,
                                "%06d",item.inviteCode);
                        txtIcoKey.setText( key);
                    }
                }
            } else if (item.inviteCode != null) {
                app.setViewBackground(rlSelectMemberIcon,
                        ResourcesCompat.getDrawable(resources, R.drawable.panelalphamidr14, null));



                // This value is overwritten on the next line, so in the invitation branch
                // txtIconScreen always ends up GONE.
                txtIconScreen.setVisibility((isCompactView
                                        || (  mainScreen.simpleUi && !isPrivateView)
                                    )?View.GONE:View.VISIBLE);

                txtIconScreen.setVisibility(View.GONE);

                txtIcoMemberName.setVisibility(View.GONE);
                imgEmojiTile.setVisibility(View.GONE);
                imgEmoji.setVisibility(View.GONE);

                llIcoPrivate.setVisibility( View.GONE);

                rlIcoNormal.setVisibility(View.GONE);

                llIcoInvite.setVisibility(View.VISIBLE);

                llIcoObject.setVisibility(View.GONE);
                rlIcoNonDevice.setVisibility(View.VISIBLE);

                llIcoJoinWait.setVisibility(View.GONE);

                String expiryStr;
                // An invitation whose expiry is before now is shown as expired, with its code
                // above the expired text, e.g. "004821\n<expired>".
                if(item.inviteExpiry < clock.nowMillis())
                {
                    // invitation expired
                    txtInviteInstructions.setVisibility(View.GONE);
                    if (txtInviteByEmail != null)
                        txtInviteByEmail.setVisibility(View.GONE);
                    if (txtInviteBySMS != null)
                        txtInviteBySMS.setVisibility(View.GONE);

                    txtInviteKey.setVisibility(View.GONE);
                    txtIcoKeyNotEntered.setVisibility(View.GONE);

                    expiryStr = String.format(app.formatLocale,
                            "%06d\n%s"
                            ,item.inviteCode
                            ,resources.getString(R.string.member_invite_expired)
                    );
                } else {
                    final boolean isNewUserInvite =  (app.inviteNewUser);
                    String s = resources.getString(isNewUserInvite
                            ? R.string.member_new_user
                            : R.string.member_new_member);
                    // A non-empty label other than exactly "Invite" replaces the generic new-user
                    // or new-member wording. A null label would throw.
                    if (item.label.length() > 0) {
                        if (!item.label.equals("Invite")) {
                            s = item.label;
                        }
                    }

                    // The resource text has " %06d" (with its leading space) removed before
                    // formatting, so only the label s is filled in. The code appears separately in
                    // txtInviteKey. If the resource lacks that exact substring, the leftover %06d
                    // meets a String and format throws; the catch then skips the rest of the
                    // render.
                    txtInviteInstructions.setText(
                        String.format(app.formatLocale,
                            resources.getString( R.string.member_waiting_invite_new_member_instructions_code)
                                    .replace(" %06d","")
                            ,s
                    ));

                    txtInviteKey.setText(
                            String.format(app.formatLocale,
                            "%06d"
                          ,item.inviteCode
                    ));

                    txtInviteInstructions.setVisibility(View.VISIBLE);
                    if (txtInviteByEmail != null)
                        txtInviteByEmail.setVisibility(View.VISIBLE);
                    if (txtInviteBySMS != null)
                        txtInviteBySMS.setVisibility(View.VISIBLE);

                    txtInviteKey.setVisibility(View.VISIBLE);
                    txtIcoKeyNotEntered.setVisibility(View.GONE);

                    if (showTimeAgo)
                        expiryStr = String.format("%s %s"
                                ,resources.getString( R.string.yesno_expires)
                                , clock.timeAgoShort(item.inviteExpiry)
                        );
                    else
                        expiryStr = String.format("%s %s"
                                ,resources.getString( R.string.yesno_expires)
                                , clock.formatTime(item.inviteExpiry,"")
                        );
                }

                txtIcoKeyExpires.setText(expiryStr);
                txtIcoKeyExpires.setVisibility(View.VISIBLE);

                final int waitTimeSeconds = 10;
                mainScreen.waitSeconds = waitTimeSeconds;

                txtIcoKeyEntered.setVisibility( View.GONE);

                txtIcoJoinConfirm.setVisibility(View.GONE);

                txtIcoKeyLabel.setVisibility(View.GONE);
                txtIcoKey.setVisibility(View.GONE);

                txtIcoKey.setText(String.format(app.formatLocale,
                        "%06d",item.inviteCode
                ));
            } else {
                TextView txtIcoTel = (TextView)  myView.findViewById(R.id.txtIcoTel);
                TextView txtIcoTelSms = (TextView)  myView.findViewById(R.id.txtIcoTelSms);
                TextView txtIcoTelAndroid = (TextView)  myView.findViewById(R.id.txtIcoTelAndroid);
                TextView txtIcoEmail = (TextView)  myView.findViewById(R.id.txtIcoEmail);
                TextView txtIcoWeb = (TextView)  myView.findViewById(R.id.txtIcoWeb);

                // Android takes precedence over SMS-only, so exactly one of the three phone kinds
                // is true. A null flag throws.
                boolean isTelAndroid = item.member.telAndroid.intValue() != 0;
                boolean isTelSMSOnly = item.member.telSmsOnly.intValue() != 0 && !isTelAndroid;
                boolean isTel = !isTelSMSOnly && !isTelAndroid;

                boolean hasTel = ((String) firstNonNull(item.member.phone,"")).length() > 0;
                boolean hasEmail = ((String) firstNonNull(item.member.email,"")).length() > 0;
                boolean hasWeb = ((String) firstNonNull(item.member.web,"")).length() > 0;

                {
                    txtIcoTel.setVisibility( (hasTel && isTel)?View.VISIBLE:View.GONE);

                    txtIcoTelSms.setVisibility( (hasTel && isTelSMSOnly)?View.VISIBLE:View.GONE);

                    txtIcoTelAndroid.setVisibility((hasTel && isTelAndroid)?View.VISIBLE:View.GONE);

                    txtIcoEmail.setVisibility(hasEmail?View.VISIBLE:View.GONE);

                    txtIcoWeb.setVisibility(hasWeb?View.VISIBLE:View.GONE);
                }

                app.setViewBackground(rlSelectMemberIcon,
                        ResourcesCompat.getDrawable(resources, R.drawable.panelalphamidr14, null));


                txtIconScreen.setVisibility(( isCompactView
                                || (  mainScreen.simpleUi && !isPrivateView)
                        )?View.GONE:View.VISIBLE);

                if (isCompactView) {
                    llIcoObject.setVisibility(View.GONE);

                    txtIcoMemberName.setVisibility(View.GONE);
                    imgEmojiTile.setVisibility(View.GONE);
                } else {
                    llIcoObject.setVisibility(View.VISIBLE);

                    txtIcoMemberName.setVisibility(View.VISIBLE);

                    imgEmojiTile.setVisibility(txtSOS.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                imgEmoji.setVisibility(imgEmojiTile.getVisibility());

                llIcoPrivate.setVisibility(View.GONE);

                rlIcoNormal.setVisibility(View.GONE);

                llIcoInvite.setVisibility(View.GONE);

                rlIcoNonDevice.setVisibility(View.VISIBLE);

                llIcoJoinWait.setVisibility(View.GONE);

                txtInviteInstructions.setVisibility(View.GONE);

                if (txtInviteByEmail != null)
                    txtInviteByEmail.setVisibility(View.GONE);
                if (txtInviteBySMS != null)
                    txtInviteBySMS.setVisibility(View.GONE);

                txtInviteKey.setVisibility(View.GONE);
                txtIcoKeyNotEntered.setVisibility(View.GONE);

                txtIcoKeyExpires.setVisibility(View.GONE);

                txtIcoKeyEntered.setVisibility( View.GONE);

                txtIcoJoinConfirm.setVisibility(View.GONE);

                txtIcoKeyLabel.setVisibility(View.GONE);
                txtIcoKey.setVisibility(View.GONE);
            }



            TextView locationAgeText = (TextView) myView.findViewById(R.id.txtLocInfoAge);

            // status bits that hide battery, activity, network and screen details
            String xText = "";
            // Runs after the health section on purpose: each status bit below swaps the start icon
            // and blanks the text set there. Bit 64 hides battery, 128 activity, 16 network and
            // Wi-Fi, 256 screen state. Moving this block earlier would let the health section
            // write the hidden values back.
            if   (
                    Lev_ThisApplication.hasBit( item.member.statusBits.intValue(), 64)
                    )
            {
                Drawable dw = app.icons.iconPrivateBattery;

                {
                    app.replaceStartDrawable(txtIcoBatInfo,dw);
                    txtIcoBatInfo.setText("");

                    app.replaceStartDrawable(txtIcoBatInfo2,dw);
                    txtIcoBatInfo2.setText("");
                }

            }
            if   (
                        Lev_ThisApplication.hasBit( item.member.statusBits.intValue(), 128)
                    )

            {
                Drawable dw = app.icons.iconPrivateMotion;
                {
                    app.replaceStartDrawable(txtIcoMotionInfo,dw);
                    txtIcoMotionInfo.setText("");

                    app.replaceStartDrawable(txtIcoMotionInfo2,dw);
                    txtIcoMotionInfo2.setText("");
                }
            }

            if   (
                    Lev_ThisApplication.hasBit( item.member.statusBits.intValue(), 16)
                    )
            {
                Drawable dw = app.icons.iconPrivateNet;
                {
                    app.replaceStartDrawable(txtIcoNetInfo,dw);
                    txtIcoNetInfo.setText("");

                    app.replaceStartDrawable(txtIcoWifiInfo,dw);
                    txtIcoWifiInfo.setText("");

                    {
                        app.replaceStartDrawable(txtIcoNetInfo2,dw);
                        txtIcoNetInfo2.setText("");

                        app.replaceStartDrawable(txtIcoWifiInfo2,dw);
                        txtIcoWifiInfo2.setText("");
                    }
                }
            }
            if   (
                    Lev_ThisApplication.hasBit( item.member.statusBits.intValue(), 256)
                    )
            {
                Drawable dw = app.icons.iconPrivateScreen;
                {
                    app.replaceStartDrawable(txtIcoScreenOn,dw);
                    txtIcoScreenOn.setText("");

                    app.replaceStartDrawable(txtIcoScreenOff,dw);
                    txtIcoScreenOff.setText("");

                }
            }



            // A network name beginning with five asterisks marks the location as masked. A null
            // network counts as not masked.
            boolean isMockLat = item.network == null?false:((String) firstNonNull(item.network.networkName,"")).trim().startsWith("*****");



            // Bit 4 or a masked network name hides all location detail. llGPS and llPlaceInOut
            // become INVISIBLE rather than GONE, so they keep their space. This also overrides the
            // llPlaceInOut visibility set in the health section.
            if (Lev_ThisApplication.hasBit( item.member.statusBits.intValue(), 4)
                    || isMockLat
                    ) {
                txtLocationPrivate.setVisibility(View.VISIBLE);
                if (item.heartbeatTime != null) {
                    txtLocationPrivate.setTextColor(app.getAgeColor(item.heartbeatTime));
                }

                String tag = resources.getString(R.string.member_location);
                if (isMockLat) {
                    tag = resources.getString(R.string.group_menu_location_consent_denied);
                }
                txtLocationPrivate.setText(tag);

                txtDeviceDistanceFromMe.setVisibility(View.GONE);

                locationAgeText.setVisibility(View.GONE);

                llGPS.setVisibility( View.INVISIBLE);
                llPlaceInOut.setVisibility( View.INVISIBLE);
            } else {
                txtLocationPrivate.setVisibility(View.GONE);

                TextView tvTimeDurationText = (TextView) myView.findViewById(R.id.txtLocInfoNet);
                TextView txtLocInfoGps = (TextView) myView.findViewById(R.id.txtLocInfoGps);


                String durationText = lInfo.getAgeText(showTimeAgo, mainScreen.compactText || isPrivateView);

                // Ages that getAgeText reports as "Invalid…" are shown as the no-track-data text.
                if (durationText.startsWith("Invalid")) {
                    durationText = resources.getString(R.string.map_no_track_data);
                }
                tvTimeDurationText.setVisibility(View.GONE);
                txtLocInfoGps.setVisibility(View.GONE);

                locationAgeText.setText(durationText);
                locationAgeText.setTextColor(app.getAgeColor(lInfo.time));

                TextView txtLocAccuracyBest = (TextView) myView.findViewById(R.id.txtLocAccuracyBest);
                TextView txtLocAccuracyOk = (TextView) myView.findViewById(R.id.txtLocAccuracyOk);
                TextView txtLocAccuracyPoor = (TextView) myView.findViewById(R.id.txtLocAccuracyPoor);
                TextView txtLocAccuracyNone = (TextView) myView.findViewById(R.id.txtLocAccuracyNone);

                // 999999 stands in for "no accuracy reported". It always falls into the None
                // bucket, with an empty xText.
                int gpsAccuracy = 999999;
                if (lInfo.accuracy != null) {
                    gpsAccuracy = lInfo.accuracy.intValue();
                    if (mainScreen.compactText || isPrivateView) {
                        xText = app.formatAccuracy(resources,"%d%s", gpsAccuracy);
                    } else {
                        xText = app.formatAccuracy(resources,"+/-\n%d%s",gpsAccuracy);
                    }
                }


                // Buckets are under 18, under 43 and under 83, with everything else in None. For
                // example, 30 goes to Ok and 83 goes to None. Exactly one of the four views is
                // left visible.
                if (gpsAccuracy < 18) {
                    txtLocAccuracyBest.setText(xText);
                    txtLocAccuracyBest.setTextColor(
                            app.getAgeColor(lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.VISIBLE);
                    txtLocAccuracyOk.setVisibility(View.GONE);
                    txtLocAccuracyPoor.setVisibility(View.GONE);
                    txtLocAccuracyNone.setVisibility(View.GONE);
                } else if (gpsAccuracy < 43) {
                    txtLocAccuracyOk.setText(xText);
                    txtLocAccuracyOk.setTextColor( app.getAgeColor(
                            lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.GONE);
                    txtLocAccuracyOk.setVisibility(View.VISIBLE);
                    txtLocAccuracyPoor.setVisibility(View.GONE);
                    txtLocAccuracyNone.setVisibility(View.GONE);
                } else if (gpsAccuracy < 83) {
                    txtLocAccuracyPoor.setText(xText);
                    txtLocAccuracyPoor.setTextColor(
                            app.getAgeColor(lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.GONE);
                    txtLocAccuracyOk.setVisibility(View.GONE);
                    txtLocAccuracyPoor.setVisibility(View.VISIBLE);
                    txtLocAccuracyNone.setVisibility(View.GONE);
                } else {
                    txtLocAccuracyNone.setText(xText);
                    txtLocAccuracyNone.setTextColor( app.getAgeColor(
                            lInfo.time));

                    txtLocAccuracyBest.setVisibility(View.GONE);
                    txtLocAccuracyOk.setVisibility(View.GONE);
                    txtLocAccuracyPoor.setVisibility(View.GONE);
                    txtLocAccuracyNone.setVisibility(View.VISIBLE);
                }



                TextView txtSpeedInfo    = (TextView) myView.findViewById(R.id.txtSpeedInfo);
                TextView txtParkedInfo = (TextView) myView.findViewById(R.id.txtParkedInfo);

                // null isParked hides both views. false shows the speed when one is known. true
                // shows how long the member has been parked.
                if(lInfo.isParked == null) {
                    txtSpeedInfo.setVisibility(View.GONE);
                    txtParkedInfo.setVisibility(View.GONE);
                } else if(!lInfo.isParked) {
                    if(lInfo.speed == null) {
                        txtSpeedInfo.setVisibility(View.GONE);
                        txtParkedInfo.setVisibility(View.GONE);
                    } else {
                        txtSpeedInfo.setVisibility(View.VISIBLE);
                        txtParkedInfo.setVisibility(View.GONE);

                        {
                            Double speedMPS = lInfo.speed;
                            // Speed arrives in m/s. intValue truncates, so 10 m/s shows 36 km/h or
                            // 22 mph (from 22.37).
                            Double speedKMPH = speedMPS * 3.6;
                            Double speedMPH = speedMPS * 2.23694;

                            String speedText;
                            if (app.useMetricSpeed) {
                                if (mainScreen.compactText || isPrivateView) {
                                    speedText = String.format(app.formatLocale, "%d%s",speedKMPH.intValue(), resources.getString(R.string.units_speed_kmph));
                                } else {
                                    speedText = String.format(app.formatLocale, "%d\n%s",speedKMPH.intValue(), resources.getString(R.string.units_speed_kmph));
                                }
                            } else {
                                if (mainScreen.compactText || isPrivateView) {
                                    speedText = String.format(app.formatLocale,"%d%s",speedMPH.intValue(), resources.getString(R.string.units_speed_mph));
                                } else {
                                    speedText = String.format(app.formatLocale,"%d\n%s",speedMPH.intValue(), resources.getString(R.string.units_speed_mph));
                                }
                            }
                            txtSpeedInfo.setText(speedText);
                            txtSpeedInfo.setTextColor(app.getAgeColor( lInfo.time));
                        }
                    }
                } else {
                    txtSpeedInfo.setVisibility(View.GONE);
                    txtParkedInfo.setVisibility(View.VISIBLE);
                    txtParkedInfo.setTextColor(app.getAgeColor(lInfo.time));
                    String parkedStr ;
                    if (showTimeAgo) {
                        if (!mainScreen.compactText && !isPrivateView) {
                            parkedStr = String.format("%s", clock.durationLong(lInfo.parkedSince,
                                    lInfo.time));
                        } else {
                            parkedStr = String.format("%s", clock.durationShort(lInfo.parkedSince,
                                    lInfo.time));
                        }
                    } else  {
                        if (mainScreen.compactText || isPrivateView) {
                            parkedStr = String.format("%s", clock.formatDateTime(lInfo.parkedSince,
                                    "??:??","HH:mm","MMM dd"));
                        } else {
                            // The full form puts the day on a second line under the month.
                            parkedStr = String.format("%s", clock.formatDateTime(lInfo.parkedSince,
                                    "??:??","HH:mm","MMM\ndd"));
                        }
                    }
                    txtParkedInfo.setText(parkedStr);
                }

                TextView txtPlacePrivate = (TextView)  myView.findViewById(R.id.txtPlacePrivate);
                TextView txtEntryIcon = (TextView)  myView.findViewById(R.id.txtEntryIcon);
                TextView txtExitIcon = (TextView)  myView.findViewById(R.id.txtExitIcon);
                TextView txtGotoIcon = (TextView)  myView.findViewById(R.id.txtGotoIcon);

                TextView txtEntryInfo = (TextView)  myView.findViewById(R.id.txtEntryInfo);
                // Entry, exit and goto texts are built before visibility is decided, so all three
                // places must be non-null.
                txtEntryInfo.setText(  item.entryPlace.describe(
                        showTimeAgo
                , mainScreen.compactText || isPrivateView
                ));
                txtEntryInfo.setTextColor(app.getAgeColor( lInfo.time));

                TextView txtExitInfo = (TextView)  myView.findViewById(R.id.txtExitInfo);
                txtExitInfo.setText(  item.exitPlace.describe(
                         showTimeAgo
                        , mainScreen.compactText || isPrivateView
                ));
                txtExitInfo.setTextColor(app.getAgeColor(lInfo.time));

                TextView txtGotoInfo = (TextView)  myView.findViewById(R.id.txtGotoInfo);
                txtGotoInfo.setText(  item.gotoPlace.describeGoto(
                         showTimeAgo
                        , mainScreen.compactText || isPrivateView
                        , resources
                ));
                txtGotoInfo.setTextColor(app.getAgeColor(lInfo.time));


                // Bit 8 hides place info. Otherwise placeState 2 shows goto, 1 entry and 0 exit.
                // Any other value hides everything, but keeps the exit icon's space with
                // INVISIBLE.
                if       (Lev_ThisApplication.hasBit( item.member.statusBits.intValue(), 8)) {
                    txtPlacePrivate.setVisibility( View.VISIBLE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.GONE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility( View.GONE);
                } else if(item.member.placeState.longValue() == 2L) {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.GONE);
                    txtGotoIcon.setVisibility( View.VISIBLE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility(View.VISIBLE);
                } else if(item.member.placeState.longValue() == 1L) {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.VISIBLE);
                    txtExitIcon.setVisibility( View.GONE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.VISIBLE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility(View.GONE);
                } else if(item.member.placeState.longValue() == 0L) {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.VISIBLE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.VISIBLE);
                    txtGotoInfo.setVisibility(View.GONE);
                } else {
                    txtPlacePrivate.setVisibility( View.GONE);

                    txtEntryIcon.setVisibility( View.GONE);
                    txtExitIcon.setVisibility( View.INVISIBLE);
                    txtGotoIcon.setVisibility( View.GONE);

                    txtEntryInfo.setVisibility( View.GONE);
                    txtExitInfo.setVisibility( View.GONE);
                    txtGotoInfo.setVisibility( View.GONE);
                }
            }

            // equals is called on selfLog's key, so a null item.deviceKey simply fails to match; a
            // null selfLog.deviceKey would throw. On a match the item's keys and ids are copied
            // into selfLog.
            if (app.selfLog.deviceKey.equals(
                    item.deviceKey
            )) {
                app.selfLog.memberKey = item.memberKey;
                app.selfLog.memberId = item.memberId;
                app.selfLog.groupId = item.groupId;
                app.selfLog.accountId = item.accountId;

                app.selfLog.groupKey = item.groupKey;

                // Only the first matching own item is kept. This is a static field, so it is
                // shared across all instances and is never replaced here once set.
                if(null == selectedMember) {
                    selectedMember = item;
                }
            }
        } catch (Exception ex) {
            app.logError(GARP, ex);
        }
        return myView;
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
            // The name PatientsAddMemberClickListener uses for addMemberButton.
            public ToggleButton mbPatientsAddMember;

            public PatientsSection(final ViewGroup parent, final LevActivity_Main.PageState activity) {
                final String TAG = String.format("%s.GroupSectionPatients: ", "MemberIconsGrid");

                // This resource title is replaced further down by the open header's text, so title
                // ends up holding what the layout shows.
                title = resources.getString(R.string.section_patients);
                this.activity = activity;
                this.parentView = parent;

                final int appWidth = app.getScreenWidth();

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionPatients);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new PatientsSectionToggleListener(this, DialogFactory.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionPatientsDetail);
                detailLayout.setOnClickListener(new PlaceholderClickListener(this, DialogFactory.this));
                detailLayout.setVisibility(View.GONE);

                memberGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionPatients);
                content = memberGrid;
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
                backButton.setOnClickListener(new PatientsBackClickListener(this, DialogFactory.this, TAG));

                addMemberButton = (ToggleButton) parentView.findViewById(R.id.tbPatientsAddMember);
                mbPatientsAddMember = addMemberButton;
                addMemberButton.setVisibility((app.restrictedMode) ? View.GONE : View.VISIBLE);
                addMemberButton.setOnClickListener(new PatientsAddMemberClickListener(this, DialogFactory.this, TAG));
                // This second setting decides the final visibility: the button shows only when
                // members may be added and restricted mode is off.
                addMemberButton.setVisibility((activity.canAddMembers && !app.restrictedMode) ? View.VISIBLE : View.GONE);

                // Visibility is not set here, so the sort button keeps whatever state the layout
                // gave it.
                sortButton = (ToggleButton) parentView.findViewById(R.id.tbPatientsSort);
                sortButton.setOnClickListener(new PatientsSortClickListener(this, DialogFactory.this, TAG));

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
                activity.fragment.setSectionsExpanded(true);
                activity.fragment.refreshSections();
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

                final int appWidth = app.getScreenWidth();

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionFavourites);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new FavouritesToggleListener(this, DialogFactory.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionFavouritesDetail);
                detailLayout.setOnClickListener(new FavouritesNoOpClickListener(this, DialogFactory.this));
                detailLayout.setVisibility(View.GONE);

                memberGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionFavourites);
                content = memberGrid;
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
                activity.fragment.setSectionsExpanded(true);
                activity.fragment.refreshSections();
                updateHeader();

                // Favourites are refreshed after the section state, so the refresh runs with this
                // section already marked expanded.
                activity.fragment.refreshFavourites();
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

                final int appWidth = app.getScreenWidth();

                headerLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionContacts);
                headerLayout.setVisibility(View.GONE);
                headerLayout.setOnClickListener(new ContactsSectionClickListener(this, DialogFactory.this, TAG));
                // The long click is handled separately from the plain click on the same header.
                headerLayout.setOnLongClickListener(new ContactsLongClickListener(this, DialogFactory.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionContactsDetail);
                detailLayout.setOnClickListener(new NoOpClickListener3(this, DialogFactory.this));
                detailLayout.setVisibility(View.GONE);

                memberGrid = (GridLayout) parentView.findViewById(R.id.gridGroupSectionContacts);
                content = memberGrid;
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
                backButton.setOnClickListener(new ContactsBackListener(this, DialogFactory.this, TAG));

                addMemberButton = (ToggleButton) parentView.findViewById(R.id.tbContactsAddMember);
                addMemberButton.setVisibility((app.restrictedMode) ? View.GONE : View.VISIBLE);
                addMemberButton.setOnClickListener(new AddMemberClickListener2(this, DialogFactory.this, TAG));
                // The final visibility requires both add permission and restricted mode off.
                addMemberButton.setVisibility((activity.canAddMembers && !app.restrictedMode) ? View.VISIBLE : View.GONE);

                sortButton = (ToggleButton) parentView.findViewById(R.id.tbContactsSort);
                sortButton.setOnClickListener(new ContactsSortClickListener(this, DialogFactory.this, TAG));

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
                activity.fragment.setSectionsExpanded(true);
                activity.fragment.refreshSections();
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
                headerLayout.setOnClickListener(new GroupSectionEmojiClickListener(this, DialogFactory.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionEmojiDetail);
                detailLayout.setOnClickListener(new NoOpGroupClickListener(this, DialogFactory.this));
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
                    PageFragment action = activity.fragment;
                    if (action != null) {
                        DialogFactory sections = action.groupSections;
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

                                final ImageCatalog s = DialogFactory.this.app.iconSet;
                                final Drawable d = s.getDrawable("emoji_unknown_blue_pad_48", R.drawable.emoji_unknown_blue_pad_48);
                                openIcon.setImageDrawable(d);
                                return;
                            }

                            // The closed header shows the tile for the item's status emoji, and
                            // the open icon shows the plain emoji.
                            closedIcon.setImageDrawable(app.iconSet.getEmojiTile(appState.status.emoji));

                            final ImageCatalog s = DialogFactory.this.app.iconSet;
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
                headerLayout.setOnClickListener(new SectionMessagingClickListener(this, DialogFactory.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionMessagingDetail);
                detailLayout.setOnClickListener(new BlankClickListener(this, DialogFactory.this));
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
                headerLayout.setOnClickListener(new GroupMapClickListener(this, DialogFactory.this, TAG));
                headerLayout.setOnLongClickListener(new GroupMapLongClickListener(this, DialogFactory.this, TAG));

                detailLayout = (LinearLayout) parentView.findViewById(R.id.llGroupSectionMapDetail);
                detailLayout.setOnClickListener(new EmptyDialogClickListener(this, DialogFactory.this));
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

}// end class
