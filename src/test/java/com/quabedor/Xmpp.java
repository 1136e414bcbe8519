package com.quabedor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The other party in tests: a plain c2s connection to the local Prosody (register, log in, send). */
final class Xmpp implements AutoCloseable {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final StringBuilder received = new StringBuilder();

    private Xmpp() throws IOException {
        socket = new Socket("127.0.0.1", 5222);
        socket.setSoTimeout(10000);
        in = socket.getInputStream();
        out = socket.getOutputStream();
        openStream();
    }

    private void openStream() throws IOException {
        send("<stream:stream to='im.example' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        await("</stream:features>");
    }

    /** In-band registration (XEP-0077); true when the account was created, false when it exists. */
    static boolean register(String user, String password) throws IOException {
        try (Xmpp x = new Xmpp()) {
            x.send("<iq type='set' id='reg'><query xmlns='jabber:iq:register'><username>" + user
                    + "</username><password>" + password + "</password></query></iq>");
            String answer = x.await("id='reg'");
            return answer.substring(answer.lastIndexOf("<iq")).contains("type='result'");
        }
    }

    private boolean authenticate(String user, String password) throws IOException {
        String plain = Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8));
        send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>");
        String answer = await("urn:ietf:params:xml:ns:xmpp-sasl");
        await(">");
        return answer.contains("<success");
    }

    /** SASL PLAIN; true when the server accepts the user name and password. */
    static boolean canLogIn(String user, String password) throws IOException {
        try (Xmpp x = new Xmpp()) {
            return x.authenticate(user, password);
        }
    }

    /** A session of the user with the resource "test". */
    static Xmpp login(String user, String password) throws IOException {
        return login(user, password, "test");
    }

    /** A session with the given resource (one in use is taken over: the server ends the other session). */
    static Xmpp login(String user, String password, String resource) throws IOException {
        Xmpp x = new Xmpp();
        if (!x.authenticate(user, password)) {
            throw new IOException("login refused for " + user);
        }
        x.openStream();
        x.send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + resource + "</resource></bind></iq>");
        x.await("id='bind'");
        x.send("<iq type='set' id='sess'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
        x.await("id='sess'");
        return x;
    }

    /** a and b subscribe to each other; a's roster item for b gets the name and group (when not null). */
    static void befriend(String a, String pa, String b, String pb, String name, String group) throws IOException {
        try (Xmpp x = login(a, pa); Xmpp y = login(b, pb)) {
            x.send("<iq type='set' id='rs'><query xmlns='jabber:iq:roster'><item jid='" + b + "@im.example'"
                    + (name == null ? "" : " name='" + name + "'") + ">"
                    + (group == null ? "" : "<group>" + group + "</group>") + "</item></query></iq>");
            x.await("id='rs'");
            // each step is done at the server (a roster query answered after it) before the next
            x.send("<presence type='subscribe' to='" + b + "@im.example'/>");
            x.roundTrip("r1");
            y.send("<presence type='subscribed' to='" + a + "@im.example'/>");
            y.send("<presence type='subscribe' to='" + a + "@im.example'/>");
            y.roundTrip("r2");
            x.send("<presence type='subscribed' to='" + b + "@im.example'/>");
            x.roundTrip("r3");
        }
    }

    void roundTrip(String id) throws IOException {
        send("<iq type='get' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
        await("id='" + id + "'");
    }

    void send(String xml) throws IOException {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Reads until the text has arrived (after what an earlier await consumed); returns all read. */
    String await(String text) throws IOException {
        byte[] buffer = new byte[4096];
        while (received.indexOf(text) == -1) {
            int n = in.read(buffer);
            if (n == -1) {
                throw new IOException("closed before " + text + ": " + received);
            }
            received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
        String all = received.toString();
        received.delete(0, received.indexOf(text) + text.length());
        return all;
    }

    public void close() throws IOException {
        socket.close();
    }
}
