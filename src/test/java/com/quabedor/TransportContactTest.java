/*
 * Drives adding a contact through a transport gateway from start to finish. A raw session first
 * registers the account at the gateway at gtalk.im.example and subscribes to it. The phone then
 * logs in, opens Options > Add contact, picks the gateway's network and types an address. The test
 * expects an address without '@' to be refused, and a valid one to reach the phone's list and the
 * server roster as an escaped JID with the gateway's approval.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.AppController;
import unnamed.Emoticons;
import unnamed.RosterScreen;

/**
 * C2 through a transport: registered on Google Talk's gateway, Options > Add contact (737) >
 * Google Talk: an address without '@' is refused (267); a good one goes out as
 * user%host@gtalk.im.example, the gateway approves it and the contact is in the list.
 */
class TransportContactTest {

    @Test
    void addsAContactThroughTheGateway() throws Exception {
        String me = "ct" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        try (Xmpp x = Xmpp.login(me, "pw4" + me)) {      // registered at the gateway, as Settings > Communities does
            x.send("<iq type='set' to='gtalk.im.example' id='g'><query xmlns='jabber:iq:register'><username>" + me
                    + "@gmail.example</username><password>pw</password></query></iq>");
            x.await("id='g'");
            x.send("<presence type='subscribe' to='gtalk.im.example'/>");
            // roundTrip waits for a roster answer, so the server has handled the subscribe before
            // the socket closes at the end of this block.
            x.roundTrip("r");
        }
        AddContactTest.login(me, "pw4" + me);
        // Until the client knows the gateway, the network list can lack its row and the DOWN count
        // below would land elsewhere.
        Phone.waitFor("the gateway known", () -> AppController.getRegisteredServices().contains("gtalk"));
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
        Phone.waitFor("the menu open", () -> ContactListTest.Screen.draw().hasText("Add contact"));
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the network list", () -> Phone.screen() instanceof AccountForm);
        // Presses DOWN one time more than gtalk's index among the detected services; at index 2
        // that is three presses.
        for (int i = 0; i <= Emoticons.getDetectedServices().indexOf("gtalk"); i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);               // Google Talk
        Phone.waitFor("the Google Talk form", () -> ((AccountForm) Phone.screen()).getMode() == 3
                && ContactListTest.Screen.draw().hasText(Emoticons.serviceDisplayName("gtalk")));

        // The address has no '@', so the form must refuse it with text 267.
        Phone.type("nobody");
        AddContactTest.expectNotice(AppController.getString((short) 267));
        Phone.type(me + "pal@gmail.example");
        Phone.pressAndWait(Phone.RIGHT_SOFT);
        Phone.waitFor("the notice 858", () -> AppController.getString((short) 858).equals(CommunitiesTest.dialogText()));
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the contact in the list", () -> Phone.screen() instanceof RosterScreen
                && ContactListTest.Screen.draw().hasText(me + "pal"));
        Phone.waitFor("the gateway's approval on the server", () -> {
            try {
                String roster = RenameContactTest.serverRoster(me, "pw4" + me);
                int at = roster.indexOf("jid='" + me + "pal%gmail.example@gtalk.im.example'");
                // Only this item's tag is checked, from the last "<item" before the JID to the
                // next '>', so another item's subscription cannot satisfy it.
                return at != -1 && roster.substring(roster.lastIndexOf("<item", at), roster.indexOf(">", at))
                        .contains("subscription='to'");
            } catch (Exception e) {
                // A failed roster fetch counts as not yet, so waitFor tries again.
                return false;
            }
        });
    }
}
