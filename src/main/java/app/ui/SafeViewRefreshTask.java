package app.ui;

import com.torrenia.mobility.levmobility.PlacesPage;

public class SafeViewRefreshTask implements Runnable {
    public final PlacesPage owner;
    public final String logTag;

    public SafeViewRefreshTask(PlacesPage owner, String logTag) {
        this.owner = owner;
        this.logTag = logTag;
    }

    @Override
    public void run() {
        // Clears the places grid. Any failure is logged under logTag plus "vroot.post.run: "
        // instead of propagating.
        try {
            owner.placesGrid.removeAllViewsInLayout();
            owner.placesGrid.invalidate();
        } catch (Exception ex) {
            owner.app.logError(logTag.concat("vroot.post.run: "), ex, null);
        }
    }
}
