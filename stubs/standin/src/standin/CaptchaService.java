// Stand-in for the product's own services: the captcha of the register screen, which the client
// fetches before an account exists (GET /captcha?w=W&h=H&id=ID). It draws a new random code of 5
// characters for the phone's id into a PNG of that size and keeps it for a single check by
// AccountService. The code is written to the log (as a stand-in may do), where tests read it.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class CaptchaService {
    /** No 0/O, 1/I/L: what the phone's keys give, without look-alikes. */
    private static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    private static final int LENGTH = 5;
    private static final long LIFETIME_MS = 10 * 60 * 1000;

    private record Drawn(String code, long time) { }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Drawn> drawn = new ConcurrentHashMap<>();

    void register(HttpFront http) {
        http.route("/captcha", this::handle);
    }

    private void handle(HttpExchange ex, String rest) throws IOException {
        if (!HttpFront.isGet(ex)) return;
        Map<String, String> q = HttpFront.form(ex);
        String id = q.get("id");
        if (!rest.isEmpty() || id == null || !id.matches("[A-Za-z0-9_-]{1,64}")) {
            HttpFront.reply(ex, 400, "text/plain; charset=UTF-8", "bad request\n".getBytes());
            return;
        }
        int w = clamp(q.get("w"), 120, 60, 400);
        int h = clamp(q.get("h"), 50, 20, 200);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) code.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        expire();
        drawn.put(id, new Drawn(code.toString(), System.currentTimeMillis()));
        Log.info("captcha " + id + " code " + code);
        HttpFront.reply(ex, 200, "image/png", png(code.toString(), w, h));
    }

    /** True when code is the one drawn for id (letter case does not matter); it counts once. */
    boolean check(String id, String code) {
        Drawn d = id == null ? null : drawn.remove(id);
        return d != null && code != null && System.currentTimeMillis() - d.time < LIFETIME_MS
                && d.code.equalsIgnoreCase(code.trim());
    }

    private void expire() {
        long now = System.currentTimeMillis();
        for (Iterator<Drawn> it = drawn.values().iterator(); it.hasNext(); ) {
            if (now - it.next().time >= LIFETIME_MS) it.remove();
        }
    }

    private byte[] png(String code, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F1E8));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        int step = (w - 8) / LENGTH;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(h * 3 / 5, step * 11 / 10))));
        for (int i = 0; i < LENGTH; i++) {
            AffineTransform saved = g.getTransform();
            int x = 4 + i * step + (step - g.getFontMetrics().charWidth(code.charAt(i))) / 2;
            int y = h / 2 + g.getFontMetrics().getAscent() / 3 + random.nextInt(5) - 2;
            g.rotate((random.nextDouble() - 0.5) * 0.5, x + step / 2.0, y);
            g.setColor(new Color(random.nextInt(100), random.nextInt(100), 60 + random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), x, y);
            g.setTransform(saved);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int clamp(String value, int dflt, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
