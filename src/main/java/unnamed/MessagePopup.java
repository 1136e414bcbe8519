/*
 * A popup drawn below the screen's list top, with an animated title bar and a separator line. In
 * mode 0 it shows wrapped text items with optional icons; in mode 1 it shows text above a progress
 * gauge. setItems wraps the text and calls updateSelection, which sizes the icon and text and
 * centres them vertically; updateBounds then sets contentHeight for key scrolling. paint starts
 * the title animation and a 500 ms RefreshTask timer on first need, and starts DelayedAction
 * threads when text runs past the bottom. Static accessors let those helpers read and change the
 * popup's private state, and cancel and stopTimer take the thread and timer down again.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessagePopup extends Component {

   private Font font;
   private Gauge innerPanel;
   private Image[] itemIcons;
   private int fontHeight;
   private boolean scrollable;
   private boolean autoScroll = false;
   private int textHeight;
   private int contentTop = 0;
   private Image commandIcon;
   private boolean scrollPending = false;
   private boolean scrollActive = false;
   private boolean animated;
   private int bottomY;
   private int topY;
   /**
    * -1 means unset; the first mode-0 paint sets it to contentBottom.
    */
   private int anchorY = -1;
   /**
    * Stays -1 until setItems selects the first item.
    */
   private int selectedIndex = -1;
   private boolean selectionLocked = false;
   /**
    * 0 shows text items and icons, 1 shows text above the gauge; the value is -1 only until a
    * constructor runs.
    */
   private int displayMode = -1;
   private boolean scrollInitialized = false;
   private int textColor = 0;
   private boolean timerEnabled = false;
   private boolean timerStarted = false;
   private boolean visible = true;
   private boolean pressable = false;
   private int iconHeight;
   private int iconGap;
   private boolean animationStarted;
   protected AnimatedLabel commandBar;
   private Vector items;
   private Timer refreshTimer;
   private Thread scrollThread;
   private long progressValue = 0L;
   /**
    * Used only when inverted is set; inverseProgress is used otherwise. Both stay -1 until
    * setProgressMax runs.
    */
   private int maxProgress = -1;
   private boolean inverted;
   private long maxValue = 0L;
   private boolean progressActive=false;
   private int inverseProgress = -1;
   private boolean cancelled;
   private boolean hidden = false;
   private String[] textLines;
   private int lineSpacing;
   private int scrollOffset = 0;
   private ImageTextItem handler;


   /**
    * Static accessors expose private state to other classes in the package. Each setter returns
    * the value it stores.
    */
   static boolean isProgressActive(MessagePopup popup) {
      return popup.progressActive;
   }

   static boolean isPressable(MessagePopup popup) {
      return popup.pressable;
   }

   static boolean isTimerEnabled(MessagePopup popup) {
      return popup.timerEnabled;
   }

   static int getSelectedIndex(MessagePopup popup) {
      return popup.selectedIndex;
   }

   static boolean isAutoScroll(MessagePopup popup) {
      return popup.autoScroll;
   }

   static boolean isScrollActive(MessagePopup popup) {
      return popup.scrollActive;
   }

   /** A key ended it (the dialog was cancelled, stopAndHide). */
   static boolean isCancelled(MessagePopup popup) {
      return popup.cancelled;
   }

   static boolean isVisible(MessagePopup popup) {
      return popup.visible;
   }

   /** The time the gauge has run, in milliseconds. */
   static long getProgressValue(MessagePopup popup) {
      return popup.progressValue;
   }

   /**
    * Returns the new total, which updateProgressBar and checkDismiss compare with maxValue.
    */
   static long addProgress(MessagePopup popup, long amount) {
      return popup.progressValue += amount;
   }

   /**
    * Lowering scrollOffset moves every text line up, because paint adds it to each line's y.
    */
   static int decreaseScrollOffset(MessagePopup popup, int amount) {
      return popup.scrollOffset -= amount;
   }

   static void updateSelection(MessagePopup popup, boolean hasItems, int index) {
      popup.updateSelection(hasItems, index);
   }

   static boolean setVisible(MessagePopup popup, boolean visible) {
      popup.visible = visible;
      return visible;
   }

   static boolean setSelectionLocked(MessagePopup popup, boolean locked) {
      popup.selectionLocked = locked;
      return locked;
   }

   static int setContentOffset(MessagePopup popup, int offset) {
      popup.contentOffset = offset;
      return offset;
   }

   static int setScrollOffset(MessagePopup popup, int offset) {
      popup.scrollOffset = offset;
      return offset;
   }

   static int setAnchorY(MessagePopup popup, int y) {
      popup.anchorY = y;
      return y;
   }

   /**
    * Moves forward and wraps from the last item to the first; with no items it does nothing.
    */
   static void advanceSelection(MessagePopup popup) {
      if(popup.items != null && popup.items.size() > 0) {
         if(popup.selectedIndex == popup.items.size() - 1) {
            popup.selectedIndex = 0;
         } else {
            ++popup.selectedIndex;
         }
      }
   }

   /**
    * Converts progress into gauge units with the factor from setProgressMax. Direct example: a
    * gauge width of 100 and a max of 40 give inverseProgress 25, so progress 20 sets 20*25/10 =
    * 50. Inverted example: a max of 5000 gives maxProgress 500, so progress 2500 sets 2500*10/500
    * = 50.
    */
   static void updateProgressBar(MessagePopup popup) {
      if(popup.progressValue >= popup.maxValue) { // a step past the end completes the bar too
         popup.innerPanel.setComplete();
      } else if(!popup.inverted) {
         int progress = (int)(popup.progressValue * popup.inverseProgress / 10L);
         popup.innerPanel.setValue(progress);
      } else {
         int progress = (int)(popup.progressValue * 10L / popup.maxProgress);
         popup.innerPanel.setValue(progress);
      }
   }

   public int getWidth() {
      return this.viewHeight;
   }

   public boolean isScrollable() {
      return this.scrollable;
   }

   public boolean isTouchEnabled() {
      return false;
   }

   /** The animated title bar, whose animation a timed-out wait stops. */
   public AnimatedLabel getCommandBar() {
      return this.commandBar;
   }

   public void paint(Graphics g) {
      g.setFont(this.font);
      // Recomputed on each paint, so it follows the current soft-key height.
      this.bottomY = this.screen.getScreenHeight() - this.screen.getSoftKeyHeight() - 1;
      this.commandBar.setY(this.screen.getListTop() + 1);
      int textY = 0;
      this.commandBar.paint(g);
      // The animation and the timer each start only once, on the first paint that needs them,
      // guarded by their flags.
      if(this.animated && !this.animationStarted) {
         this.animationStarted = true;
         this.commandBar.start();
      }

      if((this.progressActive || this.timerEnabled) && !this.timerStarted) {
         this.refreshTimer = new Timer();
         // RefreshTask first runs after 500 ms and then every 500 ms until stopTimer cancels it.
         this.refreshTimer.scheduleAtFixedRate(new RefreshTask(this), 500L, 500L);
         this.timerStarted = true;
      }

      // The separator sits just below the title bar, and content is clipped beneath it.
      int lineY = this.screen.getListTop() + this.commandBar.getHeight() + 2;
      g.setColor(13448192);
      g.drawLine(0, lineY, this.screen.getScreenWidth(), lineY);
      if(this.displayMode == 0) {
         // With an icon, the text area starts below the icon, so scrolled lines don't draw over
         // it.
         if(this.iconHeight != 0) {
            this.topY = lineY + 2 + this.contentTop + this.iconHeight + 2;
         } else {
            this.topY = lineY;
         }

         int contentBottom = this.baseY + this.paddingTop + this.commandBar.getHeight() + this.contentOffset + 2;
         int scrollbarShift = 0;
         // When the popup is centred on the screen, content shifts left by half the scrollbar
         // width, first rounded up to an even number: a width of 5 becomes 6, giving a shift of 3.
         if(this.screen != null && this.centerX == this.screen.getScreenWidth() / 2) {
            int scrollbarWidth = BaseScreen.getScrollbarWidth();
            if(scrollbarWidth % 2 != 0) {
               ++scrollbarWidth;
            }

            scrollbarShift = scrollbarWidth / 2;
         }

         int textX = this.centerX - scrollbarShift - this.width / 2;
         if(this.anchorY == -1) {
            this.anchorY = contentBottom;
         }

         g.setClip(0, this.topY + 1, this.screen.getScreenWidth(), contentBottom + 0 - (this.topY + 1) + 1 + this.scrollOffset);
         g.setFont(this.font);
         g.setColor(this.textColor);
         int textTop = contentBottom + 0;
         if(this.items != null && this.visible && !this.hidden) {
            int index = this.selectedIndex;
            // Baseline of the first line; scrollOffset moves all lines together.
            int textLineY = textTop + 2 + this.fontHeight + this.scrollOffset + this.iconGap + this.iconHeight + this.contentTop;
            int textLineX = textX + 2;
            if(this.textAlign == (Graphics.HCENTER | Graphics.BASELINE)) {
               textLineX = this.centerX - scrollbarShift;
            }

            g.setClip(textX, this.topY + 1, this.width - 1, this.bottomY - 1 - (this.topY + 1));
            String[] lines = ((AppController)this.items.elementAt(index)).lines;

            for(int i = 0; i < lines.length; ++i) {
               // A line is drawn only if its baseline lies within 3 px of the visible band between
               // topY and bottomY.
               if(textLineY + 3 > this.topY && textLineY - 3 < this.bottomY) {
                  g.drawString(lines[i], textLineX, textLineY, this.textAlign);
                  // A drawn line at or past the bottom means the text overflows, so a delayed
                  // scroll starts (action 1 after 2000 ms); startScrollThread allows only one
                  // pending at a time.
                  if(textLineY >= this.bottomY && this.scrollable) {
                     this.startScrollThread();
                  } else if(i == lines.length - 1 && textLineY + 3 < this.bottomY && this.scrollable) {
                     boolean wasAutoScroll = this.autoScroll;
                     this.cancel(false);
                     if(!this.selectionLocked && this.items != null && (this.items.size() > 1 || wasAutoScroll)) {
                        this.selectionLocked = true;
                        this.scrollActive = true;
                        this.scrollThread = new Thread(new DelayedAction(this, 2, 15000));
                        this.scrollThread.start();
                     }
                  }

                  textLineY += this.lineSpacing;
               } else {
                  // Off-screen lines still advance y, and once y passes the bottom the loop starts
                  // the scroll and stops.
                  textLineY += this.lineSpacing;
                  if(textLineY >= this.bottomY && this.scrollable) {
                     this.startScrollThread();
                     break;
                  }
               }
            }

            // Restores the full-screen clip so the icon and later drawing are not cut off.
            g.setClip(0, 0, this.screen.getScreenWidth(), this.screen.getScreenHeight());
         }

         int iconY = textTop + 2 + this.contentTop;
         // The selected item's icon is drawn centred by its top edge, above the text.
         if(this.items != null && ((AppController)this.items.elementAt(this.selectedIndex)).icon != null) {
            g.drawImage(((AppController)this.items.elementAt(this.selectedIndex)).icon, this.centerX - scrollbarShift, iconY, Graphics.TOP | Graphics.HCENTER);
         }
      } else if(this.displayMode == 1) {
         if(this.iconHeight != 0) {
            this.topY = lineY + 2 + this.contentTop + this.iconHeight + 2;
         } else {
            this.topY = lineY;
         }

         g.setClip(0, this.topY + 1, this.width - 1, this.bottomY - 1 - (this.topY + 1));
         if(this.innerPanel != null) {
            // Mode 1 draws the text lines centred on the screen middle and then places the gauge
            // just under the last line.
            textY = this.contentTop + this.screen.getListTop() + this.contentOffset;
            if(this.textLines != null) {
               g.setColor(this.textColor);
               int lineIndex = 0;

               while(lineIndex < this.textLines.length) {
                  if(this.visible && !this.hidden) {
                     g.drawString(this.textLines[lineIndex], this.screen.getScreenWidth() / 2, textY, Graphics.TOP | Graphics.HCENTER);
                  }
                  ++lineIndex;
                  textY += this.font.getHeight();
               }
            }

            g.setColor(0);
            // The gauge moves 3 px left a single time, the first time a scrollbar is present.
            if(BaseScreen.getScrollbarWidth() > 0 && !this.scrollInitialized) {
               this.scrollInitialized = true;
               if(this.innerPanel != null) {
                  this.innerPanel.setX(this.innerPanel.getX() - 3);
               }
            }

            if(this.innerPanel != null) {
               this.innerPanel.setY(textY);
               this.innerPanel.paint(g);
            }
         }
      }

      g.setClip(0, 0, this.screen.getScreenWidth(), this.screen.getScreenHeight());
   }

   public MessagePopup(BaseScreen screen, int width, int height, Font font, Gauge progressBar, boolean animated, String commandText, String initialText) {
      // Chains with an empty text, so a mode-0 item exists. displayMode is still 0 while the
      // chained constructor runs, so its updateBounds takes the text branch and never reads the
      // gauge, which is assigned only afterwards.
      this(false, 0, 0, screen, width, height, font, "", null, false, true, null, animated, commandText);
      this.displayMode = 1;
      this.innerPanel = progressBar;
      int textHeight = 0;
      if(initialText != null) {
         // Text wraps to the width less 2 px margins on each side, and its block height adds 2 px
         // above and below.
         this.textLines = Component.wrapText(initialText, this.font, this.width - 2 - 2, this.width - 2 - 2, true);
         textHeight = this.textLines.length * this.font.getHeight() + 2 + 2;
      }

      int panelHeight = this.innerPanel.getHeight() + textHeight;
      // Centres text plus gauge in the area under the title bar, but never higher than bar height
      // + 1. Example: screen 320, bar 30 and panel 60 give 30 + 289/2 - 30 = 144.
      this.contentTop = this.commandBar.getHeight() + (this.screen.getScreenHeight() - this.commandBar.getHeight() - 1) / 2 - panelHeight / 2;
      if(this.contentTop < this.commandBar.getHeight() + 1) {
         this.contentTop = this.commandBar.getHeight() + 1;
      }

      // Centres the gauge horizontally from its total width and paddings.
      int panelShift = (this.screen.getScreenWidth() - this.innerPanel.getTotalWidth() - this.innerPanel.getPaddingLeft() - this.innerPanel.getPaddingRight()) / 2;
      this.innerPanel.setY(this.innerPanel.getY() + this.contentTop + textHeight);
      this.innerPanel.setX(this.innerPanel.getX() + panelShift);
      this.updateBounds();
   }

   /**
    * Reads the item only when updateIcon is true; with false it keeps the current icon and text
    * sizes and only recentres.
    */
   private void updateSelection(boolean updateIcon, int index) {
      int possibleHeight;
      if(updateIcon) {
         AppController item = (AppController)this.items.elementAt(index);
         if(item.icon != null) {
            this.iconHeight = item.icon.getHeight();
            this.iconGap = 2 + 2;
         } else {
            this.iconHeight = 0;
            this.iconGap = 0;
         }
      }

      String[] lines;
      if(updateIcon && (lines = ((AppController)this.items.elementAt(index)).lines) != null) {
         this.textHeight = lines.length * this.lineSpacing;
         if(this.scrollable) {
            possibleHeight = this.iconHeight;
            if(lines.length > 0) {
               possibleHeight += this.textHeight + this.iconGap;
            }
         }
      }

      if(this.items != null) {
         // Centres the content in the space under the title bar. Example: screen 320 and bar 30
         // leave 289; content 100 gives contentTop (289-100)/2 - 1 = 93. If the content doesn't
         // fit, contentTop keeps its earlier value.
         possibleHeight = this.screen.getScreenHeight() - this.commandBar.getHeight() - 1 - 0;
         int contentHeight = this.iconHeight + this.iconGap + this.textHeight + this.paddingTop + this.paddingBottom + 2 + 2;
         if(contentHeight < possibleHeight) {
            this.contentTop = (possibleHeight - contentHeight) / 2 - 1;
         }
      }

      // viewHeight is the full screen height, which handleKey uses to measure hidden content.
      this.viewHeight = this.screen.getScreenHeight();
      this.updateBounds();
   }

   /** Replaces the text of the popup, as when a wait ends in a notice. */
   public void setItems(String[] itemLabels) {
      // The selection resets to the first item even when the list ends up empty.
      this.selectedIndex = 0;
      if(itemLabels != null && itemLabels.length > 0) {
         this.items = new Vector();

         for(int i = 0; i < itemLabels.length; ++i) {
            if(itemLabels[i] != null) {
               // Labels are trimmed in the caller's own array. Null labels are skipped, so the
               // items after them move down one position.
               itemLabels[i] = itemLabels[i].trim();
               String[] formattedLines = Component.wrapText(itemLabels[i], this.font, this.width - 2 - 2, this.width - 2 - 2, true);
               this.items.addElement(new AppController(this, itemLabels[i], formattedLines, (Image)null));
            }
         }
      } else {
         this.items = null;
      }

      // Icons pair with items by position after that skipping, up to the shorter of the two
      // counts. With no labels the vector stays empty, so no icon is attached.
      if(this.itemIcons != null && this.itemIcons.length > 0) {
         if(this.items == null) {
            this.items = new Vector();
         }

         for(int i = 0; i < this.itemIcons.length && i < this.items.size(); ++i) {
            ((AppController)this.items.elementAt(i)).icon = this.itemIcons[i];
         }
      }

      boolean hasItems = false;
      if(this.items != null && this.items.size() > 0) {
         hasItems = true;
      }

      this.updateSelection(hasItems, 0);
   }

   private MessagePopup(boolean centerText, int paddingTop, int paddingBottom, BaseScreen screen, int width, int height, Font font, String[] texts, Image[] icons, boolean hasScroll, boolean extraFlag, ImageTextItem scrollbar, boolean animated, String commandText) {
      // Starts in mode 0 with left baseline alignment; centerText switches to centred baseline,
      // and paint checks for that to centre each line.
      super(0, Graphics.BASELINE | Graphics.LEFT, paddingTop, paddingBottom, 0, 0, screen);
      this.displayMode = 0;
      if(centerText) {
         this.textAlign = Graphics.HCENTER | Graphics.BASELINE;
      }

      this.centerX = this.screen.getScreenWidth() / 2;
      this.width = width;
      this.initialize();
      if(font == null) {
         this.font = Emoticons.defaultFont;
      } else {
         this.font = font;
      }

      // fontHeight is the baseline offset, which paint adds to the first line's y for
      // baseline-anchored drawing; lineSpacing is the full font height.
      this.fontHeight = Emoticons.baselineOf(this.font);
      this.lineSpacing = this.font.getHeight();
      this.itemIcons = icons;
      this.scrollable = hasScroll;
      int commandCol = 1;
      this.handler = scrollbar;
      this.animated = animated;
      // Without animation, the wait icon is cropped with cropFrame and the bar gets one column;
      // with animation, the whole icon is passed with 6 columns.
      if(!this.animated) {
         this.commandIcon = Emoticons.cropFrame(Emoticons.getDialogWaitIcon(), 6);
      } else {
         this.commandIcon = Emoticons.getDialogWaitIcon();
         commandCol = 6;
      }

      // A null caption falls back to string resource 0.
      if(commandText == null) {
         commandText = AppController.getString((short)0);
      }

      this.commandBar = new AnimatedLabel(5, 20, 2 + 1, 2 + 1, 0, 0, this.screen, this.commandIcon, commandCol, false, 250, commandText, this.font);
      // setItems has to run last, because wrapping and updateSelection read the font and
      // commandBar set above.
      this.setItems(texts);
   }

   /**
    * Drops the scroll thread reference without interrupting the thread, and clears the pending
    * flags so startScrollThread can start a new one. force also clears scrollActive and stops the
    * title animation. The timer stops in every case.
    */
   public synchronized void cancel(boolean force) {
      this.cancelled = true;
      if(this.scrollThread != null) {
         this.scrollPending = false;
         this.autoScroll = false;
         this.scrollThread = null;
      }

      if(force) {
         this.scrollActive = false;
      }

      if(this.commandBar != null && force) {
         this.commandBar.stop();
      }

      this.stopTimer();
   }

   private void startScrollThread() {
      if(this.scrollThread == null && !this.scrollPending) {
         this.scrollPending = true;
         this.autoScroll = true;
         this.scrollThread = new Thread(new DelayedAction(this, 1, 2000));
         this.scrollThread.start();
      }

   }

   /**
    * Once the timer is gone, further calls do nothing.
    */
   public synchronized void stopTimer() {
      if(this.refreshTimer != null) {
         this.refreshTimer.cancel();
         this.refreshTimer = null;
      }

   }

   public void onDismiss() {
      if(this.innerPanel != null) {
         this.innerPanel.setComplete();
      }

   }

   public void setProgress(int progress) {
      if(this.innerPanel != null) {
         this.innerPanel.setValue(progress);
      }

   }

   public void setCommandText(String caption) {
      if(this.commandBar != null) {
         this.commandBar.setText(caption);
      }

   }

   /**
    * Scrolls non-scrollable content by at most one font line per key, and returns true only when
    * it moved. Number keys 2 and 8 are excluded even if they map to UP or DOWN. Example:
    * contentOffset -25 with a 16 px font goes to -9 and then to 0 on UP, and the next UP returns
    * false.
    */
   public boolean handleKey(int keyCode, int gameAction) {
      int hiddenHeight;
      if(gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
         if(!this.scrollable) {
            hiddenHeight = -this.contentOffset;
            if(hiddenHeight > 0) {
               int lineHeight = this.font.getHeight();
               if(lineHeight <= hiddenHeight) {
                  hiddenHeight = lineHeight;
               }

               this.contentOffset += hiddenHeight;
               return true;
            }
         }
      } else if(gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
         // Content height still hidden below the space under the title bar.
         hiddenHeight = this.contentHeight + this.contentOffset - (this.viewHeight - this.commandBar.getHeight() - 1);
         if(!this.scrollable && hiddenHeight > 0) {
            int lineHeight = this.font.getHeight();
            if(lineHeight <= hiddenHeight) {
               hiddenHeight = lineHeight;
            }

            this.contentOffset -= hiddenHeight;
            return true;
         }
      }

      return false;
   }

   /**
    * contentHeight counts from the top and includes contentTop; handleKey compares it with the
    * visible space.
    */
   public void updateBounds() {
      if(this.displayMode != 0) {
         int textBlockHeight = this.textLines != null ? this.textLines.length * this.font.getHeight() + 2 + 2 : 0;
         this.contentHeight = textBlockHeight + this.innerPanel.getContentHeight() + this.contentTop - 1;
      } else {
         this.contentHeight = this.paddingTop + 2 + 2 + this.iconHeight + this.iconGap + this.textHeight + this.paddingBottom + this.contentTop - 1;
      }

   }

   public void setTimerEnabled(boolean enabled) {
      this.timerEnabled = enabled;
   }

   public void setProgressActive(boolean progress) {
      this.progressActive = progress;
   }

   public void setPressable(boolean grabFocus) {
      this.pressable = grabFocus;
   }

   public void setHidden(boolean status) {
      this.hidden = status;
   }

   public void setTextColor(int fontColor) {
      this.textColor = fontColor;
   }

   /**
    * Picks the scale updateProgressBar uses. If the max exceeds the gauge width, maxProgress holds
    * tenths of a unit per pixel; otherwise inverseProgress holds tenths of a pixel per unit. The
    * max must be positive because it is divided by. Once inverted is set, nothing here clears it.
    */
   public void setProgressMax(long maxProgress) {
      this.maxValue = maxProgress;
      this.progressActive = true;
      if(this.maxValue > this.innerPanel.getTotalWidth()) {
         this.inverted = true;
      }

      if(this.inverted) {
         this.maxProgress = (int)(this.maxValue * 10L / this.innerPanel.getTotalWidth());
      } else {
         this.inverseProgress = (int)((this.innerPanel.getTotalWidth() * 10) / this.maxValue);
      }

   }

   public MessagePopup(boolean centerText, int paddingTop, int paddingBottom, BaseScreen screen, int width, int height, Font font, String text, Image icon, boolean hasScroll, boolean extraFlag, ImageTextItem padding, boolean animated, String commandLabel) {
      this(centerText, paddingTop, paddingBottom, screen, width, height, font, new String[]{text}, new Image[]{icon}, hasScroll, extraFlag, padding, animated, commandLabel);
   }

    /** The gauge at its end stops; a recording's (pressable) ends there as its Stop key ends it. */
    public static void checkDismiss(MessagePopup popup) {
        // A maxValue of 0, meaning setProgressMax never ran, never ends the gauge.
        if (popup.maxValue > 0 && popup.progressValue >= popup.maxValue) {
            popup.stopTimer();
            if (popup.pressable && !popup.cancelled) {
                popup.screen.onSelect();
            }
        }
    }
    public int contentOffset;
    /** The popup's width, to which its text is wrapped (less the margins). */
    protected int getPreferredWidth() {
        return this.width;
    }
}
