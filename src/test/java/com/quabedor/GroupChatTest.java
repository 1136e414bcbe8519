/*
 * Sets up a user with Bert and Cleo in the group Band and Dora outside it, each logged in through
 * member so their caps presence is in place before the phone logs in. The phone is then driven
 * through the menus to open the group chat; each invited member reads the room name from its
 * invitation and joins. The room id taken from the open chat is shared by the later steps: Bert
 * writes into it, Dora's invitation and the leave presence are checked against it. The order of
 * menu presses follows the menus as drawn, so each step waits for the screen it needs.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.ChatScreen;
import unnamed.RosterGroupScreen;

/**
 * D6: Groups > a group > Contact group (830) > Group chat (489): the conversation is a room at
 * conference.im.example; the group's members get the invitation, join, and read what is written;
 * a member's message shows; Invite (50) has another contact invited (none checked: 266);
 * Members (80) lists them; Leave (52) takes the user out of the room.
 */
class GroupChatTest {

    /**
     * Every member uses the password pw4m, which the registrations in the test give them.
     */
    static Xmpp member(String user, String me) throws Exception {
        Xmpp x = Xmpp.login(user, "pw4m");
        // The caps element goes with the member's first presence, so the phone learns the ext
        // list, including groupchat-v1, together with the member's availability.
        x.send("<presence><c xmlns='http://jabber.org/protocol/caps' node='quabedor:caps' ver='1' ext='quabedor-midp groupchat-v1'/></presence>");
        return x;
    }

    @Test
    void groupConversationWithTwoMembers() throws Exception {
        // Millis ending in 042017 give "gc42017", so each run works with new accounts.
        String me = "gc" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        for (String m : new String[] {"b", "c"}) {
            Xmpp.register(me + m, "pw4m");
            Xmpp.befriend(me, "pw4" + me, me + m, "pw4m", m.equals("b") ? "Bert" : "Cleo", "Band");
        }
        // Dora is befriended with no group, so she stays outside Band and can be offered in the
        // invite picker later.
        Xmpp.register(me + "d", "pw4m");
        Xmpp.befriend(me, "pw4" + me, me + "d", "pw4m", "Dora", null);
        // The members are online before the phone logs in, which is why the group later reads Band
        // (2/2); the sessions close when the block ends.
        try (Xmpp bert = member(me + "b", me); Xmpp cleo = member(me + "c", me); Xmpp dora = member(me + "d", me)) {
            AddContactTest.login(me, "pw4" + me);
            Phone.waitFor("the contacts", () -> ContactListTest.Screen.draw().hasText("Cleo"));
            Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
            Phone.waitFor("the menu open", () -> ContactListTest.Screen.draw().hasText("Add contact"));
            Phone.pressAndWait(Phone.DOWN);               // Invite friends
            Phone.pressAndWait(Phone.DOWN);               // View
            Phone.pressAndWait(Phone.DOWN);               // Groups
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the groups screen", () -> Phone.screen() instanceof RosterGroupScreen);
            Phone.waitFor("the group", () -> ContactListTest.Screen.draw().hasText("Band (2/2)"));
            // The groups screen starts on its All row, so one DOWN reaches Band.
            Phone.pressAndWait(Phone.DOWN);               // from All to Band
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the group popup", () -> ContactListTest.Screen.draw().hasText("Contact group"));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);               // Contact group
            Phone.waitFor("its submenu", () -> ContactListTest.Screen.draw().hasText("Group chat"));
            Phone.pressAndWait(Phone.FIRE);               // Group chat
            Phone.waitFor("the conversation", () -> Phone.screen() instanceof ChatScreen
                    && ContactListTest.Screen.draw().hasText("Group: Band"));

            for (Xmpp m : new Xmpp[] {bert, cleo}) {      // the invitation names the room; the member joins
                String got = m.await("</message>");
                assertTrue(got.contains("muc#user") && got.contains("<invite from='" + me + "@im.example"), got);
                String room = got.substring(got.lastIndexOf("from='", got.indexOf("muc#user")) + 6);
                room = room.substring(0, room.indexOf('@'));
                // Each member joins under its own user name as nick, which is what the phone shows
                // as "Bert has joined." and "Cleo has joined.".
                m.send("<presence to='" + room + "@conference.im.example/" + (m == bert ? me + "b" : me + "c")
                        + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
            }
            Phone.waitFor("both joined", () -> ContactListTest.Screen.draw().hasText("Bert has joined.")
                    && ContactListTest.Screen.draw().hasText("Cleo has joined."));
            Phone.type("hello band");
            bert.await("hello band");
            cleo.await("hello band");
            // The room's local part is read from the chat the screen has open, so Bert's message
            // and the later checks use the room the phone really made.
            String room = ((unnamed.RosterGroup) ((ChatScreen) Phone.screen()).getSelectedChat()).groupId;
            bert.send("<message type='groupchat' to='" + room + "@conference.im.example'><body>hi all</body></message>");
            Phone.waitFor("Bert's line", () -> ContactListTest.Screen.draw().hasText("hi all"));

            Phone.pressAndWait(Phone.LEFT_SOFT);          // Options: Send smiley, Send quick text, Invite (50)
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            // Dora must be offered and Bert, already in the room, must not.
            Phone.waitFor("the contacts to invite", () -> ContactListTest.Screen.draw().hasText("Dora")
                    && !ContactListTest.Screen.draw().hasText("Bert"));
            CommunitiesTest.expect(Phone.RIGHT_SOFT, unnamed.AppController.getString((short) 266));   // none checked
            Phone.waitFor("the contacts to invite again", () -> RecommendContactsTest.form(11));
            Phone.pressAndWait(Phone.FIRE);               // check Dora
            Phone.pressAndWait(Phone.RIGHT_SOFT);         // OK: the contact list
            String invited = dora.await("</message>");
            // The invitation to Dora names the room at services.im.example, not at the conference
            // host the members joined.
            assertTrue(invited.contains(room + "@services.im.example") && invited.contains("<invite from='" + me + "@im.example"), invited);
            Phone.pressAndWait(Phone.LEFT_SOFT);          // Options: Go to chats
            Phone.waitFor("the menu", () -> ContactListTest.Screen.draw().hasText("Go to chats"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the conversation", () -> Phone.screen() instanceof ChatScreen);
            Phone.pressAndWait(Phone.LEFT_SOFT);          // Options: ..., Members (80)
            // Three DOWNs from the first item reach the fourth, Members.
            for (int i = 0; i < 3; i++) Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the members", () -> ContactListTest.Screen.draw().hasText("Members")
                    && ContactListTest.Screen.draw().hasText("Bert") && ContactListTest.Screen.draw().hasText("Cleo"));
            // OK leaves for the contact list, so Go to chats is needed once more before Leave.
            Phone.pressAndWait(Phone.RIGHT_SOFT);         // OK: the contact list
            Phone.pressAndWait(Phone.LEFT_SOFT);          // Options: Go to chats
            Phone.waitFor("the menu", () -> ContactListTest.Screen.draw().hasText("Go to chats"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the conversation", () -> Phone.screen() instanceof ChatScreen);
            Phone.pressAndWait(Phone.LEFT_SOFT);
            // UP from the first item wraps round to the last one.
            Phone.pressAndWait(Phone.UP);                 // Leave group chat, the last item
            Phone.pressAndWait(Phone.FIRE);
            String left = bert.await("type='unavailable'");
            // The closing quote after me keeps a nick such as me plus "b" from matching, so only
            // the phone's own leave passes.
            assertTrue(left.contains(room + "@conference.im.example/" + me + "'"), left);
        }
    }
}
