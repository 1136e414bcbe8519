package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.EntryForm;
import unnamed.RosterScreen;
import unnamed.RosterScreen2;

/**
 * C3 through the notification centre: a request that arrives while another screen shows waits in
 * Inbox (Requests); FIRE opens its authorization form (745), whose View profile link shows the
 * sender's profile (C10, EntryForm 5); Back returns to the contact list.
 */
class RequestInboxTest {

    @Test
    void opensARequestFromTheInbox() throws Exception {
        String me = "ci" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "a", "pw4a");
        AddContactTest.login(me, "pw4" + me);
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
        Phone.pressAndWait(Phone.UP);                 // Exit
        Phone.pressAndWait(Phone.UP);                 // Settings
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the settings", () -> !(Phone.screen() instanceof RosterScreen));
        try (Xmpp asker = Xmpp.login(me + "a", "pw4a")) {
            asker.send("<iq type='set' to='services.im.example' id='p'><profile xmlns='quabedor:profile' jid='" + me
                    + "a@im.example'><nickname>ada</nickname><status>say hello</status></profile></iq>");
            asker.await("id='p'");
            asker.send("<presence type='subscribe' to='" + me + "@im.example'/>");
            Phone.waitFor("the request", () -> AppController.getRequestCount() == 1);
        }
        Phone.shownNow();                             // the request's own look at the screen runs first

        Phone.pressAndWait(Phone.RIGHT_SOFT);         // Back: the contact list opens the request that came meanwhile
        Phone.waitFor("the request form", () -> RecommendContactsTest.form(1));
        Phone.pressAndWait(Phone.FIRE);               // View profile, Back: unanswered, it waits in the inbox
        Phone.waitFor("the profile", () -> Phone.screen() instanceof EntryForm);
        Phone.pressAndWait(Phone.RIGHT_SOFT);
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
        for (int i = 0; i < 3; i++) {
            Phone.pressAndWait(Phone.UP);             // Notifications
        }
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.FIRE);               // Inbox
        Phone.waitFor("the inbox", () -> Phone.screen() instanceof RosterScreen2);
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
        Phone.pressAndWait(Phone.FIRE);               // Show
        Phone.pressAndWait(Phone.UP);                 // Requests
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the requests", () -> ContactListTest.Screen.draw().hasText("Inbox (Requests)"));
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the request form", () -> RecommendContactsTest.form(1));
        Phone.pressAndWait(Phone.FIRE);               // View profile
        Phone.waitFor("the profile", () -> Phone.screen() instanceof EntryForm
                && ContactListTest.Screen.draw().hasText("say hello") && ContactListTest.Screen.draw().hasText("ada"));
        Phone.pressAndWait(Phone.RIGHT_SOFT);         // Back
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
    }
}
