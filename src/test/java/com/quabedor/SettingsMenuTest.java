package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.RosterScreen;
import unnamed.SettingsScreen2;

/** H1: Options > Settings opens the settings menu; a page opens from it and Back returns to it, then home. */
class SettingsMenuTest {

    @Test
    void opensPagesAndGoesBack() throws Exception {
        Settings.startAndLogIn("h1menu", "secret5");
        Settings.openMenu();
        Settings.choose(2);                               // Fonts
        Phone.waitFor("the fonts page", () -> Phone.screen() instanceof SettingsScreen2);
        Phone.pressAndWait(Phone.RIGHT_SOFT);             // Cancel
        Phone.waitFor("the settings menu again", Settings::menuShown);
        Phone.pressAndWait(Phone.RIGHT_SOFT);             // Back
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
    }
}
