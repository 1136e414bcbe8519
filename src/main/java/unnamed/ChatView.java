/*
 * Keeps a set of open conversations as tabs, each with its own list of at most 50 display lines,
 * and paints the selected one under a tab bar shared by every instance. The vectors items and
 * messageLists are parallel: the conversation at index i in one owns the line list at the same
 * index in the other, and selectedIndex and selected point into both. addMessage and addLines turn
 * text into tagged lines (sender headers, status notes) or wrapped text lines. recomputeLayout
 * then sums the line heights and pins scrolling to the bottom, and paint draws only the lines that
 * fall in view. Calls that read the selected list (recomputeLayout, removeCurrent, and paint once
 * a tab exists) need selectedIndex to be a valid index.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChatView extends Component {

    /**
     * One tab bar shared by every ChatView; the first instance creates it and readFonts resizes
     * it.
     */
    private static ContactRowWidget tabBar;
    private AppController rosterColors = null;
    private Vector items; // open conversations
    private Vector messageLists; // one Vector of message lines per conversation
    private Font messageFont, nameFont;
    /**
     * getLineHeight clears this for good when the name font is taller than an emoticon row;
     * nothing sets it back.
     */
    private boolean centerVertically = true;
    private int messageBaseline;
    private int nameBaseline;
    private int nameHeight;
    /**
     * -1 means no conversation is selected; otherwise this is the index into both items and
     * messageLists.
     */
    private int selectedIndex = -1;
    private Object selected;
    /**
     * Height of a tagged line (sender header or status note): the name font height plus two
     * pixels.
     */
    private int headerRowHeight;
    /**
     * Wrap width for message text, eight pixels narrower than the screen.
     */
    private int textWidth;

    public ChatView(int width, int height, BaseScreen parent) {
        // The second argument sits where WrappedText passes its anchor; 20 equals Graphics.TOP |
        // Graphics.LEFT (16 + 4).
        super(0, 20, 0, 0, 0, 0, parent);
        this.width = width;
        initialize();
        this.height = height;
        items = new Vector();
        messageLists = new Vector();

        rosterColors = new AppController(false, false, false, false, false, false, false);
        // readFonts must run before the tab bar is created, because the bar takes nameHeight as
        // its height.
        readFonts();

        // Only the first instance creates the bar; later instances reuse it.
        if (tabBar == null) {
            tabBar = new ContactRowWidget(parent, width, nameHeight);
        }

        textWidth = screen.getScreenWidth() - 5 - 1 - 2;

    }

    /** The fonts of the lines, from the font settings; read again when the chat screen is laid out (Settings > Fonts). */
    public void readFonts() {
        messageFont = Emoticons.fontForSize(Emoticons.getChatFontSize());
        messageBaseline = Emoticons.baselineOf(messageFont);

        nameFont = Emoticons.getNameFont(AppController.getInstance().fontSize);
        nameBaseline = Emoticons.baselineOf(nameFont);
        nameHeight = nameFont.getHeight();

        // During the first instance's constructor the bar does not exist yet; it is created right
        // after with the height read here.
        if (tabBar != null) {
            tabBar.setHeight(nameHeight);
        }

        headerRowHeight = nameFont.getHeight() + 2;
    }

    public void paint(Graphics g) {
        // Gap in pixels between the tab bar and the first line; the same 3 is subtracted from the
        // view height in recomputeLayout and handleKey.
        int promptHeight = 3;

        // Default gradient for a sender header; it is replaced below by per-conversation or
        // per-sender colors.
        int nameBarEndColor = 0x336699;
        int nameBarStartColor = 0x6699CC;

        if (items.size() > 0) {
            // paint roster header
            tabBar.drawItems(g, items, selectedIndex, x, y, 0);

            // Clips drawing to the area below the tab bar so that scrolled lines do not paint over
            // it.
            g.setClip(0, screen.getListTop() + nameHeight + 2, screen.getScreenWidth(), screen.getScreenHeight() - screen.getSoftKeyHeight());

            //offset with header
            int yPos = y + nameHeight + promptHeight + scrollOffset;
            boolean connected = true;

            Vector messages = ((Vector) messageLists.elementAt(selectedIndex));
            if (selected instanceof RosterItem) {
                RosterItem selectedItem = (RosterItem) selected;
                selectedItem.setBlocked(false);
                // The conversation is drawn grey when the contact's presence state equals 5,
                // unless the contact is a known service.
                connected = (selectedItem.getPresenceState() != 5) || (selectedItem.isKnownService());
                // Header colors for a roster conversation come from the palette slot of its tab
                // index and its display name.
                nameBarStartColor = rosterColors.getColor(selectedIndex, ((RosterItem) selected).getDisplayName(), true);
                nameBarEndColor = rosterColors.getColor(selectedIndex, ((RosterItem) selected).getDisplayName(), false);
            } else {
                if (selected instanceof ContactEntry) {
                    ContactEntry contact = (ContactEntry) selected;
                    contact.setSelected(false);
                }
                if (selected instanceof Page) {
                    ((Page) selected).setActive(false);
                }

            }

            // With soft keys shown, the gradient bars and the time stop one pixel short of the
            // right edge.
            int scrollBarOffset = 0;

            if (screen.getSoftKeyHeight() > 0) {
                scrollBarOffset = 1;
            }
            int lineHeight = getLineHeight();
            for (int msgIdx = 0; msgIdx < messages.size(); msgIdx++) {
                AppController msg = (AppController) messages.elementAt(msgIdx);
                String str = msg.text;
                int lineYAdd;
                // Tagged lines take headerRowHeight and others take lineHeight; recomputeLayout
                // uses the same rule, so the scroll limits match what is drawn.
                if (!isSystemLine(str)) {
                    lineYAdd = lineHeight;
                } else {
                    lineYAdd = headerRowHeight;
                }

                // Draws only lines that overlap the band between the end of the header gap and the
                // bottom of the view; yPos still advances for skipped lines.
                if ((yPos + lineYAdd) > (y + nameHeight + promptHeight) && yPos < (y + height)) {
                    // A header line has the form "\tFROM:<name>\t\tTIME:<time>\t", as built by
                    // addMessage. For "\tFROM:abc\t\tTIME:14:05\t" the name ends at the tab at
                    // index 9, so the sender is "abc" (taken from index 6), and five characters
                    // from index 16 give "14:05".
                    if (str != null && str.startsWith("\tFROM:")) {
                        int nameEndIndex = str.indexOf("\t", 1);
                        String sender = str.substring(6, nameEndIndex);
                        String time = str.substring(nameEndIndex + 7, nameEndIndex + 7 + 5);
                        // The user's own lines carry the same label addMessage uses for its own
                        // messages, and they get a fixed orange bar; other senders get palette
                        // bars.
                        if (!sender.equals(AppController.getString((short) 785))) {
                            g.setColor(0x6699CC);
                            // In conversations that are not roster items, such as group chats,
                            // each sender gets its own colors.
                            if (!(selected instanceof RosterItem)) {
                                nameBarStartColor = rosterColors.getColor(selectedIndex, sender, true);
                                nameBarEndColor = rosterColors.getColor(selectedIndex, sender, false);
                            }
                            Emoticons.drawGradientBar(g, 0, yPos, width - scrollBarOffset, nameFont.getHeight(),
                                    nameBarStartColor, nameBarEndColor, true);
                        } else {
                            Emoticons.drawGradientBar(g, 0, yPos, width - scrollBarOffset, nameFont.getHeight(),
                                    0xFE6500, 0xCD3400, true);

                        }


                        if (!connected) {
                            g.setColor(0x777777);
                        } else {
                            g.setColor(0xFFFFFF);
                        }
                        g.setFont(nameFont);
                        int timeWidth = nameFont.stringWidth(time);
                        // Room for the name is the width less the time, a three-pixel margin on
                        // each side and the scroll bar offset; the name is truncated to fit this
                        // room.
                        int nameSpace = width - 3 - scrollBarOffset - timeWidth - 3;
                        int ox = 2;
                        String senderStr = Component.truncate(nameFont, nameSpace, sender);
                        g.drawString(senderStr, ox, yPos + nameBaseline, Graphics.LEFT | Graphics.BASELINE);
                        g.setFont(messageFont);
                        // The time is right-aligned at the same edge that the name space was
                        // measured from.
                        g.drawString(time, width - 3 - scrollBarOffset, yPos + messageBaseline, Graphics.RIGHT | Graphics.BASELINE);

                    } else if (str != null && (str.startsWith("\tSTATUS\t") || str.startsWith("\tCHATSTATE\t")
                            || str.startsWith("\tOTHER\t")
                            || str.startsWith("\tGROUP\t")
                            || str.startsWith("\tROOMINFO\t"))) {
                        // Status, chat state, notice, group and room info lines get a filled light
                        // band, with the text that follows their tag drawn on it.
                        g.setColor(0xFFD270);
                        g.fillRect(0, yPos, width - scrollBarOffset, messageFont.getHeight());
                        // The second tab ends the tag, so "\tOTHER\tabc" yields "abc".
                        int contentPosition = str.indexOf("\t", 1);
                        String content = str.substring(contentPosition + 1);
                        if (connected) {
                            g.setColor(0);
                        } else {
                            g.setColor(0x777777);
                        }
                        g.setFont(messageFont);
                        int xo = 2;
                        g.drawString(content, xo, yPos + nameBaseline, Graphics.LEFT | Graphics.BASELINE);
                    } else {
                        if (connected) {
                            g.setColor(0);
                        } else {
                            g.setColor(0x777777);
                        }
                        g.setFont(messageFont);
                        // Lines with fragments hold text pieces and emoticon images, which are
                        // drawn left to right; a line without fragments is drawn as one string.
                        Vector fragments = msg.fragments;
                        if (fragments != null) {
                            int xo = 2;
                            for (int fragmentIndex = 0; fragmentIndex < fragments.size(); fragmentIndex++) {
                                if (!msg.isImage(fragmentIndex)) {
                                    String fragmentText = msg.getFragmentText(fragmentIndex);
                                    int yo = 0;
                                    if (centerVertically) {
                                        // For example, a 16-pixel row and a 12-pixel font give an
                                        // offset of 2.
                                        yo = (lineHeight - messageFont.getHeight()) / 2;
                                    }
                                    g.drawString(fragmentText, xo, yPos + yo, Graphics.LEFT | Graphics.TOP);
                                    xo += messageFont.stringWidth(fragmentText);
                                } else {
                                    Image fragmentImage = msg.getFragmentImage(fragmentIndex);
                                    if (fragmentImage != null) {
                                        // Images are centred in the row and raised one extra
                                        // pixel, so a 12-pixel image in a 16-pixel row gets an
                                        // offset of 1.
                                        int yo = (lineHeight - fragmentImage.getHeight()) / 2 - 1;
                                        g.drawImage(fragmentImage, xo, yPos + yo, Graphics.LEFT | Graphics.TOP);
                                        xo += fragmentImage.getWidth();
                                    } else {
                                        // When an emoticon image is not loaded, its width is still
                                        // reserved, so the text after it keeps its place.
                                        xo += AppController.getEmoticonWidth();
                                    }
                                }
                            }
                        } else {
                            int yo = 0;
                            if (centerVertically) {
                                yo = (lineHeight - messageFont.getHeight()) / 2;
                            }
                            int xo = 2;
                            g.drawString(str, xo, yPos + yo, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                yPos += lineYAdd;
            }
        }

        // Restores the full-screen clip for whatever paints next.
        g.setClip(0, 0, screen.getScreenWidth(), screen.getScreenHeight());
    }

    /**
     * A null contact means the user's own message, which goes to the selected conversation.
     * Otherwise the contact's conversation is opened if needed, and it is selected only if nothing
     * was selected before. When time is given, it replaces the current time with that stamp's hour
     * and minute on today's date in GMT.
     */
    public void addMessage(Object contact, String contactName, String body, String time) {
        String name = null;
        long timestamp = System.currentTimeMillis();
        if (time != null) { // a delayed message: the time of day of its stamp, UTC (CCYY-MM-DDThh:mm:ssZ or CCYYMMDDThh:mm:ss)
            int t = time.indexOf('T');
            // For a stamp containing "T14:05:..." this sets hour 14 and minute 5; the date and the
            // seconds stay as they are now.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(t + 1, t + 3)));
            c.set(Calendar.MINUTE, Integer.parseInt(time.substring(t + 4, t + 6)));
            timestamp = c.getTime().getTime();
        }

        if (contact != null) {
            name = contactName;
            // A newly opened conversation is selected only when no conversation was selected yet.
            if (addContact(contact) && selectedIndex == -1) {
                selectContact(contact);
            }
        }

        // An empty body adds nothing, not even a header.
        if (body.length() > 0) {
            String origin;
            if (name == null) {
                // from me
                origin = AppController.getString((short) 785);
                origin = "\tFROM:" + origin + "\t";
            } else {
                origin = "\tFROM:" + name + "\t";
            }

            String toAdd = origin + "\tTIME:" + Component.formatTime(timestamp) + "\t";
            // The index is -1 when the contact's conversation is not open or, for own messages,
            // when none is selected; then nothing is added.
            int index = contact == null ? selectedIndex : indexOfContact(contact);
            if (index != -1) {
                Vector messages = (Vector) messageLists.elementAt(index);
                // Makes room for the header line under the 50-line cap.
                if (messages.size() + 1 > 50) {
                    messages.removeElementAt(0);
                }
                messages.addElement(new AppController(toAdd, false));

                AppController parsed = AppController.parseMessage(body);
                AppController[] wrapped;
                // Type 2 messages wrap themselves and keep their fragments; other messages are
                // wrapped as plain text.
                if (parsed.type != 2) {
                    String[] lines = Component.wrapText(parsed.text, messageFont, textWidth, textWidth, true);
                    wrapped = new AppController[lines.length];
                    for (int i = 0; i < lines.length; i++) {
                        wrapped[i] = new AppController(lines[i], false);
                    }
                } else {
                    wrapped = parsed.wrap(messageFont, textWidth);
                }
                // Drops the oldest lines so that the header and text fit in 50, but never removes
                // the header just added. For example, 49 lines plus 3 wrapped lines drop the two
                // oldest, leaving 50.
                while (messages.size() + wrapped.length > 50 && messages.size() > 1) {
                    messages.removeElementAt(0);
                }
                // A text longer than 49 lines keeps only its last 49, so together with the header
                // the list stays at 50.
                for (int i = wrapped.length > 49 ? wrapped.length - 49 : 0; i < wrapped.length; i++) {
                    messages.addElement(wrapped[i]);
                }
                // A message for a conversation other than the one shown adds a notice line to the
                // shown one; handleKey clears these notices when the user switches to a tab.
                if (contact != null && indexOfContact(contact) != selectedIndex && !(contact instanceof ContactEntry)) {
                    addLines(selected, "OTHER", AppController.formatText((short) 214, name));
                }
                // Relaying out scrolls to the bottom so the new lines are visible.
                recomputeLayout();
                invalidate();
            }
        }
    }

    /**
     * Appends lines tagged "\t<type>\t" to a contact's conversation, dropping the oldest lines to
     * stay at 50, and returns how many lines were added (0 when the conversation is not open). The
     * text is wrapped with the name font at width less 4, not with the message font.
     */
    public int addLines(Object contact, String type, String body) {
        int index = indexOfContact(contact);
        if (index > -1) {
            Vector messages = (Vector) messageLists.elementAt(index);
            String[] lines = Component.wrapText(body, nameFont, width - 4, width - 4, true);

            while (messages.size() + lines.length > 50) {
                messages.removeElementAt(0);
            }
            for (int i = 0; i < lines.length; i++) {
                String line = "\t" + type + "\t" + lines[i];
                messages.addElement(new AppController(line, false));
            }
            recomputeLayout();
            invalidate();
            return lines.length;
        }
        return 0;
    }

    /**
     * Removes every line of a conversation that carries the given tag, walking from the end so
     * that removals do not shift lines not yet checked. Layout and the owner's selection are reset
     * only when something was removed.
     */
    public void removeByType(Object contact, String type) {
        String typeWithTabs = "\t" + type + "\t";
        int index = indexOfContact(contact);
        if (index != -1) {
            Vector messages = (Vector) messageLists.elementAt(index);
            boolean removeFromDisplay = false;
            for (int imsg = messages.size() - 1; imsg >= 0; imsg--) {
                String message = ((AppController) messages.elementAt(imsg)).text;
                if (message != null && message.startsWith(typeWithTabs)) {
                    messages.removeElementAt(imsg);
                    removeFromDisplay = true;
                }
            }
            if (removeFromDisplay) {
                recomputeLayout();
                getOwner().setSelectedIndex(-1);
                invalidate();
            }
        }
    }

    /**
     * Returns the text of the newest message in a conversation. It walks back from the last line
     * and collects plain lines, inserting each at the front so the result reads in order, and
     * joins them with no separator. If the conversation is not open, elementAt(-1) throws and the
     * empty string is returned.
     */
    public String getConversationText(Object contact) {
        StringBuffer buffer = new StringBuffer(5000);
        int idx = indexOfContact(contact);
        try {
            Vector messages = (Vector) messageLists.elementAt(idx);
            for (int i = messages.size() - 1; i >= 0; i--) {
                StringBuffer lineText = new StringBuffer(200);
                AppController line = (AppController) messages.elementAt(i);
                if (!isSystemLine(line.text)) {
                    if (line.text != null || line.fragments == null) {
                        lineText.append(line.text.trim());
                    } else {
                        for (int j = 0; j < line.fragments.size(); j++) {
                            lineText.append(line.getFragmentText(j));
                        }
                    }
                } else if (buffer.toString().compareTo("") != 0) {
                    // Stops at the first tagged line once some text was gathered; tagged lines met
                    // before that are passed over.
                    break;
                }
                buffer.insert(0, lineText.toString());
            }
        } catch (Exception e) {
        }
        return buffer.toString();
    }

    /**
     * Finds a conversation first by equals, then a roster item by isSameContact, then a contact
     * entry by a case-insensitive name match; returns -1 when none matches.
     */
    int indexOfContact(Object contact) {
        int index = -1;
        // Holds the items lock so the vector cannot change in the middle of the search.
        synchronized (items) {
            if (items != null && items.size() > 0) {
                index = items.indexOf(contact);
                if (index == -1 && contact instanceof RosterItem) {
                    index = 0;
                    int n = items.size();
                    RosterItem item;
                    Object other;
                    while (index < n) {
                        other = items.elementAt(index);
                        if (other instanceof RosterItem) {
                            item = (RosterItem) other;
                            if (item.isSameContact((RosterItem) contact)) {
                                break;
                            }
                        }
                        index++;
                    }
                    if (index < n) {
                        return index;
                    } else {
                        index = -1;
                    }
                }
            }
            // This name search also runs when items is empty, and it then leaves the result at -1.
            if (index == -1 && contact instanceof ContactEntry) {
                ContactEntry entry = (ContactEntry) contact;
                int n = items.size();
                for (int i = 0; i < n; i++) {
                    if (items.elementAt(i) instanceof ContactEntry
                            && ((ContactEntry) items.elementAt(i)).name.toLowerCase().equals(entry.name.toLowerCase())) {
                        index = i;
                        break;
                    }
                }
                return index;
            }
            return index;
        }

    }

    /**
     * Closes every conversation whose key is a ContactEntry. The entries are collected first and
     * then removed by looking up their current index, because each removal shifts later indices;
     * the line list at the same index goes with each one, keeping both vectors parallel.
     */
    public void removeGroupChats() {
        if (items != null) {
            synchronized (items) {
                Vector pagePositions = new Vector(items.size());
                for (int i = 0; i < items.size(); i++) {
                    if (items.elementAt(i) instanceof ContactEntry) {
                        pagePositions.addElement(items.elementAt(i));
                    }
                }
                if (pagePositions.size() > 0) {
                    for (int i = 0; i < pagePositions.size(); i++) {
                        int index = items.indexOf(pagePositions.elementAt(i));
                        Vector messages = (Vector) messageLists.elementAt(index);
                        messages.removeAllElements();
                        messageLists.removeElementAt(index);
                        items.removeElementAt(index);
                    }
                }
                // The selection follows the previously selected conversation to its new index;
                // otherwise it falls to the first tab, or to none.
                selectedIndex = indexOfContact(selected);
                if (selectedIndex == -1) {
                    selected = null;
                    if (items.size() > 0) {
                        selected = items.elementAt(0);
                        selectedIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * Closes the selected conversation and needs a valid selectedIndex, which closeSelected
     * checks; afterwards the first remaining tab becomes selected.
     */
    public void removeCurrent() {
        Vector messages = (Vector) messageLists.elementAt(selectedIndex);
        messages.removeAllElements();
        messageLists.removeElementAt(selectedIndex);
        synchronized (items) {
            items.removeElementAt(selectedIndex);
        }
        if (items.size() > 0) {
            rosterColors.removeColor(selectedIndex);
            selectedIndex = 0;
            selected = items.elementAt(selectedIndex);
            recomputeLayout();
        } else {
            selectedIndex = -1;
            selected = null;
            rosterColors.clearColors();
        }
        getOwner().setSelectedIndex(-1);
        invalidate();
    }

    /**
     * The left and right game actions switch tabs and up and down scroll, except when the key was
     * the number key for that direction. Up and down are reported as handled even when there is
     * nothing left to scroll; any other key returns false.
     */
    public boolean handleKey(int keyCode, int modifier) {
        if (modifier == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
            if (items.size() > 1 && selectedIndex > 0) {
                selectedIndex--;
                selected = items.elementAt(selectedIndex);
                // Clears the notice lines of the tab being switched to.
                removeByType(selected, "OTHER");
                recomputeLayout();
                return true;
            } else {
                return false;
            }
        } else if (modifier == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
            if (items.size() > 1 && selectedIndex < items.size() - 1) {
                selectedIndex++;
                selected = items.elementAt(selectedIndex);
                removeByType(selected, "OTHER");
                recomputeLayout();
                return true;
            } else {
                return false;
            }
        } else if (modifier == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            // The negated offset is how far the top of the content lies above the view. Each step
            // is an emoticon height, or the name font height when that is 0, clamped to what
            // remains. For example, an offset of -30 with 16-pixel steps goes to -14, then to 0.
            int scrollable = -scrollOffset;
            if (scrollable > 0) {
                int scrollPixels = AppController.getEmoticonHeight();
                if (scrollPixels == 0) {
                    scrollPixels = nameFont.getHeight();
                }
                scrollable = (scrollable > scrollPixels) ? scrollPixels : scrollable;
                scrollOffset += scrollable;
                return true;
            }
        } else if (modifier == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            // How far the content extends below the view. For example, 200 pixels of content, a
            // 100-pixel view and an offset of -90 give 10, so one step moves only 10 pixels, to
            // -100.
            int scrollable = (contentHeight + scrollOffset) - (height - nameHeight - 3);
            if (scrollable > 0) {
                int scrollPixels = AppController.getEmoticonHeight();
                if (scrollPixels == 0) {
                    scrollPixels = nameFont.getHeight();
                }
                scrollable = (scrollable > scrollPixels) ? scrollPixels : scrollable;
                scrollOffset -= scrollable;
                return true;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Sums the heights of the selected conversation's lines into contentHeight and scrolls to the
     * bottom. The offset is 0 when everything fits; otherwise it is the view height minus the
     * content, so a 100-pixel view with 160 pixels of content gives -60. The view height is height
     * less the tab bar and the 3-pixel gap.
     */
    public void recomputeLayout() {
        Vector messages = (Vector) messageLists.elementAt(selectedIndex);
        int lineHeight = getLineHeight();
        contentHeight = 0;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                AppController line = (AppController) messages.elementAt(i);
                if (line != null) {
                    String content = line.text;
                    if (isSystemLine(content)) {
                        contentHeight += headerRowHeight;
                    } else {
                        contentHeight += lineHeight;
                    }
                }
            }
        }
        if (contentHeight <= height - nameHeight - 3) {
            scrollOffset = 0;
        } else {
            scrollOffset = height - nameHeight - 3 - contentHeight;
        }

    }

    /**
     * Opens a conversation for a contact that indexOfContact does not find, with an empty line
     * list at the matching index; returns whether one was added.
     */
    public boolean addContact(Object contact) {
        boolean exists = indexOfContact(contact) != -1;
        if (!exists) {
            synchronized (items) {
                items.addElement(contact);
            }
            Vector messages = new Vector(50);
            messageLists.addElement(messages);
            return true;
        }
        return false;
    }

    /**
     * Row height for text lines is an emoticon row plus 4 when the name font fits in it; otherwise
     * it is the font height plus 2, with vertical centering turned off. For example, 12-pixel
     * emoticons and a 14-pixel font give 16, while an 18-pixel font gives 20.
     */
    private int getLineHeight() {

        int contentHeight = AppController.getEmoticonHeight() + 4;
        if (contentHeight != 0 && (nameFont.getHeight() <= contentHeight)) {
            return contentHeight;
        } else {
            centerVertically = false;
            return nameFont.getHeight() + 2;
        }
    }

    private boolean isSystemLine(String content) {
        if (content != null && (content.startsWith("\tFROM:") || content.startsWith("\tSTATUS\t")
                || content.startsWith("\tCHATSTATE\t")
                || content.startsWith("\tOTHER\t")
                || content.startsWith("\tGROUP\t")
                || content.startsWith("\tROOMINFO\t"))) {
            return true;
        }
        return false;
    }

    /**
     * The contact passed must be a RosterGroup; the item is added only if it is not already in the
     * group.
     */
    public void addItem(Object contact, RosterItem item) {
        RosterGroup group = (RosterGroup) contact;
        if (group.getItems().indexOf(item) == -1) {
            group.addItem(item);
        }
    }

    public void removeItem(Object contact, RosterItem item) {
        RosterGroup group = (RosterGroup) contact;
        group.removeItem(item);
    }

    /**
     * Opens the conversation if needed and makes it the one shown; returns whether it was newly
     * opened.
     */
    public boolean selectContact(Object contact) {
        boolean added = addContact(contact);
        selected = contact;
        selectedIndex = indexOfContact(contact);
        recomputeLayout();
        return added;
    }

    public boolean isFocusable() {
        return false;
    }

    /**
     * Reports the fixed view height, not the summed contentHeight of the lines.
     */
    public int getContentHeight() {
        return height;
    }

    public Vector getItems() {
        return items;
    }

    public Object getSelected() {
        return selected;
    }

    /**
     * Drops all conversations and the selection; the shared tab bar and the color palette are left
     * as they are.
     */
    public void reset() {
        items = null;
        messageLists = null;
        items = new Vector();
        messageLists = new Vector();
        selectedIndex = -1;
        selected = null;
    }

    /**
     * A system message is shown as the user's own message in the selected conversation.
     */
    public void addSystemMessage(String text) {
        addMessage(null, null, text, null);
    }

    public static ContactRowWidget getTabBar() {
        return tabBar;
    }
    /** Closes the conversation of the tab shown. */
    protected void closeSelected() {
        // removeCurrent needs a valid index, hence this check.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            removeCurrent();
        }
    }
    protected int getScrollOffset() {
        return scrollOffset;
    }
    protected void reload() {
        update();
        invalidate();
    }
    /** Lays out the lines of the conversation shown again. */
    protected void update() {
        // The same guard protects recomputeLayout, which reads the selected list.
        if (selectedIndex >= 0 && selectedIndex < messageLists.size()) {
            recomputeLayout();
        }
    }
}
