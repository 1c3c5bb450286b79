/*
 * Builds and shows a context menu dialog for one story event. The constructor registers the
 * instance on the application, takes the page state and fragment from the settings section, sets
 * placeId from the fragment's background colour or the default colour, and then calls showDialog.
 * showDialog inflates the layout and wires the three dialog buttons and several row listeners to
 * the supplied runnables. It then fills rows for the event's task or story item, its member, its
 * object member and its place. When a task row was shown, a task detail menu is created and this
 * dialog is dismissed.
 */
package com.torrenia.mobility.levmobility;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import core.AppPreferences;
import app.ui.AlertDialogWrapper;
import app.ui.ClearCheckClickListener;
import app.ui.ConfirmClickListener;
import app.ui.EmptyClickListener;
import app.ui.ExclusiveToggleClick;
import app.ui.LocaleActivity;
import app.ui.LocaleHelper;
import app.ui.NegativeRunnableListener;
import app.ui.PageDialogHelper;
import app.ui.PerformClickDialogListener;
import app.ui.PositiveRunnableListener;

import com.torrenia.mobility.grouptracker.R;

public class StoryEventMenuDialog {

    //region Fields
    public final AppPreferences logger;
    /**
     * This activity is passed to AlertDialogWrapper; context holds the locale helper's application
     * context instead.
     */
    public final LocaleActivity hostContext;
    public final Lev_ThisApplication app;
    public Context context;

    public final DialogFactory.SettingsSection screen;
    /**
     * Page state taken from screen.activity; it supplies mainPage and is handed to the task detail
     * menu.
     */
    public final LevActivity_Main.PageState owner;
    /**
     * This is the owner's fragment at construction time; when it is null, showDialog skips the
     * story event row.
     */
    public PageFragment mainPage;
    public final TaskData.StoryEvent.EventItem event;
    /**
     * Set only when a main activity exists, and otherwise left null; showDialog passes it to
     * PageDialogHelper.applyPage.
     */
    public Long placeId;
    /**
     * Created in showDialog; it holds the builder, the content view and the AlertDialog built from
     * them.
     */
    public AlertDialogWrapper dialog;

    public View menuLayout;
    public LinearLayout thisStoryRow;
    public LinearLayout thisTaskRow;
    /**
     * Set by renderTask; together with taskShown it decides whether showDialog hands over to the
     * task detail menu.
     */
    public ActionStore.RequestStore.PendingRequest selectedTask=null;
    /**
     * Holds the page's answer from showTaskRow; it stays false when there is no task id or the
     * store is missing.
     */
    public boolean taskShown=false;
    public TextView filterText;

    /**
     * Reset to unchecked on every showDialog call, which also attaches its listeners.
     */
    public ToggleButton memberToggle;
    /**
     * Reset to unchecked on every showDialog call, which also attaches its listeners.
     */
    public ToggleButton objectMemberToggle;

    public ToggleButton placeToggle;
    public TextView promptText;
    //endregion

    public StoryEventMenuDialog(
            String label,
            Drawable icon,
            String placeRepr, String typePrompt,
            String selectValue, String selectYesValue,
            Runnable applySettingsClickListener,
            Runnable clearSettingsClickListener,
            Runnable confirmClickListener,
            final LocaleActivity hostContext,
            final TaskData.StoryEvent.EventItem event,
                final DialogFactory.SettingsSection screen) {

        final String tag = "Dialog_StoryEventMenu" + ".NEW: ";

        this.context = LocaleHelper.appContext;
        context.getResources();
        this.app = (Lev_ThisApplication) context.getApplicationContext();
        this.logger = app.preferences;

        // The app holds a reference to this dialog from here on, even if building it fails below.
        app.storyEventMenuDialog = this;

        this.hostContext = hostContext;
        this.event = event;
        this.screen = screen;
        // screen must be non-null; owner and mainPage both come from it.
        this.owner = this.screen.activity;
        this.mainPage = owner.fragment;

        // Without a main activity the current page is not refreshed and placeId stays null.
        if (app.mainActivity != null) {
            app.mainActivity.updateCurrentPage();

            // Uses the fragment's background colour when a page exists, otherwise the configured
            // default colour boxed as a Long.
            this.placeId = (mainPage != null ? mainPage.backgroundColour : Long.valueOf(app.settings.defaultColour));
        }

        try {
            // The arguments are reordered: confirmClickListener goes fourth and
            // clearSettingsClickListener fills showDialog's cancel slot.
            showDialog(
                    label,
                    icon,
                    applySettingsClickListener,
                    confirmClickListener,
                    clearSettingsClickListener);

        } catch (Exception e) {
            // Any failure while building the dialog is logged with the tag and is not thrown from
            // the constructor.
            app.logError(tag, e, null);
        }

    }

