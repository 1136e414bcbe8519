package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.RosterGroupScreen;

/** C9: Groups > All > Contact group > Send file opens its notice (AccountForm 17); Back returns to the groups screen. */
class GroupPickerBackTest {

    @Test
    void backFromTheAllGroupsFileNotice() throws Exception {
        String me = "cg" + (System.currentTimeMillis() % 1000000);
        try (Xmpp bea = AddContactTest.loginWithBea(me)) {
            Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
            Phone.waitFor("the menu open", () -> ContactListTest.Screen.draw().hasText("Add contact"));
            for (int i = 0; i < 3; i++) {
                Phone.pressAndWait(Phone.DOWN);           // Groups
            }
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the groups screen", () -> Phone.screen() instanceof RosterGroupScreen);
            Phone.pressAndWait(Phone.FIRE);               // All
            Phone.pressAndWait(Phone.DOWN);               // Contact group
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.DOWN);               // from Buzz group (Group chat is off) to Send file
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the notice", () -> RecommendContactsTest.form(17));
            Phone.pressAndWait(Phone.LEFT_SOFT);          // Back
            Phone.waitFor("the groups screen again", () -> Phone.screen() instanceof RosterGroupScreen);
        }
    }
}
