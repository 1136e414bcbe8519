package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.ChatRoomScreen;
import unnamed.ChatScreen;
import unnamed.RosterScreen;

/**
 * E2, E4, E1: Search rooms (732) finds the rooms of a name part, ten a page, More (56) the next; FIRE
 * on a protected room asks its password (730): a wrong one shows the join's error (296) and no tab,
 * the right one joins it (Back: the results, the prompt is done), its history at the lines' own (delay stamp) times; My chat rooms (428)
 * lists it, Close all (831) leaves it. A More that finds no rooms (one gone) keeps the page shown.
 */
class RoomDirectoryTest {

    @Test
    void searchPageJoinWithPasswordAndCloseAll() throws Exception {
        String me = "rd" + (System.currentTimeMillis() % 1000000);
        String muc = me + "ak@conference.im.example";
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "o", "pw4o");
        try (Xmpp owner = Xmpp.login(me + "o", "pw4o")) {
            for (char i = 'a'; i <= 'k'; i++) {         // eleven rooms made by the directory, the last with a password
                owner.send("<iq type='set' id='e" + i + "' to='services.im.example'><query xmlns='quabedor:rooms'"
                        + " action='enter' room='" + me + "a" + i + "'/></iq>");
                owner.await("id='e" + i + "'");
                owner.send("<iq type='set' id='p" + i + "' to='services.im.example'><query xmlns='quabedor:rooms'"
                        + " action='password' room='" + me + "a" + i + "'>" + (i == 'k' ? "sesame" : "") + "</query></iq>");
                assertTrue(owner.await("id='p" + i + "'").contains("kind='2'"));
            }
            owner.send("<presence to='" + muc + "/o'><x xmlns='http://jabber.org/protocol/muc'>"
                    + "<password>sesame</password></x></presence>");
            owner.await("code='110'");
            Instant stamp = Instant.now().minus(3, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MINUTES);
            owner.send("<message type='groupchat' to='" + muc + "'><body>early line</body>"
                    + "<delay xmlns='urn:xmpp:delay' stamp='" + stamp + "'/></message>");
            owner.await("early line");

            AddContactTest.login(me, "pw4" + me);
            RoomChecksTest.roomsMenu(2);               // Search rooms
            Phone.type(me + "a");
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("the first page", () -> ContactListTest.Screen.draw().hasText("Rooms 1-10 of 11"));
            Phone.pressAndWait(Phone.LEFT_SOFT);        // More
            Phone.waitFor("the second page", () -> ContactListTest.Screen.draw().hasText("Rooms 11-11 of 11")
                    && ContactListTest.Screen.draw().hasText(me + "ak (1/0)"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the password prompt", () -> ContactListTest.Screen.draw().hasText("Room password"));
            Phone.type("sesam");                       // a wrong one: the join's error over the results, no tab
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("the join's error", () -> AppController.getString((short) 296).equals(RoomModerationTest.notice()));
            Phone.waitFor("the results again", () -> Phone.screen() instanceof ChatRoomScreen
                    && ContactListTest.Screen.draw().hasText("Rooms 11-11 of 11"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the prompt again", () -> ContactListTest.Screen.draw().hasText("Room password"));
            Phone.type("sesame");
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("the room's tab", () -> Phone.screen() instanceof ChatScreen);
            owner.await("from='" + muc + "/" + me + "'");
            String time = LocalDateTime.ofInstant(stamp, ZoneId.systemDefault()).toLocalTime().toString();
            Phone.waitFor("the history at its own time", () -> ContactListTest.Screen.draw().isBefore(time, "early line"));

            Phone.pressAndWait(Phone.RIGHT_SOFT);       // back: the results (the prompt is done), the search form, the contact list
            Phone.waitFor("the results again", () -> ContactListTest.Screen.draw().hasText("Rooms 11-11 of 11"));
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.pressAndWait(Phone.RIGHT_SOFT);
            Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);
            RoomChecksTest.roomsMenu(0);               // My chat rooms
            Phone.waitFor("the room listed", () -> ContactListTest.Screen.draw().hasText(me + "ak"));
            Phone.pressAndWait(Phone.LEFT_SOFT);        // Options
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);             // Close all
            assertTrue(owner.await("from='" + muc + "/" + me + "'").contains("unavailable"));
            Phone.waitFor("the rooms page closed", () -> !(Phone.screen() instanceof ChatRoomScreen));

            RoomChecksTest.roomsMenu(2);               // again; the last room goes, so More finds no page after the first
            Phone.type(me + "a");
            Phone.pressAndWait(Phone.LEFT_SOFT);
            Phone.waitFor("the first page", () -> ContactListTest.Screen.draw().hasText("Rooms 1-10 of 11"));
            owner.send("<iq type='set' id='d' to='" + muc + "'><query xmlns='http://jabber.org/protocol/muc#owner'><destroy/></query></iq>");
            owner.await("id='d'");
            Phone.pressAndWait(Phone.LEFT_SOFT);        // More: no rooms, the page shown stays
            Phone.waitFor("no rooms", () -> AppController.getString((short) 194).equals(RoomModerationTest.notice()));
            Phone.waitFor("the page again", () -> Phone.screen() instanceof ChatRoomScreen);
            Phone.pressAndWait(Phone.FIRE);             // its first room
            Phone.waitFor("the first room's tab", () -> Phone.screen() instanceof ChatScreen);
        }
    }
}
