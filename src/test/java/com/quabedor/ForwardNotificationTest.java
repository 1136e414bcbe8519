package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.RosterContactScreen;
import unnamed.RosterScreen2;

/**
 * F3: a message opened from Options > Notifications > Inbox (all) shows its sender and text;
 * Forward lists the other contacts and sends the text to the one checked (581).
 */
class ForwardNotificationTest {

    @Test
    void forwardAMessage() throws Exception {
        String me = "hf" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "b", "pw4b");
        Xmpp.register(me + "c", "pw4c");
        Xmpp.befriend(me, "pw4" + me, me + "c", "pw4c", "Carol", null);
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the home screen drawn", () -> ContactListTest.Screen.draw().hasText("Carol"));

        try (Xmpp bob = Xmpp.login(me + "b", "pw4b"); Xmpp carol = Xmpp.login(me + "c", "pw4c")) {
            carol.send("<presence/>");
            String got = carol.await("from='" + me + "@im.example/");   // the phone's presence: its full address
            int at = got.indexOf("from='" + me + "@im.example/") + 6;
            String phone = got.substring(at, got.indexOf('\'', at));
            bob.send("<message to='" + me + "@im.example'><body>The meeting moved to ten</body></message>");
            Phone.waitFor("the message counted", () -> AppController.getCount(1) == 1);
            // the phone answers a ping after it has handled the message to the end (the contact list asked
            // to show it): only then does the menu open
            carol.send("<iq type='get' id='p1' to='" + phone + "'><ping xmlns='urn:xmpp:ping'/></iq>");
            carol.await("id='p1'");
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            Phone.waitFor("Notifications (1)", () -> ContactListTest.Screen.draw().hasText("Notifications (1)"));
            Phone.pressAndWait(Phone.UP);             // Exit
            Phone.pressAndWait(Phone.UP);             // Settings
            Phone.pressAndWait(Phone.UP);             // Notifications
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.FIRE);           // Inbox (1)
            Phone.waitFor("the centre", () -> Phone.screen() instanceof RosterScreen2);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the message", () -> Phone.screen() instanceof RosterContactScreen);
            String shown = ContactListTest.Screen.draw().toString();
            assertTrue(shown.contains("Message from " + me + "b") && shown.contains("The meeting moved to ten"), shown);

            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            Phone.pressAndWait(Phone.FIRE);           // Forward (Reply is off: the sender is no contact)
            Phone.waitFor("the contacts", () -> ContactListTest.Screen.draw().hasText("Forward to:"));
            assertTrue(ContactListTest.Screen.draw().hasText("Carol"), ContactListTest.Screen.draw().toString());
            Phone.pressAndWait(Phone.FIRE);           // check Carol
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Send
            Phone.waitFor("the notice", () -> Phone.screen() instanceof RosterActionScreen);
            assertEquals("Message forwarded.", AddContactTest.dialogText());
            got = carol.await("The meeting moved to ten");
            assertTrue(got.contains("from='" + me + "@im.example"), got);
        }
    }
}
