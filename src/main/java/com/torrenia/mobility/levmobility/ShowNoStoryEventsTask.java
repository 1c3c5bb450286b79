/*
 * Runnable that replaces the story event list with a single inflated row carrying the
 * no-story-events message. It then hides the settings section's menu, shows its filter group and
 * hides its filter-by bar. Any exception is logged with the tag.
 */
package com.torrenia.mobility.levmobility;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

public class ShowNoStoryEventsTask implements Runnable {

    public final PageFragment page;
    public final String tag;

    public ShowNoStoryEventsTask(PageFragment page, String tag) {
        this.page = page;
        this.tag = tag;
    }

    @Override
    public void run() {

        try {

            DialogFactory.SettingsSection H = page.groupSections.actionHolder;

            // Old rows are removed first, so the message row is the only child.
            H.eventsLayout.removeAllViewsInLayout();

            LayoutInflater inflater = LayoutInflater.from(page.context);
            LinearLayout groupLayout;
            // Inflated without a parent, so the root's own layout parameters are not applied;
            // addView below gives it the container's defaults.
            groupLayout = (LinearLayout) inflater.inflate(R.layout.story_event_group, null);
            TextView groupText = (TextView) groupLayout.findViewById(R.id.txtStoryEventGroupText);
            groupText.setText(page.resources.getString(R.string.story_no_story_events));

            H.eventsLayout.addView(groupLayout);
            H.eventsLayout.invalidate();
            H.menuLayout.setVisibility(View.GONE);
            H.filterGroupLayout.setVisibility(View.VISIBLE);
            H.filterByLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            page.app.logError(tag.concat("vroot.post.run: "), e, null);
        }

    }
}
