/*
 * Keeps up to five ContactEntry items in a Vector, newest first. addItem moves a repeated entry to
 * the front and drops the oldest when the list is full. Lookups compare with isSameAs or by name,
 * and reload refills the list from a stored record named by the page title.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class RecentList extends Page {
    private Vector items = new Vector (5);

    public Vector getItems() {
        return items;
    }

    public void clearItems() {
        items.removeAllElements();
    }

    public int size() {
        return items.size();
    }

    /**
     * An entry that isSameAs one already listed replaces it at the front. With five entries and a
     * match at index 2, the match is removed, four remain and the new entry is inserted, so
     * nothing else is dropped. With five entries and no match, index 4 is removed first.
     */
    public void addItem(Object entry) {
        ContactEntry newEntry = (ContactEntry)entry;
        int entrySize = items.size();
        ContactEntry existing;
        if(entrySize > 0) {
            for(int p = 0; p < entrySize; p++) {
                existing = (ContactEntry)items.elementAt(p);
                if(existing.isSameAs(newEntry)) {
                    entrySize--;
                    items.removeElement(existing);
                    break;
                }
            }
        }
        if(entrySize == 5) {
            items.removeElementAt(4);
        }
        items.insertElementAt(newEntry, 0);
    }

    public int indexOf(ContactEntry entry) {
        if(items != null) {
            for(int i = 0; i < size(); i++) {
                ContactEntry other = (ContactEntry)items.elementAt(i);
                if(other.isSameAs(entry)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts the entries whose enabled flag is set, skipping null slots.
     */
    public int countUnread() {
        if(items != null) {
            int count = 0;
            for(int i = 0; i < size(); i++) {
                ContactEntry entry = (ContactEntry)items.elementAt(i);
                if(entry!=null) {
                    if(entry.enabled) {
                        count++;
                    }
                }
            }
            return count;
        } else {
            return 0;
        }
    }

    public ContactEntry findByName(String name) {
        if(items != null) {
            int size = size();
            for(int i = 0; i < size; i++) {
                ContactEntry entry = (ContactEntry)items.elementAt(i);
                // Case-insensitive name match; the first hit wins.
                if(entry.name.toLowerCase().equals(name.toLowerCase())) {
                    return entry;
                }
            }
        }
        return null;
    }

    public void setItems(Object[] entries) {
        items.removeAllElements();
        int entrySize = entries.length;
        // Keeps only the first five entries, without the duplicate check that addItem makes.
        if(entrySize > 5) {
            entrySize = 5;
        }
        for(int i = 0; i < entrySize; i++) {
            items.addElement(entries[i]);
        }
    }

    public ContactEntry[] toArray() {
        int entrySize = size();
        if(entrySize > 0) {
            ContactEntry[] result = new ContactEntry[entrySize];
            items.copyInto(result);
            return result;
        }
        // An empty list gives null, not an empty array.
        return null;
    }

    public RecentList(String title) {
        super(title);
    }
    /** The rooms kept in the record of this list's title (AppController.saveRooms), none of them joined. */
    public void reload() {
        items.removeAllElements();
        byte[] data = AppController.readRecord(title);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Record layout: an int count, then for each room a UTF name, a boolean and a UTF
            // password. The password is applied as the room's status only when the boolean is
            // true. A read error ends the loop and keeps the rooms read so far.
            for (int n = in.readInt(); n > 0; n--) {
                ContactEntry room = new ContactEntry(in.readUTF());
                boolean locked = in.readBoolean();
                String password = in.readUTF();
                if (locked) {
                    room.setStatus(password);
                }
                items.addElement(room);
            }
        } catch (IOException e) {
        }
    }
}
