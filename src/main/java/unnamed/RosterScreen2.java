/*
 * Lists the entries of one category, chosen by mode, and lets the user switch category, delete one
 * entry or all of them, or open a chat with an entry's user. onReset builds the title and loads
 * items, and layoutList wraps them in a MessageListView or shows a placeholder. buildMenu then
 * offers commands that onShow(item) dispatches. Commands 1 and 2 set confirming and open a dialog
 * with this screen as listener, and onFocusChanged then performs the single or bulk deletion that
 * the flag selects and rebuilds the screen.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class RosterScreen2 extends BaseScreen implements IndexListener, ValueListener {

    /**
     * Category code set by the constructor and by category commands; onReset loads all
     * notifications for 8, the request store for 5, and stored entries of that code otherwise.
     */
    private int mode;
    /**
     * Entry to preselect each time layoutList builds the list.
     */
    private AppController pendingItem = null;
    /**
     * Entries on show; null when nothing was loaded, which makes layoutList show a placeholder
     * instead of a list.
     */
    private Vector items;
    private RosterItem selectedRoster;
    private MessageListView listModel;
    /**
     * True when command 2 (delete all) opened the dialog, false for command 1 (delete the selected
     * entry).
     */
    private boolean confirming;

    public boolean handleKey(int keyCode, int keyType) {
        return false;
    }

    @Override
    public void paintOverlay(Graphics g) {
    }

    public void onFocusChanged(int dialogMode) {

        if (!confirming) {

            if (listModel != null && items != null) {

                // The list's selected index also indexes items, because setMessages was given this
                // same Vector.
                int selected = listModel.getSelectedIndex();

                AppController selectedItem = (AppController) items.elementAt(selected);

                // Type 5 entries send subscriptions 8 and 6 for their user before leaving the
                // request store; other types go through deleteEntry.
                if (selectedItem.type == 5) {

                    AppController.getInstance().sendSubscription(8, selectedItem.userId, "0", 0);

                    AppController.getInstance().sendSubscription(6, selectedItem.userId, "0", 0);

                    Vector store = AppController.getRequests();

                    if (store != null)
                        store.removeElement(selectedItem); // the entry itself: the displayed index differs from the store's in mode 8
                } else {

                    AppController.deleteEntry(selectedItem.type, selectedItem);
                }

                // items is pruned last, after the index has been used to fetch the entry.
                items.removeElementAt(selected);
            }
        } else {

            if (mode == 8) {

                // Mode 8 mixes categories, so stored categories 3, 1, 6 and 7 are each cleared,
                // and clearAll then handles request entries and the store.
                AppController.clearEntries(3);
                AppController.clearEntries(1);
                AppController.clearEntries(6);
                AppController.clearEntries(7);
                clearAll();
            } else if (mode == 5) {

                clearAll();
            } else {

                AppController.clearEntries(mode);

                // remove all items in current mode
                if (items != null) {

                    items.removeAllElements();
                }
            }
        }

        // The list gets the changed Vector before the screen closes the dialog, rebuilds its menu
        // and redraws.
        listModel.setMessages(items);

        navigator.refreshDisplay(); // closes the confirmation and redraws

        buildMenu();

        resetAndRedraw();
    }

    /**
     * Sends the same two subscriptions as a single deletion for every type 5 entry, then empties
     * items and the whole request store; with items null nothing is sent or cleared.
     */
    private void clearAll() {

        if (items != null) {

            for (int i = 0; i < items.size(); i++) {
                AppController entry = (AppController) items.elementAt(i);

                if (entry.type == 5) {

                    AppController.getInstance().sendSubscription(8, entry.userId, "0", 0);

                    AppController.getInstance().sendSubscription(6, entry.userId, "0", 0);
                }
            }

            items.removeAllElements();

            Vector store = AppController.getRequests();

            if (store != null)
                store.removeAllElements();
        }
    }

    /**
     * With entries, mode 2 gets only the delete commands 1 and 2, while other modes first add
     * category menu 4, command 11 and an entry built by AppController(false, false), filling the 5
     * slots exactly. With no entries, modes 8 and 2 keep their current menu and others get 4 and
     * 11 only.
     */
    public void buildMenu() {

        if (items != null && items.size() > 0) {

            int count = mode == 2 ? 2 : 5;

            int i = 0;

            AppController[] menuItems = new AppController[count];

            if (mode != 2) {

                menuItems[i++] = new AppController(4, AppController.getString((short) 78), null, true, true);

                menuItems[i++] = new AppController(11, AppController.getString((short) 5), null, true, false);

                menuItems[i++] = new AppController(false, false);
            }

            menuItems[i++] = new AppController(1, AppController.getString((short) 28));

            menuItems[i++] = new AppController(2, AppController.getString((short) 29));

            setMenu(menuItems);
        } else {

            if (mode == 8 || mode == 2)

                return;

            setMenu(new AppController[]{

                    new AppController(4, AppController.getString((short) 78), null, true, true),

                    new AppController(11, AppController.getString((short) 5), null, true, false)

            });
        }
    }

    /**
     * Dispatches menu commands: 4 opens the category submenu; 9, 11, 7, 6, 5 and 10 set mode to 7,
     * 8, 5, 3, 1 and 6 and rebuild; 2 and 1 ask for confirmation; 14 to 16 open a chat.
     */
    public void onShow(AppController item) {

        switch (item.commandId) {

            /** Menu command */
            case 4: {

                int i = 0;

                AppController[] modeItems = new AppController[5];

                modeItems[i++] = new AppController(9, AppController.getString((short) 94));

                modeItems[i++] = new AppController(5, AppController.getString((short) 90));

                modeItems[i++] = new AppController(6, AppController.getString((short) 11));

                modeItems[i++] = new AppController(10, AppController.getString((short) 41));

                modeItems[i++] = new AppController(7, AppController.getString((short) 88));

                showOptions(modeItems, item, AppController.getString((short) 78));

                break;
            }

            /** Menu command */
            case 9: {

                mode = 7;

                resetAndRedraw();

                break;
            }

            case 11: {

                mode = 8;

                resetAndRedraw();

                break;
            }

            /** Menu command */
            case 7: {

                mode = 5;

                resetAndRedraw();

                break;
            }

            /** Menu command */
            case 6: {

                mode = 3;

                resetAndRedraw();

                break;
            }

            /** Menu command */
            case 5: {

                mode = 1;

                resetAndRedraw();

                break;
            }

            /** Menu command */
            case 10: {

                mode = 6;

                resetAndRedraw();

                break;
            }

            case 2: {

                confirming = true;

                String title = AppController.getString((short) 501);

                // The default prompt (string 501) is replaced for modes 8, 6, 7 and 5.
                switch (mode) {

                    case 8: {

                        title = AppController.getString((short) 498);
                        break;
                    }
                    case 6: {

                        title = AppController.getString((short) 499);
                        break;
                    }
                    case 7: {

                        title = AppController.getString((short) 500);
                        break;
                    }
                    case 5: {

                        title = AppController.getString((short) 503);
                        break;
                    }
                }

                navigator.showDialog(7, null, title, this);

                break;
            }

            /** Item command */
            case 1: {

                confirming = false;

                int selected = listModel.getSelectedIndex();

                AppController selectedItem = (AppController) items.elementAt(selected);

                String title = AppController.getString((short) 506);

                // The prompt follows the selected entry's type rather than the screen mode, so
                // each kind of entry gets its own prompt even in mode 8.
                switch (selectedItem.type) {

                    case 5: {

                        title = AppController.getString((short) 508);
                        break;
                    }
                    case 6: {

                        title = AppController.getString((short) 504);
                        break;
                    }
                    case 7: {

                        title = AppController.getString((short) 505);
                        break;
                    }
                }

                navigator.showDialog(7, null, title, this);

                break;

            }

            /** Item command */
            case 14:
            case 15:
            case 16: {

                int selected = listModel.getSelectedIndex();

                AppController selectedItem = (AppController) items.elementAt(selected);

                RosterItem rosterItem = AppController.findRosterItem(selectedItem.userId);

                // A user who is not in the roster gets a new RosterItem built from the entry's id
                // and display name, so the chat can still open.
                if (rosterItem == null) {

                    rosterItem = new RosterItem(selectedItem.userId, selectedItem.displayName, null, null, 0, null);
                }

                selectedRoster = rosterItem;

                navigator.selectObject(selectedRoster);

                navigator.initialize();

                // The roster item is selected and the navigator initialized first; the Component
                // mode 1, 2 or 4 is then set before openChat, and 15 also sets pendingAction to 3.
                switch (item.commandId) {

                    case 14:

                        Component.setMode(1);
                        navigator.openChat();
                        break;

                    case 15:

                        pendingAction = 3;
                        Component.setMode(2);
                        navigator.openChat();

                        break;
                    case 16: {

                        Component.setMode(4);
                        navigator.openChat();

                        break;
                    }

                }

                break;

            }
        }
    }

    /**
     * Builds the title from mode, truncated to maxWidth in hintFont (an unlisted mode leaves it
     * empty), then loads items and lays out the list.
     */
    public void onReset() {

        String title = "";

        switch (mode) {

            case 1:

                title = AppController.getString((short) 793) + " (" + AppController.getString((short) 798) + ")";
                break;

            case 2:

                title = AppController.getString((short) 796);
                break;

            case 3:

                title = AppController.getString((short) 793) + " (" + AppController.getString((short) 792) + ")";
                break;

            case 5:

                title = AppController.getString((short) 793) + " (" + AppController.getString((short) 797) + ")";
                break;

            case 6:

                title = AppController.getString((short) 793) + " (" + AppController.getString((short) 750) + ")";
                break;

            case 7:

                title = AppController.getString((short) 793) + " (" + AppController.getString((short) 799) + ")";
                break;

            case 8:

                title = AppController.getString((short) 793) + " (" + AppController.getString((short) 791) + ")";
                break;

        }

        setTitle(Component.truncate(hintFont, BaseScreen.maxWidth, title));

        // Mode 8 takes every notification the navigator returns; mode 5 uses copyEntries over the
        // request store, or null when there is none; other modes read stored entries through
        // loadEntries(mode, false).
        if (mode == 8) {

            items = navigator.getAllNotifications();

            layoutList();
        } else {
            if (mode == 5) {

                Vector store = AppController.getRequests();

                if (store != null)
                    items = AppController.copyEntries(store);
                else
                    items = null;

                layoutList();

            } else {

                items = AppController.toVector(AppController.loadEntries(mode, false));

                layoutList();
            }
        }
    }

    /**
     * With entries, builds a list maxWidth wide and availableHeight tall, reselects pendingItem
     * and marks the screen scrollable. Otherwise it clears listModel and adds a wrapped
     * placeholder text at half the screen width. Both paths rebuild the menu and set the right
     * label.
     */
    private void layoutList() {

        if (items != null) {

            listModel = new MessageListView(BaseScreen.maxWidth, availableHeight, this, mode);

            listModel.setMessages(items);

            addItem(listModel);

            if (pendingItem != null) {

                listModel.selectMessage(pendingItem);
            }

            scrollable = true;

        } else {

            listModel = null;

            addItem(new WrappedText((getScreenWidth() / 2), 65, font.getHeight() * 2,
                    0, 0, 0, this, AppController.getString((short) 512), font));
        }

        buildMenu();

        setRightLabel(AppController.getString((short) 6));
    }

    protected int getContentHeight() {

        // Both heights are 0 without a list, that is, when items was null.
        return (listModel != null) ? listModel.getListHeight() : 0;
    }

    protected int getViewHeight() {

        return (listModel != null) ? listModel.getViewHeight() : 0;
    }

    public void reload() {

        // Does nothing while the placeholder is shown instead of a list.
        if (listModel != null) {

            listModel.resetScroll();
            listModel.relayout();
        }
    }

    public void onShow() {

        navigator.onListShown();
    }

    /** The right soft key, Back (6): to the screen before (the contact list). */
    public void onSelect() {
        navigator.goBack();
    }

    public void onHide() {
    }

    public void onExit() {
    }

    public void onIndexChanged(int index) {

        // Only index 1 matters; the menu is rebuilt only while this screen is active, but a redraw
        // is always requested.
        if (index == 0x01) {

            if (isActive())
                buildMenu();

            navigator.redraw();
        }
    }

    public void onPositionChanged(int dialogMode) {

        navigator.refreshDisplay(); // closes the confirmation and redraws
    }

    public void onSizeChanged(int dialogMode) {

        navigator.refreshDisplay(); // closes the confirmation and redraws
    }

    public RosterScreen2(int mode, AppController pendingItem, boolean noCommands) {

        this.mode = mode;

        this.pendingItem = pendingItem;

        // Registers with the AppController instance so that onIndexChanged receives index updates.
        AppController.getInstance().addIndexListener(this);
    }
}
