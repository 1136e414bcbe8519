package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.RosterScreen;

/**
 * C4: contact popup (FIRE) > Manage contact > Details (740): a new name, Save; the server roster
 * holds it and the list shows it.
 */
class RenameContactTest {

    /** From the home screen: FIRE on the first contact, Manage contact (the last item), then the submenu item. */
    static void manageContact(int downs) throws InterruptedException {
        Phone.pressAndWait(Phone.DOWN);               // from the group row to the contact
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
        Phone.pressAndWait(Phone.UP);                 // the last item
        Phone.pressAndWait(Phone.FIRE);
        for (int i = 0; i < downs; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
    }

    static String serverRoster(String user, String password) throws Exception {
        try (Xmpp x = Xmpp.login(user, password)) {
            x.send("<iq type='get' id='q'><query xmlns='jabber:iq:roster'/></iq>");
            String all = x.await("id='q'");
            return all.substring(all.lastIndexOf("<iq"));
        }
    }

    @Test
    void renameIsStoredAndShown() throws Exception {
        String me = "cn" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "f", "pw4f");
        Xmpp.befriend(me, "pw4" + me, me + "f", "pw4f", "Fritz", null);
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Fritz"));

        manageContact(0);                             // Details
        Phone.waitFor("the details form", () -> Phone.screen() instanceof AccountForm
                && ((AccountForm) Phone.screen()).getMode() == 4);
        Phone.type("Fred");
        Phone.pressAndWait(Phone.RIGHT_SOFT);         // Save
        Phone.waitFor("the new name in the list", () -> Phone.screen() instanceof RosterScreen
                && ContactListTest.Screen.draw().hasText("Fred") && !ContactListTest.Screen.draw().hasText("Fritz"));
        Thread.sleep(300);
        String roster = serverRoster(me, "pw4" + me);
        assertTrue(roster.contains("name='Fred'"), roster);
    }
}
