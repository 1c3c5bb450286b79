package com.torrenia.mobility.levmobility;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Loads the links of the page's group (the groups it follows, the groups that follow it and its
 * subscription key) from the local store and posts them to the links section
 * (RefreshGroupRowsTask). It runs off the UI thread. For the group's owner it first asks the
 * server for a new subscription key when the group has none that is still valid, so there is
 * always one to give out.
 */
public class MyGroupLinksLoader implements Runnable {
    /** How long a new subscription key stays valid: seven days. */
    public static final long KEY_VALID_MS = 7L * 24 * 3600 * 1000;

    public final PageFragment fragment;
    public final String tag;

    public MyGroupLinksLoader(PageFragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void run() {
        Lev_ThisApplication app = fragment.app;
        try {
            Long groupId = fragment.groupId;
            TaskData.GroupLinks links = app.database.groupLinks;
            if (fragment.pageState.isOwner && links.find("RegGroupID=? AND SubscriberGroupID IS NULL AND Expires_ms>?",
                    null, groupId, app.preferences.now()) == null) {
                ChartDataLoader loader = new ChartDataLoader(app.connectionSettings, app);
                try {
                    ChartDataLoader.SaveResult key = loader.connect(tag) ? loader.createLinkKey(groupId, KEY_VALID_MS) : null;
                    if (key != null && key.code > 0) {
                        ContentValues row = new ContentValues();
                        row.put("RegGroupID", groupId);
                        row.putNull("SubscriberGroupID");
                        row.put("LinkKey", Long.parseLong(key.joinKey));
                        row.put("Expires_ms", app.preferences.now() + KEY_VALID_MS);
                        row.put("Updated_ms", app.preferences.now());
                        links.replace(row);
                    }
                } finally {
                    loader.disconnect(tag);
                }
            }
            String id = String.valueOf(groupId);
            Cursor rows = links.db().query(links.table, null, "RegGroupID=? OR SubscriberGroupID=?",
                    new String[]{id, id}, null, null, "Updated_ms DESC");
            fragment.rootView.post(new RefreshGroupRowsTask(fragment, tag, rows.getCount(), rows));
        } catch (Exception e) {
            app.logError(tag, e, null);
        }
    }
}
