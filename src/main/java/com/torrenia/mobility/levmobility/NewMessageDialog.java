/*
 * Builds and runs an Android alert dialog for writing a group message, optionally with a camera or
 * gallery photo, a painting overlay and, in tutor mode, one-tap pigeonhole phrases. The
 * constructor registers the instance on the application object, copies the selected member record
 * into a draft, works out reply ids and calls showDialog, which inflates the layout, wires every
 * listener and ends with refreshViews(true). Widget state lives in view tags: the edit text's tag
 * holds remembered text, and the photo and paint views' tags hold base64 strings, null or
 * "DELETE". applyFieldChanges snapshots those tags into textValue, photoTag and paintTag, which
 * saveClick hands to the page controller's send methods once validateMessage passes.
 */
package com.torrenia.mobility.levmobility;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;
import core.AppPreferences;
import app.ui.ActionLogger;
import app.ui.AlertDialogWrapper;
import app.ui.MediaScanCompleteListener;
import app.ui.EditTextUtil;
import app.ui.LocaleHelper;

//Dialog for composing a new message, with optional photo, painting and tutor pigeonhole phrases
public class NewMessageDialog {

    /**
     * Prefix for log tags; several methods repeat the same literal inside String.format rather
     * than reading this constant.
     */
    private static final String LOG_TAG = "Dialog_NewMessage";

    /**
     * Application object, cast from the locale helper's context; mainActivity, imageHelper,
     * settings and the logging calls are all reached through it.
     */
    public final Lev_ThisApplication app;
    /**
     * Holds app.preferences, taken once in the constructor.
     */
    public final AppPreferences logger;
    /**
     * Set in the constructor and set again from LocaleHelper.appContext at the start of
     * showDialog, so both always read the same source.
     */
    public Context context;
    public Resources resources;

    //Dialog Views

    public AlertDialogWrapper dialogHolder;

    /**
     * Row holding the take, gallery, delete, rotate, crop and paint actions; hidden when
     * app.hidePhotos is set and hidden again by saveClick.
     */
    public LinearLayout photoLayout;
    public LinearLayout groupLinkLayout;
    public LinearLayout buttonBar;
    /**
     * Preview container for photo and painting; validateMessage and tutorClickListener read its
     * visibility as "a photo is present", so refreshViews keeps it in step with the photo tag.
     */
    public LinearLayout imageLayout;

    /**
     * Keyboard toggle; showDialog hides it, but its click handler still toggles the soft input if
     * it is shown.
     */
    public ToggleButton keyboardToggle;

    public TextView postButton;
    public TextView saveButton;
    public TextView rotateButton;
    /**
     * Save button inside the layout (tvDialogPositive), separate from the dialog wrapper's own
     * positive button; both call saveClick(null).
     */
    public TextView positiveButton;

    //Tutor Message Views
    public TextView tutorMsgA;
    /**
     * Each tutor view's text is the phrase itself; all fifteen views share tutorClickListener, so
     * adding a phrase only needs a new view bound to that listener.
     */
    public TextView tutorMsgB;
    public TextView tutorMsgC;
    public TextView tutorMsgD;
    public TextView tutorMsgE;
    public TextView tutorMsgF;
    public TextView tutorMsgG;
    public TextView tutorMsgH;
    public TextView tutorMsgI;
    public TextView tutorMsgJ;
    public TextView tutorMsgK;
    public TextView tutorMsgL;
    public TextView tutorMsgM;
    public TextView tutorMsgN;
    public TextView tutorMsgO;

    /**
     * Shows the validation message; hidden again by a passing validateMessage, by
     * processImageFile's finally block and by the keyboard toggle.
     */
    public TextView errorText;

    public ImageView dialogIconView;
    public ImageView titleIcon;
    /**
     * Its tag carries the base64 photo, null when there is none, or "DELETE" after the delete
     * action; applyFieldChanges copies that tag into photoTag.
     */
    public ImageView photoImageView;
    /**
     * Same tag scheme as the photo view, but refreshViews gives it no placeholder, so an empty tag
     * shows no painting.
     */
    public ImageView paintImageView;

    /**
     * Its tag is the remembered text and refreshViews writes that tag back into the field, so
     * rememberFields must run before any redraw or newer typing is replaced by the older tag.
     */
    public EditText messageText;

    /**
     * Page fragment supplying pageState, pigeonHoleId, groupSections, addGroupLink, the send
     * methods and refresh.
     */
    public PageFragment mainController;
    /**
     * Non-null when the message answers an existing link; it supplies the reply ids and is drawn
     * into groupLinkLayout.
     */
    public TaskData.GroupLinks.GroupLink groupLink    ;
    /**
     * Draft copy of sourceRecord; the camera path or uri is written here before the camera starts,
     * so processCapturedImageFile can find the file afterwards.
     */
    public TaskData.GroupStore.GroupMember editRecord;
    /**
     * Member record of primarySession; its groupId must equal the selected group's id for
     * saveClick to send anything.
     */
    public TaskData.GroupStore.GroupMember sourceRecord;
    public Lev_ThisApplication.GroupItem  primarySession;
    /**
     * Target of a linked message when hasSecondaryTarget is true; otherwise the same object as
     * primarySession, so showDialog can read its icon and name in both cases.
     */
    public Lev_ThisApplication.GroupItem  secondaryMessage;

    /**
     * Passed as an int to dialogHolder.applyStyle in showDialog; taken from the controller, or
     * from imageHelper.defaultPigeonHoleId when there is none.
     */
    public Long pigeonHoleId;
    /**
     * Id of the source record; refreshViews enables the negative button only when this is
     * non-null.
     */
    public Long existingId = null;

