// Stand-in for the product's own services: the buzz service. It replaces the product's server-side
// buzz: a user asks it to buzz a contact; it checks the contact's "allowbuzz" preference (stored by
// Preferences) and either refuses (error: response 1, code 5 "does not accept buzzes") or delivers
// the buzz message to the contact and answers the caller with a result.
// Wire: <iq type='set' to='services.im.example'><buzz xmlns='quabedor:buzz' to='b@im.example' type='chat|message'>label</buzz></iq>
//   (a group's buzz: to='b@im.example c@im.example'; refused only when none of them allows buzzes)
//   to the contact: <message to='b@im.example'><body>label</body>
//     <x xmlns='http://quabedor.com/protocol/buzz' from='a@im.example' type='chat'/></message>
//   refused: <iq type='error'><buzz xmlns='quabedor:buzz' response='1' …/><error type='cancel' code='5'>…</error></iq>
package standin;

final class Buzz {
    static final String NS = "quabedor:buzz";

    void register(Component c) {
        c.on(NS, Buzz::handle);
    }

    private static void handle(Component c, Stanza s) {
        if (!s.name.equals("iq") || !"set".equals(s.attr("type"))) return;
        Stanza q = s.childNs(NS);
        String from = Component.bare(s.attr("from"));
        // a group's buzz names its members, separated by spaces: those who allow buzzes get it
        java.util.List<String> allowed = new java.util.ArrayList<>();
        for (String to : (q.attr("to") == null ? "" : q.attr("to")).trim().split("\\s+")) {
            if (!to.isEmpty() && "true".equalsIgnoreCase(Preferences.get(Component.bare(to), "allowbuzz"))) {
                allowed.add(Component.bare(to));
            }
        }
        if (allowed.isEmpty()) {
            Log.info("buzz from " + from + " to " + q.attr("to") + " refused: buzz not allowed");
            q.attr("response", "1");
            Stanza e = Component.error(s, "cancel", "not-allowed");
            e.child("error").attr("code", "5");
            c.send(e);
            return;
        }
        for (String to : allowed) {
            Log.info("buzz from " + from + " to " + to + " (" + q.attr("type") + "): " + q.text());
            Stanza m = new Stanza("message").attr("to", to).add("body", q.text());
            m.add(new Stanza("x", "http://quabedor.com/protocol/buzz").attr("from", from).attr("type", q.attr("type")));
            c.send(m);
        }
        Stanza r = Component.result(s);
        r.add(q);
        c.send(r);
    }
}
