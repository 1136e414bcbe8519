/*
 * Posts one BOSH <body> to the connection manager over HTTP and parses the reply into an element
 * tree. The parser calls back onStartTag, onText and onEndTag, which grow the tree under current
 * and keep the finished root in answer. run reports that root, or the exception that stopped it,
 * to the transport through boshAnswer, tagged with rid.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP request of a BOSH session (XEP-0124): posts a <body> to the connection manager, reads
 * the answer's <body> with the stream parser, building stanzas as XmppStream does, and hands the
 * body (or the exception) back to its transport, which handles the answers in rid order.
 */
class BoshRequest implements Runnable, StreamListener {
    private final AppController transport;
    private final String url;
    private final long rid;
    private final String body;
    private XmlElement current;
    private XmlElement answer;

    BoshRequest(AppController transport, String url, long rid, String body) {
        this.transport = transport;
        this.url = url;
        this.rid = rid;
        this.body = body;
    }

    public void run() {
        Object result;
        try {
            result = post();
        } catch (Exception e) {
            result = e;
        }
        // Exceptions are passed on as the result rather than thrown, so the transport also learns
        // of a failed request under its rid.
        transport.boshAnswer(rid, result);
    }

    private XmlElement post() throws IOException {
        byte[] data = body.getBytes("UTF-8");
        HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(data.length));
            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.close();
            // This is reported once the body is written, before the status is read, so it counts
            // even when the reply then fails.
            transport.boshSent(data.length);
            int status = connection.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = new CountingInputStream(connection.openInputStream());
            try {
                // The callbacks fill answer while the connection is still open; the finally blocks
                // close the stream and then the connection.
                new AppController(this).parse(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } finally {
            connection.close();
        }
        // An empty reply, or one whose root is not <body>, fails like a status other than 200.
        if (answer == null || !"body".equals(answer.getName())) {
            throw new IOException("no <body> in the answer");
        }
        return answer;
    }

    /**
     * The new element keeps current as its parent and stays current until its end tag.
     */
    public void onStartTag(String name, Hashtable attributes) {
        if (name.equals("iq")) {
            current = new IqStanza(current, attributes);
        } else if (name.equals("presence")) {
            current = new PresenceStanza(current, attributes);
        } else if (name.equals("message")) {
            current = new Message(current, attributes);
        } else {
            current = new XmlElement(name, current, attributes);
        }
    }

    public void onText(String text) {
        if (current != null) {
            current.appendText(text);
        }
    }

    public void onEndTag(String name) {
        if (current != null) {
            XmlElement parent = current.getParent();
            if (parent == null) {
                // The element that closes with no parent becomes the answer.
                answer = current;
            } else {
                parent.addChild(current);
            }
            current = parent;
        }
    }

    /**
     * This does nothing, so every element is kept.
     */
    public void dropNextElement() {
    }
}
