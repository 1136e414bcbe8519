/*
 * Logs in through the login screen, then restarts the server in a shell. It expects the session to
 * drop and later come back without any key press.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.AppController;

/** B6: when the server goes away and comes back, the client logs in again by itself. */
class ReconnectTest {

    @Test
    void reconnectsAfterTheServerRestarts() throws Exception {
        Xmpp.register("dave", "secret5");
        Phone.startToLogin();
        Phone.type("dave");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("secret5");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the session", () -> AppController.getActive() != null);

        // The script kills the server by its pid file and polls with kill -0 until the process
        // exits, so the start never races the old process.
        Process restart = new ProcessBuilder("bash", "-c",
                "pid=$(cat target/run/prosody.pid) && kill $pid && while kill -0 $pid 2>/dev/null; do sleep 0.1; done"
                        + " && stubs/services.sh start").inheritIO().start();
        // The drop is awaited while the restart runs; the exit code is checked only afterwards.
        Phone.waitFor("the drop", () -> AppController.getActive() == null);
        assertEquals(0, restart.waitFor());
        Phone.waitFor("the session again", () -> AppController.getActive() != null);
    }
}
