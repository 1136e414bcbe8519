package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/** B7 and A2 through the menus: Me > Status > Sign out, then Options > Exit, each confirmed (No on the first Exit stays); Exit ends the session too. */
class SignOutExitTest {

    private static void logIn() throws Exception {
        Phone.type("erin");
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("secret5");
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen && AppController.getActive() != null);
        Phone.shownNow();
    }

    @Test
    void signOutThenExit() throws Exception {
        Xmpp.register("erin", "secret5");
        Phone.startToLogin();
        logIn();

        Phone.pressAndWait(Phone.RIGHT_SOFT);            // Me
        Phone.pressAndWait(Phone.DOWN);                  // Status
        Phone.pressAndWait(Phone.FIRE);
        for (int i = 0; i < 3; i++) {
            Phone.pressAndWait(Phone.DOWN);              // past Away, Busy, Invisible (Online is the current one)
        }
        Phone.pressAndWait(Phone.FIRE);                  // Sign out
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);             // Yes
        Phone.waitFor("the login screen", () -> Phone.screen() instanceof AccountScreen);
        assertNull(AppController.getActive());

        logIn();
        Phone.pressAndWait(Phone.LEFT_SOFT);             // Options
        Phone.pressAndWait(Phone.UP);                    // Exit, the last item
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        Phone.pressAndWait(Phone.RIGHT_SOFT);            // No: the dialog closes
        Phone.waitFor("the contact list again", () -> Phone.screen() instanceof RosterScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);             // Options > Exit again
        Phone.pressAndWait(Phone.UP);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);             // Yes
        Phone.waitFor("the end", () -> AppController.getInstance() == null);
        assertNull(AppController.getActive());           // the session ends with the MIDlet
    }
}
