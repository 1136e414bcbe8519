/*
 * Runs one server stream, SERVER, through the push parser twice. The first test parses it from a
 * Reader that yields one character per read and compares the listener calls Recorder writes down.
 * The second connects XmppStream to a loopback socket whose peer thread writes the stream byte by
 * byte, then checks the client's opening header, the stanzas Observed receives and the connection
 * events Events records. Both expect whitespace, the comment and the message after
 * </stream:stream> to produce nothing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The push parser over a recorded-looking server stream, alone and under XmppStream on a loopback socket. */
class StreamParserTest {

    /**
     * Mixes both quote styles, named and numeric entities, a hex reference above U+FFFF that must
     * become a surrogate pair, CDATA, a comment, spaces around '=', a self-closing tag, whitespace
     * between elements and a message after the stream end.
     */
    static final String SERVER = "<?xml version='1.0'?>"
            + "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
            + " id='s1' from=\"im.example\" version='1.0' xml:lang='en'>"
            + "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
            + "<mechanism>PLAIN</mechanism></mechanisms></stream:features>"
            + " \n\t "
            + "<message from='jürgen@im.example/Quabedor' to='anna@im.example' type='chat' id='a&amp;b'>"
            + "<body>Grüße &amp; &lt;Küsse&gt; &#228;&#x1F600; &quot;&apos;<![CDATA[<raw&>]]></body><!-- c -->"
            + "<active xmlns = \"http://jabber.org/protocol/chatstates\" /></message>"
            + " "
            + "</stream:stream><message>after the end</message>";

    /** Writes down the listener calls: start, text and end. */
    static class Recorder implements StreamListener {
        final List<String> calls = new ArrayList<String>();

        public void onStartTag(String name, Hashtable attributes) {
            // A TreeMap sorts the attributes by name, so the recorded string does not depend on
            // the Hashtable's order.
            calls.add("start " + name + " " + new TreeMap<Object, Object>(attributes));
        }

        public void onText(String text) {
            // Because Trickle splits text, one text can arrive in several onText calls;
            // consecutive pieces are merged, so "PL" then "AIN" is kept as "text PLAIN".
            if (!calls.isEmpty() && calls.get(calls.size() - 1).startsWith("text ")) {
                text = calls.remove(calls.size() - 1).substring(5) + text; // pieces of one text
            }
            calls.add("text " + text);
        }

        public void onEndTag(String name) {
            calls.add("end " + name);
        }

        public void dropNextElement() {
            // The expected list holds no "drop", so this stream must never lead the parser to call
            // dropNextElement.
            calls.add("drop");
        }
    }

    /** Hands out one character per read, so that every boundary falls between two reads. */
    static class Trickle extends Reader {
        private final Reader in;

        Trickle(String text) {
            in = new StringReader(text);
        }

        public int read(char[] buffer, int offset, int length) throws IOException {
            // Returns at most one character whatever length asks for, so every tag, entity and
            // CDATA boundary falls between two reads; the end-of-stream -1 passes through.
            return in.read(buffer, offset, Math.min(1, length));
        }

        public void close() {
        }
    }

    @Test
    void parserReportsTagsTextAndEndsAtTheStreamEnd() throws IOException {
        Recorder recorder = new Recorder();
        // Parsing stops at </stream:stream>, so the trailing message yields no calls.
        new AppController(recorder).parse(new Trickle(SERVER));
        List<String> expected = new ArrayList<String>();
        expected.add("start stream:stream {from=im.example, id=s1, version=1.0, xml:lang=en,"
                + " xmlns=jabber:client, xmlns:stream=http://etherx.jabber.org/streams}");
        expected.add("start stream:features {}");
        expected.add("start mechanisms {xmlns=urn:ietf:params:xml:ns:xmpp-sasl}");
        expected.add("start mechanism {}");
        expected.add("text PLAIN");
        expected.add("end mechanism");
        expected.add("end mechanisms");
        expected.add("end stream:features");
        // Entities in attributes are decoded as well: id='a&amp;b' becomes a&b.
        expected.add("start message {from=jürgen@im.example/Quabedor, id=a&b, to=anna@im.example, type=chat}");
        expected.add("start body {}");
        // The comment after </body> and the whitespace between elements give no calls of their
        // own.
        expected.add("text Grüße & <Küsse> ä\uD83D\uDE00 \"'<raw&>");
        expected.add("end body");
        expected.add("start active {xmlns=http://jabber.org/protocol/chatstates}");
        expected.add("end active");
        expected.add("end message");
        assertEquals(expected, recorder.calls);
    }

    /** The client's listener; what it is told is written down. */
    static class Events implements RosterListener {
        final List<String> events = new ArrayList<String>();
        /**
         * Lets the test wait, with a time limit, for onConnectionEnded on the client's thread.
         */
        final CountDownLatch ended = new CountDownLatch(1);

