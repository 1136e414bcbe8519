/*
 * Drives the emulated phone through the notification centre against a live XMPP server: one
 * account sends two messages and a second sends a subscribe request to a freshly registered user.
 * The test then opens the centre from the quick menu, reads and deletes one message, and deletes
 * all requests. Both deletions end in the same Yes dialog, so confirm() wraps that step, and
 * draw() supplies the screen text as a failure message. Every key press is followed by waitFor
 * polling, because the MIDlet changes screens on its own threads.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.RosterContactScreen;
import unnamed.RosterScreen2;

/**
 * F1–F3: two messages wait when a request arrives: the quick menu shows them with counts and opens
 * the notification centre (RosterScreen2) on its messages; one opens (RosterContactScreen) and is
 * deleted after the confirmation; the requests' list deletes the request, which declines it.
 */
class NotificationCentreTest {

    /**
     * Renders the current screen to text; it is used only as the message of assertTrue, so a
     * failed check shows what was on the display.
     */
    static String draw() {
        return ContactListTest.Screen.draw().toString();
    }

    /** Yes on the confirmation, back to the centre. */
    static void confirm(String text) throws Exception {
        // The dialog text is checked only once the confirmation screen is active, since the menu
        // action opens it after the key is handled.
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals(text, AddContactTest.dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);      // Yes
        // Returning only when the centre is back lets callers assert on the stored entries
        // straight after confirm returns.
        Phone.waitFor("the centre again", () -> Phone.screen() instanceof RosterScreen2);
    }

    @Test
    void quickMenuCentreAndDeleting() throws Exception {
        // The clock suffix keeps accounts unique per run, e.g. 1700000123456 % 1000000 = 123456
        // gives "hn123456", so messages left from earlier runs do not add to the counts.
        String me = "hn" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        // The "b" account sends the messages and the "r" account sends the subscribe request.
        Xmpp.register(me + "b", "pw4b");
        Xmpp.register(me + "r", "pw4r");
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the home screen drawn", () -> ContactListTest.Screen.draw().hasText("Options"));

        try (Xmpp bob = Xmpp.login(me + "b", "pw4b"); Xmpp asker = Xmpp.login(me + "r", "pw4r")) {
            bob.send("<message to='" + me + "@im.example'><body>Lunch at noon?</body></message>");
            bob.send("<message to='" + me + "@im.example'><body>Bring the slides</body></message>");
            // Waiting for kind 1 to reach 2 before the request is sent makes the request arrive
            // last.
            Phone.waitFor("two messages counted", () -> AppController.getCount(1) == 2);
            asker.roundTrip("r0");
            asker.send("<presence/>");
            asker.send("<presence type='subscribe' to='" + me + "@im.example'/>");
            // "Requests (1)" shows that the subscribe has been counted, and "Notifications (2)" is
            // checked on the same drawing.
            Phone.waitFor("the quick menu", () -> ContactListTest.Screen.draw().hasText("Requests (1)"));
            assertTrue(ContactListTest.Screen.draw().hasText("Notifications (2)"), draw());

            Phone.pressAndWait(Phone.LEFT_SOFT);      // Select: Notifications (2)
            Phone.waitFor("the messages", () -> Phone.screen() instanceof RosterScreen2);
            assertTrue(ContactListTest.Screen.draw().hasText("Inbox (Messages)"), draw());
            Phone.pressAndWait(Phone.FIRE);           // the first message
            Phone.waitFor("the message", () -> Phone.screen() instanceof RosterContactScreen);
            assertTrue(ContactListTest.Screen.draw().hasText("Lunch at noon?"), draw());
            // Opening the message lowers the unread count from 2 to 1, while both messages stay
            // stored until one is deleted.
            assertEquals(1, AppController.getCount(1)); // read: one unread left
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            Phone.pressAndWait(Phone.UP);             // Delete
            Phone.pressAndWait(Phone.FIRE);
            confirm("Delete this message?");
            // After the delete, only the second message is left among the stored entries of kind
            // 1.
            assertEquals(1, AppController.loadEntries(1, false).size());

            // Options > Show > Requests switches the centre from its messages to its requests.
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            Phone.pressAndWait(Phone.FIRE);           // Show
            Phone.pressAndWait(Phone.UP);             // Requests
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the requests", () -> ContactListTest.Screen.draw().hasText("Inbox (Requests)"));
            assertTrue(ContactListTest.Screen.draw().hasText(me + "r"), draw());
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            Phone.pressAndWait(Phone.UP);             // Delete all
            Phone.pressAndWait(Phone.FIRE);
            confirm("Delete all requests? They will be declined.");
            // Deleting a request declines it, so the test blocks until the asker's session
            // receives an unsubscribed presence.
            asker.await("type='unsubscribed'");
            assertEquals(0, AppController.getRequestCount());
            // The unread total now counts only the second message, which was never opened; the
            // declined request no longer counts.
            assertEquals(1, AppController.getUnreadTotal()); // the second message
        }
    }
}
