/*
 * Registers carol, logs in through the login screen with the controller's connection type set to
 * 2, then checks that the session kept that type and that both byte counters grew.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;

/** B4: with the HTTP connection type the login runs over BOSH, and the traffic is counted. */
class HttpLoginTest {

    @Test
    void logsInOverHttp() throws Exception {
        Xmpp.register("carol", "secret5");
        Phone.startToLogin();
        // Set after startToLogin and before LEFT_SOFT submits, so the session made at login reads
        // it.
        AppController.getInstance().connectionType = 2;
        Phone.type("carol");
        // Two DOWNs move from the user name to the password field.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("secret5");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the session", () -> AppController.getActive() != null);
        assertEquals(2, AppController.getActive().getConnectionType());
        assertTrue(AppController.getInstance().bytesIn > 0 && AppController.getInstance().bytesOut > 0);
    }
}
