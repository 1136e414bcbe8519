/*
 * Drives the phone client end to end against a live XMPP server, with helper accounts acting
 * through raw stanzas. A contact uploads a stored file and then sends a group invitation, so the
 * home screen's quick menu offers both entries. A third account's subscription request is then
 * opened through the requests list and accepted. Each step waits on the screen before pressing,
 * because key presses only make sense on the expected screen.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.RosterScreen;
import unnamed.RosterScreen2;

/**
 * F1/F2: a stored file's notice waits when a group conversation's invitation comes: the quick menu
 * offers the conversation (Active chats) and Files (1), which opens the file at once. A request
 * opened from the centre's requests and accepted leaves that list.
 */
class QuickMenuTest {

    @Test
    void quickMenuItemsOpen() throws Exception {
        // The suffix is the clock modulo 1,000,000, e.g. 1712345678901 gives "qm678901", so reruns
        // register fresh accounts.
        String me = "qm" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "a", "pw4a");
        Xmpp.register(me + "r", "pw4r");
        // Anna is on the roster before login, so the test can wait for her row.
        Xmpp.befriend(me, "pw4" + me, me + "a", "pw4a", "Anna", null);
        try (Xmpp anna = Xmpp.login(me + "a", "pw4a"); Xmpp asker = Xmpp.login(me + "r", "pw4r")) {
            anna.send("<presence/>");
            // The upload happens before the client logs in, so its notice is already waiting when
            // the session starts.
            StoredFilesTest.upload(anna, me + "@im.example", me + ".png", new byte[3000]);
            AddContactTest.login(me, "pw4" + me);
            Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Anna"));

            String room = me + "a1";
            GroupInviteTest.invite(anna, room, me);
            // Both labels must be drawn at once, proving the menu offers the conversation and the
            // file together.
            Phone.waitFor("the quick menu", () -> ContactListTest.Screen.draw().hasText("Active chats")
                    && ContactListTest.Screen.draw().hasText("Files (1)"));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Files (1)
            Phone.waitFor("the file", () -> ContactListTest.Screen.draw().hasText("File: " + me + ".png"));
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Back
            // Back must land on the home screen, so the next quick menu starts from there.
            Phone.waitFor("home", () -> Phone.screen() instanceof RosterScreen);

            asker.roundTrip("r0");
            asker.send("<presence/>");
            asker.send("<presence type='subscribe' to='" + me + "@im.example'/>");
            Phone.waitFor("the quick menu", () -> ContactListTest.Screen.draw().hasText("Requests (1)"));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Requests (1): the centre's requests
            Phone.waitFor("the requests", () -> ContactListTest.Screen.draw().hasText("Inbox (Requests)"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the request form", () -> Phone.screen() instanceof AccountForm);
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Accept
            // The pattern includes the closing quote, so it matches a subscribe request back to
            // the asker and not "type='subscribed'".
            asker.await("type='subscribe'");
            Phone.waitFor("the requests again", () -> Phone.screen() instanceof RosterScreen2);
            // The drawn screen is the failure message, showing what the list still held.
            assertTrue(!ContactListTest.Screen.draw().hasText(me + "r"), ContactListTest.Screen.draw().toString());
        }
    }
}
