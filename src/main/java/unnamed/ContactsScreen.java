/*
 * Runs one screen in several modes: picking device contacts to import, picking phone book entries
 * to export, a form to add or edit an entry, a picker of phone numbers, and the phone book list
 * itself. The mode field decides what onReset builds, which labels and menu it sets, and what
 * onBack, onSelect and onShow do. Switching mode always runs refreshCommands, markDirty and
 * resetAndRedraw in that order. Saves set the changed flag, which decides whether closing the
 * confirmation dialog goes back with a refresh or plainly. The constructor stores the newest
 * screen in a static field, and static helpers let other code read or set changed and run
 * importSelected on a given screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Screen used to display the contacts on the device or the contacts in the
 * phone book, to add, edit or delete contacts in the phone book, and to select
 * phone numbers.
 */
public class ContactsScreen extends BaseScreen implements StatusListener2, ResultListener, ValueListener, ConnectionListener {

    // --- Constants ---
    /**
     * List of the contacts on the device. The checked contacts are added to
     * the phone book.
     */
    private final static int CONTACTS = 1;
    /**
     * List of the given contacts. The checked contacts are saved.
     */
    private final static int EXPORT = 2;
    /**
     * Form used to add a contact to the phone book.
     */
    private final static int NEW_CONTACT = 6;
    /**
     * Form to edit a contact in the phone book.
     */
    private final static int EDIT_CONTACT = 7;
    /**
     * List of all phone numbers of the given contacts, used to select some of
     * them.
     */
    private final static int INVITE = 8;
    /**
     * List of all contacts in the phone book.
     */
    private final static int PHONE_BOOK = 9;

    // --- State data ---
    private boolean changed = false;
    /**
     * Set only by the constructor that takes contacts and a flag. In CONTACTS mode it makes
     * onSelect go back instead of opening the phone book, and makes closing dialog 3 open the
     * number picker.
     */
    private boolean importMode = false;
    /**
     * One of the constants above. It is read by onReset, refreshCommands, onBack, onSelect, onShow
     * and onFocusChanged.
     */
    private int mode;

    /**
     * Rows for the EXPORT, INVITE and PHONE_BOOK lists. Row i of those lists is built from
     * contacts[i], so getSelectedContact can index this array by the selected row.
     */
    private AppController[] contacts;
    /**
     * Rows for the CONTACTS list, in the order given by sortByName. importSelected reads this
     * array by checked row index.
     */
    private AppController[] sortedContacts;
    /**
     * Read once in the constructor. The delete path in onFocusChanged calls
     * AppController.getPhoneBook() again instead of using this field.
     */
    private SortedEntryList phoneBook;

    /**
     * Overwritten by every constructor call. onContactsSaved passes it as the dialog listener.
     */
    private static ContactsScreen instance;

    private SelectList contactList;

    private InputField firstNameField;
    private InputField lastNameField;
    private InputField numberField;

    /**
     * Filled in INVITE mode with one entry per phone number, in the same order as the list rows.
     * phoneLabels holds the matching row text.
     */
    private String[] phoneNumbers;
    private String[] phoneLabels;

    /**
     * Filled with the checked numbers and labels when command 1 runs in INVITE mode.
     */
    private String[] selectedNumbers;
    private String[] selectedLabels;

    static ContactsScreen getInstance() {
        return instance;
    }

    static boolean isChanged(ContactsScreen contactsScreen) {
        return contactsScreen.changed;
    }

    static AppController getNavigatorOf(ContactsScreen contactsScreen) {
        return contactsScreen.navigator;
    }

    /**
     * Returns the value it stored, so a caller can set the flag and test it in one expression.
     */
    static boolean setChanged(ContactsScreen contactsScreen, boolean changed) {
        contactsScreen.changed = changed;
        return changed;
    }

    /**
     * Returns false for any position.
     */
    public boolean isSelectable(int x, int y) {
        return false;
    }

    /**
     * Sets mode before refreshCommands, because that method switches on it to decide whether to
     * build the controller.
     */
    public ContactsScreen(int mode) {
        instance = this;
        this.mode = mode;
        phoneBook = AppController.getPhoneBook();
        refreshCommands();
        markDirty();
    }

