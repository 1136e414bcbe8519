/*
 * Drives the emulated phone to send a file to a contact twice: first from the chat's Options menu,
 * then from the contact popup on the contact list. A second account, logged in over Xmpp, receives
 * both sends. Before the run, the test registers and befriends the two accounts and writes a
 * random 9000-byte file into an emulator filesystem folder named after the user, which the picker
 * then lists as a root. After the first send, the test reads the ref from the file notice and
 * downloads the stored copy to compare its bytes. The second send is only checked by the text
 * Hanna receives and by the return to the contact list.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import unnamed.ChatScreen;
import unnamed.RenderContext;
import unnamed.RosterScreen;

/**
 * G1: chat Options > Send file (753) lists the device's roots (JSR-75), FIRE opens a folder and
 * chooses a file, Send (74) uploads it in 4096-byte parts; the contact is told (notice kind file)
 * and the file is in the contact's store with the same bytes.
 */
class SendFileTest {

    @Test
    void sendAFileToAContact() throws Exception {
        String me = "sf" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "h", "pw4h");
        Xmpp.befriend(me, "pw4" + me, me + "h", "pw4h", "Hanna", null);
        File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + me);
        root.mkdirs();
        byte[] bytes = new byte[9000];                // three parts: 4096, 4096, 808
        // The fixed seed 7 gives the file the same contents on every run, so a failed byte
        // comparison can be repeated.
        new java.util.Random(7).nextBytes(bytes);
        Files.write(new File(root, "notes.bin").toPath(), bytes);
        try (Xmpp hanna = Xmpp.login(me + "h", "pw4h")) {
            hanna.send("<presence/>");
            AddContactTest.login(me, "pw4" + me);
            Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Hanna"));
            // DOWN selects Hanna, the first FIRE opens her popup, and the second FIRE picks its
            // first entry.
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.FIRE);           // Chat
            Phone.waitFor("the chat screen", () -> Phone.screen() instanceof ChatScreen);

            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options: the smileys (2), Send file
            Phone.waitFor("the menu", () -> ContactListTest.Screen.draw().hasText("Send file"));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the roots", () -> Phone.screen() instanceof RenderContext
                    && ContactListTest.Screen.draw().hasText(me + "/"));
            java.util.Enumeration<?> roots = javax.microedition.io.file.FileSystemRegistry.listRoots();
            while (!roots.nextElement().equals(me + "/")) Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the folder", () -> ContactListTest.Screen.draw().hasText("notes.bin"));
            Phone.pressAndWait(Phone.DOWN);           // from ".." to the file
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the send form", () -> ContactListTest.Screen.draw().hasText("File: notes.bin"));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Send

            String notice = hanna.await("kind='file'");
            Phone.waitFor("the chat again", () -> Phone.screen() instanceof ChatScreen);
            // Takes the value of the last ref attribute: +5 skips the five characters ref=' and
            // the next quote ends the value, so "ref='abc' name=..." gives abc.
            String ref = notice.substring(notice.lastIndexOf("ref='") + 5);
            ref = ref.substring(0, ref.indexOf('\''));
            // Fetches the copy kept in the recipient's folder, reads it one byte at a time until
            // read returns -1, and compares all 9000 bytes with what was written.
            try (InputStream in = new URL("http://services.im.example/files/" + me + "h@im.example/" + ref).openStream()) {
                java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1;) got.write(b);
                assertArrayEquals(bytes, got.toByteArray());
            }
            assertTrue(notice.contains("name='notes.bin'"), notice);
            Phone.waitFor("the sent line", () -> ContactListTest.Screen.draw().hasText("File sent: notes.bin"));

            Phone.pressAndWait(Phone.RIGHT_SOFT);     // the contact list: the contact popup's Send file too
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            Phone.pressAndWait(Phone.FIRE);
            for (int i = 0; i < 3; i++) Phone.pressAndWait(Phone.DOWN);   // Buzz, Call, Send file (Request location is off)
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the roots again", () -> Phone.screen() instanceof RenderContext
                    && ContactListTest.Screen.draw().hasText(me + "/"));
            // Repeats the root walk with a fresh enumeration, because the first one was used up as
            // far as the user's folder.
            for (roots = javax.microedition.io.file.FileSystemRegistry.listRoots(); !roots.nextElement().equals(me + "/");) Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the folder again", () -> ContactListTest.Screen.draw().hasText("notes.bin"));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the send form again", () -> ContactListTest.Screen.draw().hasText("File: notes.bin"));
            Phone.pressAndWait(Phone.LEFT_SOFT);
            // This send is confirmed by the chat text Hanna receives, not by a download.
            hanna.await("File from " + me + "@im.example: notes.bin");
            Phone.waitFor("the contact list again", () -> Phone.screen() instanceof RosterScreen);
        }
    }
}
