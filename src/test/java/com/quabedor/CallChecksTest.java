package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.RenderContext;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * D8 branches: Cancel on the entry dialog (58) goes back to the contact list; Record again (473) on
 * the clip to send drops it and asks to record for the same contact anew (58).
 */
class CallChecksTest {

    @Test
    void cancelAndRecordAgain() throws Exception {
        String me = "vk" + (System.currentTimeMillis() % 1000000);
        try (Xmpp bea = AddContactTest.loginWithBea(me)) {
            call();
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Cancel
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            call();
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Start
            Phone.waitFor("the recording", () -> CallTest.dialog() == 59);
            Thread.sleep(500);
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Stop
            Phone.waitFor("the clip to send", () -> Phone.screen() instanceof RenderContext);
            Phone.pressAndWait(Phone.DOWN);           // Record again
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the entry dialog again", () -> CallTest.dialog() == 58);
        }
    }

    /** The contact popup's Call: the entry dialog for the contact. */
    private static void call() throws InterruptedException {
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Call"));
        Phone.pressAndWait(Phone.DOWN);               // Buzz (Request location is disabled)
        Phone.pressAndWait(Phone.DOWN);               // Call
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the entry dialog", () -> CallTest.dialog() == 58);
    }
}
