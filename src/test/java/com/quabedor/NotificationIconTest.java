package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import unnamed.AppController;

/**
 * F1: while the user is on the contact list, a message and a file notice of the product's services
 * arrive: each is counted by kind, the notification icon shows the kinds in turn, and the Options
 * menu shows "Notifications (2)".
 */
class NotificationIconTest {

    @Test
    void noticesShowInTheIcon() throws Exception {
        String me = "fi" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "b", "pw4b");
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the home screen drawn", () -> ContactListTest.Screen.draw().hasText("Options"));

        try (Xmpp bob = Xmpp.login(me + "b", "pw4b")) {
            bob.send("<message to='" + me + "@im.example'><body>See you at eight</body></message>");
            Phone.waitFor("the message counted", () -> AppController.getCount(1) == 1);
        }
        assertEquals(1, AppController.notificationType);
        ServerAlertTest.post("to=" + me + "@im.example&kind=file&from=" + me + "b@im.example&text=holiday.jpg");
        Phone.waitFor("the file counted", () -> AppController.getCount(6) == 1);
        assertEquals(2, AppController.getUnreadTotal());
        Set<Integer> shown = new HashSet<>();
        Phone.waitFor("the icon showing both kinds", () -> {
            shown.add(AppController.notificationType);
            return shown.contains(1) && shown.contains(6);
        });

        Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
        assertTrue(ContactListTest.Screen.draw().hasText("Notifications (2)"), ContactListTest.Screen.draw().toString());
    }
}
