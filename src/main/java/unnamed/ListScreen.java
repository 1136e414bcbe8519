/*
 * Screen listing saved text entries loaded through AppController. Mode 1 lets the user add, edit,
 * delete one or delete all; mode 2 reports the chosen entry to a listener. onReset loads the
 * entries, builds the list, title, soft keys and menu. onShow handles menu commands by opening the
 * text form or a dialog. onText saves form input, and onFocusChanged carries out a confirmed
 * deletion. After each change resetAndRedraw rebuilds the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListScreen extends BaseScreen implements TextListener, ValueListener {
   private int mode;
   private StatusListener listener;
   private SelectList list;
   private Vector items;
   /**
    * Picks, when dialog 7 is confirmed, whether to delete only selectedItem or every entry.
    */
   private boolean deletingAll;
   /**
    * Null means the next onText creates a new entry; otherwise it is the entry being edited.
    */
   private AppController pendingItem;
   private AppController selectedItem;

   public ListScreen(int mode, StatusListener listener) {
      this.mode = mode;
      this.listener = listener;
      this.hasContent = true;
   }

   public void paintOverlay(Graphics g) {
   }

   public boolean handleKey(int keyCode, int flag) {
      return false;
   }

   public void onPositionChanged(int dialog) {
      navigator.closeDialog();
   }

   public void onSizeChanged(int dialog) {
      navigator.closeDialog();
   }

   public void onFocusChanged(int dialog) {
      if(dialog != 7) { // only the confirmation (7) deletes; OK on the "list full" notice (3) just closes it
         navigator.closeDialog();
      } else {
         if(!this.deletingAll) {
            AppController.deleteQuickText(this.selectedItem);
            this.resetAndRedraw();
         } else {
            AppController.deleteQuickTexts();
            this.resetAndRedraw();
         }

         navigator.closeDialog();
      }

   }

   /**
    * Null or empty text saves nothing but still leaves the form.
    */
   public void onText(String text) {
      if(text != null && text.length() > 0) {
         AppController item;
         if(this.pendingItem == null) {
            item = new AppController("", text, false, false);
         } else {
            item = this.pendingItem;
            // The edited entry is changed in place and saved again rather than copied.
            item.label = text;
         }

         AppController.save(item);
         this.resetAndRedraw();
      }

      navigator.goBack();
   }

   public void onClear() {
      this.selectedItem = null;
      // An empty list or no selection (-1) leaves selectedItem null, so mode 1 does nothing and
      // mode 2 reports null.
      if(this.items != null && this.items.size() > 0 && this.list.getSelected() != -1) {
         this.selectedItem = (AppController)this.items.elementAt(this.list.getSelected());
      }

      switch(this.mode) {
      case 1:
         if(this.selectedItem != null) {
            this.pendingItem = this.selectedItem;
            navigator.showForm(null, this, AppController.getString((short)689), this.pendingItem.label, 250, 0, false, null, null, false);
         }
         break;
      case 2:
         if(this.listener != null) {
            this.listener.onItem(this.selectedItem);
         }
      }

   }

   public void onShow(AppController item) {
      switch(item.commandId) {
      case 1:
         // The list is capped at 50. At 50 or more, notice dialog 3 appears instead of the form.
         if(this.items == null || this.items.size() < 50) {
            this.pendingItem = null;
            navigator.showForm(null, this, AppController.getString((short)689), null, 250, 0, false, null, null, false);
         } else {
            navigator.showDialog(3, null, AppController.getString((short)684), this);
         }
         break;
      case 2:
         this.deletingAll = false;
         // Remembered so that onFocusChanged deletes this entry once dialog 7 is confirmed.
         this.selectedItem = (AppController)this.items.elementAt(this.list.getSelected());
         navigator.showDialog(7, null, AppController.getString((short)683), this);
         break;
      case 3:
         this.deletingAll = true;
         navigator.showDialog(7, null, AppController.getString((short)682), this);
      }

   }

   public void onBack() {
      switch(this.mode) {
      case 1:
         // This uses the same 50-entry cap as onShow. When the list is full, onBack does nothing.
         if(this.items == null || this.items.size() < 50) {
            this.pendingItem = null;
            navigator.showForm(null, this, AppController.getString((short)689), null, 250, 0, false, null, null, false);
            return;
         }
      default:
      }
   }

   public void onReset() {
      // With no entries, no list is added and hasContent goes false, so getListX and getListY
      // return 0.
      this.items = AppController.loadItems();
      if(this.items != null && this.items.size() > 0) {
         Image template = Emoticons.loadIcon("template");
         this.list = new SelectList(maxWidth, this.listHeight, 0, this, template, template, this.font);
         this.addItem(this.list);
         // Names are copied by index, so row i of the list matches element i of items, which
         // onClear relies on.
         String[] itemNames = new String[this.items.size()];
         int i = 0;

         for(int cnt = this.items.size(); i < cnt; ++i) {
            itemNames[i] = ((AppController)this.items.elementAt(i)).label;
         }

         this.list.setItems(itemNames);
      } else {
         this.hasContent = false;
      }

      switch(this.mode) {
      case 1:
         this.setTitle(Component.truncate(this.hintFont, maxWidth, AppController.getString((short)828)));
         break;
      case 2:
         this.setTitle(Component.truncate(this.hintFont, maxWidth, AppController.getString((short)827)));
      }

      this.setRightLabel(AppController.getString((short)6)); // Back is the right soft key (onSelect), Add the left (onBack)
      // With entries, mode 1 offers commands 1, 2 and 3, which onShow maps to add, delete selected
      // and delete all. Without entries, only the left label offers adding.
      if(this.mode == 1) {
         if(this.items != null && this.items.size() > 0) {
            this.setMenu(new AppController[]{new AppController(1, AppController.getString((short)4)), new AppController(2, AppController.getString((short)28)), new AppController(3, AppController.getString((short)29))});
         } else {
            this.setMenu(null);
            this.setLeftLabel(AppController.getString((short)4));
         }
      } else {
         this.setMenu(null);
      }

   }

   public void onSelect() {
      // selectedItem is cleared first, so in mode 2 this path always passes null to the listener.
      this.selectedItem = null;
      switch(this.mode) {
      case 1:
         navigator.navigate(27);
         break;
      case 2:
         if(this.listener != null) {
            this.listener.onItem(this.selectedItem);
         }
      }

   }

   protected int getListX() {
      return this.list != null?this.list.getX():0;
   }

   protected int getListY() {
      return this.list != null?this.list.getY():0;
   }

   public int getMode() {
      return this.mode;
   }
}
