package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ChatScreen;
import unnamed.ContactEntry;
import unnamed.EntryForm;
import unnamed.RosterActionScreen;

/**
 * E5, E6: in a room the user made (Create room, 437), Participants (79) lists the occupants; an
 * occupant's popup adds it as a contact (it is asked to authorize; a second time it is listed, 242, and OK
 * closes the notice), opens its profile and a private chat. Manage (54): Kick, Make member, Make admin
 * and Ban act on the picked participant (Kick on the left key; the kick shows on the room's tab); with
 * no participant left the lists show 190/192/195/196.
 */
class RoomModerationTest {

    static final int LEFT = -3;

    /** Options > Manage > its item i (Kick, Ban, Make member, Make admin). */
    static void manage(int i) throws Exception {
        Phone.waitFor("the room tab", () -> Phone.screen() instanceof ChatScreen && ((ChatScreen) Phone.screen()).getMode() == 1);
        Phone.pressAndWait(Phone.LEFT_SOFT);
        for (int d = 0; d < 3; d++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
        for (int d = 0; d < i; d++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.LEFT_SOFT);
    }

    static String notice() {
        try {
            return AddContactTest.dialogText();
        } catch (Exception e) {
            return null;
        }
    }

    static void join(Xmpp x, String muc, String nick) throws Exception {
        x.send("<presence to='" + muc + "/" + nick + "'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
        x.await("code='110'");
    }

    @Test
    void occupantsAndModeration() throws Exception {
        String me = "rm" + (System.currentTimeMillis() % 1000000);
        String muc = me + "r@conference.im.example";
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "a", "pw4a");
        Xmpp.register(me + "b", "pw4b");
        AddContactTest.login(me, "pw4" + me);
        RoomChecksTest.roomsMenu(3);                   // Create room
        Phone.type(me + "r");
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the room's tab", () -> Phone.screen() instanceof ChatScreen
                && ContactListTest.Screen.draw().hasText("[" + me + "r]"));
        try (Xmpp a = Xmpp.login(me + "a", "pw4a"); Xmpp b = Xmpp.login(me + "b", "pw4b")) {
            a.send("<presence/>");                     // available: the private chat reaches it
            join(a, muc, me + "a");
            Phone.waitFor("the own presence in the room (its menu)", () -> Phone.screen() instanceof ChatScreen
                    && ((ChatScreen) Phone.screen()).getSelectedChat() instanceof ContactEntry
                    && "moderator".equals(((ContactEntry) ((ChatScreen) Phone.screen()).getSelectedChat()).statusIcon));

            for (int i = 0; i < 2; i++) {
                Phone.pressAndWait(Phone.LEFT_SOFT);
                Phone.pressAndWait(Phone.DOWN);
                Phone.pressAndWait(Phone.DOWN);
                Phone.pressAndWait(Phone.FIRE);         // Participants
                Phone.waitFor("the occupants", () -> ContactListTest.Screen.draw().isBefore(me, me + "a"));
                Phone.pressAndWait(Phone.DOWN);         // the other occupant, under the user (a moderator)
                Phone.pressAndWait(Phone.FIRE);
                Phone.pressAndWait(Phone.LEFT_SOFT);        // Add contact: asked once, then listed (242), OK back
                if (i == 0) {
                    a.await("type='subscribe'");
                } else {
                    Phone.waitFor("the notice 242", () -> notice() != null && notice().endsWith(AppController.formatText((short) 242, "")));
                    Phone.pressAndWait(Phone.LEFT_SOFT);
                    Phone.waitFor("the occupants again", () -> Phone.screen() instanceof ChatScreen);
                    Phone.pressAndWait(Phone.FIRE);
                }
            }
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.LEFT_SOFT);        // View profile
            Phone.waitFor("the profile", () -> Phone.screen() instanceof EntryForm
                    && ContactListTest.Screen.draw().hasText(me + "a@im.example"));
            Phone.pressAndWait(Phone.RIGHT_SOFT);       // Back to the occupants
            Phone.waitFor("the occupants again", () -> Phone.screen() instanceof ChatScreen);
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.LEFT_SOFT);        // Chat
            Phone.waitFor("the private tab", () -> ((ChatScreen) Phone.screen()).getMode() == 1);
            Phone.type("psst");
            a.await("psst");
            Phone.pressAndWait(LEFT);                   // the room's tab

            manage(0);                                  // Kick
            Phone.waitFor("the kick list, Kick on the left key", () -> ContactListTest.Screen.draw().hasText(me + "a")
                    && ContactListTest.Screen.draw().hasText("Select a user:") && ContactListTest.Screen.draw().hasText("Kick"));
            Phone.pressAndWait(Phone.LEFT_SOFT);
            a.await("code='307'");
            a.await("</presence>");
            Phone.waitFor("the kick's line on the tab", () -> ContactListTest.Screen.draw().toString().contains("\"" + me + "a was kicked"));
            join(a, muc, me + "a");
            manage(2);                                  // Make member
            Phone.waitFor("the member list", () -> ContactListTest.Screen.draw().hasText(me + "a"));
            Phone.pressAndWait(Phone.FIRE);
            a.await("affiliation='member'");
            manage(3);                                  // Make admin
            Phone.waitFor("the admin list", () -> ContactListTest.Screen.draw().hasText(me + "a"));
            Phone.pressAndWait(Phone.FIRE);
            a.await("affiliation='admin'");
            for (int i = 0; i < 4; i++) {               // the admin is a moderator: no participant left
                manage(i);
                String empty = AppController.getString(new short[] {190, 192, 195, 196}[i]);
                Phone.waitFor(empty, () -> Phone.screen() instanceof RosterActionScreen && empty.equals(notice()));
                Phone.pressAndWait(Phone.LEFT_SOFT);
            }
            join(b, muc, me + "b");
            manage(1);                                  // Ban
            Phone.waitFor("the ban list", () -> ContactListTest.Screen.draw().hasText(me + "b"));
            Phone.pressAndWait(Phone.FIRE);
            assertTrue(b.await("code='301'").contains("outcast"));
        }
    }
}
