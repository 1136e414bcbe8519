/*
 * Provides the shared base for list screens: a vertical list of Component items drawn in a clipped
 * band between a title area and a soft-key bar, with a scroll offset, a focused selection, and
 * stacked overlay layers (main menu, submenu stack, dialog stack, an application dialog, a popup
 * and a secondary menu). paint draws these from bottom to top, and dispatchKeyEvent sends each key
 * to the topmost open layer first. Only when no layer consumes a key does it reach list scrolling,
 * the selected item, and the subclass hooks onBack, onSelect, onClear and handleKey. Screen size,
 * font index, scrollbarWidth, ready and the soft-key codes are static, so all screens share them.
 * initLayout must run before any list arithmetic, because listTop, softKeyHeight and listHeight
 * all come from the current font.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements ConnectionCallback, ValueListener {
    /**
     * Set from AppController in the static initializer; dispatchKeyEvent compares key codes with
     * these before falling back to isSoftKey.
     */
    public static int leftKey;
    public static int rightKey;

    private String headingText;
    protected String leftLabel;
    protected String rightLabel;

    /**
     * Baseline offset used to place the soft-key label strings; initLayout raises it when the bar
     * was grown to fit the notification image.
     */
    protected int textOffset;
    private int titleBaseline;
    /**
     * Starts at 2 from the static initializer and is replaced from Emoticons on every
     * initLayout.
     */
    protected static int fontIndex;

    protected boolean active;
    protected static boolean ready;

    protected int softKeyHeight;
    protected int listTop;
    protected int listHeight;
    /**
     * Total height of all items, never below listHeight after updateListHeight, so contentHeight -
     * listHeight is the furthest the list can scroll.
     */
    protected int contentHeight;
    protected int selectedIndex;
    protected int scrollBarLength;
    /**
     * Zero or negative: items are drawn starting at listTop + scrollOffset, so scrolling down
     * subtracts from it and scrolling up adds back toward 0.
     */
    protected int scrollOffset;

    /**
     * Starts at -1 from the static initializer and is set to 0 by every constructor; paint
     * overwrites it with 5 and uses it as the scroll bar width.
     */
    protected static int scrollbarWidth;
    protected static int screenWidth;
    protected static int screenHeight;

    protected boolean showHint;

    /**
     * Both stacks are created on first push and set back to null once emptied, so every reader
     * checks for null as well as empty.
     */
    protected Stack dialogStack;
    protected Stack popupStack;

    protected Component[] items;

    /**
     * Indices of the first and last items whose isFocusable is true, or -1 when none; scrolling
     * wraps between them.
     */
    private int firstSelectable = -1;
    private int lastSelectable = -1;

    protected Font font;
    protected Font hintFont;
    protected Image titleImage;
    private static Image midHintImage;
    private static Image connectionIcon;

    protected ExpandableItem activeMenu;
    private AppController[] screenItems;
    protected boolean menuShown;
    protected boolean previousMenuShown;
    protected ExpandableItem secondaryMenu;
    protected boolean secondaryActive;

    private static Image opaqueImage;

    /**
     * Consumed and cleared by refreshIfPending.
     */
    protected boolean pendingUpdate;
    protected int extraSpace;
    protected AppController popup;

    public BaseScreen() {
        selectedIndex = -1;
        scrollBarLength = -1;
        this.active = true;
        // initialize runs before the screen size is read, so the width and height below come from
        // the initialized display.
        this.navigator = AppController.getInstance();
        controller = navigator;
        navigator.initialize();

        // These are static fields, so constructing any screen updates the size seen by every
        // screen.
        this.screenWidth = this.navigator.getScreenWidth();
        this.screenHeight = this.navigator.getScreenHeight();

        if (this.titleImage == null) {
            this.titleImage = Emoticons.loadIcon("logo-title");
        }

        // Layout must exist before anything reads listTop or listHeight.
        this.initLayout();

        // The overlay and hint images are static, so they load only once and are shared by all
        // screens.
        if (this.opaqueImage == null) {
            this.opaqueImage = Emoticons.loadIcon("opaque");
        }
        if (this.midHintImage == null) {
            this.midHintImage = Emoticons.loadIcon("midhint");
        }

        // Leaves a 1-pixel scroll bar, which paint draws because the value is above 0;
        // resetAndRedraw sets it to -1 to hide it.
        scrollBarLength = 1;
        scrollbarWidth = 0;
    }

    /**
     * Called by refreshIfPending after a roster screen reloads its state.
     */
    public void refresh() {
    }

    /**
     * Fallback for an unconsumed right soft key.
     */
    public void onSelect() {
    }

    /**
     * Called from onMenuChoice after the overlays and menu flags have been reset.
     */
    public void onShow(AppController incomingScreen) {
    }

    /**
     * Defaults to allowing the screen to close; subclasses override it to veto.
     */
    public boolean canClose() {
        return true;
    }

    /**
     * Last resort for keys that no layer, item or soft-key rule consumed; dispatchKeyEvent ignores
     * the return value here.
     */
    public boolean handleKey(int keyCode, int keyType) {
        return false;
    }

    /**
     * Painted last, with the clip reset to the full screen, so it draws over the status bar and
     * overlays.
     */
    public void paintOverlay(Graphics g) {
    }

    /**
     * Runs inside reset after layout and before updateSelectableRange, so items added here are the
     * ones scanned for selectable entries.
     */
    public void onReset() {
    }

    /**
     * Fallback for FIRE, except from the key 5.
     */
    public void onClear() {
    }

    /**
     * Fallback for an unconsumed left soft key.
     */
    public void onBack() {
    }

    /**
     * Draws a vertical line from listTop down to the last row above the soft-key bar, shortened by
     * the popup's height while it shows so the line stops above it.
     */
    protected void drawDivider(Graphics g, int x) {
        int y1 = listTop;
        int y2 = screenHeight - softKeyHeight - 1;
        if (popup != null && popup.isShowing()) {
            y2 -= popup.getHeight();
        }
        g.drawLine(x, y1, x, y2);
    }

    public void clearRightLabel() {
        // While the main menu is open the right label stays as it is.
        if (!menuShown) {
            rightLabel = null;
        }
    }

    protected void setLeftLabel(String label) {
        leftLabel = label;
    }

    protected void setRightLabel(String label) {
        rightLabel = label;
    }

    protected void setHeading(String text) {
        // Truncated to 16 pixels less than the screen width using hintFont; paint shows it in the
        // title bar of non-roster screens.
        headingText = Component.truncate(hintFont, screenWidth - 16, text);
    }

    /**
     * Moves focus from the current item to index; -1 or an empty list is ignored. There is no
     * bounds check, so index must lie within items.
     */
    protected void setSelectedIndex(int index) {
        if (index != -1 && items != null) {
            if (selectedIndex != -1) {
                if (items[selectedIndex] == null) {
                    return;
                }
                items[selectedIndex].setFocused(false);
            }
            if (items[index] != null) {
                items[index].setFocused(true);
                selectedIndex = index;
            }
        }
    }

    protected void scrollToItem(Component item) {
        // Relies on the index that addItem stored in the item.
        scrollToIndex(item.getIndex());
    }

    /**
     * Scrolls only when the target item is not fully inside the visible band. Its content top, the
     * sum of the earlier item heights, is capped at contentHeight - listHeight and becomes the
     * new scrollOffset, negated. For example, with 30-pixel items, index 4, listHeight 100, contentHeight 300
     * and scrollOffset 0, the offset is 120, below the cap of 200, so scrollOffset becomes -120.
     * Visibility uses the item Y from the last paint.
     */
    protected void scrollToIndex(int index) {
        // Refreshes contentHeight so the cap below uses current item heights.
        updateListHeight();
        if (index != -1 && items[index] != null) {
            if (!isItemVisible(items[index])) {
                int offset = 0;
                if (index >= 0) {
                    for (int i = 0; i < index; i++) {
                        offset += items[i].getHeight();
                    }
                    int maxScroll = contentHeight - getListHeight();
                    if (offset > maxScroll) {
                        offset = maxScroll;
                    }
                    scrollOffset = -offset;
                } else if (index < 0) {
                    for (int i = index; i < 0; i++) {
                        offset += items[i].getHeight();
                    }
                    int maxScroll = -scrollOffset;
                    if (offset > maxScroll) {
                        offset = maxScroll;
                    }
                    scrollOffset += offset;
                }
            }
            // Assigned directly, so focus flags are left unchanged, unlike setSelectedIndex.
            selectedIndex = index;
            navigator.redraw();
        }
    }

    // Sums the item heights; the content is never shorter than the visible list
    private void updateListHeight() {
        // Example: heights 20 and 20 with listHeight 100 give a total of 40, which is raised to
        // 100. This leaves no scroll range, so getScrollThumbSize returns 0.
        if (items != null && items.length != 0) {
            int total = 0;
            for (int i = 0; i < items.length; i++) {
                total += items[i].getHeight();
            }
            if (total < listHeight) {
                total = listHeight;
            }
            contentHeight = total;
        } else {
            contentHeight = listHeight;
        }
        if (contentHeight > listHeight) {
            return;
        }
    }

    /**
     * The message argument is not used; this behaves exactly like pushMenu.
     */
    protected void showOptions(AppController[] menuItems, AppController owner, String message) {
        pushMenu(menuItems, owner);
    }

    /**
     * Opens a submenu under the top submenu or, when none is open, under the main menu. The
     * position passed is the parent's top plus its box height plus 2, so a parent at 40 with
     * height 60 gives 102. The width comes from owner.boxWidth. With no submenu open, activeMenu
     * must be non-null or reading the parent fails. The menu is pushed and menuShown set only
     * while activeMenu exists.
     */
    protected void pushMenu(AppController[] menuItems, AppController owner) {
        AppController parentMenu = (popupStack == null || popupStack.empty())
                ? activeMenu
                : (ExpandableItem) popupStack.peek();
        int width = owner.boxWidth;
        int anchorX = parentMenu.getLeft() + parentMenu.getBoxWidth() + 2;
        ExpandableItem menu = new ExpandableItem(menuItems, anchorX, this, this, true, width, 2);
        if (activeMenu != null) {
            if (popupStack == null) {
                popupStack = new Stack();
            }
            menuShown = true;
            popupStack.addElement(menu);
        }
    }

    /**
     * Builds the main menu at position 2, with the constructor's width argument set to -1; null
     * removes the menu, and the left-soft-key path then no longer opens one.
     */
    protected void setMenu(AppController[] menuItems) {
        screenItems = menuItems;
        if (screenItems != null) {
            activeMenu = new ExpandableItem(screenItems, 2, this, this, false, -1, 2);
        } else {
            activeMenu = null;
        }
    }

    /**
     * Dismisses the popup so it neither draws under nor takes keys from the dialog stack.
     */
    public void pushDialog(AppController dialog) {
        if (dialogStack == null) {
            dialogStack = new Stack();
        }
        dialogStack.addElement(dialog);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Only adds a dialog when one is already open: the new one sits at the bottom edge of the top
     * dialog and is 20 pixels narrower than the screen. With an empty stack the call does nothing.
     */
    protected void pushDialogWithText(AppController[] menuItems, AppController owner, String text) {
        if (dialogStack != null && !dialogStack.empty()) {
            AppController top = (AppController) dialogStack.peek();
            int y = top.getLeft() + top.getBoxWidth();
            int width = owner.boxWidth;
            AppController dialog = new AppController(menuItems, this, this,
                    y, getScreenWidth() - 20, text, true, width, 1);
            pushDialog(dialog);
        }
    }

    /**
     * Grows the array by one on every call by copying it, and stores the new position as the
     * item's index; scrollToItem and setSelectedItem rely on that index. For example, three
     * existing items give a new array of length 4, and the item gets index 3.
     */
    protected void addItem(Component item) {
        item.setOwner(this);
        Component[] newItems = null;
        if (items != null) {
            newItems = new Component[items.length + 1];
            System.arraycopy(items, 0, newItems, 0, items.length);
        } else {
            newItems = new Component[1];
        }
        newItems[newItems.length - 1] = item;
        item.setIndex(newItems.length - 1);
        items = newItems;
    }

    /**
     * Selection and scroll indices are left as they are; reset clears them through resetSelection.
     */
    protected void clearItems() {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }
    }

    /**
     * The order matters: items and menu are dropped, labels and selection are cleared, and layout
     * is recomputed. onReset then lets the subclass add items, and only after that does
     * updateSelectableRange scan them and focus the first selectable one.
     */
    public void reset() {
        clearItems();
        setMenu(null);
        leftLabel = null;
        rightLabel = null;
        resetSelection();
        initLayout();
        onReset();
        updateSelectableRange();
    }

    protected void refreshScreen() {
        navigator.redraw();
    }

    public void resetAndRedraw() {
        // Hides the scroll bar until a later setScrollBarLength sets a positive length.
        scrollBarLength = -1;
        reset();
        navigator.redraw();
    }

    /**
     * Presses and repeats are routed the same way, so holding a scroll key keeps scrolling.
     */
    public void keyPressed(int keyCode, int keyType) {
        dispatchKeyEvent(keyCode, keyType);
    }

    public void keyRepeated(int keyCode, int keyType) {
        dispatchKeyEvent(keyCode, keyType);
    }

    /**
     * Also returns the list to its top.
     */
    protected void resetSelection() {
        firstSelectable = -1;
        lastSelectable = -1;
        selectedIndex = -1;
        scrollOffset = 0;
    }

    /**
     * Every entry must be non-null, because each is laid out again in place.
     */
    public void refreshItems() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].resetLayout();
                items[i].layout();
            }
        }
    }

    /**
     * firstSelectable is only set while it is -1, so the scan expects resetSelection to have run
     * first; otherwise the old first index is kept. Example: items [header, a, b, header, c] with
     * only letters selectable give first 1 and last 4. Afterwards the existing selection is
     * refocused, or, with none, the first selectable item is focused and selected.
     */
    protected void updateSelectableRange() {
        updateListHeight();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].isFocusable()) {
                    if (firstSelectable == -1) {
                        firstSelectable = i;
                        lastSelectable = i;
                    } else {
                        lastSelectable = i;
                    }
                }
            }
        }
        if (selectedIndex == -1 && firstSelectable != -1) {
            items[firstSelectable].setFocused(true);
            selectedIndex = firstSelectable;
        } else if (selectedIndex != -1 && selectedIndex < items.length) {
            items[selectedIndex].setFocused(true);
        }
    }

    /**
     * When false, every item is laid out again and unfocused, the shared ChatView scroll bar is
     * laid out again, and the list height is restored; updateSelectableRange then refocuses the
     * kept selection. When true, the whole screen is reset.
     */
    public void setActive(boolean visible) {
        if (!visible) {
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    items[i].resetLayout();
                    items[i].layout();
                    items[i].setFocused(false);
                }
            }
            Component scrollBar = ChatView.getTabBar();
            if (scrollBar != null) {
                scrollBar.resetLayout();
                scrollBar.layout();
            }
            listHeight = screenHeight - listTop - softKeyHeight;
            contentHeight = listHeight;
            updateSelectableRange();
        } else {
            reset();
        }
    }

    public static void setScreenSize(int width, int height) {
        screenHeight = height;
        screenWidth = width;
    }

    /**
     * The ValueListener and ConnectionCallback notifications below do nothing here; subclasses
     * override the ones they need.
     */
    public void onFocusChanged(int event) {
    }

    public void onSizeChanged(int event) {
    }

    public void onStart(int event) {
    }

    public void onPositionChanged(int event) {
    }

    public void onEnd(int event) {
    }

    // --- Accessors ---

    public boolean isActive() {
        return active;
    }

    protected int getContentHeight() {
        return contentHeight;
    }

    /**
     * Only the scroll bar length and list height accessors synchronize; the other list fields are
     * read and written without locking.
     */
    public synchronized int getScrollBarLength() {
        return scrollBarLength;
    }

    public synchronized void setScrollBarLength(int length) {
        scrollBarLength = length;
    }

    public synchronized int getListHeight() {
        return listHeight;
    }

    protected int getScrollOffset() {
        return scrollOffset;
    }

    public int getListTop() {
        return listTop;
    }

    public int getSoftKeyHeight() {
        return softKeyHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public static boolean isReady() {
        return ready;
    }

    public static int getFontIndex() {
        return fontIndex;
    }

    public static synchronized int getScrollbarWidth() {
        return scrollbarWidth;
    }

    public static int getNextMenuLevel() {
        // Stays 0 while the level is 0 or below, and otherwise steps up by one: -1 gives 0 and 3
        // gives 4.
        return (scrollbarWidth <= 0) ? 0 : scrollbarWidth + 1;
    }

    public Component getSelectedItem() {
        // Can still return null if the selected slot holds no item.
        return (selectedIndex != -1) ? items[selectedIndex] : null;
    }

    public boolean isCurrent() {
        // Identity comparison with the display's current screen.
        if (navigator.getCurrentScreen() != this) {
            return false;
        }
        return true;
    }

    public int getScrollThumbSize() {
        // Thumb length is listHeight squared over contentHeight, at least 1, and 0 when everything
        // fits. Example: listHeight 100 and contentHeight 400 give 25.
        updateListHeight();
        return (getContentHeight() != 0 && getContentHeight() > listHeight)
                ? Math.max(listHeight * listHeight / getContentHeight(), 1)
                : 0;
    }

    public int getScrollThumbPosition() {
        // scrollOffset is negative, so the thumb moves down as the list scrolls. Example: listTop
        // 18, scrollOffset -200, listHeight 100 and contentHeight 400 give 18 + 50 = 68. The
        // result is then capped so a thumb of scrollBarLength ends at the last row above the
        // soft-key bar.
        if (getContentHeight() != 0) {
            int pos = listTop - (getScrollOffset() * listHeight / getContentHeight());
            if (pos + scrollBarLength > screenHeight - softKeyHeight - 1) {
                pos = screenHeight - softKeyHeight - 1 - scrollBarLength;
            }
            return pos;
        }
        return 0;
    }

    private boolean isItemVisible(Component item) {
        // True only when the whole item lies inside the band, using the Y that paint last
        // assigned.
        return item.getY() >= listTop && item.getY() + item.getHeight() <= listHeight + listTop;
    }

    /**
     * Matches a fixed set of key codes for each side, and only for key types that
     * isNotNavigationKey lets through. Code 21 is in both sets, and callers test the left side
     * first.
     */
    public static boolean isSoftKey(int keyCode, int keyType, boolean left) {
        if (left) {
            if ((keyCode == -6 || keyCode == 21 || keyCode == -21
                    || keyCode == -202 || keyCode == -1) && isNotNavigationKey(keyType)) {
                return true;
            }
        } else if ((keyCode == -7 || keyCode == 21 || keyCode == -22
                || keyCode == -203 || keyCode == -4) && isNotNavigationKey(keyType)) {
            return true;
        }
        return false;
    }

    public static boolean isNotNavigationKey(int keyType) {
        // Excludes the key types that dispatchKeyEvent treats specially: DOWN and UP scroll, LEFT
        // pops the stacks and FIRE clears. RIGHT is excluded as well.
        return keyType != Canvas.DOWN && keyType != Canvas.UP && keyType != Canvas.LEFT && keyType != Canvas.RIGHT && keyType != Canvas.FIRE;
    }

    protected void refreshIfPending() {
        // Only roster screens reload and refresh, but the flag is cleared for every screen type.
        if (this instanceof RosterScreen && pendingUpdate) {
            ((RosterScreen) this).loadState();
            refresh();
        }
        pendingUpdate = false;
    }

    /**
     * Unless the incoming screen keeps overlays, both stacks are dropped. The menu state is saved
     * into previousMenuShown before the menu and secondary menu are closed, and only then is
     * onShow called.
     */
    public void onMenuChoice(AppController incomingScreen) {
        if (!incomingScreen.keepsOverlays()) {
            clearSubMenus();
            clearDialogs();
        }
        previousMenuShown = menuShown;
        menuShown = false;
        secondaryActive = false;
        onShow(incomingScreen);
        refreshIfPending();
    }

    public void clearSubMenus() {
        if (popupStack != null) {
            // Set to null rather than left empty, so the next push recreates the stack and the
            // null checks elsewhere stay valid.
            popupStack.removeAllElements();
            popupStack = null;
        }
    }

    public void clearDialogs() {
        if (dialogStack != null) {
            dialogStack.removeAllElements();
            dialogStack = null;
        }
    }

    protected void setSelectedItem(Component item) {
        setSelectedIndex(item.getIndex());
    }

    public static synchronized void setScrollbarWidth(int level) {
        scrollbarWidth = level;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    /**
     * Derives the vertical layout from the current font: listTop is 1.5 font heights, and the
     * soft-key bar is one font height plus 2, or the notification image height plus 4 if that is
     * taller. Example: a 16-pixel font gives listTop 24 and a bar of 18; a 20-pixel image raises
     * the bar to 24; a 320-pixel screen then gets listHeight 272. Roster screens call this on
     * every paint.
     */
    public void initLayout() {
        int extraHeight = 0;
        fontIndex = Emoticons.getListFontSize();
        font = Emoticons.fontForSize(fontIndex);
        hintFont = Emoticons.boldFontForSize(fontIndex);
        ready = true;
        listTop = font.getHeight() * 3 / 2;
        softKeyHeight = font.getHeight() + 2;
        Image softKeyImg = Emoticons.loadIcon("notificationmessage");
        if (softKeyImg != null) {
            extraHeight = softKeyImg.getHeight();
            if (extraHeight + 4 > softKeyHeight) {
                softKeyHeight = extraHeight + 4;
            }
        }
        listHeight = screenHeight - listTop - softKeyHeight;
        viewHeight = availableHeight = scrollY = listHeight; // scrollY: AccountForm's name of the list height
        contentWidth = screenWidth;
        maxWidth = screenWidth;
        // The content height falls back to the list height until updateListHeight sums the items.
        contentHeight = listHeight;
        titleBaseline = Emoticons.baselineOf(font);
        textOffset = Emoticons.baselineOf(font);
        // Only when the image decided the bar height are the labels pushed down to centre in it:
        // (24 - 16) / 2 adds 4 in the example above.
        if (extraHeight > 0 && softKeyHeight == extraHeight + 4) {
            textOffset += (softKeyHeight - font.getHeight()) / 2;
        }
    }

    /**
     * The centre hint shows when showHint is set and no application dialog exists, or whenever the
     * main menu is open.
     */
    protected void paintStatusBar(Graphics g) {
        int barY = screenHeight - softKeyHeight;
        Emoticons.drawBar(g, 0, barY, screenWidth, softKeyHeight);

        // Draw center hint/menu indicator
        if ((showHint && midHintImage != null && navigator.getActiveDialog() == null)
                || (menuShown && activeMenu != null)) {
            int hintHeight = midHintImage.getHeight();
            int hintX = screenWidth / 2;
            int hintY = barY + (softKeyHeight - hintHeight) / 2;
            g.drawImage(midHintImage, hintX, hintY, Graphics.HCENTER | Graphics.TOP);
        }

        g.setFont(font);
        g.setColor(0xFFFFFF);

        AppController dialog = navigator.getActiveDialog();

        // Whenever a main menu exists and no application dialog is open, the left label is
        // replaced on every paint, which overrides setLeftLabel.
        if ((dialog == null || !dialog.isOpen()) && activeMenu != null) {
            leftLabel = AppController.getString((short) 55);
        }

        // An open dialog with its own labels gets them drawn in two halves of the bar, minus the
        // hint image. Example: a 240-pixel screen and a 16-pixel hint give (236 - 16) / 2 = 110
        // pixels each. An open dialog without labels leaves both sides blank.
        if (dialog != null && dialog.isOpen()) {
            dialog = navigator.getActiveDialog();
            if (dialog.hasSoftKeyLabels()) {
                int halfWidth = screenWidth - 4;
                if (midHintImage != null) {
                    halfWidth -= midHintImage.getWidth();
                }
                halfWidth /= 2;

                g.setColor(0xFFFFFF);

                if (dialog.getLeftLabel() != null) {
                    String leftText = Component.truncate(font, halfWidth, dialog.getLeftLabel());
                    g.drawString(leftText, 2, barY + textOffset + 1, Graphics.BASELINE | Graphics.LEFT);
                }
                if (dialog.getRightLabel() != null) {
                    String rightText = Component.truncate(font, halfWidth, dialog.getRightLabel());
                    g.drawString(rightText, screenWidth - 3, barY + textOffset + 1,
                            Graphics.BASELINE | Graphics.RIGHT);
                }
                return;
            }
        } else {
            // Paint popup indicator on right label
            if (popup != null && popup.isShowing()) {
                g.setColor(0xFFFFFF);
                g.drawString(popup.getLabel(), screenWidth - 3, barY + textOffset + 1,
                        Graphics.BASELINE | Graphics.RIGHT);
                return;
            }

            // Paint left and right labels
            int halfWidth = screenWidth - 4;
            String leftText = "";
            String rightText = "";

            if (midHintImage != null) {
                halfWidth -= midHintImage.getWidth();
            }
            halfWidth /= 2;

            g.setColor(0xFFFFFF);

            // Any open menu, dialog stack or secondary menu replaces both of the screen's own
            // labels with the fixed texts 72 and 14.
            if (menuShown || (dialogStack != null && dialogStack.size() > 0) || secondaryActive) {
                leftText = Component.truncate(font, halfWidth,
                        AppController.getString((short) 72));
            } else if (leftLabel != null) {
                leftText = Component.truncate(font, halfWidth, leftLabel);
            }
            g.drawString(leftText, 2, barY + textOffset + 1, Graphics.BASELINE | Graphics.LEFT);

            if (menuShown || (dialogStack != null && dialogStack.size() > 0) || secondaryActive) {
                rightText = Component.truncate(font, halfWidth,
                        AppController.getString((short) 14));
            } else if (rightLabel != null) {
                rightText = Component.truncate(font, halfWidth, rightLabel);
            }
            g.drawString(rightText, screenWidth - 3, barY + textOffset + 1,
                    Graphics.BASELINE | Graphics.RIGHT);
        }
    }

    /**
     * Painting runs in layers, and each later one draws over the earlier ones: background, title,
     * clipped item list, scroll bar, popup, dimmed overlays, status bar, and then the subclass
     * overlay. Anything thrown ends the frame at that point without propagating.
     */
    public void paint(Graphics g) {
        try {
            if (false) {
                paintStatusBar(g);
                return;
            }

            // Clear background
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // Paint screen-specific content
            if (navigator.getCurrentScreen() instanceof RosterScreen) {
                ((RosterScreen) navigator.getCurrentScreen()).paintContent(g);
                initLayout();

                if (AppController.connectionIndicator) {
                    if (connectionIcon == null) {
                        connectionIcon = Emoticons.loadIcon("connection");
                    }
                    int iconX = screenWidth / 2;
                    if (AppController.connected && connectionIcon != null) {
                        g.drawImage(connectionIcon, iconX, 0, Graphics.HCENTER | Graphics.TOP);
                    }
                }
            } else {
                // Other screens get the generic title bar showing headingText.
                Component.drawTitleBar(g, screenWidth, screenHeight, listTop,
                        titleBaseline, headingText, hintFont, null,
                        connectionIcon, Emoticons.loadIcon("connection"));
            }

            // Paint item list
            int listY = listTop;
            int listH = screenHeight - listTop - softKeyHeight;
            g.setClip(0, listY, screenWidth, listH);

            // Y positions are assigned on every paint from scrollOffset, and isItemVisible depends
            // on them. The loop stops at the first item below the view once any item has been
            // drawn. Example: listTop 24, scrollOffset -40 and 30-pixel items put item 0 at -16,
            // ending at 14 and hidden, and item 1 at 14, ending at 44 and drawn.
            if (items != null && items.length > 0) {
                if (items.length > 1) {
                    boolean anyVisible = false;
                    int currentY = getScrollOffset() + listY;

                    for (int i = 0; i < items.length; i++) {
                        items[i].setY(currentY);
                        Component item = items[i];
                        boolean inView = item.getY() + item.getHeight() > listY
                                && item.getY() < listY + listHeight;

                        if (inView) {
                            items[i].paint(g);
                            anyVisible = true;
                        } else if (anyVisible) {
                            break;
                        }
                        currentY += items[i].getHeight();
                    }
                } else if (items[0] != null) {
                    items[0].setY(listY);
                    items[0].paint(g);
                }
            }

            // Paint scroll bar
            if (scrollBarLength > 0) {
                scrollbarWidth = 5;
                int scrollX = screenWidth - scrollbarWidth / 2 - 1 - 1;
                g.setColor(0xCD3400);
                drawDivider(g, scrollX);

                int thumbY = getScrollThumbPosition();
                if (thumbY != 0) thumbY++;

                Emoticons.drawVerticalGradient(g,
                        screenWidth - scrollbarWidth + 1 - 1, thumbY,
                        scrollbarWidth - 2, scrollBarLength - 2, 1);

                g.setColor(0xCD3400);
                g.drawRect(
                        screenWidth - scrollbarWidth - 1, thumbY,
                        scrollbarWidth - 1, scrollBarLength - 2);
            }

            // Paint popup
            g.setColor(0xCD3400);
            if (popup != null && popup.isShowing()) {
                popup.drawPopup(g);
            }

            // Paint overlay layers (dialogs, menus)
            AppController dialog = navigator.getActiveDialog();
            // Any open overlay first dims the list area by tiling opaqueImage over it. Then the
            // dialog stack is drawn from bottom to top, or else the main menu, or else the
            // secondary menu. Submenus go on top of that, and the application dialog last, so it
            // is topmost.
            if ((dialog != null && dialog.isOpen())
                    || (dialogStack != null && !dialogStack.empty())
                    || (popupStack != null && !popupStack.empty())
                    || (menuShown && activeMenu != null)
                    || (secondaryActive && secondaryMenu != null)) {

                if (opaqueImage != null) {
                    int step = opaqueImage.getHeight();
                    int imgWidth = opaqueImage.getWidth();
                    int startY = listTop;
                    int endY = screenHeight - softKeyHeight;
                    int startX = 0;
                    int endX = screenWidth;

                    for (int y = startY; y < endY; y += step) {
                        for (int x = startX; x < endX; x += imgWidth) {
                            g.drawImage(opaqueImage, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

                // Paint dialog stack layers
                if (dialogStack != null && !dialogStack.empty()) {
                    for (int i = 0; i < dialogStack.size(); i++) {
                        ((AppController) dialogStack.elementAt(i)).draw(g);
                    }
                } else if (menuShown && activeMenu != null) {
                    activeMenu.draw(g);
                } else if (secondaryActive && secondaryMenu != null) {
                    secondaryMenu.draw(g);
                }

                // Paint popup stack layers
                if (popupStack != null && !popupStack.empty()) {
                    for (int i = 0; i < popupStack.size(); i++) {
                        ((ExpandableItem) popupStack.elementAt(i)).draw(g);
                    }
                }

                // Paint active dialog if present
                if (dialog != null && dialog.isOpen()) {
                    dialog.draw(g);
                }
            }

            // Paint status bar
            int softKeyY = screenHeight - softKeyHeight;
            // Restricts drawing to the soft-key bar region for the status bar.
            g.setClip(0, softKeyY, screenWidth, screenHeight - softKeyHeight);
            paintStatusBar(g);

            // Final overlay (subclass hook)
            g.setClip(0, 0, screenWidth, screenHeight);
            paintOverlay(g);

        } catch (Throwable t) {
            // Painting errors are ignored
        }
    }

    // --- Key event routing ---

    private void dispatchKeyEvent(int keyCode, int keyType) {
        // Path 1: an open application dialog only takes the soft keys
        AppController activeDialog = navigator.getActiveDialog();
        if (activeDialog != null && activeDialog.isOpen()) {
            // Reserved keys count only when they equal leftKey or rightKey exactly; every other
            // key is dropped while the dialog is open.
            if (keyCode == leftKey || (!navigator.isKeyBound(keyCode) && isSoftKey(keyCode, keyType, true))) {
                activeDialog.onLeftSoftKey();
            } else if (keyCode != rightKey && (navigator.isKeyBound(keyCode) || !isSoftKey(keyCode, keyType, false))) {
                return;
            } else {
                activeDialog.onRightSoftKey();
            }
            return;
        }

        // Path 2: the popup gets the key while no overlay is open
        if (popup != null && (dialogStack == null || dialogStack.empty())
                && (activeMenu == null || !menuShown) && !secondaryActive
                && (activeDialog == null || !activeDialog.isOpen())) {
            if (popup.acceptsKeys() && popup.handlePopupKey(keyCode, keyType)) {
                navigator.redraw();
                return;
            }
        }

        // Path 3: Open active menu with LK
        if (activeMenu != null && (keyCode == leftKey
                || (!navigator.isKeyBound(keyCode) && isSoftKey(keyCode, keyType, true)))
                && !menuShown && !secondaryActive
                && (dialogStack == null || dialogStack.empty())) {
            menuShown = true;
            activeMenu.open();
            navigator.redraw();
            return;
        }

        // Path 4: Dialog mode open
        if (dialogStack != null && !dialogStack.empty()) {
            if (dialogStack.size() > 0) {
                // LEFT pops only the top dialog and drops the stack once it is empty; the
                // right soft key closes all dialogs at once.
                if (keyType == Canvas.LEFT) {
                    // Left closes the top dialog
                    if (dialogStack != null) {
                        dialogStack.pop();
                        if (dialogStack.size() == 0) {
                            dialogStack = null;
                        }
                    }
                    navigator.redraw();
                    return;
                }
                if (keyCode == rightKey || (!navigator.isKeyBound(keyCode)
                        && isSoftKey(keyCode, keyType, false))) {
                    clearDialogs();
                    navigator.redraw();
                    return;
                }
            }
            AppController topDialog = (AppController) dialogStack.peek();
            // Keys the top dialog does not handle fall through to the soft-key hooks at the end.
            if (topDialog.handleKey(keyCode, keyType)) {
                navigator.redraw();
                return;
            }
        } else if (popupStack != null && !popupStack.empty()) {
            // Path 5: Submenu stack open
            if (popupStack.size() > 0) {
                // LEFT pops one submenu. The right soft key closes every submenu and the
                // main menu, then runs any pending roster refresh.
                if (keyType == Canvas.LEFT) {
                    if (popupStack != null) {
                        popupStack.pop();
                        if (popupStack.size() == 0) {
                            popupStack = null;
                        }
                    }
                    navigator.redraw();
                    return;
                }
                if (keyCode == rightKey || isSoftKey(keyCode, keyType, false)) {
                    clearSubMenus();
                    menuShown = false;
                    navigator.redraw();
                    refreshIfPending();
                    return;
                }
            }
            ExpandableItem topMenu = (ExpandableItem) popupStack.peek();
            if (topMenu.handleKey(keyCode, keyType)) {
                navigator.redraw();
                return;
            }
        } else if (menuShown) {
            // Path 6: Main menu open
            if (keyCode == rightKey
                    || (!navigator.isKeyBound(keyCode) && isSoftKey(keyCode, keyType, false))) {
                menuShown = false;
                navigator.redraw();
                refreshIfPending();
                return;
            }
            if (activeMenu.handleKey(keyCode, keyType)) {
                navigator.redraw();
                return;
            }
        } else if (!secondaryActive) {
            // Path 7: item list scrolling and selection
            if (items != null && items.length > 0) {
                // remaining is the content still below the visible bottom. Example: contentHeight
                // 400, listHeight 100 and scrollOffset -250 give 400 - 350 = 50. At the bottom
                // with the last item selected, an active screen wraps to the top and the first
                // item.
                if (keyType == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                    // Scroll down
                    int scrollStep = Emoticons.defaultFont.getHeight();
                    int remaining = contentHeight - (-scrollOffset + listHeight);

                    if (remaining <= 0 && (selectedIndex == -1 || selectedIndex == lastSelectable)) {
                        if (isActive()) {
                            scrollOffset = 0;
                            if (firstSelectable != -1) {
                                setSelectedIndex(firstSelectable);
                            }
                        }
                    } else {
                        // A visible next selectable item takes focus without scrolling. A hidden
                        // one closer than a list height is reached by scrolling the gap between
                        // the two items' bottoms, for example 140 - 100 = 40. Otherwise the list
                        // scrolls one font line and focus stays.
                        if (selectedIndex != -1) {
                            int nextIndex = -1;
                            if (items != null && items.length > 0) {
                                for (int i = selectedIndex + 1; i < items.length; i++) {
                                    if (items[i].isFocusable()) {
                                        nextIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (nextIndex != -1) {
                                Component nextItem = items[nextIndex];
                                if (!isItemVisible(nextItem)) {
                                    int distance = nextItem.getY() + nextItem.getHeight()
                                            - (items[selectedIndex].getY()
                                            + items[selectedIndex].getHeight());
                                    if (distance < listHeight) {
                                        scrollStep = distance;
                                        setSelectedIndex(nextIndex);
                                    }
                                } else {
                                    scrollStep = 0;
                                    setSelectedIndex(nextIndex);
                                }
                            }
                        }
                        // The step is capped so the list never scrolls past the last content row.
                        if (scrollStep > remaining) {
                            scrollStep = remaining;
                        }
                        scrollOffset -= scrollStep;
                    }
                    navigator.redraw();

                } else if (keyType == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                    // Scroll up
                    int scrollStep = Emoticons.defaultFont.getHeight();
                    // remaining is how far the list can still move back up. At the top with the
                    // first item selected, an active screen wraps to the bottom: for example 100 -
                    // 400 gives scrollOffset -300, and the last item is selected.
                    int remaining = -scrollOffset;

                    if (remaining <= 0 && (selectedIndex == -1 || selectedIndex == firstSelectable)) {
                        if (isActive()) {
                            scrollOffset = listHeight - contentHeight;
                            if (lastSelectable != -1) {
                                setSelectedIndex(lastSelectable);
                            }
                        }
                    } else {
                        // Mirrors scrolling down: the gap used is the difference between the two
                        // items' tops, and the step is capped at remaining so the offset never
                        // goes above 0.
                        int prevIndex = -1;
                        if (items != null && items.length > 0) {
                            for (int i = selectedIndex - 1; i >= 0; i--) {
                                if (items[i].isFocusable()) {
                                    prevIndex = i;
                                    break;
                                }
                            }
                        }
                        if (prevIndex != -1) {
                            Component prevItem = items[prevIndex];
                            if (!isItemVisible(prevItem)) {
                                int distance = items[selectedIndex].getY() - prevItem.getY();
                                if (distance < listHeight) {
                                    scrollStep = distance;
                                    setSelectedIndex(prevIndex);
                                }
                            } else {
                                scrollStep = 0;
                                setSelectedIndex(prevIndex);
                            }
                        }
                        if (scrollStep > remaining) {
                            scrollStep = remaining;
                        }
                        scrollOffset += scrollStep;
                    }
                    navigator.redraw();
                }
            }

            // Forward key to selected item
            if (items != null && keyCode != leftKey && !isSoftKey(keyCode, keyType, true)
                    && keyCode != rightKey && !isSoftKey(keyCode, keyType, false)) {
                if (selectedIndex == -1) {
                    if (items.length == 1 && items[0].handleKey(keyCode, keyType)) {
                        navigator.redraw();
                    }
                } else if (items[selectedIndex].handleKey(keyCode, keyType)) {
                    navigator.redraw();
                }
            }
        } else {
            // Path 8: Secondary menu
            if (keyCode == rightKey
                    || (!navigator.isKeyBound(keyCode) && isSoftKey(keyCode, keyType, false))) {
                secondaryActive = false;
                navigator.redraw();
                return;
            }
            if (secondaryMenu.handleKey(keyCode, keyType)) {
                navigator.redraw();
                return;
            }
        }

        // Unhandled keys go to the screen's soft-key and key hooks
        if (keyCode == leftKey || (!navigator.isKeyBound(keyCode) && isSoftKey(keyCode, keyType, true))) {
            onBack();
        } else if (keyCode == rightKey || (!navigator.isKeyBound(keyCode) && isSoftKey(keyCode, keyType, false))) {
            onSelect();
        } else if (keyType == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            onClear();
        } else {
            handleKey(keyCode, keyType);
        }
    }

    static {
        // Copies the soft-key codes once at class load, so later changes in AppController are not
        // seen here.
        leftKey = AppController.leftSoftKey;
        rightKey = AppController.rightSoftKey;
        fontIndex = 2;
        // The constructor changes this to 0, so -1 holds only until the first screen is built.
        scrollbarWidth = -1;
    }

    public AppController activeItem;
    public AppController appController;
    public int availableHeight;
    public AppController backgroundImage;
    /** The screen is being changed: busy until endUpdate (RosterScreen then builds its menu). */
    protected void beginUpdate() {
        busy = true;
    }
    public boolean busy;
    public Image centerIcon;
    /** Closes the Options menu and every box open over the screen. */
    protected void clearMenu() {
        menuShown = false;
        secondaryActive = false;
        clearSubMenus();
        clearDialogs();
    }
    public AppController commandBar;
    public boolean commandsEnabled;
    public int contentWidth;
    public AppController controller;
    public boolean editable;
    /** The change is done: a menu build put off while busy is done now, and the screen drawn. */
    protected void endUpdate() {
        busy = false;
        if (refreshDeferred && this instanceof RosterScreen) {
            refreshDeferred = false;
            ((RosterScreen) this).buildMainMenu();
        }
        navigator.redraw();
    }
    public int errorState;
    public AppController expandableMenu;
    public int focusIndex;
    public boolean focusable;
    public int focusedIndex;
    public boolean fullScreen;
    protected int getContentWidth() {
        return screenWidth - getScrollbarWidth();
    }
    protected int getItemCount() {
        return items == null ? 0 : items.length;
    }
    protected int getLeftMargin() {
        return listTop;
    }
    protected int getSelectedIndex() {
        return selectedIndex;
    }
    /** The action of row index (EntryForm.onMenuAction): the row is selected and chosen, as FIRE chooses it. */
    protected void handleAction(int index) {
        setSelectedIndex(index);
        onSelect();
    }
    public boolean hasContent;
    public boolean inputEnabled;
    public boolean interactive;
    public boolean keysLocked;
    public static int maxWidth;
    public int menuAction;
    public AppController menuLabel;
    public boolean menuOpen;
    public AppController menu;
    public AppController navigator;
    public boolean needsLayout;
    public boolean needsRefresh;
    public boolean nested;
    public int nextMode;
    public int pendingAction;
    public AppController pendingNotices;
    public boolean refreshDeferred;
    protected void refreshView() {
        navigator.redraw();
    }
    /** Nothing is pending any more: the title shows the logo again. */
    protected void resetState() {
        centerIcon = titleImage;
        navigator.redraw();
    }
    public int savedScroll;
    public AppController scrollCommand;
    public AppController scrollIcon;
    public int scrollThumbHeight;
    public int scrollY;
    public boolean scrollable;
    public int scroll;
    public boolean selectable;
    public boolean selectionEnabled;
    /** A second text of the title (none: null). */
    protected void setSubtitle(String text) {
        subtitle = text;
    }
    protected String subtitle;
    protected void setTitle(String text) {
        setHeading(text);
    }
    public boolean showBack;
    public boolean showHeader;
    /** A submenu: of the popup when one is open (contact popup on FIRE), else of the Options menu. */
    protected void showSubMenu(AppController[] menuItems, AppController owner, String text) {
        if (dialogStack != null && !dialogStack.empty()) {
            pushDialogWithText(menuItems, owner, text);
        } else {
            showOptions(menuItems, owner, text);
        }
    }
    protected void show() {
        navigator.showScreen(this);
    }
    public AppController spinner;
    public int state;
    public AppController titleOffset;
    public static AppController titleStyle;
    public AppController title;
    public int viewHeight;
    public AppController viewWidth;
    /** The file manager in the state (11 a file, 14 a voice message) for the stored entry of notification (centre mode). */
    protected void showMediaScreen(int state, AppController entry, AppController notification, int mode) {
        navigator.open(new RenderContext(state, entry, notification, mode));
    }
    /** The notification (RosterContactScreen type) chosen in the notification centre in the mode. */
    protected void showMessageScreen(int type, AppController notification, int mode) {
        navigator.openNotification(type, notification, mode);
    }
    /** An unread buzz text from sender, titled title, as the "says" dialog (5): Accept opens the sender's chat. */
    protected void showRequestDialog(String text, RosterItem sender, String title, BaseScreen listener) {
        navigator.showDialog(5, sender, title, text, listener);
    }
    /** A request in the notification centre (mode): its authorization form (AccountForm 1). */
    protected void showRequestForm(int type, RosterItem request, int mode) {
        Vector requests = AppController.getRequests();
        for (int i = 0; i < requests.size(); i++) {
            if (((RosterItem) requests.elementAt(i)).matchesJid(request.jid)) {
                navigator.openRequest(type, (RosterItem) requests.elementAt(i), true);
                return;
            }
        }
    }
}