    /**
     * contacts is assigned after this(mode) runs. That is enough because neither refreshCommands
     * nor markDirty reads contacts.
     */
    public ContactsScreen(int mode, AppController[] contacts) {
        this(mode);
        this.contacts = contacts;
    }

    /**
     * Always starts in CONTACTS mode. The given contacts are stored only in sorted form, so
     * contacts stays null.
     */
    public ContactsScreen(AppController[] contacts, boolean importMode) {
        this(CONTACTS);

        sortedContacts = sortByName(contacts);

        this.importMode = importMode;
    }

    /**
     * Called with the loaded device contacts. It switches to the import list sorted by name,
     * rebuilds the screen, then goes back one step past the waiting dialog that command 5 opens
     * before loading.
     */
    public void onItemsReceived(AppController[] contacts) {
        this.mode = CONTACTS;
        sortedContacts = sortByName(contacts);
        refreshCommands();
        resetAndRedraw();
        navigator.goBack();
    }

    public void onData(byte[] data) {
        // Do nothing
    }

    public void onListReceived(int step, Vector items) {
        // Do nothing
    }

    public void onDataTimed(byte[] data, long points) {
        // Do nothing
    }

    public void onSizeChanged(int dialog) {
        // Do nothing
    }

    public void onEvent(int category, AppController item) {
        // Do nothing
    }

    /**
     * Sets changed first, so that closing this confirmation (dialog 3) goes through backAndRefresh
     * in onFocusChanged.
     */
    public void onContactsSaved() {
        changed = true;
        navigator.showDialog(3, null, null, AppController.getString((short) 534),
                instance);
    }

    public void onConnected() {
        // Do nothing
    }

    /**
     * A SecurityException gets fixed text (string 541) instead of its own message. The boolean
     * flags passed also differ from those used for other exceptions.
     */
    public void onError(Exception exception) {
        if (!(exception instanceof SecurityException)) {
            navigator.showError(exception.getMessage(), true, false);
        } else {
            navigator.showError(AppController.getString((short) 541), false, false);
        }
    }

    public void onErrorRetry(Exception err, boolean r) {
        // Do nothing
    }

    public void paintOverlay(Graphics graphics) {
        // Do nothing
    }

    /**
     * Goes back for every dialog. For dialogs 1 and 80 it also clears the application's listener.
     */
    public void onPositionChanged(int dialog) {
        navigator.goBack();
        switch (dialog) {
            case 1:
            case 80:
                AppController.getInstance().setListener(null);
                break;
        }
    }

    /**
     * Selects the first row in the list that has the parameter as its first
     * characters. If no such row is found, nothing happens.
     * 
     * @param startsWith
     *            the string to use as a search pattern
     */
    public synchronized void setMessage(String startsWith) {
        if (contactList != null) {
            // Find first contact that starts with string
            String[] rowLabels = contactList.getRowLabels();
            if (rowLabels != null) {
                // findIndex returns -1 when no row label starts with the text. In that case the
                // selection and scroll stay as they were.
                int match = Component.findIndex(rowLabels, startsWith);
                if (match != -1) {
                    // We have a match
                    contactList.setSelected(match);
                    contactList.ensureSelectedVisible();
                    navigator.redraw();
                }
            }
        }
    }

    /**
     * Returns contacts at the list's selected row, or null when no list exists. This depends on
     * the list rows having been built from contacts in the same order.
     */
    private AppController getSelectedContact() {
        if (contactList != null) {
            int selected = contactList.getSelected();
            return contacts[selected];
        } else {
            return null;
        }
    }

    /**
     * Shrinks the view by the controller's height while the controller is shown. onClosed adds the
     * same amount back, so the two calls must come in pairs or viewHeight drifts.
     */
    public synchronized void onReady() {
        viewHeight -= controller.getHeight();
        if (contactList != null) {
            contactList.setViewHeight(viewHeight);
        }
    }

    /**
     * Restores the height taken by onReady, scrolls to the top, then scrolls just far enough to
     * show the selected row.
     */
    public synchronized void onClosed() {
        viewHeight += controller.getHeight();
        if (contactList != null) {
            contactList.setViewHeight(viewHeight);
            contactList.setScrollY(0);
            contactList.ensureSelectedVisible();
        }
    }

