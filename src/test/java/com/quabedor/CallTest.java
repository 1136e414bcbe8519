package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * D8: Call (482) on the contact popup records a voice message for the contact: Start (58), the
 * recording (59) until Stop, the clip to send (state 40: To, Length); Send uploads it as
 * "VM<ms>J.amr" and the contact is told (notice kind voice); the stored clip is the recorded AMR.
 */
class CallTest {

    @Test
    void callRecordsAVoiceMessage() throws Exception {
        String me = "vc" + (System.currentTimeMillis() % 1000000);
        try (Xmpp bea = AddContactTest.loginWithBea(me)) {
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Call"));
            Phone.pressAndWait(Phone.DOWN);           // Buzz (Request location is disabled)
            Phone.pressAndWait(Phone.DOWN);           // Call
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the entry dialog", () -> dialog() == 58);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Start
            Phone.waitFor("the recording", () -> dialog() == 59);
            Thread.sleep(2000);
            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Stop
            Phone.waitFor("the clip to send", () -> ContactListTest.Screen.draw().hasText("To: Bea"));
            assertTrue(ContactListTest.Screen.draw().hasText("Length: 0:02"));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Send

            String notice = bea.await("kind='voice'");
            assertTrue(notice.matches("(?s).*name='VM\\d+J\\.amr'.*"), notice);
            String ref = notice.substring(notice.lastIndexOf("ref='") + 5);
            ref = ref.substring(0, ref.indexOf('\''));
            try (InputStream in = new URL("http://services.im.example/files/" + me + "b@im.example/" + ref).openStream()) {
                java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1;) got.write(b);
                byte[] clip = got.toByteArray();
                assertTrue(new String(clip, 0, 6, "ISO-8859-1").equals("#!AMR\n") && clip.length >= 6 + 100, clip.length + " bytes");
            }
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
        }
    }

    static int dialog() {
        return Phone.screen() instanceof RosterActionScreen ? RosterActionScreen.getMode((RosterActionScreen) Phone.screen()) : -1;
    }
}
