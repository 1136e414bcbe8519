/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

import java.io.IOException;
import java.util.Vector;

/** A contact of the stand-in: NAME and FORMATTED_NAME (one value each) and any number of TEL. */
final class ContactsFileEntry implements Contact {

    static final class Value {
        final int field;
        final int attributes;
        final Object value;

        Value(int field, int attributes, Object value) {
            this.field = field;
            this.attributes = attributes;
            this.value = value;
        }
    }

    private static final int TEL_ATTRIBUTES = 0x3FF; // ATTR_ASST .. ATTR_WORK

    final ContactsFileList list;
    /** The line this contact was read from or last written as; null for a new contact. */
    String origin;
    final Vector values = new Vector();
    /** Fields of its line that the stand-in does not know, written back unchanged. */
    final Vector extra = new Vector();

    ContactsFileEntry(ContactsFileList list, String origin) {
        this.list = list;
        this.origin = origin;
    }

    /**
     * Checks a Contact field: IllegalArgumentException for a field that is no Contact field or has
     * the wrong type, UnsupportedFieldException for a Contact field this list does not keep.
     */
    static void checkField(int field, boolean stringArray) {
        if (field == Contact.NAME) {
            if (!stringArray) {
                throw new IllegalArgumentException("Contact.NAME is a string-array field");
            }
        } else if (field == Contact.FORMATTED_NAME || field == Contact.TEL) {
            if (stringArray) {
                throw new IllegalArgumentException("field " + field + " is a string field");
            }
        } else if (field >= 100 && field <= 118) {
            throw new UnsupportedFieldException("field " + field + " is not kept", field);
        } else {
            throw new IllegalArgumentException("no Contact field " + field);
        }
    }

    private static void checkKnown(int field) {
        checkField(field, field == Contact.NAME);
    }

    void put(int field, int attributes, Object value) {
        values.addElement(new Value(field, attributes, value));
    }

    public int countValues(int field) {
        checkKnown(field);
        int n = 0;
        for (int i = 0; i < values.size(); i++) {
            if (((Value) values.elementAt(i)).field == field) {
                n++;
            }
        }
        return n;
    }

    private Value find(int field, int index) {
        if (index >= 0) {
            int n = 0;
            for (int i = 0; i < values.size(); i++) {
                Value v = (Value) values.elementAt(i);
                if (v.field == field && n++ == index) {
                    return v;
                }
            }
        }
        throw new IndexOutOfBoundsException("no value " + index + " of field " + field);
    }

    public String getString(int field, int index) {
        checkField(field, false);
        return (String) find(field, index).value;
    }

    public String[] getStringArray(int field, int index) {
        checkField(field, true);
        String[] parts = (String[]) find(field, index).value;
        String[] copy = new String[parts.length];
        System.arraycopy(parts, 0, copy, 0, parts.length);
        return copy;
    }

    public int getAttributes(int field, int index) {
        checkKnown(field);
        return find(field, index).attributes;
    }

    public void addString(int field, int attributes, String value) {
        checkField(field, false);
        if (value == null) {
            throw new NullPointerException("value");
        }
        if (field == Contact.FORMATTED_NAME && countValues(field) > 0) {
            throw new FieldFullException("Contact.FORMATTED_NAME holds one value", field);
        }
        put(field, field == Contact.TEL ? attributes & TEL_ATTRIBUTES : ATTR_NONE, value);
    }

    public void addStringArray(int field, int attributes, String[] value) {
        checkField(field, true);
        if (value == null) {
            throw new NullPointerException("value");
        }
        if (value.length != 5) {
            throw new IllegalArgumentException("Contact.NAME has 5 elements, not " + value.length);
        }
        boolean any = false;
        for (int i = 0; i < value.length; i++) {
            any |= value[i] != null;
        }
        if (!any) {
            throw new IllegalArgumentException("all elements of the name are null");
        }
        if (countValues(field) > 0) {
            throw new FieldFullException("Contact.NAME holds one value", field);
        }
        String[] copy = new String[value.length];
        System.arraycopy(value, 0, copy, 0, value.length);
        put(field, ATTR_NONE, copy);
    }

    public void commit() throws PIMException {
        if (list.closed) {
            throw new PIMException("list closed", PIMException.LIST_CLOSED);
        }
        if (list.mode == PIM.READ_ONLY) {
            throw new SecurityException("contact list opened READ_ONLY");
        }
        if (countValues(FORMATTED_NAME) == 0 && countValues(NAME) > 0) {
            // As address books do, a contact saved with a structured name gets a formatted one.
            String[] name = getStringArray(NAME, 0);
            int[] order = { NAME_PREFIX, NAME_GIVEN, NAME_OTHER, NAME_FAMILY, NAME_SUFFIX };
            StringBuffer formatted = new StringBuffer();
            for (int i = 0; i < order.length; i++) {
                String part = name[order[i]];
                if (part != null && part.length() > 0) {
                    if (formatted.length() > 0) {
                        formatted.append(' ');
                    }
                    formatted.append(part);
                }
            }
            if (formatted.length() > 0) {
                values.insertElementAt(new Value(FORMATTED_NAME, ATTR_NONE, formatted.toString()), 0);
            }
        }
        try {
            ContactsFile.store(this);
        } catch (IOException e) {
            throw new PIMException("cannot write " + ContactsFile.path() + ": " + e.getMessage(),
                    PIMException.UPDATE_ERROR);
        }
        list.committed(this);
    }
}
