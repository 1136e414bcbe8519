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
        Xmpp.register(me + "b", "pw4b");
        Xmpp.befriend(me, "pw4" + me, me + "b", "pw4b", "Bartholomew Maximilian Longnameson", null);
        try (Xmpp hanna = Xmpp.login(me + "h", "pw4h"); Xmpp bart = Xmpp.login(me + "b", "pw4b")) {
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
            String typing = AppController.formatText((short) 221, "Hanna");
            Phone.waitFor("is typing", () -> ContactListTest.Screen.draw().hasText(typing));

            // close the conversation (the last item of Options): "gone", back to the contact list
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.pressAndWait(Phone.UP);
            Phone.pressAndWait(Phone.FIRE);
            hanna.await("<gone");
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);

            // a message after the last conversation closed: its alert, and its tab when the chat opens again
            NotificationSettingsTest.player().setVolume(-1);
            hanna.send("<message type='chat' to='" + me + "@im.example'><body>once more</body></message>");
            Phone.waitFor("the alert", () -> {
                try {
                    return NotificationSettingsTest.player().getVolume() != -1;
                } catch (Exception e) {
                    return false;
                }
            });
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the message", () -> ContactListTest.Screen.draw().hasText("once more"));

            // a second tab, whose name is too long for the strip: Hanna's tab is drawn before it
            String toMe = "<message type='chat' to='" + me + "@im.example'><body>";
            bart.send(toMe + "from bart</body></message>");
            Phone.waitFor("Bart's tab", () -> AppController.getInstance().getChatScreen().getConversations().size() == 2);
            Phone.pressAndWait(-4);                    // RIGHT
            Phone.waitFor("Bart's line", () -> ContactListTest.Screen.draw().hasText("from bart"));
            assertTrue(ContactListTest.Screen.draw().hasText("Hanna"));

            // E1 Close all with tabs [room, Hanna, Bart] on Hanna's: Hanna's tab stays the one shown
            for (int i = 0; i < 2; i++) {              // close Bart's tab, then Hanna's
                Phone.pressAndWait(Phone.LEFT_SOFT);
                Phone.pressAndWait(Phone.UP);
                Phone.pressAndWait(Phone.FIRE);
            }
            Phone.waitFor("the contact list again", () -> Phone.screen() instanceof RosterScreen);
            RoomChecksTest.roomsMenu(3);               // Create room
            Phone.type(me + "r");
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("the room's tab", () -> Phone.screen() instanceof ChatScreen);
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
            Phone.pressAndWait(Phone.FIRE);
            bart.send(toMe + "bart again</body></message>");
            Phone.waitFor("three tabs", () -> AppController.getInstance().getChatScreen().getConversations().size() == 3);
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            RoomChecksTest.roomsMenu(0);
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);            // Close all
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            hanna.send("<message to='" + me + "@im.example'><body>a note</body></message>");
            Phone.waitFor("the note", () -> AppController.getUnreadTotal() > 0);   // the Options menu made again
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("Go to chats", () -> ContactListTest.Screen.draw().hasText("Go to chats"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the chats", () -> Phone.screen() instanceof ChatScreen);
            assertTrue(!ContactListTest.Screen.draw().hasText("bart again"));
        }
    }
}
