package unnamed;

import javax.microedition.lcdui.Graphics;

public class PanelPainter {
    /** A panel in the look of the soft-key bar (AccountScreen draws its entry bar's labels on it). */
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        Emoticons.drawBar(g, x, y, width, height);
    }
}
