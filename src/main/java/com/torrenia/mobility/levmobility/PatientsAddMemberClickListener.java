/*
 * Handles a tap on the add-member button for patients: it logs the press, clears the toggle, then
 * looks up the main activity's current group in the group store and builds member data from it. An
 * AppHelper is then constructed with that data, the main activity and the value 4.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;
import core.AppLogger;

public class PatientsAddMemberClickListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.PatientsSection holder;

    @Override
    public void onClick(View v)
    {
        holder.app().logDebug(tag, "pressed tbPatientsAddMember", AppLogger.LOG_LEVEL, R.id.tbPatientsAddMember);
        holder.mbPatientsAddMember.setChecked(false);
        DialogFactory factory = holder.outer;
        Lev_ThisApplication.GroupItem session = factory.appState;
        // The group is looked up by the id of the main activity's current group, so a current
        // group must be set before this button is tapped.
        TaskData.GroupStore.GroupMember gi = factory.app().database.groupStore.findGroup(factory.mact().currentGroup.groupId);
        Lev_ThisApplication.GroupItem public_gvs = holder.outer.createMemberData(gi);
        new AppHelper(factory.mact(), public_gvs, 4);
    }

    public PatientsAddMemberClickListener(DialogFactory.PatientsSection holderArg, DialogFactory factoryArg, String tagArg)
    {

        holder = holderArg;
        tag = tagArg;
    }
}
