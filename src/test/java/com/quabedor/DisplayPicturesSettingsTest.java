/*
 * Opens Settings > Display pictures and checks that the controller's notifyOn flag starts true. It
 * then picks Off, confirms, and checks the flag is false once the settings menu is back.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.SettingsScreen2;

/** H8: Settings > Display pictures: on at first, Off is kept. */
class DisplayPicturesSettingsTest {

    @Test
    void turnsDisplayPicturesOff() throws Exception {
        Settings.startAndLogIn("h8pics", "secret5");
        // The flag must be true first, so the switch to false can only come from this page.
        assertTrue(AppController.getInstance().notifyOn);
        Settings.openMenu();
        Settings.choose(4);                               // Display pictures
        Phone.waitFor("the page", () -> Phone.screen() instanceof SettingsScreen2);
        Phone.pressAndWait(Phone.DOWN);                   // Off
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.LEFT_SOFT);              // OK
        Phone.waitFor("the settings menu again", Settings::menuShown);
        assertFalse(AppController.getInstance().notifyOn);
    }
}