    /**
     * textValue, photoTag and paintTag are snapshots taken by applyFieldChanges and sent unchanged
     * by saveClick.
     */
    public String textValue;
    public String photoTag;
    public String paintTag;
    /**
     * showDialog sets this to null before using it as the negative button's label.
     */
    public String closeLabel = "Close";

    /**
     * Chooses sendLinkedMessage over sendMessage in saveClick and the two-line title in
     * showDialog.
     */
    public boolean hasSecondaryTarget = false;

    /**
     * replyFromId and replyToId stay null without a group link and are passed as they are to both
     * send methods.
     */
    public Long replyFromId = null;
    public Long replyToId = null;

    //Message Text chosen by tutor
    public String selectedText = null;

    //-----------------------------------------------------------

    public NewMessageDialog(PageFragment controller, Lev_ThisApplication.GroupItem primaryMessage, Lev_ThisApplication.GroupItem secondaryMessage, TaskData.GroupLinks.GroupLink groupLink) {
        String tag = LOG_TAG + ".NEW: ";
        // Resources come from the locale helper's context, so strings follow the app's chosen
        // locale rather than the controller's context.
        context     = LocaleHelper.appContext;
        resources   = context.getResources();

        app         = (Lev_ThisApplication) context.getApplicationContext();
        logger      = app.preferences;
        // Publishes this instance on the application object; building another dialog overwrites
        // the reference.
        app.newMessageDialog = this;

        mainController = controller;
        // Read only for userId, to tell whether the linked author is the current user.
        LevActivity_Main.PageState activityState = mainController.pageState;

        primarySession = primaryMessage;
        // Without a secondary message, secondaryMessage aliases the primary one and
        // hasSecondaryTarget stays false, so later code can read secondaryMessage without null
        // checks.
        if (secondaryMessage != null) {
            this.secondaryMessage = secondaryMessage;
            hasSecondaryTarget = true;
        }
        else this.secondaryMessage = primaryMessage;

        this.groupLink = groupLink;
        if (groupLink != null) {
            // Example: senderId 5, authorId 7, parentAuthorId 3; if the current userId is 7 the
            // reply goes to 3, if it is 9 the reply goes to 7. authorId must be non-null because
            // equals is called on it.
            replyFromId = groupLink.senderId;
            //Send reply to the author, unless that is yourself
            replyToId = groupLink.authorId;
            // Replying to your own post sends to the parent post's author instead.
            if (replyToId.equals(activityState.userId))
                replyToId = this.groupLink.parentAuthorId;
        }

        // The draft, source record, existingId and pigeonHoleId are set only when a main activity
        // exists; showDialog builds on app.mainActivity and reads pigeonHoleId, so the dialog
        // build relies on this branch having run.
        if (app.mainActivity != null) {
            app.mainActivity.prepareForDialog();

            sourceRecord = primarySession.member;
            // Working on a copy keeps camera paths and ids written during editing off the original
            // record.
            editRecord = sourceRecord.copy();
            existingId = sourceRecord.id;
            // The default pigeonhole id is boxed to Long to match the field type.
            pigeonHoleId = mainController != null ? mainController.pigeonHoleId : Long.valueOf(app.imageHelper.defaultPigeonHoleId);
        }

        // Any failure while building the dialog is logged, so the constructor returns normally
        // even when no dialog appears.
        try {
            showDialog();
        } catch (Exception ex) {
            app.logError(tag, ex,null);
        }
    }

    //-----------------------------------------------------------

    //store field values in memory and redraw
    public final void applyFieldChanges() {
        String tag = String.format("%s.ApplyFieldChanges: ", "Dialog_NewMessage");
        try {
            //(1) store field values in memory
            rememberFields();
            // rememberFields has just copied the text into the tag, so the refreshViews call below
            // writes back the same text and typing survives the redraw.
            textValue = messageText.getText().toString();
            // The casts assume the tags only ever hold strings or null, which processImageFile,
            // setMessageImage and deletePhotoRunnable all keep.
            photoTag = (String) photoImageView.getTag();
            paintTag = (String) paintImageView.getTag();

            //(2) redraw screen based on current widget values
            refreshViews(false);
        } catch (Exception ex) {
            app.logError(tag, ex, null);
        }
    }

    //-----------------------------------------------------------

    //Close button: discard images and dismiss
    public void closeClick() {
        String tag = String.format("%s.CloseClick: ", "Dialog_NewMessage");
        try {
            // The tag's hashCode serves as the event id, so every close logs under the same id.
            app.logEvent(tag, "action CloseClick", AppLogger.ACTION_LOG_LEVEL, tag.hashCode());

            //discard any images
            if (messageBitmap != null && messageBitmap != app.imageHelper.placeholderBitmap) {messageBitmap.recycle(); messageBitmap =null;}
            // The photo check above skips the placeholder because imageHelper shares that bitmap
            // with other views; the painting has no shared default, so any non-null painting is
            // recycled.
            if (paintBitmap != null)   {paintBitmap.recycle(); paintBitmap = null;}

            //(3) dismiss dialog
            dialogHolder.dismiss();
        }
        catch (Exception ex){
            app.logError(tag, ex,null);}
    }

    //-----------------------------------------------------------

    //<editor-fold desc="Capture and scan camera image">

