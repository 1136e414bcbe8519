/*
 * Starts the app with the backing services stopped and expects state 12, the connection-failed
 * screen. It then restarts the services and expects Retry to reach the language list.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.LanguageScreen;

/** A1 offline: without the services the first start shows "Connection failed!"; Retry fetches the list. */
class OfflineStartTest {

    private static void services(String command) throws Exception {
        // "stop" kills the process whose pid is in target/run/standin.pid and waits until it is
        // gone; any other argument runs the start script.
        String script = command.equals("stop")
                ? "pid=$(cat target/run/standin.pid) && kill $pid && while kill -0 $pid 2>/dev/null; do sleep 0.1; done; rm -f target/run/standin.pid"
                : "stubs/services.sh start";
        // A non-zero exit from the script fails the test.
        assertEquals(0, new ProcessBuilder("bash", "-c", script).inheritIO().start().waitFor());
    }

    @Test
    void connectionFailedThenRetry() throws Exception {
        services("stop");
        try {
            Phone.start();
            Phone.waitFor("the connection failed screen", () -> AppController.getState() == 12);
        } finally {
            // The services are restarted in finally, so they are running again even when the wait
            // times out.
            services("start");
        }
        Phone.press(Phone.LEFT_SOFT);                     // Retry
        Phone.waitFor("the language list", () -> Phone.screen() instanceof LanguageScreen);
    }
}