    /**
     * INVITE and PHONE_BOOK build a fresh enabled controller on every call. The other modes only
     * disable an existing one, which keeps it for later.
     */
    private void refreshCommands() {
        switch (mode) {
            case INVITE:
            case PHONE_BOOK:
                controller = new AppController(1, font, title, this);
                controller.setEnabled(true);
                break;
            default:
                if (controller != null) {
                    controller.setEnabled(false);
                }
        }
    }

    /**
     * Shows the edit and delete options for the selected phone book entry.
     */
    public void onClear() {
        // Only PHONE_BOOK with at least one entry opens the popup. Its items carry command ids 11
        // (delete prompt) and 10 (edit form), which onShow handles, and the popup is titled with
        // the entry's name.
        switch (mode) {
            case PHONE_BOOK:
                if (contacts != null && contacts.length > 0) {
                    AppController selected = getSelectedContact();
                    if (selected != null) {
                        AppController[] items = new AppController[2];
                        items[0] = new AppController(11, AppController.getString((short) 28), null, true, false);
                        items[1] = new AppController(10, AppController.getString((short) 36), null, true, false);
                        showPopup(AppController.createPopup(items, this, this, selected.getDisplayName()));
                    }
                }
                break;
        }
    }

    /**
     * Delegates to the list while one exists. Otherwise it falls back to the base screen's value;
     * getItemCount below does the same.
     */
    protected int getScrollOffset() {
        if (contactList != null) {
            return contactList.getScrollOffset();
        }
        return super.getScrollOffset();
    }

    protected int getItemCount() {
        if (contactList != null) {
            return contactList.getItemCount();
        }
        return super.getItemCount();
    }

    /**
     * Adds all selected contacts to the phone book.
     * 
     * @return whether successful or not
     */
    static boolean importSelected(ContactsScreen contactsScreen) {
        // Walks the checked flags by row index into sortedContacts. Each checked row is copied
        // into a new entry and saved. An exception stops the loop and returns false, but rows
        // handled before it stay saved.
        try {
            boolean[] sel = contactsScreen.contactList.getChecked();
            for (int i = 0; i < sel.length; i++) {
                if (sel[i]) {
                    AppController c = new AppController(contactsScreen.sortedContacts[i].getFirstName(),
                            contactsScreen.sortedContacts[i].getLastName(),
                            contactsScreen.sortedContacts[i].getNumbers(),
                            contactsScreen.sortedContacts[i].getNumberTypes());

                    // An existing matching entry is replaced: it is removed from the list and its
                    // record deleted before the copy is added and saved, so no duplicate is kept.
                    AppController ci = contactsScreen.phoneBook.findMatch(c);
                    if (ci != null) {
                        contactsScreen.phoneBook.remove(ci);
                        AppController.deleteRecord(ci.recordId);
                    }
                    contactsScreen.phoneBook.add(c);
                    AppController.saveRecord(c);
                }
            }
            return true;
        } catch (Exception pe) {
            return false;
        }
    }

    /**
     * Leaving a form or the export list returns to the phone book list. Leaving the import list
     * goes back only when the screen was opened in import mode. Leaving the number picker or the
     * phone book goes back.
     */
    public void onSelect() {
        switch (mode) {
            case EXPORT:
            case EDIT_CONTACT:
            case NEW_CONTACT:
                this.mode = PHONE_BOOK;
                refreshCommands();
                markDirty();
                resetAndRedraw();
                break;
            case CONTACTS:
                if (importMode) {
                    navigator.goBack();
                } else {
                    mode = PHONE_BOOK;
                    refreshCommands();
                    markDirty();
                    resetAndRedraw();
                }
                break;

            case INVITE:
                navigator.goBack();
                break;
            case PHONE_BOOK:
                navigator.goBack();
                break;
        }
    }

    /**
     * Every case falls through to default, so any mode sets commandsEnabled to true. onReset may
     * then set it to false when there is nothing to list.
     */
    private void markDirty() {
        switch (mode) {
            case CONTACTS:
            case EXPORT:
            case PHONE_BOOK:
            default:
                commandsEnabled = true;
        }
    }

