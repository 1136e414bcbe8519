package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.BaseScreen;
import unnamed.MediaPlayerHelper;
import unnamed.SettingsScreen2;

/** H6: Settings > Fonts: large lists and menus, medium chats; the settings menu is drawn again in the large font. */
class FontSettingsTest {

    @Test
    void setsBothFontGroups() throws Exception {
        Settings.startAndLogIn("h6fonts", "secret5");
        Settings.openMenu();
        Settings.choose(2);                               // Fonts
        Phone.waitFor("the fonts page", () -> Phone.screen() instanceof SettingsScreen2);
        Phone.pressAndWait(Phone.DOWN);                   // lists and menus: medium
        Phone.pressAndWait(Phone.DOWN);                   // large
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.DOWN);                   // chats and messages: small
        Phone.pressAndWait(Phone.DOWN);                   // medium
        Phone.pressAndWait(Phone.FIRE);
        Phone.pressAndWait(Phone.LEFT_SOFT);              // OK
        Phone.waitFor("the settings menu again", Settings::menuShown);
        assertEquals(3, AppController.getSettings().itemStep);
        assertEquals(2, MediaPlayerHelper.getChatFontSize());
        assertEquals(3, BaseScreen.getFontIndex());
        assertEquals(Font.SIZE_LARGE, MediaPlayerHelper.getFont(BaseScreen.getFontIndex()).getSize());
    }
}
