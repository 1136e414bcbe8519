// Stand-in for the product's own services: the group conversation service. It replaces the product's
// server side of group chats (a group conversation is a room <id>@conference.<domain> that its maker
// opens): it keeps each group's members, the maker first; a member's request adds contacts to the group
// and sends each new one an invitation in the group's name (from <id>@services.<domain>, as a MUC
// invitation naming who invites), upon which the invitee's client joins the room; it answers with the
// group's members. A request about a group by someone not in it is refused.
// Wire: <iq type='set' id='NGroup' to='services.im.example'><group xmlns='quabedor:groupchat' id='ann1'>
//         <member jid='bob@im.example'/>…</group></iq> → <group xmlns='quabedor:groupchat' id='ann1'><member jid=…/>…</group>
//   to bob: <message from='ann1@services.im.example' to='bob@im.example'>
//             <x xmlns='http://jabber.org/protocol/muc#user'><invite from='ann@im.example/res'/></x></message>
package standin;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class GroupChats {
    static final String NS = "quabedor:groupchat";
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();

    void register(Component c) {
        c.on(NS, this::handle);
    }

    private void handle(Component c, Stanza s) {
        if (!s.name.equals("iq") || !"set".equals(s.attr("type"))) return;
        Stanza q = s.childNs(NS);
        String from = Component.bare(s.attr("from")), id = q.attr("id");
        Set<String> members;
        synchronized (groups) {
            members = groups.computeIfAbsent(id, k -> new LinkedHashSet<>(Set.of(from)));
            if (!members.contains(from)) {
                Log.info("group " + id + ": " + from + " is not a member");
                c.send(Component.error(s, "cancel", "not-allowed"));
                return;
            }
        }
        for (Stanza m : q.all("member")) {
            String jid = Component.bare(m.attr("jid"));
            if (!members.add(jid)) continue;
            Log.info("group " + id + ": " + from + " invites " + jid);
            Stanza invite = new Stanza("message").attr("from", id + "@" + c.domain).attr("to", jid);
            invite.add(new Stanza("x", "http://jabber.org/protocol/muc#user")).add(new Stanza("invite").attr("from", s.attr("from")));
            c.send(invite);
        }
        Stanza r = Component.result(s);
        Stanza list = r.add(new Stanza("group", NS)).attr("id", id);
        for (String jid : members) list.add(new Stanza("member").attr("jid", jid));
        c.send(r);
    }
}
