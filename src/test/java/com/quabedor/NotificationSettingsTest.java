package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.Emoticons;
import unnamed.SettingsScreen2;

/**
 * H9: Settings > Notifications > Chat: RIGHT on the volume previews the "chat" sound at the new level, RIGHT on
 * the vibration previews it; OK keeps both, and the next incoming chat plays "chat" at that volume.
 */
class NotificationSettingsTest {

    static Emoticons player() throws Exception {
        Method m = AppController.class.getDeclaredMethod("getPlaybackControl");
        m.setAccessible(true);
        return (Emoticons) m.invoke(AppController.getInstance());
    }

    @Test
    void chatAlertVolumeAndVibration() throws Exception {
        String me = "hd9" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "secret5");
        Xmpp.register(me + "f", "pw5f");
        Xmpp.befriend(me, "secret5", me + "f", "pw5f", "Fred", null);
        Phone.startToLogin();
        Settings.logIn(me, "secret5");
        Settings.openMenu();
        Settings.choose(6);                               // Notifications
        Phone.pressAndWait(Phone.FIRE);                   // Chat
        Phone.waitFor("the chat alerts page", () -> Phone.screen() instanceof SettingsScreen2);
        assertTrue(ContactListTest.Screen.draw().hasText("Vibration"));   // drawn past the focused volume bar
        Phone.pressAndWait(-4);                           // RIGHT on the volume: 6, previewed
        assertEquals(60, player().getVolume());
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(-4);                           // vibration 200 ms
        Phone.pressAndWait(Phone.LEFT_SOFT);              // OK
        Phone.waitFor("the settings menu again", Settings::menuShown);
        assertEquals(60, AppController.getInstance().chatCount);
        assertEquals(200, AppController.getInstance().chatTimeout);

        player().setVolume(-1);
        try (Xmpp other = Xmpp.login(me + "f", "pw5f")) {
            other.send("<message to='" + me + "@im.example' type='chat'><body>ping</body></message>");
            Phone.waitFor("the alert at volume 60", () -> {
                try {
                    return player().getVolume() == 60;
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }
}
