/*
 * When run, performs a click on the select button of the member icons grid toolbar. The button is
 * reached through the task's outer dialog and the main activity's page state fragment.
 */
package com.torrenia.mobility.levmobility;

public class MemberIconsGridPostRunnable4 implements Runnable {
	public final String tag;
	public final GroupLinkDialog.GroupLinkSubscribeTask grid;
	public MemberIconsGridPostRunnable4(
			GroupLinkDialog.GroupLinkSubscribeTask aResult, final String aTag) {
        grid = aResult;
        tag = aTag;
    }

    @Override
    public void run() {
		try {
            grid.outer.app.mainActivity.pageState.fragment.memberIconsGrid.toolbar.selectButton.performClick();
		}
		catch (Exception err) {
            // Any exception, such as a null fragment or grid along that chain, is logged with the
            // tag.
            grid.outer.app.logError(tag+"myMemberIconsGrid.post.run: ", err, null);
		}
	}
}
