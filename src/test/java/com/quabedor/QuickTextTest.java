package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ListScreen;

/**
 * D4: Settings > Quick texts (490): Add (4) and Delete (28, confirmation 683) keep the texts; in the
 * chat's text box Templates (92) lists them (827) and the one picked goes into the text.
 */
class QuickTextTest {

    /** The left soft key (Add, or Options > Add) and a text into the quick text's box. */
    static void add(String text, boolean fromMenu) throws Exception {
        Phone.pressAndWait(Phone.LEFT_SOFT);
        if (fromMenu) {
            Phone.pressAndWait(Phone.FIRE);            // Add, the first item
        }
        Phone.waitFor("the text box", () -> Phone.shown() instanceof TextBox);
        ((TextBox) Phone.shown()).setString(text);
        Phone.press(Phone.RIGHT_SOFT);                 // OK
        Phone.waitFor("the quick text", () -> Phone.screen() instanceof ListScreen
                && !(Phone.shown() instanceof TextBox) && ContactListTest.Screen.draw().hasText(text));
    }

    @Test
    void quickTexts() throws Exception {
        String me = "qt" + (System.currentTimeMillis() % 1000000);
        try (Xmpp hanna = EmoticonTest.logInWithHanna(me)) {
            Settings.openMenu();
            Settings.choose(5);                        // Quick texts
            Phone.waitFor("the quick texts", () -> Phone.screen() instanceof ListScreen);
            add("See you at 8", false);
            add("Running late", true);
            Phone.pressAndWait(Phone.LEFT_SOFT);       // Options
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);            // Delete: the first text
            assertEquals(AppController.getString((short) 683), AddContactTest.dialogText());
            Phone.pressAndWait(Phone.LEFT_SOFT);       // OK
            Phone.waitFor("the list again", () -> Phone.screen() instanceof ListScreen);
            assertFalse(ContactListTest.Screen.draw().hasText("See you at 8"));
            assertEquals(1, AppController.loadItems().size());

            Phone.pressAndWait(Phone.RIGHT_SOFT);      // Back to the settings
            Phone.waitFor("the settings menu", Settings::menuShown);
            Phone.pressAndWait(Phone.RIGHT_SOFT);      // Back to the contacts
            EmoticonTest.openChat();
            Phone.pressAndWait(Phone.FIRE);            // the text box
            Phone.waitFor("the text box", () -> Phone.shown() instanceof TextBox);
            EmoticonTest.command("actionCommand");     // Templates
            Phone.waitFor("the quick texts to pick", () -> Phone.screen() instanceof ListScreen
                    && !(Phone.shown() instanceof TextBox) && ContactListTest.Screen.draw().hasText("Running late"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the text box again", () -> Phone.shown() instanceof TextBox);
            assertEquals("Running late", ((TextBox) Phone.shown()).getString());
            Phone.press(Phone.RIGHT_SOFT);             // OK
            assertTrue(hanna.await("<body>Running late</body>").contains("Running late"));
        }
    }
}
