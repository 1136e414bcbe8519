package unnamed;

import java.util.Vector;

/**
 * Page holding AppController entries in case-insensitive display-name order, kept sorted by
 * inserting each entry at its place. The vector is created on the first add, or on addAll, which
 * replaces all contents. findMatch, remove and count work on that vector. getItems returns it
 * directly and may return null.
 */
public class SortedEntryList extends Page {
   private Vector items;

   public SortedEntryList(String title) {
      super(title);
   }

   /**
    * Entries must be AppController instances, because the cast throws for any other type.
    */
   public void add(Object entry) {
      if(this.items == null) {
         this.items = new Vector(50);
      }

      this.insertSorted((AppController)entry);
   }

   /**
    * Old contents are discarded and the entries are inserted one by one, so the input order does
    * not matter.
    */
   public void addAll(Object[] entries) {
      if(this.items != null) {
         this.items.removeAllElements();
      }

      this.items = new Vector(entries.length);

      for(int i = 0; i < entries.length; ++i) {
         this.insertSorted((AppController)entries[i]);
      }

   }

   /**
    * This is a linear scan that returns the first entry for which matches is true, or null.
    */
   public AppController findMatch(AppController contact) {
      if(this.items != null) {
         for(int i = 0; i < this.items.size(); ++i) {
            AppController existing = (AppController)this.items.elementAt(i);
            if(existing.matches(contact)) {
               return existing;
            }
         }
      }

      return null;
   }

   private void insertSorted(AppController contact) {
      boolean inserted = false;
      int cnt = this.items.size();
      if(cnt == 0) {
         this.items.addElement(contact);
      } else {
         for(int i = 0; i < cnt; ++i) {
            AppController item = (AppController)this.items.elementAt(i);
            // A new entry goes before the first entry whose name is equal or greater, so it
            // precedes existing equal names. For example, "carl" goes between "bob" and "Dave", at
            // index 1.
            if(contact.getDisplayName().toLowerCase().compareTo(item.getDisplayName().toLowerCase()) <= 0) {
               inserted = true;
               this.items.insertElementAt(contact, i);
               break;
            }
         }

         if(!inserted) {
            this.items.addElement(contact);
         }
      }

   }

   /**
    * Removal uses element equality and does nothing if the entry is absent.
    */
   public void remove(Object entry) {
      if(this.items != null) {
         this.items.removeElement(entry);
      }

   }

   /**
    * Returns 0 until the first add or addAll creates the vector.
    */
   public int count() {
      return this.items != null?this.items.size():0;
   }

   public Vector getItems() {
      return this.items;
   }
    public boolean hasEntries;
}
