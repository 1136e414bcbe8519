package com.quabedor;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.MapImageScreen;

/**
 * G6: a contact's position on the map (MapImageScreen, radius text 349) is fetched from the map
 * service at zoom 10; Up zooms in (11), Down zooms out again, each time a new picture.
 */
class MapZoomTest {

    @Test
    void zoomTheMap() throws Exception {
        String me = "mz" + (System.currentTimeMillis() % 1000000);
        try (Xmpp gina = LocationRequestTest.loginWithGina(me)) {
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Request location"));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);           // Request location
            String asked = gina.await("quabedor:location'/></iq>");
            String client = asked.substring(asked.lastIndexOf("<iq")).replaceAll("(?s).*from='([^']+)'.*", "$1");
            String lat = "48." + me.substring(2) + "1";   // a position of this test's own, to find its maps in the log
            gina.send("<iq type='result' id='loc' to='" + client + "'><query xmlns='quabedor:location'>"
                    + "<lat>" + lat + "</lat><lon>11.5</lon><accuracy>45</accuracy></query></iq>");
            String title = AppController.formatStrings((short) 349, new String[] {"Gina", "50"});
            Phone.waitFor("the map", () -> Phone.screen() instanceof MapImageScreen
                    && ContactListTest.Screen.draw().hasText(title));
            waitForMap(lat, 10);
            Phone.pressAndWait(Phone.UP);             // zoom in
            waitForMap(lat, 11);
            Phone.waitFor("the map again", () -> Phone.screen() instanceof MapImageScreen
                    && ContactListTest.Screen.draw().hasText(title));
            Phone.pressAndWait(Phone.DOWN);           // zoom out
            waitForMap(lat, 10);
        }
    }

    /** The last map the stand-in drew for this position has the zoom. */
    private static void waitForMap(String lat, int zoom) throws InterruptedException {
        Phone.waitFor("the map at zoom " + zoom, () -> {
            String log = log();
            int at = log.lastIndexOf("map " + lat + ",");
            return at != -1 && log.substring(at, log.indexOf('\n', at)).endsWith(" z=" + zoom);
        });
    }

    /** The stand-in's log: it records each map it draws. */
    private static String log() {
        try {
            return new String(Files.readAllBytes(new File("target/run/standin.log").toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
