/*
 * Runnable that simulates a tap on the member icons grid toolbar's select button, logging any
 * exception under the supplied tag instead of letting it leave run.
 */
package com.torrenia.mobility.levmobility;

public class MemberIconsGridPostRunnable3 implements Runnable {
    public final PageFragment.MemberSectionHolder owner;
    public final String logTag;

    public MemberIconsGridPostRunnable3(PageFragment.MemberSectionHolder _owner, String _logtag) {
        owner = _owner;
        logTag = _logtag;
    }

    @Override
    public void run() {
        // The whole field chain is dereferenced inside the try, so a null anywhere along it is
        // logged rather than thrown.
        try {
            owner.fragment.memberIconsGrid.toolbar.selectButton.performClick();
        } catch (Exception ex) {
            owner.fragment.app.logError(logTag + "myMemberIconsGrid.post.run: ", ex, null);
        }
    }
}
