// Stand-in for the product's own services: its notification service. It replaces the product's
// server-side notices: when something happens for a user (a file or a voice message stored for them,
// a request, an alert) it pushes a notice to that user through the component, keeps it until the
// client acknowledges or discards it, and answers those acknowledgements. Alerts can be sent from
// outside with POST /alert (form fields to=<jid>, text=<text>, optional kind=file|voice|…, from=<jid>) on the HTTP front (a bare JID gets a message, kept
// offline by Prosody; a full JID with its resource gets the server notification IQ).
// Wire (read by the client's AppController.isAlert/isNotification):
//   <message to='u@im.example' id='n1'><body>text</body>
//     <notice xmlns='quabedor:notice' kind='file|voice|request|alert' id='n1' from='sender@im.example' …fields/>
//   </message>
//   <iq type='set' to='u@im.example/res'><notice xmlns='quabedor:notice' kind='alert' id='n2'>text</notice></iq>
//   client: <iq type='set' to='services.im.example'><ack|discard xmlns='quabedor:notice' id='n1'/></iq>
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class Notices {
    static final String NS = "quabedor:notice";
    private static final AtomicInteger ids = new AtomicInteger();
    /** Notices sent and not yet acknowledged or discarded: id -> bare JID of the user. */
    private static final Map<String, String> pending = new ConcurrentHashMap<>();
    private static volatile Component services;

    void register(Component c, HttpFront http) {
        services = c;
        c.on(NS, Notices::handle);
        http.route("/alert", Notices::alert);
    }

    /**
     * Pushes a notice of the given kind (file, voice, request, alert…) to the user `to`; fields become
     * attributes of the notice (from, name, title, ref, size…), text its body. Returns the notice id.
     */
    static String push(String to, String kind, String text, Map<String, String> fields) {
        Component c = services;
        String id = "n" + ids.incrementAndGet();
        Stanza notice = new Stanza("notice", NS).attr("kind", kind).attr("id", id);
        if (fields != null) for (Map.Entry<String, String> f : fields.entrySet()) notice.attr(f.getKey(), f.getValue());
        Stanza s;
        if (to.indexOf('/') > 0) {
            s = new Stanza("iq").attr("type", "set").attr("id", id).attr("to", to);
            notice.text(text);
        } else {
            s = new Stanza("message").attr("to", to).attr("id", id).add("body", text);
        }
        s.add(notice);
        pending.put(id, Component.bare(to).toLowerCase());
        Log.info("notice " + id + " (" + kind + ") to " + to + ": " + text);
        if (c == null) {
            Log.info("notice " + id + ": component not started, dropped");
        } else {
            c.send(s);
        }
        return id;
    }

    /** Acknowledgement or discard of a notice by its user; another user's or an unknown id is refused. */
    private static void handle(Component c, Stanza s) {
        if (!s.name.equals("iq")) return;
        Stanza q = s.childNs(NS);
        String id = q.attr("id");
        String user = Component.bare(s.attr("from")).toLowerCase();
        if (!"set".equals(s.attr("type")) || id == null || !user.equals(pending.get(id))) {
            c.send(Component.error(s, "cancel", "item-not-found"));
            return;
        }
        pending.remove(id);
        Log.info("notice " + id + " " + q.name + " by " + user);
        c.send(Component.result(s));
    }

    private static void alert(HttpExchange ex, String rest) throws IOException {
        if (!HttpFront.isPost(ex)) return;
        Map<String, String> f = HttpFront.form(ex);
        String to = f.getOrDefault("to", "").trim();
        String text = f.getOrDefault("text", "").trim();
        if (to.indexOf('@') <= 0 || text.isEmpty()) {
            HttpFront.reply(ex, 400, "text/plain; charset=UTF-8", "to and text needed\n".getBytes());
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("title", f.get("title")); // null is left out of the notice
        fields.put("from", f.get("from"));
        HttpFront.text(ex, push(to, f.getOrDefault("kind", "alert"), text, fields) + "\n");
    }
}
