package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import billing.UnpaidBillingClient;

/**
 * The group's paid period: a purchase the billing service reports goes through the purchase
 * screen to the server as the group's credit, and the owner's paid options turn the credit into
 * the paid period, which opens the group's paid sections. Without a purchase nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private final AppDriver driver = new AppDriver().launch();
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    @Test
    public void paidGroupOpensItsMembersSection() throws Exception {
        long group = driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
        // The first click on the members tile shows its help instead.
        driver.click("llGroupSectionAllMembers").back().click("llGroupSectionAllMembers");
        assertFalse(driver.find("llGroupSectionAllMembersDetail").isShown());

        driver.payForGroup(group).click("llGroupSectionAllMembers");
        assertTrue(driver.find("llGroupSectionAllMembersDetail").isShown());
    }

    @Test
    public void buyingIsToldUnpaid() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("btnBuyFree");
        assertTrue(driver.activity() instanceof LevActivityFrag_Iab);
        // The server's products, in its order.
        assertTrue(driver.visibleTexts().contains("group_credit_500"));
        driver.click("tbIabBuy");
        assertTrue(driver.visibleTexts().contains("Please try again.: " + UnpaidBillingClient.UNPAID));
    }

    @Test
    public void paidOptionsAreRefusedWithoutCredit() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        openGroupMenu().click("tbGroupCredit").click("tvDialogPositive");
        // The confirmation tells the price and the credit.
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("Daily tokens = 13\nCredit: 0 tokens"));
        driver.click("tvDialogPositive").waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Not enough credit: 390 tokens needed, 0 left".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A period of 0 days ends now: it would cost nothing, and is refused.
        driver.groupMenu().click("tbGroupCredit").click("txtCurrentOptions").click("rb0Days").click("tvDialogPositive");
        driver.click("tvDialogPositive").waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "The new expiry is not in the future".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0L, app.mainActivity.pageState.subscription.expiresAt.longValue());
    }

    /** The main screen on the first group page, with its group menu open from the right-hand menu. */
    private AppDriver openGroupMenu() {
        return driver.click("tbStartMain").groupMenu();
    }
}
