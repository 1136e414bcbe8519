package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ChatScreen;
import unnamed.RosterScreen;

/**
 * D1: Chat (the first item of the contact popup) opens the chat screen with the contact's tab;
 * FIRE, a text and OK send it to the contact (who receives it with the chat states of XEP-0085),
 * and the contact's answer appears under the contact's name.
 */
class ChatTest {

    @Test
    void chatWithAContact() throws Exception {
        String me = "ch" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "h", "pw4h");
        Xmpp.befriend(me, "pw4" + me, me + "h", "pw4h", "Hanna", null);
        try (Xmpp hanna = Xmpp.login(me + "h", "pw4h")) {
            hanna.send("<presence/>");
            AddContactTest.login(me, "pw4" + me);
            Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Hanna"));

            Phone.pressAndWait(Phone.DOWN);           // from the group row to the contact
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
            Phone.pressAndWait(Phone.FIRE);           // Chat, the first item
            Phone.waitFor("the chat screen", () -> Phone.screen() instanceof ChatScreen
                    && ContactListTest.Screen.draw().hasText("Hanna"));

            Phone.type("hello Hanna");
            String got = hanna.await("hello Hanna");
            assertTrue(got.contains("type='chat'") || got.contains("type=\"chat\""), got);
            Phone.waitFor("the own line", () -> ContactListTest.Screen.draw().hasText("hello Hanna"));

            hanna.send("<message type='chat' to='" + me + "@im.example'><body>hi there</body>"
                    + "<active xmlns='http://jabber.org/protocol/chatstates'/></message>");
            Phone.waitFor("the answer", () -> ContactListTest.Screen.draw().hasText("hi there"));
            ContactListTest.Screen shown = ContactListTest.Screen.draw();
            assertTrue(shown.isBefore("Hanna", "hi there"), shown.toString());

            // D2: the contact composes
            hanna.send("<message type='chat' to='" + me + "@im.example'>"
                    + "<composing xmlns='http://jabber.org/protocol/chatstates'/></message>");
            String typing = AppController.getString((short) 221, "Hanna");
            Phone.waitFor("is typing", () -> ContactListTest.Screen.draw().hasText(typing));

            // close the conversation (the last item of Options): "gone", back to the contact list
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.pressAndWait(Phone.UP);
            Phone.pressAndWait(Phone.FIRE);
            hanna.await("<gone");
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
        }
    }
}
