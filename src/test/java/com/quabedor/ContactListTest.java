/*
 * Registers three accounts and makes two of them contacts of the first, one in a named group. It
 * logs in through the phone and checks the home screen by painting it into a recording Graphics.
 * Screen keeps each drawString and drawImage call in paint order, so row checks look backwards
 * from a text to the images drawn just before it. The contact's own Xmpp connection then sends
 * presence stanzas. Each change is awaited by repainting until the expected text appears, and only
 * then are colours and icons read.
 */
package com.quabedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

import unnamed.Emoticons;
import unnamed.RosterScreen;

/**
 * C1: after logging in through the login screen, the home screen lists the contacts of the
 * server's roster in their groups, with online counts; a contact's presence, sent by the test's
 * own connection, changes that contact's row (icon, colour, status text) and its group's count.
 */
class ContactListTest {

    @Test
    void homeScreenShowsTheRosterAndFollowsAContactsPresence() throws Exception {
        Xmpp.register("lena", "pw4lena");
        Xmpp.register("otto", "pw4otto");
        Xmpp.register("pia", "pw4pia");
        Xmpp.befriend("lena", "pw4lena", "otto", "pw4otto", "Otto", "Family");
        // Passing null for both name and group leaves pia without a display name, so her row shows
        // her user name.
        Xmpp.befriend("lena", "pw4lena", "pia", "pw4pia", null, null);

        Phone.startToLogin();
        Phone.type("lena");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("pw4lena");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the contact list", () -> Phone.screen() instanceof RosterScreen);

        // the group view: the user's group, and the contact in no group under its network
        Phone.waitFor("the groups", () -> Screen.draw().hasText("Family (0/1)") && Screen.draw().hasText("Quabedor (0/1)"));
        // A group label counts online over total members, so (0/1) means its one member has not
        // sent presence yet.
        Screen offline = Screen.draw();
        assertTrue(offline.hasText("Options"), "the Options menu: " + offline);
        assertTrue(offline.hasText("pia"), offline.toString());
        // Offline contacts are drawn in grey; colorOf takes the colour of the first drawString
        // with exactly that text.
        assertEquals(0x777777, offline.colorOf("Otto"), offline.toString());
        // Compared by identity: while offline the row uses a different Image object than the
        // network icon that Emoticons returns.
        assertNotSame(Emoticons.serviceIcon("quabedor"), offline.iconOf("Otto"), "the grey icon: " + offline);
        // isBefore compares paint positions, so the label being painted first puts Otto under
        // Family.
        assertTrue(offline.isBefore("Family (0/1)", "Otto"), offline.toString());

        // type-to-find: 7 (PQRS) once is "P", and the cursor goes to pia; the find bar closes again
        Phone.press('7');
        // The row under the cursor is drawn in white, so pia's text turning 0xFFFFFF shows the
        // cursor has moved to her.
        Phone.waitFor("the cursor on pia", () -> Screen.draw().colorOf("pia") == 0xFFFFFF);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);

