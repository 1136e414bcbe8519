package com.quabedor;

import unnamed.RosterScreen;
import unnamed.SettingsScreen;

import org.junit.jupiter.api.Test;

/**
 * H3/H4: a page opened over a wait dialog (Account > Phone number, > E-mail) had no settings menu
 * under it; Back made a new menu over the page, whose Back went to the page again, for ever.
 */
class SettingsBackTest {

    @Test
    void backFromThePhoneAndEmailPagesReachesTheContactList() throws Exception {
        Settings.startAndLogIn("hback" + System.currentTimeMillis() % 100000, "secret5");
        for (int entry = 0; entry < 2; entry++) {
            final int mode = entry == 0 ? 24 : 21;
            Settings.openMenu();
            AccountSettingsTest.account(entry);
            Phone.waitFor("the page", () -> Phone.screen() instanceof SettingsScreen && ((SettingsScreen) Phone.screen()).getMode() == mode);
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.waitFor("the settings menu", Settings::menuShown);
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
        }
    }
}
