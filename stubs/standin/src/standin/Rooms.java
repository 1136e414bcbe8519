// Stand-in for the product's own services: the chat room directory (namespace quabedor:rooms) over
// Prosody's MUC at conference.<domain>. A list request pages through the public rooms that Prosody
// reports (disco#items, and disco#info of each room for its occupants and password), filtered by
// name and, if asked, without the empty ones, by name (kind 0). An enter request answers kind 2 if the room
// exists, else kind 1 and keeps the name for the user; the password request then creates that room
// on the user's behalf (joins it, configures it persistent and public with the password by
// muc#owner, makes the user its owner, leaves) and answers kind 2; remove forgets the kept name.
// An occupants request (kind 3) lists the nicks in a room: the directory, owner of the rooms it made,
// asks the room for its occupants by role (muc#admin), as Prosody answers no occupants to disco#items.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class Rooms {
    static final String NS = "quabedor:rooms";
    private final String muc;
    private final Map<String, CompletableFuture<Stanza>> waiting = new ConcurrentHashMap<>();
    private final Map<String, String> newRooms = new ConcurrentHashMap<>(); // user -> room name kept by enter
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Component c;

    Rooms(String domain) {
        muc = "conference." + domain;
    }

    void register(Component c) {
        this.c = c;
        c.on(NS, (cc, s) -> worker.execute(() -> {
            try {
                cc.send(handle(s));
            } catch (Exception e) {
                Log.info("rooms: " + s + ": " + e);
                cc.send(Component.error(s, "wait", "internal-server-error"));
            }
        }));
        c.on("result", (cc, s) -> {
            CompletableFuture<Stanza> f = waiting.remove(s.attr("id"));
            if (f != null) f.complete(s);
        });
    }

    private Stanza handle(Stanza iq) throws Exception {
        String user = Component.bare(iq.attr("from"));
        Stanza q = iq.childNs(NS);
        Stanza r = Component.result(iq);
        Stanza a = r.add(new Stanza("query", NS));
        String room = q.attr("room") == null ? null : q.attr("room").toLowerCase();
        switch (q.attr("action")) {
        case "list": {
            String filter = q.attr("filter") == null ? "" : q.attr("filter").toLowerCase();
            boolean hideEmpty = "1".equals(q.attr("hideempty"));
            int max = Integer.parseInt(q.attr("max")), offset = Integer.parseInt(q.attr("offset"));
            List<Stanza> found = new ArrayList<>();
            Stanza items = ask("get", muc, new Stanza("query", "http://jabber.org/protocol/disco#items"));
            for (Stanza item : items.childNs("http://jabber.org/protocol/disco#items").all("item")) {
                String jid = item.attr("jid");
                String name = jid.substring(0, jid.indexOf('@'));
                if (!name.contains(filter)) continue;
                Stanza info = ask("get", jid, new Stanza("query", "http://jabber.org/protocol/disco#info")).childNs("http://jabber.org/protocol/disco#info");
                int users = Integer.parseInt(field(info, "muc#roominfo_occupants", "0"));
                if (hideEmpty && users == 0) continue;
                boolean locked = false;
                for (Stanza f : info.all("feature")) locked |= "muc_passwordprotected".equals(f.attr("var"));
                found.add(new Stanza("room").attr("name", name).attr("users", "" + users)
                        .attr("max", field(info, "muc#roominfo_maxusers", "0")).attr("locked", locked ? "1" : "0"));
            }
            found.sort((x, y) -> x.attr("name").compareTo(y.attr("name")));
            a.attr("kind", "0").attr("total", "" + found.size());
            for (int i = offset; i < found.size() && i < offset + max; i++) a.add(found.get(i));
            return r;
        }
        case "enter": {
            Stanza info = ask("get", room + "@" + muc, new Stanza("query", "http://jabber.org/protocol/disco#info"));
            if ("result".equals(info.attr("type"))) {
                a.attr("kind", "2").attr("room", room);
                return r;
            }
            newRooms.put(user, room);
            a.attr("kind", "1").attr("room", room);
            return r;
        }
        case "password": {
            if (!room.equals(newRooms.remove(user))) return Component.error(iq, "cancel", "not-allowed");
            String password = q.text();
            String self = "rooms@" + c.domain + "/" + room, occupant = room + "@" + muc + "/" + c.domain;
            Stanza join = new Stanza("presence").attr("from", self).attr("to", occupant);
            join.add(new Stanza("x", "http://jabber.org/protocol/muc"));
            c.send(join);
            Stanza x = new Stanza("x", "jabber:x:data").attr("type", "submit");
            x.add(formField("FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig"));
            x.add(formField("muc#roomconfig_persistentroom", "1"));
            x.add(formField("muc#roomconfig_publicroom", "1"));
            x.add(formField("muc#roomconfig_passwordprotectedroom", password.length() > 0 ? "1" : "0"));
            x.add(formField("muc#roomconfig_roomsecret", password));
            Stanza owner = new Stanza("query", "http://jabber.org/protocol/muc#owner");
            owner.add(x);
            Stanza done = askFrom(self, "set", room + "@" + muc, owner);
            Stanza admin = new Stanza("query", "http://jabber.org/protocol/muc#admin");
            admin.add(new Stanza("item").attr("affiliation", "owner").attr("jid", user));
            Stanza granted = askFrom(self, "set", room + "@" + muc, admin);
            c.send(new Stanza("presence").attr("from", self).attr("to", occupant).attr("type", "unavailable"));
            if (!"result".equals(done.attr("type")) || !"result".equals(granted.attr("type"))) {
                return Component.error(iq, "cancel", "not-allowed");
            }
            Log.info("rooms: " + user + " created " + room + (password.length() > 0 ? " with a password" : ""));
            a.attr("kind", "2").attr("room", room);
            return r;
        }
        case "occupants": {
            a.attr("kind", "3").attr("room", room);
            for (String role : new String[] {"moderator", "participant", "visitor"}) {
                Stanza admin = new Stanza("query", "http://jabber.org/protocol/muc#admin");
                admin.add(new Stanza("item").attr("role", role));
                Stanza list = askFrom("rooms@" + c.domain, "get", room + "@" + muc, admin);
                if (!"result".equals(list.attr("type"))) return Component.error(iq, "cancel", "not-allowed");
                for (Stanza item : list.childNs("http://jabber.org/protocol/muc#admin").all("item")) {
                    a.add(new Stanza("occupant").attr("nick", item.attr("nick")));
                }
            }
            return r;
        }
        case "remove":
            newRooms.remove(user);
            return r;
        default:
            return Component.error(iq, "modify", "bad-request");
        }
    }

    private static Stanza formField(String var, String value) {
        return new Stanza("field").attr("var", var).add("value", value);
    }

    private static String field(Stanza form, String var, String dflt) {
        Stanza x = form == null ? null : form.childNs("jabber:x:data");
        if (x != null) for (Stanza f : x.all("field")) if (var.equals(f.attr("var")) && f.childText("value") != null) return f.childText("value");
        return dflt;
    }

    private Stanza ask(String type, String to, Stanza query) throws Exception {
        return askFrom(c.domain, type, to, query);
    }

    /** Sends an IQ and waits for its answer (result or error). */
    private Stanza askFrom(String from, String type, String to, Stanza query) throws Exception {
        String id = c.nextId();
        CompletableFuture<Stanza> f = new CompletableFuture<>();
        waiting.put(id, f);
        Stanza iq = new Stanza("iq").attr("type", type).attr("id", id).attr("from", from).attr("to", to);
        iq.add(query);
        c.send(iq);
        return f.get(10, TimeUnit.SECONDS);
    }
}
