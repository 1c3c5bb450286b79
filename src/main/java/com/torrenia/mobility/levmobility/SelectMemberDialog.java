/*
 * Shows a dialog listing the members of one group and acts on the row the user taps. The
 * constructor records the group, the four behaviour flags and the selected member, then calls
 * showDialog. That method builds the dialog, queries the group's members from the local database
 * and posts either a ViewRefreshTask or a CursorRowsUpdater on the root view. renderMember
 * inflates one row into memberList and wires its button. On a tap the flags mapMode,
 * syncFromMember, includeUnlinked and openNewMember each trigger their own action, and several can
 * run for the same tap. showDialog must have set memberList before renderMember is called.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ui.AlertDialogWrapper;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.PageDialogHelper;
import app.ui.ViewRefreshTask;

import core.AppPreferences;

import com.torrenia.mobility.grouptracker.R;

public class SelectMemberDialog {
    /**
     * Activity the dialog is attached to; strings and resources come from the application context
     * instead.
     */
    public final LocaleActivity dialogContext;
    public final LevActivity_Main.PageState group;
    /**
     * Taken from group.fragment in the constructor and left null when mainActivity is null then;
     * "me" rows and openNewMember taps read it without a null check.
     */
    public PageFragment selectedMember;
    /**
     * In map mode a tapped row opens the map (the whole group for the "all" row, otherwise the
     * member's route). It also changes the title, the "all" label and the detail lines.
     */
    public final boolean mapMode;
    /**
     * On a tap, copies the chosen member into application.mediaTarget.task and seeds the task's
     * defaults if they are unset.
     */
    public final boolean syncFromMember;
    /**
     * Widens the query to members with neither a TMM_ID nor a BMsensorFullSensorID. On a tap it
     * writes the chosen member into the task's default fields only.
     */
    public final boolean includeUnlinked;
    /**
     * On a tap, opens a TaskDetailMenu for the chosen member.
     */
    public final boolean openNewMember;
    public final AppPreferences logger;

    /**
     * context and resources are first set from LocaleHelper.appContext when the object is created,
     * and showDialog reads them again.
     */
    public Context context= LocaleHelper.appContext;
    public Resources resources=context.getResources();
    /**
     * Field initialisers run before the constructor body, so application is already set when the
     * constructor reads its preferences and mainActivity.
     */
    public final Lev_ThisApplication application=(Lev_ThisApplication) context.getApplicationContext();

    /**
     * Either the fragment's selectedMemberId or DEFAULT_MEMBER_ID; it stays null if mainActivity
     * was null. showDialog passes it to PageDialogHelper.applyPage.
     */
    public Long memberId;
    /**
     * Set to null after close or save, so later calls that dereference it end up in their catch
     * blocks.
     */
    public AlertDialogWrapper dialog;
    public String title=null;
    /**
     * labelText ends up pointing at the label of the most recently rendered "all" row.
     */
    public TextView titleText,allMembersText,labelText;
    public TextView errorText;
    public LinearLayout memberList;
    public View rootView;
    public LayoutInflater inflater;


    public SelectMemberDialog(LevActivity_Main.PageState group, LocaleActivity dialogContext, boolean mapMode, boolean syncFromMember, boolean includeUnlinked, boolean openNewMember) {
        final String logTag= "Dialog_SelectMember" + ".NEW: ";
        this.logger = application.preferences;
        this.group= group;
        this.dialogContext= dialogContext;
        this.mapMode= mapMode;
        this.syncFromMember = syncFromMember;
        this.includeUnlinked = includeUnlinked;
        this.openNewMember = openNewMember;

        LevActivity_Main mainActivity = application.mainActivity;
        // Without a main activity, prepareForDialog is skipped and selectedMember and memberId
        // remain null, but showDialog still runs.
        if (mainActivity != null) {
            mainActivity.prepareForDialog();
            selectedMember = group.fragment;
            // Example: a group with no fragment gives memberId = Long.valueOf(DEFAULT_MEMBER_ID).
            memberId = (selectedMember != null) ? selectedMember.selectedMemberId : Long.valueOf(application.icons.DEFAULT_MEMBER_ID);
        }

        try {
            // Exceptions from building the dialog are logged here, so the constructor does not
            // throw them.
            showDialog();
        } catch (Exception e) { application.logError(logTag,e,null); }
    }

    //
    // Dialog
    //
    public void close() {
        final String logTag= String.format("%s.CloseClick: ","Dialog_SelectMember");
        try {
            // The event id is logTag.hashCode(), so every close is logged under the same id.
            application.logEvent(logTag, "action CloseClick", application.ACTION_CATEGORY, logTag.hashCode());

            dialog.dismiss();
            // After this, a second close finds dialog null and its exception is caught and logged.
            dialog= null;
            // Asks the VM to collect garbage once the dialog reference is dropped; Runtime.gc is
            // only a request.
            Runtime.getRuntime().gc();
        } catch (Exception e) { application.logError(logTag,e,null); }
    }
    /**
     * Always leaves the positive button enabled and the negative one disabled; showDialog ends
     * with it and the save handler calls it.
     */
    public final void updateButtons() {
        dialog.buttonPositive.setEnabled(true);
        dialog.buttonNegative.setEnabled(false);}

    /**
     * Returns a photo when the member has an imageId, otherwise an avatar. For the avatar, a
     * missing icon code or the code "alphanum_az09_32" is replaced by the name's initials. Either
     * replacement is also written back to m.iconCode, so later calls see the initials. Photos are
     * loaded at 64 by 64 with the shared placeholder.
     */
    public BitmapDrawable loadMemberIcon(TaskData.GroupStore.GroupMember m) {
        String imageId= m.imageId;
        BitmapDrawable imgIcon;
        if (imageId == null) {
            String memberName= m.name;
            String initials= application.icons.initialsFor(memberName);

            String memberIconCode= m.iconCode;
            if (memberIconCode == null) { memberIconCode= initials;
                m.iconCode= memberIconCode; }
            if (memberIconCode.equals("alphanum_az09_32")) { memberIconCode= initials;
                m.iconCode= memberIconCode; }

            imgIcon= application.icons.avatarFor(memberIconCode,initials); }
        else {
            imgIcon= application.icons.toDrawable(application.icons.loadImage(imageId,64,64,application.icons.placeholder)); }
        return imgIcon;}

    /**
     * A null item renders the "all members" / "any member" row. Otherwise item and m describe one
     * member. Any exception while rendering is logged and the partly built row stays in
     * memberList.
     */
    public void renderMember(final Lev_ThisApplication.GroupItem item, final TaskData.GroupStore.GroupMember m) {
        final String logTag= String.format("%s.renderMember: ","Dialog_SelectMember");
        try {
            String memberLabel;
            String t;
            String s;
            int pixelPadding;

            String isOwnerText= resources.getString(R.string.member_owner);
            String isDriverText= resources.getString(R.string.member_driver);
            String isBasicText= resources.getString(R.string.member_basic);
            String isMeText= resources.getString(R.string.member_me);
            String typeIsSensorLabel= resources.getString(R.string.editmember_sensor);

            //
            // inflate UI elements
            // ..main
            LinearLayout groupMember= (LinearLayout)inflater.inflate(R.layout.list_item_member,null);
            // The row is attached before it is configured, so memberList must already have been
            // set by showDialog.
            memberList.addView(groupMember);
            //
            // ..member row
            LinearLayout llListItemMember= (LinearLayout)groupMember.findViewById(R.id.llListItemMember);
            RelativeLayout imgbtnLayout= (RelativeLayout)groupMember.findViewById(R.id.rlListItemMemberBtn);
            ToggleButton tbListItemMemberBtn= (ToggleButton)groupMember.findViewById(R.id.tbListItemMemberBtn);
            ImageView imgMember= (ImageView)groupMember.findViewById(R.id.imgMember);
            TextView txtMemberLabel= (TextView)groupMember.findViewById(R.id.txtMemberLabel);
            TextView txtDevicePrivate= (TextView)groupMember.findViewById(R.id.txtDevicePrivate);
            TextView txtDeviceIsOwnerOrMe= (TextView)groupMember.findViewById(R.id.txtDeviceIsOwnerOrMe);
            TextView txtLocationPrivate= (TextView)groupMember.findViewById(R.id.txtLocationPrivate);
            TextView txtDeviceDistanceFromMe= (TextView)groupMember.findViewById(R.id.txtDeviceDistanceFromMe);

            //
            // show main elements
            llListItemMember.setVisibility(View.VISIBLE);
            imgbtnLayout.setVisibility(View.VISIBLE);
            tbListItemMemberBtn.setVisibility(View.VISIBLE);
            //
            // configure button
            tbListItemMemberBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    application.logEvent(logTag,"pressed tbListItemMemberBtn", application.CLICK_CATEGORY,R.id.tbListItemMemberBtn);

                    ToggleButton tb = (ToggleButton)v;
                    // Unchecking immediately makes the row button act as a push button.
                    tb.setChecked(false);

                    //
                    // map mode: show the whole group or the route of the selected member
                    if (mapMode) {
                        // A null item is the "all" row, which opens the group map with MapMode
                        // "MobilityGroup".
                        if (item == null) {
                            Intent intent = new Intent(context,LevActivityFrag_Map.class);
                            intent.putExtra("MapMode","MobilityGroup");
                            application.mainActivity.startActivity(intent);
                        } else {
                            TaskData.GroupStore.GroupMember member= item.member;
                            String routeTag= String.format("%s.MapMemberRoute: ","Dialog_SelectMember");
                            try {
                                Intent intent = new Intent(context,LevActivityFrag_Map.class);
                                // The last known location is added only when one exists.
                                if (application.lastLocation != null) {
                                    intent.putExtra("LastLatitude",application.lastLocation.latitude.doubleValue());
                                    intent.putExtra("LastLongitude",application.lastLocation.longitude.doubleValue()); }
                                // Each id is added only when present, as a decimal string
                                // formatted through application.idFormat.
                                if (member.tmmId != null) intent.putExtra("TMM_ID",String.format(application.idFormat,"%d",member.tmmId));
                                if (member.fullSensorId != null) intent.putExtra("BMsensorFullSensorID",String.format(application.idFormat,"%d",member.fullSensorId));
                                intent.putExtra("DeviceName",member.name);
                                intent.putExtra("MapMode","Route");
                                application.mainActivity.startActivity(intent);
                            } catch (Exception e) { application.logError(routeTag,e,null); }
                        }
                        // The flag blocks are separate ifs, so a tap can run more than one action
                        // and call dismiss more than once.
                        dialog.dismiss();}

                    //
                    // copy the selected member into the task
                    if (syncFromMember) {
                        //
                        // get the member from the member selection
                        TaskData.GroupStore.GroupMember m=null;
                        ActionStore.RequestStore.PendingRequest task=application.mediaTarget.task;
                        if (item != null) m= item.member;
                        // The "all" row (m null) clears the task's member fields but leaves its
                        // defaults untouched.
                        if (m != null) {
                            task.tmm_id= m.tmmId;
                            task.userId= m.userId;
                            task.firstName= m.name;
                            task.label= m.label;
                            task.imageId= m.imageId;
                            task.iconCode= m.iconCode;

                            // the defaults are taken over only once
                            if (task.default_userId == null) {
                                task.default_userId= task.userId;
                                task.default_firstName= task.firstName;
                                task.default_label= task.label;
                                task.default_imageId= task.imageId;
                                task.default_iconCode= task.iconCode; }

                           } else {
                                task.tmm_id= null;
                                task.userId= null;
                                task.firstName= null;
                                task.label= null;
                                task.imageId= null;
                                task.iconCode= null; }
                        //
                        application.mediaTarget.refresh();
                        dialog.dismiss();
                    }

                    //
                    // copy the selected member into the task defaults
                    if (includeUnlinked) {
                        //
                        // get the member from the member selection
                        TaskData.GroupStore.GroupMember m=null;
                        ActionStore.RequestStore.PendingRequest task=application.mediaTarget.task;
                        if (item != null) m= item.member;
                        // Unlike syncFromMember, only the default fields change here; the "all"
                        // row clears them.
                        if (m != null) {
                            task.default_userId= m.userId;
                            task.default_firstName= m.name;
                            task.default_label= m.label;
                            task.default_imageId= m.imageId;
                            task.default_iconCode= m.iconCode; }
                        else {
                            task.default_userId= null;
                            task.default_firstName= null;
                            task.default_label= null;
                            task.default_imageId= null;
                            task.default_iconCode= null; }
                         //
                        application.mediaTarget.refresh();
                        dialog.dismiss();}

                    //
                    // open the task menu for the selected member
                    if (openNewMember) {
                        // Needs a real member row and a non-null selectedMember, because
                        // item.member and selectedMember.pageState are read directly.
                        new TaskDetailMenu(selectedMember.pageState, application.mainActivity, null, null, item.member, null);
                        dialog.dismiss();}

                }});
            // The device-private label is hidden on every row.
            txtDevicePrivate.setVisibility(View.GONE);
            //
            // configure labels
            if (item == null) {
                txtDeviceIsOwnerOrMe.setVisibility(View.GONE);
                txtLocationPrivate.setVisibility(View.GONE);
                txtDeviceDistanceFromMe.setVisibility(View.GONE);

                // Four label choices: in map mode "all users" or "all members", otherwise "any
                // user" or "any member", picked by isUserMode.
                memberLabel = ((mapMode)? ((application.isUserMode)? resources.getString(R.string.selectuser_all_users) : resources.getString(R.string.selectmember_all_members)) : ((application.isUserMode)? resources.getString(R.string.task_actor_any_user) : resources.getString(R.string.task_actor_any_member)) );
                // 6 dp padding; at density 2.0 this gives 12 px.
                int px= (int)(6 * application.displayMetrics.density);
                imgMember.setPadding(px,px,px,px);
                imgMember.setImageDrawable(application.icons.textIcon(null,memberLabel,null,"group32"));
                imgMember.setVisibility(View.VISIBLE);
                txtMemberLabel.setText(memberLabel);

                labelText= txtMemberLabel;

            } else {
                // Photos get 1 dp of padding and generated avatars 6 dp; at density 3.0 that is 3
                // px or 18 px.
                pixelPadding = (int)(((m.imageId != null)? 1 : 6) * application.displayMetrics.density); imgMember.setPadding(pixelPadding,pixelPadding,pixelPadding,pixelPadding);
                imgMember.setImageDrawable(loadMemberIcon(m));
                imgMember.setVisibility(View.VISIBLE);

                memberLabel= null;
                // A non-null tildeMarker shows the name with a "~" prefix, so name X becomes "~X".
                if (m.tildeMarker != null) memberLabel= "~" + m.name;
                else memberLabel= m.name;
                txtMemberLabel.setText(memberLabel);

                // Rendering the "me" row writes isUnassigned, the owner flag and the driver flag
                // into selectedMember.pageState as a side effect. isUnassigned is true when the item
                // has no task.
                if (item.isMe) {
                    selectedMember.isUnassigned= !(item.task != null);
                    selectedMember.pageState.ownerFlag= item.isOwner;
                    selectedMember.pageState.setDriver(item.isDriver); }

                // Sensor members keep the editmember_sensor text as their type line; only
                // non-sensor members get the role text built below.
                boolean isSensorMember= (item.member.sensorId != null) ? true : false;
                if (!isSensorMember) {
                    //
                    // member type ~ me, owner, driver or basic member
                    if (!item.isMe) isMeText= "";
                    // The comma goes in only when text precedes it: me plus owner gives member_me
                    // followed by ", " and member_owner, while owner alone gives just
                    // member_owner.
                    if (item.isOwner) { if (isMeText.length() > 0) isOwnerText= ", " + isOwnerText; }
                    else isOwnerText= "";
                    t= isMeText + isOwnerText;
                    //
                    if (application.showRoles) {
                        //
                        // member type ~ driver
                        if (item.isDriver) { if (t.length() > 0) isDriverText= ", " + isDriverText; }
                        else isDriverText= "";
                        typeIsSensorLabel= t + isDriverText; }
                    else {
                        //
                        // member type ~ basic member
                        typeIsSensorLabel= t + ((item.isDriver)? ((t.length() > 0)? ", " + isBasicText : isBasicText) : ""); }
                }
                // An empty type line hides its view rather than leaving a blank gap.
                txtDeviceIsOwnerOrMe.setVisibility((typeIsSensorLabel.length() > 0)? View.VISIBLE : View.GONE);
                txtDeviceIsOwnerOrMe.setText(typeIsSensorLabel);

                //
                // populate detail
                s= application.formatDetail(resources,item.member.detail);
                if (mapMode) {
                    //
                    // show individual location privacy
                    if (Lev_ThisApplication.hasBit(item.member.flags.intValue(), 4)) { txtLocationPrivate.setVisibility(View.VISIBLE);
                                                                                       txtDeviceDistanceFromMe.setVisibility(View.GONE); }
                    else { txtLocationPrivate.setVisibility(View.GONE);
                           // Distance is shown only for other members with non-empty detail. Its
                           // colour comes from the member's colourIndex for sensors and from
                           // item.status otherwise.
                           if (!item.isMe && s.length() > 0) { txtDeviceDistanceFromMe.setVisibility(View.VISIBLE);
                                                               txtDeviceDistanceFromMe.setText(s);
                                                               txtDeviceDistanceFromMe.setTextColor((isSensorMember)? application.colourFor(item.member.colourIndex) : application.colourFor(item.status.colourIndex)); }
                           else txtDeviceDistanceFromMe.setVisibility(View.GONE); }}
                else { txtDeviceDistanceFromMe.setVisibility(View.GONE);
                       txtLocationPrivate.setVisibility(View.GONE); }
            }}
        catch(Exception e){ application.logError(logTag, e, null); }}


    public final void showDialog() {
        final String logTag= "Dialog_SelectMember" + ".showDialog: ";

        // Context and resources are read again each time the dialog is built.
        context= LocaleHelper.appContext;
        resources= context.getResources();
        // map_title in map mode; otherwise selectuser_title or selectmember_title depending on
        // isUserMode.
        title= resources.getString(mapMode? R.string.map_title : (application.isUserMode)? R.string.selectuser_title : R.string.selectmember_title);

        dialog= new AlertDialogWrapper(dialogContext, R.layout.dialog_select_member);

        //
        // configure root elements
        View v= dialog.contentView;
        androidx.appcompat.app.AlertDialog.Builder builder = dialog.builder;
        // The builder gets no title or button texts; the title is set on tvTitleText in the layout
        // below. The neutral button calls close, and the negative one does nothing.
        builder.setTitle(null); builder.setView(v);
        builder.setPositiveButton(null,null);
        builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) { }});
        builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int id) { close(); }});

        //
        // create and show the dialog
        dialog.dialog= builder.create();
        dialog.show();

        //
        // declare UI fields
        rootView= ((LinearLayout) v.findViewById(R.id.llSelectMember));

        //
        // apply global default color schemes to dialog control and fields
        PageDialogHelper.applyPage(memberId,dialog);

        // Save logs the click, then runs updateButtons in its own try so that a failure there
        // still lets the dialog be dismissed.
        dialog.buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String logTag= String.format("%s.SaveClick: ","Dialog_SelectMember");
                try{ application.logEvent(logTag, "action SaveClick", application.ACTION_CATEGORY, logTag.hashCode());
                    String logTagTemp= String.format("%s.ApplyFieldChanges: ","Dialog_SelectMember");
                    try{ updateButtons();
                    }catch(Exception e){ application.logError(logTagTemp, e, null); }
                   //
                   // dismiss dialog
                   dialog.dismiss();
                   dialog= null;
                   Runtime.getRuntime().gc();}
                catch(Exception e){ application.logError(logTag, e, null); }
            }});


        //
        // initialize label
        errorText= (TextView)v.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);
        titleText= (TextView)v.findViewById(R.id.tvTitleText);
        titleText.setText(title);
        // Only in map mode is the title styled with the theme colour.
        if (mapMode) application.styleLabel(titleText,application.icons.themeColour);
        //
        v.findViewById(R.id.llTitleRow).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { close(); }});

        //
        // prepare "all members" entry
        allMembersText= (TextView)v.findViewById(R.id.txtAllMembers);
        // The text reads "all users (+ sensors)" and its click opens the group map, but the view
        // is set to GONE right after.
        allMembersText.setText(String.format("%s (+ %s)",resources.getString(R.string.selectuser_all_users),resources.getString(R.string.section_sensors)));
        allMembersText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                application.logEvent(logTag,"pressed txtAllMembers", application.CLICK_CATEGORY,R.id.txtAllMembers);
            //
            //show map of all members
                Intent i = new Intent(context,LevActivityFrag_Map.class);
                i.putExtra("MapMode","MobilityGroup");
                application.mainActivity.startActivity(i);
                dialog.dismiss();}});
        allMembersText.setVisibility(View.GONE);
        //
        //default member
        memberList= ((LinearLayout) v.findViewById(R.id.llListMember)); memberList.setVisibility(View.VISIBLE);
        //
        // populate member list
        String logTagTemp= String.format("%s.PopulateMyMembers_FromLocal: ","Dialog_SelectMember");
        if (rootView != null) { String where;
                                try { //
                                      // select the members of this group
                                      where= String.format(application.idFormat,"RegGroupID=%d",Integer.valueOf(group.groupId.intValue()));
                                      if (!includeUnlinked) where+= " AND ( TMM_ID IS NOT NULL OR BMsensorFullSensorID IS NOT NULL )";
                                      //
                                      Cursor myMembers= application.database.groupStore.queryMembers(where,(group.fragment != null)? group.fragment.selectionArgs : null,null);
                                      TaskData.GroupStore groupStore= application.database.groupStore;
                                      // An empty result closes the cursor here and posts a
                                      // ViewRefreshTask. Otherwise the still-open cursor and its
                                      // count are handed to CursorRowsUpdater. View.post runs
                                      // either task on the UI thread after this method returns, so
                                      // rows appear later.
                                      if (groupStore != null) { myMembers.moveToFirst();
                                                                int c= myMembers.getCount();
                                                                if (c <= 0) myMembers.close();
                                                                rootView.post((c <= 0)? new ViewRefreshTask(SelectMemberDialog.this) : new CursorRowsUpdater(SelectMemberDialog.this,c,myMembers,groupStore,logTagTemp)); }}
                                      catch(Exception e){ application.logError(logTagTemp, e, null); }}


        //
        // populate fields
        updateButtons();}
}
