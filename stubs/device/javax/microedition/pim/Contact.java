/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

/** A contact of an address book. Field, element and attribute values are those of JSR-75. */
public interface Contact extends PIMItem {

    /** Formatted name (string), e.g. "Anna Example". */
    int FORMATTED_NAME = 105;
    /** Name (string array of 5: NAME_FAMILY, NAME_GIVEN, NAME_OTHER, NAME_PREFIX, NAME_SUFFIX). */
    int NAME = 106;
    /** Telephone number (string); its attributes tell which kind (ATTR_MOBILE, ATTR_HOME, ...). */
    int TEL = 115;

    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
    int NAME_OTHER = 2;
    int NAME_PREFIX = 3;
    int NAME_SUFFIX = 4;

    int ATTR_ASST = 1;
    int ATTR_AUTO = 2;
    int ATTR_FAX = 4;
    int ATTR_HOME = 8;
    int ATTR_MOBILE = 16;
    int ATTR_OTHER = 32;
    int ATTR_PAGER = 64;
    int ATTR_PREFERRED = 128;
    int ATTR_SMS = 256;
    int ATTR_WORK = 512;
}
