package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The story of a paid group: another member's message and alert (an Alert task) come back from
 * the server as new story rows; a tap acknowledges the alert and opens its task; once all is
 * read, the story is filtered by member, by event type and by the member of an event.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;
    private long group;
    private ActionStore.RequestStore.PendingRequest alert;

    @Test
    public void tapOnNewAlertAcknowledgesItAndOpensItsTask() throws Exception {
        storyWithBobsMessageAndAlert();
        assertTrue(rows().contains("Bob: Help me") && rows().contains("Bob: Hi from Bob"));
        assertEquals(1, app.database.events.countAlerts(group));

        driver.clickText(row("Bob: Help me"));
        assertEquals(0, app.database.events.countAlerts(group));
        assertEquals(1, app.database.events.countEvents(group));
        // A full sync (the refresh button) pulls the events again and keeps them read.
        driver.click("tbFabRefresh").waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !app.syncTask.syncing;
            }
        });
        assertEquals(0, app.database.events.countAlerts(group));
        // The alert's task: OK answers it.
        driver.click("btnActionComplete").click("btnActionConfirmYes");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.syncTask.syncNow(false) && app.database.events.find("RegGroupID=? AND RequestID=? AND EventType=237",
                        null, group, alert.id) != null;
            }
        });
    }

    @Test
    public void readStoryFiltersByMemberByEventTypeAndByTheMemberOfAnEvent() throws Exception {
        storyWithBobsMessageAndAlert();
        app.syncTask.postMessage(group, null, "Message", "Hi from Ann", null, null, null, null);
        assertTrue(app.syncTask.syncNow(false));
        driver.settle().click("tbAckAllGroupStory");
        // Once all is read the default event types apply: messages, not alerts.
        assertEquals("[Ann: Hi from Ann, Bob: Hi from Bob]", rows().toString());

        driver.click("tbFilterGroupStoryByMember").clickIn("Bob", "tbListItemMemberBtn");
        assertEquals("[Bob: Hi from Bob]", rows().toString());
        driver.click("tbFilterGroupStoryByType").click("tbFilterGroupStoryByTypeAll").click("tbFilterGroupStoryByTypeGo");
        assertEquals("[Bob: Help me, Bob: Hi from Bob]", rows().toString());
        driver.click("tbFilterGroupStoryByType").click("tbFilterGroupStoryByTypeNone").click("tbEventType200")
                .click("tbFilterGroupStoryByTypeGo");
        assertEquals("[Bob: Hi from Bob]", rows().toString());

        driver.click("tbFilterGroupStoryByMember").clickText("All members");
        assertEquals("[Ann: Hi from Ann, Bob: Hi from Bob]", rows().toString());
        // A read row opens the event menu: its member filters the story.
        driver.clickText(row("Ann: Hi from Ann")).click("tbListItemMemberBtn").click("tvFilter");
        assertEquals("[Ann: Hi from Ann]", rows().toString());
        assertFalse(driver.find("llGroupSectionTasks").isShown());
    }

    @Test
    public void unpaidGroupKeepsItsStoryShutAndMarksItsEventsRead() throws Exception {
        group = driver.registerWithGroup("Ann", "Family");
        driver.click("tbStartMain");
        driver.memberOf(group, "Bob").postMessage(group, null, "Message", "Hi from Bob", null, null, null, null);
        assertTrue(app.syncTask.syncNow(false));
        assertEquals(1, app.database.events.countEvents(group));
        driver.settle().click("llGroupSectionStory");
        assertFalse(driver.find("llGroupSectionStoryDetail").isShown());
        assertEquals(0, app.database.events.countEvents(group));
    }

    /**
     * Ann's paid group, which Bob joins; Bob sends a message and raises an alert (an Alert task,
     * due now, to answer with OK or cancel); Ann syncs and opens the story.
     */
    private void storyWithBobsMessageAndAlert() throws Exception {
        group = driver.registerWithGroup("Ann", "Family");
        driver.click("tbStartMain").payForGroup(group);
        ChartDataLoader bob = driver.memberOf(group, "Bob");
        assertEquals(1, bob.postMessage(group, null, "Message", "Hi from Bob", null, null, null, null).code);
        alert = app.database.requestStore.createTask(app.mainActivity.pageState, "Help me", null, 221);
        alert.nextRunMs = System.currentTimeMillis();
        alert.flags = 0x800L | 0x40000L;
        alert.completeLabel = "OK";
        alert.id = bob.saveTask(null, alert.name, alert).newId;
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.syncTask.syncNow(false) && app.database.events.countAlerts(group) > 0;
            }
        });
        driver.click("llGroupSectionStory");
    }

    /** The story rows that show, as member: text. */
    private List<String> rows() {
        List<String> rows = new java.util.ArrayList<>();
        for (String text : driver.visibleTexts())
            if (text.matches("\\d\\d:\\d\\d .+: .+")) rows.add(text.substring(6));
        return rows;
    }

    /** The whole text of the story row that shows member: text. */
    private String row(String memberText) {
        for (String text : driver.visibleTexts())
            if (text.matches("\\d\\d:\\d\\d .+") && text.substring(6).equals(memberText)) return text;
        throw new AssertionError("no row " + memberText);
    }
}
