package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import unnamed.AppController;
import unnamed.RosterActionScreen;
import unnamed.RosterGroupScreen;

/**
 * C9: Options > Groups (864) > Options > New group (420): a name, the member picker (a contact
 * checked, OK); the notice 862 shows and the server roster holds the contact in the group; the
 * screen then follows a roster push and a presence. D5 for a group: Buzz group (478) asks the buzz
 * service for the group's members, refused (161) until one allows buzzes.
 */
class GroupsTest {

    @Test
    void newGroupWithAMemberIsOnTheServerRoster() throws Exception {
        String me = "cg" + (System.currentTimeMillis() % 1000000);
        Xmpp.register(me, "pw4" + me);
        Xmpp.register(me + "f", "pw4f");
        Xmpp.befriend(me, "pw4" + me, me + "f", "pw4f", "Fritz", null);
        AddContactTest.login(me, "pw4" + me);
        Phone.waitFor("the contact", () -> ContactListTest.Screen.draw().hasText("Fritz"));

        Phone.waitFor("the Options label", () -> ContactListTest.Screen.draw().hasText("Options"));
        Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
        Phone.waitFor("the menu open", () -> ContactListTest.Screen.draw().hasText("Add contact"));
        Phone.pressAndWait(Phone.DOWN);               // Invite friends
        Phone.pressAndWait(Phone.DOWN);               // View
        Phone.pressAndWait(Phone.DOWN);               // Groups
        Phone.pressAndWait(Phone.FIRE);
        Phone.waitFor("the groups screen", () -> Phone.screen() instanceof RosterGroupScreen);

        Phone.pressAndWait(Phone.LEFT_SOFT);          // Options
        Phone.waitFor("the Options menu", () -> ContactListTest.Screen.draw().hasText("New group"));
        Phone.pressAndWait(Phone.FIRE);               // New group, the first item
        Phone.waitFor("the name box", () -> Phone.shown() instanceof javax.microedition.lcdui.TextBox);
        ((javax.microedition.lcdui.TextBox) Phone.shown()).setString("Band");
        Phone.press(Phone.RIGHT_SOFT);                // OK
        Phone.waitFor("the member picker", () -> ContactListTest.Screen.draw().hasText("Members of Band")
                && ContactListTest.Screen.draw().hasText("Fritz")
                && !(Phone.shown() instanceof javax.microedition.lcdui.TextBox));   // the key goes to the picker
        Phone.pressAndWait(Phone.FIRE);               // check Fritz
        Phone.pressAndWait(Phone.LEFT_SOFT);          // OK
        Phone.waitFor("the notice", () -> Phone.screen() instanceof RosterActionScreen);
        assertEquals("Group created.", AddContactTest.dialogText());

        String roster = "";
        for (int i = 0; i < 40 && !roster.contains("<group>Band</group>"); i++) {
            Thread.sleep(100);
            roster = RenameContactTest.serverRoster(me, "pw4" + me);
        }
        assertTrue(roster.contains("<group>Band</group>"), roster);

        // the groups screen follows a roster push (the contact moved from another resource) and a
        // presence, each time with its rows made again, not added after the old ones
        Phone.pressAndWait(Phone.LEFT_SOFT);          // OK: the groups
        Phone.waitFor("the group", () -> ContactListTest.Screen.draw().hasText("Band (0/1)"));
        try (Xmpp other = Xmpp.login(me, "pw4" + me); Xmpp fritz = Xmpp.login(me + "f", "pw4f")) {
            other.send("<iq type='set' id='mv'><query xmlns='jabber:iq:roster'><item jid='" + me
                    + "f@im.example' name='Fritz'><group>Crew</group></item></query></iq>");
            Phone.waitFor("the moved contact", () -> ContactListTest.Screen.draw().hasText("Crew (0/1)")
                    && !ContactListTest.Screen.draw().hasText("Band (0/1)"));
            fritz.send("<presence/>");
            Phone.waitFor("Fritz online", () -> ContactListTest.Screen.draw().hasText("Crew (1/1)"));
            String shown = ContactListTest.Screen.draw().toString();
            assertTrue(!shown.contains("(0/1)") && shown.indexOf("All (1/1)") == shown.lastIndexOf("All (1/1)"), shown);

            // D5 for a group: Buzz group (478) on the group's popup asks for its members on the network
            Phone.pressAndWait(Phone.DOWN);
            Phone.pressAndWait(Phone.FIRE);
            Phone.pressAndWait(Phone.DOWN);           // Contact group
            Phone.pressAndWait(Phone.FIRE);           // Buzz group (Group chat is disabled)
            Phone.waitFor("the submenu", () -> ContactListTest.Screen.draw().hasText("Buzz group"));
            Phone.pressAndWait(Phone.FIRE);
            Phone.waitFor("the buzz screen", () -> Phone.screen() instanceof unnamed.BuzzScreen);
            Phone.pressAndWait(Phone.LEFT_SOFT);      // Send: no member allows buzzes
            Phone.waitFor("the refusal", () -> ContactListTest.Screen.draw().hasText(AppController.formatText((short) 161, "Crew")));
            Phone.pressAndWait(Phone.LEFT_SOFT);      // OK
            fritz.send("<iq type='set' to='services.im.example' id='p1'><query xmlns='quabedor:preferences'>"
                    + "<pref name='allowbuzz'>True</pref></query></iq>");
            fritz.await("id='p1'");
            Phone.pressAndWait(Phone.LEFT_SOFT);
            fritz.await("http://quabedor.com/protocol/buzz");
            Phone.waitFor("the buzz sent", () -> ContactListTest.Screen.draw().hasText(AppController.formatText((short) 583, "Crew")));
        }
    }
}
