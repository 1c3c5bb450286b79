/*
 * Runnable meant to be posted to a view: it simulates a tap on the member icons grid's toolbar
 * select button and logs any exception with an added suffix.
 */
package com.torrenia.mobility.levmobility;

public class MemberIconsGridPostRunnable implements Runnable
{
    public final PageFragment.MemberIconsTask owner;
    public final String tag;

    @Override
    public void run()
    {
        try
        {
            // Going through performClick runs whatever listener is attached to the select button,
            // just as a real tap would.
            owner.state.memberIconsGrid.toolbar.selectButton.performClick();
        } catch (Exception ex)
        {
            owner.state.app.logError(tag.concat("myMemberIconsGrid.post.run: "), ex, null);
        }
    }

    public MemberIconsGridPostRunnable(PageFragment.MemberIconsTask ownerArg, String tagArg)
    {
        owner = ownerArg;
        tag = tagArg;
    }
}
