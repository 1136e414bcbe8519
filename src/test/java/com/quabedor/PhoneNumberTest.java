package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.SettingsScreen;

/**
 * H3: Settings > Account > Phone number: a number without a country shows 668, a country without a
 * number 626; a country from the server's full list ("Other...") and a number are checked and
 * formatted by the server, saved (655), and shown formatted when the page is opened again.
 */
class PhoneNumberTest {

    static boolean phonePage() {
        return Phone.screen() instanceof SettingsScreen && ((SettingsScreen) Phone.screen()).getMode() == 24;
    }

    @Test
    void numberIsCheckedFormattedAndSaved() throws Exception {
        Settings.startAndLogIn("hgph" + System.currentTimeMillis() % 100000, "secret5");
        Settings.openMenu();
        AccountSettingsTest.account(0);
        Phone.waitFor("the phone page", PhoneNumberTest::phonePage);
        for (int i = 0; i < 5; i++) {
            Phone.pressAndWait(Phone.DOWN);                   // past country and the four choices
        }
        PhoneBookTest.typeThen("030 1234567", Phone.LEFT_SOFT);
        AccountSettingsTest.expectDialog("Select your country");
        Phone.pressAndWait(Phone.RIGHT_SOFT);               // (the error's Back)
        Phone.pressAndWait(Phone.UP);                        // Other...
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the country list", () -> Phone.screen() instanceof SettingsScreen && ((SettingsScreen) Phone.screen()).getMode() == 5);
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.DOWN);                      // Germany, the fourth
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the phone page", () -> phonePage() && ContactListTest.Screen.draw().hasText("Germany"));
        Phone.pressAndWait(Phone.LEFT_SOFT);                 // the number was not kept
        AccountSettingsTest.expectDialog("Please enter your phone number.");
        Phone.pressAndWait(Phone.RIGHT_SOFT);
        for (int i = 0; i < 5; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        PhoneBookTest.typeThen("030 1234567", Phone.LEFT_SOFT);
        Phone.waitFor("the notice", () -> ContactListTest.Screen.draw().hasText("Phone number saved."));
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the settings menu", Settings::menuShown);

        AccountSettingsTest.account(0);
        Phone.waitFor("the stored number", () -> phonePage() && ContactListTest.Screen.draw().hasText("+49 301234567"));
        assertEquals(true, ContactListTest.Screen.draw().hasText("Germany"));
    }
}
