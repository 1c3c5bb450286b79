/*
 * A runnable that empties the group links section's three child lists, subscriptions, subscription
 * keys and subscribers. It then invalidates those lists and the links detail layout so they
 * redraw. A failure is logged with the tag.
 */
package com.torrenia.mobility.levmobility;

public class RootLayoutRefreshRunnable implements Runnable {
    public final PageFragment owner;
    public final String tag;

    public void run()
    {
        try {
            DialogFactory.GroupLinksSection h = owner.groupSections.groupLinksHolder;
            // removeAllViewsInLayout removes the children without requesting a new layout pass;
            // the invalidate calls below then request the redraw.
            h.subscriptionsLayout.removeAllViewsInLayout();
            h.subscriptionKeysLayout.removeAllViewsInLayout();
            h.subscribersLayout.removeAllViewsInLayout();
            h.subscriptionsLayout.invalidate();
            h.subscriptionKeysLayout.invalidate();
            h.subscribersLayout.invalidate();
            h.linksDetailLayout.invalidate();
        }
        catch (Exception e) {
            owner.app.logError(tag + "vroot.post.run: ", e, null);
        }
    }

    public RootLayoutRefreshRunnable(PageFragment owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }
}
