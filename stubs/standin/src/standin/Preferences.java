// Stand-in for the product's own services: the per-user preferences store (e.g. "allowbuzz").
// It replaces the product's server-side settings: a set stores the values the client sends for the
// sending user, a get returns the stored ones; both are answered with the user's stored values.
// Wire: <iq type='set|get' to='services.im.example'><query xmlns='quabedor:preferences'>
//         <pref name='allowbuzz'>True</pref></query></iq>
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Preferences {
    static final String NS = "quabedor:preferences";
    /** Bare JID (lower case) -> name -> value. */
    private static final Map<String, Map<String, String>> store = new ConcurrentHashMap<>();

    void register(Component c) {
        c.on(NS, Preferences::handle);
    }

    /** The stored value of the user's preference, or null. */
    static String get(String jid, String name) {
        Map<String, String> prefs = store.get(Component.bare(jid).toLowerCase());
        return prefs == null ? null : prefs.get(name);
    }

    private static void handle(Component c, Stanza s) {
        if (!s.name.equals("iq")) return;
        String user = Component.bare(s.attr("from")).toLowerCase();
        Map<String, String> prefs = store.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        if ("set".equals(s.attr("type"))) {
            for (Stanza p : s.childNs(NS).all("pref")) {
                if (p.attr("name") != null) prefs.put(p.attr("name"), p.text());
            }
            Log.info("preferences of " + user + ": " + prefs);
        }
        Stanza r = Component.result(s);
        Stanza q = r.add(new Stanza("query", NS));
        for (Map.Entry<String, String> p : prefs.entrySet()) q.add(new Stanza("pref").attr("name", p.getKey())).text(p.getValue());
        c.send(r);
    }
}
