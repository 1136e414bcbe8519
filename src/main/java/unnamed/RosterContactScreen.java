/*
 * Screen about one contact entry, with two states. State 1 shows the account line, an optional
 * status label and a menu that depends on mode. State 2 shows a checklist of the other roster
 * items whose protocol is "quabedor", and the status text can be forwarded to them. onShow
 * dispatches commands and popup entries, switching state or opening chat, buzz and dialogs through
 * navigator. Each state switch runs updateSoftKeys, updateReadState and resetAndRedraw in that
 * order. Leaving goes to the main view when standalone, and otherwise to the notification centre
 * with fallbackAction, where -1 means 8.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class RosterContactScreen extends BaseScreen implements StatusListener2, ValueListener {
    private AppController contact;
    private Vector rosterItems;
    private RosterItem selectedItem;
    private String statusText;
    private SelectList contactList;
    private boolean standalone;
    /**
     * mode picks the title string and the menu: 1 gives four commands, 2 gives three, and 3 gives
     * only command 3. Mode 3 also skips reopening the notification centre.
     */
    private int mode;
    private int state;
    /**
     * -1 means no action was supplied by the caller; every use then substitutes 8.
     */
    private int fallbackAction = -1;

    /**
     * In state 2 this reopens the notification centre unless mode is 3, where nothing happens; in
     * any other state it returns to the main view. onSizeChanged below behaves the same way.
     */
    public void onPositionChanged(int dialogMode) {
        if (state == 2) {
            if (mode != 3) {
                navigator.openNotificationCentre(mode, contact);
            }
        } else {
            navigator.returnToMain();
        }
    }

    public void onSizeChanged(int dialogMode) {
        if (state == 2) {
            if (mode != 3) {
                navigator.openNotificationCentre(mode, contact);
            }
        } else {
            navigator.returnToMain();
        }
    }

    /**
     * Any dialogMode other than 3 deletes the shown entry for mode and contact and then shows the
     * fallback action; 3 behaves like onPositionChanged.
     */
    public void onFocusChanged(int dialogMode) {
        if (dialogMode != 3) {
            AppController.deleteShownEntry(mode, contact);
            if (fallbackAction == -1) {
                navigator.showFallback(8);
                return;
            }
            navigator.showFallback(fallbackAction);
            return;
        }
        if (state == 2) {
            navigator.openNotificationCentre(mode, contact);
        } else {
            navigator.returnToMain();
        }
    }

    public void onShow(AppController source) {
        switch (source.commandId) {
            case 1: {
                // A contact missing from the roster gets a temporary RosterItem built from its jid
                // and name, so the popup still has an item to read flags from.
                RosterItem item = AppController.findRosterItem(contact.contactJid);
                if (item == null) {
                    item = new RosterItem(contact.contactJid, contact.contactName, null, null, 0, null);
                }
                String chatLabel = AppController.getString((short) 488);
                boolean isMember = false;
                ChatScreen chat = navigator.getCurrentChat();
                if (chat != null) {
                    isMember = chat.hasConversation(item);
                    // When the current chat already holds this contact, the first label changes
                    // from 488 to 434. The same membership result is passed to shouldShow.
                    if (isMember) {
                        chatLabel = AppController.getString((short) 434);
                    }
                }
                // Each popup entry gets one item flag: entry 12 gets shouldShow, 13 gets
                // availability and 14 gets subscription.
                boolean canChat = item.shouldShow(isMember);
                boolean canBuzz = item.isQuabedorAvailable();
                boolean isSubscribed = item.isQuabedorSubscribed();
                AppController[] commands = new AppController[3];
                commands[0] = new AppController(12, chatLabel, null, canChat, false);
                commands[1] = new AppController(13, AppController.getString((short) 480), null, canBuzz, false);
                commands[2] = new AppController(14, AppController.getString((short) 760), null, isSubscribed, false);
                showOptions(commands, source, item.getDisplayName());
                return;
            }
            case 2:
                this.state = 2;
                updateSoftKeys();
                updateReadState();
                resetAndRedraw();
                return;
            case 3:
                navigator.showDialog(7, null, AppController.getString((short) 506), this);
                return;
            case 12:
            case 13:
            case 14: {
                RosterItem item = AppController.findRosterItem(contact.contactJid);
                if (item == null) {
                    item = new RosterItem(contact.contactJid, contact.contactName, null, null, 0, null);
                }
                // Entries 12 to 14 select the item and set a Component mode between beginUpdate
                // and endUpdate; endUpdate runs before openChat or openBuzz.
                selectedItem = item;
                navigator.selectObject(selectedItem);
                navigator.beginUpdate();
                switch (source.commandId) {
                    case 12:
                        Component.setMode(1);
                        navigator.endUpdate();
                        navigator.openChat(); // the chat with the sender, as the contact popup's Chat (12)
                        return;
                    case 13:
                        this.nextMode = 3;
                        Component.setMode(2);
                        navigator.endUpdate();
                        navigator.openBuzz(selectedItem); // the buzz screen for the sender, as the contact popup's Buzz (91)
                        return;
                    case 14:
                        Component.setMode(4);
                        navigator.endUpdate();
                        return;
                    default:
                        return;
                }
            }
            default:
                return;
        }
    }

    public void onReset() {
        String titleText;
        // The title is formatted with string 725 in mode 3 and 790 otherwise, then truncated to
        // maxWidth in hintFont.
        if (mode == 3) {
            titleText = Component.truncate(hintFont, BaseScreen.maxWidth, AppController.formatText((short) 725, contact.contactName));
        } else {
            titleText = Component.truncate(hintFont, BaseScreen.maxWidth, AppController.formatText((short) 790, contact.contactName));
        }
        setTitle(titleText);
        switch (state) {
            case 1: {
                addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append(contact.accountName).append(" ").append(contact.accountDomain).toString(), hintFont));
                // getLabel may give null, and then no status line is added. This same value is
                // what confirmSelection forwards.
                statusText = AppController.getLabel(mode, contact);
                if (statusText != null) {
                    addItem(new WrappedText(0, 20, 8, 4, 2, 2, this, statusText, font));
                }
                RosterItem item = AppController.findRosterItem(contact.contactJid);
                AppController[] commands = null;
                switch (mode) {
                    case 1:
                        commands = new AppController[4];
                        // The first command is passed item != null, so its flag depends on the
                        // contact being in the roster.
                        commands[0] = new AppController(1, AppController.getString((short) 65), null, item != null, true);
                        commands[1] = new AppController(2, AppController.getString((short) 42));
                        commands[2] = new AppController(false, false);
                        commands[3] = new AppController(3, AppController.getString((short) 28));
                        break;
                    case 2:
                        commands = new AppController[3];
                        commands[0] = new AppController(2, AppController.getString((short) 42));
                        commands[1] = new AppController(false, false);
                        commands[2] = new AppController(3, AppController.getString((short) 28));
                        break;
                    case 3:
                        commands = new AppController[1];
                        commands[0] = new AppController(3, AppController.getString((short) 28));
                        break;
                    default:
                        break;
                }
                setMenu(commands);
                setRightLabel(AppController.getString((short) 6));
                return;
            }
            case 2: {
                boolean empty = true;
                // The roster vector is filtered in place and kept in rosterItems, so its indexes
                // match the list rows built below.
                rosterItems = AppController.getRosterItems(false);
                if (rosterItems != null) {
                    int i = 0;
                    // i advances only past kept items; after a removal the next element slides
                    // into slot i. Example: for [this contact, quabedor B, other-protocol C], the
                    // first is removed at i=0, B is kept and i becomes 1, then C is removed,
                    // leaving [B].
                    while (i < rosterItems.size()) {
                        RosterItem item = (RosterItem) rosterItems.elementAt(i);
                        // Keep only other Quabedor contacts; the rest are dropped in place.
                        if (!item.matchesJid(contact.contactJid) && item.protocol.equals("quabedor")) {
                            i++;
                            continue;
                        }
                        rosterItems.removeElementAt(i);
                    }
                    if (rosterItems.size() > 0) {
                        empty = false;
                        this.contactList = new SelectList(BaseScreen.maxWidth, viewHeight, 4, this, 1, font);
                        addItem(this.contactList);
                        contactList.setHeader(AppController.getString((short) 509), font);
                        String[] displayNames = new String[rosterItems.size()];
                        for (int j = 0; j < rosterItems.size(); j++) {
                            RosterItem rosterItem = (RosterItem) rosterItems.elementAt(j);
                            displayNames[j] = rosterItem.getDisplayName();
                        }
                        contactList.setItems(displayNames);
                        setLeftLabel(AppController.getString((short) 74)); // the left soft key: the right one gets the Back label below
                    }
                }
                // With no other contacts, a placeholder is shown and focus is turned off. This
                // overrides the true that updateReadState set before the reset.
                if (empty) {
                    addItem(new WrappedText(0, 20, 8, 0, 2, 2, this, AppController.getString((short) 513), font));
                    focusable = false;
                }
                setMenu(null);
                setRightLabel(AppController.getString((short) 6));
                return;
            }
            default:
                break;
        }
        setRightLabel(AppController.getString((short) 6));
    }

    /**
     * Only acts in state 2 when a list was built; otherwise it does nothing.
     */
    public void confirmSelection() {
        switch (state) {
            case 2:
                if (this.contactList != null) {
                    // With nothing checked, dialog 3 is shown and nothing is forwarded.
                    if (contactList.countChecked() == 0) {
                        navigator.showDialog(3, null, AppController.getString((short) 266), this);
                        return;
                    }
                    boolean[] checked = contactList.getChecked();
                    // checked[i] matches rosterItems element i because the rows were filled from
                    // rosterItems in order. Each checked contact's jid is passed to forwardText
                    // with statusText, and then dialog 2 is shown once.
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            RosterItem item = (RosterItem) rosterItems.elementAt(i);
                            AppController.getInstance().forwardText(item.jid, statusText);
                        }
                    }
                    navigator.showDialog(2, null, AppController.getString((short) 581), this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * scrollCommand is created on the first entry into state 2 and reused after that; in other
     * states it is only disabled, never dropped.
     */
    private void updateSoftKeys() {
        switch (state) {
            case 2:
                if (this.scrollCommand == null) {
                    this.scrollCommand = new AppController(1, font, scrollIcon, this);
                }
                scrollCommand.setEnabled(true);
                return;
            default:
                if (this.scrollCommand != null) {
                    scrollCommand.setEnabled(false);
                    return;
                }
                return;
        }
    }

    /** The left soft key, Send (74) under the forward list (the Options menu has it otherwise). */
    public void onBack() {
        confirmSelection();
    }

    /** The right soft key, Back (6). (onSelect is the right soft key's hook, onBack the left's) */
    public void onSelect() {
        // In state 2 this returns to the details state. In the details state it leaves the screen:
        // to the main view when standalone, otherwise to the notification centre with
        // fallbackAction or 8.
        if (state != 2) {
            if (standalone) {
                navigator.returnToMain();
            } else if (fallbackAction == -1) {
                navigator.openNotificationCentre(8, contact);
            } else {
                navigator.openNotificationCentre(fallbackAction, contact);
            }
        } else {
            this.state = 1;
            updateSoftKeys();
            updateReadState();
            resetAndRedraw();
        }
    }

    /**
     * In state 2 the count comes from the checklist, or 0 when no list was built because no other
     * contacts remained.
     */
    protected int getItemCount() {
        if (state != 2) {
            return super.getItemCount();
        }
        if (this.contactList != null) {
            return contactList.getItemCount();
        }
        return 0;
    }

    protected int getSelectedIndex() {
        if (state != 2) {
            return super.getSelectedIndex();
        }
        if (this.contactList != null) {
            return contactList.getSelectedIndex();
        }
        return 0;
    }

    /**
     * The screen counts as enabled only outside state 1.
     */
    public boolean isEnabled() {
        return state != 1;
    }

    /**
     * onClosed and onReady shift viewHeight by the scroll command's height in opposite directions,
     * so they must pair up. Both need scrollCommand, which exists only after state 2 has been
     * entered. Closing also scrolls the list to the top and keeps the selection visible.
     */
    public synchronized void onClosed() {
        viewHeight += scrollCommand.getHeight();
        if (this.contactList != null) {
            contactList.setViewHeight(viewHeight);
            contactList.setScrollY(0);
            contactList.ensureSelectedVisible();
        }
    }

    public synchronized void onReady() {
        viewHeight -= scrollCommand.getHeight();
        if (this.contactList != null) {
            contactList.setViewHeight(viewHeight);
        }
    }

    /**
     * Selects the list row that Component.findIndex matches to jid and refreshes. With no list, no
     * labels or a result of -1, the selection is left as it is.
     */
    public synchronized void setMessage(String jid) {
        if (this.contactList != null) {
            String[] rowLabels = contactList.getRowLabels();
            if (rowLabels != null) {
                int rowIndex = Component.findIndex(rowLabels, jid);
                if (rowIndex != -1) {
                    contactList.setSelected(rowIndex);
                    contactList.ensureSelectedVisible();
                    navigator.refresh();
                }
            }
        }
    }

    /**
     * Focus is off for the read-only details and on for the checklist.
     */
    private void updateReadState() {
        switch (state) {
            case 1:
                focusable = false;
                return;
            case 2:
                focusable = true;
                return;
            default:
                return;
        }
    }

    /**
     * Starts in the details state; at construction there is no scroll command yet, so
     * updateSoftKeys changes nothing.
     */
    public RosterContactScreen(int mode, AppController contact, boolean standalone) {
        this.mode = mode;
        this.contact = contact;
        this.state = 1;
        this.standalone = standalone;
        updateReadState();
        updateSoftKeys();
    }

    /**
     * parentMode becomes fallbackAction, the destination used when the screen is left.
     */
    public RosterContactScreen(int mode, AppController contact, int parentMode) {
        this(mode, contact, false);
        this.fallbackAction = parentMode;
    }

    public void onHide() {
    }

    public void paintOverlay(Graphics g) {
    }

    public boolean handleTouch(int event, int y) {
        return false;
    }
}