    /**
     * The first switch builds the title and content for the mode. The second switch sets the soft
     * labels and menu, and it checks contactList, which the first switch may have just created.
     */
    public void onReset() {

        switch (mode) {
            case CONTACTS:
                // Show contact list on device
                setTitle(Component.truncate(Emoticons.smallBoldFont, screenWidth,
                        AppController.getString((short) 804)));
                if (sortedContacts != null && sortedContacts.length > 0) {
                    // Create list of contacts
                    contactList = new SelectList(screenWidth, viewHeight,
                            0, this, 1,
                            font);
                    addItem(contactList);
                    String[] names = new String[sortedContacts.length];
                    for (int i = 0; i < sortedContacts.length; i++) {
                        names[i] = sortedContacts[i].getDisplayName();
                    }
                    contactList.setItems(names);
                    // Every row starts checked, so the back action imports all contacts unless the
                    // user unchecks some.
                    contactList.setAllChecked(true);
                } else {
                    // With no device contacts, a message replaces the list and commands are turned
                    // off.
                    WrappedText text = new WrappedText(1,
                            20, 4, 0, 2,
                            2, this, AppController.getString((short) 538), font);
                    addItem(text);
                    commandsEnabled = false;
                }
                break;
            case EXPORT:
                // Selectable list of the given contacts
                setTitle(Component.truncate(Emoticons.smallBoldFont, screenWidth,
                        AppController.getString((short) 803)));
                // Unlike the other list modes, an empty contacts array adds no message here.
                if (contacts != null && contacts.length > 0) {
                    // Create list of contacts
                    contactList = new SelectList(screenWidth, viewHeight,
                            0, this, 1,
                            font);
                    addItem(contactList);
                    String[] names = new String[contacts.length];
                    for (int i = 0; i < contacts.length; i++) {
                        names[i] = contacts[i].getDisplayName();
                    }
                    contactList.setItems(names);
                    contactList.setAllChecked(true);
                }
                break;
            case NEW_CONTACT:
            case EDIT_CONTACT:
                // First and last name accept up to 50 characters without predictive input. The
                // number field below allows 25 characters with the constraint from
                // Component.getInputConstraint().
                firstNameField = new InputField(0, 20,
                        4, 0, 2, 2, this, font,
                        TextField.NON_PREDICTIVE, 50,
                        AppController.getString((short) 531), font);
                addItem(firstNameField);
                lastNameField = new InputField(0, 20,
                        2, 0, 2, 2, this, font,
                        TextField.NON_PREDICTIVE, 50,
                        AppController.getString((short) 530), font);
                addItem(lastNameField);

                String header;
                numberField = new InputField(0, 20,
                        2, 0, 2, 2, this, font, Component.getInputConstraint(),
                        25, AppController.getString((short) 825), font);
                addItem(numberField);
                if (mode == NEW_CONTACT) {
                    header = AppController.getString((short) 737);
                } else {
                    header = AppController.getString((short) 802);
                    // getSelectedContact reads contactList, which these form cases do not replace.
                    // So the row selected in the phone book list picks the entry to prefill.
                    AppController selected = getSelectedContact();
                    if (selected != null) {
                        lastNameField.setText(selected.getLastName());
                        firstNameField.setText(selected.getFirstName());
                        // Only the first number of the entry is shown and edited.
                        numberField.setText(selected.getNumbers()[0]);
                    }
                }
                setTitle(Component.truncate(Emoticons.smallBoldFont, screenWidth, header));

                break;
            case INVITE:
                setTitle(Component.truncate(Emoticons.smallBoldFont, screenWidth,
                        AppController.getString((short) 744)));
                if (contacts != null && contacts.length > 0) {
                    contactList = new SelectList(screenWidth, viewHeight,
                            4, this, 1,
                            font);
                    addItem(contactList);

                    // The capacity of two per contact is only an initial size; the vectors grow
                    // when contacts have more numbers.
                    Vector numbers = new Vector(contacts.length * 2);
                    Vector names = new Vector(contacts.length * 2);
                    for (int i = 0; i < contacts.length; i++) {
                        AppController c = contacts[i];
                        String[] p = c.getNumbers();
                        for (int j = 0; j < p.length; j++) {
                            String num = p[j];
                            // One row per number. For example, a contact with two numbers gives
                            // two rows, "Name (n1)" and "Name (n2)", each tied to its number by
                            // index.
                            names.addElement(c.getDisplayName() + " (" + num + ")");
                            numbers.addElement(num);
                        }
                    }

                    phoneNumbers = new String[numbers.size()];
                    phoneLabels = new String[phoneNumbers.length];
                    numbers.copyInto(phoneNumbers);
                    names.copyInto(phoneLabels);

                    String[] rows = new String[names.size()];
                    names.copyInto(rows);
                    contactList.setItems(rows);

                    // This test is inside the INVITE case, so the header is always set here.
                    if (mode == INVITE) {
                        contactList.setHeader(AppController.getString((short) 257), font);
                    }

                } else {
                    WrappedText text = new WrappedText(1,
                            20, 4, 0, 2,
                            2, this, AppController.getString((short) 538), font);
                    addItem(text);
                    commandsEnabled = false;
                }
                break;
            case PHONE_BOOK:
                setTitle(Component.truncate(Emoticons.smallBoldFont, screenWidth,
                        AppController.getString((short) 787)));
                if (contacts != null && contacts.length > 0) {
                    contactList = new SelectList(screenWidth, viewHeight,
                            4, this, null, null, font);
                    addItem(contactList);

                    String[] names = new String[contacts.length];
                    for (int i = 0; i < contacts.length; i++) {
                        names[i] = contacts[i].getDisplayName();
                    }
                    contactList.setItems(names);

                } else {
                    // The empty-phone-book message is built from string 537 with string 48, the
                    // label of the import menu item, inserted into it.
                    String msg = AppController.formatText((short) 537, AppController.getString((short) 48));
                    WrappedText text = new WrappedText(1,
                            20, 4, 0, 2,
                            2, this, msg, font);
                    addItem(text);
                    commandsEnabled = false;
                }
                break;
        }

        switch (mode) {
            case CONTACTS:
            case EXPORT:
                if (contactList != null) {
                    if (mode == CONTACTS) {
                        setLeftLabel(AppController.getString((short) 47));
                    } else {
                        setLeftLabel(AppController.getString((short) 40));
                    }
                } else {
                    setLeftLabel(null);
                }
                setRightLabel(AppController.getString((short) 14));
                break;
            case NEW_CONTACT:
            case EDIT_CONTACT:
                setLeftLabel(AppController.getString((short) 60));
                setRightLabel(AppController.getString((short) 14));
                break;
            case INVITE:
                if (contactList != null) {
                    // Command ids 0 and 1 are handled in onShow as "check all rows" and "send the
                    // checked numbers".
                    AppController selectAll = new AppController(0,
                            AppController.getString((short) 73));
                    AppController divider = new AppController(false, false);
                    AppController send = new AppController(1,
                            AppController.getString((short) 74));
                    setMenu(new AppController[]{ selectAll, divider, send });

                }

                setRightLabel(AppController.getString((short) 6));

                break;
            case PHONE_BOOK:
                // The export item is enabled only when the phone book holds at least one entry.
                boolean enabled = false;
                SortedEntryList pb = AppController.getPhoneBook();
                if (pb != null && pb.count() > 0) {
                    enabled = true;
                }

                int count = 0;

                // Four slots: import (command 5), export (6), a divider, and new contact (4).
                AppController[] items = new AppController[3 + 1];
                AppController importEntry = new AppController(5,
                        AppController.getString((short) 48), null, true, false);
                items[count++] = importEntry;

                AppController exportEntry = new AppController(6,
                        AppController.getString((short) 448), null, enabled, false);
                items[count++] = exportEntry;
                // Add divider
                items[count++] = new AppController(false, false);


                AppController newContact = new AppController(4,
                        AppController.getString((short) 421), null, true, false);
                items[count++] = newContact;

                setMenu(items);
                setRightLabel(AppController.getString((short) 6));
                break;
        }
    }


