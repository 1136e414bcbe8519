package com.quabedor;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import unnamed.AppController;
import unnamed.BaseScreen;

/** Runs the MIDlet in MicroEmulator's headless runner (one per JVM) and presses its keys. */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;

    private Phone() {
    }

    static void start() {
        Headless.main(new String[] {"--logCallLocation", "false", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", // JSR-75 FileConnection (folders under user.home)
                "--device", "device.PhoneDevice", // the keypad takes an e-mail address by multi-tap
                "com.quabedor.Quabedor", "--propertiesjad", new File("quabedor.jad").getAbsolutePath()});
    }

    static void press(int keyCode) {
        if (!(shown() instanceof javax.microedition.lcdui.TextBox)) {
            sync();     // a text box that just closed leaves the input method first, or it takes the key
        }
        Device device = DeviceFactory.getDevice();
        J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
        for (Object o : device.getButtons()) {
            J2SEButton button = (J2SEButton) o;
            if (button.getKeyCode() == keyCode) {
                input.buttonPressed(button, '\0');
                input.buttonReleased(button, '\0');
                return;
            }
        }
        throw new IllegalArgumentException("no key " + keyCode);
    }

    /** FIRE on the focused field, the text into its text box, and OK. */
    static void type(String text) throws InterruptedException {
        shownNow();     // a screen shown again from a timer puts the canvas back after it: the text box comes after that
        press(FIRE);
        waitFor("the text box", () -> shown() instanceof javax.microedition.lcdui.TextBox);
        ((javax.microedition.lcdui.TextBox) shown()).setString(text);
        press(RIGHT_SOFT);
        waitFor("the screen after the text box", () -> !(shown() instanceof javax.microedition.lcdui.TextBox));
    }

    /**
     * FIRE on the focused field, then the keypad as a phone's user types: "2 5 1:16" is key 2 once,
     * 5 once, 1 sixteen times (multi-tap); returns what the text box holds, after OK.
     */
    static String typeWithKeys(String taps) throws InterruptedException {
        shownNow();
        press(FIRE);
        waitFor("the text box", () -> shown() instanceof javax.microedition.lcdui.TextBox);
        for (String tap : taps.split(" ")) {
            String[] key = tap.split(":");
            for (int i = 0; i < (key.length > 1 ? Integer.parseInt(key[1]) : 1); i++) {
                press('0' + Integer.parseInt(key[0]));
            }
        }
        String text = ((javax.microedition.lcdui.TextBox) shown()).getString();
        press(RIGHT_SOFT);
        waitFor("the screen after the text box", () -> !(shown() instanceof javax.microedition.lcdui.TextBox));
        return text;
    }

    /** Presses the key and waits until the MIDlet has handled it (keys and callSerially run in order). */
    static void pressAndWait(int keyCode) throws InterruptedException {
        press(keyCode);
        sync();
    }

    /** Waits until the MIDlet has handled what is queued (keys, screens shown, callSerially run in order). */
    static void sync() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        javax.microedition.lcdui.Display.getDisplay(Quabedor.getInstance()).callSerially(done::countDown);
        try {
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** From the first start to the login screen in English. */
    static void startToLogin() throws InterruptedException {
        start();
        waitFor("the language list", () -> screen() instanceof unnamed.LanguageScreen);
        shownNow();
        press(LEFT_SOFT);
        waitFor("the login screen", () -> screen() instanceof unnamed.AccountScreen);
        shownNow();
    }

    /** A screen opened from another thread goes on the display a moment later: keys wait for it. */
    static void shownNow() throws InterruptedException {
        Thread.sleep(200);
        sync();
    }

    /** What the phone shows: a Canvas, the text box... */
    static Object shown() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static BaseScreen screen() {
        return AppController.getActiveScreen();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; shown: " + shown() + ", screen: " + screen());
            }
            Thread.sleep(50);
        }
    }
}
