/*
 * Runnable that rebuilds the three link lists of the current group's links section from a database
 * cursor. It empties and hides the subscriptions, subscribers and subscription-keys layouts and
 * clears the fragment's link caches. It then reads up to rowCount rows, tracking the newest update
 * time and adding each link to the layout that matches its subscriber group. When the section is
 * shown, each list gets a title with the group name and its child count, and is made visible only
 * if it has children. The fragment's links view is updated at the end, even if the inner rebuild
 * threw.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.torrenia.mobility.grouptracker.R;

public class RefreshGroupRowsTask implements Runnable {

    public final PageFragment fragment;
    public final String logPrefix;
    /**
     * This is an upper bound on the rows read; the loop also stops early when the cursor has no
     * next row.
     */
    public final int rowCount;
    /**
     * Rows are read starting from the first one, whatever position the cursor is in when the task
     * runs.
     */
    public final Cursor rows;

    public RefreshGroupRowsTask(PageFragment fragment, String logPrefix, int rowCount, Cursor rows) {
        this.fragment = fragment;
        this.logPrefix = logPrefix;
        this.rowCount = rowCount;
        this.rows = rows;
    }

    @Override
    public void run() {

        // Returns early, without logging, when no main activity is set.
        if (fragment.app.mainActivity==null) return;
        // Holds the newest link update time seen; it stays 0 when no row yields a link.
        long lngLastUpdated = 0;

        try {

            DialogFactory.GroupLinksSection G = fragment.groupSections.linksHolder;
            // The section records which group it now shows before its views are rebuilt.
            G.group = fragment.currentGroup;

            try {
                G.subscriptionsLayout.setBackgroundColor(fragment.backgroundColour.intValue());
                G.subscribersLayout.setBackgroundColor(fragment.backgroundColour.intValue());
                G.subscriptionKeysLayout.setBackgroundColor(fragment.backgroundColour.intValue());

                // Layouts are cleared first so rows from an earlier run are not duplicated; they
                // stay hidden until they are counted below.
                G.subscriptionsLayout.removeAllViewsInLayout();
                G.subscribersLayout.removeAllViewsInLayout();
                G.subscriptionKeysLayout.removeAllViewsInLayout();

                G.subscriptionsLayout.setVisibility(View.GONE);
                G.subscribersLayout.setVisibility(View.GONE);
                G.subscriptionKeysLayout.setVisibility(View.GONE);

                G.subscriptionsLayout.invalidate();
                G.subscribersLayout.invalidate();
                G.subscriptionKeysLayout.invalidate();
                G.linksDetailLayout.invalidate();

                // The fragment's cached link views and links are emptied before the rows are read
                // again.
                fragment.linkViews.clear();
                fragment.links.clear();

                // An empty cursor skips the whole rebuild, so all three layouts stay empty and
                // hidden and no titles are set.
                if (rows.moveToFirst()) {
                    TaskData.GroupLinks.GroupLink link;
                    // Reads at most rowCount rows. If rowCount exceeds the cursor's rows, a failed
                    // moveToNext ends the loop; a smaller rowCount leaves the later rows unread.
                    for (int i=0; i<rowCount; i++) {
                        link = fragment.app.database.groupLinks.fromCursor(rows);
                        if (link != null) {
                            if (lngLastUpdated < link.updated) {
                                lngLastUpdated = link.updated;
                            }
                        }
                        // Links are placed only while the section is shown, but every row is still
                        // read, so the update time is tracked either way.
                        if (G.shown && link!=null) {
                            // links without a subscriber group are keys; links of this group are its subscriptions
                            LinearLayout layout;
                            // For a current group with id 7, a link with subscriber group 7 goes
                            // to subscriptions, one with subscriber group 9 goes to subscribers,
                            // and one with no subscriber group goes to keys.
                            if (link.subscriberGroupId == null)
                                layout = G.subscriptionKeysLayout;
                            else if (link.subscriberGroupId.longValue() == fragment.currentGroup.id.longValue())
                                layout = G.subscriptionsLayout;
                            else
                                layout = G.subscribersLayout;
                            if (layout!=null) {
                                fragment.addGroupLink(layout, link, true);
                            }
                        }
                        if (!rows.moveToNext()) break;
                    }

                    // Each title uses its layout's own child count, so the number matches the rows
                    // actually added.
                    if (G.shown) {
                        G.subscriptionsLayout.setTag(null);
                        int intSubscriptions = G.subscriptionsLayout.getChildCount();

                        // The title is the group name, a newline, then the label with the count in
                        // parentheses, e.g. a count of 2 ends in "(2)".
                        G.subscriptionsText.setText(String.format(fragment.app.locale, "%s\n%s (%d)", fragment.currentGroup.name, fragment.resources.getString(R.string.linkgroup_subscriptions), intSubscriptions));

                        if (intSubscriptions > 0)
                            G.subscriptionsLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < intSubscriptions; i++)
                            G.subscriptionsLayout.getChildAt(i).invalidate();
                        G.subscriptionsLayout.invalidate();

                        G.subscriptionKeysLayout.setTag(null);
                        int intSubscriptionKeys = G.subscriptionKeysLayout.getChildCount();

                        G.subscriptionKeysText.setText(String.format(fragment.app.locale, "%s\n%s (%d)", fragment.currentGroup.name, fragment.resources.getString(R.string.linkgroup_subscription_keys), intSubscriptionKeys));

                        if (intSubscriptionKeys > 0)
                            G.subscriptionKeysLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < intSubscriptionKeys; i++)
                            G.subscriptionKeysLayout.getChildAt(i).invalidate();
                        G.subscriptionKeysLayout.invalidate();

                        G.subscribersLayout.setTag(null);
                        int intSubscribers = G.subscribersLayout.getChildCount();

                        // Unlike the other two titles, this one puts the group name and the label
                        // on one line, separated by a space.
                        G.subscribersText.setText(String.format(fragment.app.locale, "%s %s (%d)", fragment.currentGroup.name, fragment.resources.getString(R.string.linkgroup_subscribers), intSubscribers));

                        if (intSubscribers > 0)
                            G.subscribersLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < intSubscribers; i++)
                            G.subscribersLayout.getChildAt(i).invalidate();
                        G.subscribersLayout.invalidate();

                        G.linksDetailLayout.invalidate();
                    }
                }
            } catch (Exception e) {
                // Inner failures are logged separately, so updateLinksView below still runs.
                fragment.app.logError(logPrefix.concat("vroot.post.run inner: "), e, null);
            }
            fragment.updateLinksView();

        } catch (Exception e) {
            fragment.app.logError(logPrefix.concat("vroot.post.run: "), e, null);
        }

    }
}
