/*
 * Opens a chat with an online contact so that a received line is drawn in the small chat font. It
 * then changes both font groups on the Fonts page and reopens the conversation. The recording
 * Graphics from ContactListTest reads the font each text was drawn with. changeFonts checks the
 * stored size indexes and the resolved Font right after OK. The chat is left before the change and
 * entered again through Go to chats, so the old line must be drawn anew in the new size.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.BaseScreen;
import unnamed.ChatScreen;
import unnamed.Emoticons;
import unnamed.RosterScreen;
import unnamed.SettingsScreen2;

/** H6: Settings > Fonts: large lists and menus, medium chats; the settings menu is drawn again in the large font, an open conversation in the medium one. */
class FontSettingsTest {

    @Test
    void setsBothFontGroups() throws Exception {
        Xmpp.register("h6fonts", "secret5");
        Xmpp.register("h6pal", "secret5");
        Xmpp.befriend("h6fonts", "secret5", "h6pal", "secret5", "Pal", null);
        // Pal stays online for the whole test so his chat can be opened and receive a line; the
        // block's end closes his connection.
        try (Xmpp pal = Xmpp.login("h6pal", "secret5")) {
            pal.send("<presence/>");
            Phone.startToLogin();
            Settings.logIn("h6fonts", "secret5");
            Phone.pressAndWait(Phone.DOWN);               // Pal's popup, Chat: a conversation open before the change
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the chat", () -> Phone.screen() instanceof ChatScreen);
            pal.send("<message type='chat' to='h6fonts@im.example'><body>small words</body></message>");
            Phone.waitFor("the line", () -> ContactListTest.Screen.draw().hasText("small words"));
            // Before the change, chat text is drawn in the small size.
            assertEquals(Font.SIZE_SMALL, ContactListTest.Screen.draw().fontOf("small words").getSize());
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            changeFonts();

            Phone.pressAndWait(Phone.RIGHT_SOFT);          // the conversation again, in the medium chat font
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.pressAndWait(Phone.FIRE);                // Go to chats
            Phone.waitFor("the chat", () -> Phone.screen() instanceof ChatScreen);
            // The same earlier line now uses the medium size, so lines kept from before the change
            // follow the new setting.
            assertEquals(Font.SIZE_MEDIUM, ContactListTest.Screen.draw().fontOf("small words").getSize());
        }
    }

    private static void changeFonts() throws Exception {
        Settings.openMenu();
        Settings.choose(2);                               // Fonts
        Phone.waitFor("the fonts page", () -> Phone.screen() instanceof SettingsScreen2);
        // Starting from each group's current choice, two DOWN presses reach the wanted size and
        // FIRE selects it before the next group.
        Phone.pressAndWait(Phone.DOWN);                   // lists and menus: medium
        Phone.pressAndWait(Phone.DOWN);                   // large
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.DOWN);                   // chats and messages: small
        Phone.pressAndWait(Phone.DOWN);                   // medium
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.LEFT_SOFT);              // OK
        Phone.waitFor("the settings menu again", Settings::menuShown);
        // Right after OK, itemStep and getFontIndex both hold 3 and the chat size holds 2;
        // fontForSize turns index 3 into a SIZE_LARGE font.
        assertEquals(3, AppController.getInstance().itemStep);
        assertEquals(2, Emoticons.getChatFontSize());
        assertEquals(3, BaseScreen.getFontIndex());
        assertEquals(Font.SIZE_LARGE, Emoticons.fontForSize(BaseScreen.getFontIndex()).getSize());
    }
}
