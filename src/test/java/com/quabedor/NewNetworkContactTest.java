package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.AppController;
import unnamed.Emoticons;

/**
 * C2 on a network with no account yet: Options > Add contact (737) > Yahoo! asks to add an account
 * (229); No goes back to the networks; Yes opens the network's registration form (SettingsScreen 25), the gateway confirms it
 * (662), and OK leads back to the network list, now with Yahoo! registered.
 */
class NewNetworkContactTest {

    @Test
    void registersTheNetworkFromAddContact() throws Exception {
        String me = "cy" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the server's networks", () -> Emoticons.getDetectedServices() != null);
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
        Phone.pressAndWait(Phone.FIRE);               // Add contact
        Phone.waitFor("the network list", () -> RecommendContactsTest.form(2));
        for (int i = 0; i <= Emoticons.getDetectedServices().indexOf("yahoo"); i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the question", () -> RecommendContactsTest.form(3));
        Phone.pressAndWait(Phone.LEFT_SOFT);          // No: back to the networks, Yahoo! still chosen
        Phone.waitFor("the network list again", () -> RecommendContactsTest.form(2));
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the question again", () -> RecommendContactsTest.form(3));
        Phone.pressAndWait(Phone.RIGHT_SOFT);         // Yes
        Phone.waitFor("the registration form", () -> CommunitiesTest.mode(25));
        Phone.type(me + "y");
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("secret");
        String name = Emoticons.serviceDisplayName("yahoo");
        CommunitiesTest.expect(Phone.LEFT_SOFT, AppController.formatStrings((short) 662, new String[] {name, name}));
        Phone.waitFor("the network list again", () -> Phone.screen() instanceof AccountForm
                && ((AccountForm) Phone.screen()).getMode() == 2 && AppController.getRegisteredServices().contains("yahoo"));
    }
}
