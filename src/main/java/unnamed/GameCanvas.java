/*
 * Full-screen Canvas that forwards key presses, repeats and painting to AppController. It keeps
 * the screen size in static fields that its getters and BaseScreen share. When the size really
 * changes, sizeChanged pushes the new size to BaseScreen, marks the current screen inactive and
 * forces a redraw.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {

    protected AppController controller;
    protected static int screenWidth;
    protected static int screenHeight;

    public int upKey;
    public int downKey;
    public int leftKey;
    public int rightKey;
    public static boolean needsRedraw = false;

    public GameCanvas(AppController controller) {
        // Map keys based on device layout
        this.upKey = this.getKeyCode(UP);
        this.downKey = this.getKeyCode(DOWN);
        this.leftKey = this.getKeyCode(LEFT);
        this.rightKey = this.getKeyCode(RIGHT);

        // Full-screen mode is set before reading the size, so the width and height read below
        // describe the full-screen area.
        this.setFullScreenMode(true);
        this.controller = controller;

        // Get screen dimensions
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    protected void sizeChanged(int width, int height) {
        // Acts only on a real change, so a repeated callback with the same size does not trigger
        // another redraw.
        if (screenWidth != width || height != screenHeight) {
            screenWidth = width;
            screenHeight = height;
            BaseScreen.setScreenSize(width, height);
            BaseScreen current = AppController.getInstance().getCurrentScreen();
            if (current != null) {
                current.setActive(false);
            }
            AppController.getInstance().redraw();
            this.repaint();
        }
    }

    protected void keyPressed(int keyCode) {
        if (controller != null) {
            // Each press first goes to onKeyPressed and then to onKeyHandled; key releases are
            // ignored.
            controller.onKeyPressed(keyCode);
            controller.onKeyHandled(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
        if (controller != null) {
            controller.onKeyRepeat(keyCode);
        }
    }

    public void paint(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
        }
        // Full-screen mode is set again on every paint.
        this.setFullScreenMode(true);
        if (controller != null) {
            controller.paintScreen(g);
        }
    }
}
