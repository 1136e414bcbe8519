/*
 * A named group of roster contacts that keeps every member in items and a sorted, optionally
 * filtered copy in visibleItems. addItem, updateItem and setSortOptions all go through
 * insertSorted, which places one item by binary search under the current onlineOnly and
 * sortByNetwork settings while holding the items lock. The query methods scan either the full list
 * or the visible list, and compareGroups orders two groups against each other.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

public class RosterGroup extends Page {
    /**
     * The account name in lower case followed by a shared counter that starts at 1; e.g. account
     * "Acc" gives "acc1", and the next group gets "acc2".
     */
    public String groupId = new StringBuffer().append(AppController.getInstance().accountName.toLowerCase()).append(idCounter++).toString();
    public int position;
    public String name;
    private boolean network;
    private boolean onlineOnly;
    private boolean sortByNetwork;
    private Vector items;
  /**
   * A subset of items in sort order; with onlineOnly set, it holds only items whose presenceType
   * is 2.
   */
  private Vector visibleItems;
    private static int idCounter = 1;
    
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;        
    }

    public boolean isNetworkGroup() {
        return network;
    }

    public Vector getVisibleItems() {
        return visibleItems;
    }

  public Vector getItems() {
      return items;
  } 

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void removeItem(Object item) {
        // Removes the item from both lists, so visibleItems stays a subset of items.
        items.removeElement(item);
    visibleItems.removeElement(item);
  }

    public void addItem(Object item) {
        items.addElement(item);
    insertSorted((RosterItem)item);
  } 
    
    public void updateItem(RosterItem ri) {
    // Re-places an item after its fields change. An item not in items is ignored, and with
    // onlineOnly set, an item whose presenceType is not 2 drops out of the visible list.
    if (items.indexOf(ri) != -1) {
    visibleItems.removeElement(ri);
    insertSorted(ri);
    } 
    }

    public boolean isSystemGroup() {
    // True when the title equals the string AppController.getString returns for 328.
    if (super.title != null && super.title.equals(AppController.getString((short)328))) {
      return true;
        } 
    return false;
    }

    public boolean hasPendingContacts() {
    boolean pending = false;
    if (getItemCount() > 0) {
      // True when Component.filterItems, given all items and the group-chat capability, returns
      // any element.
      Vector v = Component.filterItems(items, true, new String[] { QuabedorClient.groupChatCapability }, true);
            if (v.size() > 0) {
                pending = true;                
            } 
        } 
    return pending;
    }

    public boolean hasAwayContacts() {
    boolean away = false;
    if (getItemCount() > 0) {
      // The same test, using the two voice capabilities.
      Vector v = Component.filterItems(items, true, new String[] { QuabedorClient.voiceCapability, QuabedorClient.voiceRpCapability }, true);
            if (v.size() > 0) {
                away = true;                
            } 
        } 
    return away;
    }

  public RosterItem[] getOnlineItems() {
    // Scans visibleItems, not items, and tests isOnlineContact, whereas countOnlineItems counts
    // presenceType 2 over all items.
    int size = visibleItems.size();
    Vector online = new Vector();
    for (int i = 0; i < size; i++) {
      RosterItem ri = (RosterItem)visibleItems.elementAt(i);
      if (ri.isOnlineContact()) {
        online.addElement(ri);
            } 
        } 
    RosterItem[] onlineItems = new RosterItem[online.size()];
    online.copyInto(onlineItems);
    return onlineItems;
    }

  public boolean hasOnlineItems() {
    boolean hasOnline = false;
    int size = visibleItems.size();
    for (int i = 0; i < size; i++) {
      RosterItem item = (RosterItem)visibleItems.elementAt(i);
      if (item.isOnlineContact()) {
        hasOnline = true;
        break;
            } 
    } 
    return hasOnline;
    }

    public boolean hasQuabedorServiceItems() {
        boolean select = false;
    if (getItemCount() > 0) {
      for (int i = 0; i < getItemCount(); i++) {
        if (((RosterItem)items.elementAt(i)).isQuabedorService()) {
                    select = true;
                    break;
                } 
            } 
        } 
        return select;
    }

    public int countOnlineItems() {
    int count = 0;
    if (items != null) {
      int n = items.size();
      for (int i = 0; i < n; i++) {
        if (((RosterItem)items.elementAt(i)).presenceType == 2) {
                count++;
            } 
        } 
    } else {
            return 0;
        } 
        return count;
    } 

  public void setSortOptions(boolean onlineOnly, boolean sortByNetwork) {
    this.onlineOnly = onlineOnly;
    this.sortByNetwork = sortByNetwork;
    synchronized (items) {
      // The list is rebuilt only when items is non-empty. Each element goes back through
      // insertSorted, whose nested lock on items is reentrant.
      if (items.size() > 0) {
        visibleItems.removeAllElements();
        for (int j = 0, n = items.size(); j < n; j++) {
          RosterItem ri = (RosterItem)items.elementAt(j);
          insertSorted(ri);
        } 
      } 
        } 
    } 

  private void insertSorted(RosterItem item) {
    synchronized (items) {
      if (!onlineOnly || item.presenceType == 2) {
        if (visibleItems.size() == 0) {
          visibleItems.addElement(item);
        } else {
          // Binary search for the insertion point
          int low = 0;
          int high = visibleItems.size() - 1;
          while (low <= high) {
            // result > 0 means item sorts after itemAt. Ties move high down, so low ends after all
            // smaller entries and before equal ones.
            int i = (low + high) / 2;
            RosterItem itemAt = (RosterItem)visibleItems.elementAt(i);
            int result = 0;
            // For the same presenceType with sortByNetwork set and differing protocols, the
            // protocol literal tested below goes first and other protocols compare
            // case-insensitively; otherwise display names compare case-insensitively.
            if (item.presenceType == itemAt.presenceType) {
              if (sortByNetwork && item.protocol.compareTo(itemAt.protocol) != 0) {
                if (item.protocol.compareTo("quabedor") == 0) {
                  result = -1;
                } else if (itemAt.protocol.compareTo("quabedor") == 0) {
                  result = 1;
                } else {
                                result = item.protocol.toLowerCase().compareTo(itemAt.protocol.toLowerCase());
                            } 
          } else {
                        result = item.getDisplayName().toLowerCase().compareTo(itemAt.getDisplayName().toLowerCase());
                    } 
                } else {
        // For different presenceTypes, presenceType 2 sorts ahead, and other pairs fall back to
        // display name.
        if (item.presenceType == 2) {
                    result = -1;
        } else if (itemAt.presenceType == 2) {
                            result = 1;
                        } else {
                            result = item.getDisplayName().toLowerCase().compareTo(itemAt.getDisplayName().toLowerCase());
                        } 
                    } 
      if (result > 0) {
                    low = i + 1;
                } else {
                    high = i - 1;
                } 
        } 
      // For example, with three visible items all smaller than item, i = 1 gives low = 2 and i = 2
      // gives low = 3, so item is appended at index 3.
      visibleItems.insertElementAt(item, low);
            } 
        } 
    } 
    } 

  public int compareGroups(RosterGroup group) {
    // A system group sorts first and is checked before the other group, so two system groups also
    // give -1. After that, non-network groups come before network ones, and then titles compare in
    // lower case after Emoticons.serviceDisplayName.
    if (isSystemGroup() || (!network && group.network)) {
      return -1;
    } else if (group.isSystemGroup() || (network && !group.network)) {
      return 1;
    } else {
      String title = Emoticons.serviceDisplayName(super.title).toLowerCase();
      String otherTitle = Emoticons.serviceDisplayName(group.title).toLowerCase();
      return title.compareTo(otherTitle);
        } 
    } 

    public RosterGroup(String title) {
        super(title);
        items = new Vector();
    visibleItems = new Vector();
        network = false;
    } 
    
    public RosterGroup(String title, boolean network) {
        super(title);
        items = new Vector();
    visibleItems = new Vector();
        this.network = network;
    } 
    public boolean isFlat;
    /** The group is no longer shown alone (Show only this group): the contact list shows every group again. */
    public void resume() {
        // Clears dirty first, then clears the current room only if it is this group.
        dirty = false;
        if (AppController.getCurrentRoom() == this) {
            AppController.setCurrentRoom(null);
        }
    }
}
