/*
 * Drives the contact-list screen. It owns one list Component (listView), builds the main soft-key
 * menu and the contact, status, picture, room and notification submenus, and handles chosen
 * entries in onShow by command id. Confirmations take two steps: onShow stores a pending
 * menuAction and opens dialog 7, and onFocusChanged later carries out that action and resets
 * menuAction to -1. A location request shares menuAction and navigator.pendingJid with onEvent,
 * which accepts only a reply whose sender matches; onPositionChanged clears both. Notification
 * icons are loaded lazily into static fields and drawn by paintOverlay.
 */
package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements six listener interfaces so other code can call back into it. The constructor
 * registers it for notification and index events.
 */
public class RosterScreen extends BaseScreen implements StatusListener2, NotificationListener, ValueListener, IndexListener, ConnectionListener, ResultListener {

    /**
     * The single shared screen, created lazily by getInstance.
     */
    private static RosterScreen instance;

    /**
     * Cached notification icons. When nothing is pending, loadState sets the message, buzz, auth
     * and chat icons back to null, so paintOverlay reloads them on the next draw. fileIcon and
     * voicemailIcon are assigned only when loaded and are never reset in this class.
     */
    private static Image messageIcon;

    private static Image buzzIcon;

    private static Image authIcon;

    private static Image chatIcon;

    private static Image fileIcon;

    private static Image voicemailIcon;

    /**
     * Status icons are loaded when the class initializes. The online, away and dnd icons feed the
     * status submenu in onShow.
     */
    private static Image onlineIcon = Emoticons.loadIcon("nimbuzzonline");

    private static Image awayIcon = Emoticons.loadIcon("away");

    private static Image dndIcon = Emoticons.loadIcon("dnd");

    /**
     * Built from onlineIcon, so it must stay declared after it. Static fields initialize in text
     * order, and an earlier position would see onlineIcon still null.
     */
    private static Image invisibleIcon = Component.createGreyIcon(onlineIcon);

    /**
     * The contact that the contact submenu (command 16), commands 18, 19 and 20, and the delete
     * confirmation act on. Only command 16 sets it, and clearSelectedItem clears it.
     */
    private RosterItem selectedItem;

    /**
     * The current list selection as passed to setSelected: a RosterItem, a RosterGroup or another
     * row object. Commands 15, 91, 97 and case 16 cast it to RosterItem.
     */
    private Object selectedObject;

    /**
     * Created in layoutComponents and null before that, so getFocusIndex, getScrollOffset,
     * setSelectedObject and markDirty check it first.
     */
    public Component listView;

    /**
     * Reports every pointer event as not handled.
     */
    public boolean handlePointer(int x, int y) {
        return false;
    }

    /**
     * The first call creates the screen, loads its notification state and shows it. Later calls
     * return the same object without reloading anything.
     */
    public static RosterScreen getInstance() {
        if (instance == null) {
            instance = new RosterScreen();
            instance.loadState();
            instance.show();
        }

        return instance;
    }

    public void refresh() {
        // loadState sets notificationType to -1 when nothing is pending. Any other value opens the
        // notification target or quick menu, with headerOnly false.
        if (AppController.notificationType != -1) {
            showPrimaryMenu(false);
        }
    }

    /**
     * Drops the contact remembered here and also the selection held by the controller.
     */
    public void clearSelectedItem() {
        selectedItem = null;

        AppController.getInstance().clearSelection();
    }

    /**
     * Rebuilds the main menu first (buildMainMenu only records a deferred rebuild while busy),
     * then toggles the list's busy indicator.
     */
    public void setRefreshing(boolean enable) {
        buildMainMenu();

        listView.setBusy(enable);
    }

    /**
     * Incoming elements are not interpreted here; they are only logged to standard output.
     */
    public void onChange(XmlElement xml) {

        System.out
                .println("----------------------------------------------------------------------");
        System.out
                .println("| RosterScreen -> Block no interpretado !!! FALTA IMPLEMENTACION ??? |");
        System.out
                .println("----------------------------------------------------------------------");

    }

    /**
     * Moves the list to the given contact and repaints it. This needs listView to have been
     * created by layoutComponents.
     */
    public void selectItem(RosterItem item) {
        this.listView.setItem(item);

        this.listView.refresh();
    }

    /**
     * Shows the received entries as a list and repaints.
     */
    public void onItemsReceived(AppController[] options) {
        navigator.showList(options, true);

        navigator.redraw();
    }

    /**
     * Keeps the object here for getSelectedItems, isGroupSelected and the command handlers, and
     * also passes it to the controller.
     */
    public void setSelected(Object object) {
        selectedObject = object;

        AppController.getInstance().selectObject(object);
    }

    /**
     * This screen takes no action on this callback or on the other empty callbacks below.
     */
    public void onData(byte[] data) {

    }

    public void onContactsSaved() {

    }

    public void onConnected() {

    }

    public void onFocusGained() {
    }

    public void onFocusLost() {

    }

    public void onEvent(int type, AppController item) {

    }

    public void onErrorRetry(Exception e, boolean cancel) {

    }

    public void onListReceived(int type, Vector list) {

    }

    public void onDataTimed(byte[] data, long time) {

    }

    /**
     * Builds the five-entry menu opened by the right soft key and pushes it as a dialog. Its title
     * is string 785, the same label buildMainMenu puts on that key. The array is sized for exactly
     * its five entries.
     */
    public void buildMenu() {
        int i = 0;

        AppController[] menuItems = new AppController[5];

        menuItems[i++] = new AppController(48,
                AppController.getString((short) 471),
                null, true, false);

        menuItems[i++] = new AppController(8,
                AppController.getString((short) 484),
                false, true);

        menuItems[i++] = new AppController(49,
                AppController.getString((short) 443),
                null, true, false);

        menuItems[i++] = new AppController(48,
                AppController.getString((short) 808),
                null, true, false);

        menuItems[i++] = new AppController(55,
                AppController.getString((short) 788),
                false, true);

        pushDialog(AppController.createMenu(menuItems, this, this,
                AppController.getString((short) 785)));
    }

    /**
     * Registers for notification and index events before the soft-key menu is created and enabled.
     */
    public RosterScreen() {

        AppController.addNotificationListener(this);

        AppController.getInstance().addIndexListener(this);

        menu = new AppController(1, listHeight, softKeyHeight, this);

        menu.setEnabled(true);

        needsLayout = true;
    }

    /**
     * Shrinks the visible list by the menu's height while the menu is open, and onClosed adds the
     * height back. The two calls must stay paired: with a 250-pixel list and a 60-pixel menu,
     * opening gives 190 and closing restores 250, but a missed close leaves the list 60 pixels
     * short.
     */
    public void onReady() {
        scroll -= menu.getHeight();
        listView.setVisibleHeight(scroll);
    }

    public void onClosed() {
        scroll += menu.getHeight();
        listView.setVisibleHeight(scroll);
    }

    /**
     * Only resets the list view. Unlike rebuildRoster, it does not rebuild the menu.
     */
    public void refreshList() {
        listView.reset();
    }

    /**
     * Rebuilds the main menu, so labels such as the unread total are recomputed, then repaints the
     * list.
     */
    public void rebuildRoster() {
        buildMainMenu();

        listView.refresh();
    }

