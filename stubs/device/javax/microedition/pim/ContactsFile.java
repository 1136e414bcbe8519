/*
 * Stand-in for the device API: javax.microedition.pim (JSR-75, PIM optional package).
 * MicroEmulator 2.0.4 has no PIM package (its jsr-75 jar brings FileConnection only), while the
 * MIDlet imports contacts from the phone's address book and exports them to it. This stand-in
 * declares the members that code uses, with the values of the specification, and keeps the address
 * book in a plain text file in the emulator's home: ${user.home}/.microemulator/contacts.txt
 * (format: see ContactsFile).
 */
package javax.microedition.pim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The device behind PIM.getInstance(): one contact list kept in a UTF-8 text file,
 * ${user.home}/.microemulator/contacts.txt (the emulator's home; absent means an empty address book).
 *
 * One contact per line; fields separated by tabs, each KEY=value:
 * <pre>
 * FN=Anna Example	N=Example;Anna;;;	TEL;MOBILE=+491701234567	TEL;HOME;PREFERRED=+4930123456
 * </pre>
 * FN is Contact.FORMATTED_NAME; N is Contact.NAME as family;given;other;prefix;suffix (empty = no
 * element); TEL is Contact.TEL, its attributes named after Contact.ATTR_* (ASST, AUTO, FAX, HOME,
 * MOBILE, OTHER, PAGER, PREFERRED, SMS, WORK). In values, backslash escapes: \\ \t \n \; .
 * Lines starting with # and blank lines are ignored and kept; unknown fields are kept.
 * Committing a contact rewrites its own line (found by its text as last read or written) or
 * appends one; the rest of the file is left as it is.
 */
final class ContactsFile extends PIM {

    static final String[] ATTR_NAMES = {
        "ASST", "AUTO", "FAX", "HOME", "MOBILE", "OTHER", "PAGER", "PREFERRED", "SMS", "WORK"
    };

    private static final Object LOCK = new Object();

    ContactsFile() {
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST && pimListType != EVENT_LIST && pimListType != TODO_LIST) {
            throw new IllegalArgumentException("unknown PIM list type " + pimListType);
        }
        if (mode != READ_ONLY && mode != WRITE_ONLY && mode != READ_WRITE) {
            throw new IllegalArgumentException("unknown PIM list mode " + mode);
        }
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("only the contact list exists", PIMException.FEATURE_NOT_SUPPORTED);
        }
        ContactsFileList list = new ContactsFileList(mode);
        Vector lines;
        try {
            synchronized (LOCK) {
                lines = readLines();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + path() + ": " + e.getMessage(), PIMException.GENERAL_ERROR);
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (!isComment(line)) {
                list.items.addElement(parse(list, line));
            }
        }
        return list;
    }

    static String path() {
        return System.getProperty("user.home") + "/.microemulator/contacts.txt";
    }

    /** Writes the entry's line in place of the one it was read from, or appends it. */
    static void store(ContactsFileEntry entry) throws IOException {
        String line = format(entry);
        synchronized (LOCK) {
            Vector lines = readLines();
            int at = entry.origin == null ? -1 : lines.indexOf(entry.origin);
            if (at >= 0) {
                lines.setElementAt(line, at);
            } else {
                if (lines.isEmpty()) {
                    lines.addElement("# Address book of the emulator's PIM stand-in (javax.microedition.pim).");
                    lines.addElement("# One contact per line, tab-separated: FN=name  N=family;given;other;prefix;suffix  TEL;MOBILE=number");
                }
                lines.addElement(line);
            }
            writeLines(lines);
        }
        entry.origin = line;
    }

    private static boolean isComment(String line) {
        return line.trim().length() == 0 || line.startsWith("#");
    }

    private static Vector readLines() throws IOException {
        Vector lines = new Vector();
        File file = new File(path());
        if (!file.exists()) {
            return lines;
        }
        InputStream in = new FileInputStream(file);
        String text;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            text = new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }

    private static void writeLines(Vector lines) throws IOException {
        File file = new File(path());
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            text.append((String) lines.elementAt(i)).append('\n');
        }
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(text.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }

    private static ContactsFileEntry parse(ContactsFileList list, String line) {
        ContactsFileEntry entry = new ContactsFileEntry(list, line);
        int start = 0;
        while (start <= line.length()) {
            int end = line.indexOf('\t', start);
            if (end < 0) {
                end = line.length();
            }
            String field = line.substring(start, end);
            start = end + 1;
            int eq = field.indexOf('=');
            if (field.length() == 0) {
                continue;
            }
            if (eq < 0) {
                entry.extra.addElement(field);
                continue;
            }
            String key = field.substring(0, eq).trim();
            String value = field.substring(eq + 1);
            String name = key;
            int attributes = PIMItem.ATTR_NONE;
            int semi = key.indexOf(';');
            if (semi >= 0) {
                name = key.substring(0, semi);
                attributes = attributeBits(key.substring(semi + 1));
            }
            if (name.equals("FN")) {
                entry.put(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, unescape(value));
            } else if (name.equals("N")) {
                String[] parts = new String[5];
                Vector split = splitUnescaped(value, ';');
                for (int i = 0; i < parts.length && i < split.size(); i++) {
                    String part = unescape((String) split.elementAt(i));
                    parts[i] = part.length() == 0 ? null : part;
                }
                entry.put(Contact.NAME, PIMItem.ATTR_NONE, parts);
            } else if (name.equals("TEL")) {
                entry.put(Contact.TEL, attributes, unescape(value));
            } else {
                entry.extra.addElement(field);
            }
        }
        return entry;
    }

    private static String format(ContactsFileEntry entry) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < entry.values.size(); i++) {
            ContactsFileEntry.Value v = (ContactsFileEntry.Value) entry.values.elementAt(i);
            if (line.length() > 0) {
                line.append('\t');
            }
            if (v.field == Contact.FORMATTED_NAME) {
                line.append("FN=").append(escape((String) v.value));
            } else if (v.field == Contact.NAME) {
                line.append("N=");
                String[] parts = (String[]) v.value;
                for (int j = 0; j < parts.length; j++) {
                    if (j > 0) {
                        line.append(';');
                    }
                    if (parts[j] != null) {
                        line.append(escape(parts[j]));
                    }
                }
            } else {
                line.append("TEL");
                for (int b = 0; b < ATTR_NAMES.length; b++) {
                    if ((v.attributes & (1 << b)) != 0) {
                        line.append(';').append(ATTR_NAMES[b]);
                    }
                }
                line.append('=').append(escape((String) v.value));
            }
        }
        for (int i = 0; i < entry.extra.size(); i++) {
            line.append('\t').append((String) entry.extra.elementAt(i));
        }
        return line.toString();
    }

    private static int attributeBits(String names) {
        int bits = 0;
        Vector split = splitUnescaped(names, ';');
        for (int i = 0; i < split.size(); i++) {
            String name = ((String) split.elementAt(i)).trim().toUpperCase();
            for (int b = 0; b < ATTR_NAMES.length; b++) {
                if (ATTR_NAMES[b].equals(name)) {
                    bits |= 1 << b;
                }
            }
        }
        return bits;
    }

    private static Vector splitUnescaped(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == separator) {
                parts.addElement(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.addElement(s.substring(start));
        return parts;
    }

    private static String escape(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                out.append("\\\\");
            } else if (c == '\t') {
                out.append("\\t");
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c == '\r') {
                // dropped: a line break is written as \n
            } else if (c == ';') {
                out.append("\\;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String unescape(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                out.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
