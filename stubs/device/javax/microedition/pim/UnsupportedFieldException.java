/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

/** A field that is valid for the item type but not kept by this list (only NAME, FORMATTED_NAME, TEL are). */
public class UnsupportedFieldException extends RuntimeException {

    private final int field;

    public UnsupportedFieldException() {
        this(null, -1);
    }

    public UnsupportedFieldException(String detailMessage) {
        this(detailMessage, -1);
    }

    public UnsupportedFieldException(String detailMessage, int field) {
        super(detailMessage);
        this.field = field;
    }

    public int getField() {
        return field;
    }
}
