package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

/**
 * The phone's address book (JSR-75 PIM), read or written in the background: the contacts with a
 * number go to the listener's onItemsReceived; a save ends with onContactsSaved (534); a failure
 * (SecurityException when access is denied) goes to onError.
 */
public class ContactAction implements Runnable {
    private final ConnectionListener listener;
    private AppController[] toSave;

    public ContactAction(BaseScreen screen) {
        listener = (ConnectionListener) screen;
    }

    /** A phone book entry with no numbers yet (addNumber). */
    protected AppController createContact(String firstName, String lastName) {
        return new AppController(firstName, lastName, new String[0], new int[0]);
    }

    /** Reads the address book in the background. */
    protected void loadContacts() {
        new Thread(this).start();
    }

    /** Writes the entries into the address book in the background. */
    protected void saveContacts(AppController[] contacts) {
        toSave = contacts;
        new Thread(this).start();
    }

    public void run() {
        ContactList list = null;
        try {
            list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, toSave == null ? PIM.READ_ONLY : PIM.READ_WRITE);
            if (toSave != null) {
                for (int i = 0; i < toSave.length; i++) {
                    Contact c = list.createContact();
                    String[] name = new String[list.stringArraySize(Contact.NAME)];
                    name[Contact.NAME_GIVEN] = toSave[i].getFirstName();
                    name[Contact.NAME_FAMILY] = toSave[i].getLastName();
                    c.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, name);
                    c.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, toSave[i].getDisplayName());
                    String[] numbers = toSave[i].getNumbers();
                    for (int j = 0; j < numbers.length; j++) {
                        c.addString(Contact.TEL, toSave[i].getNumberTypes()[j], numbers[j]);
                    }
                    c.commit();
                }
                list.close();
                listener.onContactsSaved();
                return;
            }
            Vector read = new Vector();
            for (Enumeration e = list.items(); e.hasMoreElements();) {
                Contact c = (Contact) e.nextElement();
                if (c.countValues(Contact.TEL) == 0) {
                    continue;
                }
                String first = null, last = null;
                if (c.countValues(Contact.NAME) > 0) {
                    String[] name = c.getStringArray(Contact.NAME, 0);
                    first = name[Contact.NAME_GIVEN];
                    last = name[Contact.NAME_FAMILY];
                }
                if (first == null && last == null && c.countValues(Contact.FORMATTED_NAME) > 0) {
                    first = c.getString(Contact.FORMATTED_NAME, 0);
                }
                AppController entry = createContact(first, last);
                for (int j = 0; j < c.countValues(Contact.TEL); j++) {
                    entry.addNumber(c.getString(Contact.TEL, j), c.getAttributes(Contact.TEL, j));
                }
                read.addElement(entry);
            }
            list.close();
            AppController[] items = new AppController[read.size()];
            read.copyInto(items);
            listener.onItemsReceived(items);
        } catch (Exception e) {
            listener.onError(e);
        }
    }

}
