/*
 * Robolectric tests that drive the launcher through an AppDriver by view id names, then check what
 * is shown and the registration state held in the application object. A device gets registered in
 * one of two ways: through the form, via registerWithPin or the steps in the first test, or
 * directly through syncTask.register followed by a new launch. Later assertions depend on which of
 * these ran first, because only the form path sets a PIN.
 */
package com.torrenia.mobility.levmobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The start screen: registering this device with a PIN, the form's open, edit, cancel and close,
 * unlocking with the PIN after a restart (a new launch of the launcher in the same test: the
 * application, its preferences and its database stay), unregistering, and the 6-digit code keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * The driver launches when the test instance is built, and JUnit builds a new instance for
     * every test method, so each test starts on the start screen without any setup of its own.
     */
    private final AppDriver driver = new AppDriver().launch();
    /**
     * The cast gives the tests direct access to the registration and connection settings fields,
     * which the screen alone does not expose.
     */
    private final Lev_ThisApplication app = (Lev_ThisApplication) driver.app;

    /**
     * The message is trimmed because the tests compare it whole with assertEquals, or by its start
     * with startsWith.
     */
    private String message() {
        return ((TextView) driver.find("txtRegistrationMessage")).getText().toString().trim();
    }

    /**
     * Fills both PIN fields and saves in one call, so every refusal message the tests check comes
     * from this click.
     */
    private void typePins(String pin, String repeat) {
        driver.type("etRegistrationPin", pin).type("etRegistrationPinRepeat", repeat).click("tbRegistrationSave");
    }

    /** On a new install's form: a name and a PIN, saved; the main panel follows. */
    private void registerWithPin(String pin) throws Exception {
        // These are the same steps as the successful path in the first test, minus the
        // tbRegistrationOption2 click, so secondOption is not set through this helper.
        driver.type("etRegistrationDeviceName", "Ann phone").click("tbRegistrationPin");
        typePins(pin, pin);
        // Saving completes asynchronously, so the helper polls until the main button is shown
        // instead of asserting right away.
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.find("tbStartMain").isShown();
            }
        });
    }

    @Test
    public void newUserRegistersWithPinAfterRefusedOnes() throws Exception {
        assertTrue(driver.find("llRegistrationForm").isShown());
        assertFalse(driver.find("tbStartMain").isShown());
        // No name: nothing else is checked.
        driver.click("tbRegistrationSave");
        assertEquals("Please enter a device name.", message());

        // The tbRegistrationOption2 click is followed by a check that the repeat field is shown
        // before typePins fills it.
        driver.type("etRegistrationDeviceName", "Ann phone").click("tbRegistrationPin").click("tbRegistrationOption2");
        assertTrue(driver.find("etRegistrationPinRepeat").isShown());
        // Five digits are refused as too short. Next, six equal digits hit the forbidden list,
        // which is checked only by prefix because the list itself follows the message.
        typePins("12345", "12345");
        assertEquals("Please enter a new 6 digit PIN.", message());
        typePins("777777", "777777");
        assertTrue(message(), message().startsWith("Please enter a different PIN.\nThe PIN must not be one of:"));
        // The two PINs differ by one digit, and after all three refusals the device must still be
        // unregistered.
        typePins("482915", "482916");
        assertEquals("The PINs do not match.", message());
        assertFalse(app.registration.registered);

        typePins("482915", "482915");
        driver.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.find("tbStartMain").isShown();
            }
        });
        // secondOption is true here because of the Option2 click earlier in this test.
        assertTrue(app.registration.registered && app.registration.pinEnabled && app.registration.secondOption);
        assertEquals("482915", app.registration.storedPin);
        // A positive regId shows that the save gave the device an id.
        assertTrue(app.connectionSettings.regId > 0);
        driver.click("tbStartMain");
        assertTrue(driver.activity() instanceof LevActivity_Main);
    }

    @Test
    public void restartAsksForThePinAndUnlocksWithIt() throws Exception {
        // The stored PIN is blanked before read(), so the later unlock can only succeed if the PIN
        // is loaded back from sharedPreferences.
        registerWithPin("482915");
        // A new process reads the registration back from the preferences (Lev_ThisApplication.onCreate).
        app.registration.storedPin = "";
        app.registration.read(app.sharedPreferences);

        driver.launch();
        assertTrue(driver.find("llPinEntry").isShown());
        assertFalse(driver.find("tbStartMain").isShown());
        // A wrong PIN leaves the start activity in front and empties the field. tbPinReset empties
        // a partial entry in the same way.
        driver.type("etPin", "482916").click("btnEnter");
        assertTrue(driver.activity() instanceof LevActivity_Start);
        assertEquals("", ((TextView) driver.find("etPin")).getText().toString());
        driver.type("etPin", "4829").click("tbPinReset");
        assertEquals("", ((TextView) driver.find("etPin")).getText().toString());

        driver.type("etPin", "482915").click("btnEnter");
        assertTrue(driver.activity() instanceof LevActivity_Main);
        // Back from the main screen: the start screen stays unlocked.
        driver.back();
        assertTrue(driver.find("tbStartMain").isShown());
    }

    @Test
    public void unregisterForgetsTheRegistrationForTheNextStart() throws Exception {
        registerWithPin("482915");
        // Opening the form on a registered device fills in the saved name and offers the
        // unregister button.
        driver.click("tbStartRegister");
        assertEquals("Ann phone", ((TextView) driver.find("etRegistrationDeviceName")).getText().toString());
        driver.click("tbRegistrationUnregister");
        // After unregistering, the form stays open and the unregister button is hidden.
        assertFalse(app.registration.registered);
        assertTrue(driver.find("llRegistrationForm").isShown());
        assertFalse(driver.find("tbRegistrationUnregister").isShown());

        driver.launch();
        assertTrue(driver.find("llRegistrationForm").isShown());
        assertFalse(driver.find("llPinEntry").isShown());
        // The dbRegID preference reads as its default of 0 after unregistering, matching the
        // relaunch that showed the form and no PIN entry.
        assertEquals(0L, app.sharedPreferences.getLong("dbRegID", 0L));
    }

    @Test
    public void registrationFormOpensFoldsEditsAndCancels() throws Exception {
        // Registering directly with no PIN means the relaunch shows the main button at once, with
        // no PIN entry.
        app.syncTask.register("Ann phone", null, 0);
        driver.launch();
        assertTrue(driver.find("tbStartMain").isShown());

        driver.click("tbStartRegister");
        assertTrue(driver.find("llRegistrationForm").isShown());
        assertFalse(driver.find("tbStartMain").isShown());
        // Tapping the title row folds the form, btnRegistrationEdit unfolds it, and a long click
        // hides the title row itself.
        driver.click("llRegistrationTitleRow");
        assertFalse(driver.find("llRegistrationForm").isShown());
        driver.click("btnRegistrationEdit");
        assertTrue(driver.find("llRegistrationForm").isShown());
        driver.find("llRegistrationTitleRow").performLongClick();
        assertFalse(driver.find("llRegistrationTitleRow").isShown());

        // An empty name is refused, and on a registered device that refused form offers
        // btnRegistrationClose.
        driver.type("etRegistrationDeviceName", "").click("tbRegistrationSave");
        // Registered: the refused form offers its close button, which goes back like cancel.
        driver.click("btnRegistrationClose");
        assertTrue(driver.find("tbStartMain").isShown());
        driver.click("tbStartRegister").click("tbRegistrationCancel");
        assertTrue(driver.find("tbStartMain").isShown());
        // Cancel hides the whole llRegistration block, not only its form.
        assertFalse(driver.find("llRegistration").isShown());
    }

    /** The keypad of the join dialog, on the new-group page: six digits at most, enter only when complete, clear (ServerSyncTest enters codes). */
    @Test
    public void codeKeypadTakesSixDigitsAndClears() throws Exception {
        // Registering without a PIN lets the launch go straight to the main button.
        app.syncTask.register("Bob", null, 0);
        driver.launch().click("tbStartMain");
        driver.openJoinDialog();
        // Seven digits are clicked, and the value keeps only six, so the seventh is dropped.
        for (char digit : "1234567".toCharArray()) driver.click("btn" + digit);
        TextView value = (TextView) driver.find("txtKeypadValue");
        assertEquals("123456", value.getText().toString());
        // Enter is enabled only at six digits; after clear it is disabled again and the prompt
        // returns.
        assertTrue(driver.find("btnEnter").isEnabled());
        driver.click("btnClear");
        assertEquals("", value.getText().toString());
        assertEquals("Enter the 6 digit code", ((TextView) driver.find("txtKeypadPrompt")).getText().toString());
        assertFalse(driver.find("btnEnter").isEnabled());
    }
}