    /**
     * The heading is truncated to the screen width. The list is then created with the current
     * scroll height and added before it is reset and the menu is built. selectItem, refreshList,
     * onReady, onClosed and setRefreshing use listView without a null check, so they depend on
     * this method having run.
     */
    public void layoutComponents() {

        setHeading(Component.truncate(hintFont, screenWidth,
                AppController.getString((short) 0)));

        listView = new Component(screenWidth, scroll, 1, 1, listHeight, this);

        addItem(listView);

        listView.reset();

        buildMainMenu();
    }

    /**
     * beginUpdate and endUpdate run back to back before the pending count is read. With nothing
     * pending, four notification icons are dropped, notificationType returns to -1 and resetState
     * runs; otherwise the screen is only redrawn. In either case, the menu is rebuilt only when
     * this screen is the one shown.
     */
    public void loadState() {
        navigator.beginUpdate();

        navigator.endUpdate();

        if (AppController.getPendingCount() == 0) {

            buzzIcon = null;

            messageIcon = null;

            authIcon = null;

            chatIcon = null;

            AppController.notificationType = -1;

            resetState();

        } else {

            navigator.redraw();
        }

        if (navigator.shownRosterScreen() instanceof RosterScreen) {

            buildMainMenu();
        }
    }

    /**
     * Empties and updates the list, lays out the soft-key menu again if one exists, and leaves the
     * list marked busy until setRefreshing(false) clears it.
     */
    public void restoreLayout() {
        listView.clear();
        listView.update();

        if (menu != null) {
            menu.layout(softKeyHeight, listHeight);
        }

        listView.setBusy(true);
    }

    /**
     * Actions 2 and 3 with a contact move the list to that contact, and action 8 rebuilds the menu
     * and list. Any other action, or action 2 or 3 with a null item, does nothing.
     */
    public void onRosterItem(RosterItem item, PresenceStanza presence,
            int action) {

        switch (action) {
        case 2:
        case 3:
            if (item != null) {
                selectItem(item);

                return;
            }
            break;
        case 8:
            rebuildRoster();
            break;
        default:
            break;
        }
    }

    /**
     * Security failures show fixed string 541 with different flag values. Other errors show
     * getMessage(), which may be null.
     */
    public void onError(Exception e) {
        if (e instanceof SecurityException) {
            navigator.showError(AppController.getString((short) 541), false,
                    false);

            return;
        }

        navigator.showError(e.getMessage(), true, false);
    }

    /**
     * Mode 1 is the mode of the dialog that command 97 opens while waiting, so the controller
     * listener set there is removed. Clearing pendingJid and menuAction makes onEvent ignore a
     * location reply that arrives later.
     */
    public void onPositionChanged(int dialogMode) {

        if (dialogMode == 1) {

            AppController.getInstance().setListener(null);
        }

        navigator.pendingJid = null;

        menuAction = -1;

        navigator.refreshScreen(); // No / Cancel closes the dialog
    }

    /**
     * Mode 16 is the mode of the dialog shown just before startShutdown in onFocusChanged. That
     * mode opens settings instead of redrawing.
     */
    public void onSizeChanged(int dialogMode) {
        if (dialogMode == 16) {
            Quabedor.openSettings();

            return;
        }

        navigator.redraw();
    }

    /**
     * A group yields its online members. Any other selection is wrapped in a one-element array, so
     * a null selection gives an array holding null, and a row of another type fails the cast with
     * ClassCastException.
     */
    public RosterItem[] getSelectedItems() {
        Object selection = this.selectedObject;

        if (!(selection instanceof RosterGroup)) {
            return new RosterItem[] { (RosterItem) selection };

        }

        return ((RosterGroup) selection).getOnlineItems();
    }

    /**
     * True only when the selection is a RosterGroup whose isSystemGroup() is true. Commands 76, 87
     * and 92 use this to choose between acting on the selection and picking contacts.
     */
    public boolean isGroupSelected() {
        Object object = this.selectedObject;

        if (object instanceof RosterGroup) {
            return ((RosterGroup) object).isSystemGroup();
        }

        return false;
    }

    /**
     * This method and getScrollOffset both fall back to 0 before the list exists.
     */
    protected int getFocusIndex() {
        if (listView != null) {
            return listView.getFocusedIndex();
        }

        return 0;
    }

    protected int getScrollOffset() {
        if (listView != null) {
            return listView.getScroll();
        }

        return 0;
    }

    /**
     * Ignored until layoutComponents has created the list.
     */
    public void setSelectedObject(Object object) {

        if (listView != null) {

            listView.select(object);
        }
    }

    /**
     * Flags the list for refresh on its next update rather than refreshing now. Command 114 calls
     * this before rebuildRoster.
     */
    public void markDirty() {
        if (listView != null) {
            listView.pendingRefresh = true;
        }
    }

    /**
     * Handles the entry that findPendingItem(6) returns: it is marked read, and then its linked
     * file record is opened in mode 12, carrying the entry's key and its value as the index. Does
     * nothing when no entry exists.
     */
    private void openPendingFile() {
        AppController item = findPendingItem(6);

        if (item != null) {

            AppController.markRead(6, item.value, true);

            // the stored file the notification names (getLinkedFile), which it keeps
            AppController notice = AppController.getLinkedFile(item);

            notice.key = item.key;

            notice.index = item.value;

            navigator.openFileManager(12, notice);
        }
    }

