package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.ChatScreen;

/**
 * E7: a contact makes a group conversation (a room, opened at once) and the product's group service
 * invites the user; the client joins the room and, on the contact list, the conversation opens from
 * the invitation ("Group: <inviter>"); what the user writes reaches the inviter.
 */
class GroupInviteTest {

    @Test
    void joinAGroupConversationFromTheInvitation() throws Exception {
        String me = "gi" + (System.currentTimeMillis() % 1000000);
        try (Xmpp anna = AddContactTest.loginWith(me, "a", "Anna")) {

            String room = me + "a1";
            invite(anna, room, me);
            anna.await(room + "@conference.im.example/" + me + "'");     // the user came into the room

            Phone.waitFor("the conversation", () -> Phone.screen() instanceof ChatScreen
                    && ContactListTest.Screen.draw().hasText("Group: " + me + "a"));
            Phone.type("thanks Anna");
            String got = anna.await("thanks Anna");
            assertTrue(got.contains("type='groupchat'"), got);
        }
    }

    /** Anna opens the group conversation's room and makes me its member: the service invites me. */
    static void invite(Xmpp anna, String room, String me) throws java.io.IOException {
        anna.send("<presence to='" + room + "@conference.im.example/" + me + "a'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        anna.send("<iq type='set' id='open' to='" + room + "@conference.im.example'><query xmlns='http://jabber.org/protocol/muc#owner'>"
                + "<x xmlns='jabber:x:data' type='submit'/></query></iq>");
        anna.await("id='open'");
        anna.send("<iq type='set' id='members' to='services.im.example'><group xmlns='quabedor:groupchat' id='" + room + "'>"
                + "<member jid='" + me + "@im.example'/></group></iq>");
    }
}
