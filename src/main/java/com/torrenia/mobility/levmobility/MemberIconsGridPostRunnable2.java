/*
 * Taps the select button on the member icons grid toolbar from a posted run, logging any exception
 * under the caller's tag so it does not escape.
 */
package com.torrenia.mobility.levmobility;

public class MemberIconsGridPostRunnable2 implements Runnable {

    public final String tag;
    public final PageFragment.MemberIconsGridHolder holder;

    public MemberIconsGridPostRunnable2(PageFragment.MemberIconsGridHolder holder, String tag) {
        this.holder = holder;
        this.tag = tag;
    }


    @Override
    public void run() {
        try {
            holder.pageFragment.memberIconsGrid.toolbar.selectButton.performClick();
        } catch (Exception e) {
            holder.pageFragment.app.logError(tag + "myMemberIconsGrid.post.run: ", e, null);
        }
    }
}
