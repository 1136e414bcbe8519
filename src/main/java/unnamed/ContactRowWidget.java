/*
 * Paints a one-line strip that shows the chosen entry of a list of roster items, groups or contact
 * entries. The names before and after it are shown in grey, with orange arrows between them.
 * drawItems stores the list, font, position, chosen entry and colour in fields and then calls
 * paint, which reads them, so drawItems has to run first. paint labels the chosen entry, finds its
 * index by name, works out its neighbours, trims the texts to the width and draws them left to
 * right. The widget takes no pointer input and no focus.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ContactRowWidget extends Component {
   private Font font = null;
   /**
    * The whole list being shown. Its size picks between the centred single-entry layout and the
    * neighbour layout.
    */
   private Vector items = null;
   private int fontHeight;
   /**
    * The entry at the index passed to drawItems. paint labels it and then finds its position again
    * by name.
    */
   private Object currentItem = null;
   private int highlightColor;

   public ContactRowWidget(BaseScreen parent, int width, int height) {
      super(0, 20, 0, 0, 0, 0, parent);
      this.width = width;
      this.height = height;
   }

   public int getHeight() {
      return this.height;
   }

   public void drawItems(Graphics g, Vector items, int selectedIndex, int x, int y, int color) {
      this.items = items;
      this.font = Emoticons.fontForSize(Emoticons.getListFontSize());
      this.x = x;
      this.y = y;
      this.fontHeight = this.font.getHeight();
      // elementAt throws for an index out of range, so an empty list cannot be drawn.
      this.currentItem = items.elementAt(selectedIndex);
      this.highlightColor = color;
      this.paint(g);
   }

   public boolean handlePointer(int x, int y) {
      return false;
   }

   public void paint(Graphics g) {
      String label = null;
      // The background is a white-to-light-grey gradient, with a grey rule one pixel below the
      // height.
      Emoticons.drawGradientBar(g, x, y, x + width, this.height + 1, 0xFFFFFF, 0xCECECE, false);
      g.setColor(0x999999);
      g.drawLine(x, y + (this.height + 1), x + width - 1, y + (this.height + 1));
      // For example, a height of 20 gives arrows 14 px wide and tall, drawn from 4 px below the
      // top.
      int arrowSize = this.height - 6;
      // Roster items show their display name, groups show string 331 plus the title, and contact
      // entries show their name in brackets. Any other type leaves label null.
      if(!(this.currentItem instanceof RosterItem)) {
         if(this.currentItem instanceof RosterGroup) {
            label = AppController.getString((short)331) + ": " + ((RosterGroup) this.currentItem).title;
         } else if(this.currentItem instanceof ContactEntry) {
            label = "[" + ((ContactEntry)this.currentItem).name + "]";
         }
      } else {
         label = ((RosterItem)this.currentItem).getDisplayName();
      }

      String text;
      // When there are neighbours, room for two arrows is reserved here, and each side is trimmed
      // again later.
      if(this.items.size() <= 1) {
         text = Component.truncate(this.font, this.width, label);
      } else {
         text = Component.truncate(this.font, this.width - 2 * arrowSize, label);
      }

      g.setFont(this.font);
      // Every size other than 1 uses the neighbour layout, and drawItems has already rejected size
      // 0.
      if(this.items.size() != 1) {
         int textX = 5;
         int selectedIndex = 0;
         // 9999 marks a missing neighbour on that side
         int previousIndex = 9999;
         String previousText = "";
         String nextText = "";
         int nextIndex = 9999;

         // The index is that of the last item whose name equals label, ignoring case. Duplicate
         // names therefore resolve to the later item, and no match leaves 0.
         for(int i = 0; i < this.items.size(); ++i) {
            Object item = this.items.elementAt(i);
            String itemName = null;
            if(!(item instanceof RosterItem)) {
               if(item instanceof RosterGroup) {
                  itemName = AppController.getString((short)331) + ": " + ((RosterGroup)item).title;
               } else if(item instanceof ContactEntry) {
                  itemName = "[" + ((ContactEntry)item).name + "]";
               }
            } else {
               itemName = ((RosterItem)item).getDisplayName();
            }

            if(itemName != null && itemName.toLowerCase().equals(label.toLowerCase())) {
               selectedIndex = i;
            }
         }

         // The neighbours depend only on selectedIndex, so every pass computes the same values.
         // The first entry has only a next neighbour and the last only a previous one. For
         // example, with 3 items and 1 selected, previous is 0 and next is 2.
         for(int i = 0; i < this.items.size(); ++i) {
            if(selectedIndex < this.items.size() - 1 && selectedIndex > 0) {
               nextIndex = selectedIndex + 1;
               previousIndex = selectedIndex - 1;
            } else if(selectedIndex < this.items.size() - 1 && selectedIndex == 0) {
               nextIndex = selectedIndex + 1;
            }

            if(selectedIndex == this.items.size() - 1 && selectedIndex > 0) {
               previousIndex = selectedIndex - 1;
            }

            // The selected text loses arrowSize+12 pixels for one neighbour and 2*arrowSize+18 for
            // two.
            String selectedText = "";
            if(nextIndex == 9999 && previousIndex == 9999) {
               selectedText = Component.truncate(this.font, this.width, text);
            } else if(nextIndex == 9999 && previousIndex != 9999 || nextIndex != 9999 && previousIndex == 9999) {
               selectedText = Component.truncate(this.font, this.width - (arrowSize + 12), text);
            } else if(nextIndex != 9999 && previousIndex != 9999) {
               selectedText = Component.truncate(this.font, this.width - (arrowSize + arrowSize + 18), text);
            }

            Object item = this.items.elementAt(i);
            String itemName = null;
            if(!(item instanceof RosterItem)) {
               if(item instanceof RosterGroup) {
                  itemName = AppController.getString((short)331) + ": " + ((RosterGroup)item).title;
               } else if(item instanceof ContactEntry) {
                  itemName = "[" + ((ContactEntry)item).name + "]";
               }
            } else {
               itemName = ((RosterItem)item).getDisplayName();
            }

            // previousText joins the names of items 0 to previousIndex with two spaces, and
            // nextText joins nextIndex to the end. For example, with A, B, C, D and C selected,
            // previous is "A  B" and next is "D".
            if(i <= previousIndex) {
               if(i != 0) {
                  previousText = previousText + "  " + itemName;
               } else {
                  previousText = itemName;
               }
            }

            if(i >= nextIndex) {
               if(i != nextIndex) {
                  nextText = nextText + "  " + itemName;
               } else {
                  nextText = itemName;
               }
            }

            // When the previous block and selected text overflow, the start moves left so the
            // selected text ends near the right edge, and earlier names fall off the left. For
            // example, with width 176, arrow 14, previous 150 and selected 40: 224 > 176, so textX
            // = 5 - 224 + 176 = -43.
            if(i == previousIndex && this.font.stringWidth(previousText) + this.font.stringWidth(selectedText) + arrowSize + 20 > this.width && nextIndex == 9999) {
               textX = textX - (this.font.stringWidth(previousText) + this.font.stringWidth(selectedText) + arrowSize + 20) + this.width;
            }

            // This is the same shift when there is also a next neighbour, with room kept for a
            // second arrow and 25 px of gaps.
            if(i == previousIndex && this.font.stringWidth(previousText) + this.font.stringWidth(selectedText) + arrowSize + arrowSize + 25 > this.width && nextIndex != 9999) {
               textX = textX - (this.font.stringWidth(previousText) + this.font.stringWidth(selectedText) + arrowSize + arrowSize + 25) + this.width;
            }

            int arrowX;
            // The previous names are drawn in grey, followed by a left-pointing triangle with its
            // tip at arrowX. textX then moves 5 px past the triangle.
            if(i == previousIndex) {
               g.setColor(0x666666);
               g.drawString(previousText, textX, this.y + this.fontHeight + 1, Graphics.BASELINE | Graphics.LEFT);
               arrowX = textX + this.font.stringWidth(previousText) + 5;
               textX = arrowX + arrowSize + 5;
               g.setColor(0xFF6600);
               Component.drawTriangle(g, arrowX, this.y + this.height / 2 + 1, arrowX + arrowSize, this.y + 4, arrowX + arrowSize, this.y + 4 + arrowSize);
            }

            // previousIndex is always below selectedIndex, so textX has already moved past the
            // previous block by the time this runs.
            if(i == selectedIndex) {
               g.setColor(this.highlightColor);
               g.drawString(selectedText, textX, this.y + this.fontHeight + 1, Graphics.BASELINE | Graphics.LEFT);
            }

            // The next block is drawn on the last pass so that it follows the selected text: a
            // right-pointing triangle, then the grey names.
            if(i == this.items.size() - 1 && nextIndex != 9999) {
               arrowX = textX + this.font.stringWidth(selectedText) + 5;
               textX = arrowX + arrowSize + 5;
               g.setColor(0xFF6600);
               Component.drawTriangle(g, arrowX + arrowSize, this.y + this.height / 2 + 1, arrowX, this.y + 4, arrowX, this.y + 4 + arrowSize);
               g.setColor(0x666666);
               g.drawString(nextText, textX, this.y + this.fontHeight + 1, Graphics.BASELINE | Graphics.LEFT);
            }
         }

      } else {
         // A single entry is centred on half the width, with the same baseline of y + fontHeight +
         // 1.
         g.setColor(this.highlightColor);
         g.drawString(text, this.width / 2, this.y + this.fontHeight + 1, Graphics.BASELINE | Graphics.HCENTER);
      }
   }

   public boolean isFocusable() {
      return false;
   }

   public void setHeight(int height) {
      this.height = height;
   }
    /** The tabs changed (a conversation opened, closed or was chosen): paint them again. */
    protected void update() {
        invalidate();
    }
}
