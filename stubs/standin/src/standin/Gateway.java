// Stand-in for the product's own services: the gateways (XEP-0100 transports) to other IM networks,
// one XEP-0114 component <net>.im.example per network. It replaces the product's transports: it
// answers in-band registration (XEP-0077: the form, register with the user name and password of the
// other network, remove) and keeps the registrations; after registering it asks the user for a
// presence subscription and comes online, as a gateway does, and on removal it unsubscribes and goes
// offline. Contacts of the other network are user%host@<net>.im.example: a subscription request to
// one is recorded (log) and approved by the contact, as the other network would for its user. What a
// network checks of a user name (blank, gtalk without '@', icq not a number) is refused with
// not-acceptable (legacy code 406).
package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Gateway {
    static final String NS = "jabber:iq:register";
    private final String net;
    /** Registrations: bare JID of the user -> {user name, password} on the other network. */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** Contacts each user has subscribed to through this gateway. */
    private final Map<String, Set<String>> contacts = new ConcurrentHashMap<>();

    private Gateway(String net) {
        this.net = net;
    }

    /** One gateway component per network, started. */
    static void startAll(String host, int port, String domain, String secret, String... nets) {
        for (String net : nets) {
            Gateway g = new Gateway(net);
            Component c = new Component(host, port, net + "." + domain, secret);
            c.on(NS, g::register).on("presence", g::presence);
            c.start();
        }
    }

    private void register(Component c, Stanza iq) {
        String user = Component.bare(iq.attr("from"));
        Stanza q = iq.childNs(NS);
        Stanza r = Component.result(iq);
        if ("get".equals(iq.attr("type"))) {
            Stanza a = r.add(new Stanza("query", NS));
            String[] acc = accounts.get(user);
            a.add("instructions", "Enter your user name and password of " + net + ".");
            if (acc != null) a.add(new Stanza("registered"));
            a.add(new Stanza("username")).text(acc == null ? null : acc[0]);
            a.add(new Stanza("password"));
            c.send(r);
            return;
        }
        if (q.child("remove") != null) {
            accounts.remove(user);
            contacts.remove(user);
            Log.info(net + " gateway: " + user + " unregistered");
            c.send(r);
            c.send(new Stanza("presence").attr("to", user).attr("type", "unsubscribe"));
            c.send(new Stanza("presence").attr("to", user).attr("type", "unsubscribed"));
            c.send(new Stanza("presence").attr("to", user).attr("type", "unavailable"));
            return;
        }
        String name = q.childText("username") == null ? "" : q.childText("username").trim();
        String password = q.childText("password") == null ? "" : q.childText("password");
        if (name.isEmpty() || password.isEmpty() || ("gtalk".equals(net) && name.indexOf('@') < 0)
                || ("icq".equals(net) && !name.matches("[0-9]+"))) {
            Stanza e = Component.error(iq, "modify", "not-acceptable");
            e.child("error").attr("code", "406");
            c.send(e);
            return;
        }
        accounts.put(user, new String[] {name, password});
        Log.info(net + " gateway: " + user + " registered as " + name + " (login to " + net + " recorded)");
        c.send(r);
        c.send(new Stanza("presence").attr("to", user).attr("type", "subscribe"));
    }

    private void presence(Component c, Stanza p) {
        String user = Component.bare(p.attr("from"));
        String to = Component.bare(p.attr("to"));
        String type = p.attr("type");
        boolean toGateway = to.indexOf('@') < 0;
        if (!accounts.containsKey(user)) {
            if ("subscribe".equals(type) || "probe".equals(type)) {
                c.send(new Stanza("presence").attr("from", to).attr("to", user).attr("type", "unsubscribed"));
            }
            return;
        }
        if ("subscribe".equals(type)) {
            if (!toGateway) {
                contacts.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(to);
                Log.info(net + " gateway: " + user + " asks " + to + " for authorization (approved by the contact)");
            }
            c.send(new Stanza("presence").attr("from", to).attr("to", user).attr("type", "subscribed"));
        } else if ("unsubscribe".equals(type) && !toGateway) {
            Set<String> set = contacts.get(user);
            if (set != null) set.remove(to);
            Log.info(net + " gateway: " + user + " removes " + to);
        } else if (toGateway && (type == null || "probe".equals(type) || "subscribed".equals(type))) {
            c.send(new Stanza("presence").attr("from", to).attr("to", user));
        }
    }
}
