/*
 * Runnable that empties the places grid of a page's places section and redraws it, logging any
 * exception with the given tag so it never escapes the posted callback.
 */
package com.torrenia.mobility.levmobility;

public class ClearMapRunnable implements Runnable {
    public final PageFragment screen;
    public final String tag;

    public ClearMapRunnable(PageFragment screen, String tag) {
        this.screen = screen;
        this.tag = tag;
    }
    @Override
    public void run() {
        try {
            DialogFactory.PlacesSection layout = screen.groupSections.placesSection;
            layout.placesGrid.removeAllViewsInLayout();
            layout.placesGrid.invalidate();
        } catch (Exception ex) {
            screen.app.logError(tag + "vroot.post.run: ", ex, null);
        }
    }
}
