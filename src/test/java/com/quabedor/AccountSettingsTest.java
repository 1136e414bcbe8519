/*
 * Signs in a new user and walks Settings > Account twice. On the e-mail page, a malformed address
 * is refused and a keypad-typed one is saved. On the profile form, an impossible date is refused
 * and a valid one is saved. A third opening checks the saved nickname. The helpers read the shown
 * dialog's private message field by reflection and dismiss each notice with the left soft key.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.EntryForm;
import unnamed.RosterActionScreen;
import unnamed.SettingsScreen;

/**
 * H4 and H5: Settings > Account > E-mail (check 130, then typed with the keypad and saved: 354) and > Profile (date check 556,
 * then saved on the server: 584, and read back from it when the profile is opened again).
 */
class AccountSettingsTest {

    /**
     * Throws when the shown screen is not a RosterActionScreen, because the field belongs to that
     * class.
     */
    static String dialogText() throws Exception {
        java.lang.reflect.Field f = RosterActionScreen.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(Phone.screen());
    }

    /** Settings > Account (417) popup, entry 0 phone, 1 e-mail, 2 profile. */
    static void account(int entry) throws Exception {
        java.lang.reflect.Field sel = unnamed.BaseScreen.class.getDeclaredField("selectedIndex");
        sel.setAccessible(true);
        // The argument is the step from the kept entry to Account: kept 0 gives choose(1), kept 1
        // gives choose(0). Then DOWN is pressed entry times before FIRE.
        Settings.choose(1 - Math.max(0, sel.getInt(Phone.screen())));  // from the entry the menu kept
        for (int i = 0; i < entry; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
    }

    static void expectDialog(String text) throws Exception {
        // The check uses dialogTextOrNull, so polling while another screen shows yields null and
        // keeps waiting instead of failing. An empty expected text never matches.
        Phone.waitFor("the notice " + text, () -> Phone.screen() instanceof RosterActionScreen && !"".equals(text) && text.equals(dialogTextOrNull()));
        assertEquals(text, dialogText());
        Phone.pressAndWait(Phone.LEFT_SOFT);
    }

    /**
     * Any reflection failure, such as a screen of another class being shown, becomes null.
     */
    static String dialogTextOrNull() {
        try {
            return dialogText();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void emailAndProfileAreSavedOnTheServer() throws Exception {
        Settings.startAndLogIn("hcacct" + System.currentTimeMillis() % 100000, "secret5");
        Settings.openMenu();
        account(1);
        Phone.waitFor("the e-mail page", () -> Phone.screen() instanceof SettingsScreen && ((SettingsScreen) Phone.screen()).getMode() == 21);
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("not-an-address");
        Phone.pressAndWait(Phone.LEFT_SOFT);
        expectDialog("Please enter a valid e-mail address.");
        assertEquals("aj@gm.dk", Phone.typeWithKeys("2 5 1:16 4 6 1 3 5:2"));   // "@" on key 1, as a phone's keypad has it
        Phone.pressAndWait(Phone.LEFT_SOFT);
        expectDialog("Your e-mail address has been saved.");
        Phone.waitFor("the settings menu", Settings::menuShown);

        account(2);
        Phone.waitFor("the profile form", () -> Phone.screen() instanceof EntryForm);
        Phone.type("Out fishing");                            // status
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("Fisher");                                 // nickname
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("31");                                     // day
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("2");                                      // month: 31 February
        Phone.pressAndWait(Phone.DOWN);
        Phone.type("1990");
        Phone.pressAndWait(Phone.LEFT_SOFT);
        expectDialog("Invalid date of birth.");  // the toast
        // UP moves focus from the year back to the month field, so the date is corrected there.
        Phone.pressAndWait(Phone.UP);
        Phone.type("3");                                      // 31 March
        Phone.pressAndWait(Phone.LEFT_SOFT);
        expectDialog("Settings saved.");
        Phone.waitFor("the settings menu", Settings::menuShown);

        account(2);
        Phone.waitFor("the profile form", () -> Phone.screen() instanceof EntryForm);
        // The nickname is read from the form's private nicknameField. On this third opening the
        // value comes from the server, not from the form typed before.
        java.lang.reflect.Field f = EntryForm.class.getDeclaredField("nicknameField");
        f.setAccessible(true);
        assertEquals("Fisher", ((unnamed.InputField) f.get(Phone.screen())).getText());
    }
}
