package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import unnamed.ContactsScreen;

/**
 * H14: with the purchase set paid in test code, Options > Phone book (787): Import from phone (48)
 * brings the address book's contacts in (536); New contact (421) adds one (528, and 529 when it
 * exists); Delete (28, 532) removes one; Export to phone (448) writes the entries into the address
 * book (534). The entries are kept in RMS.
 */
class PhoneBookTest {

    static void option(int ups) throws Exception {
        Phone.pressAndWait(Phone.LEFT_SOFT);
        for (int i = 0; i < ups; i++) {
            Phone.pressAndWait(Phone.UP);
        }
        Phone.pressAndWait(Phone.FIRE);
    }

    /** The text into the focused field, then the key (once the canvas takes keys again). */
    static void typeThen(String text, int key) throws Exception {
        Phone.type(text);
        Thread.sleep(300);
        Phone.pressAndWait(key);
    }

    static boolean shows(String text) {
        return Phone.screen() instanceof ContactsScreen && ContactListTest.Screen.draw().hasText(text);
    }

    @Test
    void importAddDeleteAndExport() throws Exception {
        File book = new File(System.getProperty("user.home"), ".microemulator/contacts.txt");
        book.getParentFile().mkdirs();
        Files.write(book.toPath(), "FN=Anna Example\tN=Example;Anna;;;\tTEL;MOBILE=+491701234567\n".getBytes(StandardCharsets.UTF_8));
        java.lang.reflect.Field paid = Quabedor.class.getDeclaredField("premium");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        Settings.startAndLogIn("hgpb" + System.currentTimeMillis() % 100000, "secret5");
        option(3);                                           // Options > Phone book (above Settings, Exit)
        Phone.waitFor("the phone book", () -> Phone.screen() instanceof ContactsScreen);

        option(0);                                           // Import from phone
        Phone.waitFor("the phone's contacts", () -> shows("Anna Example"));
        Phone.pressAndWait(Phone.LEFT_SOFT);                 // Import
        AccountSettingsTest.expectDialog("Contacts imported.");
        Phone.waitFor("the entry", () -> shows("Anna Example"));

        option(1);                                           // New contact
        typeThen("Bert", Phone.DOWN);
        typeThen("Sample", Phone.DOWN);
        typeThen("+447700900123", Phone.LEFT_SOFT);          // Save
        AccountSettingsTest.expectDialog("Contact saved.");
        Phone.waitFor("both entries", () -> shows("Anna Example") && shows("Bert Sample"));
        Phone.press('2');                                    // type-to-find: 2 twice is "B", the cursor goes to Bert
        Phone.pressAndWait('2');
        Phone.waitFor("the cursor on Bert", () -> ContactListTest.Screen.draw().colorOf("Bert Sample") == 0xFFFFFF);
        Phone.pressAndWait(Phone.RIGHT_SOFT);                // "B" deleted: the first entry again; the bar closes
        Phone.pressAndWait(Phone.RIGHT_SOFT);

        Phone.pressAndWait(Phone.FIRE);                      // Anna: Delete, Edit
        Phone.pressAndWait(Phone.FIRE);                      // Delete
        AccountSettingsTest.expectDialog("Delete Anna Example?");
        Phone.waitFor("one entry", () -> shows("Bert Sample") && !shows("Anna Example"));

        option(2);                                           // Export to phone
        Phone.pressAndWait(Phone.LEFT_SOFT);                 // Export (checked)
        AccountSettingsTest.expectDialog("Contacts saved to your phone.");
        String saved = new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("Sample;Bert") && saved.contains("+447700900123"), saved);
    }
}
