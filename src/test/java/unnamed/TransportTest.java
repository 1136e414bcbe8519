/*
 * Opens a live connection with QuabedorClient for connection type 1 (socket) or 2 (BOSH) and
 * checks the first packets it records. Each test first waits on the Connected latch, and only then
 * reads client.packets. It requires the stream features among those packets, with PLAIN offered as
 * a mechanism. After disconnecting it checks that "connected" is the only event the listener
 * recorded.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Both transports against the running Prosody (stubs/services.sh start): they reach the stream features. */
class TransportTest {

    /**
     * Adds a one-shot latch to the recorded events so that open can block until the stream has
     * opened; super is called first so the base class still handles the callback.
     */
    static class Connected extends StreamParserTest.Events {
        final CountDownLatch connected = new CountDownLatch(1);

        public void onStreamOpened() {
            super.onStreamOpened();
            connected.countDown();
        }
    }

    private static StreamParserTest.Observed open(int connectionType, Connected events) throws Exception {
        StreamParserTest.Observed client = new StreamParserTest.Observed(events);
        client.setConnectionType(connectionType);
        QuabedorClient.openConnection(client);
        // If the latch is not released within 10 seconds, the failure message lists the packets
        // received so far, which shows how far the exchange got.
        assertTrue(events.connected.await(10, TimeUnit.SECONDS), "connected; packets: " + client.packets);
        return client;
    }

    private static String[] mechanisms(XmlElement features) {
        String[] names = AppController.getMechanisms(features);
        // A null mechanism list fails here, and the message prints the whole features element.
        assertNotNull(names, features.toString());
        return names;
    }

    @Test
    void socketReachesTheStreamFeatures() throws Exception {
        Connected events = new Connected();
        StreamParserTest.Observed client = open(1, events);
        // o.im.example:5222 answers with its header, then the features
        assertEquals("stream:stream", client.packets.get(0).getName());
        XmlElement features = client.packets.get(1);
        assertTrue(AppController.isStreamFeatures(features));
        assertTrue(Arrays.asList(mechanisms(features)).contains("PLAIN"));
        client.disconnect();
        // After disconnect, the listener must have seen exactly one event, so the disconnect may
        // not add any further event to the list.
        assertEquals(Arrays.asList("connected"), events.events);
    }

    @Test
    void boshSessionReachesTheStreamFeatures() throws Exception {
        Connected events = new Connected();
        StreamParserTest.Observed client = open(2, events);
        // bosh.im.example/http-bind/: the features, then the session's <body>, which marks it connected
        XmlElement features = client.packets.get(0);
        assertTrue(AppController.isStreamFeatures(features), client.packets.toString());
        assertTrue(Arrays.asList(mechanisms(features)).contains("PLAIN"));
        XmlElement session = client.packets.get(1);
        assertTrue(AppController.isSessionEstablished(session), session.toString());
        // Exactly two packets are expected over BOSH, while the socket test above does not check
        // its packet count.
        assertEquals(2, client.packets.size());
        client.disconnect();
        assertEquals(Arrays.asList("connected"), events.events);
    }
}
