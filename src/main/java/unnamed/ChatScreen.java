/*
 * Shows the user's open conversations as tabs in one shared ChatView and lets the user send
 * messages and run group-chat actions, switching between three modes: chat, an occupant list and a
 * confirmation list. Menu commands arrive in onShow, which records the command in pendingAction
 * and may ask AppController for a room list with this screen as listener. The IQ answer comes back
 * through onEvent, which stores the entries in choices and changes mode. After needsRefresh and
 * resetAndRedraw, onReset builds the view for that mode, and picking an entry ends in
 * performAction. Typed text goes through onText, onInputSubmitted or onItem, and is routed to a
 * one-to-one or group send depending on the type of the selected tab.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Implements five listener interfaces so that it can be registered for notifications, text input,
 * IQ results and roster status. Every callback acts on the tab that is currently selected in the
 * shared session.
 */
public class ChatScreen extends BaseScreen implements
        ValueListener, NotificationListener, TextListener, ResultListener, StatusListener {
    /**
     * The mode values 1, 2 and 3 decide which view onReset builds and which branch the scroll,
     * menu and key methods take.
     */
    private static final int MODE_CHAT = 1;
    /**
     * Command id of the first chat-menu entry. onShow handles it in the same branch as command 1:
     * command 8 opens the first emoticon page, while command 1 shows screen 2.
     */
    private static final int MENU_SEND_EMOTICON_1 = 8;
    /**
     * Command that sends code 14 to every one-to-one tab and then leaves the screen, without
     * closing any tab.
     */
    private static final int MENU_LEAVE_SESSION = 3;
    /**
     * Command of the leading slot on the first emoticon page. It opens the second page, which
     * holds emoticons 12 to 22.
     */
    private static final int MENU_SEND_EMOTICONS_2 = 22;
    /**
     * Command that opens the room-administration submenu. The chat menu offers it only to
     * moderators, admins and owners.
     */
    private static final int MENU_GROUP_CHAT_AFFILIATION = 19;
    private static final int MODE_GROUPCHAT_OCCUPANTS = 2;
    private static final int MODE_GROUPCHAT_CONFIRM = MODE_GROUPCHAT_OCCUPANTS + 1;
    /**
     * Starts in chat mode, so the first onReset creates or reuses the conversation view.
     */
    private int mode = 1;
    /**
     * Static, so the tabs outlive a single screen instance. It is created once in onReset in chat
     * mode. Most methods use it without a null check, so they need that reset to have run first.
     */
    private static ChatView session;
    /**
     * Reloaded by every constructor and shared by all instances. Commands 20 and 21 index into it,
     * with the second page offset by 12.
     */
    private static Vector emoticonTexts;
    /**
     * Holds the result of the last session.selectContact call for a RosterItem. When it is true,
     * onSelect asks the navigator to select that chat before going back.
     */
    private boolean wasAdded = false;
    /**
     * The nicks or entries parsed from the last room-list IQ result. Their positions match the
     * rows of choiceList, so choiceList.getSelected() indexes straight into this array.
     */
    private String[] choices;
    /**
     * Name of the room tab whose list was requested. Later room actions and the occupant-list
     * header use it.
     */
    private String targetJid;
    /**
     * Created anew by onReset in modes 2 and 3. It stays null until the first list result arrives.
     */
    private SelectList choiceList;
    /**
     * Overwritten by every command that reaches onShow, emoticon commands included. Only values 15
     * to 18 lead performAction to act and buildMenu to set a left label.
     */
    private int pendingAction;

    public int getMode() {
        return mode;
    }

    /** Whether the conversations (tabs) exist: the chat screen was shown once. */
    public static boolean isOpen() {
        // True once onReset has run in chat mode on any instance, because session is static and is
        // never set back to null.
        return session != null;
    }

    public void paintOverlay(Graphics graphics) {
    }

    public ChatScreen() {
        // Registers for notifications before anything else. needsRefresh makes the first reset
        // build the view, and the false flag is passed unchanged to the emoticon lookup.
        AppController.addNotificationListener(this);
        this.needsRefresh = true;
        emoticonTexts = AppController.getEmoticonTexts(false);
    }

    public void resetConversations() {
        // Clears every tab of the shared view. This needs session to exist, so the screen must
        // have been reset in chat mode before.
        session.reset();
    }

    public Object getSelectedChat() {
        return session.getSelected();
    }

    public Vector getConversations() {
        return session.getItems();
    }

    public void onItemChanged(Object item) {
        // Selects the item's tab, adding one if needed. Only a RosterItem updates wasAdded, so
        // choosing a room keeps the previous value. The menu is rebuilt because its entries depend
        // on the type and presence of the selected tab.
        boolean result = session.selectContact(item);
        if (item instanceof RosterItem) {
            this.wasAdded = result;
        }
        this.buildMenu();
    }

    /**
     * Height left for chat lines below the tab bar, minus the same 2-pixel gap used when drawing
     * the divider and the thumb. For example, a viewHeight of 200 with a tab bar 20 pixels high
     * gives 200 - 20 - 2 = 178.
     */
    private int getAvailableHeight() {
        int scrollBarHeight = 0;
        if (this.session != null && ChatView.getTabBar() != null) {
            scrollBarHeight = ChatView.getTabBar().getHeight();
        }
        return viewHeight - scrollBarHeight - 2;
    }

    public void onChange(XmlElement element) {
        System.out.println("--------------------------------------------------------------------");
        System.out.println("| ChatScreen -> Block no interpretado !!! FALTA IMPLEMENTACION ??? |");
        System.out.println("--------------------------------------------------------------------");
    }

    public void addContact(Object item) {
        session.addContact(item);
    }

    public String getConversationText(Object item) {
        return session.getConversationText(item);
    }

    public void onFocusChanged(int value) {
        this.navigator.refreshScreen(); // OK closes the notice (242)
    }

    public void onSizeChanged(int value) {
        // Any size change closes the open dialog. Position changes below do the same.
        this.navigator.closeDialog();
    }

    public void onPositionChanged(int value) {
        this.navigator.closeDialog();
    }

    /**
     * If parsing gave no list (choices is null), the given message is shown as an error. Otherwise
     * the screen switches to the confirmation list and closes the waiting dialog that onShow
     * opened.
     */
    private void showConfirmation(String message) {
        if (this.choices == null) {
            this.navigator.showError(message, false, false);
        } else {
            this.mode = MODE_GROUPCHAT_CONFIRM;
            this.needsRefresh = true;
            this.resetAndRedraw();
            this.navigator.closeDialog();
        }
    }

    public void onItem(AppController item) {
        // Clears the composing state and marks the selected tab as the navigator's active chat
        // before sending. A null item still reaches sendMessage with null text.
        AppController.setComposing(false);
        Object selected = this.session.getSelected();
        this.navigator.setActiveChat(selected);
        String text = null;
        if (item != null) {
            text = item.text;
            this.addOwnMessage(item.text);
        }

        this.sendMessage(text);
    }

    public void onInputSubmitted(String text) {
        // Echoes non-null text into the selected tab, then sends it. sendMessage is also called
        // when text is null.
        AppController.setComposing(false);
        Object selected = this.session.getSelected();
        this.navigator.setActiveChat(selected);
        if (text != null) {
            this.addOwnMessage(text);
        }

        this.sendMessage(text);
    }

    private void sendMessage(String text) {
        // Picks the transport from the type of the selected tab. A RosterItem is sent one-to-one
        // with code 11, a RosterGroup to its groupId and a ContactEntry to its name as room id.
        // Any other selection, including null, sends nothing.
        Object selected = this.session.getSelected();
        if (!(selected instanceof RosterItem)) {
            if (selected instanceof RosterGroup) {
                String roomJid = ((RosterGroup) selected).groupId;
                AppController.getInstance().sendGroupMessage(roomJid, text);
            } else if (selected instanceof ContactEntry) {
                String roomJid = ((ContactEntry) selected).name;
                AppController.getInstance().sendGroupMessage(roomJid, text);
            }
        } else {
            AppController.getInstance().sendChatMessage((RosterItem) selected, text, 11, false);
        }

    }

    private boolean isOwner() {
        // The selected tab must be a ContactEntry, or the cast throws a ClassCastException. The
        // role is read from the presence field.
        if (!((ContactEntry) this.session.getSelected()).presence.equals("owner")) {
            return false;
        }
        return true;
    }

    private boolean isModerator() {
        // Unlike the two checks around it, this one reads statusIcon and not presence. It also
        // needs a ContactEntry tab.
        if (!((ContactEntry) this.session.getSelected()).statusIcon.equals("moderator")) {
            return false;
        }
        return true;
    }

    private boolean isAdminOrOwner() {
        // True for "admin" or "owner" in presence. It needs a ContactEntry tab and a non-null
        // presence.
        String presence = ((ContactEntry) this.session.getSelected()).presence;
        if (!presence.equals("admin") && !presence.equals("owner")) {
            return false;
        }
        return true;
    }

    public boolean hasConversation(Object obj) {
        if (this.session.indexOfContact(obj) == -1) { // by contact, as the tabs match; after a reconnect the roster's items are new objects
            return false;
        }
        return true;
    }

    public void addOwnMessage(String text) {
        // Null and empty text are ignored, so an empty send leaves the tab unchanged. The text is
        // added through addSystemMessage and not addMessage.
        if (text != null && text.length() > 0) {
            this.session.addSystemMessage(text);
        }

    }

    public void addMessage(Object contact, String name, String body, String stamp) {
        // body must not be null, because length() is called on it. Empty bodies are dropped.
        if (body.length() > 0) {
            this.session.addMessage(contact, name, body, stamp); // stamp: the delay stamp of a message kept by the server, or null
        }

    }

    public void addLines(Object contact, String type, String text) {
        // Both null and empty text are skipped. type names the line kind, such as GROUP, CHATSTATE
        // or STATUS, which removeByType later matches.
        if (text != null && text.length() > 0) {
            this.session.addLines(contact, type, text);
        }

    }

    public void addKickNotice(ContactEntry contactEntry, String nick) {
        // Each notice method below formats a fixed text id with the nick and appends it as a GROUP
        // line to the room's tab. None of them checks whether that room has a tab.
        session.addLines(contactEntry, "GROUP", AppController.formatText((short) 169, nick));
    }

    public void addBanNotice(ContactEntry contactEntry, String nick) {
        session.addLines(contactEntry, "GROUP", AppController.formatText((short) 186, nick));
    }

    public void addRoleNotice(ContactEntry contactEntry, String nick) {
        session.addLines(contactEntry, "GROUP", AppController.formatText((short) 182, nick));
    }

    public void addAffiliationNotice(ContactEntry contactEntry, String nick) {
        session.addLines(contactEntry, "GROUP", AppController.formatText((short) 218, nick));
    }

    public void addOwnerNotice(ContactEntry contactEntry, String nick) {
        session.addLines(contactEntry, "GROUP", AppController.formatText((short) 215, nick));
    }

    public void addToRoom(RosterGroup rosterGroup, RosterItem rosterItem) {
        // Adds the member to the group's tab first, then announces the member by display name with
        // the same text id that addOwnerNotice uses.
        this.session.addItem(rosterGroup, rosterItem);
        this.session.addLines(rosterGroup, "GROUP", AppController.formatText((short) 215, rosterItem.getDisplayName()));
    }

    public void removeFromRoom(Object obj, RosterItem rosterItem) {
        // Removes the member, then announces it with the same text id as the affiliation notice.
        this.session.removeItem(obj, rosterItem);
        this.session.addLines(obj, "GROUP", AppController.formatText((short) 218, rosterItem.getDisplayName()));
    }

    public void onChatState(RosterItem item, int state) {
        // Removes any earlier CHATSTATE line first, so at most one is shown per contact. Only
        // state 12 adds a new line, and any other state just clears it.
        session.removeByType(item, "CHATSTATE");
        if (state == 12) {
            session.addLines(item, "CHATSTATE", AppController.formatText((short) 221, item.getDisplayName()));
        }
    }

    public void onRosterItem(RosterItem rosterItem, PresenceStanza presence, int event) {
        // Ignores contacts without an open tab. Event 2 clears the STATUS lines, and event 3 adds
        // one only when the presence state is 5. The menu is rebuilt in both cases because
        // buildMenu hides chat entries for state 5.
        if (rosterItem != null && this.hasConversation(rosterItem)) {
            switch (event) {
                case 2:
                    session.removeByType(rosterItem, "STATUS");
                    this.buildMenu();
                    break;
                case 3:
                    if (rosterItem.getPresenceState() == 5) {
                        session.addLines(rosterItem, "STATUS", AppController.formatText((short) 222, rosterItem.getDisplayName()));
                        this.buildMenu();
                        return;
                    }
                    break;
            }
        }

    }

    protected void drawDivider(Graphics graphics, int x) {
        switch (this.mode) {
            case MODE_CHAT:
                // In chat mode the divider starts below the tab bar plus the 2-pixel gap and ends
                // above the soft keys. This assumes the tab bar exists.
                int bottom = screenHeight - softKeyHeight;
                graphics.drawLine(x, listTop + ChatView.getTabBar().getHeight() + 2, x, bottom);
                break;
            default:
                super.drawDivider(graphics, x);
        }

    }

    public void onBack() {
        switch (this.mode) {
            // In the confirmation list, back applies the action just as onClear does. In every
            // other mode back does nothing here.
            case MODE_GROUPCHAT_CONFIRM:
                this.performAction();
                break;
            default:
                break;
        }

    }

    protected int getContentHeight() {
        // Asks the view of the current mode. The result is 0 when that view has not been built
        // yet.
        int count = 0;
        switch (this.mode) {
            case MODE_CHAT:
                if (ChatScreen.session != null) {
                    count = ChatScreen.session.getContentHeight();
                }
                break;
            case MODE_GROUPCHAT_OCCUPANTS:
                if (this.choiceList != null) {
                    count = this.choiceList.getContentHeight();
                }
                break;
            default:
                count = super.getContentHeight();
        }

        return count;
    }

    protected int getScrollOffset() {
        // Uses the same per-mode delegation as getContentHeight, with 0 when the view is missing.
        int offset = 0;
        switch (this.mode) {
            case MODE_CHAT:
                if (session != null) {
                    offset = session.getScrollOffset();
                }
                break;
            case MODE_GROUPCHAT_OCCUPANTS:
                if (this.choiceList != null) {
                    offset = this.choiceList.getScrollOffset();
                }
                break;
            default:
                offset = super.getScrollOffset();
        }

        return offset;
    }

    public int getScrollThumbSize() {
        int height;
        switch (this.mode) {
            case MODE_CHAT:
                // The thumb is as long as available squared divided by the content height, and at
                // least 1. For example, 178 * 178 / 534 = 59. A result of 0 means the content fits
                // and no thumb is drawn.
                int available = this.getAvailableHeight();
                if (this.getContentHeight() != 0 && this.getContentHeight() > available) {
                    height = available * available / this.getContentHeight();
                    if (height < 1) {
                        height = 1;
                    }

                    return height;
                }

                return 0;
            default:
                height = super.getScrollThumbSize();
                return height;
        }
    }

    public int getScrollThumbPosition() {
        int top;
        switch (this.mode) {
            case MODE_CHAT:
                int available = this.getAvailableHeight();
                // Scales the scroll offset to the visible height. With listTop 20, offset -100,
                // available 178 and content 534, integer division gives -17800 / 534 = -33, so the
                // position is 20 + 33 = 53. It moves one more pixel because it left listTop, then
                // drops by the tab bar height plus 2, ending at 76 for a 20-pixel bar.
                int position = this.listTop - this.getScrollOffset() * available / this.getContentHeight();
                if (position != this.listTop) {
                    position++;
                }

                if (session != null && ChatView.getTabBar() != null) {
                    position += ChatView.getTabBar().getHeight() + 2;
                }

                // Clamps the thumb so it never runs into the soft-key area: the bottom limit is
                // screenHeight - softKeyHeight - 1, minus scrollY.
                if (position + this.scrollY > screenHeight - softKeyHeight - 2) {
                    top = screenHeight - softKeyHeight - 1 - this.scrollY;
                } else {
                    top = position;
                }

                return top;
            default:
                top = super.getScrollThumbPosition();
                return top;
        }
    }

    public void refreshView() {
        switch (this.mode) {
            case MODE_CHAT:
                if (this.session != null) {
                    // The view is updated and invalidated, then invalidated again after the tab
                    // bar updates, so the bar's change also leads to a redraw.
                    this.session.update();
                    this.session.invalidate();
                    if (ChatView.getTabBar() != null) {
                        ChatView.getTabBar().update();
                        this.session.invalidate();
                    }
                }
                break;
            default:
                super.refreshView();
        }

    }

    public void closeGroupChats() {
        if (this.session.getItems() != null) {
            // A selected room tab (ContactEntry) is closed on its own first, then all group tabs
            // are removed. Nothing happens when the view has no item list.
            if (this.session.getSelected() instanceof ContactEntry) {
                this.session.closeSelected();
            }

            this.session.removeGroupChats(); // the rooms' tabs closed
        }

    }

    public Vector getVisibleContacts() {
        // Returns a new Vector holding the RosterItem and RosterGroup tabs in tab order, without
        // ContactEntry room tabs. The result is an empty Vector when the view has no items.
        Vector emptyVector = new Vector();
        if (this.session.getItems() != null) {
            Vector items = this.session.getItems();
            Vector result = new Vector(items.size());
            for (int i = 0; i < items.size(); ++i) {
                Object item = items.elementAt(i);
                if (!(item instanceof ContactEntry)) {
                    result.addElement(item);
                }
            }

            return result;
        } else {
            return emptyVector;
        }
    }

    public boolean handleKey(int key, int action) {
        // Only with keys unlocked and more than one tab: left and right moves, except those from
        // keypad 4 and 6, reset the selection index to -1 and rebuild the menu. The key then
        // counts as handled.
        if (!this.keysLocked && this.session != null && this.session.getItems() != null && this.session.getItems().size() > 1) {
            if (action == Canvas.LEFT && key != Canvas.KEY_NUM4 || action == Canvas.RIGHT && key != Canvas.KEY_NUM6) {
                this.setSelectedIndex(-1);
                this.buildMenu();
                return true;
            }
        }

        if (this.mode == MODE_CHAT && action != Canvas.UP && action != Canvas.DOWN) {
            if (action == Canvas.LEFT && key != Canvas.KEY_NUM4 && action == Canvas.RIGHT && key != Canvas.KEY_NUM6) {
                this.showContactMenu();
            }
        }

        // Returning false leaves every other key to the caller.
        return false;
    }

    // Applies the pending room action to the occupant picked from the list.
    private void performAction() {
        // The chosen nick is lowercased and joined to the account domain to form a user id. A kick
        // uses only the nick, a ban and a membership use the id, and an admin grant passes both.
        String selected = this.choices[this.choiceList.getSelected()].toLowerCase();
        String jid = selected + "@" + AppController.getDomain();
        switch (this.pendingAction) {
            case 15:
                AppController.getInstance().kickOccupant(this.targetJid, selected);
                break;
            case 16:
                AppController.getInstance().banUser(this.targetJid, jid);
                break;
            case 17:
                AppController.getInstance().grantMembership(this.targetJid, jid);
                break;
            case 18:
                AppController.getInstance().grantAdmin(this.targetJid, jid, selected);
                break;
        }

        // Returns to chat mode even when pendingAction matches none of the four cases.
        this.mode = MODE_CHAT;
        this.needsRefresh = true;
        this.resetAndRedraw();
    }

    public void onEvent(IqStanza iqStanza, int type) {
        String text;
        switch (type) {
            // Type 3 carries results. Each list kind is tested in turn and fills choices. Only the
            // occupant list switches straight to mode 2, while the other lists go through
            // showConfirmation with their own message.
            case 3:
                if (AppController.isOccupantListResult(iqStanza)) {
                    this.choices = AppController.parseOccupantNicks(iqStanza);
                    // When there are no occupants the mode stays as it was, but the waiting dialog
                    // is still closed.
                    if (this.choices != null) {
                        this.mode = MODE_GROUPCHAT_OCCUPANTS;
                        this.needsRefresh = true;
                        this.resetAndRedraw();
                    }

                    this.navigator.closeDialog();
                } else if (AppController.isParticipantListResult(iqStanza)) {
                    this.choices = AppController.parseParticipantList(iqStanza);
                    text = AppController.getString((short) 190);
                    this.showConfirmation(text);
                } else if (AppController.isBanListResult(iqStanza)) {
                    this.choices = AppController.parseBanList(iqStanza);
                    text = AppController.getString((short) 192);
                    this.showConfirmation(text);
                } else if (AppController.isMemberListResult(iqStanza)) {
                    this.choices = AppController.parseMemberList(iqStanza);
                    text = AppController.getString((short) 195);
                    this.showConfirmation(text);
                } else if (AppController.isAdminListResult(iqStanza)) {
                    this.choices = AppController.parseAdminList(iqStanza);
                    text = AppController.getString((short) 196);
                    this.showConfirmation(text);
                } else {
                    System.out.println("-----------------------------------------------------------------");
                    System.out.println("| ChatScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
                    System.out.println("-----------------------------------------------------------------");
                }
                break;
            case 4:
                // Type 4 is an error. The server's text is shown, or string 296 when the stanza
                // has none. Any other type is ignored.
                text = AppController.getErrorText(iqStanza);
                if (text == null) {
                    text = AppController.getString((short) 296);
                }

                this.navigator.showError(text, true, false);
        }

    }

    public void onSelect() {
        switch (this.mode) {
            case MODE_CHAT:
                // In chat mode, if the last contact selection added a new tab, the active chat is
                // cleared and the navigator selects that chat. In both cases the screen then goes
                // back.
                if (this.wasAdded) {
                    AppController.clearActiveChat();
                    this.navigator.selectObject(this.getSelectedChat());
                }

                this.navigator.goBack();
                break;
            case MODE_GROUPCHAT_OCCUPANTS:
            case MODE_GROUPCHAT_CONFIRM:
                // In either list mode, selecting cancels and returns to chat without running the
                // pending action.
                this.mode = MODE_CHAT;
                this.needsRefresh = true;
                this.resetAndRedraw();
                break;
        }

    }

    public void onClear() {
        switch (this.mode) {
            case MODE_CHAT:
                this.showContactMenu();
                break;
            case MODE_GROUPCHAT_OCCUPANTS:
                int index = 0 + 1;
                // Builds a popup with commands 11, 12 and 14, titled with the highlighted nick.
                // Its choice comes back to onShow, which resolves the nick to a roster contact.
                AppController[] items = new AppController[3];
                items[0] = new AppController(11, AppController.getString((short) 3), null, true, false);
                items[index] = new AppController(12, AppController.getString((short) 220), null, true, false);
                items[index + 1] = new AppController(14, AppController.getString((short) 496), null, true, false);
                String nick = this.choices[this.choiceList.getSelected()];
                this.pushDialog(AppController.createPopup(items, this, this, nick));
                break;
            case MODE_GROUPCHAT_CONFIRM:
                this.performAction();
        }

    }

    public void onReset() {
        // Resets the scroll position before the mode's view is added again.
        this.scrollY = -1;
        switch (this.mode) {
            case MODE_CHAT:
                this.setTitle(AppController.getString((short) 16));
                // The shared view is created only once, sized to the screen. Later resets just
                // re-read its fonts and add the same object back, so the tabs are kept.
                if (ChatScreen.session == null) {
                    ChatScreen.session = new ChatView(screenWidth, this.viewHeight, this);
                } else {
                    ChatScreen.session.readFonts();
                }

                this.addItem(ChatScreen.session);
                this.buildMenu();
                break;
            case MODE_GROUPCHAT_OCCUPANTS:
                this.setTitle(AppController.getString((short) 734));
                // The occupant list is created anew on each reset and gets a header naming the
                // room from targetJid. The confirmation list below gets no header.
                this.choiceList = new SelectList(screenWidth, this.viewHeight, 4, this, 3, this.font);
                this.addItem(this.choiceList);
                this.choiceList.setHeader(AppController.formatText((short) 213, this.targetJid), this.font);
                this.choiceList.setItems(this.choices);
                this.buildMenu();
                break;
            case MODE_GROUPCHAT_CONFIRM:
                this.setTitle(AppController.getString((short) 211));
                this.choiceList = new SelectList(screenWidth, this.viewHeight, 4, this, 3, this.font);
                this.addItem(this.choiceList);
                this.choiceList.setItems(this.choices);
                this.buildMenu();
        }

    }

    public void leaveRoom(boolean silent) {
        // A one-to-one tab sends code 15. A room tab is disabled and removed from AppController's
        // rooms even when silent is true, while a group is left by groupId. silent only skips the
        // server-side leave.
        if (!(this.session.getSelected() instanceof RosterItem)) {
            if (this.session.getSelected() instanceof ContactEntry || this.session.getSelected() instanceof RosterGroup) {
                String roomJid = null;
                if (!(this.session.getSelected() instanceof RosterGroup)) {
                    if (this.session.getSelected() instanceof ContactEntry) {
                        ContactEntry contactEntry = (ContactEntry) this.session.getSelected();
                        contactEntry.enabled = false;
                        roomJid = contactEntry.name;
                        AppController.removeRoom(contactEntry);
                    }
                } else {
                    roomJid = ((RosterGroup) this.session.getSelected()).groupId;
                }

                if (roomJid != null && !silent) {
                    AppController.getInstance().leaveGroupChat(roomJid);
                }
            }
        } else {
            AppController.getInstance().sendChatMessage((RosterItem) this.session.getSelected(), null, 15, false);
        }

        // The tab is always closed. When none remain, the active chat is cleared and the screen
        // goes back; otherwise the menu is rebuilt for the newly selected tab.
        this.session.closeSelected();
        if (this.session.getItems().size() <= 0) {
            AppController.clearActiveChat();
            this.navigator.goBack();
        } else {
            this.buildMenu();
        }

    }

    public void onText(String text) {
        // Routes the text like sendMessage, but sends nothing for null or empty text. It always
        // returns to this screen afterwards.
        AppController.setComposing(false);
        if (text != null && text.length() > 0) {
            this.addOwnMessage(text);
            if (!(this.session.getSelected() instanceof RosterItem)) {
                String roomJid = null;
                if (!(this.session.getSelected() instanceof RosterGroup)) {
                    if (this.session.getSelected() instanceof ContactEntry) {
                        roomJid = ((ContactEntry) this.session.getSelected()).name;
                    }
                } else {
                    roomJid = ((RosterGroup) this.session.getSelected()).groupId;
                }

                if (roomJid != null) {
                    AppController.getInstance().sendGroupMessage(roomJid, text);
                }
            } else {
                AppController.getInstance().sendChatMessage((RosterItem) this.session.getSelected(), text, 11, false);
            }
        }

        this.navigator.setReturnScreen(this);
        this.navigator.restoreScreen();
    }

    public void showContactMenu() {
        // A one-to-one tab sends code 12 and opens input only if the contact's state is not 5 or
        // it is a known service. Room and group tabs allow 200 characters instead of 560. Any
        // other selection still opens input with a null title.
        int show = 1;
        String title = null;
        int maxLength = 560;
        if (this.session.getSelected() instanceof RosterItem) {
            RosterItem rosterItem = (RosterItem) this.session.getSelected();
            if (rosterItem != null && (rosterItem.getPresenceState() != 5 || rosterItem.isKnownService())) {
                AppController.getInstance().sendChatMessage(rosterItem, null, 12, false);
            } else {
                show = 0;
            }

            title = rosterItem.getDisplayName();
        } else if (!(this.session.getSelected() instanceof RosterGroup)) {
            if (this.session.getSelected() instanceof ContactEntry) {
                title = ((ContactEntry) this.session.getSelected()).name;
                maxLength = 200;
            }
        } else {
            maxLength = 200;
            title = ((RosterGroup) this.session.getSelected()).title;
        }

        if (show != 0) {
            this.navigator.showTextInput(null, this, AppController.formatText((short) 578, title), null, maxLength, 0, true, null, null, AppController.hasEmoticonImages());
        }

    }

    public void buildMenu() {
        switch (this.mode) {
            case MODE_CHAT:
                Object selected = this.session.getSelected();
                // Chat entries are offered for groups and for contacts that are not in presence
                // state 5 or are known services. Room tabs get their own menu, and anything else
                // gets only the leave commands.
                if (selected != null && (selected instanceof RosterGroup || selected instanceof RosterItem && (((RosterItem) selected).getPresenceState() != 5 || ((RosterItem) selected).isKnownService()))) {
                    AppController[] items;
                    if (selected instanceof RosterItem) {
                        boolean showChatItems = true;
                        boolean showNameItem = false;
                        int count = 1;
                        int index = 0;
                        if (showChatItems) {
                            // count starts at 3 for commands 8 and 1 plus the closing command 2.
                            // An offline contact gets [8, 1, separator, 2], and an online contact
                            // with camera support gets [8, 1, 9, 10, separator, 2].
                            count = 1 + 2;
                        }

                        boolean online = ((RosterItem) selected).isOnlineContact();
                        boolean sharingEnabled = navigator.cameraSupported;
                        boolean showDetails = false;
                        if (sharingEnabled && online) {
                            ++count;
                        }

                        if (online) {
                            ++count;
                            showDetails = true;
                        }

                        boolean showSeparator = false;
                        if (count > 2) {
                            showSeparator = true;
                            ++count;
                        }

                        items = new AppController[count];
                        if (showChatItems) {
                            items[index++] = new AppController(8, AppController.getString((short) 75), null, true, true);
                            items[index++] = new AppController(1, AppController.getString((short) 77), null, true, false);
                        }

                        if (showNameItem) {
                            String name = ((RosterItem) selected).getDisplayName();
                            int cut;
                            StringBuffer shortened;
                            if (name != null) {
                                if (name.length() >= 23) {
                                    cut = 20;
                                    shortened = (new StringBuffer()).append(name.substring(0, cut));
                                    shortened = shortened.append("...");
                                    name = shortened.toString();
                                }
                            } else {
                                name = "";
                            }

                            StringBuffer label = (new StringBuffer()).append(AppController.getString((short) 12));
                            label = label.append(" ");
                            label = label.append(name);
                            String text = label.toString();
                            items[index++] = new AppController(6, text);
                        }

                        if (showDetails) {
                            items[index++] = new AppController(9, AppController.getString((short) 753), null, online, false);
                        }

                        if (sharingEnabled && online) {
                            items[index++] = new AppController(10, AppController.getString((short) 481), null, true, false);
                        }

                        if (showSeparator) {
                            items[index++] = new AppController(false, false);
                        }

                        items[index] = new AppController(2, AppController.getString((short) 21));
                    } else {
                        // A group tab always gets six entries: commands 8, 1, 4 and 5, a
                        // separator, then command 2.
                        items = new AppController[6];
                        items[0] = new AppController(8, AppController.getString((short) 75), null, true, true);
                        items[1] = new AppController(1, AppController.getString((short) 77));
                        items[2] = new AppController(4, AppController.getString((short) 50));
                        items[3] = new AppController(5, AppController.getString((short) 80));
                        items[4] = new AppController(false, false);
                        items[5] = new AppController(2, AppController.getString((short) 52));
                    }

                    this.setMenu(items);
                    this.setRightLabel(AppController.getString((short) 6));
                } else if (selected != null && selected instanceof ContactEntry) {
                    // A room tab gets [8, 1, 5, separator, 2]. For moderators, admins and owners,
                    // a separator and command 19 come before the last separator, which gives seven
                    // entries.
                    int count = 5;
                    if (this.isModerator() || this.isAdminOrOwner()) {
                        count = 5 + 2;
                    }

                    int index = 0 + 1;
                    AppController[] items = new AppController[count];
                    items[0] = new AppController(8, AppController.getString((short) 75), null, true, true);
                    items[index] = new AppController(1, AppController.getString((short) 77));
                    int next = index + 1;
                    int last = next + 1;
                    items[next] = new AppController(5, AppController.getString((short) 79));
                    if (this.isModerator() || this.isAdminOrOwner()) {
                        items[last] = new AppController(false, false);
                        int affiliationIndex = last + 1;
                        last = affiliationIndex + 1;
                        items[affiliationIndex] = new AppController(19, AppController.getString((short) 54), null, true, true);
                    }

                    items[last] = new AppController(false, false);
                    items[last + 1] = new AppController(2, AppController.getString((short) 51));
                    this.setMenu(items);
                    this.setRightLabel(AppController.getString((short) 6));
                } else {
                    // With no usable tab, only commands 2 and 3 are offered and the right soft key
                    // is cleared.
                    this.setMenu(new AppController[]{new AppController(2, AppController.getString((short) 21)), new AppController(3, AppController.getString((short) 7))});
                    this.setRightLabel(null);
                }
                break;
            case MODE_GROUPCHAT_OCCUPANTS:
            case MODE_GROUPCHAT_CONFIRM:
                // Both list modes label the left soft key from the pending room action. Any other
                // pending command clears it.
                switch (this.pendingAction) {
                    case 15:
                        this.setLeftLabel(AppController.getString((short) 457));
                        break;
                    case 16:
                        this.setLeftLabel(AppController.getString((short) 424));
                        break;
                    case 17:
                        this.setLeftLabel(AppController.getString((short) 493));
                        break;
                    case 18:
                        this.setLeftLabel(AppController.getString((short) 453));
                        break;
                    default:
                        this.setLeftLabel(null);
                }

                this.setRightLabel(AppController.getString((short) 6));
                break;
        }

    }

    public void onShow(AppController item) {
        int actionId = item.commandId;
        // The command is recorded before dispatch, so the list modes and performAction later see
        // the last command chosen.
        this.pendingAction = actionId;
        switch (actionId) {
            case 1:
            case MENU_SEND_EMOTICON_1: {
                if (this.session.getSelected() instanceof RosterItem) {
                    AppController.getInstance().sendChatMessage((RosterItem) this.session.getSelected(), null, 12, false);
                }

                if (actionId != 1) {
                    // Page one has 13 slots. Slot 0 opens page two, and slots 1 to 12 hold
                    // emoticons 0 to 11. A missing emoticon leaves its slot null, but index still
                    // advances so slot positions stay aligned with emoticon numbers.
                    AppController[] emoticons = new AppController[13];
                    emoticons[0] = new AppController(MENU_SEND_EMOTICONS_2, AppController.getString((short) 56), null, true, true);
                    int index = 1;
                    for (int emoticon = 0; emoticon < 12; ++emoticon) {
                        String[] entry = AppController.getEmoticon(emoticon);
                        if (entry != null) {
                            emoticons[index] = new AppController(20, entry[0], Emoticons.loadIcon(entry[1]), true, false);
                        }

                        ++index;
                    }

                    this.showOptions(emoticons, item, AppController.getString((short) 736));
                } else {
                    this.navigator.showScreen(2, this);
                }
                break;
            }
            case 2:
                this.leaveRoom(false);
                break;
            case MENU_LEAVE_SESSION: {
                // Only one-to-one tabs get code 14, and the tabs themselves stay open.
                Vector items = this.session.getItems();
                int size = items.size();
                for (int i = 0; i < size; ++i) {
                    if (items.elementAt(i) instanceof RosterItem) {
                        AppController.getInstance().sendChatMessage((RosterItem) items.elementAt(i), null, 14, false);
                    }
                }

                this.navigator.goBack();
                break;
            }
            case 4: {
                Object selected = this.session.getSelected();
                if (selected instanceof RosterGroup) {
                    RosterGroup group = (RosterGroup) selected;
                    // Builds the invite candidates from the filtered roster. The reverse loop lets
                    // removeElement drop entries without skipping any. A contact is removed when
                    // its protocol differs from the fixed protocol string, it is already a member,
                    // or its id is the group's own name.
                    Vector members = group.getItems();
                    Vector contacts = AppController.getRosterItems(false);
                    Vector candidates = Component.filterContacts(contacts, true, null, true);
                    int size = candidates.size();
                    if (size > 0) {
                        for (int i = size - 1; i >= 0; --i) {
                            RosterItem contact = (RosterItem) candidates.elementAt(i);
                            if (!contact.protocol.equals("quabedor") || members != null && members.indexOf(contact) != -1 || contact.jid.equals(group.name)) {
                                candidates.removeElement(contact);
                            }
                        }

                        size = candidates.size();
                        // The picker opens only if at least one candidate remains.
                        if (size > 0) {
                            RosterItem[] invitees = new RosterItem[size];
                            candidates.copyInto(invitees);
                            this.navigator.showContactPicker(11, null, invitees);
                        }
                    }
                }
                break;
            }
            case 5: {
                Object selected = this.session.getSelected();
                if (selected instanceof RosterGroup) {
                    RosterGroup group = (RosterGroup) selected;
                    Vector visible = group.getVisibleItems();
                    RosterItem[] contacts = null;
                    // The group's visible members are passed to picker 10, or null when there are
                    // none.
                    if (visible != null && visible.size() > 0) {
                        contacts = new RosterItem[visible.size()];
                        visible.copyInto(contacts);
                    }

                    this.navigator.showContactPicker(10, null, contacts);
                } else if (selected instanceof ContactEntry) {
                    // For a room tab, the room is remembered, a waiting dialog opens and the
                    // occupant list is requested. The answer comes back through onEvent.
                    this.targetJid = ((ContactEntry) selected).name;
                    String prompt = AppController.getString((short) 198);
                    this.navigator.showDialog(1, null, null, prompt, this);
                    AppController.getInstance().setListener(this);
                    AppController.getInstance().requestOccupants(this.targetJid);
                }
                break;
            }
            case 9: {
                Object selected = this.getSelectedChat();
                if (selected instanceof RosterItem) {
                    RosterItem contact = (RosterItem) selected;
                    if (contact != null) {
                        this.navigator.setSelectedContacts(new RosterItem[]{contact});
                        this.navigator.setReturnScreen(this);
                        this.navigator.browseFilesToSend();
                    }
                }
                break;
            }
            case 10: {
                Object selected = this.getSelectedChat();
                if (selected instanceof RosterItem) {
                    RosterItem contact = (RosterItem) selected;
                    if (contact != null) {
                        this.navigator.setReturnScreen(this);
                        this.navigator.showFileManager(32, null, false, new RosterItem[]{contact}, null, 0L);
                    }
                }
                break;
            }
            case 11:
            case 12:
            case 14: {
                // Commands 11, 12 and 14 act on the nick highlighted in the occupant list. They
                // lowercase it, add the account domain and take the first roster item whose id
                // matches.
                String jid = new StringBuffer().append(this.choices[this.choiceList.getSelected()].toLowerCase()).append("@").append(AppController.getDomain()).toString();
                boolean found = false;
                RosterItem contact = null;
                RosterItem[] roster = AppController.getRosterItems();
                for (int i = 0; i < roster.length; ++i) {
                    if (roster[i].matchesJid(jid)) {
                        contact = roster[i];
                        found = true;
                        break;
                    }
                }

                switch (actionId) {
                    case 11:
                        if (!found) {
                            // An unknown user is added as a contact and the screen returns to
                            // chat. A known one only gets dialog 3 naming the contact.
                            AppController.getInstance().addContact(5, jid, null, 0, AppController.getAccount().getGroup(), AppController.getAccount().getProtocol());
                            this.mode = MODE_CHAT;
                            this.needsRefresh = true;
                            this.resetAndRedraw();
                        } else {
                            String name = contact.getDisplayName();
                            this.navigator.showDialog(3, null, AppController.formatText((short) 242, name), this);
                        }
                        break;
                    case 12:
                        if (!found) {
                            // An unknown user gets a new RosterItem built from the id alone, so a
                            // chat tab can open for it without a roster entry.
                            contact = new RosterItem(jid, null, null, null, 0, null);
                        }

                        // Selecting the contact adds or focuses its tab and sets wasAdded. The
                        // view is reloaded before the screen switches back to chat mode.
                        this.onItemChanged(contact);
                        this.mode = MODE_CHAT;
                        this.session.reload();
                        this.needsRefresh = true;
                        this.resetAndRedraw();
                        break;
                    case 14:
                        if (!found) {
                            contact = new RosterItem(jid, null, null, null, 0, null);
                        }

                        this.navigator.setReturnScreen(this);
                        // Opens the profile by id with mode 4. Because of the return screen, the
                        // navigator comes back here afterwards.
                        this.navigator.openProfile(contact.jid, 4);
                        break;
                }
                break;
            }
            case 15:
            case 16:
            case 17:
            case 18: {
                // Needs a room tab. The matching list request is sent after the listener is set,
                // and its answer leads through onEvent to the confirmation list.
                String jid = ((ContactEntry) this.session.getSelected()).name;
                this.targetJid = jid;
                String prompt = AppController.getString((short) 199);
                navigator.showDialog(1, null, null, prompt, this);
                AppController.getInstance().setListener(this);
                switch (actionId) {
                    case 15:
                        AppController.getInstance().requestParticipantList(this.targetJid);
                        break;
                    case 16:
                        AppController.getInstance().requestBanList(this.targetJid);
                        break;
                    case 17:
                        AppController.getInstance().requestMemberList(this.targetJid);
                        break;
                    case 18:
                        AppController.getInstance().requestAdminList(this.targetJid);
                        break;
                }
                break;
            }
            case MENU_GROUP_CHAT_AFFILIATION: {
                // The array has one extra slot only for owners. Entries are enabled by role: kick
                // for moderators, ban and membership for admins or owners, and admin grant only
                // for owners.
                AppController[] actions = new AppController[3 + (this.isOwner() ? 1 : 0)];
                actions[0] = new AppController(15, AppController.getString((short) 184), null, this.isModerator(), false);
                int index = 0 + 1;
                actions[index] = new AppController(16, AppController.getString((short) 167), null, this.isAdminOrOwner(), false);
                int next = index + 1;
                index = next + 1;
                actions[next] = new AppController(17, AppController.getString((short) 209), null, this.isAdminOrOwner(), false);
                if (this.isOwner()) {
                    actions[index] = new AppController(18, AppController.getString((short) 180), null, true, false);
                }

                this.pushMenu(actions, item);
                break;
            }
            case 20: {
                // Subtracting one offsets the leading command-22 slot of the first page, so the
                // emoticon in slot 1 sends text 0.
                int idx = item.index - 1;
                onInputSubmitted((String) emoticonTexts.elementAt(idx));
                break;
            }
            case 21: {
                // Emoticons of the second page start at index 12.
                int idx = item.index + 12;
                onInputSubmitted((String) emoticonTexts.elementAt(idx));
                break;
            }
            case MENU_SEND_EMOTICONS_2: {
                // Page two fills 11 slots with emoticons 12 to 22 as command 21. It has no leading
                // slot, so slot numbers line up directly with the offset used in case 21.
                AppController[] emoticons = new AppController[11];
                int index = 0;
                for (int emoticon = 12; emoticon < 23; ++emoticon) {
                    String[] entry = AppController.getEmoticon(emoticon);
                    if (entry != null) {
                        emoticons[index] = new AppController(21, entry[0], Emoticons.loadIcon(entry[1]), true, false);
                    }

                    ++index;
                }

                this.showOptions(emoticons, item, AppController.getString((short) 736));
                break;
            }
            default:
                break;
        }

    }

    public Object findByName(String name) {
        // Compares the name without regard to case against a group's groupId or a room's name. The
        // first match in tab order wins, and null comes back when nothing matches. name must not
        // be null.
        Vector vector = this.session.getItems();
        if (vector != null) {
            int len = vector.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    Object obj = vector.elementAt(i);

                    if (obj instanceof RosterGroup) {
                        RosterGroup entry = (RosterGroup) obj;
                        if (entry.groupId.toLowerCase().equals(name.toLowerCase())) {
                            return entry;
                        }

                    } else if (obj instanceof ContactEntry) {
                        ContactEntry entry = (ContactEntry) obj;
                        if (entry.name.toLowerCase().equals(name.toLowerCase())) {
                            return entry;
                        }
                    }
                }
            }
        }
        return null;
    }

    public Object findByIdentifier(String name) {
        // Unlike findByName, a group is matched on its title, exactly and with case. Room tabs
        // still match their name without regard to case.
        Vector vector = this.session.getItems();
        if (vector != null) {
            int size = vector.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Object obj = vector.elementAt(i);
                    if (!(obj instanceof RosterGroup)) {

                        if (obj instanceof ContactEntry) {
                            ContactEntry entry = (ContactEntry) obj;
                            if (entry.name.toLowerCase().equals(name.toLowerCase())) {
                                return entry;
                            }
                        }
                    } else {
                        // RosterGroup is handled through its Page type here, which provides the
                        // title compared below.
                        Page entry = (RosterGroup) obj;
                        if (entry.title.equals(name)) {
                            return entry;
                        }
                    }
                }
            }
        }
        return null;
    }
}
