package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

/**
 * Represents the shared xmpp stream. Writes outgoing elements and builds
 * incoming elements from the parser callbacks.
 */
public class XmppStream implements StreamListener, Runnable {


    private AppController parser;
    private OutputStream outputStream;
    private OutputStreamWriter utf8Writer;
    private InputStream inputStream;
    private MessageDispatcher dispatcher = new MessageDispatcher();
    private XmlElement currentElement;
    private boolean dropNext;
    private boolean finished;
    private QuabedorClient client;
    private AppController socket;

    /**
     * start the stream by sending the xmpp open stream marker
     *
     * @throws IOException
     */
    public void startStream() throws IOException {
        sendElement(AppController.createStreamHeader());
    }

    public void dropNextElement() {
        dropNext = true;
    }

    public void setPacketListener(QuabedorClient client) {
        dispatcher.setListener(client);
    }

    public void onText(String text) {
        if (currentElement != null) {
            currentElement.appendText(text);
        }
    }

    public void onEnd() {
        if (parser != null) {
            parser.stop();
        }
        finished = true;
    }

    public void onEndTag(String name) {
        if (currentElement != null) {
            XmlElement parent = currentElement.getParent();
            if (parent == null) {
                if (!dropNext) {
                    dispatcher.enqueue(currentElement);
                }
                dropNext = false;
                currentElement = null;
            } else {
                parent.addChild(currentElement);
            }
            currentElement = parent;
        }
    }

    /**
     * An xml opening element has been received, creates a new Jabber xml
     * representation and nests it in the current xml
     *
     * @param name       element name
     * @param attributes element attributes
     */
    public void onStartTag(String name, Hashtable attributes) {
        if (name.equals("iq")) {
            currentElement = new IqStanza(currentElement, attributes);
        } else if (name.equals("presence")) {
            currentElement = new PresenceStanza(currentElement, attributes);
        } else if (name.equals("message")) {
            currentElement = new Message(currentElement, attributes);
        } else if (name.equals("stream:stream")) {
            // the stream header is dispatched on its own and never nested
            dispatcher.enqueue(new XmlElement(name, null, attributes));
        } else {
            currentElement = new XmlElement(name, currentElement, attributes);
        }
    }

    public void send(String out) throws IOException {
        if (utf8Writer != null) {
            utf8Writer.write(out);
            utf8Writer.flush();
        } else {
            outputStream.write(out.getBytes());
        }
        if (client != null) client.reportSent(out.getBytes().length);
    }

    public void sendElement(XmlElement xmlElement) throws IOException {
        if (utf8Writer == null) {
            byte[] bytes = xmlElement.toBytes();
            outputStream.write(bytes);
            outputStream.flush();
            if (client != null) client.reportSent(bytes.length);
        } else {
            send(xmlElement.toString());
        }
    }

    public XmppStream(AppController socket, QuabedorClient client) throws IOException {
        this.client = client;
        setPacketListener(client);
        outputStream = socket.getOutputStream();
        inputStream = socket.getInputStream();
        this.socket = socket;
        if (AppController.isUtf8Supported()) {
            utf8Writer = new OutputStreamWriter(outputStream, "UTF-8");
        }
        startStream();

        parser = new AppController(this);
        new Thread(this).start();
    }

    public void run() {
        try {
            // the stream is UTF-8, so it is read as such, not in the platform charset (US-ASCII under
            // a POSIX locale, where umlauts are lost); AppController.isUtf8() is false.
            InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
            parser.parse(in);
            in.close();
            inputStream.close();

            if (!finished) dispatcher.forwardException(null);
        } catch (OutOfMemoryError o) {
            AppController.onOutOfMemory();
        } catch (Exception t) {
            dispatcher.forwardException(t); // error handling
        }
    }

    /**
     * Closes the xmpp connection.
     */
    public void close() {
        //end the session
        try {
            send("</stream:stream>");
        } catch (IOException e) {
            // the connection dropped already: it is closed all the same
        }
        try {
            parser.stop();
            if (utf8Writer != null) utf8Writer.close();
            outputStream.close();
            inputStream.close();
            socket.closeConnection();
        } catch (IOException e) {
        }

    }
}
