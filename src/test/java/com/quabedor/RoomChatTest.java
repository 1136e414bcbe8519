package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.ChatScreen;
import unnamed.RosterScreen;

/**
 * E3/E4: Options > Chat rooms > Create private room (436): a name, the password twice, OK; the room
 * is made with that password and joined, its tab shows (Back goes past the form). Another user gets in only with the password;
 * both write in the room; Leave room (51, the last item) sends the user's unavailable presence.
 */
class RoomChatTest {

    @Test
    void createPrivateRoomChatAndLeave() throws Exception {
        String me = "rc" + (System.currentTimeMillis() % 1000000);
        String room = me + "r", muc = room + "@conference.im.example";
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "g", "pw4g");
        AddContactTest.login(me, "pw4" + me);
        RoomChecksTest.roomsMenu(4);                   // Create private room
        Phone.type(room);
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the password form", () -> ContactListTest.Screen.draw().hasText("Confirm password"));
        Phone.type("sesame");
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("sesame");
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the room's tab", () -> Phone.screen() instanceof ChatScreen
                && ContactListTest.Screen.draw().hasText("[" + room + "]"));
        Phone.pressAndWait(Phone.RIGHT_SOFT);          // Back: past the creation form, which made the room
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
        RoomChecksTest.roomsMenu(0);                   // My chat rooms: the room, open
        Phone.waitFor("the room listed", () -> ContactListTest.Screen.draw().hasText(room));
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the room's tab again", () -> Phone.screen() instanceof ChatScreen);

        try (Xmpp guest = Xmpp.login(me + "g", "pw4g")) {
            guest.send("<presence to='" + muc + "/g'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
            assertTrue(guest.await("</presence>").contains("not-authorized"));
            guest.send("<presence to='" + muc + "/g'><x xmlns='http://jabber.org/protocol/muc'>"
                    + "<password>sesame</password></x></presence>");
            guest.await("code='110'");
            guest.send("<message type='groupchat' to='" + muc + "'><body>hi all</body></message>");
            Phone.waitFor("the guest's line", () -> ContactListTest.Screen.draw().hasText("hi all"));

            Phone.type("hello guest");
            assertTrue(guest.await("hello guest").contains("from='" + muc + "/" + me + "'"));

            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.pressAndWait(Phone.UP);               // Leave room
            Phone.pressAndWait(Phone.FIRE);
            assertTrue(guest.await("from='" + muc + "/" + me + "'").contains("unavailable"));
        }
    }
}