    /**
     * Paints the title bar strip from the top down to listTop and centers centerIcon in it when
     * set. Example: a 240-pixel screen, a 40-pixel bar and a 16-pixel icon place the icon at x
     * 112, y 12.
     */
    public void paintContent(Graphics g) {
        Emoticons.drawBar(g, 0, 0, screenWidth, listTop);

        if (centerIcon != null) {
            int cx = (screenWidth - centerIcon.getWidth()) / 2;

            int cy = listTop / 2 - centerIcon.getHeight() / 2;

            g.drawImage(centerIcon, cx, cy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws at most one notification icon in the soft-key bar. It draws only when a notification
     * type is set and no menu, secondary menu, dialog or busy state covers the screen.
     */
    public void paintOverlay(Graphics g) {

        if ((menu == null || !menu.isShowing())
                && AppController.notificationType != -1 && !secondaryActive && !busy
                && (dialogStack == null || dialogStack.empty())
                && navigator.getActiveDialog() == null) { // the application dialog

            // Loaded before the switch because its height fixes the position used for every
            // notification type.
            if (messageIcon == null) {
                messageIcon = Emoticons.loadIcon("notificationmessage");
            }

            int iconHeight = (messageIcon != null) ? messageIcon.getHeight()
                    : 0;

            // Positioned from the icon height on both axes. With a 240 by 320 screen, 30-pixel
            // soft keys and a 16-pixel icon, x = 240-5-1-16-1 = 217 and y = 320-30+(30-16)/2 =
            // 297.
            int x = screenWidth - 5 - 1 - iconHeight - 1;

            int y = screenHeight - softKeyHeight + (softKeyHeight - iconHeight) / 2;

            // Each type loads its icon on first use and draws nothing if loading gives null. Types
            // without a case draw nothing.
            switch (AppController.notificationType) {
            case 1:
                if (messageIcon == null) {
                    messageIcon = Emoticons.loadIcon("notificationmessage");
                }

                if (messageIcon != null) {
                    g.drawImage(messageIcon, x, y, Graphics.TOP | Graphics.LEFT);
                }

                return;

            case 2:
                if (buzzIcon == null) {
                    buzzIcon = Emoticons.loadIcon("notificationbuzz");
                }

                if (buzzIcon != null) {
                    g.drawImage(buzzIcon, x, y, Graphics.TOP | Graphics.LEFT);
                }

                return;

            case 4:
                if (authIcon == null) {
                    authIcon = Emoticons.loadIcon("notificationauth");
                }

                if (authIcon != null) {
                    g.drawImage(authIcon, x, y, Graphics.TOP | Graphics.LEFT);
                }

                return;

            case 5:
                if (chatIcon == null) {
                    chatIcon = Emoticons.loadIcon("notificationchat");
                }

                if (chatIcon != null) {
                    g.drawImage(chatIcon, x, y, Graphics.TOP | Graphics.LEFT);
                }

                return;

            case 6:
                if (fileIcon == null) {
                    fileIcon = Emoticons.loadIcon("notificationfile");
                }

                if (fileIcon != null) {
                    g.drawImage(fileIcon, x, y, Graphics.TOP | Graphics.LEFT);
                }

                return;

            case 7:
                if (voicemailIcon == null) {
                    voicemailIcon = Emoticons.loadIcon("notificationvoicemail");
                }

                if (voicemailIcon != null) {
                    g.drawImage(voicemailIcon, x, y, Graphics.TOP | Graphics.LEFT);
                }

                return;
            }

        }
    }

    /**
     * false rebuilds the screen from scratch. The menu, title and subtitle are cleared, and the
     * list area is recomputed as the space between the title bar and the soft keys (320-40-30 =
     * 250 on a 320-pixel screen) and saved. Then the layout and selectable range are redone. true
     * just shows the screen.
     */
    public void setActive(boolean status) {
        if (!status) {
            clearMenu();

            setTitle(null);

            setSubtitle(null);

            scroll = screenHeight - listTop - softKeyHeight;

            savedScroll = scroll;

            reset();

            layoutComponents();

            updateSelectableRange();

        } else {
            show();
        }

    }

    /**
     * Walks the stored entries of the type and stops at the first one whose enabled flag is false;
     * if every entry is enabled, the last one is returned. Example: flags true, false, true return
     * the second entry. A missing or empty list gives null.
     */
    private AppController findPendingItem(int type) {
        Vector list = AppController.loadEntries(type, false);

        if (list != null && list.size() > 0) {
            AppController item = null;

            for (int i = 0; i < list.size(); i++) {

                item = (AppController) list.elementAt(i);

                if (!item.enabled)
                    break;

            }

            return item;
        }

        return null;
    }

    /**
     * Builds one label per visible child in the form "row number, space, display name", where the
     * row number groupRow + i + 1 is the list row under the group header at groupRow. Labels start
     * at the child for fromRow and wrap round to the first child. Example: header at row 4, three
     * children, fromRow 6: start is 2, and the rows come in the order 7, 5, 6. searchAndSelect
     * uses the findIndex result as the list focus, with -1 meaning no match.
     */
    private int findMatchIndex(String text, RosterGroup group, int groupRow,
            int fromRow) {
        Vector visibleItems = group.getVisibleItems();

        int entries = visibleItems.size();

        String[] candidates = new String[entries];

        int start = 0;

        // fromRow -1 starts at the first child. Any other value must fall among this group's child
        // rows.
        if (fromRow != -1) {
            start = fromRow - groupRow;
        }

        int count = 0;

        for (int i = start; i < entries; i++) {
            RosterItem child = (RosterItem) visibleItems.elementAt(i);

            candidates[count] = new StringBuffer()
                    .append((groupRow + i + 1)).append(" ")
                    .append(child.getDisplayName()).toString();

            count++;
        }

        for (int i = 0; i < start; i++) {
            RosterItem child = (RosterItem) visibleItems.elementAt(i);

            candidates[count] = new StringBuffer()
                    .append((groupRow + i + 1)).append(" ")
                    .append(child.getDisplayName()).toString();

            count++;
        }

        return Component.findIndex(candidates, text);
    }

    /**
     * Type-ahead search; null or blank text is ignored. The group to search depends on the focused
     * row: a contact walks up to the nearest group header, a header row uses itself, and a Page or
     * other row asks the list for the group at the focus.
     */
    public void setMessage(String text) {

        if ((text != null) && (!text.trim().equals(""))) {
            Object selection = this.listView.getSelectedObject();

            int focused = this.listView.getFocusedIndex();

            if ((selection != null) && ((selection instanceof RosterItem))) {
                int index = 0;

                RosterGroup group = null;

                int groupRow = -1;

                // Counts rows upward. If the focus is row 9 and the header is row 6, index reaches
                // 3 and groupRow = 9 - 3 = 6. With no header above, group stays null and
                // searchAndSelect does nothing.
                for (int i = focused; i >= 0; i--) {
                    Object row = this.listView.getObjectAt(i);

                    if ((row != null) && ((row instanceof RosterGroup))) {
                        group = (RosterGroup) row;

                        groupRow = focused - index;

                        break;
                    }

                    index++;
                }

                searchAndSelect(text, -1, group, groupRow);

            } else if ((selection != null)
                    && ((selection instanceof RosterGroup))) {
                RosterGroup group = (RosterGroup) selection;

                // A non-flat group is looked up again from the list at the focused row. A flat
                // group instead records the focused row as its position.
                if (!group.isFlat) {
                    group = this.listView.getGroupAt(focused, false);

                } else {

                    group.position = focused;
                }

                if (group != null) {

                    searchAndSelect(text, -1, group, group.position);
                }

            } else if ((selection != null) && ((selection instanceof Page))) {
                Page page = (Page) selection;

                RosterGroup group = this.listView.getGroupAt(focused,
                        page.dirty);

                if (group != null) {

                    searchAndSelect(text, -1, group, group.position);
                }

            } else if (selection != null) {
                RosterGroup group = this.listView.getGroupAt(focused, false);

                if (group != null) {

                    searchAndSelect(text, -1, group, group.position);
                }
            }

            if (focused < 0) {
                return;
            }

        }
    }

    /**
     * Searches the starting group first. It then keeps asking the list for the next group after
     * prev and searching it from its first child, until there is a match, no next group exists, or
     * the walk reaches the group at start again. On a match the focus moves there, is scrolled
     * into view and the screen is repainted.
     */
    private void searchAndSelect(String text, int fromRow,
            RosterGroup group, int start) {

        if (group != null) {
            int stop = 0;

            // The argument order differs from this method's: start becomes findMatchIndex's
            // groupRow, and fromRow stays its fromRow.
            int index = findMatchIndex(text, group, start, fromRow);

            int prev = start;

            while ((index == -1) && (stop == 0)) {

                // Si no se encontro en esta agrupacion buscamos la siguiente
                RosterGroup next = this.listView.getGroupAt(prev, true);

                if (next != null) {
                    prev = next.position;

                    // Coming back round to the starting group sets stop with index still -1, so a
                    // search with no match in any group ends.
                    if (next.position == start) {
                        if (next.position == start) {
                            stop = 1;
                        }

                        continue;
                    }

                    index = findMatchIndex(text, next, prev, -1);

                    continue;
                }

                stop = 1;
            }

            if (index != -1) {
                listView.setFocus(index);

                listView.ensureVisible();

                navigator.redraw();

            }
        }

    }

    /**
     * Indexes 1, 2, 3 and 6 reload notification state when this screen is shown and not busy.
     * Indexes 1 and 6 also show the menu, whether or not this screen is shown.
     */
    public void onIndexChanged(int index) {

        if ((index == 1) || (index == 2) || (index == 3) || (index == 6)) {

            if ((navigator.shownRosterScreen() == this) && (!busy)) {
                loadState();
            }

            if ((index == 6) || (index == 1)) {
                navigator.showMenu(true);
            }
        }

    }

    /**
     * Acts on the dialog mode together with the menuAction stored by onShow. Mode 7 is the
     * confirmation opened by commands 4, 9, 19 and 109, and mode 3 is a notice. Mode 76 is the
     * screen that command 84 opens when the hidden status is not allowed. menuAction returns to -1
     * at the end, so each pending action runs only once.
     */
    public void onFocusChanged(int dialogMode) {
        navigator.redraw();

        switch (dialogMode) {
        case 3:
            switch (menuAction) {
            // menuAction 3 is set by the buzz commands 91 and 106, so closing that notice goes
            // back.
            case 3:
                navigator.goBack();
                break;
            default:
                // a notice (858 request sent, 861 contact deleted): OK closes it
                if (navigator.getCurrentScreen() instanceof RosterActionScreen) {
                    navigator.closeDialog();
                }
                break;
            }

            break;

        case 7:
            switch (menuAction) {
            // Delete confirmed: the contact kept by the contact submenu is prepared for removal,
            // request 4 is sent for its JID, the roster is rebuilt and dialog 3 is shown.
            // selectedItem must still be set here, or selectedItem.jid throws.
            case 2:
                AppController.prepareDelete(selectedItem);

                AppController.getInstance().sendRequest(selectedItem.jid, null,
                        4, null);

                rebuildRoster();

                navigator.showDialog(3,
                        null,
                        AppController.getString((short) 861),
                        this);

                break;

            // Shows dialog 38, then starts loading contacts through a new ContactAction bound to
            // this screen.
            case 8:
                navigator.showDialog(38,
                        null,
                        null,
                        AppController.getString((short) 389),
                        this);

                new ContactAction(this).loadContacts();

                break;

            // Dialog 16 is shown before startShutdown runs; onSizeChanged handles that mode
            // separately.
            case 9:
                navigator.showDialog(16,
                        null,
                        null,
                        AppController.getString((short) 407),
                        this);

                AppController.startShutdown();

                break;
            // Clears any open conversations before going back, then empties the navigation
            // history.
            case 10: {
                ChatScreen chat = navigator.getChatScreen();

                if ((chat != null) && (chat.getConversations().size() > 0)) {
                    chat.resetConversations();
                }

                navigator.goBack();

                navigator.clearHistory();

                break;
            }
            default:
                break;
            }

            break;

        case 76:
            navigator.refreshScreen(); // OK closes the invisible notice
            // State 5 is the same value that command 84 sets for the fourth status entry when
            // statusAllowed is true.
            AppController.setState(5);
            break;

        default:
            break;
        }

        menuAction = -1;
    }

    /**
     * Index 4 carries an error. Its text comes from the stanza; a file-list result without text
     * gets string 296, and a location result gets string 295 formatted with its error text or an
     * empty string. Any resulting text is shown. For other indexes the stanza is tested in order
     * as notification, file list and location result, and anything else is logged.
     */
    public void onEvent(IqStanza iq, int index) {

        switch (index) {
        case 4: {
            String errorText = AppController.getErrorText(iq);

            // The location test runs whenever the first condition fails, so a location result that
            // already has error text is still reformatted.
            if ((errorText == null) && (AppController.isFileListResult(iq))) {
                errorText = AppController.getString((short) 296);

            } else if (AppController.isLocationResult(iq)) {

                String errorMessage = AppController.getErrorText(iq);

                if (errorMessage == null) {
                    errorMessage = "";
                }

                errorText = AppController.formatText((short) 295,
                        errorMessage);
            }

            if (errorText != null) {
                navigator.showError(errorText, true, false);
                return;
            }

            break;
        }

        default:

            // The status view is flagged for refresh only when the text is non-empty, but the text
            // is stored either way before form 24 opens.
            if (AppController.isNotification(iq)) {

                String notificationText = AppController.getNotificationText(iq);

                Component statusView = navigator.getStatusView();

                statusView.pendingRefresh = ((notificationText != null) && (notificationText
                        .length() > 0));

                navigator.getStatusView().statusText = notificationText;

                navigator.showForm(24);

                return;
            }

            if (AppController.isFileListResult(iq)) {
                Vector items = AppController.parseFileList(iq);

                // A non-empty file list opens as list 21 when the requested type name is
                // "voicemessage", and as list 20 otherwise. A null or empty list shows error 381
                // with that type's label instead.
                if ((items != null) && (items.size() > 0)) {
                    if (navigator.typeName
                            .equals("voicemessage")) {
                        navigator.showItems(21, items,
                                false, null, null, 0L);

                    } else {

                        navigator.showItems(20, items,
                                false, null, null, 0L);
                    }

                    navigator.redraw();

                    return;
                }

                String typeText = AppController.getTypeLabel(navigator.typeName);

                navigator.showError(AppController.formatText((short) 381,
                        typeText), false, false);

                return;
            }

            if (AppController.isLocationResult(iq)) {
                // Only a reply to the request still pending is handled. A cleared menuAction or a
                // different sender breaks out and nothing is done.
                if ((menuAction == -1)
                        || (!iq.getFrom().equals(navigator.pendingJid))) { // the sender, the contact's JID (getName() is "iq")
                    break;
                }

                navigator.handleIq(iq);

                navigator.redraw();

                return;

            }

            System.out
                    .println("-------------------------------------------------------------------");
            System.out
                    .println("| RosterScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
            System.out
                    .println("-------------------------------------------------------------------");
            break;
        }

    }

    /**
     * Builds the per-contact menu in 1 + entries slots. The base value 5 covers commands 12, 97,
     * 91, 76 and 16 plus one separator, since the extra slot takes the sixth. One more slot is
     * added for each of profile, chat and the cameraSupported flag. With all three, entries is 8
     * and the nine slots fill exactly.
     */
    public void showContactMenu(RosterItem item) {

        boolean chatAvailable = false;

        boolean canRequestLocation = item.canRequestLocation();

        boolean canChat = item.shouldShow(false);

        boolean canBuzz = item.isQuabedorAvailable();

        item.isQuabedorSubscribed();

        boolean hasProfile = item.isQuabedorAvailable();

        boolean canSend = item.isOnlineContact();

        String chatLabel = AppController.getString((short) 488);

        // The first entry's label becomes string 434 when the chat screen already has a
        // conversation with this contact.
        ChatScreen chat = navigator.getChatScreen();

        if ((chat != null) && (chat.hasConversation(item))) {
            chatLabel = AppController.getString((short) 434);
        }

        int entries = 5;

        if (hasProfile) {
            entries++;
        }

        if (navigator.isChatAvailable()) {
            chatAvailable = true;

            entries++;
        }

        // Taken from navigator.cameraSupported; it decides whether command 87 is listed.
        boolean groupsEnabled = navigator.cameraSupported;

        if (groupsEnabled) {
            entries++;
        }

        int i = 0;

        AppController[] items = new AppController[1 + entries];

        items[i++] = new AppController(12,
                chatLabel, null, canChat, false);

        items[i++] = new AppController(97,
                AppController.getString((short) 475),
                null, canRequestLocation, false);

        items[i++] = new AppController(91,
                AppController.getString((short) 480),
                null, canBuzz, false);

        if (chatAvailable) {
            items[i++] = new AppController(92,
                    AppController.getString((short) 482),
                    null, canBuzz, false);
        }

        if (true) {
            items[i++] = new AppController(76,
                    AppController.getString((short) 753),
                    null, canSend, false);
        }

        if (groupsEnabled) {
            items[i++] = new AppController(87,
                    AppController.getString((short) 481),
                    null, canSend, false);
        }

        if (hasProfile) {
            items[i++] = new AppController(15,
                    AppController.getString((short) 496),
                    null, true, false);
        }

        items[i] = new AppController(false, false);

        items[i + 1] = new AppController(16,
                AppController.getString((short) 470),
                null, true, true);

        pushDialog(AppController.createMenu(items, this, this, item.getDisplayName()));
    }

    /**
     * While busy, the rebuild is only recorded in refreshDeferred. Otherwise the array is sized 11
     * + extra. That covers eleven fixed entries including three separators, two more (open chats
     * and a separator) when conversations exist, and one for premium entry 122. The right soft key
     * gets string 785, which onSelect answers with buildMenu.
     */
    public void buildMainMenu() {

        if (busy) {
            refreshDeferred = true;

            return;
        }

        boolean chatsShown = false;

        int i = 0;

        ChatScreen chat = navigator.getChatScreen();

        int extra = 0;

        if ((chat != null) && (chat.getConversations() != null)
                && (chat.getConversations().size() > 0)) {
            chatsShown = true;

            extra += 2;
        }

        if (Quabedor.isPremium()) {
            extra += 1;
        }

        String unreadLabel = "";

        // The suffix reads " (n)", for example " (3)" with three unread, and is appended to entry
        // 100's label. With no unread it stays empty.
        if (AppController.getUnreadTotal() > 0) {
            unreadLabel = new StringBuffer()
                    .append("").append(" (")
                    .append(AppController.getUnreadTotal())
                    .append(")").toString();
        }

        AppController[] menuItems = new AppController[11 + extra];

        if (chatsShown) {

            menuItems[i] = new AppController(5,
                    AppController.getString((short) 43));

            i++;

            menuItems[i++] = new AppController(false, false);
        }

        menuItems[i++] = new AppController(52,
                AppController.getString((short) 737),
                null, true, false);

        menuItems[i++] = new AppController(9,
                AppController.getString((short) 49),
                null, true, false);

        menuItems[i++] = new AppController(false, false);

        menuItems[i++] = new AppController(121,
                AppController.getString((short) 495),
                null, true, true);

        menuItems[i++] = new AppController(115,
                AppController.getString((short) 864),
                false, false);

        menuItems[i++] = new AppController(false, false);

        menuItems[i++] = new AppController(116,
                AppController.getString((short) 781),
                null, true, true);

        menuItems[i++] = new AppController(100,
                new StringBuffer()
                        .append(
                                AppController
                                        .getString((short) 463))
                        .append(unreadLabel).toString(), null,
                true, true);

        if (Quabedor.isPremium()) {
            menuItems[i++] = new AppController(122,
                    AppController.getString((short) 787),
                    null, true, false);
        }

        menuItems[i++] = new AppController(3,
                AppController.getString((short) 789),
                false, false);

        // The last two entries use i and i + 1, so i must point at the next free slot here.
        menuItems[i] = new AppController(false, false);

        menuItems[i + 1] = new AppController(4,
                AppController.getString((short) 38),
                false, false);

        setMenu(menuItems);

        setSubtitle(null);

        setRightLabel(AppController.getString((short) 785));
    }

    /** The right soft key opens the "Me" menu: status, status text, nickname, profile, picture. */
    public void onSelect() {
        buildMenu();
    }

    /**
     * Sums the per-type counts, noting how many types are non-zero and the highest such index.
     * More than one item across several types opens a quick menu, or menu 8 when headerOnly is
     * true. Several items of one type navigate to that type's list, and at most one item opens it
     * directly. Example: only counts[1] = 3 gives total 3, one type and navigate(3, true);
     * counts[0] = 1 and counts[6] = 1 give two types and the quick menu.
     */
    public void showPrimaryMenu(boolean headerOnly) {
        int activeTypes = 0;

        int itemType = -1;

        int totalItems = 0;

        for (int i = 0; i < AppController.counts.length; i++) {
            totalItems += AppController.counts[i];

            if (AppController.counts[i] > 0) {

                itemType = i;

                activeTypes++;
            }
        }

        if (totalItems > 1) {

            if (activeTypes != 1) {

                if (!headerOnly) {

                    AppController.getInstance().addIndexListener(this);

                    if (expandableMenu != null) {
                        expandableMenu = null;
                    }

                    // count tallies the entries to show, so the array below gets exactly that many
                    // slots; each of the six show flags adds one when set.
                    int count = 0;

                    int notificationCount = 0;

                    if (true) {
                        notificationCount = AppController.getCount(1);
                    }

                    boolean showFiles = false;

                    boolean showRequests = false;

                    int chatCount = AppController.getCount(3);

                    int requestCount = AppController.getRequestCount();

                    boolean showChats = false;

                    boolean showVoicemails = false;

                    boolean showNotifications = false;

                    int fileCount = AppController.getCount(6);

                    int voicemailCount = AppController.getCount(7);

                    boolean showPending = false;

                    // With the values chosen here, notifications use command 65 and files use
                    // command 78; both are handled in onShow.
                    int notificationAction = 61;

                    if (true) {
                        notificationAction = 65;
                    }

                    String notificationLabel = AppController.getString((short) 463);

                    if (notificationCount > 0) {
                        showNotifications = true;

                        notificationLabel = new StringBuffer().append(notificationLabel).append(" (")
                                .append(notificationCount).append(")").toString();

                        count++;
                    }

                    String voicemailLabel = AppController.getString((short) 94);

                    if (voicemailCount > 0) {
                        showVoicemails = true;

                        count++;

                        voicemailLabel = new StringBuffer().append(voicemailLabel).append(" (")
                                .append(voicemailCount).append(")").toString();

                    } else if (false) {
                        count++;

                        showVoicemails = true;
                    }

                    String chatLabel = AppController.getString((short) 11);

                    if (chatCount > 0) {
                        chatLabel = new StringBuffer().append(chatLabel).append(" (")
                                .append(chatCount).append(")").toString();

                        showChats = true;

                        count++;

                    } else if (false) {
                        showChats = true;

                        count++;
                    }

                    String requestLabel = AppController.getString((short) 88);

                    if (requestCount > 0) {
                        showRequests = true;

                        requestLabel = new StringBuffer().append(requestLabel).append(" (")
                                .append(requestCount).append(")").toString();

                        count++;
                    }

                    // Open chats add their own entry, command 60, placed first in the menu.
                    if (navigator.hasActiveChats()) {
                        count++;

                        showPending = true;
                    }

                    int fileAction = 82;

                    if (true) {
                        fileAction = 78;
                    }

                    String fileLabel = AppController.getString((short) 41);

                    if (fileCount > 0) {
                        fileLabel = new StringBuffer().append(fileLabel).append(" (")
                                .append(fileCount).append(")").toString();
                    }

                    if (false || (true && fileCount > 0)) {
                        showFiles = true;

                        count++;
                    }

                    int total = 0;

                    AppController[] menuItems = new AppController[count];

                    if (showPending) {

                        menuItems[total++] = new AppController(60,
                                AppController.getString((short) 464),
                                null, true, false);
                    }

                    if (showNotifications) {
                        menuItems[total++] = new AppController(
                                notificationAction, notificationLabel,
                                null, true, false);
                    }

                    if (showVoicemails) {
                        menuItems[total++] = new AppController(89,
                                voicemailLabel, null, true, false);
                    }

                    if (showFiles) {
                        menuItems[total++] = new AppController(fileAction,
                                fileLabel, null, true, false);
                    }

                    if (showChats) {
                        menuItems[total++] = new AppController(63,
                                chatLabel, null, true, false);
                    }

                    if (showRequests) {
                        // The last possible entry is stored without advancing total, since nothing
                        // follows it.
                        menuItems[total] = new AppController(64,
                                requestLabel, null, true, false);
                    }

                    secondaryMenu = new ExpandableItem(menuItems, -1, // the quick menu is BaseScreen's secondary menu
                            this, this, false, -1, 3);

                    // secondaryActive keeps paintOverlay from drawing the notification icon while
                    // this quick menu is up.
                    secondaryActive = true;

                    return;
                }

                // With headerOnly true, several types open menu 8 instead of building the quick
                // menu.
                navigator.showMenu(8);

                return;
            }

            // Several items of a single type: types 0, 1, 3, 4, 5 and 6 lead to screen 1, screen
            // 3, screen 5, active chats, screen 6 and screen 7. Type 2 has no case.
            switch (itemType) {
            case 0:
                navigator.navigate(1, true);

                break;

            case 1:
                navigator.navigate(3, true);

                return;

            case 3:
                navigator.navigate(5, true);

                return;

            case 4:
                navigator.openActiveChats();

                return;

            case 5:
                navigator.navigate(6, true);

                return;

            case 6:
                navigator.navigate(7, true);

                return;

            default:
                break;
            }

        } else {

            // At most one item in total, so that item is opened directly according to its type.
            switch (itemType) {
            case 0: {
                // Opens the entry found by findPendingItem(1); when that entry's enabled flag is
                // false, it is then marked read.
                AppController notification = findPendingItem(1);

                if (notification != null) {

                    navigator.openNotification(1, notification, true);

                    if (!notification.enabled) {

                        switch (1) {
                        case 1:
                            AppController.markRead(1,
                                    notification.value, true);

                            return;

                        case 3:
                            AppController.getInstance().discard(notification.itemId);

                            return;

                        default:
                            break;
                        }
                    }
                }

                break;
            }

            case 1: {
                // The pending chat's bookmark text is read before markRead. The menu, and the
                // state when this screen is current, are refreshed before the conversation opens,
                // and the entry is discarded only after that.
                AppController chat = findPendingItem(3);

                if (chat != null) {
                    RosterItem from = AppController.getRosterItem(chat.userJid);

                    String bookmark = AppController.getEntryText(3, chat.value);

                    AppController.markRead(3, chat.value, true);

                    AppController.getInstance().addIndexListener(this);

                    if (isCurrent()) {
                        loadState();
                    }

                    buildMainMenu();

                    navigator.openConversation(chat.index, from, bookmark, navigator);

                    AppController.getInstance().discard(chat.itemId);

                    return;
                }

                break;
            }

            // Opens the first pending request after handing the controller's selection to the
            // navigator.
            case 3: {
                Vector requests = AppController.getRequests();

                if ((requests != null) && (requests.size() > 0)) {
                    RosterItem item = (RosterItem) requests.elementAt(0);

                    navigator.setSelection(AppController.getSelection());

                    navigator.openRequest(1, item, true);

                    return;
                }

                break;
            }

            case 4:
                navigator.openActiveChats();

                return;

            case 5:
                openPendingFile();

                return;

            // Marks the voicemail read and opens its linked file in mode 15. Unlike
            // openPendingFile, it copies no key or index.
            case 6: {
                AppController voicemail = findPendingItem(7);

                if (voicemail != null) {
                    AppController.markRead(7, voicemail.value, true);

                    AppController copy = AppController
                            .getLinkedFile(voicemail);

                    navigator.openFileManager(15, copy);

                    return;
                }

                break;
            }

            default:
                break;
            }
        }
    }

    /**
     * nested is set before the switch because submenus opened while the dialog stack is in use get
     * string 785 as their title, as cases 8 and 55 show.
     */
    public void onShow(AppController menuItem) {
        // Submenus of the "Me" menu, which stands in the dialog stack, open in that stack.
        nested = dialogStack != null && !dialogStack.empty();

        switch (menuItem.commandId) {

        case 3:
            navigator.showForm(27);

            return;

        // Asks for confirmation; onFocusChanged runs startShutdown for menuAction 9.
        case 4:
            menuAction = 9;

            navigator.showDialog(7, null, null,
                    AppController.getString((short) 853), this);

            return;

        case 5:
            navigator.openActiveChats();

            break;

        // dx and dy are the size differences between the online icon and the away icon, and they
        // go with the away and dnd entries. Each entry is disabled when it matches the current
        // status; for example, status 2 disables the second entry. Codes 0, 2, 4 and 5 match what
        // case 84 sets.
        case 8: {
            int dx = onlineIcon.getWidth() - awayIcon.getWidth();

            int dy = onlineIcon.getHeight() - awayIcon.getHeight();

            int status = AppController.getAccount().index;

            AppController[] statusItems = new AppController[5];

            statusItems[0] = new AppController(84,
                    AppController.getString((short) 469), onlineIcon,
                    status != 0, false);

            statusItems[1] = new AppController(84,
                    AppController.getString((short) 423), onlineIcon, awayIcon,
                    dx, dy, status != 2, false);

            statusItems[2] = new AppController(84,
                    AppController.getString((short) 444), onlineIcon, dndIcon,
                    dx, dy, status != 4, false);

            statusItems[3] = new AppController(84,
                    AppController.getString((short) 422), invisibleIcon,
                    status != 5, false);

            statusItems[4] = new AppController(109,
                    AppController.getString((short) 82), onlineIcon.getHeight(),
                    true, false);

            if (!nested) {
                showSubMenu(statusItems, menuItem, null);

                return;
            }

            showSubMenu(statusItems, menuItem,
                    AppController.getString((short) 785));

            return;
        }

        // Advanced mode opens screen 12. Otherwise phone-book entries go to a number picker, and
        // with none a confirmation sets menuAction 8 so that onFocusChanged loads contacts.
        case 9: {
            if (AppController.getInstance().advancedMode) {
                navigator.openScreen(12, null);

                return;
            }

            AppController[] status = AppController.getPhoneBookEntries();

            if ((status != null) && (status.length != 0)) {
                navigator.openNumberPicker(8, status);

                return;
            }

            menuAction = 8;

            navigator.showDialog(7, null,
                    AppController.getString((short) 369), this);

            return;
        }

        case 12:
            Component.setMode(1);

            navigator.openChat();

            return;

        case 14:
            Component.setMode(4);

            AppController.getInstance().refresh();

            return;

        // selectedObject must hold a RosterItem here, or the cast throws.
        case 15:
            navigator.openProfile(((RosterItem) this.selectedObject).jid, 1);

            return;

        // Copies the selection into selectedItem so commands 18, 19 and 20 and the delete
        // confirmation act on it even if setSelected changes selectedObject later. The second and
        // third entries are enabled only when isPlainContact and isAvailableContact respectively
        // return false.
        case 16: {
            selectedItem = (RosterItem) this.selectedObject;

            AppController[] contactItems = new AppController[3];

            contactItems[0] = new AppController(18,
                    AppController.getString((short) 740),
                    null, true, false);

            contactItems[1] = new AppController(19,
                    AppController.getString((short) 31),
                    null, !this.selectedItem.isPlainContact(),
                    false);

            contactItems[2] = new AppController(20,
                    AppController.getString((short) 746),
                    null,
                    !this.selectedItem.isAvailableContact(), false);

            showSubMenu(contactItems, menuItem, null);

            return;
        }

        case 18:
            navigator.openScreen(4, this.selectedItem);

            return;

        // Deletion is confirmed first; the work itself happens in onFocusChanged under menuAction
        // 2.
        case 19:
            menuAction = 2;

            navigator.showDialog(7, null,
                    AppController.formatText((short) 438,
                            this.selectedItem.getDisplayName()), this);

            return;

        case 20:
            navigator.openScreen(5, this.selectedItem);

            return;

        case 27:
            navigator.showChatRooms(9);

            return;

        case 28:
            navigator.showChatRooms(1);

            return;

        case 29:
            navigator.showChatRooms(5);

            return;

        case 30:
            navigator.showChatRooms(2);

            return;

        case 31:
            navigator.showChatRooms(3);

            return;

        // Closes group conversations if any are open, stops composing, closes rooms and clears the
        // controller before going back.
        case 32: {
            ChatScreen chat = navigator.getChatScreen();

            if ((chat != null) && (chat.getConversations().size() > 0)) {
                chat.closeGroupChats();
            }

            AppController.setComposing(false);

            AppController.closeRooms();

            AppController.getInstance().clear();

            navigator.goBack();

            return;
        }

        case 48:
            navigator.openProfile(null, 5);

            return;

        case 49:
            navigator.openProfile(null, 9);

            return;

        case 52:
            navigator.openScreen(2, null);

            return;

        // Sized 1 + count: entries 110 and 112 are always present and 111 only when
        // cameraSupported is true, so the array holds two or three entries, filled exactly.
        case 55: {
            int count = 1;

            if (navigator.cameraSupported) {
                count++;
            }

            int i = 1;

            AppController[] pictureItems = new AppController[1 + count];

            pictureItems[0] = new AppController(110,
                    AppController.getString((short) 452),
                    null, true, false);

            if (navigator.cameraSupported) {
                pictureItems[i++] = new AppController(111,
                        AppController.getString((short) 451),
                        null, true, false);
            }

            pictureItems[i] = new AppController(112,
                    AppController.getString((short) 430),
                    null, true, false);

            if (nested) {
                showSubMenu(pictureItems, menuItem,
                        AppController.getString((short) 785));

                return;
            }

            showSubMenu(pictureItems, menuItem, null);

            return;
        }

        case 58:
            navigator.showMenu(8);

            return;

        case 59:
            navigator.showMenu(2);

            return;

        case 60:
            navigator.openActiveChats();

            return;

        // A two-entry submenu; the first label gets " (n)" when the unread count is positive.
        case 61: {
            int unreadCount = AppController.getCount(1);

            String section = AppController.getString((short) 793);

            if (unreadCount > 0) {
                section = new StringBuffer().append(section).append(" (")
                        .append(unreadCount).append(")").toString();
            }

            showSubMenu(new AppController[] {
                    new AppController(58, section, null, true, false),
                    new AppController(59,
                            AppController.getString((short) 483),
                            null, true, false) }, menuItem, null);

            return;
        }

        case 63:
            navigator.showMenu(3);

            return;

        case 64:
            navigator.showMenu(5);

            return;

        case 65:
            navigator.showMenu(1);

            return;

        case 76:
            if (!isGroupSelected()) {
                navigator.setRosterItems(null);
                navigator.browseFilesToSend(); // Send file (753) to the contact: the device's folders

                return;
            }

            navigator.setRosterItems(null);
            navigator.pickContacts(17, -1);

            return;

        // More than one pending file opens the list. One or none goes to openPendingFile, which
        // does nothing when there is none.
        case 78:
            if (AppController.getCount(6) > 1) {
                navigator.navigate(6, true);

                return;
            }

            openPendingFile();

            return;

        case 82:
            navigator.navigate(6, true);

            return;

        // Entries 0 to 3 of the status submenu, identified by menuItem.index, set states 0, 2, 4
        // and 5. The fourth needs statusAllowed; otherwise screen 76 opens, and onFocusChanged's
        // mode 76 sets state 5. The list is then refreshed to show the change.
        case 84:
            switch (menuItem.index) {
            case 0:
                AppController.setState(0);
                break;
            case 1:
                AppController.setState(2);
                break;
            case 2:
                AppController.setState(4);
                break;
            case 3:
                if (AppController.getInstance().statusAllowed) {
                    AppController.setState(5);
                    break;
                }

                navigator.showScreen(76, this);
                break;
            default:
                break;
            }

            listView.refresh();

            navigator.redraw();

            return;

        // A contact or a non-system group goes straight to list 30 with the selected contacts. A
        // system group asks for contacts to be picked in mode 18.
        case 87:
            if (!isGroupSelected()) {
                RosterItem[] selection = getSelectedItems();

                navigator.showItems(30, null, false,
                        selection, null, 0L);

                return;
            }

            navigator.pickContacts(18, -1);

            return;

        case 89:
            navigator.showMenu(7);

            return;

        // menuAction 3 makes onFocusChanged go back when the following notice closes.
        case 91:
            menuAction = 3;

            Component.setMode(2);

            navigator.openBuzz((RosterItem) this.selectedObject);

            return;

        // Works like case 87 but depends on isChatAvailable. For a single selection, the navigator
        // still receives it even when chat is unavailable and nothing else happens.
        case 92:
            if (!isGroupSelected()) {
                RosterItem[] selection = getSelectedItems();

                navigator.setSelection(selection);

                if (navigator.isChatAvailable()) {
                    navigator.callContacts(selection);

                    return;
                }

                break;
            }

            if (navigator.isChatAvailable()) {
                navigator.pickContacts(19, -1);

                return;
            }

            break;

        // Starts a location request. menuAction 6 and the controller listener mark it pending, and
        // a mode 1 dialog opens. pendingJid becomes the JID plus the online resource, and it is
        // set before the request so onEvent can match the reply's sender.
        case 97: {
            menuAction = 6;

            RosterItem item = (RosterItem) this.selectedObject;

            AppController.getInstance().setListener(this);

            navigator.showDialog(1, null,
                    AppController.formatText((short) 398,
                            item.getDisplayName()), this);

            navigator.pendingJid = new StringBuffer().append(item.jid)
                    .append(item.getOnlineResource()).toString();

            AppController.getInstance().requestLocation(navigator.pendingJid);

            return;
        }

        // Sized to fit: four fixed entries, 104 always, 105 when cameraSupported is true and 107
        // when chat is available. Entry 106 is enabled only when the current room has online
        // members. Entries 104, 105 and 107 are enabled only when it has pending contacts.
        case 100: {
            int count = 4;

            boolean groupsEnabled = false;

            if (navigator.cameraSupported) {
                count++;

                groupsEnabled = true;
            }

            count++;

            boolean chatAvailable = false;

            if (navigator.isChatAvailable()) {
                count++;

                chatAvailable = true;
            }

            boolean chatOnline = false;

            RosterGroup activeRoom = AppController.getCurrentRoom();

            if (activeRoom != null) {
                chatOnline = activeRoom.hasOnlineItems();
            }

            boolean chatSelection = false;

            if (activeRoom != null) {
                chatSelection = activeRoom.hasPendingContacts();
            }

            String unreadLabel = "";

            int unreadTotal = AppController.getUnreadTotal();

            if (unreadTotal > 0) {
                unreadLabel = new StringBuffer()
                        .append("").append(" (")
                        .append(unreadTotal).append(")").toString();
            }

            AppController[] notificationItems = new AppController[count];

            int i = 0;

            notificationItems[i++] = new AppController(101,
                    new StringBuffer()
                            .append(
                                    AppController
                                            .getString((short) 793))
                            .append(unreadLabel).toString(), null, true,
                    false);

            notificationItems[i++] = new AppController(108,
                    AppController.getString((short) 751), null, true,
                    false);

            notificationItems[i++] = new AppController(102,
                    AppController.getString((short) 483),
                    null, true, false);

            notificationItems[i++] = new AppController(106,
                    AppController.getString((short) 480),
                    null, chatOnline, false);

            if (true) {
                notificationItems[i++] = new AppController(104,
                        AppController.getString((short) 753),
                        null, chatSelection, false);
            }

            if (groupsEnabled) {
                notificationItems[i++] = new AppController(105,
                        AppController.getString((short) 481),
                        null, chatSelection, false);
            }

            if (chatAvailable) {
                // The last entry is placed at i without incrementing, since nothing follows it.
                notificationItems[i] = new AppController(107,
                        AppController.getString((short) 482),
                        null, chatSelection, false);
            }

            showSubMenu(notificationItems, menuItem,
                    AppController.getString((short) 786));

            return;
        }

        case 101:
            navigator.showMenu(8);

            return;

        case 102:
            navigator.navigate(2, true);

            return;

        case 104:
            navigator.setRosterItems(null);
            navigator.pickContacts(17, -1);

            return;

        case 105:
            navigator.pickContacts(18, -1);

            return;

        // Makes the current room the target, drops the single remembered contact and opens the
        // buzz flow with menuAction 3. Without a current room, nothing happens.
        case 106: {
            RosterGroup activeRoom = AppController.getCurrentRoom();

            if (activeRoom != null) {
                setSelected(activeRoom);

                clearSelectedItem();

                menuAction = 3;

                Component.setMode(2);

                navigator.openBuzz(activeRoom);

                return;
            }

            break;
        }

        case 107:
            if (navigator.isChatAvailable()) {
                navigator.pickContacts(19, -1);

                return;
            }

            break;

        case 108:
            navigator.openFileManager(51, null);

            return;

        // The confirmation is handled in onFocusChanged under menuAction 10, which resets
        // conversations and clears the navigation history.
        case 109:
            menuAction = 10;

            navigator.showDialog(7, null, null,
                    AppController.getString((short) 854), this);

            return;

        case 110: // My picture > Choose picture: the device's folders in avatar mode
            navigator.avatarMode = true;

            navigator.browseFilesToSend();

            return;

        case 111: // My picture > Take photo
            navigator.avatarMode = true;

            navigator.openFileManager(30, null);

            return;

        // Removes the picture, then calls the controller's clearAll.
        case 112:
            AppController.removeAvatar();

            AppController.getInstance().clearAll();

            return;

        // The option for the current order is disabled: 117 (sort by network) is enabled only when
        // the list is not sorted by network, and 118 only when it is.
        case 113: {
            AppController[] sortItems = new AppController[2];

            boolean byNetwork = AppController.isSortedByNetwork();

            int i = 0;

            sortItems[i++] = new AppController(117,
                    AppController.getString((short) 264),
                    null, !byNetwork, false);

            sortItems[i] = new AppController(118,
                    AppController.getString((short) 671),
                    null, byNetwork, false);

            showSubMenu(sortItems, menuItem,
                    AppController.getString((short) 785));

            return;
        }

        // Switches the grouping, flags the list for refresh, then rebuilds the menu and the list.
        case 114:
            AppController.toggleGroupView();

            markDirty();

            rebuildRoster();

            return;

        case 115:
            navigator.showGroups(2);

            return;

        // Eight slots, two of them separators. Entry 32 is enabled only when at least one room is
        // joined.
        case 116: {
            AppController[] roomItems = new AppController[8];

            int i = 0;

            roomItems[i++] = new AppController(27,
                    AppController.getString((short) 428),
                    null, true, false);

            roomItems[i++] = new AppController(28,
                    AppController.getString((short) 458),
                    null, true, false);

            roomItems[i++] = new AppController(29,
                    AppController.getString((short) 476),
                    null, true, false);

            roomItems[i++] = new AppController(false, false);

            roomItems[i++] = new AppController(30,
                    AppController.getString((short) 437), null,
                    true, false);

            roomItems[i++] = new AppController(31,
                    AppController.getString((short) 436), null,
                    true, false);

            roomItems[i++] = new AppController(false, false);

            roomItems[i] = new AppController(32,
                    AppController.getString((short) 431),
                    null,
                    (AppController.getInstance().countJoinedRooms() == 0 ? false
                            : true), false);

            showSubMenu(roomItems, menuItem,
                    AppController.getString((short) 781));

            return;
        }

        case 117:
            AppController.setSortedByNetwork(true);

            rebuildRoster();

            return;

        case 118:
            AppController.setSortedByNetwork(false);

            rebuildRoster();

            return;

        // The first entry toggles grouping through command 114, and its label depends on the
        // current grouping mode; the second opens the sort submenu.
        case 121: {
            AppController[] viewItems = new AppController[2];

            String label;

            if (AppController.isGroupView()) {
                label = AppController.getString((short) 485);
            } else {
                label = AppController.getString((short) 632);
            }

            viewItems[0] = new AppController(114, label,
                    null, true, false);

            viewItems[1] = new AppController(113,
                    AppController.getString((short) 487),
                    null, true, true);

            showSubMenu(viewItems, menuItem,
                    AppController.getString((short) 785));

            return;
        }

        case 122:
            navigator.openPhoneBook();

            return;

        default:
            break;
        }

    }
}
