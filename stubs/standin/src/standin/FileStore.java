// Stand-in for the product's own services: its file service. It replaces the server that takes
// files, photos and voice messages offered to contacts and own pictures (avatars), uploaded in
// parts, keeps them per recipient, tells each recipient (a notice of Notices), and serves each
// user's stored files: typed lists, download (over the HTTP front, /files/<user>/<id>), forward to
// other contacts, delete. Everything is kept in memory.
// Wire (namespace quabedor:files, IQs to services.im.example), built and read by AppController:
//   offer kind='saf|voice|avatar' name size request [duration] <to jid/>… [<caption/>] -> <session request/>
//   upload kind request -> <ready request upload/>;  part kind upload no (Base64) -> <progress upload no/>
//   finish kind upload -> <complete upload/>;  list type='all|voicemessage|audio|video|image' -> <list><file …/></list>
//   download id -> <download id path/>;  delete id -> <deleted id/>;  forward id <to jid/>… -> <forwarded id/>
//   remove kind='avatar' -> result (the own picture is forgotten)
//   voice id -> result, then the voice message as an in-band bytestream (XEP-0047) to the client:
//     iq set <open block-size sid/>, <data seq sid>Base64</data>…, <close sid/>, each after the client's
//     answer to the one before (ids vm<n>-<i>); an error answer ends the stream.
//   errors: <error type='cancel' code='1|10'> with a condition and <text>.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class FileStore {
    static final String NS = "quabedor:files";

    /** A stored file (or voice message) in one user's store. */
    static final class StoredFile {
        String id, name, type, from, caption;
        int seconds;
        byte[] data;
    }

    /** An offer and its upload: user + "/" + request id -> upload. */
    private static final class Upload {
        String kind, name, caption, user;
        long size;
        int seconds, nextPart;
        List<String> to = new ArrayList<>();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean ready;
    }

    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** Bare JID -> its stored files, in arrival order. */
    static final Map<String, Map<String, StoredFile>> stores = new ConcurrentHashMap<>();
    /** Bare JID -> its own picture. */
    static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

    void register(Component c, HttpFront http) {
        c.on(NS, FileStore::handle);
        c.on("result:vm", (cc, s) -> {
            String id = s.attr("id");
            CompletableFuture<Stanza> f = answers.remove(id.substring(0, id.indexOf('-')));
            if (f != null) f.complete(s);
        });
        http.route("/files/", FileStore::serve);
    }

    static Map<String, StoredFile> store(String user) {
        return stores.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private static void handle(Component c, Stanza s) throws Exception {
        if (!s.name.equals("iq")) return;
        Stanza q = s.childNs(NS);
        String user = Component.bare(s.attr("from")).toLowerCase();
        Stanza r = Component.result(s);
        switch (q.name) {
        case "offer": {
            Upload u = new Upload();
            u.kind = q.attr("kind");
            u.name = q.attr("name");
            u.size = Long.parseLong(q.attr("size"));
            u.user = user;
            u.caption = q.childText("caption");
            u.seconds = q.attr("duration") == null ? 0 : (int) (Long.parseLong(q.attr("duration")) / 1000);
            for (Stanza t : q.all("to")) u.to.add(Component.bare(t.attr("jid")).toLowerCase());
            if (u.name == null || u.name.isEmpty() || (!u.kind.equals("avatar") && u.to.isEmpty())) {
                c.send(error(s, "bad-request", 1, "No file name or no recipient."));
                return;
            }
            uploads.put(user + "/" + q.attr("request"), u);
            r.add(new Stanza("session", NS).attr("request", q.attr("request")));
            break;
        }
        case "upload": {
            Upload u = uploads.get(user + "/" + q.attr("request"));
            if (u == null) {
                c.send(error(s, "item-not-found", 1, "No such offer."));
                return;
            }
            u.ready = true;
            r.add(new Stanza("ready", NS).attr("request", q.attr("request")).attr("upload", q.attr("request")));
            break;
        }
        case "part": {
            Upload u = uploads.get(user + "/" + q.attr("upload"));
            int no = Integer.parseInt(q.attr("no"));
            if (u == null || !u.ready || no != u.nextPart) {
                c.send(error(s, "unexpected-request", 1, "Part out of order."));
                return;
            }
            u.data.write(Base64.getDecoder().decode(q.text().trim()));
            u.nextPart++;
            r.add(new Stanza("progress", NS).attr("upload", q.attr("upload")).attr("no", q.attr("no")));
            break;
        }
        case "finish": {
            Upload u = uploads.remove(user + "/" + q.attr("upload"));
            if (u == null || u.data.size() != u.size) {
                c.send(error(s, "not-acceptable", 1, "The file did not arrive whole."));
                return;
            }
            if (u.kind.equals("avatar")) {
                avatars.put(user, u.data.toByteArray());
                Log.info("files: avatar of " + user + " (" + u.size + " bytes)");
            } else {
                for (String to : u.to) {
                    StoredFile f = new StoredFile();
                    f.id = unique(store(to), u.name);
                    f.name = u.name;
                    f.type = u.kind.equals("voice") ? "voicemessage" : typeOf(u.name);
                    f.from = user;
                    f.caption = u.caption;
                    f.seconds = u.seconds;
                    f.data = u.data.toByteArray();
                    store(to).put(f.id, f);
                    tell(to, f);
                }
            }
            r.add(new Stanza("complete", NS).attr("upload", q.attr("upload")));
            break;
        }
        case "list": {
            String type = q.attr("type");
            Stanza list = new Stanza("list", NS).attr("type", type);
            for (StoredFile f : store(user).values()) {
                if (type == null || type.equals("all") || type.equals(f.type)) list.add(describe(f));
            }
            r.add(list);
            break;
        }
        case "download": {
            StoredFile f = store(user).get(q.attr("id"));
            if (f == null) {
                c.send(error(s, "item-not-found", 10, "The file is no longer on the server."));
                return;
            }
            r.add(new Stanza("download", NS).attr("id", f.id).attr("name", f.name)
                    .attr("path", "http://" + c.domain + "/files/" + user + "/" + f.id));
            break;
        }
        case "voice": {
            StoredFile f = store(user).get(q.attr("id"));
            if (f == null) {
                c.send(error(s, "item-not-found", 10, "The file is no longer on the server."));
                return;
            }
            c.send(r);
            new Thread(() -> stream(c, s.attr("from"), f.data)).start();
            return;
        }
        case "delete": {
            if (store(user).remove(q.attr("id")) == null) {
                c.send(error(s, "item-not-found", 10, "The file is no longer on the server."));
                return;
            }
            r.add(new Stanza("deleted", NS).attr("id", q.attr("id")));
            break;
        }
        case "remove": {
            avatars.remove(user);
            Log.info("files: avatar of " + user + " removed");
            break;
        }
        case "forward": {
            StoredFile f = store(user).get(q.attr("id"));
            if (f == null) {
                c.send(error(s, "item-not-found", 10, "The file is no longer on the server."));
                return;
            }
            for (Stanza t : q.all("to")) {
                String to = Component.bare(t.attr("jid")).toLowerCase();
                StoredFile copy = new StoredFile();
                copy.id = unique(store(to), f.name);
                copy.name = f.name;
                copy.type = f.type;
                copy.from = user;
                copy.caption = f.caption;
                copy.seconds = f.seconds;
                copy.data = f.data;
                store(to).put(copy.id, copy);
                tell(to, copy);
            }
            r.add(new Stanza("forwarded", NS).attr("id", f.id));
            break;
        }
        default:
            c.send(Component.error(s, "cancel", "feature-not-implemented"));
            return;
        }
        c.send(r);
    }

    static final String IBB = "http://jabber.org/protocol/ibb";
    private static final int BLOCK = 4096;
    private static final AtomicInteger streams = new AtomicInteger();
    /** The stream packet sent and not yet answered: stream id -> the client's answer (a refusal of any packet ends it). */
    private static final Map<String, CompletableFuture<Stanza>> answers = new ConcurrentHashMap<>();

    /** Sends the bytes to the full JID `to` as an in-band bytestream, each packet after the answer to the one before. */
    private static void stream(Component c, String to, byte[] data) {
        String sid = "vm" + streams.incrementAndGet();
        List<Stanza> packets = new ArrayList<>();
        packets.add(new Stanza("open", IBB).attr("block-size", "" + BLOCK).attr("sid", sid).attr("stanza", "iq"));
        for (int i = 0, seq = 0; i < data.length; i += BLOCK, seq++) {
            byte[] block = java.util.Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK));
            packets.add(new Stanza("data", IBB).attr("seq", "" + seq).attr("sid", sid).text(Base64.getEncoder().encodeToString(block)));
        }
        packets.add(new Stanza("close", IBB).attr("sid", sid));
        for (int i = 0; i < packets.size(); i++) {
            String id = sid + "-" + i;
            CompletableFuture<Stanza> answer = new CompletableFuture<>();
            answers.put(sid, answer);
            Stanza iq = new Stanza("iq").attr("type", "set").attr("id", id).attr("to", to);
            iq.add(packets.get(i));
            c.send(iq);
            try {
                if (!"result".equals(answer.get(30, TimeUnit.SECONDS).attr("type"))) {
                    Log.info("files: stream " + sid + " to " + to + " refused at " + id);
                    return;
                }
            } catch (Exception e) {
                answers.remove(sid);
                Log.info("files: stream " + sid + " to " + to + ": no answer to " + id);
                return;
            }
        }
        Log.info("files: stream " + sid + " to " + to + " sent (" + data.length + " bytes)");
    }

    /** The client names a stored file by its id: the file name, made unique in the store ("a.png", "a-2.png"). */
    static String unique(Map<String, StoredFile> store, String name) {
        String id = name;
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        for (int n = 2; store.containsKey(id); n++) id = name.substring(0, dot) + "-" + n + name.substring(dot);
        return id;
    }

    static Stanza describe(StoredFile f) {
        Stanza e = new Stanza("file").attr("id", f.id).attr("name", f.name).attr("size", Integer.toString(f.data.length))
                .attr("type", f.type).attr("from", f.from).attr("fromname", f.from.substring(0, f.from.indexOf('@')))
                .attr("seconds", Integer.toString(f.seconds));
        if (f.caption != null) e.attr("caption", f.caption);
        return e;
    }

    /** The recipient's notice: a file or a voice message is waiting in the store. */
    private static void tell(String to, StoredFile f) {
        Map<String, String> fields = new LinkedHashMap<>(describe(f).attrs); // the file as the list describes it
        fields.remove("id");
        fields.put("ref", f.id);
        boolean voice = f.type.equals("voicemessage");
        Notices.push(to, voice ? "voice" : "file", (voice ? "Voice message from " : "File from ") + f.from + ": " + f.name, fields);
    }

    static String typeOf(String name) {
        String n = name.toLowerCase();
        String ext = n.substring(n.lastIndexOf('.') + 1);
        switch (ext) {
        case "png": case "jpg": case "jpeg": case "gif": case "bmp": return "image";
        case "wav": case "mp3": case "mid": case "midi": case "amr": case "aac": return "audio";
        case "3gp": case "mp4": case "avi": case "mpg": return "video";
        default: return "other";
        }
    }

    /** An error answer with the product's code and a text, the request's children echoed. */
    static Stanza error(Stanza s, String condition, int code, String text) {
        Stanza e = Component.error(s, "cancel", condition);
        Stanza err = e.child("error").attr("code", Integer.toString(code));
        err.add(new Stanza("text", "urn:ietf:params:xml:ns:xmpp-stanzas").text(text));
        return e;
    }

    /** GET /files/<user>/<id>: the stored file's bytes, for its owner's download. */
    private static void serve(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        StoredFile f = slash < 0 ? null : store(rest.substring(0, slash)).get(rest.substring(slash + 1));
        if (f == null) {
            HttpFront.notFound(ex);
            return;
        }
        HttpFront.reply(ex, 200, "application/octet-stream", f.data);
    }
}
