/*
 * A selectable row of wrapped text beside a mark chosen by style: style 1 draws a square with a
 * cross when checked, style 2 a round outline with a filled dot, and style 3 an icon with a
 * checked icon drawn over it. On FIRE, handleKey flips checked for styles 1 and 3, while style 2
 * can only become checked. The constructors derive mark and row sizes from the font and call
 * layoutText, and paint uses those sizes to place the highlight, mark and lines. A hidden item
 * reports height 0, is not focusable and paints nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionItem extends Component {
    private String text;
    private Font font;
    private String[] lines;
    private Image icon;
    private Image checkedIcon;
    private Image altIcon;
    private boolean checked;
  private boolean readOnly = false;
  /**
   * Link style skips the full-row highlight and instead highlights each text line, which is drawn
   * top-anchored in its own colors.
   */
  private boolean linkStyle;
    private boolean visible = true;
    private int textOffset;
    /**
     * Height of the first text line's row; each later line advances by fontHeight only.
     */
    private int rowHeight;
    private int style;
    private int fontHeight;
    /**
     * Three quarters of the font height, rounded down to an even number; e.g. fontHeight 15 gives
     * 11, then 10.
     */
    private int boxSize;
    
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setLinkStyle(boolean linkStyle) {
        this.linkStyle = linkStyle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isFocusable() {
        return visible;
    }

    public int getHeight() {
        if (!visible) {
            return 0;
        }
        return contentHeight + paddingTop + paddingBottom;
    }

    public boolean handleKey(int keyCode, int gameAction) {
        // Fire action, but not the '5' key
        if (!readOnly && gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            // Returns true only when checked changed: styles 1 and 3 toggle it, and style 2 sets
            // it once and returns false when it is already checked. Read-only items and other
            // styles return false.
            switch (style) {
                case 1: 
                case 3: 
                    checked = !checked;
                    return true;
                case 2: 
                    if (!checked) {
                        checked = true;
                        return true;
                    } 
                    break;
            } 
        } 
        return false;
    }

    private void layoutText(String text) {
        // Style 3 with an icon reserves the icon width plus four pixels; every other case reserves
        // boxSize plus four.
        if (style == 3 && icon != null) {
            lines = Component.wrapText(text, font, width - paddingLeft - paddingRight - 4 - icon.getWidth(), width - paddingLeft - paddingRight - 4 - icon.getWidth(), true);
        } else {
            lines = Component.wrapText(text, font, width - paddingLeft - paddingRight - 4 - boxSize, width - paddingLeft - paddingRight - 4 - boxSize, true);
        } 
    }
    
    public void paint(Graphics g) {
        if (!visible) {
            return;
        } 
        int pos = y;
        if (highlighted) {
            g.setColor(6724044);
      // Non-link rows fill the whole row, two pixels shorter than contentHeight; link rows are
      // highlighted line by line further down.
      if (!linkStyle) {
                g.fillRect(x + paddingLeft - 1, pos + paddingTop, width - x - paddingLeft - paddingRight + 2, contentHeight - 2);
            } 
        } 
        switch (style) {
            case 1: 
                // The x and y declared here stay in scope for the rest of the switch, so case 2
                // reuses them; after the switch, x again names the field.
                int x = this.x + paddingLeft;
                // Centers the box within the first font line; e.g. fontHeight 16 and boxSize 12
                // put it 2 pixels below the top padding.
                int y = pos + paddingTop + (fontHeight - boxSize) / 2;
                if (0 != 0) {
                    g.setColor(11053224);
                } else {
                    g.setColor(0);
                } 
                g.drawRect(x, y, boxSize, boxSize);
                g.setColor(16777215);
                g.fillRect(x + 1, y + 1, boxSize - 1, boxSize - 1);
                if (checked) {
                    // Check mark as a thick cross
                    g.setColor(16737792);
                    g.drawLine(x + 3, y + 3, x + boxSize - 3, y + boxSize - 3);
                    g.drawLine(x + 4, y + 3, x + boxSize - 3, y + boxSize - 4);
                    g.drawLine(x + 3, y + 4, x + boxSize - 4, y + boxSize - 3);
                    g.drawLine(x + 3, y + boxSize - 3, x + boxSize - 3, y + 3);
                    g.drawLine(x + 3, y + boxSize - 4, x + boxSize - 4, y + 3);
                    g.drawLine(x + 4, y + boxSize - 3, x + boxSize - 3, y + 4);
                } 
                break;
            case 2: 
                x = this.x + paddingLeft;
                y = pos + paddingTop + (fontHeight - boxSize) / 2;
                g.setColor(16777215);
                g.fillRoundRect(x, y, boxSize, boxSize, boxSize, boxSize);
                if (0 == 0) {
                    g.setColor(0);
                } else {
                    g.setColor(11053224);
                } 
                g.drawRoundRect(x, y, boxSize, boxSize, boxSize, boxSize);
                if (checked) {
                    g.setColor(16737792);
                    // The dot is inset boxSize/4 on each side; e.g. boxSize 10 gives an inset of 2
                    // and a 7-pixel dot.
                    g.fillRoundRect(x + boxSize / 4, y + boxSize / 4, (boxSize - 2 * (boxSize / 4)) + 1, (boxSize - 2 * (boxSize / 4)) + 1, (boxSize - 2 * (boxSize / 4)) + 1, (boxSize - 2 * (boxSize / 4)) + 1);
                } 
                break;
            case 3: 
                Image checkedImage = null;
                Image image = null;
                if (0 != 0) {
                    image = altIcon;
                } else {
                    image = icon;
                } 
                if (checked) {
                    checkedImage = checkedIcon;
                } 
                if (image != null) {
                    // Both images are drawn at the same point, vertically centered in the content,
                    // so the checked icon is laid over the plain one.
                    g.drawImage(image, this.x + paddingLeft, pos + paddingTop + contentHeight / 2 - 1, Graphics.VCENTER | Graphics.LEFT);
                } 
                if (checkedImage != null) {
                    g.drawImage(checkedImage, this.x + paddingLeft, pos + paddingTop + contentHeight / 2 - 1, Graphics.VCENTER | Graphics.LEFT);
                } 
                break;
        } 
        int offset = 0;
    boolean center = false;
    // Centering applies only to link-style items anchored HCENTER | BASELINE, and each line then
    // gets the offset (width - line width) / 2.
    if (linkStyle && anchor == (Graphics.HCENTER | Graphics.BASELINE)) {
      center = true;
        } 
        if (lines != null && lines.length > 0) {
            if (0 == 0) {
                if (!highlighted) {
                    if (!linkStyle) {
                        g.setColor(0);
                    } else {
                        g.setColor(3368601);
                    } 
                } else {
                    g.setColor(16777215);
                } 
            } else {
                g.setColor(11053224);
            } 
            // Text starts after the mark: icon width + 4 for style 3 with an icon, 0 for style 3
            // without one, and boxSize + 4 for other styles.
            int xOffset = 0;
            if (style == 3) {
                if (icon != null) {
                    xOffset = icon.getWidth() + 4;
                } 
            } else {
                xOffset = boxSize + 4;
            } 
            g.setFont(font);
            for (int i = 0; i < lines.length; i++) {
    if (center) {
              offset = (width - font.stringWidth(lines[i])) / 2;
                } 
        if (linkStyle) {
                    if (highlighted) {
                        g.setColor(6724044);
                // The per-line highlight box is one pixel wider than the line and three taller
                // than fontHeight, shifted by the same centering offset.
                g.fillRect(x + paddingLeft + xOffset - 1 + offset, pos + paddingTop - 1, font.stringWidth(lines[i]) + 1, fontHeight + 3);
                        g.setColor(16777215);
                    } else {
                        g.setColor(3368601);
                    } 
          g.drawString(lines[i], x + paddingLeft + xOffset + offset, pos + paddingTop, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Non-link lines are vertically centered in rowHeight; with rowHeight =
                    // fontHeight + 4, this adds 2 pixels to the baseline offset.
                    g.drawString(lines[i], x + paddingLeft + xOffset + offset, pos + paddingTop + textOffset + (rowHeight - font.getHeight()) / 2, Graphics.BASELINE | Graphics.LEFT);
                } 
                // For example, with rowHeight 20 and fontHeight 16, three lines are drawn at
                // offsets 0, 20 and 36.
                if (i != 0) {
                    pos += fontHeight;
                } else {
                    pos += rowHeight;
                } 
            } 
        } 
    }

    public OptionItem(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen, Font font, Image icon, Image checkedIcon, Image altIcon, String text) {
        // Builds with style 3 first. That constructor wraps the text while icon is still null, so
        // the text is wrapped again below once the icon width is known.
        this(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen, font, 3, text);
        this.icon = icon;
        this.checkedIcon = checkedIcon;
        this.altIcon = altIcon;
        if (this.icon != null && this.checkedIcon == null) {
            this.checkedIcon = this.icon;
        } 
        if (this.icon != null && this.altIcon == null) {
            this.altIcon = this.icon;
        } 
        layoutText(text);
        if (this.icon != null) {
            // The row is at least four pixels taller than both the icon and the font; e.g. a
            // 20-pixel icon with a 14-pixel font gives 24.
            rowHeight = this.icon.getHeight() + 4;
            if (rowHeight < this.font.getHeight() + 4) {
                rowHeight = this.font.getHeight() + 4;
            } 
        } else {
            rowHeight = fontHeight + 4;
        } 
        contentHeight = lines.length * rowHeight;
        this.text = text;
    }

    public OptionItem(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen, Font font, int style, String text) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
        if (font == null) {
            this.font = Emoticons.fontForSize(Emoticons.getListFontSize());
        } else {
            this.font = font;
        } 
        textOffset = Emoticons.baselineOf(this.font);
        fontHeight = this.font.getHeight();
        rowHeight = fontHeight + 4;
        boxSize = fontHeight * 3 / 4;
        if (boxSize % 2 != 0) {
            boxSize--;
        } 
        this.style = style;
    // Sets width to the screen width minus 6 before layoutText wraps against it.
    width = screen.getScreenWidth() - 5 - 1;
        layoutText(text);
        contentHeight = lines.length * rowHeight;
        this.text = text;
    }


}
