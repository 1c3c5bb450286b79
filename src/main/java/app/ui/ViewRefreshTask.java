/*
 * Runnable that clears all views from a member dialog's list and requests a redraw; unlike
 * SafeViewRefreshTask, it lets any exception propagate.
 */
package app.ui;

import com.torrenia.mobility.levmobility.SelectMemberDialog;

public class ViewRefreshTask implements Runnable {
    public final SelectMemberDialog host;

    public ViewRefreshTask(SelectMemberDialog host) {
        this.host = host;
    }

    @Override
    public void run() {
        // removeAllViewsInLayout does not request layout, so the following invalidate is what gets
        // the list redrawn.
        host.memberList.removeAllViewsInLayout();
        host.memberList.invalidate();
    }
}
