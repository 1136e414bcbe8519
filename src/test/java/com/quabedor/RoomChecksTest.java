package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ChatRoomScreen;
import unnamed.RosterActionScreen;

/**
 * The room forms' checks: Create room with no name (193) or a name that is no JID node (203); the
 * private room's password empty (141) or not confirmed (144).
 */
class RoomChecksTest {

    /** Options > Chat rooms > the submenu's item at index n (its separators are skipped by DOWN). */
    static void roomsMenu(int n) throws Exception {
        Phone.waitFor("the Options label", () -> ContactListTest.Screen.draw().hasText("Options"));
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the menu open", () -> ContactListTest.Screen.draw().hasText("Chat rooms"));
        for (int i = 0; i < 4; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the rooms menu", () -> ContactListTest.Screen.draw().hasText("My chat rooms"));
        for (int i = 0; i < n; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the rooms screen", () -> Phone.screen() instanceof ChatRoomScreen);
    }

    /** LEFT on the form, the notice with the text, OK back to the form. */
    static void expectNotice(short id) throws Exception {
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the notice " + id, () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals(AppController.formatText(id, AppController.getString((short) 143)), AddContactTest.dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the form again", () -> Phone.screen() instanceof ChatRoomScreen);
    }

    @Test
    void roomNameAndPasswordChecks() throws Exception {
        String me = "rk" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        AddContactTest.login(me, "pw4" + me);
        roomsMenu(4);                                  // Create private room
        expectNotice((short) 193);
        Phone.type("two words");
        expectNotice((short) 203);
        Phone.type(me + "p");
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the password form", () -> ContactListTest.Screen.draw().hasText("Confirm password"));
        expectNotice((short) 141);
        Phone.type("sesame");
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("sesam");
        expectNotice((short) 144);
    }
}
