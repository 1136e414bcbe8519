/*
 * Drives the phone through Settings > Connection to switch the connection type from 1 to 2. It
 * then signs out and logs in again to check that the new session uses type 2, and finally resets
 * the data traffic counters. Each step is a key press followed by a wait for the expected screen
 * class, so the press counts depend on the order of items in each menu. The assertions read
 * AppController fields and the active session's connection type between those waits.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.SettingsScreen2;

/** H7: Settings > Connection > type HTTP is used by the next login; the traffic counters reset. */
class ConnectionSettingsTest {

    @Test
    void httpTypeAndTrafficReset() throws Exception {
        Settings.startAndLogIn("h7conn", "secret5");
        // Before any change the active session uses type 1; the later checks for 2 only mean
        // something against this starting value.
        assertEquals(1, AppController.getActive().getConnectionType());
        Settings.openMenu();
        Settings.choose(3);                               // Connection
        Phone.pressAndWait(Phone.FIRE);                   // Connection type
        Phone.waitFor("the type page", () -> Phone.screen() instanceof SettingsScreen2);
        Phone.pressAndWait(Phone.DOWN);                   // TCP
        Phone.pressAndWait(Phone.DOWN);                   // HTTP
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.LEFT_SOFT);              // OK
        Phone.waitFor("the settings menu again", Settings::menuShown);
        // The choice is stored on the controller right after OK, but the running session keeps its
        // type until the next login, which the sign-out below forces.
        assertEquals(2, AppController.getInstance().connectionType);

        Phone.pressAndWait(Phone.RIGHT_SOFT);             // home
        Phone.pressAndWait(Phone.RIGHT_SOFT);             // Me > Status > Sign out
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        // Three DOWN presses inside Status reach the Sign out entry, so this count is tied to that
        // menu's item order.
        for (int i = 0; i < 3; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the login screen", () -> Phone.screen() instanceof AccountScreen);
        // Logging in again reads the stored type, so type 2 on the new session shows the setting
        // was carried into the next connection.
        Settings.logIn("h7conn", "secret5");
        assertEquals(2, AppController.getActive().getConnectionType());   // BOSH

        Settings.openMenu();
        Settings.choose(3);                               // Connection
        Phone.pressAndWait(Phone.DOWN);                   // Data traffic
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the traffic page", () -> Phone.screen() instanceof SettingsScreen2);
        // The login and its traffic must already have counted incoming bytes, otherwise the reset
        // check below would pass trivially.
        assertTrue(AppController.getInstance().bytesIn > 0);
        // The start time is saved so the reset can be shown to move it forward or keep it, never
        // earlier.
        long before = AppController.getInstance().startTime;
        Phone.pressAndWait(Phone.LEFT_SOFT);              // Reset...
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);              // Yes
        Phone.waitFor("the traffic page again", () -> Phone.screen() instanceof SettingsScreen2);
        assertTrue(AppController.getInstance().startTime >= before);
        // After the reset only traffic since then counts; the 1024-byte bound allows for stanzas
        // that arrive while the page is shown again.
        assertTrue(AppController.getInstance().bytesIn < 1024);
        Phone.pressAndWait(Phone.RIGHT_SOFT);
        Phone.waitFor("the settings menu again", Settings::menuShown);
    }
}
