/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/** The contact list of the stand-in: the contacts file as read when the list was opened. */
final class ContactsFileList implements ContactList {

    final int mode;
    final Vector items = new Vector();
    boolean closed;

    ContactsFileList(int mode) {
        this.mode = mode;
    }

    public synchronized Enumeration items() throws PIMException {
        if (closed) {
            throw new PIMException("list closed", PIMException.LIST_CLOSED);
        }
        if (mode == PIM.WRITE_ONLY) {
            throw new SecurityException("contact list opened WRITE_ONLY");
        }
        Vector copy = new Vector(items.size());
        for (int i = 0; i < items.size(); i++) {
            copy.addElement(items.elementAt(i));
        }
        return copy.elements();
    }

    public boolean isSupportedField(int field) {
        return field == Contact.NAME || field == Contact.FORMATTED_NAME || field == Contact.TEL;
    }

    public int stringArraySize(int stringArrayField) {
        ContactsFileEntry.checkField(stringArrayField, true);
        return 5;
    }

    public synchronized void close() throws PIMException {
        if (closed) {
            throw new PIMException("list closed", PIMException.LIST_CLOSED);
        }
        closed = true;
    }

    public Contact createContact() {
        return new ContactsFileEntry(this, null);
    }

    synchronized void committed(ContactsFileEntry entry) {
        if (!items.contains(entry)) {
            items.addElement(entry);
        }
    }
}
