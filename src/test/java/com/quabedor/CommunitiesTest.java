package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.Emoticons;
import unnamed.RosterActionScreen;
import unnamed.SettingsScreen;

/**
 * H2: Settings > Communities (782): the networks the server has gateways for; an account on Google
 * Talk is registered through its gateway (empty user name 141, a name the network refuses 523), the
 * gateway's subscription confirms it (662) and the list marks it (658); then it is unregistered (639).
 */
class CommunitiesTest {

    static boolean mode(int m) {
        return Phone.screen() instanceof SettingsScreen && ((SettingsScreen) Phone.screen()).getMode() == m;
    }

    /** LEFT on the form, the dialog with the expected text, OK. */
    static void expect(int key, String text) throws Exception {
        Phone.pressAndWait(key);
        Phone.waitFor("the dialog " + text, () -> Phone.screen() instanceof RosterActionScreen
                && text.equals(dialogText()));
        Phone.pressAndWait(Phone.LEFT_SOFT);
    }

    static String dialogText() {
        try {
            return AddContactTest.dialogText();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void registersAndUnregistersAtAGateway() throws Exception {
        String me = "hac" + (System.currentTimeMillis() % 1000000);
        Settings.startAndLogIn(me, "pw4" + me);
        Phone.waitFor("the server's networks", () -> Emoticons.getDetectedServices() != null);
        Settings.openMenu();
        Settings.choose(0);                                  // Communities
        Phone.waitFor("the networks", () -> mode(19));
        Settings.choose(Emoticons.getDetectedServices().indexOf("gtalk"));
        Phone.waitFor("the registration form", () -> mode(9));
        Phone.shownNow();                                    // the answer's thread closes the query's alert and builds the form

        expect(Phone.LEFT_SOFT, AppController.formatText((short) 141, AppController.getString((short) 152)));
        Phone.type("nobody");                                 // user name without '@': Google Talk refuses it
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("secret");
        expect(Phone.LEFT_SOFT, AppController.getString((short) 523));
        Phone.waitFor("the form again", () -> mode(9));
        Phone.pressAndWait(Phone.UP);
        Phone.type(me + "@gmail.example");
        String name = Emoticons.serviceDisplayName("gtalk");
        expect(Phone.LEFT_SOFT, AppController.formatStrings((short) 662, new String[] {name, name}));
        Phone.waitFor("the networks, Google Talk registered", () -> mode(19)
                && AppController.getRegisteredServices().contains("gtalk"));

        Phone.pressAndWait(Phone.FIRE);                       // Google Talk again: registered, unregister?
        Phone.waitFor("the question", () -> Phone.screen() instanceof RosterActionScreen
                && dialogText() != null && dialogText().contains(me + "@gmail.example"));
        expect(Phone.LEFT_SOFT, AppController.formatText((short) 639, name));
        Phone.waitFor("the networks", () -> mode(19));
        assertFalse(AppController.getRegisteredServices().contains("gtalk"));
    }
}
