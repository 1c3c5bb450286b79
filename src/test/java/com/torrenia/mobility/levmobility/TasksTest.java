package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The tasks section of a paid group: a task made from a preset and one from a template in the
 * new-task dialog and the task editor (who it is for, its icon), saved on the server, then
 * completed and cancelled in the task menu; a task started, answered with text and a photo, then
 * copied, and a member's tasks. Each action comes back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void presetTaskIsCompletedAndTemplateTaskCancelled() throws Exception {
        final long group = driver.registerWithGroup("Ann", "Family");
        // The first click on the tasks tile shows its help over the opened section.
        driver.click("tbStartMain").payForGroup(group).click("llGroupSectionTasks").back();

        driver.click("tbTasksAddTask").clickText("Medicine");
        driver.click("txtEditTaskActor").clickIn("Ann", "tbListItemMemberBtn");
        driver.click("imgEditTaskIcon").click("imgEmojiTile").clickText("OK");
        driver.click("btnEditTaskSave");
        ActionStore.RequestStore.PendingRequest medicine = savedTask(group, "Medicine");
        assertEquals(201L, (long) medicine.presetNumber);
        assertEquals(app.connectionSettings.regId, (long) medicine.userId);
        assertNotNull(medicine.iconName);

        listed("Medicine  due").clickText("Medicine  due").click("btnActionComplete").click("btnActionConfirmYes");
        waitForEvent(group, medicine, 237);

        // Closing the task menu closes the tasks section too.
        driver.click("llGroupSectionTasks").click("tbTasksAddTask").clickText("Custom").type("editTaskName", "Call grandma").click("btnEditTaskSave");
        ActionStore.RequestStore.PendingRequest call = savedTask(group, "Call grandma");
        listed("Call grandma  due").clickText("Call grandma  due").click("btnActionCancel").click("btnActionConfirmYes");
        waitForEvent(group, call, 232);
    }

    @Test
    public void taskIsStartedAnsweredWithTextAndPhotoThenCopiedAndListedForItsMember() throws Exception {
        final long group = driver.registerWithGroup("Ann", "Family");
        driver.click("tbStartMain").payForGroup(group).click("llGroupSectionTasks").back();
        driver.click("tbTasksAddTask").clickText("Task").click("btnEditTaskSave");
        final ActionStore.RequestStore.PendingRequest task = savedTask(group, "Task");

        listed("Task  due").clickText("Task  due").click("btnActionStart").click("btnActionConfirmYes");
        assertFalse(driver.find("btnActionStart").isShown());
        driver.type("editActionString", "Left at the door").click("btnActionString");
        // The camera takes the photo; a recent Android asks for no storage permission.
        driver.click("btnTakePhoto").photo().click("txtRotate").click("btnActionPhoto");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.syncTask.syncNow(false) && app.database.taskEvents.find("FromTemplateID=? AND AckTime_ms IS NOT NULL"
                        + " AND StringValue='Left at the door' AND ImageString64 IS NOT NULL", null, task.id) != null;
            }
        });

        // Copy, in the menu opened from the tasks list: a new task from this one.
        driver.back().clickText("Task  due").click("tvCopy");
        driver.type("editTaskName", "Task again").click("btnEditTaskSave");
        assertEquals(224L, (long) savedTask(group, "Task again").presetNumber);
        // A member's tasks: the member picked in the tasks section, in the task menu.
        driver.back().click("tbFilterTasksByMember").clickIn("Ann", "tbListItemMemberBtn");
        assertTrue(driver.visibleTexts().contains("Tasks : Ann"));
        assertEquals(2, app.taskDetailMenu.myTasksDueLayout.getChildCount());
    }

    @Test
    public void wholeNumberTypedWrongIsSavedOnceItsLineIsCorrected() throws Exception {
        final long group = driver.registerWithGroup("Ann", "Family");
        driver.click("tbStartMain").payForGroup(group).click("llGroupSectionTasks").back();
        driver.click("tbTasksAddTask").clickText("Custom").type("editTaskName", "Count").click("btnEditTaskSave");
        ActionStore.RequestStore.PendingRequest task = savedTask(group, "Count");

        listed("Count  due").clickText("Count  due").type("editActionLong", "12x").click("btnActionLong");
        // The field shows the error under the entry; the entry's line is corrected.
        String shown = ((EditText) driver.find("editActionLong")).getText().toString();
        driver.type("editActionLong", shown.replaceFirst("12x", "12")).click("btnActionLong");
        assertNotNull(app.database.taskEvents.find("FromTemplateID=? AND LongValue=12", null, task.id));
    }

    @Test
    public void estimateIsStepped15MinutesOnAndSaved() throws Exception {
        final long group = driver.registerWithGroup("Ann", "Family");
        driver.click("tbStartMain").payForGroup(group).click("llGroupSectionTasks").back();
        driver.click("tbTasksAddTask").clickText("Custom").type("editTaskName", "Visit").click("btnEditTaskSave");
        final ActionStore.RequestStore.PendingRequest task = savedTask(group, "Visit");
        // The task, as edited elsewhere, also asks when it will be done (the estimate bit).
        driver.server("UPDATE tasks SET data = jsonb_set(data, '{Flags}', to_jsonb((data->>'Flags')::bigint | 524288)),"
                + " updated_ms = tmm_now_ms() WHERE task_id = ?", task.id);
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.syncTask.syncNow(false) && app.database.requestStore.find("ID=? AND Flags & 524288 <> 0", null, task.id) != null;
            }
        });

        listed("Visit  due").clickText("Visit  due");
        assertTrue(driver.find("btnActionEstComplete").isShown());
        driver.click("btnEstCompleteAdjustPlus").click("btnEstCompleteAdjustPlus").click("btnEstCompleteAdjustPlus");
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().toString().contains("00:15"));
        driver.click("btnActionEstComplete");
        long dayStart = app.taskDetailMenu.dayStartMs;
        assertEquals(dayStart + 900000L, (long) app.database.taskEvents.find("FromTemplateID=? AND EstComplete_ms IS NOT NULL", null, task.id).estCompleteMs);
    }

    /** Waits for the row in the task list, then closes the save message over it. */
    private AppDriver listed(final String row) throws Exception {
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.visibleTexts().contains(row);
            }
        });
        return driver.back();
    }

    /** Waits for the task to come back from the server to the device, and returns it. */
    private ActionStore.RequestStore.PendingRequest savedTask(final long group, final String name) throws Exception {
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.database.requestStore.find("RegGroupID=? AND Name=? AND ID IS NOT NULL", null, group, name) != null;
            }
        });
        return app.database.requestStore.find("RegGroupID=? AND Name=?", null, group, name);
    }

    /** Waits for the story event of that type about the task to come back from the server. */
    private void waitForEvent(final long group, final ActionStore.RequestStore.PendingRequest task, final int type) throws Exception {
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.syncTask.syncNow(false) && app.database.events.find(
                        "RegGroupID=? AND RequestID=? AND EventType=?", null, group, task.id, type) != null;
            }
        });
    }
}
