/*
 * Runnable that clears all views from a place dialog's grid and requests a redraw, logging rather
 * than throwing any failure.
 */
package app.ui;

import com.torrenia.mobility.levmobility.SelectPlaceDialog;

public class SafeViewRefreshTask implements Runnable {
    public final SelectPlaceDialog owner;
    public final String logTag;

    public SafeViewRefreshTask(SelectPlaceDialog owner, String logTag) {
        this.owner = owner;
        this.logTag = logTag;
    }

    @Override
    public void run() {
        try {
            // removeAllViewsInLayout skips the layout request, so invalidate follows to get the
            // now-empty grid redrawn.
            owner.placesGrid.removeAllViewsInLayout();
            owner.placesGrid.invalidate();
        } catch (Exception ex) {
            // Logged under the caller's tag plus "vroot.post.run: "; the exception is not
            // rethrown.
            owner.app.logError(logTag.concat("vroot.post.run: "), ex, null);
        }
    }
}
