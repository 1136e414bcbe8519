package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.LanguageScreen;
import unnamed.RosterScreen;

/** H12: Settings > Languages > Deutsch: the pack is fetched and the settings menu is then German. */
class LanguageSettingsTest {

    @Test
    void switchesToGerman() throws Exception {
        Settings.startAndLogIn("h12lang", "secret5");
        Settings.openMenu();
        Phone.pressAndWait(Phone.UP);                     // Languages, the last entry
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the language list", () -> Phone.screen() instanceof LanguageScreen);
        Phone.pressAndWait(Phone.UP);                     // Deutsch
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.LEFT_SOFT);              // OK
        Phone.waitFor("home in German", () -> Phone.screen() instanceof RosterScreen
                && "Einstellungen".equals(AppController.getString((short) 789)));
        Settings.openMenu();
        assertEquals("Einstellungen", AppController.getString((short) 789));
    }
}