        // try-with-resources closes Otto's connection when the block ends, even if an assertion
        // fails.
        try (Xmpp otto = Xmpp.login("otto", "pw4otto")) {
            // A bare presence stanza makes Otto available; the Family count reaching (1/1) signals
            // that the client has processed it.
            otto.send("<presence/>");
            Phone.waitFor("Otto online", () -> Screen.draw().hasText("Family (1/1)"));
            Screen online = Screen.draw();
            assertEquals(0x000000, online.colorOf("Otto"), online.toString());
            // Once online, the row draws the network icon itself, the same instance
            // Emoticons.serviceIcon returns.
            assertSame(Emoticons.serviceIcon("quabedor"), online.iconOf("Otto"), "the online icon: " + online);

            otto.send("<presence><show>away</show><status>at lunch</status></presence>");
            // The status is appended to the row after " - ", so its appearance shows the away
            // presence was applied.
            Phone.waitFor("Otto away", () -> Screen.draw().hasText(" - at lunch"));
            Screen away = Screen.draw();
            // Away still counts as online in the group count.
            assertTrue(away.hasText("Family (1/1)"), away.toString());
            // Counts the 8-pixel-wide images drawn right before Otto's text; exactly one is
            // expected, the away mark.
            assertEquals(1, away.imagesInRowOf("Otto", 8), "the away mark on the icon: " + away);

            // An unavailable presence takes Otto back to the offline count and the grey colour.
            otto.send("<presence type='unavailable'/>");
            Phone.waitFor("Otto offline", () -> Screen.draw().hasText("Family (0/1)"));
            assertEquals(0x777777, Screen.draw().colorOf("Otto"));
        }
    }

    /** What the home screen draws: its texts with their colours, and its images, in order. */
    static final class Screen extends Graphics {
        /**
         * Each entry is {text, colour, y, font} for a string or {image, x, y} for an image; slot 0
         * tells the two apart.
         */
        private final List<Object[]> drawn = new ArrayList<>();
        /**
         * The current colour and font are copied into each drawString record, as a real Graphics
         * would apply them.
         */
        private int color;
        private javax.microedition.lcdui.Font font;

        /**
         * Paints the current screen once into a fresh recorder; callers repaint on every check so
         * they see the state after the latest event.
         */
        static Screen draw() {
            Screen g = new Screen();
            Phone.screen().paint(g);
            return g;
        }

        public void setColor(int rgb) {
            // The mask drops the top byte, so recorded colours compare against plain 0xRRGGBB
            // values.
            color = rgb & 0xFFFFFF;
        }

        // the rest draws nothing that is looked at here
        public void setColor(int red, int green, int blue) {
            // Packs the components the same way, e.g. (0x77, 0x77, 0x77) becomes 0x777777.
            setColor((red << 16) | (green << 8) | blue);
        }

        public void setClip(int x, int y, int width, int height) {
        }

        public void clipRect(int x, int y, int width, int height) {
        }

        /**
         * A fixed clip at the origin, 1000 by 1000, so any painting that skips areas outside the
         * clip still draws every row.
         */
        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipWidth() {
            return 1000;
        }

        public int getClipHeight() {
            return 1000;
        }

        public void setFont(javax.microedition.lcdui.Font font) {
            this.font = font;
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void drawRect(int x, int y, int width, int height) {
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }

        public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        }

        public void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
        }

        public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest,
                int yDest, int anchor) {
        }

        /**
         * Only the text, colour, y and font are kept; the checks never use x or the anchor.
         */
        public void drawString(String text, int x, int y, int anchor) {
            drawn.add(new Object[] {text, color, y, font});
        }

        /**
         * Images go into the same list, so their order relative to the texts shows which row they
         * belong to.
         */
        public void drawImage(Image image, int x, int y, int anchor) {
            drawn.add(new Object[] {image, x, y});
        }

        boolean hasText(String text) {
            return indexOf(text) != -1;
        }

        /**
         * Returns the first exact match, so a text drawn twice is found at its first position;
         * returns -1 when the text is absent.
         */
        int indexOf(String text) {
            for (int i = 0; i < drawn.size(); i++) {
                if (text.equals(drawn.get(i)[0])) {
                    return i;
                }
            }
            return -1;
        }

        boolean isBefore(String first, String second) {
            // The first text must exist; a missing second text gives -1, which makes the result
            // false.
            return indexOf(first) != -1 && indexOf(first) < indexOf(second);
        }

        int colorOf(String text) {
            // colorOf and fontOf throw IndexOutOfBoundsException when the text was not drawn,
            // since indexOf gives -1.
            return (Integer) drawn.get(indexOf(text))[1];
        }

        javax.microedition.lcdui.Font fontOf(String text) {
            return (javax.microedition.lcdui.Font) drawn.get(indexOf(text))[3];
        }

        /** The first image drawn in the row of the text (its presence icon). */
        Image iconOf(String text) {
            Image icon = null;
            // Walks back from the text over consecutive images and stops at the previous text; the
            // last image reached, the earliest drawn, is returned.
            for (int i = indexOf(text) - 1; i >= 0 && drawn.get(i)[0] instanceof Image; i--) {
                icon = (Image) drawn.get(i)[0];
            }
            return icon;
        }

        /** The images of the given size drawn in the row before the text (back to the previous text). */
        int imagesInRowOf(String text, int size) {
            int count = 0;
            // Uses the same backward walk as iconOf, counting only images whose width equals size;
            // for example, size 8 counts only 8-pixel-wide images.
            for (int i = indexOf(text) - 1; i >= 0 && drawn.get(i)[0] instanceof Image; i--) {
                Image image = (Image) drawn.get(i)[0];
                if (image.getWidth() == size) {
                    count++;
                }
            }
            return count;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Object[] d : drawn) {
                // Images print as their width and texts as quoted strings with hex colours, so a
                // failure message shows the paint order, e.g. "so "#0 [image 16].
                sb.append(d[0] instanceof Image ? "[image " + ((Image) d[0]).getWidth() + "]" : "\"" + d[0] + "\"#"
                        + Integer.toHexString((Integer) d[1])).append(' ');
            }
            return sb.toString();
        }
    }
}
