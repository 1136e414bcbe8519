/*
 * Logs in first with a wrong password and expects a fresh login screen and no session, then logs
 * in with the right one while a second session of the same user watches for the phone's presence.
 * The status chosen on the form must arrive there as away, sent from the phone's own resource.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.BaseScreen;

/** B2: a wrong password brings the login screen back; the right one logs in with the chosen status. */
class LoginTest {

    @Test
    void wrongPasswordThenLoginAsAway() throws Exception {
        Xmpp.register("bob", "secret5");
        Phone.startToLogin();
        BaseScreen login = Phone.screen();
        Phone.type("bob");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("wrong");
        Phone.press(Phone.LEFT_SOFT);
        // A new AccountScreen instance, not the one captured before, shows the error was handled
        // and the form drawn again.
        Phone.waitFor("the login screen with the error", () -> Phone.screen() instanceof AccountScreen && Phone.screen() != login);
        assertNull(AppController.getActive());

        // A second session of bob sees the presence the phone sends once logged in.
        try (Xmpp other = Xmpp.login("bob", "secret5")) {
            other.send("<presence/>");
            other.await("<presence");
            Phone.type("bob");
            Phone.press(Phone.DOWN);
            Phone.press(Phone.DOWN);
            Phone.type("secret5");
            // Three DOWNs past the password reach the status choice and FIRE picks the one that
            // must show as away.
            Phone.press(Phone.DOWN);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor("the session", () -> AppController.getActive() != null);
            String seen = other.await("<show>away</show>");
            // The from address proves the away presence came from the phone's resource and not
            // from the watching session.
            assertTrue(seen.contains("from='bob@im.example/Quabedor_MIDP"), seen);
            assertNotSame(login, Phone.screen());
        }
    }
}
