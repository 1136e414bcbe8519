/*
 * Draws and edits a labelled bar gauge made of equal segments, or a single filled bar when built
 * with the shorter constructor. The constructor works out the segment width, the vertical step and
 * the height from the space left after the base offset and padding. setValue clamps the value into
 * range and repaints, and handleKey steps the value by one per left or right key.
 * paint paints the focus highlight, the label, and then the segments, taller ones to the
 * right in vertical mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Gauge extends Component {
    private String label;
    private Font labelFont;
    private boolean vertical;
    private boolean selectable;
    private boolean disabled;
    private boolean filled;
    private boolean autoRepaint;
    private int barHeight;
    /**
     * Segment count; the shorter constructor sets it to 1.
     */
    private int segments;
    private int segmentWidth;
    private int value;
    private int innerWidth= 0;
    /**
     * Height added per segment in vertical mode, equal to barHeight / segments.
     */
    private int segmentStep= 0;
    /**
     * Set while drawing: the x of the last lit segment, or in filled mode the sum of the segment x
     * positions.
     */
    private int fillWidth= 0;

    public int getTotalWidth() {
        return this.segments * (this.segmentWidth + 2);
    }

    @Override // unnamed.Component
    public void paint(Graphics g) {
        boolean isShown = true;
		int curY= this.y;
		// The highlight is drawn only while the gauge has focus.
		if (!this.highlighted) {
			isShown= false;
        }
        if (isShown) {
            Emoticons.drawDimmedBar(g, this.baseX + this.paddingLeft - 1, curY + this.paddingTop - 1, ((this.width - this.baseX) - this.paddingLeft) - this.paddingRight + 2, this.height + 4);
        }
        if (this.label != null && this.label.length() > 0) {
            if (!this.highlighted) {
                if (isShown) {
                    g.setColor(11053224);
                } else {
                    g.setColor(0);
                }
            } else {
                g.setColor(16777215);
            }
            g.setFont(this.labelFont);
            g.drawString(this.label, this.baseX + this.paddingLeft, curY + this.paddingTop, Graphics.TOP | Graphics.LEFT);
        }
        if (0 == 0) {
            g.setColor(0);
        } else {
            g.setColor(11053224);
        }
        int barTop= curY + this.paddingTop + this.labelFont.getHeight() + 2;
        // In vertical mode the segments grow from the shortest to the full bar height.
        int segmentHeight= !this.vertical ? this.barHeight : this.barHeight - (this.segmentStep * (this.segments - 1));
        this.fillWidth= 0;
        int segmentX= this.baseX + this.paddingLeft;
        int segmentY= barTop + (this.barHeight - segmentHeight);
        int drawWidth= this.segmentWidth;
        for (int i= 0; i < this.segments; i++) {
            if (!this.filled) {
                // In segment mode, segments 1 to value get the lit colour and the rest get the
                // unlit one.
                if (i + 1 <= this.value) {
                    if (0 == 0) {
                        g.setColor(16737792);
                        this.fillWidth= segmentX;
                    } else {
                        g.setColor(11053224);
                    }
                } else {
                    g.setColor(16777215);
                }
            } else {
                g.setColor(16737792);
                // In filled mode the inner fill is value pixels wide minus 3, drawn 2 pixels
                // inside the frame.
                drawWidth= this.value;
                this.fillWidth+= segmentX;
            }
            if (this.filled) {
                g.setColor(13553358);
                g.fillRect(segmentX, segmentY, this.segmentWidth, segmentHeight);
                g.setColor(16750848);
                g.fillRect(segmentX + 2, segmentY + 2, drawWidth - 3, segmentHeight - 3);
            } else {
                g.fillRect(segmentX, segmentY, drawWidth, segmentHeight);
            }
            if (0 == 0) {
                g.setColor(0);
            } else {
                g.setColor(10066329);
            }
            g.drawRect(segmentX, segmentY, this.segmentWidth, segmentHeight);
            segmentX= segmentX + this.segmentWidth + 2;
            if (this.vertical) {
                segmentHeight+= this.segmentStep;
                segmentY-= this.segmentStep;
            }
        }
    }

    public Gauge(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen, Font labelFont, String label, int barHeight, int segments, boolean vertical) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
        this.selectable= true;
        this.disabled= false;
        this.filled= false;
        this.autoRepaint= true;
        this.value= 0;
        if (labelFont == null) {
            this.labelFont= Emoticons.defaultFont;
        } else {
            this.labelFont= labelFont;
        }
        this.label= label;
        this.barHeight= barHeight;
        this.segments= segments;
        this.vertical= vertical;
        this.innerWidth= (this.width - this.baseX) - this.paddingLeft - this.paddingRight;
        // Example: an inner width of 100 with 5 segments gives (100 - 10) / 5 = 18 pixels each,
        // and getTotalWidth gives 5 * 20 = 100.
        this.segmentWidth= (this.innerWidth - (this.segments * 2)) / this.segments;
        // The height covers the label font, a 2-pixel gap and the bar; padding is added only in
        // getHeight.
        this.height= this.labelFont.getHeight() + 2 + this.barHeight;
        if (this.vertical) {
            this.segmentStep= this.barHeight / this.segments;
        }
    }

    public void setValue(int value) {
        int limit= this.segments;
		// In filled mode the value is measured in pixels up to segmentWidth; otherwise it counts
		// segments up to the segment count.
		if (this.filled) {
			limit= this.segmentWidth;
		}
		// Values above the limit clamp to the limit and negatives clamp to 0; when selectable is
		// false, a zero is ignored.
		if (value <= limit) {
			if (value >= 0) {
				if (!this.selectable) {
					if (value != 0) {
						this.value= value;
					}
				} else {
					this.value= value;
				}
			} else {
				this.value= 0;
			}
		} else {
			this.value= limit;
		}
		if (this.autoRepaint) {
			invalidate();
		}
    }

    @Override // unnamed.Component
    public boolean handleKey(int keyCode, int gameAction) {
        if (0 == 0 && !this.disabled) {
            // Canvas.LEFT and Canvas.RIGHT step down or up by one, except from the keys 4 and 6;
            // setValue then clamps the result.
            if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                setValue(this.value - 1);
                return true;
            } else if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                setValue(this.value + 1);
                return true;
            }
        }
        return false;
    }

    @Override // unnamed.Component
    public boolean isFocusable() {
        return (0 != 0 || this.disabled) ? false : true;
    }

    public void setComplete() {
        if (this.filled) {
            // Sets the gauge to its maximum: full width in filled mode, all segments otherwise.
            setValue(this.segmentWidth);
        } else {
            setValue(this.segments);
        }
    }

    public int getHeight() {
        return this.height+ this.paddingTop + this.paddingBottom;
    }

    public int getPaddingLeft() {
            return this.paddingLeft;
        }

    public int getValue() {
        return this.value;
    }

    public int getPaddingRight() {
        return this.paddingRight;
    }

    public int getBarHeight() {
        return this.barHeight;
    }

    public int getX() {
		return this.baseX;
		}
    /**
     * Builds a single-segment, horizontal, filled bar whose value runs from 0 to the segment width
     * in pixels.
     */
    public Gauge(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen, Font labelFont, String label, int barHeight) {
        this(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen, labelFont, label, barHeight, 1, false);
        this.filled= true;
    }

    public void setAutoRepaint(boolean autoRepaint) {
        this.autoRepaint= autoRepaint;
    }

    /** A progress bar (true) does not step with the keys. */
    public void setDisabled(boolean disabled) {
        this.disabled= disabled;
    }

    public void setX(int x) {
        this.baseX= x;
    }

    /** As a progress bar (uploads, playback): its full value, a value, full. */
    public int getMaxValue() {
        return this.segmentWidth;
    }

}
