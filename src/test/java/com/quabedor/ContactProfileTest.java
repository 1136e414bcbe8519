package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.EntryForm;
import unnamed.RosterScreen;

/**
 * C10: a contact stored its own profile on the server (as H5 does); contact popup > View profile
 * (496) fetches it and shows it (EntryForm 5); Back returns to the contact list.
 */
class ContactProfileTest {

    @Test
    void showsTheContactsProfile() throws Exception {
        String me = "cp" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "f", "pw4f");
        Xmpp.befriend(me, "pw4" + me, me + "f", "pw4f", "Fay", null);
        try (Xmpp fay = Xmpp.login(me + "f", "pw4f")) {
            fay.send("<iq type='set' to='services.im.example' id='p'><profile xmlns='quabedor:profile' jid='" + me
                    + "f@im.example'><birth_dayofmonth>3</birth_dayofmonth><birth_month>4</birth_month><birth_year>1990"
                    + "</birth_year><country>iceland</country><nickname>fifi</nickname><status>gone fishing</status></profile></iq>");
            fay.await("id='p'");
        }
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Fay"));
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("View profile"));
        Phone.pressAndWait(Phone.UP);                 // Manage contact, the last item
        Phone.pressAndWait(Phone.UP);                 // View profile
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the profile", () -> Phone.screen() instanceof EntryForm && ContactListTest.Screen.draw().hasText("gone fishing")
                && ContactListTest.Screen.draw().hasText("fifi") && ContactListTest.Screen.draw().hasText("3-April-1990"));
        Phone.pressAndWait(Phone.RIGHT_SOFT);         // Back
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
    }
}
