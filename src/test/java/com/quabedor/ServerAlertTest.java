package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.QuabedorClient;
import unnamed.RenderContext;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * F4: the product's services alert the user (POST /alert on the stand-in): as a message to the
 * account, and as a notification IQ to the running resource; each shows its text (showForm 24)
 * until OK, also after My files, whose screen listened to the server's IQs.
 */
class ServerAlertTest {

    /** Asks the services to alert `to`. */
    static void alert(String to, String text) throws Exception {
        post("to=" + URLEncoder.encode(to, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** POST /alert on the stand-in with the form fields given. */
    static void post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.2/alert").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    static void expectAlert(String text) throws Exception {
        Phone.waitFor("the alert " + text, () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals(text, AddContactTest.dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);      // OK
        Phone.waitFor("home again", () -> Phone.screen() instanceof RosterScreen);
    }

    @Test
    void serverAlertsShow() throws Exception {
        String me = "fa" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the home screen drawn", () -> ContactListTest.Screen.draw().hasText("Options"));

        alert(me + "@im.example", "Maintenance tonight at 22:00");
        expectAlert("Maintenance tonight at 22:00");
        alert(me + "@im.example/" + QuabedorClient.clientName, "Your storage is almost full");
        expectAlert("Your storage is almost full");

        // home again from My files (whose list answer the contact list took), an alert IQ still shows
        StoredFilesTest.openMyFiles();
        Phone.pressAndWait(Phone.FIRE);           // All: none stored (381), over the types
        String none = AppController.formatText((short) 381, AppController.getTypeLabel("all"));
        Phone.waitFor("no files", () -> ContactListTest.Screen.draw().hasText(none));
        Phone.waitFor("the types again", () -> Phone.screen() instanceof RenderContext);
        Phone.pressAndWait(Phone.RIGHT_SOFT);     // Back
        Phone.waitFor("home", () -> Phone.screen() instanceof RosterScreen);
        alert(me + "@im.example/" + QuabedorClient.clientName, "Your storage is full");
        expectAlert("Your storage is full");
    }
}
