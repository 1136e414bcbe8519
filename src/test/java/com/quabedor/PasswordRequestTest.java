/*
 * Walks from the login screen to the password-request screen and submits three inputs. A number
 * without a country code brings note 147 and a malformed e-mail address brings note 148; after
 * each note the same request screen comes back without a key press. A number with a country code
 * brings dialog 123 and a line in the services log, and OK returns to login. message() reads the
 * shown text by reflection.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.BaseScreen;
import unnamed.RosterActionScreen;

/** B3: login link 137, a number without its country code is refused (147), a good one is sent (123). */
class PasswordRequestTest {

    @Test
    void aNumberIsSentAndTheServersAnswerShown() throws Exception {
        Phone.startToLogin();
        BaseScreen login = Phone.screen();
        for (int i = 0; i < 3; i++) {
            // Three DOWN presses reach the "forgot password?" link.
            Phone.pressAndWait(Phone.DOWN); // new account, password, "forgot password?"
        }
        Phone.press(Phone.FIRE);
        // The request screen is an AccountScreen too, so the identity check against the login
        // screen tells the two apart.
        Phone.waitFor("the request screen", () -> Phone.screen() != login && Phone.screen() instanceof AccountScreen);
        BaseScreen request = Phone.screen();

        Phone.type("01701234");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("note 147", () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals(AppController.getString((short) 147), message());
        // The identity check shows that the note returns to the same request screen object.
        Phone.waitFor("the request screen after the note", () -> Phone.screen() == request);
        Phone.type("ada@");                 // the field takes an e-mail address too: 148 for a wrong one
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("note 148", () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals(AppController.getString((short) 148), message());
        Phone.waitFor("the request screen after the note", () -> Phone.screen() == request);

        // The suffix is time % 10000000, at most seven digits, so the log line can be matched to
        // this run.
        String number = "+49170" + System.currentTimeMillis() % 10000000L;
        Phone.type(number);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("dialog 123", () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals(AppController.getString((short) 123), message());
        // The QB_RUN environment variable overrides the run folder, which defaults to target/run.
        assertTrue(new String(Files.readAllBytes(Paths.get(System.getenv().getOrDefault("QB_RUN", "target/run"),
                "standin.log"))).contains("SMS to " + number));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the login screen", () -> Phone.screen() instanceof AccountScreen && Phone.screen() != request);
    }

    private static String message() throws Exception {
        // getDeclaredField looks only at fields declared on RosterActionScreen itself;
        // setAccessible allows the private field to be read.
        Field f = RosterActionScreen.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(Phone.screen());
    }
}
