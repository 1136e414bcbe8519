package unnamed;

public class PanelPainter {
    /*<unfinished>*/
    public static void drawPanel(javax.microedition.lcdui.Graphics p0, int p1, int p2, int p3, int p4) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
