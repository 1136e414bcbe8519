/*
 * An entry bar at the bottom of a screen for a short code, typed with the phone's keys while the
 * screen stays visible: the register screen (AccountScreen 2) opens it on its read-only code field
 * so that the captcha picture stays in sight. Kind 1 takes letters and digits (keys 2-9 step
 * through their letters and then the digit, multi-tap; a pause of one second or another key keeps
 * the letter; 0 and 1 are digits; letters typed on a full keyboard go in directly); other kinds
 * take digits only. LEFT deletes the last character, RIGHT keeps the letter. The screen calls
 * close (left soft key, OK; and when the cursor left the field), cancel (right soft key: delete, or
 * close when empty), and draws the soft-key labels getLeftLabel and getRightLabel. The listener
 * hears every change of the text (setMessage) and the bar opening (onReady) and closing (onClosed).
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CodeEntryBar {
    private static final String[] LETTERS = {"0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8",
            "WXYZ9"};
    private static final long MULTI_TAP_MS = 1000;

    private final boolean letters;
    private final int maxLength;
    private final StatusListener2 listener;
    private final StringBuffer text = new StringBuffer();
    private boolean open;
    /** The key (0-9) whose letter is still being chosen, or -1; pendingIndex is its letter. */
    private int pendingKey = -1;
    private int pendingIndex;
    private Timer timer;

    public CodeEntryBar(int kind, int maxLength, StatusListener2 listener) {
        this.letters = kind == 1;
        this.maxLength = maxLength;
        this.listener = listener;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /** Opens the bar; when it is open already, keeps the letter being chosen. */
    public void open() {
        boolean opened;
        synchronized (this) {
            opened = !open;
            open = true;
        }
        if (opened) {
            listener.onReady();
        } else {
            commit();
        }
        redraw();
    }

    /** OK, or the cursor left the field: keeps the text and closes the bar. */
    public void close() {
        commit();
        boolean closed;
        synchronized (this) {
            closed = open;
            open = false;
        }
        if (closed) {
            listener.onClosed();
        }
        redraw();
    }

    /** Deletes the last character; with nothing to delete, closes the bar. */
    public void cancel() {
        if (!deleteLast()) {
            close();
        }
    }

    /** A key while the field has the cursor; a character key opens the bar. */
    public void onKey(int keyCode, int action) {
        char typed = 0;
        if (keyCode >= '0' && keyCode <= '9') {
            int key = keyCode - '0';
            if (!letters || LETTERS[key].length() == 1) {
                commit();
                typed = (char) keyCode;
            } else {
                if (!isOpen()) {
                    open();
                }
                tap(key);
                return;
            }
        } else if (letters && ((keyCode >= 'a' && keyCode <= 'z') || (keyCode >= 'A' && keyCode <= 'Z'))) {
            commit();
            typed = Character.toUpperCase((char) keyCode);
        } else if (isOpen() && (action == Canvas.LEFT || keyCode == -8 || keyCode == 8)) {
            deleteLast();
            return;
        } else if (isOpen() && action == Canvas.RIGHT) {
            commit();
            redraw();
            return;
        } else {
            return;
        }
        if (!isOpen()) {
            open();
        }
        synchronized (this) {
            if (text.length() >= maxLength) {
                return;
            }
            text.append(typed);
        }
        changed();
    }

    private void tap(int key) {
        synchronized (this) {
            if (pendingKey == key) {
                pendingIndex = (pendingIndex + 1) % LETTERS[key].length();
            } else {
                commitLocked();
                if (text.length() < maxLength) {
                    pendingKey = key;
                    pendingIndex = 0;
                }
            }
            if (pendingKey != -1) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        commit();
                    }
                }, MULTI_TAP_MS);
            }
        }
        changed();
    }

    /** Keeps the letter being chosen. */
    private void commit() {
        boolean had;
        synchronized (this) {
            had = pendingKey != -1;
            commitLocked();
        }
        if (had) {
            changed();
        }
    }

    private void commitLocked() {
        if (pendingKey != -1) {
            text.append(LETTERS[pendingKey].charAt(pendingIndex));
            pendingKey = -1;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private boolean deleteLast() {
        synchronized (this) {
            if (pendingKey != -1) {
                pendingKey = -1;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else if (text.length() > 0) {
                text.setLength(text.length() - 1);
            } else {
                return false;
            }
        }
        changed();
        return true;
    }

    /** The text with the letter being chosen. */
    public synchronized String getText() {
        return pendingKey == -1 ? text.toString() : text.toString() + LETTERS[pendingKey].charAt(pendingIndex);
    }

    private void changed() {
        listener.setMessage(getText());
        redraw();
    }

    private void redraw() {
        if (listener instanceof BaseScreen) {
            ((BaseScreen) listener).navigator.redraw();
        }
    }

    /** Right soft-key label: Delete while there is something to delete, else Back. */
    public synchronized String getRightLabel() {
        return AppController.getString((short) (text.length() > 0 || pendingKey != -1 ? 28 : 6));
    }

    /** Left soft-key label. */
    public String getLeftLabel() {
        return AppController.getString((short) 60);
    }

    private static Font font() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    /** Two lines: the code typed so far, and the letters of the key being pressed. */
    public int getHeight() {
        return 2 * font().getHeight() + 6;
    }

    /** Draws the bar just above the soft-key bar of the screen. */
    public void paint(Graphics g) {
        if (!isOpen() || !(listener instanceof BaseScreen)) {
            return;
        }
        BaseScreen screen = (BaseScreen) listener;
        Font font = font();
        int width = BaseScreen.screenWidth;
        int top = BaseScreen.screenHeight - screen.softKeyHeight - getHeight();
        g.setColor(0x00333333);
        g.fillRect(0, top, width, getHeight());
        g.setColor(0x00FFFFFF);
        g.fillRect(2, top + 2, width - 4, font.getHeight() + 1);
        g.setFont(font);
        String done;
        String pending;
        String keyLetters = null;
        int chosen = 0;
        synchronized (this) {
            done = text.toString();
            pending = pendingKey == -1 ? "" : String.valueOf(LETTERS[pendingKey].charAt(pendingIndex));
            if (pendingKey != -1) {
                keyLetters = LETTERS[pendingKey];
                chosen = pendingIndex;
            }
        }
        int x = 4;
        int y = top + 3;
        g.setColor(0x00000000);
        g.drawString(done, x, y, Graphics.TOP | Graphics.LEFT);
        x += font.stringWidth(done);
        if (pending.length() > 0) {
            g.setColor(0x00336699);
            g.fillRect(x, y, font.stringWidth(pending) + 1, font.getHeight());
            g.setColor(0x00FFFFFF);
            g.drawString(pending, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.stringWidth(pending) + 1;
        } else {
            g.drawLine(x, y, x, y + font.getHeight() - 1);
        }
        y += font.getHeight() + 2;
        x = 4;
        if (keyLetters != null) {
            for (int i = 0; i < keyLetters.length(); i++) {
                String c = keyLetters.substring(i, i + 1);
                g.setColor(i == chosen ? 0x00FFCC00 : 0x00FFFFFF);
                g.drawString(c, x, y, Graphics.TOP | Graphics.LEFT);
                x += font.stringWidth(c) + font.stringWidth(" ");
            }
        } else {
            g.setColor(0x00CCCCCC);
            g.drawString(done.length() + "/" + maxLength, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
