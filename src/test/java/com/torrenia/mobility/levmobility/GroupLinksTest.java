package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The links tile of a paid group: the owner's own subscription key, a link to another group with
 * that group's key (the keypad), the links drawn again after a link invite, and a link's details.
 * The server's subscribe rules are ServerSyncTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLinksTest {
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void ownerLinksGroupToAnotherWithItsKey() throws Exception {
        long home = driver.registerWithGroup("Ann phone", "Home");
        ChartDataLoader alice = driver.otherDevice("Alice");
        final long news = alice.createGroup("News").newId;
        String key = alice.createLinkKey(news, 3600000L).joinKey;
        driver.click("tbStartMain");
        // An unpaid group's links stay shut.
        driver.click("llGroupLinksGrid");
        assertFalse(driver.find("tbLinkToPrivate").isShown());

        driver.payForGroup(home).click("llGroupLinksGrid");
        final DialogFactory.GroupLinksSection links = app.mainActivity.pageState.fragment.groupSections.personalTabToggle;
        // The owner's group gets its own subscription key to hand on.
        waitForRows(links.subscriptionKeysLayout);

        driver.click("tbLinkToPrivate").enterKey(key, "You are now subscribed.");
        driver.back().click("tbLinkInvite");
        waitForRows(links.subscriptionsLayout);

        links.subscriptionsLayout.getChildAt(0).performClick();
        driver.settle();
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Subscriptions: Group " + news));
    }

    private void waitForRows(final LinearLayout list) throws Exception {
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
    }
}
