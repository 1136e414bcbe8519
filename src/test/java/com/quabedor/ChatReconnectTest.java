/*
 * Opens a chat with Hanna, then forces a reconnect by signing a second client into the phone's own
 * resource. It reopens the conversation from the Options menu and checks that Hanna's typing
 * notice and offline presence still reach the open tab.
 */
package com.quabedor;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ChatScreen;

/**
 * D2 and D7 after a reconnect (B6): the roster comes anew, yet the open conversation's tab still
 * shows the contact typing (221) and going offline (222).
 */
class ChatReconnectTest {

    @Test
    void noticesAfterAReconnect() throws Exception {
        String me = "cr" + (System.currentTimeMillis() % 1000000);
        try (Xmpp hanna = EmoticonTest.logInWithHanna(me)) {
            EmoticonTest.openChat();
            hanna.await(me + "@im.example/");          // the phone's presence names its resource
            String rest = hanna.await("'");
            // The resource is the text up to the next quote after the phone's full address.
            // Signing in with that same resource drops the phone's session.
            Xmpp.login(me, "pw4" + me, rest.substring(0, rest.indexOf('\''))).close();   // takes the session over
            // The session must first go null and then return with the contact list. This shows
            // that the app signed in again on its own.
            Phone.waitFor("the drop", () -> AppController.getActive() == null);
            Phone.waitFor("the session again", () -> AppController.getActive() != null && Phone.screen() instanceof unnamed.RosterScreen);
            Phone.shownNow();
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("the menu", () -> ContactListTest.Screen.draw().hasText("Go to chats"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the conversation", () -> Phone.screen() instanceof ChatScreen);

            hanna.send("<message type='chat' to='" + me + "@im.example'>"
                    + "<composing xmlns='http://jabber.org/protocol/chatstates'/></message>");
            String typing = AppController.formatText((short) 221, "Hanna");
            Phone.waitFor("is typing", () -> ContactListTest.Screen.draw().hasText(typing));
            hanna.send("<presence type='unavailable'/>");
            String offline = AppController.formatText((short) 222, "Hanna");
            Phone.waitFor("is offline", () -> ContactListTest.Screen.draw().hasText(offline));
        }
    }
}
