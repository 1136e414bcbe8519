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


    private AppController session;
    private OutputStream outputStream;
    private OutputStreamWriter utf8Writer;
    private InputStream inputStream;
    private MessageDispatcher dispatcher = new MessageDispatcher();
    private XmlElement currentElement;
    private boolean endingStream;
    private boolean finished;
    private QuabedorClient listener;
    private AppController owner;

    /**
     * start the stream by sending the xmpp open stream marker
     *
     * @throws IOException
     */
    public void startStream() throws IOException {
        sendElement(AppController.createStreamHeader());
    }

    public void onConnected() {
        endingStream = true;
    }

    public void addListener(QuabedorClient progressListener) {
        dispatcher.setListener(progressListener);
    }

    public void onError(String errorText) {
        if (currentElement != null) {
            currentElement.appendText(errorText);
        }
    }

    public void onEnd() {
        if (session != null) {
            session.stop();
        }
        finished = true;
    }

    public void onMessage(String message) {
        if (currentElement != null) {
            XmlElement parent = currentElement.getParent();
            if (parent == null) {
                if (!endingStream) {
                    dispatcher.enqueue(currentElement);
                }
                endingStream = false;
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
    public void onElement(String name, Hashtable attributes) {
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
        if (listener != null) listener.reportSent(out.getBytes().length);
    }

    public void sendElement(XmlElement xmlElement) throws IOException {
        if (utf8Writer == null) {
            byte[] bytes = xmlElement.toBytes();
            outputStream.write(bytes);
            outputStream.flush();
            if (listener != null) listener.reportSent(bytes.length);
        } else {
            send(xmlElement.toString());
        }
    }

    public XmppStream(AppController currentMidlet, QuabedorClient progressBar) throws IOException {
        listener = progressBar;
        addListener(progressBar);
        outputStream = currentMidlet.getOutputStream();
        inputStream = currentMidlet.getInputStream();
        owner = currentMidlet;
        if (AppController.isUtf8Supported()) {
            utf8Writer = new OutputStreamWriter(outputStream, "UTF-8");
        }
        startStream();

        session = new AppController(this);
        new Thread(this).start();
    }

    public void run() {
        try {
            // the stream is UTF-8, so it is read as such, not in the platform charset (US-ASCII under
            // a POSIX locale, where umlauts are lost); AppController.isUtf8() is false.
            InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
            session.parse(in);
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
            session.stop();
            if (utf8Writer != null) utf8Writer.close();
            outputStream.close();
            inputStream.close();
            owner.closeConnection();
        } catch (IOException e) {
        }

    }
}
