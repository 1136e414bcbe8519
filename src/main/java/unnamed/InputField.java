/*
 * A labeled text-entry component: the constructor wraps the label into lines above a one-line
 * value box, and paint draws the lines and then the box. Selecting a focused, editable field opens
 * textEditor.showTextBox with this object as its TextListener, and busy stops a second box from
 * opening until onText returns. setText trims the value, masks it when inputType is 65536, and
 * shortens values that would wrap. Read-only fields pass selection to the SettingsScreen listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InputField extends Component implements TextListener {
    private String[] lines;
    /**
     * Never null, because setText stores "" when given null.
     */
    private String text = "";
    private String displayText = "";
    private String label;
  private Font font;
  private SettingsScreen listener;
  private boolean readOnly = false;
  /**
   * Set when a text box opens, and cleared by onText (even with a null value) or by
   * setEditable(true).
   */
  private boolean busy = false;
    private int textOffset;
    private int valueOffset;
    private int inputType;
    private int maxLength;
    private int boxHeight;

  public String getText() {
        return text;
    } 
    
    public boolean isFocusable() {
        return focusable;
    }

    public int getHeight() {
        return contentHeight + paddingTop + paddingBottom;
    }

    /** A field whose FIRE goes to the listener (onReadOnlyFieldSelected) instead of a text box. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

  public void setListener(SettingsScreen listener) {
        this.listener = listener;
    }

    public void onText(String value) {
    busy = false;
        if (value != null) {
            setText(value.trim());
        } 
  } 
    
    public boolean handleKey(int keyCode, int gameAction) {
    // Digit keys 1-9 also open the editor when there is no listener
    boolean num = (listener == null && Canvas.KEY_NUM1 <= keyCode && keyCode <= Canvas.KEY_NUM9);
    // Key 5 never counts as FIRE here, but when there is no listener it still opens the editor
    // through num.
    if ((gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) || num) {
      if (isFocused() && !readOnly && !busy) {
        busy = true;
                try {
          // If opening with the current text throws, both texts are emptied and the box is
          // reopened blank; a second exception propagates with busy still set.
          textEditor.showTextBox(null, this, label, text, maxLength, inputType, false, null, null, false);
                } catch (Exception e) {
                    text = "";
                    displayText = "";
          textEditor.showTextBox(null, this, label, text, maxLength, inputType, false, null, null, false);
                } 
            } 
      // This test sits outside the focus test, so a read-only field with a listener reports FIRE
      // even when it is not focused.
      if (readOnly && listener != null) {
        listener.onReadOnlyFieldSelected();
            } 
        } 
        return false;
    } 

    public void paint(Graphics g) {
        // pos moves down one font height for each non-empty label line, so the box starts just
        // below the last line drawn.
        int pos = y;
        g.setFont(font);
        for (int i = 0; lines != null && i < lines.length; i++) {
            if (lines[i] == null || lines[i].length() <= 0) {
                continue;
            } 
            g.setColor(0);
            g.setFont(font);
    g.drawString(lines[i], x + paddingLeft, pos + paddingTop + textOffset, Graphics.BASELINE | Graphics.LEFT);
      pos += font.getHeight();
        } 
        if (highlighted) {
            g.setColor(6724044);
      g.fillRect(x + paddingLeft, pos + paddingTop, width - x - paddingLeft - paddingRight - 1, boxHeight);
        } else {
            g.setColor(16777215);
      g.fillRect(x + paddingLeft, pos + paddingTop, width - x - paddingLeft - paddingRight - 1, boxHeight);
        } 
        g.setColor(0);
    g.drawRect(x + paddingLeft, pos + paddingTop, width - x - paddingLeft - paddingRight - 1, boxHeight);
        if (highlighted) {
            g.setColor(16777215);
        } else {
            g.setColor(0);
        } 
        g.setFont(font);
  // With boxHeight = font height + 4, the baseline sits valueOffset + 2 below the box top; e.g. a
  // font baseline of 12 gives 15 + 2 = 17.
  g.drawString(displayText, x + paddingLeft + 4, pos + paddingTop + valueOffset + (boxHeight - font.getHeight()) / 2, Graphics.BASELINE | Graphics.LEFT);
    } 

    public void setText(String text) {
    if (text != null) {
      this.text = text.trim();
        } else {
            this.text = "";
        } 
        String value = this.text;
        // Mask the value for password input
        if (inputType == 65536) {
            char[] chars = value.toCharArray();
      for (int i = 0; i < chars.length; i++) {
                chars[i] = '*';
            } 
            value = String.valueOf(chars);
        } 
    // The value is wrapped at the box width, and two or more lines mean it does not fit on one
    // line.
    String[] wrapped = Component.wrapText(value, font, width - x - paddingLeft - paddingRight - 1, width - x - paddingLeft - paddingRight - 1, false);
        if (wrapped.length >= 2) {
            // Drops the last three characters of the first line and adds "...", e.g. "abcdefgh" is
            // shown as "abcde...".
            displayText = new StringBuffer().append(wrapped[0].substring(0, wrapped[0].length() - 3)).append("...").toString();
        } else {
            displayText = value;
        } 
        invalidate();
    } 

  public InputField(int x, int anchor, int paddingTop, int paddingBottom, int paddingLeft, int paddingRight, BaseScreen screen, Font font, int inputType, int maxLength, String text, Font textFont) {
        super(x, anchor, paddingTop, paddingBottom, paddingLeft, paddingRight, screen);
    listener = null;
        if (font == null) {
            this.font = Emoticons.defaultFont;
        } else {
            this.font = font;
        } 
        this.inputType = inputType;
        this.maxLength = maxLength;
        if (text != null && text.length() > 0) {
      // The form with the colon becomes the text box title, while the lines drawn above the box
      // are wrapped from the text without it.
      label = new StringBuffer().append(text).append(":").toString();
      lines = Component.wrapText(text, this.font, width - this.paddingLeft - this.paddingRight, width - this.paddingLeft - this.paddingRight, true);
        } 
        boxHeight = this.font.getHeight() + 4;
        if (label != null && label.length() > 0) {
      // lines is always set when label is; e.g. two lines of a 14-pixel font give 2*14 + 18 + 1 =
      // 47.
      contentHeight = lines.length * this.font.getHeight() + boxHeight + 1;
        } else {
      contentHeight = boxHeight + 1;
        } 
        textOffset = Emoticons.baselineOf(this.font);
        valueOffset = textOffset + 3;
    focusable = true;
    } 
    /** While the screen waits for the server the text box does not open. */
    protected void setEditable(boolean editable) {
        busy = !editable;
    }
}
