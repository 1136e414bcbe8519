// Stand-in for the product's own services: the XEP-0114 external component connection to Prosody
// (127.0.0.1:5347) under one domain (services.im.example, or a <net>.im.example gateway). It reads
// the stanzas addressed to the domain and hands each to the handler registered for the namespace of
// its first child (or of any child, for messages and presences); an IQ get/set that no handler
// takes is answered with service-unavailable. It reconnects when Prosody restarts.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

final class Component {
    interface Handler {
        void handle(Component c, Stanza s) throws Exception;
    }

    final String domain;
    private final String host;
    private final int port;
    private final String secret;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile OutputStream out;

    Component(String host, int port, String domain, String secret) {
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.secret = secret;
    }

    /** Registers the handler for stanzas carrying an element of namespace ns. */
    Component on(String ns, Handler h) {
        handlers.put(ns, h);
        return this;
    }

    void start() {
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    run(socket);
                } catch (Exception e) {
                    Log.info(domain + ": component connection: " + e);
                }
                out = null;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "component " + domain);
        t.setDaemon(false);
        t.start();
    }

    private void run(Socket socket) throws Exception {
        OutputStream o = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        o.write(("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='"
                + domain + "'>").getBytes(StandardCharsets.UTF_8));
        o.flush();
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_COALESCING, true);
        XMLStreamReader r = f.createXMLStreamReader(in, "UTF-8");
        while (r.next() != XMLStreamConstants.START_ELEMENT) { }
        String id = r.getAttributeValue(null, "id");
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1.digest((id + secret).getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        o.write(("<handshake>" + hex + "</handshake>").getBytes(StandardCharsets.UTF_8));
        o.flush();
        while (true) {
            int e = r.next();
            if (e == XMLStreamConstants.END_ELEMENT || e == XMLStreamConstants.END_DOCUMENT) throw new IOException("stream closed");
            if (e != XMLStreamConstants.START_ELEMENT) continue;
            Stanza s = Stanza.read(r);
            if (s.name.equals("handshake")) {
                out = o;
                Log.info(domain + ": component connected");
            } else if (s.name.equals("error")) {
                throw new IOException("stream error " + s);
            } else {
                dispatch(s);
            }
        }
    }

    private void dispatch(Stanza s) {
        Log.info(domain + " <- " + s);
        String type = s.attr("type");
        if (s.name.equals("iq") && ("result".equals(type) || "error".equals(type))) {
            // an answer goes to the handler of its id's letters ("result:vm" for vm12-3), else to "result"
            Handler h = handlers.get("result:" + String.valueOf(s.attr("id")).replaceAll("[^a-z].*", ""));
            if (h == null) h = handlers.get("result");
            if (h != null) call(h, s);
            return;
        }
        for (Stanza c : s.children) {
            Handler h = c.ns() == null ? null : handlers.get(c.ns());
            if (h != null) {
                call(h, s);
                return;
            }
        }
        Handler h = handlers.get(s.name);
        if (h != null) {
            call(h, s);
        } else if (s.name.equals("iq")) {
            send(error(s, "cancel", "service-unavailable"));
        }
    }

    private void call(Handler h, Stanza s) {
        try {
            h.handle(this, s);
        } catch (Exception e) {
            Log.info(domain + ": handler failed on " + s + ": " + e);
            if (s.name.equals("iq")) send(error(s, "wait", "internal-server-error"));
        }
    }

    void send(Stanza s) {
        if (s.attr("from") == null) s.attr("from", domain);
        String xml = s.toString();
        Log.info(domain + " -> " + xml);
        OutputStream o = out;
        if (o == null) {
            Log.info(domain + ": not connected, dropped");
            return;
        }
        synchronized (this) {
            try {
                o.write(xml.getBytes(StandardCharsets.UTF_8));
                o.flush();
            } catch (IOException e) {
                Log.info(domain + ": send failed: " + e);
            }
        }
    }

    String nextId() {
        return "c" + ids.incrementAndGet();
    }

    /** An IQ result to the IQ s, for the caller to fill. */
    static Stanza result(Stanza iq) {
        return new Stanza("iq").attr("type", "result").attr("id", iq.attr("id")).attr("to", iq.attr("from")).attr("from", iq.attr("to"));
    }

    /** An error answer to s with a stanza error condition (RFC 6120), and a legacy code when given. */
    static Stanza error(Stanza s, String type, String condition) {
        Stanza e = new Stanza(s.name).attr("type", "error").attr("id", s.attr("id")).attr("to", s.attr("from")).attr("from", s.attr("to"));
        e.children.addAll(s.children);
        e.add(new Stanza("error").attr("type", type)).add(new Stanza(condition, "urn:ietf:params:xml:ns:xmpp-stanzas"));
        return e;
    }

    /** The bare JID (without resource). */
    static String bare(String jid) {
        int i = jid == null ? -1 : jid.indexOf('/');
        return i < 0 ? jid : jid.substring(0, i);
    }
}
