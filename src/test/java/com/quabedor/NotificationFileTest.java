/*
 * Checks that a stored file's notice reaches the inbox and opens that file's details. A befriended
 * contact uploads a file for the user before the user logs in. The user then opens Options >
 * Notifications > Inbox, opens the row, goes back, opens it again and downloads the file. Each
 * step waits on the screen type or drawn text, because screens change asynchronously.
 */
package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.RosterScreen2;

/**
 * F1/F2: a file notification in the inbox opens the stored file it names (details, Download); Back
 * returns to the inbox.
 */
class NotificationFileTest {

    @Test
    void fileNotificationOpensTheFile() throws Exception {
        String me = "nf" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "h", "pw4h");
        Xmpp.befriend(me, "pw4" + me, me + "h", "pw4h", "Hanna", null);
        try (Xmpp hanna = Xmpp.login(me + "h", "pw4h")) {
            hanna.send("<presence/>");
            // The file is uploaded before login, so the notice comes in when the user signs in;
            // its content is 3000 zero bytes.
            StoredFilesTest.upload(hanna, me + "@im.example", me + ".png", new byte[3000]);
            AddContactTest.login(me, "pw4" + me);
            // Kind 6 reaching 1 shows that the file notice was received and counted.
            Phone.waitFor("the notice", () -> AppController.getCount(6) == 1);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            // Five DOWN presses move from the first Options row to Notifications.
            for (int i = 0; i < 5; i++) Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);           // Notifications
            Phone.waitFor("the submenu", () -> ContactListTest.Screen.draw().hasText("Inbox (1)"));
            Phone.pressAndWait(Phone.FIRE);           // Inbox
            Phone.waitFor("the inbox", () -> Phone.screen() instanceof RosterScreen2);
            Phone.pressAndWait(Phone.FIRE);           // the file's row
            Phone.waitFor("the file", () -> ContactListTest.Screen.draw().hasText("File: " + me + ".png"));
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Back
            Phone.waitFor("the inbox again", () -> Phone.screen() instanceof RosterScreen2);
            // Opening the row a second time shows that the entry survives leaving its details.
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the file again", () -> ContactListTest.Screen.draw().hasText("File: " + me + ".png"));
            Phone.pressAndWait(Phone.FIRE);           // Download
            Phone.waitFor("saved", () -> ContactListTest.Screen.draw().hasText("The file has been saved."));
        }
    }
}
