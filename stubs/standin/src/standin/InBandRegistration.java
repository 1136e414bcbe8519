// Stand-in for the product's own services: how the product's account service creates an account
// on its XMPP server. Here it is a plain c2s connection to Prosody (127.0.0.1:5222, no TLS, as
// stubs/prosody.cfg.lua allows) that registers the user by in-band registration (XEP-0077).
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

final class InBandRegistration {
    enum Result { CREATED, TAKEN, REFUSED }

    private final String host;
    private final int port;
    private final String domain;

    InBandRegistration(String host, int port, String domain) {
        this.host = host;
        this.port = port;
        this.domain = domain;
    }

    /** Registers user@domain with the password; TAKEN when the server reports a conflict. */
    Result register(String user, String password) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder seen = new StringBuilder();
            send(out, "<?xml version='1.0'?><stream:stream to='" + esc(domain)
                    + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
            readUntil(in, seen, "</stream:features>");
            seen.setLength(0);
            send(out, "<iq type='set' id='reg1'><query xmlns='jabber:iq:register'><username>" + esc(user)
                    + "</username><password>" + esc(password) + "</password></query></iq>");
            String answer = readIq(in, seen, "reg1");
            send(out, "</stream:stream>");
            if (answer.matches("(?s)<iq[^>]*type=['\"]result['\"].*")) return Result.CREATED;
            if (answer.contains("<conflict")) return Result.TAKEN;
            Log.info("registration of " + user + " refused: " + answer);
            return Result.REFUSED;
        }
    }

    private static void send(OutputStream out, String xml) throws IOException {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void readUntil(Reader in, StringBuilder seen, String end) throws IOException {
        char[] buf = new char[2048];
        while (seen.indexOf(end) < 0) {
            int n = in.read(buf);
            if (n < 0) throw new IOException("stream closed before " + end + ": " + seen);
            seen.append(buf, 0, n);
        }
    }

    /** The whole <iq> with that id: self-closed, or up to its </iq>. */
    private static String readIq(Reader in, StringBuilder seen, String id) throws IOException {
        char[] buf = new char[2048];
        while (true) {
            int start = seen.indexOf("<iq ");
            while (start >= 0) {
                int tagEnd = seen.indexOf(">", start);
                if (tagEnd < 0) break;
                String tag = seen.substring(start, tagEnd + 1);
                if (tag.contains("id='" + id + "'") || tag.contains("id=\"" + id + "\"")) {
                    if (tag.endsWith("/>")) return tag;
                    int close = seen.indexOf("</iq>", tagEnd);
                    if (close < 0) break;
                    return seen.substring(start, close + 5);
                }
                start = seen.indexOf("<iq ", tagEnd);
            }
            int n;
            try {
                n = in.read(buf);
            } catch (SocketTimeoutException e) {
                throw new IOException("no answer to the registration: " + seen);
            }
            if (n < 0) throw new IOException("stream closed: " + seen);
            seen.append(buf, 0, n);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
                .replace("\"", "&quot;");
    }
}
