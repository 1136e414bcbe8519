/*
 * Writes a 5000-byte random file named me.png into a new folder of the emulator's file system,
 * signs in, and picks that file through the Me menu's picture browser. The upload is confirmed by
 * polling the services' log under target/run for a line naming the user and the size. The picture
 * is then removed through the same menu, and the log is polled for the removal line.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.RenderContext;
import unnamed.RosterScreen;

/**
 * G3: Me > My picture (788) > Choose picture (452) lists the device's folders; the chosen picture is
 * confirmed (Save, 58) and uploaded as the own picture ("avatar"), which the file service keeps.
 */
class AvatarTest {

    @Test
    void chooseOwnPicture() throws Exception {
        String me = "av" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        // A folder under the emulator's filesystem directory is listed by the browser as a root
        // named after the user, with a trailing slash.
        File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/" + me);
        root.mkdirs();
        byte[] bytes = new byte[5000];
        // The fixed seed makes the bytes the same on each run. Only their count, 5000, is checked
        // in the log.
        new java.util.Random(5).nextBytes(bytes);
        Files.write(new File(root, "me.png").toPath(), bytes);
        AddContactTest.login(me, "pw4" + me);
        Phone.pressAndWait(Phone.RIGHT_SOFT);         // Me
        Phone.waitFor("the Me menu", () -> ContactListTest.Screen.draw().hasText("My picture"));
        for (int i = 0; i < 4; i++) Phone.pressAndWait(Phone.DOWN);   // Profile, My picture
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the submenu", () -> ContactListTest.Screen.draw().hasText("Choose picture"));
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the roots", () -> Phone.screen() instanceof RenderContext
                && ContactListTest.Screen.draw().hasText(me + "/"));
        java.util.Enumeration<?> roots = javax.microedition.io.file.FileSystemRegistry.listRoots();
        while (!roots.nextElement().equals(me + "/")) Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the folder", () -> ContactListTest.Screen.draw().hasText("me.png"));
        // One DOWN before FIRE selects me.png, the row the test expects to follow the first one.
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the picture", () -> ContactListTest.Screen.draw().hasText(AppController.getString((short) 788)));
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Save
        File log = new File("target/run/standin.log");
        // Reading failures count as not yet logged, so polling goes on until the line appears.
        Phone.waitFor("the stored picture", () -> {
            try {
                return new String(Files.readAllBytes(log.toPath())).contains("files: avatar of " + me + "@im.example (5000 bytes)");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
        // The session must survive the upload, with the picture mode left off.
        assertTrue(!AppController.getInstance().avatarMode && AppController.getActive() != null);   // still signed in

        Phone.pressAndWait(Phone.RIGHT_SOFT);         // Me > My picture > Remove picture (430): the service forgets it
        Phone.waitFor("the Me menu", () -> ContactListTest.Screen.draw().hasText("My picture"));
        for (int i = 0; i < 4; i++) Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the submenu", () -> ContactListTest.Screen.draw().hasText(AppController.getString((short) 430)));
        // With a camera, the submenu has one more entry above Remove picture, so two DOWN presses
        // are needed instead of one.
        for (int i = AppController.getInstance().cameraSupported ? 2 : 1; i > 0; i--) Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the picture removed", () -> {
            try {
                return new String(Files.readAllBytes(log.toPath())).contains("files: avatar of " + me + "@im.example removed");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }
}