    /**
     * Dialog 3 is the message and confirmation dialog closed by the user. Dialog 7 is the delete
     * prompt, which acts only when onShow set state to 1 in PHONE_BOOK mode.
     */
    public void onFocusChanged(int dialog) {
        switch (dialog) {
            case 3:
                if (mode == CONTACTS && importMode) {
                    navigator.openNumberPicker(8, AppController.getPhoneBookEntries());
                } else if (changed) {
                    navigator.backAndRefresh();
                } else {
                    navigator.goBack();
                }
                break;
            case 7:
                if (mode == PHONE_BOOK && state == 1) {
                    AppController contact = getSelectedContact();
                    if (contact != null) {
                        AppController.getPhoneBook().remove(contact);
                        // Clears hasEntries when the last entry is removed, so code reading that
                        // flag sees an empty book.
                        if (AppController.getPhoneBook().count() == 0) {
                            AppController.getPhoneBook().hasEntries = false;
                        }
                        // The list entry is removed before its record is deleted. The screen is
                        // then reloaded through backAndRefresh.
                        AppController.deleteRecord(contact.recordId);
                        navigator.backAndRefresh();
                    } else {
                        navigator.goBack();
                    }
                }
                break;
        }
    }

    /**
     * Handles commands from the menu and popups: 4 opens the new-contact form, 6 the export list,
     * 5 loads device contacts, 10 the edit form, 11 asks before deleting, 1 sends checked numbers,
     * and 0 checks all rows.
     */
    public void onShow(AppController command) {
        switch (command.commandId) {
            case 4:
                mode = NEW_CONTACT;
                refreshCommands();
                markDirty();
                resetAndRedraw();
                break;

            case 6:
                // Export is opened only when there are entries to list.
                if (contacts != null && contacts.length > 0) {
                    this.mode = EXPORT;
                    refreshCommands();
                    markDirty();
                    resetAndRedraw();
                }
                break;

            case 5:
                navigator.showDialog(38, null, null,
                        AppController.getString((short) 389), this);
                // The loaded contacts come back through onItemsReceived.
                new ContactAction(this).loadContacts();
                break;
            case 10:
                AppController selected = getSelectedContact();
                if (selected != null) {
                    mode = EDIT_CONTACT;
                    refreshCommands();
                    markDirty();
                    resetAndRedraw();
                }
                break;
            case 11:
                selected = getSelectedContact();
                if (selected != null) {
                    state = 1;
                    String name = selected.getDisplayName();
                    navigator.showDialog(7, null, AppController.formatText((short) 532, name),
                            this);
                }
                break;
            case 1:
                if (mode == INVITE) {
                    // For example, with 3 of 5 rows checked, both arrays get 3 slots, filled in
                    // row order from the parallel phoneNumbers and phoneLabels arrays.
                    if (contactList.countChecked() != 0) {
                        selectedNumbers = new String[contactList.countChecked()];
                        selectedLabels = new String[selectedNumbers.length];
                        int selectedPointer = 0;
                        boolean[] sel = contactList.getChecked();
                        for (int i = 0; i < sel.length; i++) {
                            if (sel[i]) {
                                selectedNumbers[selectedPointer] = phoneNumbers[i];
                                selectedLabels[selectedPointer] = phoneLabels[i];
                                selectedPointer++;
                            }
                        }
                        navigator.openScreen(14, selectedNumbers);
                    } else {
                        navigator.showDialog(3, null, AppController.getString((short) 266),
                                this);
                    }
                }
                break;
            case 0: // Select all
                if (mode == INVITE) {
                    if (contactList != null) {
                        contactList.setAllChecked(true);
                        navigator.redraw();
                    }
                }
                break;

        }
    }