    //Process photo captured by the camera
    public void processCapturedImageFile() {
        String tag = String.format("%s.ProcessCapturedImageFile: ", "Dialog_NewMessage");
        // Both values were written into the draft by the take-photo handler before the camera
        // activity started.
        String path = editRecord.photoPath;
        Uri uri = editRecord.photoUri;

        try {
            // Below Android 10 the camera wrote to a file path, so the path is scanned into the
            // media store and decoded by path; scanFile runs asynchronously and decoding does not
            // wait for it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The scan listener receives this dialog and the log tag.
                MediaScannerConnection.scanFile(context, new String[] {path}, null, new MediaScanCompleteListener(this, tag));
                processImageFile(path, null);
            }
            else {
                // From Android 10 on only the content uri is set in the draft, so decoding goes
                // through the uri.
                processImageFile(null, uri);
            }
        } catch (Exception ex) {
            app.logError(tag, ex, null);
        }
    }

    //-----------------------------------------------------------

    //decode photo from path or uri and show it
    public void processImageFile(String path, Uri uri) {
        String tag = String.format("%s.ProcessImageFile: ", "Dialog_NewMessage");
        try {
            Bitmap bitmap = null;
            String coded = null;
            // Reset first, so a failed decode never leaves the previous photo in place.
            messageBitmap = null;
            // Either source is enough; with both null the placeholder is shown and the tag becomes
            // null.
            if (uri != null || path != null) {
                try {
                    //larger image in high resolution mode
                    if (app.highResolution) {
                        // High resolution mode asks for a 1352 target instead of 372; the same
                        // flag is passed in both cases.
                        bitmap = app.imageHelper.decodeBitmap(path,uri, 1352, 1352, true);
                    } else {
                        bitmap = app.imageHelper.decodeBitmap(path,uri,372, 372, true);
                    }
                    messageBitmap = bitmap;
                    if (messageBitmap != null) {
                        // The base64 string becomes the photo tag and, through applyFieldChanges,
                        // the photoTag that saveClick sends.
                        coded = app.imageHelper.toBase64(messageBitmap);
                        bitmap = messageBitmap;
                    }
                }
                catch (Exception ex) {
                    // A decode failure shows the placeholder with a null tag, so no photo is sent
                    // and refreshViews hides the preview.
                    app.logError(tag, ex,null);
                    bitmap =  app.imageHelper.placeholderBitmap;
                    messageBitmap = bitmap;
                    coded = null;
                }
            }
            else {
                // No path or uri: placeholder with a null tag, handled the same way as a failure.
                bitmap =  app.imageHelper.placeholderBitmap;
                coded = null;
                messageBitmap = bitmap;
            }

            //(2) display bitmap, or default image
            if (bitmap == null) {
                // decodeBitmap may return null without throwing; the placeholder is shown, but
                // coded stays null.
                bitmap =  app.imageHelper.placeholderBitmap;
            }
            // The tag must be set before refreshViews, which redraws the photo from this tag at
            // 186x186 and shows the preview only when the tag is neither null nor "DELETE".
            photoImageView.setTag(coded);
            photoImageView.setImageBitmap(bitmap);
            photoImageView.invalidate();
            //(3) refresh screen
            refreshViews(false);
        } catch (Exception ex) {
            app.logError(tag, ex,null);}
        finally {
            // Runs even when decoding throws, so a stale validation error never stays over a new
            // photo.
            errorText.setVisibility(View.GONE);
        }
    }

    //</editor-fold>

    //-----------------------------------------------------------

    //<editor-fold desc="Remember Fields">

    //keep current text in the edit view's tag
    public final void rememberFields() {
        String tag = String.format("%s.RememberFields: ", "Dialog_NewMessage");
        try {
            // The tag is the stored copy that refreshViews writes back into the field.
            messageText.setTag(messageText.getText().toString());
        } catch (Exception ex) {
            app.logError(tag, ex,null);}
    }

    //</editor-fold>

    //-----------------------------------------------------------

    //<editor-fold desc="Runnables">

    public final Runnable saveRunnable = new Runnable() {
        // Runs after the tutor confirmation dialog, with selectedText set by tutorClickListener.
        @Override
        public void run() {
            String tag = String.format("%s.RunnableSavePigeonHole: ", "Dialog_NewMessage");
            ActionLogger.logAction(app, tag, tag, "action RunnableSavePigeonHole", AppLogger.ACTION_LOG_LEVEL);
            // Clearing selectedText after the save keeps one phrase from carrying over into the
            // next confirmation.
            saveClick(selectedText);
            selectedText = null;
        }
    };


    public final Runnable grantPermissionRunnable = new Runnable() {
        @Override
        public void run() {
            String tag = String.format("%s.RunnableGrantPermissionStorage: ", "Dialog_NewMessage");
            ActionLogger.logAction(app, tag, tag, "action RunnableGrantPermissionStorage", AppLogger.ACTION_LOG_LEVEL);
            // Asks for storage write permission on the main activity under REQUEST_STORAGE; the
            // photo or gallery action that needed it is not started from here.
            ActivityCompat.requestPermissions(app.mainActivity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, LevActivity_Main.REQUEST_STORAGE);
        }
    };
    //</editor-fold>

    //Called by save button and tutor phrases
    public void saveClick(String tutorText) {
        String tag = String.format("%s.SaveClick: ", "Dialog_NewMessage");
        try {
            // Only plain saves log here; tutor saves were already logged by saveRunnable.
            if (tutorText == null)
                app.logEvent(tag, "action SaveClick", AppLogger.ACTION_LOG_LEVEL, tag.hashCode());
        // For tutor phrases validation may rewrite the message text first, and applyFieldChanges
        // then snapshots that rewritten text.
        if (validateMessage(tutorText)) {
            //(1) record changes to in-memory fields
            applyFieldChanges();
            //(2) hide photo and image layouts
            photoLayout.setVisibility(View.GONE);
            // Hiding the preview happens after validation, so validateMessage still sees whether a
            // photo was present.
            imageLayout.setVisibility(View.GONE);

            //send only when the selected group matches the record's group
            if (mainController.groupSections != null
                    && mainController.groupSections.appState != null
                    && mainController.groupSections.appState.member != null
                    && mainController.groupSections.appState.member.groupId != null
                    && (sourceRecord != null && sourceRecord.groupId != null)
                    && (mainController.groupSections.appState.member.groupId.longValue() == sourceRecord.groupId.longValue())) {
                //(3) send message
                if (tutorText != null) {
                    // Tutor saves pass the app language code and the phrase; plain saves pass null
                    // for both, as in the else branch below.
                    if (hasSecondaryTarget) {
                        mainController.sendLinkedMessage(secondaryMessage.member.itemKey, secondaryMessage.id,                                           textValue, photoTag, paintTag, app.languageCode, tutorText,   replyFromId, replyToId);
                    } else {
                        // Single-target send: same text, photo, painting and reply ids without the
                        // linked item key and id.
                        mainController.sendMessage(textValue, photoTag, paintTag, app.languageCode, tutorText,   replyFromId, replyToId);
                    }
                }
                else {
                    // Linked send uses the secondary target's item key and id.
                    if (hasSecondaryTarget) {
                        mainController.sendLinkedMessage(secondaryMessage.member.itemKey, secondaryMessage.id,                                           textValue, photoTag, paintTag, null, null,   replyFromId, replyToId);
                    } else {
                        mainController.sendMessage(textValue, photoTag, paintTag, null,null,  replyFromId, replyToId);
                    }
                }

                //(4) refresh lists
                mainController.refresh(true,true,true);
            }
            // Dismissal happens whether or not the group matched, so a save for a different group
            // closes the dialog without sending; dialogHolder is null afterwards, so refreshViews
            // cannot run on this instance again.
            dialogHolder.dismiss();
            dialogHolder = null;
            //free bitmap memory
            Runtime.getRuntime().gc();

        }
        } catch (Exception ex) {
            app.logError(tag, ex,null);
        }
    }

    //-----------------------------------------------------------

    public final boolean validateMessage(String tutorText){
        StringBuilder message = new StringBuilder();
        boolean valid = true;
        // Empty text and no preview: a plain save fails with an error, while a tutor phrase writes
        // a clearing text, for example phrase Alpha with language en gives "Clear PigeonHole
        // Alpha, language en".
        if (EditTextUtil.textLength(messageText) == 0 && imageLayout.getVisibility() == View.GONE) {
            if (tutorText == null) {
                message.append(resources.getString(R.string.message_please_enter_message_or_photo));
                valid = false;
            }
            else {
                //no text or photo, tutor phrase clears the pigeonhole
                messageText.setText(String.format("Clear PigeonHole %s, language %s", tutorText, app.languageCode));
            }
        }

        //no text but a photo, tutor phrase updates the pigeonhole
        if (EditTextUtil.textLength(messageText) == 0 && imageLayout.getVisibility() == View.VISIBLE) {
            // Checked after the block above, which may already have filled the text; this one
            // fires only when a photo is visible and writes an update text for the phrase.
            if (tutorText != null)
                messageText.setText(String.format("Update PigeonHole %s, language %s", tutorText, app.languageCode));
        }

        // At most one error string is ever appended, so the builder holds that message or nothing.
        if (!valid) {
            errorText.setText(message.toString());
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.GONE);
        }
        return valid;
    }

    //-----------------------------------------------------------

    //<editor-fold desc="Image processing">

    //-----------------------------------------------------------

    //rotate photo or painting and show it
    public void rotateBitmap(Bitmap bitmap, int rotation, boolean forPaint) {
        // The rotation is in degrees; a 90 degree turn of a 300x200 bitmap gives 200x300.
        String tag = String.format("%s.bitmapRotate: ", "Dialog_NewMessage");
        try {
            Matrix matrix = new Matrix();
            //rotation 90=RIGHT, -90=LEFT, 180=UPSIDE DOWN
            matrix.postRotate(rotation);

            // A null or recycled bitmap skips the rotation but is still passed on, so its view and
            // tag are updated with that value.
            if (bitmap != null && !bitmap.isRecycled()) {
                // The filter flag smooths the resampling; the result is a new bitmap and the input
                // is not recycled here.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Stores the rotated result as the current bitmap and refreshes its tag, so a later
            // save sends the rotated image.
            setMessageImage(bitmap, forPaint);
        } catch (Exception ex) {
            app.logError(tag, ex,null);
        }
    }

    //-----------------------------------------------------------

    //redraw views from remembered field values
    public final void refreshViews(boolean first) {
        //first time through, fill in defaults
        if (first) {
            // Only the first pass defaults missing photo and paint ids to 0, leaving ids set
            // elsewhere untouched.
            if (editRecord.photoId == null) editRecord.photoId = 0L;
            if (editRecord.paintId == null) editRecord.paintId = 0L;
        }
        //(1) apply changes to widgets
        messageText.setText((String) messageText.getTag());

        //photo and painting are kept as coded strings in the view tags
        String coded = (String) photoImageView.getTag();
        // Photo and painting are decoded from their tags at 186x186; only the photo falls back to
        // the placeholder.
        String paint = (String) paintImageView.getTag();

        //(2) Restore photo and painting bitmaps from the coded strings
        photoImageView.setImageBitmap(app.imageHelper.fromBase64(coded,186,186, app.imageHelper.placeholderBitmap));
        //no defaults for paint
        paintImageView.setImageBitmap(app.imageHelper.fromBase64(paint,186,186, null));

        //show image layout only if a photo is present
        if (coded == null || coded.equals("DELETE")) {
            // Preview visibility follows the photo tag alone; a painting without a photo stays
            // hidden.
            imageLayout.setVisibility(View.GONE);
        }
        else {
            imageLayout.setVisibility(View.VISIBLE);
        }

        //(4) message text is always editable
        messageText.setEnabled(true);
        if (EditTextUtil.textLength(messageText) == 0) {
            imageLayout.getVisibility();
        }

        //(3) Enable/Disable buttons
        dialogHolder.buttonPositive.setVisibility(View.VISIBLE);
        // Every refresh forces the save controls visible again, undoing any hiding done elsewhere.
        postButton.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        dialogHolder.buttonPositive.setEnabled(true);
        // The positive button is always enabled; the negative button only when an existing record
        // id is known.
        dialogHolder.buttonNegative.setEnabled(existingId != null);

    }

    //-----------------------------------------------------------

    //show photo or painting and store it coded in the view tag
    public Bitmap messageBitmap = null;
    /**
     * messageBitmap and paintBitmap hold the full-size bitmaps used for rotating, cropping,
     * painting and recycling, while the views show 186x186 copies after each refresh.
     */
    public Bitmap paintBitmap = null;
    public void setMessageImage(Bitmap bitmap, boolean forPaint) {
        String tag = String.format("%s.setMessageImage: ", "Dialog_NewMessage");
        // Unlike deletePhotoRunnable this does not call refreshViews, so preview visibility is
        // left as it was.
        if (forPaint) {
            paintBitmap = bitmap;
            // Keeping the tag in step with the bitmap means applyFieldChanges and the next refresh
            // pick up the new image.
            paintImageView.setTag(app.imageHelper.toBase64(bitmap));
            paintImageView.setImageBitmap(paintBitmap);
            paintImageView.invalidate();
        }
        else {
            messageBitmap  = bitmap;
            photoImageView.setTag(app.imageHelper.toBase64(bitmap));
            photoImageView.setImageBitmap(messageBitmap);
            photoImageView.invalidate();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Click Listeners">


    //Confirm, then save with the PigeonHole phrase
    public final View.OnClickListener tutorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //One phrase per Pigeonhole name, extract from text view
            TextView textView = (TextView) v;
            // The trimmed view text is the phrase; it stays in selectedText until saveRunnable
            // uses and clears it.
            selectedText = textView.getText().toString().trim();
            //confirmation text depends on whether a photo is shown
            String message;
            // Same rule as validateMessage: a hidden preview means the phrase clears the
            // pigeonhole, a visible one means it updates it.
            if (imageLayout.getVisibility() == View.GONE) {
                message = String.format("Confirm Clear PigeonHole %s, language %s", selectedText, app.languageCode);
            }
            else {
                message = String.format("Confirm Update PigeonHole %s, language %s", selectedText, app.languageCode);
            }
            // saveRunnable is handed to the confirmation dialog together with the save and cancel
            // labels, so the tutor save happens only through that dialog.
            new MessageDialog(resources.getString(R.string.btn_save), null,
                    message, null,
                    resources.getString(R.string.btn_save), null,
                    resources.getString(R.string.btn_cancel), saveRunnable, null, null, app.mainActivity, null);
        }
    };

    //-----------------------------------------------------------

    //apply changes when the text field loses focus
    public final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String tag = String.format("%s.%s.onFocusChange: ", LOG_TAG, context.getResources().getResourceEntryName(v.getId()));
            // Losing focus snapshots the field values and redraws, so text typed before a button
            // tap is not lost.
            if (!hasFocus) {
                //user has changed field, apply changes to memory
                applyFieldChanges();
            }
        }
    };

    //-----------------------------------------------------------

    //delete photo and painting
    public final Runnable deletePhotoRunnable = new Runnable() {
        public void run() {
            //mark both as deleted for save processing
            photoImageView.setTag("DELETE");
            paintImageView.setTag("DELETE");
            photoImageView.setImageBitmap(app.imageHelper.placeholderBitmap);
            paintImageView.setImageBitmap(null);
            imageLayout.setVisibility(View.GONE);
            // The refresh reads the "DELETE" tags, keeps the preview hidden and puts the
            // remembered text back.
            refreshViews(false);
        }
    };

    //</editor-fold>

    //-----------------------------------------------------------

    //<editor-fold desc="Show Dialog and its view references">
    public final void showDialog() {
        String tag = LOG_TAG + ".showDialog: ";
        try {
            // Context and resources are read again here, so strings follow the app locale.
            context        = LocaleHelper.appContext;
            resources     = context.getResources();

            //<editor-fold desc="Prepare Dialog">

                //build dialog
                int lightGreen = ContextCompat.getColor(context, R.color.green1);

                BitmapDrawable icon;
                String message;

                // Cleared before use, so the negative button gets a null label and its click runs
                // closeClick.
                closeLabel = null;
                //selected group icon
                icon = app.imageHelper.getSessionIcon(secondaryMessage);

                // A single target gets the plain title; a linked target gets the target's name, a
                // newline, then the info text, formatted with the app's locale.
                message = !hasSecondaryTarget ? resources.getString(R.string.message_title) : String.format(app.locale, "%s\n%s", secondaryMessage.member.name, resources.getString(R.string.message_title_info));

                // The wrapper inflates the message layout on the main activity and exposes its
                // builder and content view.
                dialogHolder = new AlertDialogWrapper(app.mainActivity, R.layout.dialog_new_message);
                View layout = dialogHolder.contentView;
                AlertDialog.Builder builder = dialogHolder.builder;

                builder.setTitle(null);
                builder.setIcon(icon);
                builder.setView(layout);
                // The positive button gets no builder label or listener; a click listener is set
                // on the wrapper's positive button after show.
                builder.setPositiveButton(null, null);
                builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogHolder.dismiss();
                    }
                });
                builder.setNegativeButton(closeLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        closeClick();
                    }
                });

                // The dialog is created and shown before the styling and button wiring below,
                // since AlertDialog creates its buttons only once it is shown.
                dialogHolder.dialog = builder.create();
                dialogHolder.show();

                LinearLayout layoutMember = layout.findViewById(R.id.llEditMember);

                //dialog and first button
                dialogHolder.applyStyle(pigeonHoleId.intValue());
                // saveClick dismisses the dialog only after validation passes, so a failed save
                // leaves it open with the error shown.
                dialogHolder.buttonPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        saveClick(null);
                    }
                });
                dialogHolder.titleView.setGravity(icon == null ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                dialogHolder.dialog.setIcon(icon);

                //(4) title icon
                dialogIconView = dialogHolder.iconView;
                dialogHolder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL );
                //smaller padding around an icon image
                int padding = secondaryMessage.member.iconImage == null ? 6 : 1;
                int denpx = (int)(padding * app.displayMetrics.density);
                dialogIconView.setPadding(denpx, denpx, denpx, denpx);
                // Of the gravity settings above, this later one is the one that holds: left and
                // vertically centred with an icon, centred without.
                dialogHolder.titleView.setGravity(icon != null ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
                denpx = (int)(padding * dialogHolder.app.displayMetrics.density);
                dialogHolder.iconView.setPadding(denpx, denpx, denpx, denpx);
                dialogHolder.dialog.setIcon(icon);

                //style buttons
                app.styleButton(dialogHolder.buttonPositive, app.imageHelper.positiveButtonStyle);
                app.styleButton(dialogHolder.buttonNeutral, app.imageHelper.neutralButtonStyle);
                //</editor-fold>

                //<editor-fold desc="Dialog Content">


                //(6) Error messages
                errorText = (TextView) layout.findViewById(R.id.txtError);
                // Errors start hidden and appear only after a failed validation.
                errorText.setVisibility(View.GONE);

                //prompt and progress bar are not used
                TextView questionText   = (TextView) layout.findViewById(R.id.txtPrompt);
                questionText.setVisibility(View.GONE);

                ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);

                //custom Title, title row closes the dialog
                titleIcon = (ImageView) layout.findViewById(R.id.ivTitleIcon);
                // The in-layout title icon uses the same padding rule as the dialog's icon view.
                padding = secondaryMessage.member.iconImage == null ? 6 : 1;
                denpx = (int)(padding * app.displayMetrics.density);
                titleIcon.setPadding(denpx, denpx, denpx, denpx);

                titleIcon.setImageDrawable(icon);

                TextView  titleText    = (TextView) layout.findViewById(R.id.tvTitleText );
                titleText.setText(message);

                LinearLayout llTitleRow = (LinearLayout) layout.findViewById(R.id.llTitleRow);
                // Tapping the title row runs the same discard-and-dismiss path as the close
                // button.
                llTitleRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {closeClick();}
                });

                buttonBar = layout.findViewById(R.id.llButtonBar);
                positiveButton = layout.findViewById(R.id.tvDialogPositive);
                // The in-layout positive button calls saveClick directly and needs no tutor
                // phrase.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {saveClick(null);}
                });

                buttonBar.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);

                //build group link view from existing group link
                groupLinkLayout = (LinearLayout)layout.findViewById(R.id.llGroupLinkInclude);
                //remove all previous setup
                groupLinkLayout.removeAllViews();
                // Child views are cleared first so the link view is never added twice to the
                // included layout.
                if (groupLink != null) {
                    groupLinkLayout.setVisibility(View.VISIBLE);
                    mainController.addGroupLink(groupLinkLayout, groupLink, false);
                }
                else
                    groupLinkLayout.setVisibility(View.GONE);

                saveButton = (TextView) layout.findViewById(R.id.txtSave);
                // Save and post both forward to the dialog's positive button, so every save path
                // runs the same saveClick(null).
                saveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHolder.buttonPositive.performClick();
                    }
                });
                postButton = (TextView) layout.findViewById(R.id.txtPostMessage);
                postButton.setVisibility(View.VISIBLE);
                postButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogHolder.buttonPositive.performClick();
                    }
                });

                // Only the post button is shown; save stays wired but hidden.
                saveButton.setVisibility(View.GONE);
                postButton.setVisibility(View.VISIBLE);

                GridLayout sendGrid = (GridLayout) layout.findViewById(R.id.gridTutorSaveButtons);
                // The tutor phrase grid is shown only in tutor mode; the listeners below are bound
                // either way.
                sendGrid.setVisibility(app.settings.tutorMode ? View.VISIBLE : View.GONE);
                tutorMsgA = (TextView) layout.findViewById(R.id.txtTutorMsgA);
                tutorMsgB = (TextView) layout.findViewById(R.id.txtTutorMsgB);
                tutorMsgC = (TextView) layout.findViewById(R.id.txtTutorMsgC);
                tutorMsgD = (TextView) layout.findViewById(R.id.txtTutorMsgD);
                tutorMsgE = (TextView) layout.findViewById(R.id.txtTutorMsgE);
                tutorMsgF = (TextView) layout.findViewById(R.id.txtTutorMsgF);
                tutorMsgG = (TextView) layout.findViewById(R.id.txtTutorMsgG);
                tutorMsgH = (TextView) layout.findViewById(R.id.txtTutorMsgH);
                tutorMsgI = (TextView) layout.findViewById(R.id.txtTutorMsgI);
                tutorMsgJ = (TextView) layout.findViewById(R.id.txtTutorMsgJ);
                tutorMsgK = (TextView) layout.findViewById(R.id.txtTutorMsgK);
                tutorMsgL = (TextView) layout.findViewById(R.id.txtTutorMsgL);
                tutorMsgM = (TextView) layout.findViewById(R.id.txtTutorMsgM);
                tutorMsgN = (TextView) layout.findViewById(R.id.txtTutorMsgN);
                tutorMsgO = (TextView) layout.findViewById(R.id.txtTutorMsgO);
                //bind all to same event listener
                tutorMsgA.setOnClickListener(tutorClickListener);
                // A single shared listener reads the phrase from whichever view was tapped.
                tutorMsgB.setOnClickListener(tutorClickListener);
                tutorMsgC.setOnClickListener(tutorClickListener);
                tutorMsgD.setOnClickListener(tutorClickListener);
                tutorMsgE.setOnClickListener(tutorClickListener);
                tutorMsgF.setOnClickListener(tutorClickListener);
                tutorMsgG.setOnClickListener(tutorClickListener);
                tutorMsgH.setOnClickListener(tutorClickListener);
                tutorMsgI.setOnClickListener(tutorClickListener);
                tutorMsgJ.setOnClickListener(tutorClickListener);
                tutorMsgK.setOnClickListener(tutorClickListener);
                tutorMsgL.setOnClickListener(tutorClickListener);
                tutorMsgM.setOnClickListener(tutorClickListener);
                tutorMsgN.setOnClickListener(tutorClickListener);
                tutorMsgO.setOnClickListener(tutorClickListener);

                //photo tools, hidden when photos are disabled
                photoLayout = (LinearLayout) layout.findViewById(R.id.llMessagePhoto);
                // When photos are disabled the whole tool row is hidden, which also removes take,
                // gallery, delete, rotate, crop and paint.
                photoLayout.setVisibility(app.hidePhotos ? View.GONE : View.VISIBLE);

                TextView deletePhotoText = (TextView) layout.findViewById(R.id.txtDeletePhoto);
                // Delete runs immediately, with no confirmation.
                deletePhotoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePhotoRunnable.run();
                    }
                });

                TextView takePhotoText = (TextView) layout.findViewById(R.id.txtTakePhoto);
                takePhotoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = String.format("%s.txtTakePhoto.setOnClickListener.onClick: ", LOG_TAG);
                        // Storage permission is checked only on Android 6 up to, but not
                        // including, Android 13; outside that range the camera starts without this
                        // check.
                        boolean granted = true;

                        //save text before the camera activity replaces the screen
                        applyFieldChanges();

                        try {
                            // Before Android 6 permissions are granted at install, so the runtime
                            // check is skipped there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    granted = false;
                                    String warning = resources.getString(R.string.yesno_permission_required_for_photo);
                                    // Offers to request permission through
                                    // grantPermissionRunnable; the camera is not started on this
                                    // tap.
                                    new MessageDialog(resources.getString(R.string.yesno_permissions), null,
                                            warning, null,
                                            resources.getString(R.string.btn_grant), null,
                                            resources.getString(R.string.btn_cancel), grantPermissionRunnable, null, null,
                                            app.mainActivity, null);
                                }
                            }
                            if (granted) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //remember file location in the draft record for the activity result
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    // Below Android 10 both a file path and a uri are created for
                                    // the item key; a null path stops here with no message.
                                    editRecord.photoPath = app.imageHelper.createPhotoPath(editRecord.itemKey, "Message");
                                    String path = editRecord.photoPath;
                                    if (path == null) {
                                        // Returning here leaves the dialog open and does not start
                                        // the camera.
                                        return;
                                    }
                                    Uri photoURI = app.imageHelper.createPhotoUri(editRecord.itemKey, "Message");
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                } else {
                                    // From Android 10 on only a uri is kept in the draft; a null
                                    // uri stops here the same way.
                                    editRecord.photoUri = app.imageHelper.createPhotoUri(editRecord.itemKey, "Message");
                                    Uri newImage = editRecord.photoUri;
                                    if (newImage == null) {
                                        return;
                                    }
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImage);
                                }

                                // The result comes back to the main activity under
                                // REQUEST_MESSAGE_CAMERA, with the file location held in the draft
                                // record.
                                app.mainActivity.startActivityForResult(takePictureIntent,  LevActivity_Main.REQUEST_MESSAGE_CAMERA);
                            }
                        }
                        catch (Exception ex) {
                            app.logError(tag, ex,null);}
                    }
                });

                rotateButton = layout.findViewById(R.id.txtRotate);
                // Photo and painting are both turned by 90 degrees so the painting stays aligned
                // over the photo.
                rotateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //normal rotate
                        rotateBitmap(messageBitmap, 90, false);
                        // A missing painting is passed on as null, which rotateBitmap skips and
                        // setMessageImage then stores.
                        rotateBitmap(paintBitmap, 90, true);
                    }
                });

                TextView crop = (TextView) layout.findViewById(R.id.txtEditImageCrop);
                crop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = String.format("%s.txtEditImageCrop.onClick: ", LOG_TAG);
                        Intent intent = new Intent(context, LevActivityFrag_EditImage.class);
                        // Images go to the editor through imageHelper fields rather than intent
                        // extras; the extras below only carry marker strings.
                        app.imageHelper.editImageString64 = app.imageHelper.toBase64(messageBitmap);
                        app.imageHelper.editPaintString64 = app.imageHelper.toBase64(paintBitmap);
                        //set incoming Intent extra data
                        intent.putExtra("EditMode", "crop");
                        // Mode crop, with a flag saying the images belong to a message.
                        intent.putExtra("EditMessageImage", "true");
                        //fetch imageString and paintString from public IH fields
                        intent.putExtra("ImageString64", "Use LTA.IH.ImageString64");
                        intent.putExtra("PaintString64", "Use LTA.IH.PaintString64");

                        // Started without a request code, so no activity result comes back to this
                        // dialog from this call.
                        app.mainActivity.startActivity(intent);
                    }
                });

                TextView paint = (TextView) layout.findViewById(R.id.txtEditImagePaint);
                paint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tag = String.format("%s.txtEditImagePaint.onClick: ", LOG_TAG);
                        Intent intent = new Intent(context, LevActivityFrag_EditImage.class);
                        app.imageHelper.editImageString64 = app.imageHelper.toBase64(messageBitmap);
                        app.imageHelper.editPaintString64 = app.imageHelper.toBase64(paintBitmap);
                        //set incoming Intent extra data
                        intent.putExtra("EditMode", "paint");
                        intent.putExtra("EditMessageImage", "true");
                        //fetch imageString and paintString from public IH fields
                        intent.putExtra("ImageString64", "Use LTA.IH.ImageString64");
                        intent.putExtra("PaintString64", "Use LTA.IH.PaintString64");

                        app.mainActivity.startActivity(intent);
                    }
                });

                TextView pullPhotoText = (TextView) layout.findViewById(R.id.txtFromGallery);
                pullPhotoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same permission range and flow as the camera action, with the gallery
                        // warning text.
                        boolean granted = true;
                        //save text before the gallery activity replaces the screen
                        applyFieldChanges();

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    granted = false;
                                    String warning = resources.getString(R.string.yesno_permission_required_for_gallery);
                                    new MessageDialog(resources.getString(R.string.yesno_permissions), null,
                                            warning, null,
                                            resources.getString(R.string.btn_grant), null,
                                            resources.getString(R.string.btn_cancel), grantPermissionRunnable, null, null,
                                            app.mainActivity, null);
                                }
                            }
                            if (granted) {
                                // Picks from the shared external image collection, with the result
                                // delivered under REQUEST_MESSAGE_GALLERY.
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // The picker starts only when some activity can handle it;
                                // otherwise the tap does nothing.
                                if (photoPickerIntent.resolveActivity(app.mainActivity.getPackageManager()) != null) {
                                    app.mainActivity.startActivityForResult(photoPickerIntent, LevActivity_Main.REQUEST_MESSAGE_GALLERY);
                                }
                            }
                        } catch (Exception ex) {
                            app.logError(tag, ex, null);
                        }
                    }
                });

                //photo and painting previews
                imageLayout = (LinearLayout) layout.findViewById(R.id.llMessageImage);

                // Views are looked up here, after the action listeners above, which only read them
                // when clicked.
                paintImageView = (ImageView) layout.findViewById(R.id.imgMessagePaint);
                photoImageView = (ImageView) layout.findViewById(R.id.imgMessagePhoto);
                // Tapping the photo acts like the rotate button, turning photo and painting
                // together.
                photoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //normal rotate
                        rotateButton.performClick();
                    }
                });

        // The focus listener makes leaving the field snapshot its text.
        messageText = (EditText) layout.findViewById(R.id.editMessageText);
        messageText.setOnFocusChangeListener(focusListener);
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {
            }
        });

        keyboardToggle = (ToggleButton) layout.findViewById(R.id.tbKeyboard);
        // The toggle unchecks itself at once, so it behaves like a button rather than a switch.
        keyboardToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardToggle.setChecked(false);
                //toggle keyboard
                InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft input is toggled only while the input method is active.
                if (imm.isActive())imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                errorText.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
            }
        });

        // Hidden from the start, so its handler runs only if other code shows it.
        keyboardToggle.setVisibility(View.GONE);
        keyboardToggle.setChecked(false);

        // The preview starts hidden; refreshViews then decides from the photo tag.
        imageLayout.setVisibility(View.GONE);

            //</editor-fold>

        //initialize fields
        final String logTag = String.format("%s.InitFields: ", LOG_TAG);
        try {
            // Starting with empty text and an empty remembered tag means refreshViews(true)
            // redraws an empty message.
            messageText.setText("");
            rememberFields();
        } catch (Exception ex) {
            app.logError(logTag, ex,null);}
    //set initial views
    refreshViews(true);
    } catch (Exception ex) {
        // Any failure while building is logged here; views looked up after the failure point stay
        // null.
        app.logError(tag, ex,null);
    }
    }

//</editor-fold>

}
