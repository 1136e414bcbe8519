package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.QuabedorClient;
import unnamed.RenderContext;
import unnamed.RosterScreen;

/** F4: back home from My files (whose screen took the server's IQs), an alert sent as an IQ still shows. */
class AlertAfterFilesTest {

    @Test
    void alertShowsAfterMyFiles() throws Exception {
        String me = "fb" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the home screen drawn", () -> ContactListTest.Screen.draw().hasText("Options"));
        Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
        for (int i = 0; i < 5; i++) Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);           // Notifications
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);           // My files
        Phone.waitFor("the types", () -> Phone.screen() instanceof RenderContext);
        Object types = Phone.screen();
        Phone.pressAndWait(Phone.FIRE);           // All: the list asked for, shown in place of the types
        Phone.waitFor("the list", () -> Phone.screen() instanceof RenderContext && Phone.screen() != types);
        Phone.pressAndWait(Phone.RIGHT_SOFT);     // Back: the types
        Phone.waitFor("the types again", () -> ContactListTest.Screen.draw().hasText("Voice messages"));
        Phone.pressAndWait(Phone.RIGHT_SOFT);     // Back
        Phone.waitFor("home", () -> Phone.screen() instanceof RosterScreen);
        ServerAlertTest.alert(me + "@im.example/" + QuabedorClient.clientName, "Your storage is almost full");
        ServerAlertTest.expectAlert("Your storage is almost full");
    }
}
