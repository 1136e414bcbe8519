/*
 * Stand-in for the device's camera (JSR-135 "capture://video"), made by the stand-in Manager: a
 * Player with a VideoControl. The emulator cannot show live video, so the viewfinder keeps only its
 * place and size; getSnapshot returns a generated picture (a colour gradient with the time of the
 * shot), encoded as PNG or JPEG at the size asked ("encoding=png&width=160&height=120"), by
 * default the source size 320x240.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer extends StandInPlayer implements VideoControl {
    static final int SOURCE_WIDTH = 320, SOURCE_HEIGHT = 240;
    private int displayX, displayY, displayWidth = SOURCE_WIDTH, displayHeight = SOURCE_HEIGHT;
    private boolean visible;

    public void realize() {
        if (state == UNREALIZED) state = REALIZED;
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    /**
     * JSR-135 throws IllegalStateException when a CLOSED player is started. This stub has no such
     * check: prefetch leaves CLOSED as it is, and the camera becomes STARTED again.
     */
    public void start() {
        prefetch();
        state = STARTED;
        tell(PlayerListener.STARTED, Long.valueOf(0));
    }

    public void stop() {
        if (state == STARTED) {
            state = PREFETCHED;
            tell(PlayerListener.STOPPED, Long.valueOf(0));
        }
    }

    public void deallocate() {
        if (state == PREFETCHED) state = REALIZED;
    }

    public void close() {
        state = CLOSED;
        tell(PlayerListener.CLOSED, null);
    }

    public long setMediaTime(long now) { return 0; }
    public long getMediaTime() { return TIME_UNKNOWN; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "video"; }

    public Control getControl(String type) {
        return type.equals("VideoControl") || type.endsWith(".VideoControl") ? this : null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /**
     * This stub ignores both arguments and always returns null. JSR-135 returns an Item for
     * USE_GUI_PRIMITIVE and throws IllegalStateException on a second call; neither happens here.
     */
    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayLocation(int x, int y) { displayX = x; displayY = y; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void setDisplaySize(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException();
        displayWidth = width;
        displayHeight = height;
    }

    public int getSourceWidth() { return SOURCE_WIDTH; }
    public int getSourceHeight() { return SOURCE_HEIGHT; }
    public int getDisplayWidth() { return displayWidth; }
    public int getDisplayHeight() { return displayHeight; }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == CLOSED) throw new IllegalStateException("closed");
        int width = value(imageType, "width=", SOURCE_WIDTH), height = value(imageType, "height=", SOURCE_HEIGHT);
        String format = imageType != null && imageType.indexOf("jp") != -1 ? "jpg" : "png";
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        for (int y = 0; y < height; y++) {
            g.setColor(new Color(40 + 150 * y / height, 120, 220 - 150 * y / height));
            g.drawLine(0, y, width - 1, y);
        }
        g.setColor(Color.WHITE);
        g.drawString("capture " + new Date(), 4, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, format, out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    private static int value(String type, String key, int otherwise) {
        int at = type == null ? -1 : type.indexOf(key);
        if (at == -1) return otherwise;
        int end = at + key.length();
        while (end < type.length() && Character.isDigit(type.charAt(end))) end++;
        return Integer.parseInt(type.substring(at + key.length(), end));
    }
}
