/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

/** An item of a PIM list: fields, each holding values with attribute bits. */
public interface PIMItem {

    /** No attribute. */
    int ATTR_NONE = 0;

    /** Number of values the field holds (0 when it is empty). */
    int countValues(int field);

    /**
     * The value at index of a string field.
     *
     * @throws IndexOutOfBoundsException if there is no such value
     * @throws UnsupportedFieldException if the list does not keep the field
     * @throws IllegalArgumentException if the field is not a string field
     */
    String getString(int field, int index);

    /** The value at index of a string-array field (elements may be null). */
    String[] getStringArray(int field, int index);

    /** The attribute bits of the value at index of the field. */
    int getAttributes(int field, int index);

    /**
     * Adds a value to a string field; attributes the list does not keep are dropped.
     *
     * @throws FieldFullException if the field holds all the values it can
     * @throws NullPointerException if value is null
     */
    void addString(int field, int attributes, String value);

    /**
     * Adds a value to a string-array field; the array has stringArraySize(field) elements, at least
     * one of them not null.
     */
    void addStringArray(int field, int attributes, String[] value);

    /**
     * Writes the item to its list (here: to the contacts file).
     *
     * @throws PIMException LIST_CLOSED if its list is closed, UPDATE_ERROR if the file cannot be
     *         written
     * @throws SecurityException if its list was opened READ_ONLY
     */
    void commit() throws PIMException;
}