        public void onRosterPush(com.quabedor.controller.datatypes.RosterItem[] items) {
        }

        public void onConnectionEnded(boolean clean) {
            events.add("ended clean=" + clean);
            ended.countDown();
        }

        public void onBytesSent(int count) {
        }

        public void onConnectFailed() {
            events.add("connect failed");
        }

        public void onStreamOpened() {
            events.add("connected");
        }
    }

    /** A QuabedorClient that writes down the packets handed to it, then handles them as usual. */
    static class Observed extends QuabedorClient {
        /**
         * Synchronized because the dispatcher thread adds packets while the peer and test threads
         * read the size.
         */
        final List<XmlElement> packets = java.util.Collections.synchronizedList(new ArrayList<XmlElement>());

        Observed(RosterListener listener) {
            super(null, listener);
        }

        public void handlePacket(XmlElement packet) {
            packets.add(packet);
            // a message makes a RosterItem, which needs the emulator's fonts that this test runs without
            if (!(packet instanceof Message)) {
                super.handlePacket(packet);
            }
        }
    }

    @Test
    void xmppStreamBuildsTheStanzasFromTheSocket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Events events = new Events();
            Observed client = new Observed(events);
            StringBuilder header = new StringBuilder();
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    // The client's opening tag is the first thing it writes, so everything before
                    // the first '>' is that header, checked below.
                    for (int c = in.read(); c != -1 && c != '>'; c = in.read()) {
                        header.append((char) c);
                    }
                    OutputStream out = s.getOutputStream();
                    String end = "</stream:stream>";
                    // Everything before the end tag goes out first; the end tag follows separately
                    // below.
                    String stanzas = SERVER.substring(0, SERVER.lastIndexOf(end));
                    for (byte b : stanzas.getBytes("UTF-8")) { // byte by byte: umlauts split between reads
                        out.write(b);
                        out.flush();
                    }
                    // the end comes straight to the client, so it waits for the stanzas to be handled
                    for (int i = 0; i < 100 && client.packets.size() < 3; i++) {
                        Thread.sleep(50);
                    }
                    Thread.sleep(200);
                    out.write(SERVER.substring(SERVER.lastIndexOf(end)).getBytes("UTF-8"));
                    out.flush();
                    // Shutting down output gives the client end of input; the read then blocks
                    // until the client closes its side.
                    s.shutdownOutput();
                    in.read();
                } catch (IOException | InterruptedException e) {
                    // Failures go into header so the startsWith check below shows them.
                    header.append(" peer failed: " + e);
                }
            });
            peer.start();
            // Building XmppStream opens the connection to the peer and starts reading; the test
            // then only waits for the reported end.
            new XmppStream(new AppController("127.0.0.1", server.getLocalPort(), ""), client);
            assertTrue(events.ended.await(10, TimeUnit.SECONDS), "the end of the stream was reported");
            peer.join(5000);
            // the end is reported straight away, the stanzas through the dispatcher's queue
            for (int i = 0; i < 100 && client.packets.size() < 3; i++) {
                Thread.sleep(50);
            }

            String sent = header.toString();
            assertTrue(sent.startsWith("<stream:stream "), sent);
            assertTrue(sent.contains(" to='im.example'") && sent.contains(" xmlns='jabber:client'")
                    && sent.contains(" xmlns:stream='http://etherx.jabber.org/streams'")
                    && sent.contains(" version='1.0'"), sent);

            // Exactly three stanzas: the stream header, the features and the message; the message
            // after the end never arrives.
            assertEquals(3, client.packets.size(), client.packets.toString());
            assertEquals("stream:stream", client.packets.get(0).getName());
            assertEquals("s1", client.packets.get(0).getAttribute("id"));
            assertTrue(AppController.isStreamFeatures(client.packets.get(1)));
            assertEquals("PLAIN", AppController.getMechanisms(client.packets.get(1))[0]);
            Message message = (Message) client.packets.get(2);
            assertEquals("jürgen@im.example/Quabedor", message.getFrom());
            assertEquals("a&b", message.getAttribute("id"));
            assertEquals("Grüße & <Küsse> ä\uD83D\uDE00 \"'<raw&>", message.getBody());
            assertEquals(1, message.getChildrenNamed("active").size());
            // toString escapes again, including quotes and apostrophes, and the former CDATA
            // content is written as escaped text.
            assertTrue(message.toString().contains(
                    "<body>Grüße &amp; &lt;Küsse&gt; ä\uD83D\uDE00 &quot;&apos;&lt;raw&amp;&gt;</body>"),
                    message.toString());
            // features mark the client connected; the server's </stream:stream> is a clean end
            assertEquals(java.util.Arrays.asList("connected", "ended clean=true"), events.events);
        }
    }
}
