/*
 * Verifies that notifications outlive a session. A message and a file notice are received, and the
 * loaded entries are kept. The user then signs out through the Me menu and logs in again, and the
 * reloaded entries are compared with the kept ones. assertNotSame shows they were rebuilt, while
 * equal text, date, time, file id and size show that what was read back matches what was written.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * F1/F2 kept in RMS: a message and a stored file's notice are written to their records ("NInbx",
 * "NIncomingFile") as they come; after Sign out and a new login the entries are read back from the
 * records (new objects, same text, time and file) and counted again.
 */
class NotificationStoreTest {

    @Test
    void notificationsOutliveTheSession() throws Exception {
        String me = "ns" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "h", "pw4h");
        Xmpp.befriend(me, "pw4" + me, me + "h", "pw4h", "Hanna", null);
        try (Xmpp hanna = Xmpp.login(me + "h", "pw4h")) {
            // The file is uploaded before login and the message is sent after it; the wait covers
            // both counters.
            StoredFilesTest.upload(hanna, me + "@im.example", me + ".png", new byte[3000]);
            AddContactTest.login(me, "pw4" + me);
            hanna.send("<message to='" + me + "@im.example'><body>Kept for later</body></message>");
            Phone.waitFor("both counted", () -> AppController.getCount(1) == 1 && AppController.getCount(6) == 1);
        }
        // Captured before sign-out so they can be compared with the entries read back after the
        // new login.
        AppController message = (AppController) AppController.loadEntries(1, false).elementAt(0);
        // getLinkedFile resolves the kind 6 notice to the stored file entry it names.
        AppController file = AppController.getLinkedFile((AppController) AppController.loadEntries(6, false).elementAt(0));

        Phone.pressAndWait(Phone.RIGHT_SOFT);            // Me > Status > Sign out, Yes
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        // Three DOWN presses reach Sign out in the Status submenu.
        for (int i = 0; i < 3; i++) Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the confirmation", () -> Phone.screen() instanceof RosterActionScreen);
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the login screen", () -> Phone.screen() instanceof AccountScreen);
        // Only the password is typed, so the login relies on the form still holding the user name
        // from the first login.
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("pw4" + me);
        Phone.pressAndWait(Phone.LEFT_SOFT);
        // Also waiting for an active session ensures the records have been loaded before the
        // entries are read.
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen && AppController.getActive() != null);

        AppController kept = (AppController) AppController.loadEntries(1, false).elementAt(0);
        assertNotSame(message, kept);
        assertEquals("Kept for later", kept.content);
        // Date and time are joined into one string, so a mismatch reports both values at once.
        assertEquals(message.date + " " + message.time, kept.date + " " + kept.time);
        AppController keptFile = AppController.getLinkedFile((AppController) AppController.loadEntries(6, false).elementAt(0));
        assertEquals(file.id + " " + file.size, keptFile.id + " " + keptFile.size);
        // The counts are rebuilt from the records and stay at one of each kind.
        assertEquals(1, AppController.getCount(1));
        assertEquals(1, AppController.getCount(6));
    }
}