    /**
     * Rebuilds the task row for the event. A null taskId hides the row and returns false.
     * Otherwise the task is looked up by its int id and drawn by the page, whose answer goes into
     * taskShown. Returns true whenever the request store exists and showTaskRow returns without
     * throwing; an exception is logged and leaves false.
     */
    public boolean renderTask() {
        final String tag = "Dialog_StoryEventMenu" + ".renderTask: ";
        // Old children are removed first, so repeated calls do not stack rows.
        thisTaskRow.removeAllViews();
        boolean retVal=false;

        if (event.taskId == null) {
            thisTaskRow.setVisibility(View.GONE);
        } else {
            try {
                ActionStore.RequestStore taskRecord = app.database.requestStore;
                if (taskRecord != null) {
                    selectedTask = taskRecord.findTask(event.taskId.intValue());
                    thisTaskRow.setVisibility(View.VISIBLE);
                    // mainPage must be set here; otherwise the resulting exception is caught below
                    // and the method returns false.
                    taskShown = mainPage.showTaskRow(thisTaskRow, selectedTask, event.taskDetail);

                    retVal=true;

                }
            } catch (Exception e) {
                app.logError(tag, e, null);
            }
        }

        return retVal;
    }

    /**
     * Builds the dialog from its layout, shows it, then looks up and fills its rows. It ends by
     * showing the dialog a second time once every row is set, and dismisses it if a task detail
     * menu takes over.
     */
    public void showDialog(String label,
                           Drawable icon,
                           Runnable applySettingsClickListener,
                           Runnable confirmClickListener,
                           Runnable cancelClickListener) {

        final String tag = "Dialog_StoryEventMenu" + ".showDialog: ";

        this.context = LocaleHelper.appContext;
        context.getResources();

        this.dialog = new AlertDialogWrapper(hostContext, R.layout.dialog_story_event_menu);
        View convertView = dialog.contentView;
        final AlertDialog.Builder alertDialogBuilder = dialog.builder;

        // The builder's title is cleared; the label goes into the layout's own title text instead.
        alertDialogBuilder.setTitle(null);
        alertDialogBuilder.setIcon(icon);

        alertDialogBuilder.setView(convertView);


        // All button texts are null. The positive button gets a PerformClickDialogListener on this
        // dialog, the negative button runs confirmClickListener and the neutral button runs
        // cancelClickListener.
        alertDialogBuilder.setPositiveButton(null, new PerformClickDialogListener(this));

        alertDialogBuilder
                .setNegativeButton(null,
                        new PositiveRunnableListener(this, confirmClickListener));

        alertDialogBuilder
                .setNeutralButton(null,
                        new NegativeRunnableListener(this, cancelClickListener));

        // The AlertDialog is created from the builder before the wrapper shows it.
        dialog.dialog = alertDialogBuilder.create();

        dialog.show();

        menuLayout = (LinearLayout) convertView.findViewById(R.id.llStoryEventMenu);
        // Applies placeId from the constructor, which is null when no main activity was present.
        PageDialogHelper.applyPage(placeId, dialog);
        app.styleButton(dialog.neutralButton, app.settings.buttonStyle);

        TextView txtTitle = (TextView) convertView.findViewById(R.id.tvTitleText);
        txtTitle.setText(label);
        LinearLayout titleRow = (LinearLayout) convertView.findViewById(R.id.llTitleRow);
        // The title row is given the cancel runnable through a ConfirmClickListener.
        titleRow.setOnClickListener(new ConfirmClickListener(this, cancelClickListener));

        LinearLayout buttonBar = (LinearLayout) convertView.findViewById(R.id.llButtonBar);


        filterText = (TextView) convertView.findViewById(R.id.tvFilter);
        // Tapping the filter text is wired to the apply-settings runnable.
        filterText.setOnClickListener(new ApplySettingsClickListener(this, applySettingsClickListener));

        // Converts 32 density-independent pixels to device pixels, e.g. 64 at density 2.0; the
        // value is passed to showStoryEventRow.
        int packageIconX = (int) (32 * app.displayMetrics.density);


        thisStoryRow = (LinearLayout) convertView.findViewById(R.id.llThisStoryItem);
        thisTaskRow = (LinearLayout) convertView.findViewById(R.id.llThisTask);



        // a shown task replaces the story event row
        boolean taskExists = renderTask();
        // Decides whether the member box is filled: always when a task row was drawn, otherwise
        // only when the page exists and showStoryEventRow returns true.
        boolean memberPulsing = false;
        if (taskExists) {
            thisStoryRow.setVisibility(View.GONE);
            memberPulsing = true;
        } else {
            thisStoryRow.setVisibility(View.VISIBLE);
            // A null mainPage yields false here, so the member box stays hidden.
            memberPulsing = mainPage != null && mainPage.showStoryEventRow(convertView, event, packageIconX);
        }
        final LinearLayout memberBox = (LinearLayout) convertView.findViewById(R.id.llListItemMember);
        if (memberPulsing) {
            memberBox.setVisibility(View.VISIBLE);
            final TextView memberLabelView = (TextView) convertView.findViewById(R.id.txtMemberLabel);

            RelativeLayout memberToggleWrap = (RelativeLayout) convertView.findViewById(R.id.rlListItemMemberBtn);
            memberToggleWrap.setVisibility(View.VISIBLE);
            memberToggle = (ToggleButton) convertView.findViewById(R.id.tbListItemMemberBtn);
            memberToggle.setVisibility(View.VISIBLE);
            // The toggle starts unchecked; ClearCheckClickListener handles clicks and
            // RegistrationLongClickListener handles long clicks.
            memberToggle.setChecked(false);

            memberToggle.setOnClickListener(new ClearCheckClickListener(this));

            memberToggle.setOnLongClickListener(new RegistrationLongClickListener(this, tag));

            // Without a member id the box is hidden again, even though the member section was
            // chosen above.
            if (event.memberId != null) {
                ImageView imgFilterMember = (ImageView) convertView.findViewById(R.id.imgFilterMember);
                BitmapDrawable iconItem;
                // Without a custom icon, a null or "alphanum_az09_32" icon name is replaced by the
                // settings icon for the sender's label before the page draws it. With a custom
                // icon, the drawable comes from the name of the page's icon entry.
                if (event.memberCustomIcon == null) {
                    String currentIcon = app.settings.iconNameFor(event.fromMemberLabel);
                    if (event.memberIconName == null)
                        event.memberIconName = currentIcon;
                    if (event.memberIconName.equals("alphanum_az09_32"))
                        event.memberIconName = currentIcon;
                    iconItem = mainPage.memberIcon(event, currentIcon);
                }
                else
                    iconItem = app.settings.iconDrawable(mainPage.memberIconEntry(event).name);
                
                imgFilterMember.setImageDrawable(iconItem);
                imgFilterMember.setVisibility(View.VISIBLE);
                TextView privateDeviceText = (TextView) convertView.findViewById(R.id.txtDevicePrivate);
                privateDeviceText.setVisibility(View.GONE);

                // Built-in icons get 6 dp of padding and custom icons 1 dp; at density 3.0 that is
                // 18 and 3 pixels, truncated by the int cast.
                int iconPadding = 1;
                if (event.memberCustomIcon==null)
                    iconPadding = 6;
                int pad = (int)(iconPadding*app.displayMetrics.density);
                imgFilterMember.setPadding(pad, pad, pad, pad);

                memberLabelView.setText(event.fromMemberLabel);
                app.styleLabel(memberLabelView, app.settings.labelStyle);
                memberBox.setVisibility(View.VISIBLE);
            }
            else {
                memberBox.setVisibility(View.GONE);
            }
            // These three status texts are hidden whenever the member section is used.
            TextView deviceIsOwnerOrMeText = (TextView) convertView.findViewById(R.id.txtDeviceIsOwnerOrMe);
            deviceIsOwnerOrMeText.setVisibility(View.GONE);
            TextView deviceDistanceFromMeText = (TextView) convertView.findViewById(R.id.txtDeviceDistanceFromMe);
            deviceDistanceFromMeText.setVisibility(View.GONE);
            TextView locationPrivateText = (TextView) convertView.findViewById(R.id.txtLocationPrivate);
            locationPrivateText.setVisibility(View.GONE);
        }
        else {
            memberBox.setVisibility(View.GONE);
        }

        // The object member box starts hidden and is shown only when both member ids exist and
        // differ; e.g. memberId 4 with objectMemberId 4 keeps it hidden.
        final LinearLayout objectMemberBox = (LinearLayout) convertView.findViewById(R.id.llListItemObjectMember);
        objectMemberBox.setVisibility(View.GONE);
        RelativeLayout objectMemberToggleWrap = (RelativeLayout) convertView.findViewById(R.id.rlListItemObjectMemberBtn);
        objectMemberToggleWrap.setVisibility(View.VISIBLE);
        objectMemberToggle = (ToggleButton) convertView.findViewById(R.id.tbListItemObjectMemberBtn);
        objectMemberToggle.setVisibility(View.VISIBLE);
        objectMemberToggle.setChecked(false);

        // ExclusiveToggleClick handles clicks and MemberLongClickListener handles long clicks.
        objectMemberToggle.setOnClickListener(new ExclusiveToggleClick(this));

        objectMemberToggle.setOnLongClickListener(new MemberLongClickListener(this, tag));
        if (event.memberId != null && event.objectMemberId!=null) {
            if (event.memberId.longValue() != event.objectMemberId.longValue()) {
                objectMemberBox.setVisibility(View.VISIBLE);
                ImageView imgFilterMember = (ImageView) convertView.findViewById(R.id.imgObjectMember);
                BitmapDrawable iconItem;
                // Same icon rule as for the sender: the fallback name comes from the object
                // member's label unless a custom icon is set.
                if (event.objectMemberCustomIcon == null) {
                    String currentIcon = app.settings.iconNameFor(event.objectMemberLabel);
                    if (event.objectMemberIconName == null)
                        event.objectMemberIconName = currentIcon;
                    if (event.objectMemberIconName.equals("alphanum_az09_32"))
                        event.objectMemberIconName = currentIcon;
                    iconItem = mainPage.objectMemberIcon(event, currentIcon);
                }
                else
                    iconItem = app.settings.iconDrawable(mainPage.objectMemberIconEntry(event).name);
                
                imgFilterMember.setImageDrawable(iconItem);
                imgFilterMember.setVisibility(View.VISIBLE);
                TextView privateDeviceText = (TextView) convertView.findViewById(R.id.txtObjectDevicePrivate);
                privateDeviceText.setVisibility(View.GONE);

                int iconPadding = 1;
                if (event.objectMemberCustomIcon==null)
                    iconPadding = 6;
                int pad = (int)(iconPadding*app.displayMetrics.density);
                imgFilterMember.setPadding(pad, pad, pad, pad);

                TextView memberLabelView = (TextView) convertView.findViewById(R.id.txtObjectMemberLabel);
                memberLabelView.setText(event.objectMemberLabel);
                app.styleLabel(memberLabelView, app.settings.labelStyle);
                objectMemberBox.setVisibility(View.VISIBLE);
            }
            else {
                objectMemberBox.setVisibility(View.GONE);
            }
        }
        // The object member status texts are hidden whether or not the box was shown.
        TextView objectDeviceIsOwnerOrMeText = (TextView) convertView.findViewById(R.id.txtObjectDeviceIsOwnerOrMe);
        objectDeviceIsOwnerOrMeText.setVisibility(View.GONE);
        TextView objectDeviceDistanceFromMeText = (TextView) convertView.findViewById(R.id.txtObjectDeviceDistanceFromMe);
        objectDeviceDistanceFromMeText.setVisibility(View.GONE);
        TextView objectLocationPrivateText = (TextView) convertView.findViewById(R.id.txtObjectLocationPrivate);
        objectLocationPrivateText.setVisibility(View.GONE);

        TextView placeColourText = (TextView) convertView.findViewById(R.id.txtStoryEventMenuPlaceColour);
        // Hidden first and shown again only when the event has a place.
        placeColourText.setVisibility(View.GONE);
        // The colour index falls back to 0 when it is null, negative or not below
        // placeColourNames.length; e.g. with 8 names, an index of 8 becomes 0. placeColours is
        // indexed with the result, so it must be at least as long as placeColourNames.
        int colourPlaceIndex = 0;
        if (event.placeColourIndex!=null)
            colourPlaceIndex = event.placeColourIndex.intValue();
        if (colourPlaceIndex < 0)
            colourPlaceIndex = 0;
        if (colourPlaceIndex >= app.settings.placeColourNames.length)
            colourPlaceIndex = 0;

        app.styleButton(placeColourText, app.settings.placeColours[colourPlaceIndex]);

        placeToggle = (ToggleButton) convertView.findViewById(R.id.tbDialogFilterGroupStoryByPlace);
        // Place toggle clicks go to an EmptyClickListener, and long clicks go to
        // PlacesLongClickListener.
        placeToggle.setOnClickListener(new EmptyClickListener(this));
        placeToggle.setOnLongClickListener(new PlacesLongClickListener(this));

        // The same label is used for the on, off and current text, so checking the toggle does not
        // change its caption.
        placeToggle.setTextOff(event.placeLabel);
        placeToggle.setTextOn(event.placeLabel);
        placeToggle.setText(event.placeLabel);
        if (event.placeId!=null) {
            // A missing place icon name is replaced by "map_geofence_32" and written back onto the
            // event.
            if (event.placeIconName==null) {
                event.placeIconName = "map_geofence_32";
            }
            mainPage.setLeftIcon(placeToggle, app.settings.namedIcon(event.placeIconName));
            placeToggle.setVisibility(View.VISIBLE);
            placeColourText.setVisibility(View.VISIBLE);
        }
        else {
            placeToggle.setVisibility(View.GONE);
            placeColourText.setVisibility(View.GONE);
        }
        placeToggle.setChecked(false);

        promptText = (TextView) convertView.findViewById(R.id.txtPrompt);

        // Builds a multi-line description of the event: the To lines appear only when toMemberId
        // is set, and the Place lines only when placeId is set.
        StringBuilder sB = new StringBuilder();
        sB.append("Context story event menu for:");
        sB.append("\n");sB.append("EventText: ");sB.append(event.eventText);
        sB.append("\n");sB.append("EventType: ");sB.append(event.eventType);
        if (event.toMemberId!=null) {
            sB.append("\n");
            sB.append("To_TMM_ID: ");
            sB.append(event.toMemberId);
            sB.append("\n");
            sB.append("ToMemberLabel: ");
            sB.append(event.toMemberLabel);
        }
        sB.append("\n");
        sB.append("From_TMM_ID: ");
        sB.append(event.fromMemberId);
        sB.append("\n");
        sB.append("FromMemberLabel: ");
        sB.append(event.fromMemberLabel);
        if (event.placeId!=null) {
            sB.append("\n");
            sB.append("PlaceID: ");
            sB.append(event.placeId);
            sB.append("\n");
            sB.append("PlaceLabel: ");
            sB.append(event.placeLabel);
        }
        String strPromptText = sB.toString();

        promptText.setText(strPromptText);
        // The text is set and then hidden, so it shows only if something later makes promptText
        // visible.
        promptText.setVisibility(View.GONE);

        dialog.show();

        // a shown task opens its detail menu instead of this dialog
        if (selectedTask!=null && taskShown) {
            // The menu is built from the page state, the main activity, the looked-up task and the
            // event's task detail; the remaining two arguments are null.
            TaskDetailMenu taskDetailMenu = new TaskDetailMenu(
                    owner,
                    app.mainActivity,
                    selectedTask,
                    event.taskDetail,
                    null,
                    null);
            dialog.dismiss();
        }

    }

}
