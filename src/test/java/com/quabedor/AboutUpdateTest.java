/*
 * Drives the phone through the settings menu: it opens the about page and backs out, then picks
 * the update check, waits for its answer dialog and confirms it. Each menu pick goes through
 * Settings.choose, with an offset computed from the entry the menu kept.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.SettingsScreen2;

/** H10 About (812) opens; H11 Check for updates (429) answers "up to date" (494) from the services. */
class AboutUpdateTest {

    @Test
    void aboutPageAndUpToDate() throws Exception {
        // The clock suffix gives each run a user name it has most likely not used before, e.g. a
        // time ending in 12345 gives hcupd12345.
        Settings.startAndLogIn("hcupd" + System.currentTimeMillis() % 100000, "secret5");
        Settings.openMenu();
        Settings.choose(7);                               // About
        Phone.waitFor("the about page", () -> Phone.screen() instanceof SettingsScreen2);
        Phone.pressAndWait(Phone.RIGHT_SOFT);             // Back
        Phone.waitFor("the settings menu", Settings::menuShown);
        java.lang.reflect.Field sel = unnamed.BaseScreen.class.getDeclaredField("selectedIndex");
        sel.setAccessible(true);
        // The kept index is read by reflection and clamped at 0; after About left it at 7, the
        // argument is 8 - 7 = 1.
        Settings.choose(8 - Math.max(0, sel.getInt(Phone.screen())));   // Check for updates
        Phone.waitFor("the answer", () -> "Your version is up to date.".equals(AccountSettingsTest.dialogTextOrNull()));
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the settings menu", Settings::menuShown);
        assertEquals(27, ((unnamed.SettingsScreen) Phone.screen()).getMode());
    }
}
