/*
 * Draws one line of text, truncated to fit, beside an image frame that a background FrameLoop
 * thread can cycle. Frames are either passed in or sliced from one sprite, and in both cases
 * contentHeight and frameWidth are sized to them. Those two values drive the text width in
 * layoutText and the positions in paint. start and stop control the thread through idle and
 * stopped, and the static helpers let package code read frames, delay and idle and step or wrap
 * frameIndex.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedLabel extends Component {
    private Font font;
    private Image[] frames;
    private String text;
    /**
     * idle is true while start has no FrameLoop running; stopped is only ever set by stop, so
     * after stop, start never launches another thread.
     */
    private boolean idle;
    private boolean centered;
    private boolean stopped;
    private int frameWidth;
    private int frameDelay;
    private int frameIndex;
    private int fontHeight;
    private int textY;


    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public boolean handleKey(int code, int type) {
        return false;
    }

    static int nextFrameIndex(AnimatedLabel label) {
        // Post-increment returns the old index, so callers must follow it with wrapFrameIndex to
        // keep paint's frames[frameIndex] in range.
        return label.frameIndex++;
    }

    static int wrapFrameIndex(AnimatedLabel label, int count) {
        return label.frameIndex %= count;
    }

    public void setText(String txt) {
        layoutText(txt);
        invalidate();
    }

    static Image[] getFrames(AnimatedLabel label) {
        return label.frames;
    }

    static boolean isIdle(AnimatedLabel label) {
        return label.idle;
    }

    static int getFrameDelay(AnimatedLabel label) {
        return label.frameDelay;
    }

    public int getHeight() {
        return contentHeight + paddingTop + paddingBottom;
    }

    public void stop() {
        stopped = true;
        idle = true;
    }

    public void start() {
        // Clearing idle before launching keeps repeated calls from starting a second FrameLoop.
        if (idle && !stopped) {
            idle = false;
            new Thread(new FrameLoop(this)).start();
        }
    }

    private void layoutText(String txt) {
        // Width left for text is the content width minus both side paddings, a 4-pixel gap and
        // frameWidth: 200 with paddings 2 and 2 and frame 16 gives 176. A null txt keeps the old
        // text.
        if (txt != null) text = Component.truncate(font, contentWidth - paddingLeft - paddingRight - 4 - frameWidth, txt);
    }

    @Override
    public void paint(Graphics graphics) {
        int frameX = 0;
        // A centered label placed exactly at mid-screen shifts left by half the scrollbar width
        // rounded up: a width of 5 becomes 6, then 3.
        if (centered && screen != null && x == screen.getScreenWidth() / 2) {
            int sideOffset = BaseScreen.getScrollbarWidth();
            frameX = sideOffset + ((sideOffset % 2 != 0) ? 1 : 0);
            frameX /= 2;
        }
        if (text != null) {
            graphics.setColor(0x000000);
            graphics.setFont(font);
            int textBaseline = y + paddingTop + textY;
            if (0 == 0) {
                int textHeight = fontHeight - 4;
                // fontHeight holds the font height plus 4, so textHeight is the bare font height;
                // content height 24 with a 16-pixel font moves the baseline down 4.
                textBaseline = textBaseline + ((this.contentHeight - textHeight) / 2);
            }
            graphics.drawString(text, x + frameWidth + 3 + 1 - frameX, textBaseline, Graphics.LEFT | Graphics.BASELINE);
        }
        Image frame = frames != null ? frames[frameIndex] : null;
        if (frame != null) {
            int frameY = y + paddingTop;
            if (0 != 0) frameY = frameY + ((contentHeight - frame.getHeight()) / 2);
            graphics.drawImage(frame, x - frameX, frameY, anchor);
        }
        if (0 != 0) {
            int lineY = y + getHeight() - 1;
            graphics.setColor(0xCD3400);
            graphics.drawLine(0, lineY, screen.getScreenWidth(), lineY);
        }
    }

    public AnimatedLabel(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft,
                         int paddingRight, BaseScreen screen, Image[] images, int frameDelay) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
        frameIndex = 0;
        frameWidth = 0;
        idle = true;
        centered = false;
        stopped = false;
        frames = images;
        this.frameDelay = frameDelay;
        if (frames != null) {
            for (int k = 0; k < frames.length; k++) {
                // contentHeight only grows from the base constructor's value up to the tallest
                // frame, and frameWidth becomes the widest frame.
                if (frames[k].getHeight() > contentHeight) contentHeight = frames[k].getHeight();
                if (frames[k].getWidth() > frameWidth) frameWidth = frames[k].getWidth();
            }
        }
        contentWidth = this.screen.getScreenWidth() - 5 - 1 - this.x;
        // Bit value 1 is Graphics.HCENTER, which enables the mid-screen shift in paint.
        centered = (this.anchor & 1) == 1;
    }

    public AnimatedLabel(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft,
                         int paddingRight, BaseScreen screen, Image sprite, int spriteFrames, boolean horizontal,
                         int frameDelay, String txt, Font fnt) {
        this(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen, null, frameDelay);

        if (fnt == null)
            font = Emoticons.fontForSize(Emoticons.getListFontSize());
        else
            font = fnt;

        textY = Emoticons.baselineOf(font);

        if (sprite != null && spriteFrames > 0) {
            if (!horizontal) {

                contentHeight = sprite.getHeight();
                frameWidth = sprite.getWidth() / spriteFrames;

                frames = new Image[spriteFrames];
                for (int k = 0; k < frames.length; k++) {
                    Image frame = Image.createImage(frameWidth, contentHeight);
                    Graphics g = frame.getGraphics();
                    // Frames lie side by side here: a 60x20 sprite with 3 frames gives 20x20
                    // images, and frame k is drawn shifted left by 20k so only its own columns
                    // land inside.
                    g.drawImage(sprite, -(k * frameWidth), 0, Graphics.LEFT | Graphics.TOP);
                    frames[k] = frame;
                }
            } else {

                contentHeight = sprite.getHeight() / spriteFrames;
                frameWidth = sprite.getWidth();

                frames = new Image[spriteFrames];
                for (int k = 0; k < frames.length; k++) {
                    Image frame = Image.createImage(frameWidth, contentHeight);
                    Graphics g = frame.getGraphics();
                    // Here frames are stacked, so each slice is a band of rows whose height is the
                    // sprite height divided by spriteFrames.
                    g.drawImage(sprite, 0, -(k * contentHeight), Graphics.LEFT | Graphics.TOP);
                    frames[k] = frame;
                }
            }
        }

        fontHeight = font.getHeight() + 4;

        // Text is laid out last because its width depends on the frameWidth set above.
        layoutText(txt);
    }



}
