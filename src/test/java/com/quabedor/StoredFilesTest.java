package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.RenderContext;

/**
 * G4: a contact uploads a file for the user (the file service's offer, upload, parts, finish);
 * Options > Notifications > My files (751) > All lists it; FIRE shows its details; Download (446)
 * saves it on the device (same bytes), Forward (450) sends it on to a contact, Delete (439) and its
 * confirmation remove it from the store.
 */
class StoredFilesTest {

    /** From the contact list: Options > Notifications > My files, until its types show. */
    static void openMyFiles() throws InterruptedException {
        Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
        for (int i = 0; i < 5; i++) Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);           // Notifications
        Phone.waitFor("the submenu", () -> ContactListTest.Screen.draw().hasText("My files"));
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);           // My files: the types
        Phone.waitFor("the types", () -> Phone.screen() instanceof RenderContext);
    }

    /** x uploads the bytes for `to` as the client would: in 4096-byte parts. */
    static void upload(Xmpp x, String to, String name, byte[] bytes) throws Exception {
        upload(x, to, name, bytes, "saf", 0);
    }

    /** The same of a kind ("saf", or "voice" with its length in ms). */
    static void upload(Xmpp x, String to, String name, byte[] bytes, String kind, long ms) throws Exception {
        String ns = " xmlns='quabedor:files'";
        x.send("<iq type='set' id='o' to='services.im.example'><offer" + ns + " kind='" + kind + "' name='" + name + "' size='"
                + bytes.length + "' duration='" + ms + "' request='r1'><to jid='" + to + "'/></offer></iq>");
        x.await("id='o'");
        x.send("<iq type='set' id='u' to='services.im.example'><upload" + ns + " kind='saf' request='r1'/></iq>");
        x.await("id='u'");
        for (int i = 0, no = 0; i < bytes.length; i += 4096, no++) {
            byte[] part = java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 4096));
            x.send("<iq type='set' id='p" + no + "' to='services.im.example'><part" + ns + " kind='saf' upload='r1' no='" + no
                    + "'>" + Base64.getEncoder().encodeToString(part) + "</part></iq>");
            x.await("id='p" + no + "'");
        }
        x.send("<iq type='set' id='f' to='services.im.example'><finish" + ns + " kind='saf' upload='r1'/></iq>");
        x.await("id='f'");
    }

    @Test
    void listDownloadForwardDelete() throws Exception {
        String me = "gs" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "h", "pw4h");
        Xmpp.befriend(me, "pw4" + me, me + "h", "pw4h", "Hanna", null);
        byte[] bytes = new byte[5000];
        new java.util.Random(3).nextBytes(bytes);
        try (Xmpp hanna = Xmpp.login(me + "h", "pw4h")) {
            hanna.send("<presence/>");
            upload(hanna, me + "@im.example", me + ".png", bytes);
            AddContactTest.login(me, "pw4" + me);
            Phone.waitFor("the notice", () -> AppController.getCount(6) == 1);   // it came before the menu opens
            openMyFiles();
            Phone.pressAndWait(Phone.FIRE);           // All
            String name = me + ".png";
            Phone.waitFor("the list", () -> ContactListTest.Screen.draw().hasText(name));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the details", () -> ContactListTest.Screen.draw().hasText("File: " + name));
            Phone.pressAndWait(Phone.FIRE);           // Download
            Phone.waitFor("saved", () -> ContactListTest.Screen.draw().hasText("The file has been saved."));
            File saved = null;
            for (File root : new File(System.getProperty("user.home"), ".microemulator/filesystem").listFiles()) {
                if (new File(root, name).exists()) saved = new File(root, name);
            }
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // OK

            Phone.pressAndWait(Phone.FIRE);           // the details again, then Forward
            Phone.waitFor("the details", () -> ContactListTest.Screen.draw().hasText("File: " + name));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the recipients", () -> ContactListTest.Screen.draw().hasText("Hanna"));
            Phone.pressAndWait(Phone.FIRE);           // check Hanna
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Send
            assertTrue(hanna.await("kind='file'").contains(name));
            Phone.waitFor("forwarded", () -> ContactListTest.Screen.draw().hasText("The file has been forwarded."));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // OK

            Phone.pressAndWait(Phone.LEFT_SOFT);      // Delete (28) on the list, confirmed
            Phone.waitFor("the question", () -> ContactListTest.Screen.draw().hasText("Delete the file " + name + "?"));
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("deleted on the server", () -> {
                try {
                    return ((java.net.HttpURLConnection) new java.net.URL("http://services.im.example/files/" + me
                            + "@im.example/" + name).openConnection()).getResponseCode() == 404;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
        }
    }
}
