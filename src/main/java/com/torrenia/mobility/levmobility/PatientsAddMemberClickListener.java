package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

public class PatientsAddMemberClickListener implements View.OnClickListener
{
    public final String tag;
    public final DialogFactory.PatientsHolder holder;

    @Override
    public void onClick(View v)
    {
        holder.app().logDebug(tag, "pressed tbPatientsAddMember", Utils.AppLogger.LOG_LEVEL, R.id.tbPatientsAddMember);
        holder.mbPatientsAddMember.setChecked(false);
        DialogFactory factory = holder.factory;
        Lev_ThisApplication.GroupSession session = factory.groupSession;
        // Looks up the main activity's current group in the action store.
        ActionStore.ItemGroups.GroupItem gi = factory.app().actionStore.itemGroups.findGroup(factory.mact().currentGroup.groupId);
        Lev_ThisApplication.GroupSession public_gvs = holder.factory.createMemberData(gi);
        // The AppHelper is built only for its constructor's effects, and the instance is not kept;
        // 4 is passed through unchanged.
        new AppHelper(factory.mact(), public_gvs, 4);
    }

    /**
     * The factory argument is ignored; the factory is read from the holder instead.
     */
    public PatientsAddMemberClickListener(DialogFactory.PatientsHolder holderArg, DialogFactory factoryArg, String tagArg)
    {

        holder = holderArg;
        tag = tagArg;
    }
}
