/*
 * Shows a dialog listing the task events of one request, or of every request in a group for one
 * member, over a one-day window, and lets the signed-in user record actions on open events. The
 * constructor dismisses the dialog of any earlier instance, registers this one on the application
 * object, works out the window and its SQL date filter, then calls showDialog. showDialog inflates
 * the layout and posts renderTasks to the UI queue. renderTasks queries requests and events and
 * posts TaskRowBuilder runs; renderTaskActions and renderTaskButtons fill in one event's recorded
 * actions and its open inputs. Photo actions pass their target row between the launching click and
 * processImageFile through shared fields, and the estimated-completion controls keep their state
 * in view tags.
 */
package com.torrenia.mobility.levmobility;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import app.ui.ActionLogger;
import app.ui.AlertDialogWrapper;
import app.ui.ClearLayoutsRunnable;
import app.ui.HideAndNotifyClickListener;
import app.ui.HideAndRunClickListener;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.MediaScanCompleteListener;
import app.ui.PageDialogHelper;
import app.ui.TaskCountsRunnable;

import com.torrenia.mobility.grouptracker.R;

public class TaskDetailMenu
{
    /**
     * Page state passed in by the caller. The constructor fills in its memberKey when that is
     * null, and its groupId scopes every query this class runs.
     */
    public final LevActivity_Main.PageState hostParams;

    public final Lev_ThisApplication app;
    /**
     * The application's preferences object, used here as the clock (now) and for parsing dates and
     * formatting dates, times and durations.
     */
    public final core.AppPreferences dateUtils;
    /**
     * Activity the dialog wrapper is built on.
     */
    public final LocaleActivity dialogContext;
    /**
     * Host page fragment taken from hostParams. It supplies the theme colour, the state of the
     * group settings sections, the self check and event logging. It is only assigned when the main
     * activity exists.
     */
    public PageFragment session;

    public Context context;
    public Resources resources;
    public String title = null;
    /**
     * Colour applied to the dialog and passed on to the image editor. It comes from the fragment
     * when there is one, otherwise from the image helper's default.
     */
    public Long themeColour;
    /**
     * Screen width divided by the scaled density, set in showDialog.
     */
    public int screenWidthDp;
    /**
     * The current user's member key in the group, or 0 when there is none. It is used as the key
     * when a photo file path or Uri is created.
     */
    public long anchorMs;
    /**
     * Midnight of the day on which showDialog last ran, in ms. It is the zero point of the
     * estimated-completion seek bar.
     */
    public long dayStartMs;

    /**
     * Member whose tasks are listed in member mode. When it is set, action buttons only appear if
     * this member's user id is the signed-in account.
     */
    public final TaskData.GroupStore.GroupMember ownerMember;
    /**
     * Start and end of the one-day window. endMs also decides in renderTaskButtons whether actions
     * can still be recorded.
     */
    public long startMs;
    public long endMs;

    /**
     * Event row set from outside through setSelectedTask. Within this class only the getters read
     * it.
     */
    public TaskData.TaskEventCursor.TaskEventRow selectedTask = null;
    /**
     * Request being shown. In member mode renderTasks overwrites it with each request in turn, so
     * it ends up as the last request the query returned.
     */
    public ActionStore.RequestStore.PendingRequest selectedRecord;

    /**
     * Exactly one of the two modes is chosen by the constructor, depending on whether a single
     * request was passed in.
     */
    public boolean isMemberMode = false;
    public boolean isSingleTask;

    public AlertDialogWrapper dialog;
    public View contentView;
    /**
     * SQL fragment appended to every event query. When it is null, the event query falls back to
     * events created after the request and stores that fallback here.
     */
    public String dateFilter = null;

    public LinearLayout singleTaskLayout;
    public LinearLayout memberTasksLayout;
    public TextView memberLabel;
    public TextView ownerOrMeText;
    public TextView distanceText;
    public TextView devicePrivateText;
    public TextView locationPrivateText;
    public ToggleButton memberToggle;
    public RelativeLayout memberButtonLayout;
    public LinearLayout memberItemLayout;
    public ImageView memberImage;
    public TextView errorText;
    /**
     * Loading spinner. It is shown only in member mode and hidden 100 ms after showDialog.
     */
    public RelativeLayout spinnerLayout;

    public TextView myTasksLabel;
    public TextView myTasksDueLabel;
    public TextView myTasksEndedLabel;
    public TextView myTasksScheduledLabel;
    public TextView myTasksNotScheduledLabel;
    public LinearLayout myTasksDueLayout;
    public LinearLayout myTasksEndedLayout;
    public LinearLayout myTasksScheduledLayout;
    public LinearLayout myTasksNotScheduledLayout;

    /**
     * Table shown or hidden from the selected request's flags once renderTasks has run.
     */
    public TableLayout unscheduledTable;
    public ToggleButton unscheduledToggle;
    public ToggleButton doOnceToggle;

    // Top Bar textViews
    public TextView editLabel;
    public TextView copyLabel;

