package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.AccountScreen;
import unnamed.AppController;
import unnamed.BaseScreen;
import unnamed.Component;
import unnamed.InputField;
import unnamed.WrappedText;

/**
 * B1: login screen, link 127 "new account", captcha from the stand-in, user, password,
 * confirmation and code (typed on the keys into the code entry bar), Register. A wrong code shows
 * 834, a taken name 517, and good input creates the account on Prosody.
 */
class RegisterTest {
    private static final int RIGHT = -4;
    private static final String[] KEYS = {"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    private static final Path LOG = Paths.get(System.getenv().getOrDefault("QB_RUN", "target/run"), "standin.log");

    @Test
    void wrongCodeTakenNameThenANewAccount() throws Exception {
        String stamp = Long.toString(System.currentTimeMillis() % 1000000000L, 36);
        String taken = "taken" + stamp;
        String user = "new" + stamp;
        Xmpp.register(taken, "other99");

        Phone.startToLogin();
        Phone.press(Phone.DOWN); // the link "new account"
        BaseScreen login = Phone.screen();
        Phone.press(Phone.FIRE);
        BaseScreen form = waitForRegisterScreen(login);

        fill(user, "secret1", "secret1", "22222"); // (one code in 31^5 is 22222)
        assertEquals(AppController.getString((short) 834), waitForNotice(form));

        form = Phone.screen();
        fill(taken, "secret1", "secret1", captchaCode());
        assertEquals(AppController.getString((short) 517), waitForNotice(form));

        fill(user, "secret1", "secret1", captchaCode());
        Phone.waitFor("the account", () -> log().contains("account " + user + ": created"));
        // The client took the answer as success: it kept the new account as its login profile.
        Phone.waitFor("the saved profile", () -> AppController.loadProfile() != null
                && user.equals(AppController.loadProfile().accountName));
        Xmpp.login(user, "secret1").close(); // the server knows the new account and its password
        Phone.waitFor("the new account's session", () -> AppController.getActive() != null);
    }

    /** Fills the register form from its top and presses Register (LEFT). */
    private static void fill(String name, String password, String confirmation, String code) throws Exception {
        BaseScreen form = Phone.screen();
        Object nameField = ((Object[]) field(BaseScreen.class, "items").get(form))[0];
        for (int i = 0; i < 20 && form.getSelectedItem() != nameField; i++) {
            Phone.pressAndWait(Phone.UP);
        }
        for (String text : new String[] {name, password, confirmation}) {
            Phone.type(text);
            Phone.press(Phone.DOWN);
        }
        Object codeField = null;
        for (Object item : (Object[]) field(BaseScreen.class, "items").get(form)) {
            codeField = item instanceof InputField ? item : codeField;
        }
        for (int i = 0; i < 20 && form.getSelectedItem() != codeField; i++) {
            Phone.pressAndWait(Phone.DOWN);
        }
        Phone.pressAndWait(Phone.FIRE); // opens the entry bar
        for (char c : code.toCharArray()) {
            for (int key = 0; key < KEYS.length; key++) {
                int taps = KEYS[key].indexOf(c) + 1;
                for (int i = 0; i < taps; i++) {
                    Phone.pressAndWait('0' + key);
                }
            }
            Phone.pressAndWait(RIGHT); // keeps the letter
        }
        assertEquals(code, ((InputField) codeField).getText());
        Phone.press(Phone.LEFT_SOFT); // closes the bar
        Phone.press(Phone.LEFT_SOFT); // Register
    }

    private static BaseScreen waitForRegisterScreen(BaseScreen before) throws InterruptedException {
        Phone.waitFor("the register screen", () -> Phone.screen() != before && Phone.screen() instanceof AccountScreen
                && Phone.shown() instanceof javax.microedition.lcdui.Canvas);
        return Phone.screen();
    }

    /** The red notice of the register screen that replaces the given one. */
    private static String waitForNotice(BaseScreen before) throws Exception {
        BaseScreen form = waitForRegisterScreen(before);
        for (Object item : (Object[]) field(BaseScreen.class, "items").get(form)) {
            if (item instanceof WrappedText && field(WrappedText.class, "color").getInt(item) == 0xFF0000) {
                return (String) field(WrappedText.class, "text").get(item);
            }
        }
        return null;
    }

    /** The code the stand-in drew for the captcha on the screen (it logs it). */
    private static String captchaCode() throws Exception {
        String id = (String) field(Component.class, "captchaId").get(null);
        String mark = "captcha " + id + " code ";
        List<String> lines = Files.readAllLines(LOG);
        for (int i = lines.size() - 1; i >= 0; i--) {
            int at = lines.get(i).indexOf(mark);
            if (at != -1) {
                return lines.get(i).substring(at + mark.length()).trim();
            }
        }
        throw new AssertionError("no captcha " + id + " in " + LOG);
    }

    private static String log() {
        try {
            return new String(Files.readAllBytes(LOG));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
