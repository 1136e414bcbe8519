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

    public void addItem(Object entry) {
        ContactEntry newEntry = (ContactEntry)entry;
        int entrySize = items.size();
        ContactEntry temp;
        if(entrySize > 0) {
            for(int p = 0; p < entrySize; p++) {
                temp = (ContactEntry)items.elementAt(p);
                if(temp.isSameAs(newEntry)) {
                    entrySize--;
                    items.removeElement(temp);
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
                ContactEntry temp = (ContactEntry)items.elementAt(i);
                if(temp.isSameAs(entry)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int countUnread() {
        if(items != null) {
            int iRet = 0;
            for(int i = 0; i < size(); i++) {
                ContactEntry temp = (ContactEntry)items.elementAt(i);
                if(temp!=null) {
                    if(temp.enabled) {
                        iRet++;
                    }
                }
            }
            return iRet;
        } else {
            return 0;
        }
    }

    public ContactEntry findByName(String name) {
        if(items != null) {
            int size = size();
            for(int i = 0; i < size; i++) {
                ContactEntry temp = (ContactEntry)items.elementAt(i);
                if(temp.name.toLowerCase().equals(name.toLowerCase())) {
                    return temp;
                }
            }
        }
        return null;
    }

    public void setItems(Object[] entries) {
        items.removeAllElements();
        int entrySize = entries.length;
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
