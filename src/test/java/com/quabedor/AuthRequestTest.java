/*
 * Two scripted XMPP clients each ask the phone user for a subscription. The first is accepted, and
 * its own roster query must then show a subscription running to the user. The second is denied, so
 * it must be missing from the list and no request may remain pending. Each client is closed by
 * try-with-resources before the next signs in.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.AppController;
import unnamed.RosterScreen;

/**
 * C3: a subscription request that arrives while the home screen shows opens the authorization
 * form (AccountForm 1, 745): Accept answers subscribed and subscribes back, and the contact is in
 * the list; Deny answers unsubscribed.
 */
class AuthRequestTest {

    @Test
    void acceptAndDenyRequests() throws Exception {
        String me = "cr" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "a", "pw4a");
        Xmpp.register(me + "d", "pw4d");
        AddContactTest.login(me, "pw4" + me);
        // Waiting for the drawn home screen makes the request below arrive while that screen
        // shows.
        Phone.waitFor("the home screen drawn", () -> ContactListTest.Screen.draw().hasText("Options"));

        try (Xmpp asker = Xmpp.login(me + "a", "pw4a")) {
            asker.send("<presence/>");
            // The request goes to the user's bare address on im.example, without a resource.
            asker.send("<presence type='subscribe' to='" + me + "@im.example'/>");
            Phone.waitFor("the request form", () -> Phone.screen() instanceof AccountForm
                    && ((AccountForm) Phone.screen()).getMode() == 1);
            assertEquals(4, AppController.notificationType);
            assertTrue(ContactListTest.Screen.draw().hasText(me + "a@im.example"), ContactListTest.Screen.draw().toString());
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Accept
            asker.await("type='subscribe'");          // the subscription back
            asker.send("<iq type='get' id='q1'><query xmlns='jabber:iq:roster'/></iq>");
            String roster = asker.await("id='q1'");
            // Only the text from the last <iq onward is kept, so subscription values in earlier
            // stanzas received by the client cannot satisfy the check.
            roster = roster.substring(roster.lastIndexOf("<iq"));
            // Either value means the asker now receives the user's presence.
            assertTrue(roster.contains("subscription='to'") || roster.contains("subscription='both'"), roster);
            Phone.waitFor("the new contact in the list", () -> Phone.screen() instanceof RosterScreen
                    && ContactListTest.Screen.draw().hasText(me + "a"));
        }

        try (Xmpp asker = Xmpp.login(me + "d", "pw4d")) {
            asker.roundTrip("r0");                  // a roster-interested, available resource
            asker.send("<presence/>");
            asker.send("<presence type='subscribe' to='" + me + "@im.example'/>");
            Phone.waitFor("the request form", () -> Phone.screen() instanceof AccountForm
                    && ((AccountForm) Phone.screen()).getMode() == 1);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Deny
            asker.await("type='unsubscribed'");
            Phone.waitFor("back home", () -> Phone.screen() instanceof RosterScreen);
            assertTrue(!ContactListTest.Screen.draw().hasText(me + "d"), ContactListTest.Screen.draw().toString());
            // The denied request must not stay counted as pending.
            assertEquals(0, AppController.getRequestCount());
        }
    }
}
