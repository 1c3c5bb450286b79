package com.torrenia.mobility.levmobility;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.gridlayout.widget.GridLayout;

import app.ui.LogoHeader;

@SuppressWarnings({"ConstantConditions", "unused"})
public class DialogFactory
{
    // Prefix used to build each method's log signature.
    final static String TAG = "MemberIconsGrid";
    // Static, so the value is shared by every DialogFactory instance.
    public static Lev_ThisApplication.GroupSession selectedMember;
    public Lev_ThisApplication.GroupSession appState;
    public final Context context;
    public final Lev_ThisApplication app;
    public final AppConfig.AppPreferences clock;
    public int columnCount;
    public int cellWidth, cellHeight, cellWidth2, cellHeight2;
    public ActionState mainScreen;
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
    public View rootView;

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
                && alertItem.header.getVisibility() == GONE
                && batteryItem.header.getVisibility() == GONE
                && bikeTile.header.getVisibility() == GONE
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
            if(rootView == null || app.groupStore.itemGroups == null){
                return;
            }

            GroupData.ItemGroups pu = app.groupStore.itemGroups;
            rsSet.moveToFirst();
            rsSet.getColumnCount();
            // get size of recordset
            GroupData.ItemGroups.GroupItem pur;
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
            app.logException(SIGNATURE, e, null);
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
            if(batteryItem.header.getVisibility() == VISIBLE) {
                batteryItem.parentView.addView(batteryItem.header);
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
            if (bikeTile.header.getVisibility() == VISIBLE) {
                bikeTile.parentView.addView(bikeTile.header);
            }
            if (cellularItem.header.getVisibility() == VISIBLE) {
                cellularItem.container.addView(cellularItem.header);
            }
            if (locationTile.header.getVisibility() == VISIBLE) {
                locationTile.root.addView(locationTile.header);
            }
            if (alertItem.header.getVisibility() == VISIBLE) {
                alertItem.parentView.addView(alertItem.header);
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
            if (bikeTile.header.getVisibility() == VISIBLE) {
                bikeTile.parentView.addView(bikeTile.header);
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
            if (alertItem.header.getVisibility() == VISIBLE) {
                alertItem.parentView.addView(alertItem.header);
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
        alarmTile.host.setViewWidth(alarmTile.header, MATCH_PARENT);
        alarmTile.expanded = false;
        alarmTile.updateHeader();
        sectionS.sectionLayout.setVisibility(VISIBLE);
        sectionS.detailLayout.setVisibility(GONE);
        sectionS.host.setViewSize(sectionS.sectionLayout, sectionS.host.cellWidth, sectionS.host.cellHeight);
        sectionS.host.setViewHeight(sectionS.headerClosedLayout,
                MATCH_PARENT);
        sectionS.host.setViewHeight(sectionS.unackAlertClosedLayout,MATCH_PARENT);
        sectionS.host.setViewHeight(sectionS.unackClosedLayout,MATCH_PARENT);
        sectionS.expanded = false;
        // removeAllViewsInLayout does not request a layout pass, which is why invalidate follows.
        sectionS.eventsLayout.removeAllViewsInLayout();
        sectionS.eventsLayout.invalidate();
        sectionS.updateHeaderVisibility();
        sectionT.header.setVisibility(VISIBLE);
        sectionT.detail.setVisibility(GONE);
        sectionT.host.setViewSize(sectionT.header, sectionT.host.cellWidth, sectionT.host.cellHeight);
        sectionT.host.setViewHeight(sectionT.closedHeader,
                MATCH_PARENT);
        sectionT.host.setViewHeight(sectionT.unackAlertHeader,MATCH_PARENT);
        sectionT.host.setViewHeight(sectionT.unackHeader,MATCH_PARENT);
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
        logSection.host.setViewSize(logSection.headerLayout, logSection.host.cellWidth2, logSection.host.cellHeight2);
        logSection.host.setViewHeight(logSection.closedHeader,
                MATCH_PARENT);
        logSection.expanded = false;
        logSection.toggleDetail();
        // cellularItem, locationTile and alertItem start hidden after a reset and are not resized.
        cellularItem.header.setVisibility(GONE);
        cellularItem.expanded = false;
        locationTile.header.setVisibility(GONE);
        locationTile.expanded = false;
        historyTile.header.setVisibility(VISIBLE);
        historyTile.detailLayout.setVisibility(GONE);
        historyTile.host.setViewSize(historyTile.header, historyTile.host.cellWidth, historyTile.host.cellHeight);
        historyTile.host.setViewHeight(historyTile.headerClosed, MATCH_PARENT);
        historyTile.expanded = false;
        historyTile.webGrid.removeAllViewsInLayout();
        historyTile.toggleHeader();
        deviceSection.header.setVisibility(VISIBLE);
        deviceSection.detailLayout.setVisibility(GONE);
        deviceSection.host.setViewSize(deviceSection.header, deviceSection.host.cellWidth, deviceSection.host.cellHeight);
        deviceSection.host.setViewHeight(deviceSection.headerClosed,
                MATCH_PARENT);
        deviceSection.gotoMode = false;
        deviceSection.storyMode = false;
        deviceSection.expanded = false;
        deviceSection.renderMenuButtons();
        sectionI.headerLayout.setVisibility(VISIBLE);
        sectionI.detailLayout.setVisibility(GONE);
        sectionI.host.setViewSize(sectionI.headerLayout, sectionI.host.cellWidth, sectionI.host.cellHeight);
        sectionI.host.setViewHeight(sectionI.closedHeader,
                MATCH_PARENT);
        sectionI.expanded = false;
        sectionI.toggleDetail();
        accessSection.headerLayout.setVisibility(VISIBLE);
        accessSection.detailLayout.setVisibility(GONE);
        accessSection.host.setViewSize(accessSection.headerLayout, accessSection.host.cellWidth2, accessSection.host.cellHeight2);
        accessSection.host.setViewHeight(accessSection.closedHeader, MATCH_PARENT);
        accessSection.host.setViewHeight(accessSection.closedBody, MATCH_PARENT);
        accessSection.expanded = false;
        accessSection.toggleDetail();
        alertItem.header.setVisibility(GONE);
        alertItem.expanded = false;
        batteryItem.header.setVisibility(VISIBLE);
        batteryItem.detailLayout.setVisibility(GONE);
        batteryItem.host.setViewSize(batteryItem.header, batteryItem.host.cellWidth, batteryItem.host.cellHeight );
        batteryItem.host.setViewHeight(batteryItem.headerClosed,
                MATCH_PARENT);
        batteryItem.expanded = false;
        batteryItem.memberGrid.removeAllViewsInLayout();
        batteryItem.refreshVisibility();
        bikeTile.header.setVisibility(VISIBLE);
        bikeTile.detailLayout.setVisibility(GONE);
        bikeTile.host.setViewSize(bikeTile.header,
                bikeTile.host.cellWidth, bikeTile.host.cellHeight);
        bikeTile.host.setViewHeight( bikeTile.headerClosed, MATCH_PARENT);
        bikeTile.expanded = false;
        bikeTile.memberGrid.removeAllViewsInLayout();
        bikeTile.refreshVisibility();
        locationItem.headerLayout.setVisibility(VISIBLE);
        locationItem.contentLayout.setVisibility(GONE);
        locationItem.host.setViewSize(locationItem.headerLayout,
                locationItem.host.cellWidth, locationItem.host.cellHeight);
        locationItem.host.setViewHeight(locationItem.footerLayout, MATCH_PARENT);
        locationItem.expanded = false;
        locationItem.deviceGrid.removeAllViewsInLayout();
        locationItem.personalList.removeAllViewsInLayout();
        locationItem.packageList.removeAllViewsInLayout();
        locationItem.sectionGrid.removeAllViewsInLayout();
        locationItem.updateSectionVisibility();
        sectionA.header.setVisibility(VISIBLE);
        sectionA.detail.setVisibility(GONE);
        sectionA.host.setViewSize(sectionA.header,
                sectionA.host.cellWidth, sectionA.host.cellHeight);
        sectionA.host.setViewHeight(sectionA.headerClosed, MATCH_PARENT);
        sectionA.expanded = false;
        sectionA.membersGrid.removeAllViewsInLayout();
        sectionA.updateVisibility();
        sectionL.extraLayout.setVisibility(GONE);
        sectionL.host.setViewSize(sectionL.headerLayout, sectionL.host.cellWidth2, sectionL.host.cellHeight2);
        sectionL.host.setViewHeight(sectionL.avatarLayout,MATCH_PARENT);
        sectionL.host.setViewHeight(sectionL.secondaryLabel,MATCH_PARENT);
        sectionL.headerLayout.setVisibility(VISIBLE);
        sectionL.expanded = false;
        sectionL.gridLayout.removeAllViewsInLayout();
        sectionL.refreshVisibility();
        // Exactly one of the menu tile and the links tile is left visible, chosen by
        // showLinksSection. The other is set to GONE and not expanded.
        if(app.showLinksSection){
            actionItem.menuLayout.setVisibility(GONE);
            actionItem.expanded = false;
            personalTabToggle.linksLayout.setVisibility(VISIBLE);
            personalTabToggle.linksDetailLayout.setVisibility(GONE);
            personalTabToggle.host.setViewSize(
                    personalTabToggle.linksLayout,
                    personalTabToggle.host.cellWidth, personalTabToggle.host.cellHeight);
            personalTabToggle.host.setViewHeight(
                    personalTabToggle.linksHeaderClosed,
                    MATCH_PARENT);
            personalTabToggle.expanded = false;
            personalTabToggle.updateLinksHeader();
        } else {
            actionItem.menuLayout.setVisibility(VISIBLE);
            actionItem.menuDetailLayout.setVisibility(GONE);
            actionItem.host.setViewSize(
                    actionItem.menuLayout,
                    actionItem.host.cellWidth, actionItem.host.cellHeight);
            actionItem.host.setViewHeight(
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
            footerItem.host.setViewSize(
                    footerItem.blankLayout,
                    footerItem.host.cellWidth, footerItem.host.cellHeight);
            footerItem.host.setViewHeight(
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
        alertItem.header.setVisibility(GONE);
        alertItem.expanded = false;
        batteryItem.header.setVisibility(GONE);
        batteryItem.expanded = false;
        bikeTile.header.setVisibility(GONE);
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
            logSection.toggleDetail();
            memberFooter.updateHeader();
            alarmTile.updateHeader();
            cellularItem.updateHeaderVisibility();
            locationTile.toggleHeader();
            historyTile.toggleHeader();
            deviceSection.renderMenuButtons();
            sectionI.toggleDetail();
            accessSection.toggleDetail();
            alertItem.refreshVisibility();
            batteryItem.refreshVisibility();
            bikeTile.refreshVisibility();
            locationItem.updateSectionVisibility();
            sectionA.updateVisibility();
            footerItem.updateBlankHeader();
            mainScreen.onHeadersRendered();
        }catch(Exception e)
        {
            app.logException(SIGNATURE,e,null);
        }
    }// end update headers

}// end class
