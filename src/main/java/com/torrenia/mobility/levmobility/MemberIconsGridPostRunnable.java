package com.torrenia.mobility.levmobility;

public class MemberIconsGridPostRunnable implements Runnable
{
    public final ActionState.MemberIconsTask owner;
    public final String tag;

    @Override
    public void run()
    {
        try
        {
            // Simulates a click on the icons grid button. Any failure, such as a missing view
            // holder, is logged rather than thrown.
            owner.state.viewHolder.iconsGrid.button.performClick();
        } catch (Exception ex)
        {
            owner.state.application.logException(tag.concat("myMemberIconsGrid.post.run: "), ex, null);
        }
    }

    public MemberIconsGridPostRunnable(ActionState.MemberIconsTask ownerArg, String tagArg)
    {
        owner = ownerArg;
        tag = tagArg;
    }
}
