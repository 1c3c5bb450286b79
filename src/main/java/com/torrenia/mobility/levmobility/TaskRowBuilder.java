/*
 * Builds and places one task row for a pending request when run. It first derives a status from
 * the request's day count and flag bits. It then walks the task event cursor, drawing every row's
 * actions and folding newer complete or cancel times from the current member's qualifying rows
 * into the request, which is saved only if something changed. The row goes into the single-task
 * layout or into one of the menu's four task lists, or nowhere, and is filled with title,
 * schedule, people, images, text and buttons. The menu's selected task is cleared first and ends
 * as the last qualifying row, or else a task found or created for the request.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

public class TaskRowBuilder implements Runnable
    {
    public final TaskDetailMenu menu;
    public final ActionStore.RequestStore.PendingRequest request;
    /**
     * True shows this row alone in the single-task layout; false files it into a menu list by the
     * owner's day count, which then needs an owner member.
     */
    public final boolean isSingleMode;
    /**
     * Read from its first position onward.
     */
    public final Cursor cursor;
    /**
     * Upper bound on rows read; fewer are read if the cursor runs out first.
     */
    public final int count;
    /**
     * Turns the cursor's current position into a task event row; a null result stops the scan.
     */
    public final TaskData.TaskEventCursor pendingStore;
    /**
     * Label passed with any caught exception to logError.
     */
    public final String methodTag;

    public TaskRowBuilder(TaskDetailMenu menu, ActionStore.RequestStore.PendingRequest request, boolean isSingleMode, Cursor cursor, int count, TaskData.TaskEventCursor pendingStore, String methodTag)
        {
        this.menu = menu;
        this.request = request;
        this.isSingleMode = isSingleMode;
        this.cursor = cursor;
        this.count = count;
        this.pendingStore = pendingStore;
        this.methodTag = methodTag;
        }

    @Override
    public void run()
        {
        Lev_ThisApplication task = menu.getApp();

        Long eventTime;
        int status;
        boolean isChanged = false;
        // Day count for the current member filter; only a count of 3 or more lets the flags raise
        // the status.
        int daysOld = request.daysBetween(task.memberFilter.memberId);

        // The owner's view of the request takes precedence when an owner is known.
        if (menu.getOwnerMember() != null && menu.getOwnerMember().memberId != null)
            daysOld = request.daysBetween(menu.getOwnerMember().memberId);

        // Status is 1 only when daysOld is at least 3 and hasBit reports the mask in the flags;
        // for example daysOld 2 gives 0 whatever the flags. A nonzero status later sends the row
        // to the due list rather than the ended list.
        if (daysOld < 3)
            {
            status = 0;
            }
        else if (Lev_ThisApplication.hasBit(request.flags, 4164941824L))
            {
            status = 1;
            }
        else
            {
            status = 0;
            }

        try
            {
            Context context = menu.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Single mode clears the layout first, so only this request's row is shown.
            if (isSingleMode)
                menu.getSingleTaskLayout().removeAllViewsInLayout();

            // Cleared before the scan so a selection from an earlier build does not carry over. It
            // is set again only by a qualifying row or by the fallback before the buttons are
            // drawn.
            menu.setSelectedTask(null);

            // Inflated without a parent; it is attached below to whichever layout the mode and day
            // count pick.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_item_task, null);
            // Starts as the request's next time and is replaced by each row that has an event
            // time, so the last such row in cursor order wins; rows with 100, null and 300 leave
            // 300.
            eventTime = request.nextTime;

            LinearLayout llListTaskActions = (LinearLayout) view.findViewById(R.id.llListTaskActions);
            llListTaskActions.setVisibility(View.VISIBLE);
            // Emptied so the renderTaskActions calls in the scan fill it from scratch.
            llListTaskActions.removeAllViewsInLayout();

            // An empty cursor skips both the scan and the save, and the row is built from the
            // request alone.
            if (cursor.moveToFirst())
                {
                for (int i = 0; i < count; i++)
                    {
                    TaskData.TaskEventCursor.TaskEventRow rowAction = pendingStore.fromCursor(cursor);
                    if (rowAction == null)
                        {
                        // A missing row ends the scan without saving the request.
                        isChanged = false;
                        break;
                        }

                    if (rowAction.eventTime != null)
                        eventTime = rowAction.eventTime;

                    // A row qualifies only when the request is at least 3 days old for the current
                    // member, the row belongs to that member, and its time is after nextTime or
                    // nextTime is unset. Each qualifying row becomes the selected task, so the
                    // last one in cursor order stays selected.
                    if (request.daysBetween(task.memberFilter.memberId) >= 3 && rowAction.memberId == task.memberFilter.memberId
                            && (request.nextTime == null || rowAction.time > request.nextTime))
                        {
                        menu.setSelectedTask(rowAction);
                        // The row's complete time is taken when the request has none or has an
                        // earlier one, and endedTime follows it. For example, request 1000 and row
                        // 1500 give 1500 for both, while row 900 changes nothing.
                        if (rowAction.completeTime != null)
                            {
                            if (request.completeTime == null)
                                {
                                request.endedTime = request.completeTime = rowAction.completeTime;
                                isChanged = true;
                                }
                            else if (request.completeTime < rowAction.completeTime)
                                {
                                request.endedTime = request.completeTime = rowAction.completeTime;
                                isChanged = true;
                                }
                            }
                        // Cancel is merged after complete, so when both update from one row,
                        // endedTime ends as the cancel time.
                        if (rowAction.cancelTime != null)
                            {
                            if (request.cancelTime == null)
                                {
                                request.endedTime = request.cancelTime = rowAction.cancelTime;
                                isChanged = true;
                                }
                            else if (request.cancelTime < rowAction.cancelTime)
                                {
                                request.endedTime = request.cancelTime = rowAction.cancelTime;
                                isChanged = true;
                                }
                            }
                        }

                    // Actions are drawn for every row read, whether it qualifies or not.
                    menu.renderTaskActions(llListTaskActions, rowAction);

                    // For the owner's rows that have an event time, a cancel or complete later
                    // than that event forces status 1. That places the row in the due list when
                    // the owner day count is 3 or more.
                    if (menu.getOwnerMember() != null && rowAction.memberId.intValue() == menu.getOwnerMember().memberId.longValue() && rowAction.eventTime != null)
                        {
                        if (rowAction.cancelTime != null && rowAction.cancelTime > rowAction.eventTime)
                            status = 1;
                        if (rowAction.completeTime != null && rowAction.completeTime > rowAction.eventTime)
                            status = 1;
                        }

                    // Ends the loop at the cursor's last row even when count is larger.
                    if (!cursor.moveToNext())
                        break;
                    }

                // Saved once after the scan, and only if some merge changed the request.
                if (isChanged)
                    menu.getApp().database.requestStore.update(request);
                }

            if (isSingleMode)
                {
                LinearLayout myTasks = menu.getSingleTaskLayout();
                myTasks.addView(view);
                }
            else
                {
                // The owner day count picks the list: 0 or less adds the row nowhere, 1 picks
                // not-scheduled and 2 picks scheduled. For 3 or more the row goes to the due list
                // when status is nonzero and to the ended list otherwise; for example, 5 days with
                // status 1 goes to due.
                int ownerDaysOld = request.daysBetween(menu.getOwnerMember().memberId);

                LinearLayout myTasks;

                if (ownerDaysOld <= 0)
                    myTasks = null;
                else if (ownerDaysOld == 1)
                    myTasks = menu.myTasksNotScheduledLayout;
                else if (ownerDaysOld == 2)
                    myTasks = menu.myTasksScheduledLayout;
                else if (status != 0)
                    myTasks = menu.myTasksDueLayout;
                else
                    myTasks = menu.myTasksEndedLayout;

                if (myTasks != null)
                    myTasks.addView(view);
                }

            LinearLayout llListItemTaskTemplate = (LinearLayout) view.findViewById(R.id.llListItemTaskTemplate);
            llListItemTaskTemplate.setVisibility(View.VISIBLE);

            TextView txtTaskExtraInfo = (TextView) view.findViewById(R.id.txtTaskExtraInfo);
            // Hidden text listing the timing fields; a long press on the emoji tile shows or hides
            // it, and unset times print as null.
            txtTaskExtraInfo.setVisibility(View.GONE);
            txtTaskExtraInfo.setText(
                    "Event = " + (eventTime == null ? "null" : menu.getDateUtils().formatTime(eventTime, "yyyy-MM-dd HH:mm"))
                            + "\n" + "Next = " + (request.nextTime == null ? "null" : menu.getDateUtils().formatTime(request.nextTime, "yyyy-MM-dd HH:mm"))
                            + "\n" + "MyTaskStatus = " + request.statusText()
                            + "\n" + "Ended = " + (request.endedTime == null ? "null" : menu.getDateUtils().formatTime(request.endedTime, "yyyy-MM-dd HH:mm:ss"))
                            + "\n" + "Complete = " + (request.completeTime == null ? "null" : menu.getDateUtils().formatTime(request.completeTime, "yyyy-MM-dd HH:mm:ss"))
                            + "\n" + "Cancel = " + (request.cancelTime == null ? "null" : menu.getDateUtils().formatTime(request.cancelTime, "yyyy-MM-dd HH:mm:ss"))
            );
            txtTaskExtraInfo.setAlpha(0.6f);

            LinearLayout hdrEventRowIcons = (LinearLayout) view.findViewById(R.id.llListItemTaskTemplateBtn);
            hdrEventRowIcons.setVisibility(View.VISIBLE);

            Drawable open = androidx.core.content.res.ResourcesCompat.getDrawable(menu.getResources(), R.drawable.paneleventacked, null);
            menu.getApp().iconSet.bindIcon(hdrEventRowIcons, open);

            // An off request dims the header to 0.6 alpha and replaces the schedule line with the
            // off label.
            boolean isOff = request.isOff();

            hdrEventRowIcons.setClickable(false);
            // The header takes no clicks but carries the request object as its tag.
            hdrEventRowIcons.setTag(request);
            hdrEventRowIcons.setAlpha(isOff ? 0.6f : 1.0f);

            LinearLayout llActorAck = (LinearLayout) view.findViewById(R.id.llTaskActorMember);
            ImageView ivActorAck = (ImageView) view.findViewById(R.id.imgTaskActorMember);
            TextView tvActorAck = (TextView) view.findViewById(R.id.txtTaskActorMemberLabel);

            llActorAck.setVisibility(View.VISIBLE);

            LinearLayout llObjectAck = (LinearLayout) view.findViewById(R.id.llTaskObjectMember);
            ImageView ivObjectAck = (ImageView) view.findViewById(R.id.imgTaskObjectMember);
            TextView tvObjectAck = (TextView) view.findViewById(R.id.txtTaskObjectMemberLabel);

            llObjectAck.setVisibility(View.GONE);

            ivActorAck.setImageDrawable(menu.getApp().iconSet.actorIcon(request));
            ivActorAck.setVisibility(View.VISIBLE);

            // Padding is 6 dp without an actor id and 1 dp with one, converted to pixels by screen
            // density; at density 2 that is 12 or 2 pixels.
            int padding = (int) ((request.actorId == null ? 6 : 1) * menu.getApp().displayMetrics.density);

            ivActorAck.setPadding(padding, padding, padding, padding);

            ImageView imgEmoji = (ImageView) view.findViewById(R.id.imgEmojiTile);
            ImageView imgEmojiBg = (ImageView) view.findViewById(R.id.imgEmoji);
            imgEmoji.setImageDrawable(menu.getApp().iconSet.emojiTile(request.emoji));
            imgEmojiBg.setImageDrawable(menu.getApp().iconSet.emoji(request.emoji));

            imgEmoji.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v)
                    {
                    txtTaskExtraInfo.setVisibility(txtTaskExtraInfo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                    }
            });

            TextView infoTextView = (TextView) view.findViewById(R.id.txtTaskTextTopLeft);

            // The text is the title, a line break, then a schedule line that depends on the off
            // state and the flags.
            StringBuilder sb = new StringBuilder(request.title);

            sb.append("\n");
            String onDate = "";
            // The day string stays empty unless the event time is set and positive.
            if (eventTime !=null && eventTime > 0)
                onDate = menu.getDateUtils().formatDay(eventTime, "EEE HH:mm");
            // Branches are tried in order: off, then flag 32 (date only), then flag 64 (date and
            // the once label), otherwise date and the daily label.
            if (isOff)
                {
                sb.append("\n");
                sb.append(menu.getResources().getString(R.string.task_off));
                }
            else if (Lev_ThisApplication.hasBit(request.flags, 32L))
                {
                Lev_ThisApplication.hasBit(request.flags, 28L);
                sb.append(onDate);
                sb.append("\n");
                }
            else if (Lev_ThisApplication.hasBit(request.flags, 64L))
                {
                sb.append(onDate);
                sb.append("\n");
                sb.append(menu.getResources().getString(R.string.task_once));
                }
            else
                {
                sb.append(onDate);
                sb.append("\n");
                sb.append(menu.getResources().getString(R.string.task_daily));
                }
            infoTextView.setText(sb.toString());

            sb = new StringBuilder();

            // The actor label gets a leading line break when a name exists and is empty otherwise.
            if (request.actorName != null)
                {
                sb.append("\n");
                sb.append(request.actorName);
                }

            tvActorAck.setText(sb.toString());

            // The object part is shown only for a named object that differs from the actor; its
            // icon padding follows the same 6 or 1 dp rule using objectId.
            if (request.objectName != null && !request.objectName.equals(request.actorName))
                {
                tvObjectAck.setText(String.format(menu.getApp().rowFormat, "%s\n%s", menu.getResources().getString(R.string.tasks_actee), request.objectName));
                llObjectAck.setVisibility(View.VISIBLE);
                ivObjectAck.setImageDrawable(menu.getApp().iconSet.objectIcon(request));

                padding = (int) ((request.objectId == null ? 6 : 1) * menu.getApp().displayMetrics.density);

                ivObjectAck.setPadding(padding, padding, padding, padding);
                }
            else
                {
                tvObjectAck.setText("");
                llObjectAck.setVisibility(View.GONE);
                }

            LinearLayout llListTaskInfo = (LinearLayout) view.findViewById(R.id.llListTaskInfo);
            LinearLayout llListTaskInfoImage = (LinearLayout) view.findViewById(R.id.llListTaskInfoImage);
            ImageView imgListTaskInfoPhoto = (ImageView) view.findViewById(R.id.imgListTaskInfoPhoto);
            ImageView imgListTaskInfoPaint = (ImageView) view.findViewById(R.id.imgListTaskInfoPaint);
            TextView tvListTaskInfoText = (TextView) view.findViewById(R.id.tvListTaskInfoText);

            // Every info part starts hidden and both image tags start null, so only parts with
            // content are shown. The container appears when a photo, a paint image or text is
            // present.
            llListTaskInfo.setVisibility(View.GONE);
            llListTaskInfoImage.setVisibility(View.GONE);
            imgListTaskInfoPhoto.setTag(null);
            imgListTaskInfoPhoto.setVisibility(View.GONE);
            imgListTaskInfoPaint.setTag(null);
            imgListTaskInfoPaint.setVisibility(View.GONE);
            tvListTaskInfoText.setVisibility(View.GONE);

            // Strings of 100 characters or fewer count as no image; longer ones are decoded at 186
            // by 186 for the thumbnail.
            if (request.imageString != null && request.imageString.length() > 100)
                {
                llListTaskInfo.setVisibility(View.VISIBLE);
                llListTaskInfoImage.setVisibility(View.VISIBLE);
                imgListTaskInfoPhoto.setVisibility(View.VISIBLE);
                Bitmap drawable = menu.getApp().iconSet.decodeImage(request.imageString, 186, 186, null);
                imgListTaskInfoPhoto.setImageBitmap(drawable);
                // The tag keeps the source string for the rotate and view listeners.
                imgListTaskInfoPhoto.setTag(request.imageString);
                }
            if (request.paintString != null && request.paintString.length() > 100)
                {
                llListTaskInfo.setVisibility(View.VISIBLE);
                llListTaskInfoImage.setVisibility(View.VISIBLE);
                imgListTaskInfoPaint.setVisibility(View.VISIBLE);
                Bitmap drawable = menu.getApp().iconSet.decodeImage(request.paintString, 186, 186, null);
                imgListTaskInfoPaint.setImageBitmap(drawable);
                imgListTaskInfoPaint.setTag(request.paintString);
                }

            // Null or empty text leaves the text view hidden.
            if (request.text != null && request.text.length() > 0)
                {
                llListTaskInfo.setVisibility(View.VISIBLE);
                tvListTaskInfoText.setVisibility(View.VISIBLE);
                tvListTaskInfoText.setText(request.formatText(request.text));
                }

            // Screens wider than 400 dp put images and text side by side; narrower ones stack
            // them.
            if (menu.getScreenWidthDp() > 400)
                llListTaskInfo.setOrientation(LinearLayout.HORIZONTAL);
            else
                llListTaskInfo.setOrientation(LinearLayout.VERTICAL);

            TextView rotatePicture = (TextView) view.findViewById(R.id.txtRotate);
            rotatePicture.setVisibility(View.VISIBLE);
            // The rotate listener reads these two image tags, which stay null for images not
            // shown.
            rotatePicture.setOnClickListener(new RotatePhotoClickListener(TaskRowBuilder.this, imgListTaskInfoPhoto, imgListTaskInfoPaint));

            TextView viewImage = (TextView) view.findViewById(R.id.txtViewImage);
            viewImage.setVisibility(View.VISIBLE);
            // The view listener passes the request's image and paint strings to the image editor.
            viewImage.setOnClickListener(new ViewPhotoClickListener(this));

            LinearLayout llListTaskButtons = (LinearLayout) view.findViewById(R.id.llListTaskButtons);
            llListTaskButtons.setVisibility(View.VISIBLE);
            llListTaskButtons.removeAllViewsInLayout();

            // If we found MyTask, show what we see.
            // If not, show what was supplied.
            if (menu.getSelectedTask() == null)
                menu.setSelectedTask(menu.getApp().database.taskEvents.findOrCreate(request));

            // Buttons are drawn for the request and for the selected task left by the scan or by
            // the fallback.
            menu.renderTaskButtons(llListTaskButtons, request, menu.getSelectedTask());
            }
        catch (Exception e)
            {
            // An exception inside the try stops the build here, which may leave a partly filled
            // row already attached. The day count and status steps above the try are not covered
            // by this catch.
            task.logError(methodTag, e);
            }
        }
    }
