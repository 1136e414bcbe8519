package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ChatScreen;
import unnamed.RenderContext;
import unnamed.RosterScreen;

/**
 * G2: on a device with a camera (it lists video.snapshot.encodings), the chat's Options > Send photo
 * (481) opens the viewfinder (754); Take photo (89) shows the picture, its name (NIM...) and a
 * caption; Send (74) uploads it and the contact is told of a PNG picture (the camera's default).
 * Settings > Camera (427) lists the camera's picture sizes, and Test camera (677) takes one (387).
 */
class SendPhotoTest {

    @Test
    void takeAndSendAPhoto() throws Exception {
        System.setProperty("video.snapshot.encodings", "encoding=png&width=320&height=240 encoding=png&width=160&height=120");
        String me = "sp" + (System.currentTimeMillis() % 1000000);
        try (Xmpp bea = AddContactTest.loginWithBea(me)) {
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.FIRE);           // Chat
            Phone.waitFor("the chat screen", () -> Phone.screen() instanceof ChatScreen);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options: the smileys (2), Send file, Send photo
            Phone.waitFor("the menu", () -> ContactListTest.Screen.draw().hasText("Send photo"));
            for (int i = 0; i < 3; i++) Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the viewfinder", () -> Phone.screen() instanceof RenderContext
                    && ContactListTest.Screen.draw().hasText("Take photo"));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Take photo
            Phone.waitFor("the preview", () -> ContactListTest.Screen.draw().hasText(AppController.getString((short) 752)));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Send

            String notice = bea.await("kind='file'");
            assertTrue(notice.matches("(?s).*name='NIM\\d+\\.png'.*"), notice);
            String ref = notice.substring(notice.lastIndexOf("ref='") + 5);
            ref = ref.substring(0, ref.indexOf('\''));
            try (InputStream in = new URL("http://services.im.example/files/" + me + "b@im.example/" + ref).openStream()) {
                byte[] head = new byte[8];
                new java.io.DataInputStream(in).readFully(head);
                assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, head);
            }
            Phone.waitFor("the sent notice", () -> ContactListTest.Screen.draw().hasText("The file has been sent."));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // OK
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);

            Settings.openMenu();                      // Settings > Camera: the sizes, Test camera
            Settings.choose(4);
            Phone.waitFor("the camera page", () -> ContactListTest.Screen.draw().hasText("160 x 120"));
            for (int i = 0; i < 3; i++) Phone.pressAndWait(Phone.DOWN);   // past Default and the two sizes
            Phone.pressAndWait(Phone.FIRE);           // Test camera
            Phone.waitFor("the test photo", () -> {
                try {
                    return AddContactTest.dialogText().startsWith("Test photo taken");
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }
}
