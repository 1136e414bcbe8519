package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.BaseScreen;
import unnamed.InputField;
import unnamed.RosterActionScreen;

/** A2-A4 on the login screen: text entry, a dialog and its answer, pause and resume, exit. */
class ShellTest {

    @Test
    void textEntryDialogPauseAndExit() throws Exception {
        Phone.start();
        Phone.waitFor("the language list", () -> Phone.screen() != null);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the login screen", () -> Phone.screen() instanceof AccountScreen);
        BaseScreen login = Phone.screen();

        // A4: FIRE on the user field opens the text box; OK puts the text into the field.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the text box", () -> Phone.shown() instanceof TextBox);
        ((TextBox) Phone.shown()).setString("alice");
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the login screen again", () -> !(Phone.shown() instanceof TextBox));
        assertEquals("alice", ((InputField) login.getSelectedItem()).getText());

        // A4: logging in without a password shows the code's message 131 in a dialog; OK closes it.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the dialog", () -> Phone.screen() instanceof RosterActionScreen);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the login screen after the dialog", () -> Phone.screen() == login);

        // A4: a timed notice (2 s) that another one replaces takes its timer along: the other one stays its 2 s.
        AppController.getInstance().showError("first", false, false);
        Thread.sleep(1000);
        AppController.getInstance().showError("second", false, false);
        BaseScreen second = Phone.screen();
        Thread.sleep(1500);
        assertSame(second, Phone.screen());
        Phone.waitFor("the login screen after the dialogs", () -> Phone.screen() == login);

        // A3: pause and resume keep the screen and what was typed.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(login, Phone.screen());
        assertTrue(Phone.shown() instanceof javax.microedition.lcdui.Canvas);
        assertEquals("alice", ((InputField) login.getSelectedItem()).getText());

        // A2: the right soft key of the login screen ends the MIDlet.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the end", () -> AppController.getInstance() == null);
        assertNull(AppController.getActiveScreen());
    }
}
