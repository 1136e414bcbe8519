// Stand-in for the product's own services: the map image service on the HTTP front
// (GET http://services.im.example/map/?lt=<lat>&lg=<lon>&a=<accuracy m>&w=<width>&h=<height>&z=<1..17>),
// standing in for a map renderer. It draws a plain PNG of the requested size: a grid whose spacing
// doubles with each zoom level, the position at the centre, the accuracy radius at the zoom's scale,
// and the coordinates and zoom as text. Bad or missing values get 400.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class MapService {
    void register(HttpFront http) {
        http.route("/map/", MapService::map);
    }

    private static void map(HttpExchange ex, String rest) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        double lat, lon, acc;
        int w, h, z;
        try {
            lat = Double.parseDouble(q.get("lt"));
            lon = Double.parseDouble(q.get("lg"));
            acc = q.getOrDefault("a", "").isEmpty() ? 0 : Double.parseDouble(q.get("a"));
            w = Integer.parseInt(q.get("w"));
            h = Integer.parseInt(q.get("h"));
            z = Integer.parseInt(q.get("z"));
        } catch (RuntimeException e) {
            HttpFront.reply(ex, 400, "text/plain; charset=UTF-8", "lt, lg, w, h and z needed\n".getBytes());
            return;
        }
        if (w < 1 || h < 1 || w > 2000 || h > 2000 || z < 1 || z > 17) {
            HttpFront.reply(ex, 400, "text/plain; charset=UTF-8", "size or zoom out of range\n".getBytes());
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF2E6));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xC8D0C0));
        int step = Math.max(2, (int) Math.min(512, 2 << (z / 2)));
        for (int x = (w / 2) % step; x < w; x += step) g.drawLine(x, 0, x, h);
        for (int y = (h / 2) % step; y < h; y += step) g.drawLine(0, y, w, y);
        // metres per pixel halve with each zoom level (about 156 km at zoom 0)
        double metresPerPixel = 156543.0 * Math.cos(Math.toRadians(lat)) / (1 << z);
        int r = (int) Math.min(Math.max(w, h), acc / metresPerPixel);
        g.setColor(new Color(0x3366CC));
        if (r > 0) g.drawOval(w / 2 - r, h / 2 - r, 2 * r, 2 * r);
        g.fillOval(w / 2 - 3, h / 2 - 3, 7, 7);
        g.setColor(Color.DARK_GRAY);
        g.drawString(String.format("%.4f, %.4f  z%d", lat, lon, z), 3, h - 4);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Log.info("map " + lat + "," + lon + " a=" + acc + " " + w + "x" + h + " z=" + z);
        HttpFront.reply(ex, 200, "image/png", png.toByteArray());
    }
}
