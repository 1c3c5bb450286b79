/*
 * Rebuilds a page's task section from a cursor of pending requests. It fills the member header,
 * empties and hides the six task containers, and reads at most `count` rows. When the section is
 * expanded, it places each request in a container by its context for the selected member, then
 * titles each container with its row count. Counts of state-3 requests and of requests read are
 * stored on the section, and the page is notified even if building failed. It does nothing without
 * a current activity.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;
import core.Analytics;

public class TaskListUpdateRunnable implements Runnable {
    public final String logTag;
    public final PageFragment view;
    /**
     * Upper bound on rows read; the loop also stops at the cursor's end.
     */
    public final int count;
    /**
     * Source of pending requests; it is read here but not closed.
     */
    public final Cursor cursor;

    public TaskListUpdateRunnable(PageFragment view, String logTag, int count, Cursor cursor) {
        this.view = view;
        this.logTag = logTag;
        this.count = count;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        // With no current activity the run is skipped entirely: no counts are stored and
        // `onTaskListUpdated` is not called.
        if (view.app.currentActivity == null)
            return;

        try {
            DialogFactory.GroupSettingsSection taskSection = view.groupSections.taskSection;
            // This is set outside the inner try, so it still happens when building fails.
            taskSection.activity = view.pageState;

            // If the inner block throws, whatever was counted up to that point is stored; for
            // example, zero if the member lookup fails.
            int pendingCount = 0;
            int lastUpdate = 0;
            // a failure while building the list is logged; the counts are still stored below
            try {
                // The selected member is read first; if this throws, the inner catch logs it and
                // nothing below is drawn.
                final TaskData.GroupStore.GroupMember member = view.groupSections.memberSection.selectedItem.member;

                taskSection.memberItem.setVisibility(View.GONE);
                taskSection.memberButtonHolder.setVisibility(View.VISIBLE);

                taskSection.memberButton.setVisibility(View.VISIBLE);
                // The listener is replaced on every run; it unchecks the toggle and opens a member
                // selection dialog for the page.
                taskSection.memberButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.app.logEvent(logTag, "pressed tbListItemMemberBtn", Analytics.CLICK, R.id.tbListItemMemberBtn);
                        ((ToggleButton)v).setChecked(false);
                        new SelectMemberDialog(view.pageState, view.app.currentActivity, false, false, false, true);
                    }
                });

                // set icon
                taskSection.memberIcon.setImageDrawable(view.app.icons.getMemberIcon(member));
                taskSection.memberIcon.setVisibility(View.VISIBLE);
                // Padding is 6 dp without a photo and 1 dp with one; for example, density 2.0
                // gives 12 or 2 pixels.
                int padding =  (int) ((member.photo == null? 6 : 1) * view.app.displayMetrics.density);
                taskSection.memberIcon.setPadding(padding, padding, padding, padding);
                taskSection.privateDeviceText.setVisibility(View.GONE);

                taskSection.memberLabel.setText(member.name);
                // A member with no user id is drawn in the inactive name color.
                taskSection.memberLabel.setTextColor(member.userId == null ? view.app.icons.inactiveNameColor : view.app.icons.activeNameColor);

                boolean isMe = view.session.isCurrentUser(member.userId);
                // The filter toggle is checked for any member other than the current user.
                taskSection.filterButton.setChecked(! isMe);

                String textOwner = view.resources.getString(R.string.member_owner);
                String textDriver = view.resources.getString(R.string.member_driver);
                String textMember = view.resources.getString(R.string.member_basic);
                String textMe = view.resources.getString(R.string.member_me);

                // An owner id of null or 0 means not an owner.
                boolean isOwner = member.ownerId != null && member.ownerId != 0;
                // Null permissions, or bit 1 clear, count as driver.
                boolean isDriver = member.permissions == null || (member.permissions & 1L) == 0;

                // Parts are joined with ", "; for example, the current user who owns the member
                // and has bit 1 clear gets textMe, textOwner and then the driver or basic label.
                String ownerOrMe = isMe ? textMe : "";
                ownerOrMe += isOwner ? (ownerOrMe.length() > 0? ", " : "") + textOwner : "";

                // The same `isDriver` test adds the driver label in driver mode and the basic
                // member label otherwise.
                if (view.app.driverMode) {
                    ownerOrMe += isDriver ? (ownerOrMe.length() > 0? ", " : "") + textDriver : "";
                }
                else{
                    ownerOrMe += isDriver ? (ownerOrMe.length() > 0? ", " : "") + textMember : "";
                }
                // The label is hidden when no part applies.
                taskSection.ownerOrMeText.setVisibility(ownerOrMe.length() > 0? View.VISIBLE : View.GONE);
                taskSection.ownerOrMeText.setText(ownerOrMe);

                taskSection.distanceText.setVisibility(View.GONE);
                taskSection.privateLocationText.setVisibility(View.GONE);

                // reset to the default background, and remove the task rows
                taskSection.dueContainer.setBackgroundColor(view.defaultBackgroundColor);
                taskSection.endedContainer.setBackgroundColor(view.defaultBackgroundColor);
                taskSection.scheduledContainer.setBackgroundColor(view.defaultBackgroundColor);
                taskSection.notScheduledContainer.setBackgroundColor(view.defaultBackgroundColor);
                taskSection.otherTasksContainer.setBackgroundColor(view.defaultBackgroundColor);
                taskSection.disabledTasksContainer.setBackgroundColor(view.defaultBackgroundColor);

                // Containers are emptied and hidden before the loop; only those that get rows are
                // shown again afterwards.
                taskSection.dueContainer.removeAllViewsInLayout();
                taskSection.endedContainer.removeAllViewsInLayout();
                taskSection.scheduledContainer.removeAllViewsInLayout();
                taskSection.notScheduledContainer.removeAllViewsInLayout();
                taskSection.otherTasksContainer.removeAllViewsInLayout();
                taskSection.disabledTasksContainer.removeAllViewsInLayout();
                taskSection.dueContainer.setVisibility(View.GONE);
                taskSection.endedContainer.setVisibility(View.GONE);
                taskSection.scheduledContainer.setVisibility(View.GONE);
                taskSection.notScheduledContainer.setVisibility(View.GONE);
                taskSection.otherTasksContainer.setVisibility(View.GONE);
                taskSection.disabledTasksContainer.setVisibility(View.GONE);
                taskSection.dueContainer.invalidate();
                taskSection.endedContainer.invalidate();
                taskSection.scheduledContainer.invalidate();
                taskSection.notScheduledContainer.invalidate();
                taskSection.otherTasksContainer.invalidate();
                taskSection.disabledTasksContainer.invalidate();
                taskSection.detail.invalidate(); // main

                // Both caches are cleared because every task row is rebuilt.
                view.taskViewCache.clear();
                view.taskImageCache.clear();

                long start = 0;
                long endAt = 0;
                // An empty cursor skips the loop and the title update, leaving every container
                // hidden.
                boolean haveCursor = cursor.moveToFirst();
                if (haveCursor) for (int i=0; i < count; i++) {
                    // A null result is neither counted nor drawn.
                    ActionStore.RequestStore.PendingRequest item = view.app.database.requestStore.fromCursor(cursor);

                    if (item != null) {
                        if (start < item.startTime.getTime()) {
                            start = item.startTime.getTime();
                        }
                        if (endAt < item.endTime.getTime()) {
                            endAt = item.endTime.getTime();
                        }
                        // `lastUpdate` counts non-null requests read, not raw cursor rows.
                        lastUpdate++;
                        // fails on a record without id
                        item.recordId.longValue();

                        int eventType = item.getState();
                        // Only state 3 adds to `pendingCount`, whether or not the section is
                        // expanded.
                        if (eventType > 0 && eventType == 3) {
                            pendingCount++; // roll-up
                        }
                    }

                    // Rows are built only when the section is expanded; a collapsed section still
                    // gets its counts.
                    if (taskSection.expanded && item != null) {
                        int context = item.getContextFor(member.userId);
                        // Context 3 goes to due, 2 to scheduled and 4 to ended; any other positive
                        // value goes to not scheduled. Zero or less goes to disabled when the
                        // request is disabled, otherwise to other tasks.
                        LinearLayout container = context <= 0 ? (item.isDisabled() ?
                                taskSection.disabledTasksContainer : taskSection.otherTasksContainer) :
                                context == 3 ? taskSection.dueContainer :
                                        context == 2 ? taskSection.scheduledContainer :
                                                context == 4 ? taskSection.endedContainer :
                                                        taskSection.notScheduledContainer;

                        view.addTaskRow(container, item, null);
                    }

                    // The loop stops at `count` rows or at the cursor's end, whichever comes
                    // first; for example, count 10 over 4 rows reads 4.
                    if (!cursor.moveToNext())
                        break;
                }

                // Titles are updated only when rows could have been added, that is, with a
                // non-empty cursor and an expanded section.
                if (haveCursor && taskSection.expanded) {
                    taskSection.dueContainer.setTag(null);
                    int childCount = taskSection.dueContainer.getChildCount();
                    // Each title shows its label and child count, for example "label (3)".
                    // `shortTaskTitles` picks the shorter label for the first four groups.
                    taskSection.myTasksDueTitle.setText(String.format(view.app.locale, "%s (%d)",
                            view.app.shortTaskTitles ? view.resources.getString(R.string.tasks_now) :
                                    view.resources.getString(R.string.tasks_my_tasks_due), childCount));
                    // A container is shown again only when it received at least one row.
                    if (childCount > 0)
                        taskSection.dueContainer.setVisibility(View.VISIBLE);
                    for (int ik = 0; ik < childCount; ik++) {
                        taskSection.dueContainer.getChildAt(ik).invalidate();
                    }
                    taskSection.dueContainer.invalidate();

                    taskSection.scheduledContainer.setTag(null);
                    childCount = taskSection.scheduledContainer.getChildCount();
                    taskSection.myTasksScheduledTitle.setText(String.format(view.app.locale, "%s (%d)",
                            view.app.shortTaskTitles ? view.resources.getString(R.string.tasks_later) :
                                    view.resources.getString(R.string.tasks_my_tasks_scheduled), childCount));
                    if (childCount > 0)
                        taskSection.scheduledContainer.setVisibility(View.VISIBLE);
                    for (int ik = 0; ik < childCount; ik++) {
                        taskSection.scheduledContainer.getChildAt(ik).invalidate();
                    }
                    taskSection.scheduledContainer.invalidate();

                    taskSection.endedContainer.setTag(null);
                    childCount = taskSection.endedContainer.getChildCount();
                    taskSection.myTasksEndedTitle.setText(String.format(view.app.locale, "%s (%d)",
                            view.app.shortTaskTitles ? view.resources.getString(R.string.tasks_done) :
                                    view.resources.getString(R.string.tasks_my_tasks_ended), childCount));
                    if (childCount > 0)
                        taskSection.endedContainer.setVisibility(View.VISIBLE);
                    for (int ik = 0; ik < childCount; ik++) {
                        taskSection.endedContainer.getChildAt(ik).invalidate();
                    }
                    taskSection.endedContainer.invalidate();

                    taskSection.notScheduledContainer.setTag(null);
                    childCount = taskSection.notScheduledContainer.getChildCount();
                    taskSection.myTasksNotScheduledTitle.setText(String.format(view.app.locale, "%s (%d)",
                            view.app.shortTaskTitles ? view.resources.getString(R.string.tasks_not_today) :
                                    view.resources.getString(R.string.tasks_my_tasks_not_scheduled), childCount));
                    if (childCount > 0)
                        taskSection.notScheduledContainer.setVisibility(View.VISIBLE);
                    for (int ik = 0; ik < childCount; ik++) {
                        taskSection.notScheduledContainer.getChildAt(ik).invalidate();
                    }
                    taskSection.notScheduledContainer.invalidate();

                    taskSection.otherTasksContainer.setTag(null);
                    childCount = taskSection.otherTasksContainer.getChildCount();
                    // The other and disabled titles have no short form.
                    taskSection.otherTasksTitle.setText(String.format(view.app.locale, "%s (%d)",
                            view.resources.getString(R.string.tasks_other_tasks), childCount));
                    if (childCount > 0)
                        taskSection.otherTasksContainer.setVisibility(View.VISIBLE);
                    for (int ik = 0; ik < childCount; ik++) {
                        taskSection.otherTasksContainer.getChildAt(ik).invalidate();
                    }
                    taskSection.otherTasksContainer.invalidate();

                    taskSection.disabledTasksContainer.setTag(null);
                    childCount = taskSection.disabledTasksContainer.getChildCount();
                    taskSection.disabledTasksTitle.setText(String.format(view.app.locale, "%s (%d)",
                            view.resources.getString(R.string.tasks_disabled_tasks), childCount));
                    if (childCount > 0)
                        taskSection.disabledTasksContainer.setVisibility(View.VISIBLE);
                    for (int ik = 0; ik < childCount; ik++) {
                        taskSection.disabledTasksContainer.getChildAt(ik).invalidate();
                    }
                    taskSection.disabledTasksContainer.invalidate();

                    taskSection.detail.invalidate();
                }
            } catch (Exception e) {
                // This tag differs from the outer catch's, so the log shows which stage failed.
                view.app.logError(logTag + "vroot.post.run inner: ", e, null);
            }

            // Stored after the inner try, so partial counts survive a build failure.
            taskSection.pendingCount = pendingCount;
            taskSection.lastUpdate = lastUpdate;

            // The page is notified only after the section's counts are set.
            view.onTaskListUpdated();

        } catch (Exception e) {
            // Failures outside the build, such as reading the task section, land here and skip
            // both the count update and the notification.
            view.app.logError(logTag + "vroot.post.run: ", e, null);
        }
    }
}
