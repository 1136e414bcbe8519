package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.Emoticons;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * C7: Me > Status > Away reaches the contact; Invisible, after its notice (76) is confirmed, shows
 * the user offline to the contact, who stays online in the list and whose changes still show. Before that, the contact's
 * details (C4) list its device with its presence.
 */
class StatusTest {

    @Test
    void awayThenInvisible() throws Exception {
        String me = "cs" + (System.currentTimeMillis() % 1000000);
        try (Xmpp bea = AddContactTest.loginWithBea(me); Xmpp own = Xmpp.login(me, "pw4" + me, "watch")) {
            own.send("<presence/>");              // the user's second resource sees the phone's presence
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
            Phone.pressAndWait(Phone.UP);             // Manage contact
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.FIRE);           // Contact details
            Phone.waitFor("the device", () -> Phone.screen() instanceof AccountForm
                    && ContactListTest.Screen.draw().hasText("- test (Online)"));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Cancel
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);

            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Me
            Phone.pressAndWait(Phone.DOWN);           // Status
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.FIRE);           // Away, the first one not current
            bea.await("<show>away</show>");

            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.DOWN);           // from Online past Busy (Away is current)
            Phone.pressAndWait(Phone.DOWN);           // Invisible
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the notice", () -> Phone.screen() instanceof RosterActionScreen);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // OK
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            bea.await("type='unavailable'");
            own.await("type='unavailable'");
            own.await("<presence");               // available again: the server routes Bea's presence to it
            assertSame(Emoticons.serviceIcon("quabedor"), ContactListTest.Screen.draw().iconOf("Bea"), "Bea still online");
            bea.send("<presence type='unavailable'/>");   // and the user still sees Bea's changes
            Phone.waitFor("Bea offline", () -> ContactListTest.Screen.draw().iconOf("Bea") != Emoticons.serviceIcon("quabedor"));
        }
    }
}
