/*
 * A non-focusable text block that wraps its text once, at construction, to the screen width less
 * six pixels and the left and right padding, and takes its height from the line count. paint draws
 * the lines top down with the given anchor and the set color, then resets the color to black. The
 * text cannot change after construction, so the wrapped lines stay valid.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText extends Component {

    private String[] lines;
    private String text;
    private Font font;
    private int lineHeight;
    private int color = 0x000000;

    public boolean handleKey(int keyCode, int modifier) {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    public int getContentHeight() {
        return height + paddingTop + paddingBottom;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public WrappedText(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen, String text, Font font) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
        this.text = text;
        // A null font falls back to the platform default font.
        if (font == null) {
            this.font = Font.getDefaultFont();
        } else {
            this.font = font;
        }
        lineHeight = this.font.getHeight();
        this.availableWidth = screen.getScreenWidth() - 5 - 1;
        lines = Component.wrapText(this.text, this.font, this.availableWidth - this.paddingLeft - this.paddingRight, this.availableWidth - this.paddingLeft - this.paddingRight, true);
        // For example, three lines of a 15-pixel font give a height of 45; getContentHeight adds
        // the top and bottom padding.
        this.height = lines.length * lineHeight;
    }

    public void paint(Graphics g) {
        // Null or empty text draws nothing.
        if (text == null || text.length() <= 0) {
            return;
        }

        int yPos = y + paddingTop;
        g.setFont(font);
        g.setColor(color);
        int align = paddingLeft;
        int xOffset = 0;
        // Centred anchors ignore the left padding and draw from x itself.
        if (anchor == (Graphics.HCENTER | Graphics.TOP)
                || anchor == (Graphics.HCENTER | Graphics.BASELINE)
                || anchor == (Graphics.HCENTER | Graphics.BOTTOM)
                || anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
            // centred text is shifted left by half the inset, rounded up to an even value
            int inset = BaseScreen.getScrollbarWidth();
            // For example, an inset of 5 becomes 6, so the lines shift left by 3.
            if (inset % 2 != 0) {
                inset = inset + 1;
            }
            xOffset = inset / 2;
            align = 0;
        }

        for (int n = 0; n < lines.length; n++) {
            g.drawString(lines[n], x + align - xOffset, yPos, anchor);
            yPos = yPos + lineHeight;
        }

        // Resets the color to black so that later drawing with the same Graphics is not tinted.
        g.setColor(0x000000);
    }
}
