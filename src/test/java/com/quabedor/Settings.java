package com.quabedor;

import unnamed.AppController;
import unnamed.RosterScreen;
import unnamed.SettingsScreen;

/** Log in and open Options > Settings (the settings menu, SettingsScreen 27). */
final class Settings {
    private Settings() {
    }

    static void logIn(String user, String password) throws Exception {
        Phone.type(user);
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.DOWN);
        Phone.type(password);
        Phone.pressAndWait(Phone.LEFT_SOFT);
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen && AppController.getActive() != null);
        Thread.sleep(500);                                // the roster and presences arrive and lay the list out again
    }

    static void startAndLogIn(String user, String password) throws Exception {
        Xmpp.register(user, password);
        Phone.startToLogin();
        logIn(user, password);
    }

    static void openMenu() throws Exception {
        Phone.pressAndWait(Phone.LEFT_SOFT);             // Options
        Phone.pressAndWait(Phone.UP);                    // past Exit
        Phone.pressAndWait(Phone.UP);                    // Settings
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the settings menu", Settings::menuShown);
    }

    static boolean menuShown() {
        return Phone.screen() instanceof SettingsScreen && ((SettingsScreen) Phone.screen()).getMode() == 27;
    }

    /** FIRE on the menu entry with that index (0 communities ... 9 languages, without a camera). */
    static void choose(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE);
    }
}
