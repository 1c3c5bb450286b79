package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

import app.ui.AlertDialogWrapper;

/**
 * The details of one link of the group (GroupLinkClickListener builds and shows its dialog): which
 * group it joins to and which way, the subscription key and until when it is valid. Its buttons
 * (back, the title row, positive and negative) close it.
 */
public class GroupLinkDetailDialog {
    public final Lev_ThisApplication app;
    public Context context;
    public Resources resources;
    public String backLabel;
    public boolean hasBackButton;
    public AlertDialogWrapper dialog;
    /** The background colour of the page the link belongs to, or null. */
    public Long pageStyle;
    public final TaskData.GroupLinks.GroupLink detail;

    public GroupLinkDetailDialog(Lev_ThisApplication app, TaskData.GroupLinks.GroupLink link) {
        this.app = app;
        this.detail = link;
        LevActivity_Main main = app.mainActivity;
        if (main != null && main.pageState != null && main.pageState.fragment != null)
            pageStyle = main.pageState.fragment.backgroundColour;
    }

    /** One line of text under the title row for each detail the link has. */
    public void bind(View view, TaskData.GroupLinks.GroupLink link) {
        LinearLayout rows = view.findViewById(R.id.llGroupLinkDetail);
        if (link.subscriberGroupId == null) {
            addRow(rows, resources.getString(R.string.linkgroup_subscription_key),
                    link.linkKey == null ? "" : String.format(app.locale, "%06d", link.linkKey));
            if (link.expires != null)
                addRow(rows, "", app.preferences.formatDate(link.expires, "yyyy-MM-dd HH:mm"));
        } else {
            addRow(rows, resources.getString(R.string.linkgroup_subscriptions),
                    String.format(app.locale, "%s %d", resources.getString(R.string.group), link.groupId));
            addRow(rows, resources.getString(R.string.linkgroup_subscribers),
                    String.format(app.locale, "%s %d", resources.getString(R.string.group), link.subscriberGroupId));
        }
        addRow(rows, "", app.preferences.formatDate(link.updated, "yyyy-MM-dd HH:mm"));
    }

    private void addRow(LinearLayout rows, String label, String value) {
        TextView row = new TextView(context);
        row.setText(label.isEmpty() ? value : String.format("%s: %s", label, value));
        rows.addView(row);
    }

    public void close() {
        dialog.dismiss();
    }
}
