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

/** An open PIM list. */
public interface PIMList {

    /**
     * The list's items (for a contact list: Contact objects), as they are when called.
     *
     * @throws PIMException LIST_CLOSED once the list is closed
     * @throws SecurityException if the list was opened WRITE_ONLY
     */
    Enumeration items() throws PIMException;

    /** Whether the list keeps the field (contacts here: NAME, FORMATTED_NAME and TEL). */
    boolean isSupportedField(int field);

    /**
     * Number of elements of a string-array field (Contact.NAME: 5).
     *
     * @throws UnsupportedFieldException if the list does not keep the field
     * @throws IllegalArgumentException if the field is not a string-array field
     */
    int stringArraySize(int stringArrayField);

    /**
     * Closes the list; its items can no longer be committed.
     *
     * @throws PIMException LIST_CLOSED if already closed
     */
    void close() throws PIMException;
}
