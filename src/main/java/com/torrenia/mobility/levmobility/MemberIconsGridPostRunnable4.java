package com.torrenia.mobility.levmobility;

/**
 * Posted work that presses the member section's icon button, running that button's own click
 * listener.
 */
public class MemberIconsGridPostRunnable4 implements Runnable {
	public final String tag;
	public final PrivateLinkDialog.GroupLinkSubscribeTask grid;
	public MemberIconsGridPostRunnable4(
			PrivateLinkDialog.GroupLinkSubscribeTask aResult, final String aTag) {
        grid = aResult;
        tag = aTag;
    }

    @Override
    public void run() {
		try {
            grid.outer.app.mainActivity.dialogHost.hostView.sectionHost.memberSection.iconButton.performClick();
		}
		catch (Exception err) {
            // A failure anywhere along the reference chain is logged, not thrown.
            grid.outer.app.logError(tag+"myMemberIconsGrid.post.run: ", err, null);
		}
	}
}
