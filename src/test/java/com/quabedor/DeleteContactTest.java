/*
 * Gives a fresh user one contact and deletes it through the contact's Manage contact menu. It then
 * follows the two dialogs: the confirmation naming the contact and the notice after removal.
 * Finally it reads the roster from the server over a separate connection, to check that the
 * deletion reached the server and not only the screen.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * C5: contact popup > Manage contact > Delete (31), confirmation 438 Yes: the contact leaves the
 * list and the server roster; the notice 861 shows.
 */
class DeleteContactTest {

    @Test
    void deleteRemovesFromTheServerRoster() throws Exception {
        String me = "cd" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "g", "pw4g");
        Xmpp.befriend(me, "pw4" + me, me + "g", "pw4g", "Greta", null);
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Greta"));

        RenameContactTest.manageContact(1);           // Delete
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        // The confirmation is built from string 438 with the contact's name, so it must name Greta
        // exactly.
        assertEquals(AppController.formatText((short) 438, "Greta"), AddContactTest.dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Yes
        // The notice replaces the confirmation on the same screen class, so the wait also compares
        // its text.
        Phone.waitFor("the notice", () -> Phone.screen() instanceof RosterActionScreen
                && AppController.getString((short) 861).equals(safeText()));
        Phone.pressAndWait(Phone.LEFT_SOFT);          // OK
        Phone.waitFor("the list without the contact", () -> Phone.screen() instanceof RosterScreen
                && !ContactListTest.Screen.draw().hasText("Greta"));
        // A short pause gives the server time to apply the roster removal before a new connection
        // asks for it.
        Thread.sleep(300);
        String roster = RenameContactTest.serverRoster(me, "pw4" + me);
        assertTrue(!roster.contains(me + "g@"), roster);
    }

    /**
     * Turns any exception from reading the dialog into null, so a wait treats it as not ready yet
     * and polls again.
     */
    static String safeText() {
        try {
            return AddContactTest.dialogText();
        } catch (Exception e) {
            return null;
        }
    }
}
