package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.AppController;

/**
 * H13's checks on the typed-number invitation (AccountForm 12, opened by Invite friends when the
 * settings' advancedMode is on; nothing in the product turns it on, so this test does): a blank
 * number shows 273, a blank sender name 278, and a number the SMS service refuses its error.
 */
class InviteChecksTest {

    @Test
    void blankNumberAndNameAndARefusedNumber() throws Exception {
        Settings.startAndLogIn("hgic" + System.currentTimeMillis() % 100000, "secret5");
        AppController.getInstance().advancedMode = true;
        Phone.pressAndWait(Phone.LEFT_SOFT);                 // Options
        Phone.pressAndWait(Phone.DOWN);                      // Invite friends
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the invitation", () -> Phone.screen() instanceof AccountForm);
        PhoneBookTest.typeThen(" ", Phone.RIGHT_SOFT);         // Send
        AccountSettingsTest.expectDialog("Please enter a mobile number.");
        PhoneBookTest.typeThen("+4912", Phone.RIGHT_SOFT);
        AccountSettingsTest.expectDialog("Please enter your name.");
        Phone.pressAndWait(Phone.DOWN);
        PhoneBookTest.typeThen("Hanna", Phone.RIGHT_SOFT);
        AccountSettingsTest.expectDialog(AppController.getString((short) 296));
    }
}
