package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple labeled image.  If text is assigned, it will be displayed immediately to the
 * right of the image.  All assigned text will be rendered in the specified font.
 */
public class ImageTextItem extends Component {
    private Image icon;
    private String text;
    private Font font;
    private int textOffset;

    // Only sets the image
    public ImageTextItem(int x, int anchor, int paddingTop, int paddingBottom,
                         int paddingLeft, int paddingRight, BaseScreen screen, Image icon) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
        this.icon = icon;
        itemHeight = this.icon.getHeight();
    }

    // Also sets the text, and the corresponding parameters below.
    public ImageTextItem(int x, int anchor, int paddingTop, int paddingBottom,
                         int paddingLeft, int paddingRight, BaseScreen screen, Image icon,
                         String text, Font font) {
        this(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen, icon);
        this.text = text;
        this.font = (font == null) ? Emoticons.defaultFont : font;
        this.textOffset = Emoticons.baselineOf(this.font);
        // Use the font height if it exceeds the image height.
        if (this.font.getHeight() > itemHeight) {
            itemHeight = this.font.getHeight();
        }
    }

    public int getContentHeight() {
        return itemHeight + paddingTop + paddingBottom;
    }

    public void paint(Graphics g) {
        final int alignCenter = Graphics.HCENTER | Graphics.VCENTER;
        final int alignTopCenter = Graphics.HCENTER | Graphics.TOP;
        final int alignBottomCenter = Graphics.HCENTER | Graphics.BOTTOM;
        final int alignHorizontalCenter = Graphics.HCENTER | Graphics.BASELINE;
        int spriteOffset = 0;
        
        // If the widget is horizontally centered in the middle of its container...
        boolean needsDisplayOffset = ((anchor == alignCenter) || (anchor == alignTopCenter)
                                   || (anchor == alignBottomCenter) || (anchor == alignHorizontalCenter))
                                   && (screen != null) && (x == (screen.getScreenWidth() / 2));
        if (needsDisplayOffset) {
            int scrollbarWidth = BaseScreen.getScrollbarWidth();
            // Round an odd scroll bar width up.
            if ((scrollbarWidth % 2) != 0) {
                scrollbarWidth += 1;
            }
            spriteOffset = scrollbarWidth / 2;
        }
        // The image may not have been loaded.
        if (icon != null) {
            g.drawImage(icon, x - spriteOffset, y + paddingTop, anchor);
            // Draw the text IFF there IS text.
            if (text != null) {
                g.setColor(0x000000);
                g.setFont(font);
                g.drawString(text, x + icon.getWidth() + 4 - spriteOffset, y + paddingTop + textOffset + 1, Graphics.LEFT | Graphics.BASELINE);
            }
        }
    }

    public boolean isFocusable() {
        return false;
    }

    public boolean handlePointer(int pressX, int pressY) {
        return false;
    }
}
