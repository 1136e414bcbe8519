/*
 * Sets up four accounts, befriends two of them, and logs the client in. With the first contact
 * online, the test recommends a contact to him and reads the roster item exchange message he
 * receives. That contact then sends his own exchange suggesting the fourth account. Accepting it
 * is verified on the server roster through a separate login.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.AppController;
import unnamed.RosterScreen;

/**
 * C6: contact popup > Manage contact > Recommend contacts (746): none checked (266), then one
 * checked goes to the contact as a roster item exchange (247); contacts the other side suggests
 * the same way show in Suggested contacts (741), and OK adds them and asks them for authorization.
 */
class RecommendContactsTest {

    /**
     * True only while the current screen is an AccountForm in the given mode. Here 5 is the
     * recommend form and 6 the suggested-contacts form; other tests pass other modes.
     */
    static boolean form(int mode) {
        return Phone.screen() instanceof AccountForm && ((AccountForm) Phone.screen()).getMode() == mode;
    }

    @Test
    void recommendsAndAcceptsSuggestedContacts() throws Exception {
        String me = "cr" + (System.currentTimeMillis() % 1000000);
        // Only the b and c accounts are befriended below; d stays off the roster so it can be
        // suggested.
        for (String u : new String[] {me, me + "b", me + "c", me + "d"}) {
            Xmpp.register(u, "pw4" + u);
        }
        Xmpp.befriend(me, "pw4" + me, me + "b", "pw4" + me + "b", "Bert", null);
        Xmpp.befriend(me, "pw4" + me, me + "c", "pw4" + me + "c", "Carl", null);
        AddContactTest.login(me, "pw4" + me);
        try (Xmpp bert = Xmpp.login(me + "b", "pw4" + me + "b")) {
            bert.send("<presence/>");
            // Waiting for the contact to be available puts him first, where manageContact's single
            // DOWN lands.
            Phone.waitFor("Bert online", () -> AppController.findRosterItem(me + "b@im.example").isQuabedorAvailable());
            RenameContactTest.manageContact(2);           // Bert, online, first: Recommend contacts
            Phone.waitFor("the contacts to recommend", () -> form(5));
            // Pressing right with nothing checked must yield notice 266 and return to the same
            // form.
            CommunitiesTest.expect(Phone.RIGHT_SOFT, AppController.getString((short) 266));
            Phone.waitFor("the form again", () -> form(5));
            Phone.pressAndWait(Phone.FIRE);               // Carl
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.waitFor("the notice 247", () -> AppController.getString((short) 247).equals(CommunitiesTest.dialogText()));
            String got = bert.await("</message>");
            // The message must carry the rosterx namespace and the checked contact's JID; the
            // whole stanza is the failure message.
            assertTrue(got.contains("http://jabber.org/protocol/rosterx") && got.contains("jid='" + me + "c@im.example'"), got);
            Phone.waitFor("the contact list again", () -> Phone.screen() instanceof RosterScreen);

            bert.send("<message to='" + me + "@im.example'><x xmlns='http://jabber.org/protocol/rosterx'>"
                    + "<item action='add' jid='" + me + "d@im.example' name='Dora'/></x></message>");
            // The suggestion appears as "name (jid)" in the mode-6 form.
            Phone.waitFor("the suggested contacts", () -> form(6) && ContactListTest.Screen.draw().hasText("Dora (" + me + "d@im.example)"));
            Phone.pressAndWait(Phone.RIGHT_SOFT);         // OK, Dora checked
            Phone.waitFor("Dora asked on the server", () -> {
                // Each poll logs in afresh, so it reads the server's roster rather than the
                // client's.
                try {
                    return RenameContactTest.serverRoster(me, "pw4" + me).contains("jid='" + me + "d@im.example'");
                } catch (Exception e) {
                    // A failed login or read counts as "not yet", so the poll retries until
                    // waitFor gives up.
                    return false;
                }
            });
        }
    }
}
