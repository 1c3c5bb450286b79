package app.ui;

import com.torrenia.mobility.levmobility.MemberListPage;

/**
 * Posted as a Runnable. It empties the member list and asks for a redraw.
 */
public class ViewRefreshTask implements Runnable {
    public final MemberListPage host;

    public ViewRefreshTask(MemberListPage host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.memberList.removeAllViewsInLayout();
        host.memberList.invalidate();
    }
}
