package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.jupiter.api.Test;

import unnamed.ChatScreen;
import unnamed.InputTextBox;
import unnamed.MenuScreen;

/**
 * D3: Options > Send smiley (75) sends an emoticon's code; a received text with emoticons shows
 * them as images between its words; Insert smiley (19) in the text box opens the smiley picker
 * (MenuScreen 1, 736), whose choice goes into the text.
 */
class EmoticonTest {

    /** Logs in with a contact "Hanna" online (ChatTest's steps); returns Hanna's connection. */
    static Xmpp logInWithHanna(String me) throws Exception {
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "h", "pw4h");
        Xmpp.befriend(me, "pw4" + me, me + "h", "pw4h", "Hanna", null);
        Xmpp hanna = Xmpp.login(me + "h", "pw4h");
        hanna.send("<presence/>");
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Hanna"));
        return hanna;
    }

    /** From the contact list: the chat with Hanna. */
    static void openChat() throws Exception {
        Phone.pressAndWait(Phone.DOWN);
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the contact popup", () -> ContactListTest.Screen.draw().hasText("Manage contact"));
        Phone.pressAndWait(Phone.FIRE);               // Chat
        Phone.waitFor("the chat screen", () -> Phone.screen() instanceof ChatScreen);
    }

    /** A command of the chat's text box, as the user picks it from the box's commands. */
    static void command(String field) throws Exception {
        InputTextBox box = (InputTextBox) Phone.shown();
        java.lang.reflect.Field f = InputTextBox.class.getDeclaredField(field);
        f.setAccessible(true);
        box.commandAction((Command) f.get(box), box);
    }

    @Test
    void emoticonsInTheChat() throws Exception {
        String me = "em" + (System.currentTimeMillis() % 1000000);
        try (Xmpp hanna = logInWithHanna(me)) {
            openChat();
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Options
            Phone.pressAndWait(Phone.FIRE);           // Send smiley
            Phone.pressAndWait(Phone.DOWN);           // past More, the first emoticon
            Phone.pressAndWait(Phone.FIRE);
            assertTrue(hanna.await("<body>:)</body>").contains(":)"));

            hanna.send("<message type='chat' to='" + me + "@im.example'><body>so (Y) good</body></message>");
            Phone.waitFor("the answer", () -> ContactListTest.Screen.draw().hasText("good"));
            ContactListTest.Screen shown = ContactListTest.Screen.draw();
            assertTrue(shown.toString().contains("\"so \"#0 [image 16] \" \"#0 \"good\""), shown.toString());

            Phone.pressAndWait(Phone.FIRE);           // the text box
            Phone.waitFor("the text box", () -> Phone.shown() instanceof TextBox);
            ((TextBox) Phone.shown()).setString("ok ");
            command("deleteCommand");                 // Insert smiley
            Phone.waitFor("the smiley picker", () -> Phone.screen() instanceof MenuScreen
                    && !(Phone.shown() instanceof TextBox));
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);           // the second, ":("
            Phone.waitFor("the text box again", () -> Phone.shown() instanceof TextBox);
            assertEquals("ok :(", ((TextBox) Phone.shown()).getString());
            Phone.press(Phone.RIGHT_SOFT);            // OK
            hanna.await("<body>ok :(</body>");
        }
    }
}
