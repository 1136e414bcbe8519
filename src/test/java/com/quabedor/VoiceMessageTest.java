package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.QuabedorClient;
import unnamed.RenderContext;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * G5: a voice message stored for the user opens from My files > Voice; Listen (445) fetches it from
 * the file service as an in-band stream (open, Base64 chunks in order, close, each answered) and
 * plays it ("Playing", dialog 66) for its length, then the details show again with Play (472). A
 * chunk out of order shows the error dialog 68, whose OK returns to the details. G4: deleting the
 * list's only file leaves for the screen before the list; the empty list shows "There are no" (381).
 */
class VoiceMessageTest {

    @Test
    void voiceMessageIsFetchedAndPlayed() throws Exception {
        String me = "vr" + (System.currentTimeMillis() % 1000000);
        byte[] clip = new byte[6 + 150 * 32];               // 3 s of AMR frames (mode 7), two chunks
        new java.util.Random(5).nextBytes(clip);
        System.arraycopy("#!AMR\n".getBytes("ISO-8859-1"), 0, clip, 0, 6);
        for (int i = 6; i < clip.length; i += 32) clip[i] = 0x3C;
        try (Xmpp bea = AddContactTest.loginWithBea(me)) {
            StoredFilesTest.upload(bea, me + "@im.example", "VM1J.amr", clip, "voice", 3000);
            Phone.waitFor("the notice", () -> AppController.getCount(7) == 1);   // it came before the menu opens
            StoredFilesTest.openMyFiles();
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);           // Voice
            Phone.waitFor("the list", () -> ContactListTest.Screen.draw().hasText("VM1J.amr"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the details", () -> ContactListTest.Screen.draw().hasText("Listen"));
            RenderContext files = (RenderContext) Phone.screen();
            Phone.pressAndWait(Phone.FIRE);           // Listen
            Phone.waitFor("the playback", () -> CallTest.dialog() == 66 && ContactListTest.Screen.draw().hasText("Playing"));
            Field data = RenderContext.class.getDeclaredField("mediaData");
            data.setAccessible(true);
            assertArrayEquals(clip, (byte[]) data.get(files));
            Phone.waitFor("the end", () -> ContactListTest.Screen.draw().hasText("Play") && CallTest.dialog() != 66);

            bea.send("<iq type='set' id='x1' to='" + AppController.getOwnJid() + "/" + QuabedorClient.clientName + "'><data xmlns='http://jabber.org/protocol/ibb'"
                    + " seq='5' sid='x'>AAAA</data></iq>");
            Phone.waitFor("the sequence error", () -> CallTest.dialog() == 68);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // OK: the details, to fetch again
            Phone.waitFor("the details", () -> ContactListTest.Screen.draw().hasText("Listen"));

            // G4: Delete, Yes: the list held this file alone, so the screen before it shows; Voice is empty now (381)
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);           // Delete
            Phone.waitFor("the question", () -> Phone.screen() instanceof RosterActionScreen);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Yes
            Phone.waitFor("deleted", () -> ContactListTest.Screen.draw().hasText("The file has been deleted."));
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);   // the notice closes by itself
            StoredFilesTest.openMyFiles();
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);           // Voice
            String none = AppController.formatText((short) 381, AppController.getTypeLabel("voicemessage"));
            Phone.waitFor("no voice messages", () -> ContactListTest.Screen.draw().hasText(none));
        }
    }
}
