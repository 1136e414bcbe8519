/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

/** Entry point of the PIM API: opens the device's lists. Only the contact list exists here. */
public abstract class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int EVENT_LIST = 2;
    public static final int TODO_LIST = 3;

    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new ContactsFile();
        }
        return instance;
    }

    /**
     * Opens the default list of the given type in the given mode.
     *
     * @throws PIMException FEATURE_NOT_SUPPORTED for event and to-do lists, GENERAL_ERROR when the
     *         contacts file cannot be read
     * @throws IllegalArgumentException for an unknown list type or mode
     * @throws SecurityException if the application may not open the list in that mode
     */
    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