    /**
     * Runs from the Grant button of the permission message dialogs opened by the take-photo and
     * gallery clicks. It asks for storage write permission on behalf of the main activity.
     */
    public final Runnable grantPermissionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            final String TAG = String.format("%s.RunnableGrantPermission: ", "Dialog_TaskDetailMenu");
            ActionLogger.logAction(app, TAG, TAG, "action RunnableGrantPermission", core.Analytics.ACTION_EVENT);
            // The outcome arrives in the main activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(app.mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, LevActivity_Main.REQUEST_STORAGE);
        }
    };

    /**
     * Views of the row whose photo is being taken, picked or edited. The click handlers in
     * renderTaskButtons store them just before another activity is launched, so that
     * processImageFile and setSelectedImage update that row. Until such a click they are null.
     */
    public Button takePhotoButton = null;
    public Button galleryButton = null;
    public Button actionPhotoButton = null;

    public LinearLayout photoBigLayout = null;
    public ImageView photoBigImage = null;
    public ImageView paintBigImage = null;
    /**
     * Bitmaps last decoded, chosen or taken from the target row's views.
     */
    public Bitmap photoBitmap = null;
    public Bitmap paintBitmap = null;

    /**
     * Event that receives the image from the last take-photo, gallery or edit click.
     */
    public TaskData.TaskEventCursor.TaskEventRow pendingTask = null;

    /**
     * File path the camera writes to before Android 10. processCapturedImageFile reads it back.
     */
    public String photoPath;
    
    /**
     * Uri the camera writes to from Android 10 on. processCapturedImageFile reads it back.
     */
    public Uri photoUri;

    /**
     * Replaces any open instance, fixes the window and date filter, and shows the dialog. A null
     * singleTask selects member mode, which needs ownerGroupMember; groupLink is never read. The
     * constructor returns without showing anything when member mode has no member, or when
     * building the title or window throws. In both cases this object stays registered on app.
     */
    public TaskDetailMenu(LevActivity_Main.PageState payload, final LocaleActivity dialogContext,
                          ActionStore.RequestStore.PendingRequest singleTask, Long anchorTimeMs,
                          TaskData.GroupStore.GroupMember ownerGroupMember, TaskData.GroupLinks.GroupLink groupLink)
    {
        String TAG = "Dialog_TaskDetailMenu".concat(".NEW: ");
        this.context = LocaleHelper.appContext;
        this.resources = context.getResources();

        // The application object holds the shared state this menu reads: database, account, image
        // helper, preferences and the main activity.
        this.app = (Lev_ThisApplication) this.context.getApplicationContext();
        this.dateUtils = app.preferences;

        try
        {
            // Only one instance is kept live. The previous instance's dialog is dismissed and its
            // reference cleared before this one registers itself, and any failure in doing so is
            // only logged.
            if (app.taskDetailMenu != null)
                if (app.taskDetailMenu.dialog != null)
                {
                    app.taskDetailMenu.dialog.dismiss();
                    app.taskDetailMenu.dialog = null;
                }
        } catch (Exception ex) { app.logError(TAG, ex, null); }

        app.taskDetailMenu = this;

        this.hostParams = payload;

        // The current user's member key for the group is looked up once and written back into the
        // shared page state, so later pages reuse it.
        if (hostParams.memberKey == null) hostParams.memberKey = app.database.groupStore.lookupMemberId(hostParams.groupId, app.account.userId);
        this.anchorMs = (hostParams.memberKey == null) ? 0L : hostParams.memberKey;
        this.dialogContext = dialogContext;

        // The fragment and theme colour are only taken when a main activity exists; otherwise both
        // stay null.
        if (app.mainActivity != null)
        {
            app.mainActivity.prepareForDialog();

            this.session = hostParams.fragment;
            if (this.session != null)
                themeColour = session.themeColour;
            else
            {
                themeColour = (long) app.imageHelper.themeColour;
                String invalidThemeHex = app.imageHelper.themeColourHex;
            }
        }

        this.ownerMember = ownerGroupMember;

        // Single-request mode: the title is the task detail string and the window is one day.
        if (singleTask != null)
        {
            isMemberMode = false;
            isSingleTask = true;

            this.selectedRecord = singleTask;

            try
            {
                this.title = String.format("%s", resources.getString(R.string.tasks_task_detail));
                // One day, centred on the anchor time.
                if (anchorTimeMs == null)
                {
                    // Without an anchor, the window starts at the request's creation time instead
                    // of being centred. If that is also missing, it starts 12 hours before now.
                    // For example, anchor 1,000,000,000,000 gives startMs 999,956,800,000 and
                    // endMs 1,000,043,200,000.
                    if (selectedRecord.createdMs != null) startMs = selectedRecord.createdMs;
                    else startMs = dateUtils.now() - 43200000L;
                }
                else
                    startMs = anchorTimeMs - 43200000L;
                endMs = startMs + 86400000L;
                // The range is half-open on Scheduled_ms: an event scheduled exactly at endMs is
                // left out, while one at startMs is included.
                dateFilter = String.format(app.sqlLocale, " AND Scheduled_ms >= %d AND Scheduled_ms < %d", startMs, endMs);
            }
            catch (Exception ex) { app.logError(TAG, ex, null); return; }
        }
        else
        {
            isSingleTask = false;
            // Member mode without a member stops here, before any title, window or dialog is set
            // up.
            if (ownerGroupMember == null) return;
            isMemberMode = true;
            try
            {
                // Two-line title: the tasks section name, then the member's name.
                this.title = String.format("%s\n%s", resources.getString(R.string.section_tasks), ownerGroupMember.name);
                // One day, centred on the anchor time.
                if (anchorTimeMs == null) startMs = dateUtils.now() - 43200000L;
                else startMs = anchorTimeMs - 43200000L;
                endMs = startMs + 86400000L;
                dateFilter = String.format(app.sqlLocale, " AND Scheduled_ms >= %d AND Scheduled_ms < %d", startMs, endMs);
            }
            catch (Exception ex) { app.logError(TAG, ex, null); return; }
        }

        try
        {
            // A failure while building the dialog is logged and the constructor still completes.
            showDialog();
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Builds and shows the dialog, binds the header controls and the two schedule toggles, resets
     * the four task sections, and posts renderTasks so the rows are filled in after the dialog is
     * on screen. Each call creates a new dialog and re-reads the context and today's midnight.
     */
    public final void showDialog()
    {
        final String TAG = "Dialog_TaskDetailMenu".concat(".showDialog: ");
        // Context and resources are read again from the locale helper, so the strings below follow
        // its current context.
        resources = (context = LocaleHelper.appContext).getResources();

        // Midnight of today.
        dayStartMs = dateUtils.parseDate(dateUtils.formatDate(dateUtils.now(), "yyyy-MM-dd", ""), "yyyy-MM-dd").getTime();

        // The edit and copy labels only appear for a single request while the fragment's group
        // settings section is expanded.
        boolean canEdit = isSingleTask && session.groupSections.groupSettings.expanded;

        // The wrapper inflates the task template layout. Its builder and view are set up here
        // before the AlertDialog is created from them.
        dialog = new AlertDialogWrapper(dialogContext, R.layout.dialog_select_task_template);
        View rootView = dialog.view;
        AlertDialog.Builder builder = dialog.builder;
        builder.setTitle(null);
        builder.setView(rootView);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setNeutralButton(null, null);
        // The dialog has no buttons of its own; the layout's edit, copy and close views stand in
        // for them.
        dialog.dialog = builder.create();
        // The dialog is shown before its views are looked up. All findViewById calls below search
        // the inflated root.
        dialog.show();

        contentView = (LinearLayout) rootView.findViewById(R.id.llSelectTaskTemplate);

        spinnerLayout = (RelativeLayout) rootView.findViewById(R.id.rlSpinner);
        // The spinner starts visible only in member mode, and the delayed runnable at the end
        // hides it.
        spinnerLayout.setVisibility(isMemberMode ? View.VISIBLE : View.GONE);

        // Page styling uses the theme colour, which is null when no main activity was present.
        PageDialogHelper.applyPage(themeColour, dialog);

        // setBackground needs API 16; older versions use the deprecated setBackgroundDrawable with
        // the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            dialog.copyButton.setBackground(app.imageHelper.copyButtonBackground);
        else
            dialog.copyButton.setBackgroundDrawable(app.imageHelper.copyButtonBackground);

        dialog.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editClick(false, false);
            }
        });
        dialog.copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                copyClick();
            }
        });
        dialog.closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeClick();
            }
        });
        // The close button shows only its icon: padding 0 and empty text.
        dialog.closeButton.setCompoundDrawablePadding(0);
        app.replaceStartDrawable(dialog.closeButton, app.imageHelper.closeIcon);
        dialog.closeButton.setText("");

        errorText = (TextView) rootView.findViewById(R.id.txtError);
        errorText.setVisibility(View.GONE);

        contentView.invalidate();

        ((TextView) rootView.findViewById(R.id.tvTitleText)).setText(title);
        ((LinearLayout) rootView.findViewById(R.id.llTitleRow)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeClick();
            }
        });

        editLabel = (TextView) rootView.findViewById(R.id.tvEdit);
        editLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editClick(false, false);
            }
        });

        copyLabel = (TextView) rootView.findViewById(R.id.tvCopy);
        copyLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                copyClick();
            }
        });

        // Edit and copy share one visibility rule, taken from canEdit.
        int editVisibility = canEdit ? View.VISIBLE : View.GONE;
        editLabel.setVisibility(editVisibility);
        copyLabel.setVisibility(editVisibility);

        // The shared layout's template grids and preset sections are hidden; this dialog only uses
        // the task sections.
        ViewGroup grid24 = (GridLayout) rootView.findViewById(R.id.gridSelectTaskTemplate24);
        grid24.removeAllViews();
        grid24.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.txtTaskPresetLabel)).setVisibility(View.GONE);
        ((GridLayout) rootView.findViewById(R.id.gridSelectTaskTemplate)).setVisibility(View.GONE);
        ((GridLayout) rootView.findViewById(R.id.gridSelectTaskTemplatePatient)).setVisibility(View.GONE);
        ((LinearLayout) rootView.findViewById(R.id.llTaskPresetsPatient)).setVisibility(View.GONE);

        singleTaskLayout = (LinearLayout) rootView.findViewById(R.id.llSingleTaskTemplate);
        memberTasksLayout = (LinearLayout) rootView.findViewById(R.id.llMemberTaskTemplates);
        singleTaskLayout.setVisibility(View.GONE);
        memberTasksLayout.setVisibility(View.GONE);

        myTasksLabel = (TextView) rootView.findViewById(R.id.txtMyTasks);
        myTasksLabel.setVisibility(View.GONE);
        myTasksDueLabel = (TextView) rootView.findViewById(R.id.txtMyTasksDue);
        myTasksDueLabel.setVisibility(View.VISIBLE);
        myTasksScheduledLabel = (TextView) rootView.findViewById(R.id.txtMyTasksScheduled);
        myTasksScheduledLabel.setVisibility(View.VISIBLE);
        myTasksEndedLabel = (TextView) rootView.findViewById(R.id.txtMyTasksEnded);
        myTasksEndedLabel.setVisibility(View.VISIBLE);
        myTasksNotScheduledLabel = (TextView) rootView.findViewById(R.id.txtMyTasksNotScheduled);
        myTasksNotScheduledLabel.setVisibility(View.VISIBLE);

        // Simple mode swaps the section headings for shorter wording; the overall label stays
        // hidden in both modes.
        if (app.simpleMode)
        {
            myTasksLabel.setVisibility(View.GONE);
            myTasksDueLabel.setText(resources.getString(R.string.tasks_now));
            myTasksScheduledLabel.setText(resources.getString(R.string.tasks_later));
            myTasksEndedLabel.setText(resources.getString(R.string.tasks_done));
            myTasksNotScheduledLabel.setText(resources.getString(R.string.tasks_not_today));
        }
        else
        {
            myTasksLabel.setVisibility(View.GONE);
            myTasksDueLabel.setText(resources.getString(R.string.tasks_my_tasks_due));
            myTasksScheduledLabel.setText(resources.getString(R.string.tasks_my_tasks_scheduled));
            myTasksEndedLabel.setText(resources.getString(R.string.tasks_my_tasks_ended));
            myTasksNotScheduledLabel.setText(resources.getString(R.string.tasks_my_tasks_not_scheduled));
        }

        // Each of the four sections is emptied and shown, so a repeated showDialog starts without
        // the rows of an earlier run.
        myTasksDueLayout = (LinearLayout) rootView.findViewById(R.id.llMyTasksDue);
        myTasksDueLayout.removeAllViewsInLayout();
        myTasksDueLayout.setVisibility(View.VISIBLE);
        myTasksDueLayout.invalidate();
        myTasksEndedLayout = (LinearLayout) rootView.findViewById(R.id.llMyTasksEnded);
        myTasksEndedLayout.removeAllViewsInLayout();
        myTasksEndedLayout.setVisibility(View.VISIBLE);
        myTasksEndedLayout.invalidate();
        myTasksScheduledLayout = (LinearLayout) rootView.findViewById(R.id.llMyTasksScheduled);
        myTasksScheduledLayout.removeAllViewsInLayout();
        myTasksScheduledLayout.setVisibility(View.VISIBLE);
        myTasksScheduledLayout.invalidate();
        myTasksNotScheduledLayout = (LinearLayout) rootView.findViewById(R.id.llMyTasksNotScheduled);
        myTasksNotScheduledLayout.removeAllViewsInLayout();
        myTasksNotScheduledLayout.setVisibility(View.VISIBLE);
        myTasksNotScheduledLayout.invalidate();

        unscheduledTable = (TableLayout) rootView.findViewById(R.id.tlTaskUnscheduled);
        unscheduledTable.setVisibility(View.GONE);

        unscheduledToggle = (ToggleButton) rootView.findViewById(R.id.tbTaskUnscheduled);
        // The same text is set for on, off and current state, so the toggle reads the same
        // whichever state it is in.
        String unscheduledText = resources.getString(app.simpleMode ? R.string.tasks_not_today : R.string.task_unscheduled);
        unscheduledToggle.setTextOn(unscheduledText);
        unscheduledToggle.setTextOff(unscheduledText);
        unscheduledToggle.setText(unscheduledText);

        doOnceToggle = (ToggleButton) rootView.findViewById(R.id.tbTaskDoOnce);
        String doOnceText = resources.getString(app.simpleMode ? R.string.story_today : R.string.task_once);
        doOnceToggle.setTextOn(doOnceText);
        doOnceToggle.setTextOff(doOnceText);
        doOnceToggle.setText(doOnceText);
        // The toggle is unchecked at once, so it never stays pressed. Tapping it calls editClick
        // with isOnce true.
        doOnceToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((ToggleButton) view).setChecked(false);
                editClick(true, false);
            }
        });

        ((ToggleButton) rootView.findViewById(R.id.tbTaskDaily)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((ToggleButton) view).setChecked(false);
                // Same handling for the daily toggle, which calls editClick with isOncePerDay
                // true.
                editClick(false, true);
            }
        });

        DisplayMetrics metrics = app.displayMetrics;
        // Width in scaled pixels. For example, 1080 px at a scaled density of 2.625 gives 411.
        screenWidthDp = (int) (metrics.widthPixels / metrics.scaledDensity);

        memberItemLayout = (LinearLayout) rootView.findViewById(R.id.llListItemMember);
        // The member row shows only in member mode with a member; renderTasks sets the same rule
        // again.
        memberItemLayout.setVisibility(!isMemberMode || ownerMember == null ? View.GONE : View.VISIBLE);
        memberButtonLayout = (RelativeLayout) rootView.findViewById(R.id.rlListItemMemberBtn);
        memberToggle = (ToggleButton) rootView.findViewById(R.id.tbListItemMemberBtn);
        memberImage = (ImageView) rootView.findViewById(R.id.imgMember);
        devicePrivateText = (TextView) rootView.findViewById(R.id.txtDevicePrivate);
        memberLabel = (TextView) rootView.findViewById(R.id.txtMemberLabel);
        ownerOrMeText = (TextView) rootView.findViewById(R.id.txtDeviceIsOwnerOrMe);
        distanceText = (TextView) rootView.findViewById(R.id.txtDeviceDistanceFromMe);
        locationPrivateText = (TextView) rootView.findViewById(R.id.txtLocationPrivate);

        // Posted so it runs after the dialog's views are attached. renderTasks fills the sections,
        // then the edit and copy buttons are enabled.
        contentView.post(new Runnable()
        {
            @Override
            public void run()
            {
                renderTasks();
                dialog.editButton.setEnabled(true);
                dialog.copyButton.setEnabled(true);
                if (selectedRecord != null)
                {
                    long flags = selectedRecord.flags;
                    // In member mode selectedRecord is by now the last request renderTasks read,
                    // so that request's flags decide whether the table shows.
                    if (Lev_ThisApplication.hasBit(flags, 32L) && !Lev_ThisApplication.hasBit(flags, 28L))
                        unscheduledTable.setVisibility(View.VISIBLE);
                    else
                        unscheduledTable.setVisibility(View.GONE);
                }
            }
        });

        // 100 ms after showing, the spinner is hidden whether or not the posted row builders have
        // run.
        contentView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                spinnerLayout.setVisibility(View.GONE);
                contentView.invalidate();
            }
        }, 100L);
    }

    /**
     * Replaces a row of action controls with a yes/no bar. Every action control in contentView is
     * hidden, the clicked view stays visible but disabled, and the bar appears. Yes gets a
     * listener holding this menu, the clicked view, the bar and the runnable to run; No gets one
     * holding the menu and the bar. contentView must contain every id looked up here, or the null
     * view throws.
     */
    public static void showConfirmYesNo(TaskDetailMenu menu,
                                        View contentView,
                                        View view_clicked,
                                        Runnable run_on_Yes_onClick)
    {
        LinearLayout llActionConfirmYesNo = (LinearLayout) contentView.findViewById(R.id.llActionConfirmYesNo);
        Button btnActionConfirmNo = (Button) contentView.findViewById(R.id.btnActionConfirmNo);
        Button btnActionConfirmYes = (Button) contentView.findViewById(R.id.btnActionConfirmYes);

        Button btnActionStart = (Button) contentView.findViewById(R.id.btnActionStart);
        Button btnActionProgress1 = (Button) contentView.findViewById(R.id.btnActionProgress1);
        Button btnActionProgress2 = (Button) contentView.findViewById(R.id.btnActionProgress2);
        Button btnActionProgress3 = (Button) contentView.findViewById(R.id.btnActionProgress3);

        LinearLayout llActionPhoto = (LinearLayout) contentView.findViewById(R.id.llActionPhoto);
        LinearLayout llActionString = (LinearLayout) contentView.findViewById(R.id.llActionString);
        LinearLayout llActionLong = (LinearLayout) contentView.findViewById(R.id.llActionLong);
        LinearLayout llActionDouble = (LinearLayout) contentView.findViewById(R.id.llActionDouble);
        LinearLayout llActionEstComplete = (LinearLayout) contentView.findViewById(R.id.llActionEstComplete);
        Button btnActionNearPlace = (Button) contentView.findViewById(R.id.btnActionNearPlace);
        Button btnActionComplete = (Button) contentView.findViewById(R.id.btnActionComplete);

        Button btnActionCancel = (Button) contentView.findViewById(R.id.btnActionCancel);

        btnActionStart.setVisibility(View.GONE);
        btnActionProgress1.setVisibility(View.GONE);
        btnActionProgress2.setVisibility(View.GONE);
        btnActionProgress3.setVisibility(View.GONE);

        llActionPhoto.setVisibility(View.GONE);
        llActionString.setVisibility(View.GONE);
        llActionLong.setVisibility(View.GONE);
        llActionDouble.setVisibility(View.GONE);
        llActionEstComplete.setVisibility(View.GONE);
        btnActionNearPlace.setVisibility(View.GONE);
        btnActionComplete.setVisibility(View.GONE);

        btnActionCancel.setVisibility(View.GONE);

        // The clicked view stays on screen but disabled while the question is open.
        view_clicked.setVisibility(View.VISIBLE);
        view_clicked.setEnabled(false);

        llActionConfirmYesNo.setVisibility(View.VISIBLE);

        btnActionConfirmYes.setOnClickListener(new HideAndRunClickListener(menu, view_clicked, llActionConfirmYesNo, run_on_Yes_onClick));

        btnActionConfirmNo.setOnClickListener(new HideAndNotifyClickListener(menu, llActionConfirmYesNo));
    }

    /**
     * Only re-enables the edit and copy buttons. It is called before each action that leaves or
     * replaces the dialog. When the dialog has already been cleared, the resulting exception is
     * logged and nothing else happens.
     */
    public final void applyFieldChanges()
    {
        final String TAG = String.format("%s.ApplyFieldChanges: ", "Dialog_TaskDetailMenu");
        try
        {
            dialog.editButton.setEnabled(true);
            dialog.copyButton.setEnabled(true);
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Dismisses the dialog and, on the next UI pass, refreshes any parent dialog and closes the
     * page's settings sections. The runnable is posted before dismiss but runs after it, because
     * posting queues it behind the current click.
     */
    public void closeClick()
    {
        final String TAG = String.format("%s.CloseClick: ", "Dialog_TaskDetailMenu");
        try
        {
            app.logEvent(TAG, "action CloseClick", core.Analytics.ACTION_EVENT, TAG.hashCode());

            contentView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (app.parentDialog != null) app.parentDialog.refresh();
                    }
                    catch (Exception ex) { app.logError(TAG, ex, null); }

                    // An expanded settings section is closed. An expanded group settings section
                    // is refreshed first and then closed.
                    if (session.groupSections.settings.expanded) session.groupSections.settings.close();

                    if (session.groupSections.groupSettings.expanded)
                    {
                        session.groupSections.groupSettings.refresh();
                        session.groupSections.groupSettings.close();
                    }
                }
            });

            // Once dialog is null, later calls that touch it, such as applyFieldChanges, only log
            // an error.
            dialog.dismiss();
            dialog = null;
            // Asks the runtime for a garbage collection once the dialog is gone.
            Runtime.getRuntime().gc();
        } catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Opens the action launcher on a copy of the selected request and closes this dialog. With no
     * selected request, the launcher is given null.
     */
    public void copyClick()
    {
        final String TAG = String.format("%s.CopyClick: ", "Dialog_TaskDetailMenu");
        try
        {
            app.logEvent(TAG, "action CopyClick", core.Analytics.ACTION_EVENT, TAG.hashCode());

            applyFieldChanges();

            final PageFragment host = session;
            final ActionStore.RequestStore.PendingRequest task;
            if (selectedRecord != null)
            {
                // Changes are made to the object returned by copy(), not to selectedRecord.
                task = selectedRecord.copy();
                // The OR keeps every bit already set. For example, flags 5 becomes 7, and flags 2
                // stays 2.
                task.flags = task.flags | 2L;
                // The copy is saved as a new record.
                task.id = null;
            }
            else
                task = null;

            // The ActionLauncher is built for the effect of its constructor; the reference is not
            // kept.
            final ActionLauncher taskDetails = new ActionLauncher(host, task, true, false, false);

            dialog.dismiss();
            dialog = null;
            Runtime.getRuntime().gc();
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Opens the action launcher on selectedRecord itself rather than a copy, passing whether the
     * do-once or the daily toggle was tapped. Both are false from the edit label and the edit
     * button. The dialog is then dismissed.
     */
    public void editClick(boolean isOnce, boolean isOncePerDay)
    {
        final String TAG = String.format("%s.EditClick: ", "Dialog_TaskDetailMenu");
        try
        {
            app.logEvent(TAG, "action EditClick", core.Analytics.ACTION_EVENT, TAG.hashCode());

            applyFieldChanges();

            final ActionLauncher taskDetails = new ActionLauncher(session, selectedRecord, false, isOnce, isOncePerDay);

            dialog.dismiss();
            dialog = null;
            Runtime.getRuntime().gc();
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Queries the events created from one request within the window, then posts a TaskRowBuilder
     * to the UI queue with the open cursor, its row count and renderErrors. It does nothing before
     * showDialog has set contentView. The cursor is not closed in this method.
     */
    public void getSingleTaskDetailsFromLocal(ActionStore.RequestStore.PendingRequest currentTask, boolean renderErrors)
    {
        final String TAG = String.format("%s.GetSingleTaskDetails_FromLocal: ", "Dialog_TaskDetailMenu");
        try
        {
            if (contentView != null)
            {
                String filter = "";

                // For example, group 7 and request 42 give "RegGroupID = 7 AND FromTemplateID =
                // 42", followed by the date filter.
                filter += "" +
                        String.format(app.sqlLocale, "RegGroupID = %d", this.hostParams.groupId.intValue()) +
                        String.format(app.sqlLocale, " AND FromTemplateID = %d", currentTask.id.intValue());

                // Fallback when no window was set: events created after the request itself. The
                // fallback is stored in the field, so later calls reuse it.
                if (dateFilter == null)
                    dateFilter = String.format(app.sqlLocale, " AND CreateTimestamp_ms > %d", currentTask.createdMs);

                filter += "" + dateFilter;

                Cursor cursor;
                TaskData.TaskEventCursor taskStore = app.database.taskEvents;
                // Oldest events first.
                cursor = taskStore.query(filter, "CreateTimestamp_ms ASC", null);

                final TaskData.TaskEventCursor store = taskStore;
                if (store != null)
                {
                    // The cursor is moved to its first row before it is handed over. The result of
                    // getColumnCount is not used.
                    cursor.moveToFirst();
                    cursor.getColumnCount();
                    final int count = cursor.getCount();

                    // The builder is posted rather than run directly, so it works on the UI thread
                    // after anything posted earlier, such as the layout clearing in member mode.
                    contentView.post(new TaskRowBuilder(TaskDetailMenu.this, currentTask, renderErrors, cursor, count, store, TAG));
                }
            }
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Handles the image the camera wrote for the last take-photo click. Before Android 10 it asks
     * the media scanner to index the file at photoPath and decodes from that path. From Android 10
     * on it decodes from photoUri.
     */
    public void processCapturedImageFile()
    {
        final String TAG = String.format("%s.ProcessCapturedImageFile: ", "Dialog_TaskDetailMenu");

        String photoPath1 = photoPath;
        Uri photoUri1 = photoUri;
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                MediaScannerConnection.scanFile(context, new String[]{photoPath1}, null, new MediaScanCompleteListener(TaskDetailMenu.this, TAG));
                processImageFile(photoPath1, null);
            }
            else
                processImageFile(null, photoUri1);
        }
        catch (Exception ex) { app.logError(TAG, ex, null); return; }
    }

    /**
     * Decodes the image at a path or Uri, puts its base64 text on pendingTask and on the photo
     * view's tag, and shows the image in the row whose views the last photo click stored. With
     * neither a path nor a Uri, or on a decode error, the placeholder is shown and the stored text
     * is null. The save button later reads the tag set here.
     */
    public void processImageFile(String photoPath, Uri photoUri)
    {
        final String TAG = String.format("%s.ProcessImageFile: ", "Dialog_TaskDetailMenu");
        String imageString64 = null;
        Bitmap imageBitmap = null;
        try
        {
            photoBitmap = null;
            if (photoUri == null && photoPath == null)
                photoBitmap = imageBitmap = app.imageHelper.placeholderBitmap;
            else
            {
                try
                {
                    // highResPhotos chooses the larger of the two decode bounds, 1352 or 372.
                    if (app.highResPhotos)
                        photoBitmap = app.imageHelper.decodeBitmap(photoPath, photoUri, 1352, 1352, true);
                    else
                        photoBitmap = app.imageHelper.decodeBitmap(photoPath, photoUri, 372, 372, true);

                    if (photoBitmap != null)
                    {
                        imageBitmap = photoBitmap;
                        // Only a decoded image produces base64 text; the placeholder never does.
                        imageString64 = app.imageHelper.toBase64(photoBitmap);
                    }
                    else
                        imageBitmap = null;
                } catch (Exception ex)
                {
                    app.logError(TAG, ex, null);
                    photoBitmap = imageBitmap = app.imageHelper.placeholderBitmap;
                }
            }

            if (imageBitmap == null) imageBitmap = app.imageHelper.placeholderBitmap;

            if (imageString64 != null)
            {
                if (!imageString64.equals("DELETE"))
                {
                    takePhotoButton.setVisibility(View.GONE);
                    galleryButton.setVisibility(View.GONE);
                    actionPhotoButton.setVisibility(View.VISIBLE);

                    photoBigLayout.setVisibility(View.VISIBLE);
                    photoBigImage.setVisibility(View.VISIBLE);
                    paintBigImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    takePhotoButton.setVisibility(View.VISIBLE);
                    galleryButton.setVisibility(View.VISIBLE);
                    actionPhotoButton.setVisibility(View.GONE);

                    photoBigLayout.setVisibility(View.GONE);
                    photoBigImage.setVisibility(View.GONE);
                    paintBigImage.setVisibility(View.GONE);
                }
            }
            else
            {
                takePhotoButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                actionPhotoButton.setVisibility(View.GONE);

                photoBigLayout.setVisibility(View.GONE);
                photoBigImage.setVisibility(View.GONE);
                paintBigImage.setVisibility(View.GONE);
            }

            // The text is stored on the pending event in memory only. Nothing reaches the database
            // until the row's save button is tapped.
            pendingTask.imageString64 = imageString64;
            photoBigImage.setTag(imageString64);

            takePhotoButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
            actionPhotoButton.setVisibility(View.VISIBLE);

            photoBigLayout.setVisibility(View.VISIBLE);
            photoBigImage.setVisibility(View.VISIBLE);
            paintBigImage.setVisibility(View.VISIBLE);

            // The placeholder is displayed whenever decoding produced nothing.
            photoBigImage.setImageBitmap(imageBitmap);
            photoBigImage.invalidate();
            photoBigLayout.invalidate();
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
        finally { errorText.setVisibility(View.GONE); }
    }

    // Extras
    public void bitmapRotate(Bitmap bitmap, int angle, boolean isPaint)
    {
        final String TAG = String.format("%s.bitmapRotate: ", "Dialog_TaskDetailMenu");
        try
        {
            // A null or recycled bitmap is passed on unrotated. Rotation builds a new, filtered
            // bitmap; for example, angle 90 on a 400×300 image gives 300×400.
            if (bitmap != null && !bitmap.isRecycled())
            {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The result replaces the photo or paint image of the row stored by the last photo
            // click, through setSelectedImage.
            setSelectedImage(bitmap, isPaint);
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Appends a read-only summary of one event to the list. It shows who acted and, for each
     * action with a recorded time, that action's label and the time as weekday and HH:mm. Sections
     * for actions without a time stay hidden.
     */
    public void renderTaskActions(LinearLayout llTaskEventList, final TaskData.TaskEventCursor.TaskEventRow currentTask)
    {
        final String TAG = String.format("%s.renderTaskActions: ", "Dialog_TaskDetailMenu");
        try
        {
            LinearLayout llTaskActions = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.task_actions, null);
            llTaskEventList.addView(llTaskActions);

            LinearLayout llTaskActionsTable = (LinearLayout) llTaskActions.findViewById(R.id.llTaskActions);
            llTaskActionsTable.setVisibility(View.VISIBLE);

            TextView txtActionActor = (TextView) llTaskActions.findViewById(R.id.txtActionActor);
            txtActionActor.setVisibility(View.VISIBLE);

            String by = "";
            // The actor's name is loaded and resolved only when the event has an actor id but no
            // name yet. Without an actor id the line stays empty.
            if (currentTask.actorId != null)
            {
                if (currentTask.actorName == null)
                {
                    app.database.taskEvents.loadActor(currentTask);
                    app.database.taskEvents.resolveActor(currentTask);
                }

                if (currentTask.actorName != null) by += currentTask.actorName;
            }
            txtActionActor.setText(by);

            ImageView imgActionsMember = (ImageView) llTaskActions.findViewById(R.id.imgActionsMember);
            imgActionsMember.setImageDrawable(app.imageHelper.getActorDrawable(currentTask.actorImage, currentTask.actorName, currentTask.actorColour, "group32"));
            imgActionsMember.setVisibility(View.VISIBLE);

            // 6 dp without an actor image and 1 dp with one. At density 3 this gives 18 or 3 px;
            // the int compound assignment drops any fraction of the product.
            int padding = (currentTask.actorImage == null) ? 6 : 1;
            padding *= app.displayMetrics.density;
            imgActionsMember.setPadding(padding, padding, padding, padding);


            LinearLayout llActionStart = (LinearLayout) llTaskActions.findViewById(R.id.llActionStart);
            LinearLayout llActionProgress1 = (LinearLayout) llTaskActions.findViewById(R.id.llActionProgress1);
            LinearLayout llActionProgress2 = (LinearLayout) llTaskActions.findViewById(R.id.llActionProgress2);
            LinearLayout llActionProgress3 = (LinearLayout) llTaskActions.findViewById(R.id.llActionProgress3);

            LinearLayout llActionPhoto = (LinearLayout) llTaskActions.findViewById(R.id.llActionPhoto);
            LinearLayout llActionString = (LinearLayout) llTaskActions.findViewById(R.id.llActionString);
            LinearLayout llActionLong = (LinearLayout) llTaskActions.findViewById(R.id.llActionLong);
            LinearLayout llActionDouble = (LinearLayout) llTaskActions.findViewById(R.id.llActionDouble);
            LinearLayout llActionEstComplete = (LinearLayout) llTaskActions.findViewById(R.id.llActionEstComplete);
            LinearLayout llActionNearPlace = (LinearLayout) llTaskActions.findViewById(R.id.llActionNearPlace);
            LinearLayout llActionComplete = (LinearLayout) llTaskActions.findViewById(R.id.llActionComplete);

            LinearLayout llActionCancel = (LinearLayout) llTaskActions.findViewById(R.id.llActionCancel);

            // Every section is hidden first, and each block below shows one section only when that
            // action's time is recorded.
            llActionStart.setVisibility(View.GONE);
            llActionProgress1.setVisibility(View.GONE);
            llActionProgress2.setVisibility(View.GONE);
            llActionProgress3.setVisibility(View.GONE);

            llActionPhoto.setVisibility(View.GONE);
            llActionString.setVisibility(View.GONE);
            llActionLong.setVisibility(View.GONE);
            llActionDouble.setVisibility(View.GONE);
            llActionEstComplete.setVisibility(View.GONE);
            llActionNearPlace.setVisibility(View.GONE);
            llActionComplete.setVisibility(View.GONE);

            llActionCancel.setVisibility(View.GONE);

            if (currentTask.startedMs != null)
            {
                TextView txtActionStartHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionStartHHmm);
                TextView txtActionStart = (TextView) llTaskActions.findViewById(R.id.txtActionStart);
                txtActionStart.setText(currentTask.localize(currentTask.startLabel));
                // The pattern "EEE HH:mm" gives text such as "Tue 09:05".
                txtActionStartHHmm.setText(dateUtils.formatTime(currentTask.startedMs, "EEE HH:mm"));

                txtActionStartHHmm.setVisibility(View.VISIBLE);
                txtActionStart.setVisibility(View.VISIBLE);
                llActionStart.setVisibility(View.VISIBLE);
            }

            if (currentTask.progress1Ms != null)
            {
                TextView txtActionProgress1HHmm = (TextView) llTaskActions.findViewById(R.id.txtActionProgress1HHmm);
                TextView txtActionProgress1 = (TextView) llTaskActions.findViewById(R.id.txtActionProgress1);
                txtActionProgress1.setText(currentTask.localize(currentTask.progress1Label));
                txtActionProgress1HHmm.setText(dateUtils.formatTime(currentTask.progress1Ms, "EEE HH:mm"));

                txtActionProgress1HHmm.setVisibility(View.VISIBLE);
                txtActionProgress1.setVisibility(View.VISIBLE);
                llActionProgress1.setVisibility(View.VISIBLE);
            }

            if (currentTask.progress2Ms != null)
            {
                TextView txtActionProgress2HHmm = (TextView) llTaskActions.findViewById(R.id.txtActionProgress2HHmm);
                TextView txtActionProgress2 = (TextView) llTaskActions.findViewById(R.id.txtActionProgress2);
                txtActionProgress2.setText(currentTask.localize(currentTask.progress2Label));
                txtActionProgress2HHmm.setText(dateUtils.formatTime(currentTask.progress2Ms, "EEE HH:mm"));

                txtActionProgress2HHmm.setVisibility(View.VISIBLE);
                txtActionProgress2.setVisibility(View.VISIBLE);
                llActionProgress2.setVisibility(View.VISIBLE);
            }

            if (currentTask.progress3Ms != null)
            {
                TextView txtActionProgress3HHmm = (TextView) llTaskActions.findViewById(R.id.txtActionProgress3HHmm);
                TextView txtActionProgress3 = (TextView) llTaskActions.findViewById(R.id.txtActionProgress3);
                txtActionProgress3.setText(currentTask.localize(currentTask.progress3Label));
                txtActionProgress3HHmm.setText(dateUtils.formatTime(currentTask.progress3Ms, "EEE HH:mm"));

                txtActionProgress3HHmm.setVisibility(View.VISIBLE);
                txtActionProgress3.setVisibility(View.VISIBLE);
                llActionProgress3.setVisibility(View.VISIBLE);
            }

            if (currentTask.photoMs != null)
            {
                TextView txtActionPhotoHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionPhotoHHmm);
                TextView txtActionPhotoPrompt = (TextView) llTaskActions.findViewById(R.id.txtActionPhotoPrompt);

                LinearLayout llActionPhotoBig = (LinearLayout) llTaskActions.findViewById(R.id.llActionPhotoBig);
                ImageView imgActionPhotoBig = (ImageView) llTaskActions.findViewById(R.id.imgActionPhotoBig);
                ImageView imgActionPaintBig = (ImageView) llTaskActions.findViewById(R.id.imgActionPaintBig);
                TextView txtActionRotate = (TextView) llTaskActions.findViewById(R.id.txtRotate);
                TextView txtActionViewImage = (TextView) llTaskActions.findViewById(R.id.txtViewImage);

                txtActionPhotoPrompt.setText(currentTask.localize(currentTask.photoLabel));
                txtActionPhotoHHmm.setText(dateUtils.formatTime(currentTask.photoMs, "EEE HH:mm"));

                txtActionPhotoHHmm.setVisibility(View.VISIBLE);
                llActionPhoto.setVisibility(View.VISIBLE);

                llActionPhotoBig.setVisibility(View.GONE);

                // Picture text of 100 characters or fewer is treated as no picture, and the big
                // image stays hidden.
                if (currentTask.imageString64 != null && currentTask.imageString64.length() > 100)
                {
                    llActionPhotoBig.setVisibility(View.VISIBLE);

                    imgActionPhotoBig.setTag(currentTask.imageString64);
                    imgActionPhotoBig.setImageBitmap(app.imageHelper.fromBase64(currentTask.imageString64, 372, 372, app.imageHelper.placeholderBitmap));
                    imgActionPaintBig.setTag(currentTask.paintString64);
                    imgActionPaintBig.setImageBitmap(app.imageHelper.fromBase64(currentTask.paintString64, 372, 372, null));
                }
                else
                    llActionPhotoBig.setVisibility(View.GONE);

                final ImageView photoView = imgActionPhotoBig;
                final ImageView paintView = imgActionPaintBig;

                txtActionRotate.setVisibility(View.VISIBLE);
                // Here rotation is saved at once: after both views are rotated, their tags are
                // copied onto the event and the event is written to the database.
                txtActionRotate.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        app.imageHelper.rotateImage(photoView, true);
                        app.imageHelper.rotateImage(paintView, true);

                        currentTask.imageString64 = (String) photoView.getTag();
                        currentTask.paintString64 = (String) paintView.getTag();

                        app.database.taskEvents.update(currentTask);
                    }
                });

                final TaskData.TaskEventCursor.TaskEventRow imageTask = currentTask;
                txtActionViewImage.setVisibility(View.VISIBLE);
                // The images reach the editor through fields on the image helper. The intent
                // extras carry only a note pointing there, plus the theme colour.
                txtActionViewImage.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View arg0)
                    {
                        Intent intent = new Intent(context, LevActivityFrag_EditImage.class);

                        app.imageHelper.editImageString64 = imageTask.imageString64;
                        app.imageHelper.editPaintString64 = imageTask.paintString64;

                        intent.putExtra("ImageString64", "Use LTA.IH.ImageString64");
                        intent.putExtra("PaintString64", "Use LTA.IH.PaintString64");
                        intent.putExtra("MyThemeColour", themeColour);

                        app.mainActivity.startActivity(intent);
                    }
                });
            }

            if (currentTask.stringMs != null)
            {
                TextView txtActionStringHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionStringHHmm);
                TextView txtActionStringPrompt = (TextView) llTaskActions.findViewById(R.id.txtActionStringPrompt);
                TextView txtActionString = (TextView) llTaskActions.findViewById(R.id.txtActionString);
                txtActionStringPrompt.setText(currentTask.localize(currentTask.stringLabel));
                txtActionString.setText(currentTask.stringValue);
                txtActionStringHHmm.setText(dateUtils.formatTime(currentTask.stringMs, "EEE HH:mm"));

                txtActionStringHHmm.setVisibility(View.VISIBLE);
                txtActionString.setVisibility(View.VISIBLE);
                llActionString.setVisibility(View.VISIBLE);
            }

            if (currentTask.longMs != null)
            {
                TextView txtActionLongHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionLongHHmm);
                TextView txtActionLongPrompt = (TextView) llTaskActions.findViewById(R.id.txtActionLongPrompt);
                TextView txtActionLong = (TextView) llTaskActions.findViewById(R.id.txtActionLong);
                txtActionLongPrompt.setText(currentTask.localize(currentTask.longLabel));
                // %d in the display locale, so 1234 may appear with that locale's digits.
                txtActionLong.setText(String.format(app.displayLocale, "%d", currentTask.longValue));
                txtActionLongHHmm.setText(dateUtils.formatTime(currentTask.longMs, "EEE HH:mm"));

                txtActionLongHHmm.setVisibility(View.VISIBLE);
                txtActionLong.setVisibility(View.VISIBLE);
                llActionLong.setVisibility(View.VISIBLE);
            }

            if (currentTask.doubleMs != null)
            {
                TextView txtActionDoubleHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionDoubleHHmm);
                TextView txtActionDoublePrompt = (TextView) llTaskActions.findViewById(R.id.txtActionDoublePrompt);
                TextView txtActionDouble = (TextView) llTaskActions.findViewById(R.id.txtActionDouble);
                txtActionDoublePrompt.setText(currentTask.localize(currentTask.doubleLabel));
                // %f prints six decimals; for example, 2.5 shows as 2.500000 in an English locale.
                txtActionDouble.setText(String.format(app.displayLocale, "%f", currentTask.doubleValue));
                txtActionDoubleHHmm.setText(dateUtils.formatTime(currentTask.doubleMs, "EEE HH:mm"));

                txtActionDoubleHHmm.setVisibility(View.VISIBLE);
                txtActionDouble.setVisibility(View.VISIBLE);
                llActionDouble.setVisibility(View.VISIBLE);
            }

            if (currentTask.estCompleteMs != null)
            {
                TextView txtActionEstCompleteHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionEstCompleteHHmm);
                TextView txtActionEstCompletePrompt = (TextView) llTaskActions.findViewById(R.id.txtActionEstCompletePrompt);
                txtActionEstCompletePrompt.setText(currentTask.localize(currentTask.estCompleteLabel));
                txtActionEstCompleteHHmm.setText(dateUtils.formatTime(currentTask.estCompleteMs, "EEE HH:mm"));

                txtActionEstCompleteHHmm.setVisibility(View.VISIBLE);

                llActionEstComplete.setVisibility(View.GONE);
            }

            // Completion and cancellation each show their label and time when recorded.
            if (currentTask.completedMs != null)
            {
                TextView txtActionCompleteHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionCompleteHHmm);
                TextView txtActionCompletePrompt = (TextView) llTaskActions.findViewById(R.id.txtActionComplete);
                txtActionCompletePrompt.setText(currentTask.localize(currentTask.completeLabel));
                txtActionCompleteHHmm.setText(dateUtils.formatTime(currentTask.completedMs, "EEE HH:mm"));

                txtActionCompleteHHmm.setVisibility(View.VISIBLE);
                txtActionCompletePrompt.setVisibility(View.VISIBLE);
                llActionComplete.setVisibility(View.VISIBLE);
            }

            if (currentTask.cancelledMs != null)
            {
                TextView txtActionCancelHHmm = (TextView) llTaskActions.findViewById(R.id.txtActionCancelHHmm);
                TextView txtActionCancelPrompt = (TextView) llTaskActions.findViewById(R.id.txtActionCancel);
                txtActionCancelPrompt.setText(currentTask.localize(currentTask.cancelLabel));
                txtActionCancelHHmm.setText(dateUtils.formatTime(currentTask.cancelledMs, "EEE HH:mm"));

                txtActionCancelHHmm.setVisibility(View.VISIBLE);
                txtActionCancelPrompt.setVisibility(View.VISIBLE);
                llActionCancel.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Appends the input controls for one event: one button or field for each action that the
     * parent request enables by a flag bit and that the event has not yet recorded. Controls
     * appear only while the window's end lies in the future, the request's status is 3 and, when a
     * member is set, that member is the signed-in user. Each saved input writes the event and the
     * parent's matching last-time field, logs a page event and calls renderTasks to rebuild the
     * dialog.
     */
    public void renderTaskButtons(LinearLayout parentLayout, final ActionStore.RequestStore.PendingRequest parentTask,
                                  final TaskData.TaskEventCursor.TaskEventRow currentTask)
    {
        final String TAG = String.format("%s.renderTaskButtons: ", "Dialog_TaskDetailMenu");
        try
        {
            LinearLayout llTaskButtonList = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.task_buttons, null);
            parentLayout.addView(llTaskButtonList);

            LinearLayout llTaskButtons = (LinearLayout) llTaskButtonList.findViewById(R.id.llTaskButtons);

            int nbrOfButtons = 0;

            // endMs after now means the window has not yet ended. For example, a window ending at
            // 18:00 keeps its buttons until 18:00.
            boolean isTaskScheduledLocally = endMs > dateUtils.now();
            boolean showButtons = isTaskScheduledLocally && parentTask.getStatus() == 3;

            // A member without a user id never gets buttons.
            if (showButtons && ownerMember != null) showButtons = ownerMember.userId != null && ownerMember.userId.intValue() == app.account.userId;

            llTaskButtons.setVisibility((showButtons) ? View.VISIBLE : View.GONE);

            LinearLayout llActionConfirmYesNo = (LinearLayout) llTaskButtonList.findViewById(R.id.llActionConfirmYesNo);

            Button btnActionStart = (Button) llTaskButtonList.findViewById(R.id.btnActionStart);
            Button btnActionProgress1 = (Button) llTaskButtonList.findViewById(R.id.btnActionProgress1);
            Button btnActionProgress2 = (Button) llTaskButtonList.findViewById(R.id.btnActionProgress2);
            Button btnActionProgress3 = (Button) llTaskButtonList.findViewById(R.id.btnActionProgress3);

            final LinearLayout llActionPhoto = (LinearLayout) llTaskButtonList.findViewById(R.id.llActionPhoto);
            TextView txtActionPhotoPrompt = (TextView) llTaskButtonList.findViewById(R.id.txtActionPhotoPrompt);
            final Button btnTakePhoto = (Button) llTaskButtonList.findViewById(R.id.btnTakePhoto);
            final Button btnFromGallery = (Button) llTaskButtonList.findViewById(R.id.btnFromGallery);
            final Button btnActionPhoto = (Button) llTaskButtonList.findViewById(R.id.btnActionPhoto);

            final LinearLayout llActionPhotoBig = (LinearLayout) llTaskButtonList.findViewById(R.id.llActionPhotoBig);
            final ImageView imgActionPhotoBig = (ImageView) llTaskButtonList.findViewById(R.id.imgActionPhotoBig);
            final ImageView imgActionPaintBig = (ImageView) llTaskButtonList.findViewById(R.id.imgActionPaintBig);
            TextView txtActionRotate = (TextView) llTaskButtonList.findViewById(R.id.txtRotate);
            TextView txtActionEditImageCrop = (TextView) llTaskButtonList.findViewById(R.id.txtEditImageCrop);
            TextView txtActionEditImagePaint = (TextView) llTaskButtonList.findViewById(R.id.txtEditImagePaint);
            TextView txtActionDeletePhoto = (TextView) llTaskButtonList.findViewById(R.id.txtDeletePhoto);

            final LinearLayout llActionString = (LinearLayout) llTaskButtonList.findViewById(R.id.llActionString);
            TextView txtActionStringPrompt = (TextView) llTaskButtonList.findViewById(R.id.txtActionStringPrompt);
            Button btnActionString = (Button) llTaskButtonList.findViewById(R.id.btnActionString);
            EditText editActionString = (EditText) llTaskButtonList.findViewById(R.id.editActionString);

            final LinearLayout llActionLong = (LinearLayout) llTaskButtonList.findViewById(R.id.llActionLong);
            TextView txtActionLongPrompt = (TextView) llTaskButtonList.findViewById(R.id.txtActionLongPrompt);
            Button btnActionLong = (Button) llTaskButtonList.findViewById(R.id.btnActionLong);
            final EditText editActionLong = (EditText) llTaskButtonList.findViewById(R.id.editActionLong);

            final LinearLayout llActionDouble = (LinearLayout) llTaskButtonList.findViewById(R.id.llActionDouble);
            TextView txtActionDoublePrompt = (TextView) llTaskButtonList.findViewById(R.id.txtActionDoublePrompt);
            Button btnActionDouble = (Button) llTaskButtonList.findViewById(R.id.btnActionDouble);
            final EditText editActionDouble = (EditText) llTaskButtonList.findViewById(R.id.editActionDouble);

            final LinearLayout llActionEstComplete = (LinearLayout) llTaskButtonList.findViewById(R.id.llActionEstComplete);
            final Button btnActionNearPlace = (Button) llTaskButtonList.findViewById(R.id.btnActionNearPlace);
            Button btnActionComplete = (Button) llTaskButtonList.findViewById(R.id.btnActionComplete);

            Button btnActionCancel = (Button) llTaskButtonList.findViewById(R.id.btnActionCancel);

            llActionConfirmYesNo.setVisibility(View.GONE);

            // These views are kept in fields because the static adjust handlers and
            // setEstCompleteAdjustProgress reach them through the instance. Each row built later
            // replaces them.
            estCompletePromptText = (TextView) llTaskButtonList.findViewById(R.id.txtActionEstCompletePrompt);
            estCompleteButton = (Button) llTaskButtonList.findViewById(R.id.btnActionEstComplete);
            adjustMinusButton = (Button) llTaskButtonList.findViewById(R.id.btnEstCompleteAdjustMinus);
            adjustPlusButton = (Button) llTaskButtonList.findViewById(R.id.btnEstCompleteAdjustPlus);
            estCompleteSeekBar = (SeekBar) llTaskButtonList.findViewById(R.id.sbEstCompleteAdjust);

            // Five minutes back and forward.
            adjustMinusButton.setTag(-300000L);
            adjustPlusButton.setTag(300000L);

            // Hide all actions; the allowed ones are shown below.
            btnActionStart.setVisibility(View.GONE);
            btnActionProgress1.setVisibility(View.GONE);
            btnActionProgress2.setVisibility(View.GONE);
            btnActionProgress3.setVisibility(View.GONE);

            llActionPhoto.setVisibility(View.GONE);
            llActionString.setVisibility(View.GONE);
            llActionLong.setVisibility(View.GONE);
            llActionDouble.setVisibility(View.GONE);
            llActionEstComplete.setVisibility(View.GONE);
            btnActionNearPlace.setVisibility(View.GONE);
            btnActionComplete.setVisibility(View.GONE);

            btnActionCancel.setVisibility(View.GONE);

            // Nothing is offered for an event already completed or cancelled, or when showButtons
            // is false.
            if (currentTask != null && showButtons && (currentTask.completedMs == null && currentTask.cancelledMs == null))
            {
                // Start is offered while startedMs is unset and the parent has the flag bit. Its
                // listener is given this menu, the whole button row, the button, the event and the
                // request.
                if ((currentTask.startedMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 4096L))
                {
                    nbrOfButtons += 1;

                    btnActionStart.setText(parentTask.localize(parentTask.startLabel));
                    btnActionStart.setOnClickListener(new AckClickListener(this, llTaskButtonList, btnActionStart, currentTask, parentTask));
                    btnActionStart.setVisibility(View.VISIBLE); btnActionStart.setEnabled(true);
                }

                // Each progress step follows the same rule with its own time field, flag bit and
                // listener class.
                if ((currentTask.progress1Ms == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 32768L))
                {
                    nbrOfButtons += 1;

                    btnActionProgress1.setText(parentTask.localize(parentTask.progress1Label));
                    btnActionProgress1.setOnClickListener(new StatusClickListener(this, llTaskButtonList, btnActionProgress1, currentTask
                                    , parentTask));
                    btnActionProgress1.setVisibility(View.VISIBLE); btnActionProgress1.setEnabled(true);
                }

                if ((currentTask.progress2Ms == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 65536L))
                {
                    nbrOfButtons += 1;

                    btnActionProgress2.setText(parentTask.localize(parentTask.progress2Label));
                    btnActionProgress2.setOnClickListener(new YesNoClickListener(this, llTaskButtonList, btnActionProgress2, currentTask
                                    , parentTask));
                    btnActionProgress2.setVisibility(View.VISIBLE); btnActionProgress2.setEnabled(true);
                }

                if ((currentTask.progress3Ms == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 131072L))
                {
                    nbrOfButtons += 1;

                    btnActionProgress3.setText(parentTask.localize(parentTask.progress3Label));
                    btnActionProgress3.setOnClickListener(new ConfirmClickListener(this, llTaskButtonList, btnActionProgress3, currentTask
                                    , parentTask));
                    btnActionProgress3.setVisibility(View.VISIBLE); btnActionProgress3.setEnabled(true);
                }

                // The photo section is offered while photoMs is unset. It holds the camera and
                // gallery buttons, a preview, image tools and a save button.
                if ((currentTask.photoMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 134217728L))
                {
                    nbrOfButtons += 1;

                    txtActionPhotoPrompt.setText(parentTask.localize(parentTask.photoLabel));
                    btnTakePhoto.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String TAG = String.format("%s.btnTakePhoto.setOnClickListener.onClick: ", "Dialog_TaskDetailMenu");

                            applyFieldChanges();

                            try
                            {
                                boolean hasPermission = true;
                                // Before Android 6 (M) the permission is granted at install time,
                                // and from Android 10 (Q) the camera writes to a Uri, so only the
                                // versions in between check it at run time.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                    hasPermission = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                                // Without the permission, a message dialog offers Grant, which
                                // runs grantPermissionRunnable. The camera is not launched on this
                                // tap.
                                if (!hasPermission)
                                {
                                    String message = resources.getString(R.string.yesno_permission_required_for_photo);
                                    MessageDialog askPermission_dialog = new MessageDialog(resources.getString(R.string.yesno_permissions)
                                            , null, message, null
                                            , resources.getString(R.string.btn_grant), null, resources.getString(R.string.btn_cancel)
                                            , grantPermissionRunnable, null, null, app.mainActivity, null);
                                }
                                else
                                {
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Before Android 10 (Q), the photo is read from the file
                                    // path; from Q on, from the Uri. The camera writes to the
                                    // content Uri of that file (createPhotoUri). In either case a
                                    // null path or Uri ends the click with nothing launched.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                    {
                                        photoPath = app.imageHelper.createPhotoPath(anchorMs, "TaskAction");
                                        if (photoPath == null) return;

                                        // The row's views and event are stored only once a path
                                        // exists, so a failed path leaves the previous target in
                                        // place.
                                        takePhotoButton = btnTakePhoto;
                                        galleryButton = btnFromGallery;
                                        actionPhotoButton = btnActionPhoto;
                                        photoBigLayout = llActionPhotoBig;
                                        photoBigImage = imgActionPhotoBig;
                                        paintBigImage = imgActionPaintBig;
                                        pendingTask = currentTask;

                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, app.imageHelper.createPhotoUri(anchorMs, "TaskAction"));
                                        // Portrait orientation is requested through an intent
                                        // extra.
                                        cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        // The result returns to the main activity's
                                        // onActivityResult under REQUEST_TASK_CAMERA.
                                        app.mainActivity.startActivityForResult(cameraIntent, LevActivity_Main.REQUEST_TASK_CAMERA);
                                    }
                                    else
                                    {
                                        photoUri = app.imageHelper.createPhotoUri(anchorMs, "TaskAction");
                                        if (photoUri == null) return;

                                        takePhotoButton = btnTakePhoto;
                                        galleryButton = btnFromGallery;
                                        actionPhotoButton = btnActionPhoto;
                                        photoBigLayout = llActionPhotoBig;
                                        photoBigImage = imgActionPhotoBig;
                                        paintBigImage = imgActionPaintBig;
                                        pendingTask = currentTask;

                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        app.mainActivity.startActivityForResult(cameraIntent, LevActivity_Main.REQUEST_TASK_CAMERA);
                                    }
                                }
                            } catch (Exception ex) { app.logError(TAG, ex, null); }
                        }
                    });

                    // Same permission rule as the camera. The picker then returns to the main
                    // activity under REQUEST_TASK_GALLERY.
                    btnFromGallery.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String TAG = String.format("%s.btnFromGallery.setOnClickListener.onClick: ", "Dialog_TaskDetailMenu");
                            applyFieldChanges();
                            try
                            {
                                boolean couldDo = true;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                                    couldDo = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                                if (!couldDo)
                                {
                                    String message = resources.getString(R.string.yesno_permission_required_for_gallery);
                                    MessageDialog askPermission_dialog = new MessageDialog(resources.getString(R.string.yesno_permissions)
                                            , null, message, null
                                            , resources.getString(R.string.btn_grant), null, resources.getString(R.string.btn_cancel)
                                            , grantPermissionRunnable, null, null, app.mainActivity, null);
                                }
                                else
                                {
                                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                    // resolveActivity returns null when no installed app handles
                                    // the pick intent; the tap then does nothing and the stored
                                    // target is left unchanged.
                                    if (galleryIntent.resolveActivity(app.mainActivity.getPackageManager()) != null)
                                    {
                                        takePhotoButton = btnTakePhoto;
                                        galleryButton = btnFromGallery;
                                        actionPhotoButton = btnActionPhoto;
                                        photoBigLayout = llActionPhotoBig;
                                        photoBigImage = imgActionPhotoBig;
                                        paintBigImage = imgActionPaintBig;
                                        pendingTask = currentTask;

                                        app.mainActivity.startActivityForResult(galleryIntent, LevActivity_Main.REQUEST_TASK_GALLERY);
                                    }
                                }
                            } catch (Exception ex) { app.logError(TAG, ex, null); }
                        }
                    });

                    String photoString64 = currentTask.imageString64;
                    String paintString64 = currentTask.paintString64;

                    if (photoString64 == null) photoString64 = "";
                    if (paintString64 == null) paintString64 = "";

                    // Either picture text longer than 100 characters counts as an existing image.
                    // In that case the preview and save button show in place of the camera and
                    // gallery buttons.
                    if (photoString64.length() > 100 || paintString64.length() > 100)
                    {
                        llActionPhotoBig.setVisibility(View.VISIBLE);
                        btnActionPhoto.setVisibility(View.VISIBLE);
                        btnFromGallery.setVisibility(View.GONE);
                        btnTakePhoto.setVisibility(View.GONE);
                    }
                    else
                    {
                        llActionPhotoBig.setVisibility(View.GONE);
                        btnActionPhoto.setVisibility(View.GONE);
                        btnFromGallery.setVisibility(View.VISIBLE);
                        btnTakePhoto.setVisibility(View.VISIBLE);
                    }

                    // Each view's tag holds its text, or null when there is none. The save button
                    // reads these tags.
                    if (photoString64.length() <= 100)
                    {
                        imgActionPhotoBig.setTag(null);
                        imgActionPhotoBig.setImageBitmap(null);
                    }
                    else
                    {
                        imgActionPhotoBig.setTag(photoString64);
                        imgActionPhotoBig.setImageBitmap(app.imageHelper.fromBase64(photoString64, 372, 372, app.imageHelper.placeholderBitmap));
                    }

                    if (paintString64.length() <= 100)
                    {
                        imgActionPaintBig.setTag(null);
                        imgActionPaintBig.setImageBitmap(null);
                    }
                    else
                    {
                        imgActionPaintBig.setTag(paintString64);
                        imgActionPaintBig.setImageBitmap(app.imageHelper.fromBase64(paintString64, 372, 372, null));
                    }

                    final ImageView photoView = imgActionPhotoBig;
                    final ImageView paintView = imgActionPaintBig;

                    txtActionRotate.setVisibility(View.VISIBLE);
                    // Unlike the read-only summary, rotating here only copies the tags onto the
                    // event in memory. The database is written when the save button is tapped.
                    txtActionRotate.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View arg0)
                        {
                            app.imageHelper.rotateImage(photoView, true);
                            app.imageHelper.rotateImage(paintView, true);

                            currentTask.imageString64 = (String) photoView.getTag();
                            currentTask.paintString64 = (String) paintView.getTag();
                        }
                    });

                    txtActionEditImageCrop.setVisibility(View.VISIBLE);
                    // Marks this row as the target, takes the bitmaps from its two views and hands
                    // them to the image helper as base64. The editor then opens in crop mode with
                    // the task action image marker.
                    txtActionEditImageCrop.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View arg0)
                        {
                            takePhotoButton = btnTakePhoto;
                            galleryButton = btnFromGallery;
                            actionPhotoButton = btnActionPhoto;
                            photoBigLayout = llActionPhotoBig;
                            photoBigImage = imgActionPhotoBig;
                            paintBigImage = imgActionPaintBig;
                            pendingTask = currentTask;

                            // The casts need both views to hold a BitmapDrawable.
                            photoBitmap = ((BitmapDrawable) photoBigImage.getDrawable()).getBitmap();
                            paintBitmap = ((BitmapDrawable) paintBigImage.getDrawable()).getBitmap();

                            Intent intent = new Intent(context, LevActivityFrag_EditImage.class);

                            app.imageHelper.editImageString64 = app.imageHelper.toBase64(photoBitmap);
                            app.imageHelper.editPaintString64 = app.imageHelper.toBase64(paintBitmap);

                            intent.putExtra("EditMode", "crop");
                            intent.putExtra("EditTaskActionImage", "true");

                            intent.putExtra("ImageString64", "Use LTA.IH.ImageString64");
                            intent.putExtra("PaintString64", "Use LTA.IH.PaintString64");
                            intent.putExtra("MyThemeColour", themeColour);

                            app.mainActivity.startActivity(intent);
                        }
                    });

                    txtActionEditImagePaint.setVisibility(View.VISIBLE);
                    // Same as crop, but the editor opens in paint mode.
                    txtActionEditImagePaint.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View arg0)
                        {
                            takePhotoButton = btnTakePhoto;
                            galleryButton = btnFromGallery;
                            actionPhotoButton = btnActionPhoto;
                            photoBigLayout = llActionPhotoBig;
                            photoBigImage = imgActionPhotoBig;
                            paintBigImage = imgActionPaintBig;
                            pendingTask = currentTask;

                            photoBitmap = ((BitmapDrawable) photoBigImage.getDrawable()).getBitmap();
                            paintBitmap = ((BitmapDrawable) paintBigImage.getDrawable()).getBitmap();

                            Intent intent = new Intent(context, LevActivityFrag_EditImage.class);

                            app.imageHelper.editImageString64 = app.imageHelper.toBase64(photoBitmap);
                            app.imageHelper.editPaintString64 = app.imageHelper.toBase64(paintBitmap);

                            intent.putExtra("EditMode", "paint");
                            intent.putExtra("EditTaskActionImage", "true");

                            intent.putExtra("ImageString64", "Use LTA.IH.ImageString64");
                            intent.putExtra("PaintString64", "Use LTA.IH.PaintString64");
                            intent.putExtra("MyThemeColour", themeColour);

                            app.mainActivity.startActivity(intent);
                        }
                    });

                    txtActionDeletePhoto.setVisibility(View.VISIBLE);
                    // Clears both images from the event in memory and from the views, and brings
                    // back the camera and gallery buttons. Nothing is written to the database
                    // here.
                    txtActionDeletePhoto.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            photoBitmap = null;
                            paintBitmap = null;

                            currentTask.imageString64 = null;
                            currentTask.paintString64 = null;

                            imgActionPhotoBig.setTag(null);
                            imgActionPhotoBig.setImageBitmap(null);

                            imgActionPaintBig.setTag(null);
                            imgActionPaintBig.setImageBitmap(null);

                            llActionPhotoBig.setVisibility(View.GONE);
                            btnActionPhoto.setVisibility(View.GONE);
                            btnFromGallery.setVisibility(View.VISIBLE);
                            btnTakePhoto.setVisibility(View.VISIBLE);
                        }
                    });

                    // Saves only once. When photoMs is unset and at least one view tag holds text,
                    // the non-empty texts go onto the event with the current time. The event and
                    // the parent's lastPhotoMs are saved, the section is hidden and the dialog is
                    // re-rendered. Empty tags leave everything unchanged.
                    btnActionPhoto.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String TAG = String.format("%s.btnActionPhoto.onClick: ", "Dialog_TaskDetailMenu");
                            try
                            {
                                if (currentTask.photoMs == null)
                                {
                                    String photoString64 = (String) imgActionPhotoBig.getTag();
                                    String paintString64 = (String) imgActionPaintBig.getTag();

                                    if (photoString64 == null) photoString64 = "";
                                    if (paintString64 == null) paintString64 = "";

                                    if (photoString64.length() > 0 || paintString64.length() > 0)
                                    {
                                        // An empty tag does not clear a text the event already
                                        // has.
                                        if (photoString64.length() > 0) currentTask.imageString64 = photoString64;
                                        if (paintString64.length() > 0) currentTask.paintString64 = paintString64;
                                        currentTask.photoMs = dateUtils.now();
                                        currentTask.changed = true;

                                        app.database.taskEvents.update(currentTask);

                                       parentTask.lastPhotoMs = currentTask.photoMs;
                                       app.database.requestStore.update(parentTask);

                                        llActionPhoto.setVisibility(View.GONE);

                                        session.logEvent(251, parentTask, currentTask);

                                       renderTasks();
                                    }
                                }
                            }
                            catch (Exception ex) { app.logError(TAG, ex, null); }
                        }
                    });

                    llActionPhoto.setVisibility(View.VISIBLE);
                    llActionPhoto.setEnabled(true);
                }

                // Free text is stored whole, including line breaks, and an empty field is saved as
                // an empty string.
                if ((currentTask.stringMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 536870912L))
                {
                    nbrOfButtons += 1;

                    txtActionStringPrompt.setText(parentTask.localize(parentTask.stringLabel));
                    final EditText editText1 = editActionString;
                    editText1.setText("");
                    editText1.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            // Returning false leaves the editor action to the default handling.
                            return false;
                        }
                    });

                    final LinearLayout linearLayout = llActionString;
                    btnActionString.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String TAG = String.format("%s.btnActionString.onClick: ", "Dialog_TaskDetailMenu");
                            try
                            {
                                try
                                {
                                    // The typed text is also kept on the field's tag.
                                    editText1.setTag(editText1.getText().toString());
                                } catch ( Exception ex) { app.logError(TAG, ex, null); }

                                if (currentTask.stringMs == null)
                                {
                                    String resultString = editText1.getText().toString();

                                    currentTask.stringValue = resultString;
                                    currentTask.stringMs = dateUtils.now();
                                    currentTask.changed = true;

                                    app.database.taskEvents.update(currentTask);

                                    parentTask.lastStringMs = currentTask.stringMs;
                                    app.database.requestStore.update(parentTask);

                                    linearLayout.setVisibility(View.GONE);

                                    session.logEvent(253, parentTask, currentTask);

                                   renderTasks();
                                }
                            }
                            catch (Exception ex) { app.logError(TAG, ex, null); }
                        }
                    });

                    llActionString.setVisibility(View.VISIBLE);
                    llActionString.setEnabled(true);
                }

                // Whole-number input follows the same save flow as text, but is parsed first.
                if ((currentTask.longMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 2147483648L))
                {
                    nbrOfButtons += 1;

                    txtActionLongPrompt.setText(parentTask.localize(parentTask.longLabel));
                    final EditText editText2 = editActionLong;
                    editText2.setText("");
                    editText2.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            return false;
                        }
                    });

                    final LinearLayout linearLayout = llActionLong;
                    btnActionLong.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String TAG = String.format("%s.btnActionLong.onClick: ", "Dialog_TaskDetailMenu");
                            try
                            {
                                try
                                {
                                    editText2.setTag(editText2.getText().toString());
                                } catch (Exception ex) { app.logError(TAG, ex, null); }

                                if (currentTask.longMs == null)
                                {
                                    String resultString = editText2.getText().toString();
                                    // Only the first line, trimmed, is parsed. For example, " 42
                                    // \nnote" stores 42. Empty input does nothing.
                                    resultString = resultString.split( "\n", 2)[0].trim();
                                    if (resultString.length() > 0)
                                    {
                                        try
                                        {
                                            currentTask.longValue = Long.parseLong(resultString);
                                            currentTask.longMs = dateUtils.now();
                                            currentTask.changed = true;

                                            app.database.taskEvents.update(currentTask);

                                          parentTask.lastLongMs = currentTask.longMs;
                                          app.database.requestStore.update(parentTask);

                                            linearLayout.setVisibility(View.GONE);

                                          session.logEvent(255, parentTask, currentTask);

                                       renderTasks();
                                        }
                                        catch ( NumberFormatException ex1) { app.logError(TAG, ex1, null);
                                            // A parse failure leaves the event open and writes the
                                            // input, then the exception text on a new line, back
                                            // into the field.
                                            editText2.setText(String.format("%s\n%s", resultString, ex1));
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) { app.logError(TAG, ex, null); }
                        }
                    });

                    llActionLong.setVisibility(View.VISIBLE);
                    llActionLong.setEnabled(true);
                }

                // Decimal input follows the same pattern. For example, "3.5" stores 3.5, and
                // Double.parseDouble also accepts forms such as "1e3".
                if ((currentTask.doubleMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 1073741824L))
                {
                    nbrOfButtons += 1;

                    txtActionDoublePrompt.setText(parentTask.localize(parentTask.doubleLabel));
                    editActionDouble.setText("");
                    editActionDouble.setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            return false;
                        }
                    });

                    final EditText editText3 = editActionDouble;
                    final LinearLayout linearLayout3 = llActionDouble;
                    btnActionDouble.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String TAG = String.format("%s.btnActionDouble.onClick: ", "Dialog_TaskDetailMenu");
                            try
                            {
                                try
                                {
                                    editText3.setTag(editText3.getText().toString());
                                } catch (Exception ex) { app.logError(TAG, ex, null); }

                                if (currentTask.doubleMs == null)
                                {
                                    String resultString = editText3.getText().toString();
                                    resultString = resultString.split( "\n", 2)[0].trim();
                                    if (resultString.length() > 0)
                                    {
                                        try
                                        {
                                            currentTask.doubleValue = Double.parseDouble(resultString);
                                            currentTask.doubleMs = dateUtils.now();
                                            currentTask.changed = true;

                                            app.database.taskEvents.update(currentTask);

                                          parentTask.lastDoubleMs = currentTask.doubleMs;
                                          app.database.requestStore.update(parentTask);

                                            linearLayout3.setVisibility(View.GONE);

                                          session.logEvent(254, parentTask, currentTask);

                                       renderTasks();
                                        }
                                        catch ( NumberFormatException ex1) { app.logError(TAG, ex1, null);
                                            // On failure the input and the exception text are
                                            // written back into the field, as for whole numbers.
                                            editText3.setText(String.format("%s\n%s", resultString, ex1));
                                        }
                                    }
                                }
                            }
                            catch (Exception ex) { app.logError(TAG, ex, null); }
                        }
                    });

                    llActionDouble.setVisibility(View.VISIBLE);
                    llActionDouble.setEnabled(true);
                }

                // The estimated completion is set with five-minute slots over the day on the seek
                // bar, fine-tuned by the minus and plus buttons: a tap steps five minutes and a
                // long press one minute.
                if ((currentTask.estCompleteMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 524288L))
                {
                    nbrOfButtons += 1;

                    estCompletePromptText.setTag(parentTask.estCompleteLabel);
                    // The controls start at midnight of dayStartMs, with the request's label on
                    // the prompt's tag.
                    setEstCompleteAdjustProgress(null);
                    adjustMinusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v) { onEstCompleteAdjustClick(TaskDetailMenu.this, v); }
                    });
                    adjustMinusButton.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override public boolean onLongClick(View v) { return onEstCompleteAdjustLongClick(TaskDetailMenu.this, v); }
                    });
                    adjustPlusButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v) { onEstCompleteAdjustClick(TaskDetailMenu.this, v); }
                    });
                    adjustPlusButton.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override public boolean onLongClick(View v) { return onEstCompleteAdjustLongClick(TaskDetailMenu.this, v); }
                    });

                    estCompleteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                    {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                        {
                            // A drag by the user resets the remainder tag to 0, so the saved time
                            // falls on the start of the dragged slot. Calls to setProgress from
                            // code report fromUser false and keep the remainder.
                            Long actuator = (Long) seekBar.getTag();
                            if (fromUser) seekBar.setTag(0L);
                        }

                        @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                        @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                    });

                    final LinearLayout linearLayout5 = llActionEstComplete;
                    estCompleteButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            final String TAG = String.format("%s.btnActionEstComplete.onClick: ", "Dialog_TaskDetailMenu");
                            try
                            {
                                try
                                {
                                    // Each seek bar step is five minutes.
                                    long startAt = estCompleteSeekBar.getProgress() * 300000L + dayStartMs;
                                    // The seek bar tag adds the remainder within the slot. For
                                    // example, slot 13 with a remainder of 100,000 ms gives
                                    // midnight plus 4,000,000 ms, which is 01:06:40.
                                    currentTask.estCompleteMs = startAt + (Long) estCompleteSeekBar.getTag();
                                    currentTask.changed = true;

                                    app.database.taskEvents.update(currentTask);

                                  parentTask.lastEstCompleteMs = currentTask.estCompleteMs;
                                  app.database.requestStore.update(parentTask);

                                    linearLayout5.setVisibility(View.GONE);

                                  session.logEvent(238, parentTask, currentTask);

                               renderTasks();
                                }
                                catch ( NumberFormatException ex1) { app.logError(TAG, ex1, null);
                                    editActionLong.setText(String.format("%s", ex1));
                                }
                            }
                            catch (Exception ex) { app.logError(TAG, ex, null); }
                        }
                    });

                    llActionEstComplete.setVisibility(View.VISIBLE);
                    llActionEstComplete.setEnabled(true);
                }

                // Complete and cancel each use their own listener class.
                if ((currentTask.completedMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 262144L))
                {
                    nbrOfButtons += 1;

                    btnActionComplete.setText(parentTask.localize(parentTask.completeLabel));
                    btnActionComplete.setOnClickListener(new CompleteClickListener(this, llTaskButtonList, btnActionComplete, currentTask
                                    , parentTask));
                    btnActionComplete.setVisibility(View.VISIBLE); btnActionComplete.setEnabled(true);
                }

                if ((currentTask.cancelledMs == null) && com.torrenia.mobility.levmobility.Lev_ThisApplication.hasBit(parentTask.flags, 2048L))
                {
                    nbrOfButtons += 1;

                    btnActionCancel.setText(parentTask.localize(parentTask.cancelLabel));
                    btnActionCancel.setOnClickListener(new CancelClickListener(this, llTaskButtonList, btnActionCancel, currentTask
                                    , parentTask));
                    btnActionCancel.setVisibility(View.VISIBLE); btnActionCancel.setEnabled(true);
                }
            }

            // When no control was offered for an open request the user may act on, lastActionMs is
            // stamped with now, unless it already falls at or after createdMs, and the dialog is
            // re-rendered. With now not before createdMs, the new stamp passes that test, so the
            // re-render does not stamp again.
            if (nbrOfButtons <= 0 && parentTask.getStatus() == 3 && (ownerMember == null || (ownerMember.userId != null && ownerMember.userId.intValue() == app.account.userId)))
            {
                if (parentTask.lastActionMs == null || parentTask.lastActionMs < parentTask.createdMs)
                {
                    parentTask.lastActionMs = dateUtils.now();

                    app.database.requestStore.update(parentTask);

                    renderTasks();
                }
            }
        }
        catch (Exception ex) { app.logError(TAG, ex, null); }
    }

    /**
     * Fills the dialog for the current mode. Member mode shows the member row and loads every
     * request of the group together with each request's events. Single mode loads the events of
     * selectedRecord. All work that touches the row layouts is posted, so it runs after this call
     * returns.
     */
    public final void renderTasks()
    {
        final String TAG = String.format("%s.renderTasks: ", "Dialog_TaskDetailMenu");

        if (isMemberMode)
        {
            singleTaskLayout.setVisibility(View.GONE);
            memberTasksLayout.setVisibility(View.VISIBLE);

            if (ownerMember == null)
            {
                memberItemLayout.setVisibility(View.GONE);
            }
            else
            {
                memberItemLayout.setVisibility(View.VISIBLE);
                memberButtonLayout.setVisibility(View.VISIBLE);

                memberToggle.setVisibility(View.VISIBLE);

                // The toggle is unchecked at once and opens a member selection dialog on the same
                // page state.
                memberToggle.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v) {
                        app.logEvent(TAG, "pressed tbListItemMemberBtn", core.Analytics.BUTTON_EVENT
                            , R.id.tbListItemMemberBtn);
                        ((ToggleButton) v).setChecked(false);
                        SelectMemberDialog options_dialog = new SelectMemberDialog(hostParams
                                , app.mainActivity, false, false, false, true);
                    }
                });

                memberImage.setImageDrawable(app.icons.getMemberIcon(ownerMember));
                memberImage.setVisibility(View.VISIBLE);
                // Same padding rule as the actor icon: 6 dp without a member image and 1 dp with
                // one.
                int padding = (ownerMember.image == null) ? 6 : 1;
                padding *= app.displayMetrics.density;
                memberImage.setPadding(padding, padding, padding, padding);

                devicePrivateText.setVisibility(View.GONE);
                memberLabel.setText(String.format("%s : %s"
                    , resources.getString(R.string.section_tasks), ownerMember.name));
                // Members without a user id are drawn in the disabled text colour.
                memberLabel.setTextColor(ownerMember.userId == null ? app.imageHelper.disabledTextColour : app.imageHelper.enabledTextColour);

                String owner = resources.getString(R.string.member_owner);
                String driver = resources.getString(R.string.member_driver);
                String basic = resources.getString(R.string.member_basic);
                String me = resources.getString(R.string.member_me);

                boolean isMe = session.isSelf(ownerMember.userId);
                boolean hasOwner = ownerMember.ownerSince != null && ownerMember.ownerSince != 0;
                // roleFlags null, or with bit 0 clear, counts as basic.
                boolean isBasic = ownerMember.roleFlags == null || (ownerMember.roleFlags & 1) == 0;

                // A comma goes before a part only after an earlier non-empty part. For example, me
                // and owner with a basic role and driver roles on join as "me, owner, driver" from
                // the three strings. A basic role alone gives just the driver string.
                String options = "";
                me = isMe ? me : "";
                owner = hasOwner ? (me.length() > 0 ? ", " : "") + owner : "";
                if (app.useDriverRoles)
                {
                    driver = isBasic ? (me.length() > 0 || owner.length() > 0 ? ", " : "") + driver : "";
                    options = me + owner + driver;
                } else
                {
                    basic = isBasic ? (me.length() > 0 || owner.length() > 0 ? ", " : "") + basic : "";
                    options = me + owner + basic;
                }

                ownerOrMeText.setVisibility(options.length() > 0 ? View.VISIBLE : View.GONE);
                ownerOrMeText.setText(options);

                distanceText.setVisibility(View.GONE);
                locationPrivateText.setVisibility(View.GONE);
            }

            final String detailsTAG = String.format("%s.GetMemberTaskDetails_FromLocal: ", "Dialog_TaskDetailMenu");
            try
            {
                if (contentView != null)
                {
                    String filter = "";

                    filter += "" +
                            String.format(app.sqlLocale, "RegGroupID = %d", this.hostParams.groupId.intValue());

                    Cursor cursor;
                    ActionStore.RequestStore taskStore = app.database.requestStore;
                    // All requests of the group, earliest next schedule first. This query has no
                    // date filter.
                    cursor = taskStore.query(filter, "NextScheduled_ms ASC", null);

                    final ActionStore.RequestStore store = taskStore;
                    if (store != null)
                    {
                        cursor.moveToFirst();
                        cursor.getColumnCount();
                        final int count = cursor.getCount();

                        // Posted before the per-request builders, and posted runnables run in
                        // order, so the layouts are cleared before any row is added.
                        contentView.post(new ClearLayoutsRunnable(this));

                        if (count > 0)
                        {
                            if (cursor.moveToFirst())
                                for (int nRow = 0; nRow < count; nRow++)
                                {
                                    ActionStore.RequestStore.PendingRequest currentTask = store.fromCursor(cursor);
                                    // A row that fromCursor cannot read ends the loop early, while
                                    // count still reports the full number.
                                    if (currentTask == null) break;

                                    // Each request is set as selectedRecord in turn, so after the
                                    // loop it holds the last request read.
                                    selectedRecord = currentTask;
                                    getSingleTaskDetailsFromLocal(selectedRecord, false);

                                    if (!cursor.moveToNext()) break;
                                }

                            // Posted after every builder, so the counts run once all rows have
                            // been queued.
                            contentView.post(new TaskCountsRunnable(this, detailsTAG, count));
                        }

                        // Only this request cursor is closed here; each row was read into an
                        // object before the loop moved on.
                        cursor.close();
                    }
                }
            } catch (Exception ex) { app.logError(detailsTAG, ex, null); }
        }
        else
        {
            singleTaskLayout.setVisibility(View.VISIBLE);
            memberTasksLayout.setVisibility(View.GONE);

            // Single mode loads the one request's events, passing renderErrors true, unlike member
            // mode.
            getSingleTaskDetailsFromLocal(selectedRecord, true);

            // Posted after the builder, so the children it adds exist when they are invalidated.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    singleTaskLayout.setTag(null);

                    for (int nChildA=0, nChildB = singleTaskLayout.getChildCount();
                         nChildA < nChildB; nChildA++)
                        singleTaskLayout.getChildAt(nChildA).invalidate();

                    singleTaskLayout.invalidate();
                }
            });
        }
    }
    
    //
    //  Extras
    //

    public void setSelectedImage(Bitmap bitmap, boolean isPaint)
    {
        String TAG = String.format("%s.setSelectedImage: ", "Dialog_TaskDetailMenu");
        // Updates the paint or photo view of the row stored by the last photo click. The view's
        // tag is set to the new image as base64, so the save button stores the new image.
        if (isPaint)
        {
            paintBitmap = bitmap;

            paintBigImage.setTag(app.imageHelper.toBase64(paintBitmap));
            paintBigImage.setImageBitmap(paintBitmap);
            paintBigImage.invalidate();
        }
        else
        {
            photoBitmap = bitmap;

            photoBigImage.setTag(app.imageHelper.toBase64(photoBitmap));
            photoBigImage.setImageBitmap(photoBitmap);
            photoBigImage.invalidate();
        }
    }

    // Estimated completion
    
    public TextView estCompletePromptText;
    /**
     * estCompleteButton's tag holds the chosen time as ms after midnight, the seek bar's tag holds
     * the remainder within the five-minute slot, and the prompt's tag holds the label text.
     * setEstCompleteAdjustProgress writes the first two and reads the third.
     */
    public Button estCompleteButton;
    public Button adjustMinusButton;
    public Button adjustPlusButton;
    public SeekBar estCompleteSeekBar;

    /**
     * Steps the estimate by the tapped button's tag, minus or plus five minutes. A time off the
     * five-minute grid first snaps to its slot start, so the first tap lands on the grid: from
     * 01:06:40, minus gives 01:05 and plus gives 01:10. A step that would leave the day is undone.
     */
    public static void onEstCompleteAdjustClick(TaskDetailMenu session, View v)
    {
        final String TAG = "Dialog_TaskDetailMenu".concat(".btnEstCompleteAdjust_onClick: ");
        long baseStart = 0L; Long tag0 = (Long) session.estCompleteButton.getTag();
        if (tag0 != null) baseStart = tag0;

        long delta = 0L; Long tag1 = (Long) v.getTag();
        if (tag1 != null) delta = tag1;

        long adjustment = 0L; Long tag2 = (Long) session.estCompleteSeekBar.getTag();
        if (tag2 != null) adjustment = tag2;

        // Drop the part past the five minute slot before stepping.
        if (adjustment > 0L)
        {
            baseStart -= adjustment;
            // For a minus step the slot start is itself the target, so the step is added back
            // first: 4,000,000 − 100,000 + 300,000 − 300,000 = 3,900,000.
            if (delta < 0L) baseStart -= delta;
            session.estCompleteSeekBar.setTag(0L);
        }

        long seekBarStart = baseStart + delta;
        // A result below midnight undoes the step; for example, minus from 00:00 stays at 00:00.
        if (seekBarStart < 0L) seekBarStart -= delta;

        // A result of a full day or more is also stepped back; for example, plus from 23:55 stays
        // at 23:55.
        session.setEstCompleteAdjustProgress(seekBarStart >= 86400000L ? seekBarStart - delta : seekBarStart);
    }

    /**
     * Steps the time by one minute, backwards when the pressed button's tag is negative. For
     * example, 01:06:40 plus gives 01:07:40. The same day limits apply. Returning true consumes
     * the long press, so no tap follows.
     */
    public static boolean onEstCompleteAdjustLongClick(TaskDetailMenu session, View v)
    {
        final String TAG = "Dialog_TaskDetailMenu".concat(".btnEstCompleteAdjust_onLongClick: ");

        long seekBarStart = 0L; Long tag0 = (Long) session.estCompleteButton.getTag();
        if (tag0 != null) seekBarStart = tag0;

        // Long press steps by one minute.
        long delta = 60000L;
        Long tag = (Long) v.getTag();
        if (tag != null) if (tag < 0L) delta = -60000L;
        seekBarStart += delta;

        if (seekBarStart < 0L) seekBarStart -= delta;

        session.setEstCompleteAdjustProgress(seekBarStart >= 86400000L ? seekBarStart - delta : seekBarStart);

        return true;
    }

    /**
     * Shows a time of day on the seek bar and prompt. offsetFromMidnight is in ms after
     * dayStartMs, with null meaning midnight. The method sets the bar to the five-minute slot,
     * keeps the remainder on the bar's tag and the full offset on the button's tag, and writes the
     * label, duration and HH:mm time into the prompt.
     */
    public final void setEstCompleteAdjustProgress(Long offsetFromMidnight)
    {
        String TAG = "Dialog_TaskDetailMenu".concat(".setEstCompleteAdjustProgress: ");

        int max = estCompleteSeekBar.getMax();
        // slots counts the bar positions 0 to max; a slot beyond max is wrapped back by this
        // count.
        int slots = max + 1;

        // Times outside the day are brought back in by whole days below; an offset exactly at the
        // end of the day is left as it is.
        long offset = (offsetFromMidnight == null) ? dayStartMs : dayStartMs + offsetFromMidnight;
        long dayStart = dayStartMs;
        long dayEnd = dayStart + 86400000L;

        // Bring the time into the selected day.
        while (offset < dayStartMs) offset += 86400000L;
        while (offset > dayEnd) offset -= 86400000L;

        // Slots are five minutes wide.
        int slot = (int)((offset - dayStartMs) / 300000L);
        while (slot > max) slot -= slots;

        // Remainder within the five minute slot.
        long misalignment = offset % 300000L;
        // The remainder is taken from the absolute time. When dayStartMs is a multiple of 300,000,
        // an offset of 4,000,000 ms gives slot 13 and a remainder of 100,000 ms.
        estCompleteSeekBar.setTag(misalignment);

        // setProgress from code reports fromUser false to the listener, so the remainder just
        // stored is kept.
        estCompleteSeekBar.setProgress(slot);

        // The offset is rebuilt from the slot; for example, 13 × 300,000 + 100,000 = 4,000,000.
        long slotOffset = slot * 300000L + misalignment;
        estCompleteButton.setTag(slotOffset);
        // Three lines: the label, the offset as a duration, and the clock time, such as 01:06.
        String resultString = String.format("%s\n%s\n%s", (String) estCompletePromptText.getTag(), dateUtils.formatDuration(slotOffset), dateUtils.formatTime(offset, "HH:mm"));
        estCompletePromptText.setText(resultString);
    }

    /**
     * Static accessors that take the instance explicitly.
     */
    public static Context getContext(TaskDetailMenu session) { return session.context; }

    public static TaskData.TaskEventCursor.TaskEventRow getSelectedTask(TaskDetailMenu session) { return session.selectedTask; }

    /**
     * Stores the row on the given instance and returns it.
     */
    public static TaskData.TaskEventCursor.TaskEventRow setSelectedTask(TaskDetailMenu s, TaskData.TaskEventCursor.TaskEventRow selectedTask) { s.selectedTask = selectedTask; return selectedTask; }

    public static core.AppPreferences getDateUtils(TaskDetailMenu session) { return session.dateUtils; }

    public static Resources getResources(TaskDetailMenu session) { return session.resources; }

    public static int getScreenWidthDp(TaskDetailMenu session) { return session.screenWidthDp; }

    public static Lev_ThisApplication getApp(TaskDetailMenu s) { return s.app; }

    public static LinearLayout getSingleTaskLayout(TaskDetailMenu session) { return session.singleTaskLayout; }

    public static TaskData.GroupStore.GroupMember getOwnerMember(TaskDetailMenu session) { return session.ownerMember; }

    // The same accessors in the instance form the row builder and the action listeners use.
    public Context getContext() { return context; }

    public TaskData.TaskEventCursor.TaskEventRow getSelectedTask() { return selectedTask; }

    /**
     * Delegates to the static setter with this instance.
     */
    public TaskData.TaskEventCursor.TaskEventRow setSelectedTask(TaskData.TaskEventCursor.TaskEventRow task) { return setSelectedTask(this, task); }

    public core.AppPreferences getDateUtils() { return dateUtils; }

    public Resources getResources() { return resources; }

    public int getScreenWidthDp() { return screenWidthDp; }

    public Lev_ThisApplication getApp() { return app; }

    public LinearLayout getSingleTaskLayout() { return singleTaskLayout; }

    public TaskData.GroupStore.GroupMember getOwnerMember() { return ownerMember; }

    /**
     * Instance form of showConfirmYesNo, passing this menu.
     */
    public void showConfirmYesNo(View contentView, View clicked, Runnable onYes) { showConfirmYesNo(this, contentView, clicked, onYes); }
}