    /**
     * The right soft key commits the current mode: it imports or exports the checked rows, or
     * validates and stores the form.
     */
    public void onBack() {
        switch (mode) {
            case CONTACTS:
            case EXPORT:
                if (contactList != null) {
                    if (contactList.countChecked() != 0) {
                        // Export path: builds a fresh contact for each checked row and saves them
                        // all in one saveContacts call. The return skips the import path below. On
                        // an exception, onError reports it and nothing else runs.
                        if (mode != CONTACTS) {
                            navigator.showDialog(38, null, null,
                                    AppController.getString((short) 358), this);
                            try {
                                int saved = 0;
                                ContactAction action = new ContactAction(this);
                                AppController[] toSave = new AppController[contactList.countChecked()];
                                boolean[] sel = contactList.getChecked();
                                for (int i = 0; i < sel.length; i++) {
                                    if (sel[i]) {
                                        AppController source = contacts[i];
                                        AppController copy = action.createContact(source.getFirstName(), source.getLastName());
                                        String[] numbers = source.getNumbers();
                                        int[] types = source.getNumberTypes();
                                        for (int j = 0; j < numbers.length; j++) {
                                            // Numbers and their types are read as parallel arrays
                                            // with the same index.
                                            copy.addNumber(numbers[j], types[j]);
                                        }
                                        toSave[saved] = copy;
                                        saved++;
                                    }
                                }
                                action.saveContacts(toSave);
                                return;
                            } catch (Exception e) {
                                onError(e);
                                break;
                            }
                        }
                        // Import the checked contacts in the background
                        navigator.showDialog(38, null, null,
                                AppController.getString((short) 368), this);
                        // Import runs on a new thread through ResultNotifier with code 1, and the
                        // method returns at once.
                        new Thread(new ResultNotifier(this, 1)).start();
                        return;
                    }
                    // Nothing checked: a message is shown and nothing is saved.
                    navigator.showDialog(3, null, null,
                            AppController.getString((short) 266), this);
                    return;
                }
                break;
            case EDIT_CONTACT:
            case NEW_CONTACT:
                // Either edits an existing contact or adds a new one

                // Check entries before storing
                try {
                    // First name and number are required, and the last name may be empty. Trimming
                    // makes a field of only spaces count as empty. The thrown message is the
                    // field's label, which is placed in the error text.
                    if (firstNameField.getText().trim().length() == 0) {
                        setSelectedItem(firstNameField);
                        throw new Exception(AppController.getString((short) 531));
                    } else if (numberField.getText().trim().length() == 0) {
                        setSelectedItem(numberField);
                        throw new Exception(AppController.getString((short) 825));
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    navigator.showDialog(3, null, AppController.formatText((short) 141, errMsg),
                            this);
                    return;
                }

                // Create new AppController
                AppController contact = new AppController(firstNameField.getText(),
                        lastNameField.getText(), new String[]{numberField.getText()}, new int[]{0});

                if (mode == NEW_CONTACT) {
                    // Check if contact exists already
                    AppController match = phoneBook.findMatch(contact);
                    if (match != null) {
                        navigator.showDialog(3, null, null,
                                AppController.getString((short) 529), this);
                    } else {
                        phoneBook.add(contact);
                        AppController.saveRecord(contact);
                        changed = true;
                        navigator.showDialog(3, null, null,
                                AppController.getString((short) 528), this);
                    }

                } else if (mode == EDIT_CONTACT) {
                    AppController selected = getSelectedContact();
                    if (selected != null) {
                        // Editing deletes the old record and list entry, then saves and adds the
                        // new one. When no row is selected, nothing is stored and no dialog is
                        // shown.
                        AppController.deleteRecord(selected.recordId);
                        phoneBook.remove(selected);
                        AppController.saveRecord(contact);
                        phoneBook.add(contact);
                        changed = true;
                        navigator.showDialog(3, null, null,
                                "A contact has been edited in your phone book.",
                                this);
                    }
                }
                break;
        }
    }

    /**
     * Insertion sort by lowercase display name, which returns null for a null or empty input. Each
     * contact goes before the first already-sorted contact whose name is equal or greater. For
     * example, "bob", "Alice", "alice" gives [bob], then [Alice, bob], then [alice, Alice, bob],
     * so a later equal name ends up first.
     */
    private AppController[] sortByName(AppController[] contacts) {
        if (contacts != null && contacts.length > 0) {
            Vector sorted = new Vector(contacts.length);
            for (int i = 0; i < contacts.length; i++) {
                AppController c = contacts[i];
                boolean inserted = false;
                int len = sorted.size();
                if (len != 0) {
                    for (int j = 0; j < len; j++) {
                        if ((c.getDisplayName().toLowerCase()).compareTo(((AppController) sorted.elementAt(j)).getDisplayName().toLowerCase()) <= 0) {
                            sorted.insertElementAt(c, j);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) {
                        sorted.addElement(c);
                    }
                } else {
                    sorted.addElement(c);
                }
            }
            AppController[] res = new AppController[sorted.size()];
            sorted.copyInto(res);
            return res;
        }
        return null;
    }
    protected void showPopup(AppController dialog) {
        pushDialog(dialog);
    }
    /** ResultListener: this screen is never made the connection's listener (it only clears the listener when it closes), so no answer comes to it. */
    public void onEvent(IqStanza stanza, int event) {
    }
    /** ResultListener: as onEvent, nothing comes to this screen. */
    public void onChange(XmlElement element) {
    }
}
