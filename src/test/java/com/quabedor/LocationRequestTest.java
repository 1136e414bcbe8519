package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.MapImageScreen;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * C11: Request location (97, 475) in the popup of a contact whose client has the GPS capability
 * (gps-v1 in its caps) asks that client; its answer shows on the map (MapImageScreen, 349); an
 * error answer shows 295 with the error's text.
 */
class LocationRequestTest {

    @Test
    void requestALocation() throws Exception {
        String me = "lr" + (System.currentTimeMillis() % 1000000);
        try (Xmpp gina = loginWithGina(me)) {
            String asked = request(gina);
            assertTrue(asked.contains("to='" + me + "g@im.example/test'"), asked);
            String client = asked.replaceAll("(?s).*from='([^']+)'.*", "$1");
            gina.send("<iq type='result' id='loc' to='" + client + "'><query xmlns='quabedor:location'>"
                    + "<lat>52.52</lat><lon>13.405</lon><accuracy>45</accuracy></query></iq>");
            String title = AppController.formatStrings((short) 349, new String[] {"Gina", "50"});
            Phone.waitFor("the map", () -> Phone.screen() instanceof MapImageScreen
                    && ContactListTest.Screen.draw().hasText(title));

            Phone.pressAndWait(Phone.RIGHT_SOFT);     // Back
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            request(gina);
            gina.send("<iq type='error' id='loc' to='" + client + "'><error type='cancel'><not-allowed "
                    + "xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/><text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>"
                    + "Location sharing is off</text></error></iq>");
            Phone.waitFor("the error", () -> Phone.screen() instanceof RosterActionScreen
                    && !AppController.formatText((short) 398, "Gina").equals(dialogText()));
            assertEquals(AppController.formatText((short) 295, "Location sharing is off"), dialogText());
        }
    }

    /** FIRE on the contact, Request location (the second item): the request the contact's client gets. */
    private static String request(Xmpp gina) throws Exception {
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Request location"));
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        String got = gina.await("quabedor:location'/></iq>");
        return got.substring(got.lastIndexOf("<iq"));
    }

    private static String dialogText() {
        try {
            return AddContactTest.dialogText();
        } catch (Exception e) {
            return null;
        }
    }

    /** me logs in with the contact Gina (me + "g"), whose client tells it can give its position (gps-v1); she is selected. */
    static Xmpp loginWithGina(String me) throws Exception {
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "g", "pw4g");
        Xmpp.befriend(me, "pw4" + me, me + "g", "pw4g", "Gina", null);
        Xmpp gina = Xmpp.login(me + "g", "pw4g");
        gina.send("<presence><c xmlns='http://jabber.org/protocol/caps' node='quabedor:caps' ver='1' ext='gps-v1'/></presence>");
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Gina"));
        Phone.pressAndWait(Phone.DOWN);
        return gina;
    }
}
