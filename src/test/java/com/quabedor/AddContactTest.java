package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.RosterScreen;

/**
 * C2: Options > Add contact (737), the product's network, a user name: the code's checks (244 empty,
 * 245 invalid, 242 already a contact), then the subscription goes out, the notice 858 shows, the
 * other party receives the request and the new contact is in the list (roster push).
 */
class AddContactTest {

    static String dialogText() throws Exception {
        java.lang.reflect.Field f = RosterActionScreen.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(Phone.screen());
    }

    static void login(String user, String password) throws InterruptedException {
        Phone.startToLogin();
        Phone.type(user);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type(password);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen && AppController.getActive() != null);
        Phone.shownNow();
    }

    /** me logs in with the online contact Bea (me + "b", returned), who is selected in the list. */
    static Xmpp loginWithBea(String me) throws Exception {
        Xmpp bea = loginWith(me, "b", "Bea");
        Phone.pressAndWait(Phone.DOWN);
        return bea;
    }

    /** me logs in with the online contact named name (me + suffix, password "pw4" + suffix, returned), shown in the list. */
    static Xmpp loginWith(String me, String suffix, String name) throws Exception {
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + suffix, "pw4" + suffix);
        Xmpp.befriend(me, "pw4" + me, me + suffix, "pw4" + suffix, name, null);
        Xmpp contact = Xmpp.login(me + suffix, "pw4" + suffix);
        contact.send("<presence/>");
        login(me, "pw4" + me);
        Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText(name));
        return contact;
    }

    /** Right soft key on the form, the dialog with the expected text, then back to the form. */
    static void expectNotice(String text) throws Exception {
        Phone.pressAndWait(Phone.RIGHT_SOFT);
        Phone.waitFor("the notice " + text, () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals(text, dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);      // OK
        Phone.waitFor("the form again", () -> Phone.screen() instanceof AccountForm);
    }

    @Test
    void addContactSendsTheRequest() throws Exception {
        String me = "ca" + (System.currentTimeMillis() % 1000000);
        String friend = me + "f";
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(friend, "pw4" + friend);
        Xmpp.register(me + "o", "pw4o");
        Xmpp.befriend(me, "pw4" + me, me + "o", "pw4o", "Olga", null);

        login(me, "pw4" + me);
        try (Xmpp other = Xmpp.login(friend, "pw4" + friend)) {
            other.send("<presence/>");
            Phone.waitFor("the Options menu", () -> ContactListTest.Screen.draw().hasText("Options"));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            Phone.waitFor("the menu open", () -> ContactListTest.Screen.draw().hasText("Add contact"));
            Phone.pressAndWait(Phone.FIRE);           // Add contact, the first item
            Phone.waitFor("the network list", () -> Phone.screen() instanceof AccountForm);
            assertEquals(2, ((AccountForm) Phone.screen()).getMode());
            Phone.pressAndWait(Phone.FIRE);           // the product's network
            Phone.waitFor("the user name field", () -> ((AccountForm) Phone.screen()).getMode() == 3);

            expectNotice(AppController.getString((short) 244));                // empty
            Phone.type("no such name!");
            expectNotice(AppController.getString((short) 245));                // invalid
            Phone.type(me + "o");
            expectNotice(AppController.formatText((short) 242, "Olga"));                // already a contact

            Phone.type(friend);
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.waitFor("the notice 858", () -> Phone.screen() instanceof RosterActionScreen);
            assertEquals(AppController.getString((short) 858), dialogText());
            String got = other.await("type='subscribe'");
            assertTrue(got.contains(me + "@im.example"), got);
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("the contact list with the new contact", () -> Phone.screen() instanceof RosterScreen
                    && ContactListTest.Screen.draw().hasText(friend));
        }
    }
}
