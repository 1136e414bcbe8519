package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.Emoticons;
import unnamed.LanguageScreen;

/** A1: the first start fetches the languages, the chosen pack, then shows the login screen. */
class StartTest {

    @Test
    void firstStartAsksForTheLanguageThenShowsTheLoginScreenInIt() throws Exception {
        Phone.start();
        Phone.waitFor("the language list", () -> Phone.screen() instanceof LanguageScreen);
        assertEquals(2, Emoticons.languages.size());
        assertEquals("Deutsch", ((String[]) Emoticons.languages.elementAt(0))[0]);
        assertEquals("English", ((String[]) Emoticons.languages.elementAt(1))[0]);

        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the login screen", () -> Phone.screen() instanceof AccountScreen);
        assertEquals("Anmelden", AppController.getString((short) 722));
        assertEquals("de", AppController.getLanguage());

        // A later start finds the pack kept in RMS and goes straight to the login screen.
        AppController.releaseAll();
        AppController later = new AppController((Quabedor) Quabedor.getInstance());
        assertTrue(AppController.hasLanguagePack());
        later.start();
        Phone.waitFor("the login screen again", () -> Phone.screen() instanceof AccountScreen);
        assertEquals("Benutzername", AppController.getString((short) 152));
    }
}
