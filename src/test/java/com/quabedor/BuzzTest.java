package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.BuzzScreen;

/**
 * D5: Buzz on the contact popup opens the buzz screen; Send asks the product's buzz service, which
 * refuses (161) while the contact does not allow buzzes and delivers the buzz (583) once the contact
 * stored allowbuzz=True; a buzz from the contact lands in the notification icon (buzz). Cancel
 * (right key) leaves the buzz screen.
 */
class BuzzTest {
    private static final String ALLOW = "<iq type='set' to='services.im.example' id='p1'><query xmlns='quabedor:preferences'>"
            + "<pref name='allowbuzz'>True</pref></query></iq>";

    @Test
    void buzzAContact() throws Exception {
        String me = "bz" + (System.currentTimeMillis() % 1000000);
        try (Xmpp bea = AddContactTest.loginWithBea(me)) {
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
            Phone.pressAndWait(Phone.DOWN);           // Buzz (Request location is disabled)
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the buzz screen", () -> Phone.screen() instanceof BuzzScreen);
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Cancel leaves the buzz screen
            Phone.waitFor("the contact list", () -> !(Phone.screen() instanceof BuzzScreen));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the buzz screen again", () -> Phone.screen() instanceof BuzzScreen);

            Phone.pressAndWait(Phone.LEFT_SOFT);      // Send, "Let's chat!" checked
            String refused = AppController.formatText((short) 161, "Bea");
            Phone.waitFor("the refusal", () -> ContactListTest.Screen.draw().hasText(refused));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // OK: back to the buzz screen
            Phone.waitFor("the buzz screen", () -> Phone.screen() instanceof BuzzScreen);

            bea.send(ALLOW);
            bea.await("id='p1'");
            Phone.pressAndWait(Phone.LEFT_SOFT);
            String got = bea.await("http://quabedor.com/protocol/buzz");
            assertTrue(got.contains("Let&apos;s chat!") || got.contains("Let's chat!"), got);
            String sent = AppController.formatText((short) 583, "Bea");
            Phone.waitFor("the buzz sent", () -> ContactListTest.Screen.draw().hasText(sent));

            // the other way: Bea buzzes the user, who allowed buzzes (the phone-number path stores it)
            try (Xmpp self = Xmpp.login(me, "pw4" + me)) {
                self.send(ALLOW);
                self.await("id='p1'");
            }
            bea.send("<iq type='set' to='services.im.example' id='b1'><buzz xmlns='quabedor:buzz' to='" + me
                    + "@im.example' type='message'>Read my message!</buzz></iq>");
            bea.await("id='b1'");
            Phone.waitFor("the buzz notification", () -> AppController.notificationType == 2);
            assertEquals(2, AppController.notificationType);
        }
    }
}
