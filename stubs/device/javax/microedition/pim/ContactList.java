/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

/** A list of contacts (an address book). */
public interface ContactList extends PIMList {

    /** A new empty contact of this list; it joins the list and the file when committed. */
    Contact createContact();
}
