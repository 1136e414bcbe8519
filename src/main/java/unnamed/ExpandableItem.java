/*
 * Menu variant of AppController that takes its font from the menu font size and keeps its popup on
 * screen. initSize records that size in static fields shared by every instance, and the static
 * accessors expose or reset them. adjustLayout lays the items out in the screen height left after
 * the margin and soft keys, caps the content width, then sets scrollOffset according to
 * layoutMode.
 */
package unnamed;

public class ExpandableItem extends AppController {
   private static boolean fontSizeSaved;
   private static int savedFontSize;

   protected void initSize() {
      this.fullWidth = Emoticons.getMenuFontSize();
      savedFontSize = this.fullWidth;
      this.font = Emoticons.fontForSize(this.fullWidth);
      fontSizeSaved = true;
   }

   protected boolean adjustLayout(BaseScreen screen) {
      boolean hasMore = this.layoutItem(screen, this.parent.getScreenHeight() - screen.getLeftMargin() - screen.getSoftKeyHeight() - 5, 2);
      // The cap leaves 11 px, so a 176 px screen allows 165.
      int minX = this.parent.getScreenWidth() - 5 - 1 - 5;
      if(this.contentWidth > minX) {
         this.contentWidth = minX;
      }

      // In mode 3 when closed, the content is right-aligned, so 176 screen and 100 content give an
      // offset of 65. When open, the offset is only raised to 2 and the method returns before the
      // mode 2 check.
      if(this.layoutMode == 3 && !this.open) {
         this.scrollOffset = this.parent.getScreenWidth() - 5 - 1 - 5 - this.contentWidth;
      } else if(this.layoutMode == 3 && this.open) {
         if(this.scrollOffset < 2) {
            this.scrollOffset = 2;
         }

         return hasMore;
      }

      // In mode 2 the content shifts left just enough to end at the cap, but never below 2.
      if(this.layoutMode == 2 && this.scrollOffset + this.contentWidth > minX) {
         this.scrollOffset -= this.scrollOffset + this.contentWidth - minX;
         if(this.scrollOffset < 2) {
            this.scrollOffset = 2;
         }
      }

      return hasMore;
   }

   protected void onAfterScroll() {
      if(this.open) {
         this.refreshLayout();
      }

   }

   public static void setFontSizeSaved(boolean state) {
      fontSizeSaved = state;
   }

   public ExpandableItem(AppController[] menuItems, int selected, ConnectionCallback menu, BaseScreen host, boolean enabled, int onElapsed, int offElapsed) {
      super(menuItems, menu, host, selected, host.getScreenWidth() - 20, null, enabled, onElapsed, offElapsed);
   }

   public static int getSavedFontSize() {
      return savedFontSize;
   }

   public static boolean isFontSizeSaved() {
      return fontSizeSaved;
   }
}
