/*
 * When run, clicks the member icons grid header's toggle button in code, and logs any exception
 * from that click instead of letting it escape the runnable.
 */
package com.torrenia.mobility.levmobility;

public class MemberIconsGridClickRunnable implements Runnable {
    public final MemberIconsGridHolder2 holder;
    public final String logTag;

    public MemberIconsGridClickRunnable(MemberIconsGridHolder2 memberIconsGridHolder2, String str) {
        this.holder = memberIconsGridHolder2;
        this.logTag = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.holder.actionState.memberIconsGrid.header.toggleButton.performClick();
        } catch (Exception e) {
            // The log tag gains a fixed suffix naming where the failure occurred.
            this.holder.actionState.logger.logException(this.logTag.concat("myMemberIconsGrid.post.run: "), e, null);
        }
    }
}
