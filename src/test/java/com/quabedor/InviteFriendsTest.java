package com.quabedor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import unnamed.AccountForm;
import unnamed.ContactsScreen;

/**
 * H13: Options > Invite friends (49) asks to read the phone's contacts (369), imports them into the
 * phone book (536), lists their numbers to pick (744); Send opens the invitation, whose blank sender
 * name shows 278; with a name the SMS service (stand-in) sends the invitation and 253 is shown.
 */
class InviteFriendsTest {

    @Test
    void inviteAFriendFromThePhonesContacts() throws Exception {
        File book = new File(System.getProperty("user.home"), ".microemulator/contacts.txt");
        book.getParentFile().mkdirs();
        String number = "+4917" + System.currentTimeMillis() % 10000000;
        Files.write(book.toPath(), ("FN=Anna Example\tN=Example;Anna;;;\tTEL;MOBILE=" + number + "\n"
                + "FN=Bert Sample\tN=Sample;Bert;;;\tTEL;MOBILE=+447700900123\n").getBytes(StandardCharsets.UTF_8));
        Settings.startAndLogIn("hginv" + System.currentTimeMillis() % 100000, "secret5");
        Phone.pressAndWait(Phone.LEFT_SOFT);                 // Options
        Phone.pressAndWait(Phone.DOWN);                      // Invite friends
        Phone.pressAndWait(Phone.FIRE);
        AccountSettingsTest.expectDialog("To invite friends, Quabedor reads the contacts on your phone. Continue?");
        Phone.waitFor("the phone's contacts", () -> Phone.screen() instanceof ContactsScreen
                && ContactListTest.Screen.draw().hasText("Bert Sample"));
        Phone.pressAndWait(Phone.LEFT_SOFT);                 // Import (all checked)
        AccountSettingsTest.expectDialog("Contacts imported.");
        Phone.waitFor("the numbers", () -> ContactListTest.Screen.draw().hasText("Anna Example (" + number + ")"));
        Phone.pressAndWait(Phone.FIRE);                      // Anna's number
        Phone.pressAndWait(Phone.LEFT_SOFT);                 // Options: Select all, Send
        Phone.pressAndWait(Phone.UP);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the invitation", () -> Phone.screen() instanceof AccountForm);
        Phone.pressAndWait(Phone.RIGHT_SOFT);                // Send without a name
        AccountSettingsTest.expectDialog("Please enter your name.");
        PhoneBookTest.typeThen("Hanna", Phone.RIGHT_SOFT);
        String sent = unnamed.AppController.getString((short) 253);
        Phone.waitFor("the result", () -> ContactListTest.Screen.draw().hasText(sent));
        File log = new File("target/run/standin.log");
        Phone.waitFor("the SMS", () -> {
            try {
                return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("SMS to " + number + " (eng): Hanna invites you");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }
}
