package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.ChatScreen;

/**
 * E7: a contact in a room that hides its occupants' JIDs invites the user (the invitation names the
 * inviter by its occupant JID, room/nick); the client joins the room and the conversation opens.
 */
class RoomInviteTest {

    @Test
    void joinARoomFromAContactsInvitation() throws Exception {
        String me = "ri" + (System.currentTimeMillis() % 1000000);
        String muc = me + "r@conference.im.example";
        try (Xmpp anna = AddContactTest.loginWith(me, "a", "Anna")) {
            RoomModerationTest.join(anna, muc, me + "a");
            anna.send("<iq type='set' id='open' to='" + muc + "'><query xmlns='http://jabber.org/protocol/muc#owner'>"
                    + "<x xmlns='jabber:x:data' type='submit'/></query></iq>");
            anna.await("id='open'");
            anna.send("<message to='" + muc + "'><x xmlns='http://jabber.org/protocol/muc#user'><invite to='" + me + "@im.example'/></x></message>");
            anna.await(muc + "/" + me + "'");            // the user came into the room

            Phone.waitFor("the conversation", () -> Phone.screen() instanceof ChatScreen
                    && ContactListTest.Screen.draw().hasText("Group: " + me + "a"));
            Phone.type("hello room");
            assertTrue(anna.await("hello room").contains("type='groupchat'"));
        }
    }
}
