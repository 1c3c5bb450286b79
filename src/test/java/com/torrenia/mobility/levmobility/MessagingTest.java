/*
 * Each test drives the launched app through AppDriver by view id: it taps, types and takes a
 * photo, then checks the local database, the screen and the server. storyHas looks for the posted
 * messages among the local events. serverPhoto reads the server's messages table over the sync
 * task's JDBC connection, which it opens with connect and always closes with disconnect.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

/**
 * A message, and one with a photo from the camera painted on in the image editor, written in the new-message dialog that the
 * messaging tile opens, reach the server and come back in the story of the (paid) group.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingTest {
    private static final String TAG = "MessagingTest: ";

    /**
     * JUnit makes a new instance for each test, so each test launches its own app with an empty
     * state.
     */
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void messageAndPhotoMessageReachServerAndComeBack() throws Exception {
        // Keeps the group's id so that later checks on the local and server rows can filter by it.
        final long group = driver.registerWithGroup("Ann", "Family");
        driver.click("tbStartMain").payForGroup(group).click("llGroupSectionMessaging");
        driver.type("editMessageText", "Dinner at six").click("txtPostMessage");
        // A successful post closes the new-message dialog, so no dialog is left.
        assertNull(driver.dialog());

        // The photo below is taken with the storage permission granted; the permission-free path
        // is its own test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.click("llGroupSectionMessaging").type("editMessageText", "Look at this");
        driver.click("txtTakePhoto").photo();
        assertEquals(View.VISIBLE, driver.find("llMessageImage").getVisibility());
        // A stroke on the photo in the image editor.
        driver.click("txtEditImagePaint");
        View canvas = driver.find("ivEditImagePaint");
        // The editor gets one stroke, a down at (2, 2) then a move to (40, 30) 50 ms later, so the
        // paint layer is not empty.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 40, 30, 0));
        driver.click("tbEditImageDone").click("txtPostMessage");

        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The conditions short-circuit, so the story is checked only after a sync reports
                // success; waitFor polls until both texts are found.
                return app.syncTask.syncNow(false) && storyHas(group, "Look at this") && storyHas(group, "Dinner at six");
            }
        });
        // The text-only message has a null photo column, while the photo message keeps both its
        // photo and its paint layer.
        assertNull(serverPhoto("Dinner at six", "photo"));
        assertNotNull(serverPhoto("Look at this", "photo"));
        assertNotNull(serverPhoto("Look at this", "paint"));
        driver.click("llGroupSectionStory");
        // Each text must follow a space in a shown row, so a row that is exactly "Ann: Dinner at
        // six" would not match.
        assertTrue(storyRowEndsWith("Ann: Dinner at six") && storyRowEndsWith("Ann: Look at this"));
    }

    @Test
    public void emptyMessageIsRefusedAndTheDialogStays() throws Exception {
        driver.registerWithGroup("Ann", "Family");
        driver.click("tbStartMain").click("llGroupSectionMessaging").click("txtPostMessage");
        // Posting an empty text keeps the dialog open and shows its error view.
        assertTrue(driver.dialog() != null && driver.find("txtError").isShown());
        // Nothing was stored as an event for the group of the current page.
        assertEquals(0, app.database.events.countEvents(app.mainActivity.pageState.groupId));
    }

    @Test
    public void photoIsTakenWithoutTheStoragePermissionThatRecentAndroidNeverGrants() throws Exception {
        driver.registerWithGroup("Ann", "Family");
        // No permission is granted here, and the photo still reaches the message.
        driver.click("tbStartMain").click("llGroupSectionMessaging").click("txtTakePhoto").photo();
        assertEquals(View.VISIBLE, driver.find("llMessageImage").getVisibility());
    }

    @Test
    public void closingAMessagePaintedWithoutAPhotoLeavesTheImageEditorDrawable() throws Exception {
        driver.registerWithGroup("Ann", "Family");
        // Paints and closes the editor with no photo taken, then leaves the message.
        driver.click("tbStartMain").click("llGroupSectionMessaging").click("txtEditImagePaint").click("tbEditImageDone");
        driver.click("llTitleRow");
        assertNull(driver.dialog());
        // The editor opens again on the blank photo and draws it.
        driver.click("llGroupSectionMessaging").click("txtEditImagePaint").frames(100);
    }

    private boolean storyRowEndsWith(String text) {
        for (String shown : driver.visibleTexts()) if (shown.endsWith(" " + text)) return true;
        return false;
    }

    private boolean storyHas(long group, String text) {
        // find gets null for the selection's second argument, and it returns null when no row
        // matches.
        return app.database.events.find("RegGroupID=? AND EventType=200 AND EventText=?", null, group, text) != null;
    }

    /** What the camera app does: writes a JPEG where the app asked. */
    /** The photo or paint layer the server keeps with this device's message of that text. */
    private String serverPhoto(String text, String column) throws Exception {
        app.syncTask.connect(TAG);
        try {
            // Joins each message to its sender and keeps only this device's registration and the
            // given text; column is one of the two names the test passes.
            PreparedStatement query = app.syncTask.connection.prepareStatement(
                    "SELECT " + column + " FROM messages m JOIN members f ON f.member_id = m.from_member_id"
                            + " WHERE f.reg_id = ? AND m.message_text = ?");
            query.setLong(1, app.connectionSettings.regId);
            query.setString(2, text);
            ResultSet rs = query.executeQuery();
            // Fails with the text as its message when the server has no such row.
            assertTrue(text, rs.next());
            // getString gives null for an SQL NULL, which is what the text-only message returns.
            return rs.getString(1);
        } finally {
            app.syncTask.disconnect(TAG);
        }
    }
}
