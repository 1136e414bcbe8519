package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.QuabedorClient;
import unnamed.RosterActionScreen;

/** B5: an Automatic login runs the connection test; direct failed and HTTP works, it asks (9), and HTTP logs in over BOSH. */
class ConnectionTestTest {

    @Test
    void directFailsThenHttpChosen() throws Exception {
        Xmpp.register("ctuser", "secret5");
        Field host = QuabedorClient.class.getDeclaredField("altHost");
        host.setAccessible(true);
        host.set(null, "127.0.0.9");                      // nothing listens there: the direct connection fails
        Phone.startToLogin();
        Phone.type("ctuser");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("secret5");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the question 9", () -> Phone.screen() instanceof RosterActionScreen
                && RosterActionScreen.getMode((RosterActionScreen) Phone.screen()) == 9);
        Phone.shownNow();
        Phone.pressAndWait(Phone.DOWN);                   // HTTP connection
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the session", () -> AppController.getActive() != null);
        assertEquals(2, AppController.getActive().getConnectionType());
    }
}
