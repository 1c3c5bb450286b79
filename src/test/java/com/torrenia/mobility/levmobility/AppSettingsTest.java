/*
 * Robolectric tests that drive the app's screens through one AppDriver and check the results in
 * the app's fields, its shared preferences and the intents the driver records in its outside list.
 * Each test starts with onGroupPage or its own registration, opens a settings screen with menu,
 * acts by view id names, and then asserts. Calls to frames, settle and waitFor come between steps
 * whose results appear only after the UI has moved on. A call to launch part way through a test
 * relaunches the app so the test can check what the stored preferences bring back.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The app's settings, help and exit, from the start screen and the main menu: language and
 * country, settings that last after a restart (a new launch of the launcher in the same test),
 * screen orientation, a new PIN, help with the terms and privacy policy, a section's help, the
 * background service, the tips, and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own freshly
     * launched driver.
     */
    private final AppDriver driver = new AppDriver().launch();
    /**
     * The cast gives the tests the app's own fields, such as languageCode, sharedPreferences and
     * mainActivity, to assert on.
     */
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    /**
     * Registers "Ann phone" in the group "Family" and opens the main screen, which most tests need
     * before they use the drawer.
     */
    private void onGroupPage() throws Exception {
        driver.registerWithGroup("Ann phone", "Family");
        driver.click("tbStartMain");
    }

    /** A button of the main menu (the left drawer). */
    private void menu(String button) {
        // The drawer must finish opening before its button can be clicked, hence the 1000 frames
        // between the two clicks.
        driver.click("tbMenu").frames(1000).click(button);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a CompoundButton.
     */
    private boolean checked(String idName) {
        return ((CompoundButton) driver.find(idName)).isChecked();
    }

    private String text(String idName) {
        return ((TextView) driver.find(idName)).getText().toString();
    }

    @Test
    public void languageThenCountryChangeTheStartScreen() {
        driver.click("tbStartLocale").click("tb_french");
        assertEquals("fr", app.languageCode);
        assertTrue(driver.visibleTexts().toString(), driver.visibleTexts().contains("S'inscrire"));
        assertTrue(driver.visibleTexts().contains("Enregistrer"));
        // The relaunch happens within the same test, so the French text still shown proves the
        // language choice was stored.
        driver.launch();
        assertTrue(driver.visibleTexts().contains("S'inscrire"));

        // The UK button sets both the language and the country, giving "en" and "GB".
        driver.click("tbStartLocale").click("tb_uk");
        assertEquals("en", app.languageCode);
        assertEquals("GB", app.countryCode);
        assertTrue(driver.visibleTexts().contains("Register"));
    }

    @Test
    public void settingsLanguageButtonNamesTheChosenLanguage() throws Exception {
        onGroupPage();
        menu("tbMainMenuSettings");
        driver.click("tb_locale").click("tb_french");
        menu("tbMainMenuSettings");
        // The button's label is the language code, " : ", and the language's own name.
        assertEquals("fr : fran\u00e7ais", text("tb_locale"));
    }

    @Test
    public void settingsLastAfterARestart() throws Exception {
        onGroupPage();
        menu("tbMainMenuSettings");
        driver.click("tb15min").click("tbUnitsMilesPerHour");
        // Fifteen minutes are stored as seconds: 15 × 60 = 900.
        assertEquals(900L, app.sharedPreferences.getLong("UpdateInterval_s", 0L));
        assertTrue(app.sharedPreferences.getBoolean("isUnitsMilesPerHour", false));
        driver.back();

        // The registration is already stored, so after the relaunch the start button leads
        // straight to the main screen.
        driver.launch().click("tbStartMain");
        menu("tbMainMenuSettings");
        assertTrue(checked("tb15min"));
        // Each choice has a partner that must be unchecked, so each pair is checked both ways.
        assertFalse(checked("tb5min"));
        assertTrue(checked("tbUnitsMilesPerHour"));
        assertFalse(checked("tbUnitsKilometersPerHour"));
    }

    @Test
    public void landscapeIsSetAndTheRestartShowsIt() throws Exception {
        onGroupPage();
        menu("tbMainMenuSettings");
        // The orientation button asks for confirmation first, and the positive button confirms it.
        driver.click("tbLandscape").click("tvDialogPositiveText").frames(600);
        assertEquals("Landscape", app.sharedPreferences.getString("lp_screenorientation", null));
        // Confirming the orientation opens a second dialog with the restart message.
        assertEquals("Restart the app to apply the new screen orientation.", text("txtContent1"));
        driver.click("tvDialogPositiveText").frames(600);
        // Once the second dialog is confirmed, the main activity asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.mainActivity.getRequestedOrientation());
    }

    /** Sensor set, then portrait while the screen is upright: portrait is stored. */
    @Test
    public void portraitReplacesSensorWhileTheScreenIsUpright() throws Exception {
        onGroupPage();
        menu("tbMainMenuSettings");
        // Going back closes settings so that the menu can open them again for the second choice.
        driver.click("tbSensor").click("tvDialogPositiveText").frames(600).back();
        assertEquals("Sensor", app.sharedPreferences.getString("lp_screenorientation", null));
        menu("tbMainMenuSettings");
        driver.click("tbPortrait").click("tvDialogPositiveText").frames(600);
        assertEquals("Portrait", app.sharedPreferences.getString("lp_screenorientation", null));
    }

    @Test
    public void changePinAsksForANewOneOnTheStartScreen() throws Exception {
        driver.type("etRegistrationDeviceName", "Ann phone").click("tbRegistrationPin")
                .type("etRegistrationPin", "482915").type("etRegistrationPinRepeat", "482915").click("tbRegistrationSave");
        // Registration with the PIN is not done until the start button shows, so the test waits
        // for it.
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.find("tbStartMain").isShown();
            }
        });
        driver.click("tbStartMain");
        menu("tbMainMenuSettings");
        assertTrue(driver.find("tbMuteNotifications").isShown());
        // From Android O on, muting is left to the system's notification settings of the app.
        driver.click("tbMuteNotifications");
        // The newest intent in outside is the one this click sent.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, driver.outside.get(driver.outside.size() - 1).getAction());
        driver.click("tbChangePinCode");
        // Changing the PIN returns to the start screen, showing the PIN fields without the confirm
        // button.
        assertTrue(driver.activity() instanceof LevActivity_Start);
        assertTrue(driver.find("etRegistrationPin").isShown());
        assertFalse(driver.find("tbRegistrationConfirmPin").isShown());

        driver.type("etRegistrationPin", "739204").type("etRegistrationPinRepeat", "739204").click("tbRegistrationSave");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.find("tbStartMain").isShown();
            }
        });
        // The new PIN replaces the stored one, and the change request is cleared afterwards.
        assertEquals("739204", app.sharedPreferences.getString("StoredPin", null));
        assertFalse(app.tmm.changePinCodeRequested);
    }

    @Test
    public void helpAcceptsTheTermsAndShowsThePolicies() throws Exception {
        onGroupPage();
        menu("tbMainMenuHelp");
        assertFalse(checked("tbTermsOfService"));
        driver.click("tbTermsOfService").click("tbPrivacyPolicy");
        // Accepting stores the current version numbers of the terms and the policy.
        assertEquals(app.termsCurrent, app.sharedPreferences.getInt("TermsAccepted", 0));
        assertEquals(app.privacyCurrent, app.sharedPreferences.getInt("PrivacyAccepted", 0));

        driver.click("txtHelpWebsite");
        Intent website = driver.outside.get(driver.outside.size() - 1);
        // The help site's address ends with the app's language code.
        assertEquals("https://www.example.org/help/en", website.getDataString());
        driver.click("tbTermsOfServiceBrowse");
        assertTrue(driver.activity() instanceof LevActivityFrag_Help);
        // With English chosen, the page address carries a translation fragment from "en" to "en".
        assertTrue(text("txtHelpUrl"), text("txtHelpUrl").endsWith("#googtrans(en|en)"));
        assertEquals("Terms of service", text("txtHelpTitle"));
        driver.back();

        // Opened again, it shows the acceptance; declining is kept too.
        menu("tbMainMenuHelp");
        assertTrue(checked("tbTermsOfService"));
        driver.click("tbTermsOfService");
        // The default of -1 makes sure the 0 was really written and is not just a missing key.
        assertEquals(0, app.sharedPreferences.getInt("TermsAccepted", -1));
    }

    /** A mail link on a help page, on a phone with no mail app: the help page stays. */
    @Test
    public void helpPageMailLinkWithoutAMailAppKeepsTheHelp() throws Exception {
        onGroupPage();
        menu("tbMainMenuHelp");
        driver.click("tbPrivacyPolicyBrowse");
        // Robolectric now fails startActivity when no activity matches the intent, as happens on a
        // phone with no mail app.
        shadowOf(app).checkActivities(true);
        android.webkit.WebView page = (android.webkit.WebView) driver.find("wvHelp");
        // The proxy answers getUrl with a mailto address and returns null for every other method
        // of the request.
        android.webkit.WebResourceRequest tap = (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{android.webkit.WebResourceRequest.class},
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        return method.getName().equals("getUrl") ? android.net.Uri.parse("mailto:privacy@example.org") : null;
                    }
                });
        // True means the client handled the link itself, so the WebView does not load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tap));
        // After the failed mail intent settles, the help activity is still in front.
        assertTrue(driver.settle().activity() instanceof LevActivityFrag_Help);
    }

    @Test
    public void sectionHelpAndTheHelpButtonOpenTheirPages() throws Exception {
        onGroupPage();
        // A long click on the story section opens the help page for that section.
        driver.find("llGroupSectionStory").performLongClick();
        driver.settle();
        assertTrue(driver.activity() instanceof LevActivityFrag_Help);
        assertEquals("https://www.example.org/help/en/app/story", text("txtHelpUrl"));
        driver.back().click("tbFabHelp");
        assertTrue(driver.activity() instanceof LevActivityFrag_Help);
        assertEquals("https://www.example.org/help/en", text("txtHelpUrl"));
    }

    @Test
    public void serviceDialogStartsAndStopsTheMonitor() throws Exception {
        onGroupPage();
        menu("tbMainMenuService");
        // While the monitor is stopped, the service dialog offers only the positive (start)
        // button.
        assertFalse(driver.find("tvDialogNegativeText").isShown());
        driver.click("tvDialogPositiveText").runServices();
        assertTrue(app.monitorService.active);

        menu("tbMainMenuService");
        // Once the monitor runs, the dialog offers only the negative (stop) button.
        assertFalse(driver.find("tvDialogPositiveText").isShown());
        driver.click("tvDialogNegativeText");
        // The stop request is read from Robolectric's queue of stopped services.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(LevService_Monitor.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void exitStopsTheServiceAndCloses() throws Exception {
        onGroupPage();
        // Running the services gives the exit a live monitor to stop.
        driver.runServices();
        // The service and the activity are kept here so they can still be checked after the exit.
        LevService_Monitor service = app.monitorService;
        LevActivity_Main main = app.mainActivity;
        menu("tbMainMenuExit");
        // This host optimises the app's battery use: the exit offers to fix it.
        driver.click("tbFixIt");
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, driver.outside.get(driver.outside.size() - 1).getAction());
        // Fixing it turns off the stored flag that asks about battery optimisation.
        assertFalse(app.sharedPreferences.getBoolean("ask_ignore_battery_optimisation", true));

        driver.click("tbExit");
        // The exit dialog hides the update settings.
        assertFalse(driver.find("llSettingsUpdate").isShown());
        // Confirming the exit stops the service, marks the app inactive and finishes the main
        // activity.
        driver.click("tvDialogPositive").frames(600);
        assertFalse(service.active);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(app.sharedPreferences.getBoolean("newAppActive", true));
        assertTrue(main.isFinishing());
    }

    /** The view-mode tip: the tips close, the group menu opens and its view-mode button is pressed. */
    @Test
    public void tipPressesTheViewModeButtonWhoseDialogSetsTheTiles() throws Exception {
        onGroupPage();
        menu("tbMainMenuTips");
        driver.click("cbShowTipMenu");
        // Unchecking the box is stored as false under ShowTipMenu.
        assertFalse(app.sharedPreferences.getBoolean("ShowTipMenu", true));
        // The 1600 frames let the tips close and the group menu open before the view-mode dialog
        // is checked.
        driver.click("tbViewMode").frames(1600);
        assertTrue(driver.visibleTexts().contains("View mode"));
        driver.click("tbIcoSelectShortSuperWide");
        // The same fragment object is kept and checked after both choices.
        PageFragment page = app.mainActivity.pageState.fragment;
        assertTrue(page.superWideIcons && page.shortIcons);
        menu("tbMainMenuTips");
        driver.click("tbViewMode").frames(1600).click("tbIcoSelectWide");
        assertTrue(page.isWide && !page.shortIcons);
    }

    /** The other device's member name. */
    private static final String OTHER = "Bob";

    /** The members of a paid group, in the order the style dialog sets, with clock times. */
    @Test
    public void membersSortTwoWaysAndShowClockTimes() throws Exception {
        // registerWithGroup returns the id of the new group, which the member and payment calls
        // then use.
        long groupId = driver.registerWithGroup("Ann phone", "Family");
        driver.memberOf(groupId, OTHER).disconnect("AppSettingsTest: ");
        // The sync brings the second member into the local data.
        app.syncTask.syncNow(false);
        // The first click on the members tile shows its help.
        driver.click("tbStartMain").click("llGroupSectionAllMembers").back();
        driver.payForGroup(groupId).click("llGroupSectionAllMembers");
        final PageFragment page = app.mainActivity.pageState.fragment;
        // Names first; clock times close the dialog and the refresh draws the new order.
        driver.click("tbAllMembersViewStyle").click("tbSortUp2");
        // sortOrder is an ordering clause: names ascending, and for equal names the newest
        // heartbeat first.
        assertTrue(page.sortOrder, page.sortOrder.startsWith("MemberLabel ASC, Sys01HBTimeStamp_ms DESC"));
        driver.click("tbShowAbsTimestamps");
        assertTrue(page.showAbsTimestamps && checked("tbAllMembersShowAbsTimestamps"));
        // Ascending order puts "Ann phone" before "Bob" in the visible texts.
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                java.util.List<String> texts = driver.visibleTexts();
                return texts.indexOf(OTHER) >= 0 && texts.indexOf("Ann phone") < texts.indexOf(OTHER);
            }
        });
        // The names the other way round, with times ago.
        driver.click("tbAllMembersViewStyle").click("tbSortCategory1");
        assertTrue(page.sortOrder, page.sortOrder.startsWith("MemberLabel DESC"));
        driver.click("tbShowAgoTimestamps");
        assertFalse(page.showAbsTimestamps);
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                java.util.List<String> texts = driver.visibleTexts();
                // If OTHER is missing, indexOf returns -1, which is less than any index, so the
                // first check keeps the wait from passing too early.
                return texts.indexOf(OTHER) >= 0 && texts.indexOf(OTHER) < texts.indexOf("Ann phone");
            }
        });
    }

    @Test
    public void appNameShowsTheBuildAndDeviceId() throws Exception {
        onGroupPage();
        assertFalse(driver.find("txtADUID").isShown());
        driver.click("txtLogoApplicationName");
        assertTrue(driver.find("txtADUID").isShown());
        // The device id is shown as 16 lowercase hex digits.
        assertTrue(text("txtADUID").matches("ADUID: [0-9a-f]{16}"));
        assertTrue(text("txtLogoRevisedVersion").startsWith("Build 1 : "));
        // The manifest asks for what the client (the network) and the photos (storage) use.
        assertTrue(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(java.util.Arrays.asList(
                android.Manifest.permission.INTERNET, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    @Test
    public void debugToolsDeleteTheStoryEvents() throws Exception {
        // Debug mode must be on before the main screen opens so that the debug tools are shown.
        app.debugMode = true;   // a developer's build
        onGroupPage();
        // A swipe to the new-group page.
        app.mainActivity.showPage(0);
        driver.frames(1000).click("txtDeleteStoryEvents");
        // After the delete, the first group has no story events left.
        assertEquals(0, app.database.events.countEvents(app.mainActivity.groupItems.get(0).groupId));
        driver.click("txtTestEditImage");
        // The image-edit tool opens the image editor activity.
        assertTrue(driver.activity() instanceof LevActivityFrag_EditImage);
    }
}
