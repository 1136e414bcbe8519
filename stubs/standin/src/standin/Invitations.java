// Stand-in for the product's own services: the SMS invitation service. It replaces the product's
// server-side "invite friends" by SMS: it lists the languages it writes invitations in, and for an
// invitation it writes the SMS text in the chosen language with the sender's name for every number,
// records each SMS it would send in the log (no SMS network here) and answers how many went out;
// a number an SMS gateway would refuse is answered with an error and nothing is sent.
// Wire: <iq type='get' id='NILang|NILangPL' to='services.im.example'><languages xmlns='quabedor:invite'/></iq>
//         → <languages xmlns='quabedor:invite'><language code='eng'>English</language>…</languages>
//       <iq type='set' to='services.im.example'><invite xmlns='quabedor:invite' name='Ann' lang='eng'>
//         <number>+4912345678</number>…</invite></iq> → <invite xmlns='quabedor:invite' sent='1'/>
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Invitations {
    static final String NS = "quabedor:invite";
    /** Language code -> {name, SMS text with %s for the sender's name}. */
    private static final Map<String, String[]> texts = new LinkedHashMap<>();
    static {
        texts.put("eng", new String[] { "English", "%s invites you to Quabedor. Get it at http://services.im.example/" });
        texts.put("deu", new String[] { "Deutsch", "%s lädt dich zu Quabedor ein. Hol es dir unter http://services.im.example/" });
    }

    void register(Component c) {
        c.on(NS, Invitations::handle);
    }

    private static void handle(Component c, Stanza s) {
        if (!s.name.equals("iq")) return;
        Stanza q = s.childNs(NS);
        Stanza r = Component.result(s);
        if (q.name.equals("languages")) {
            Stanza list = r.add(new Stanza("languages", NS));
            for (Map.Entry<String, String[]> t : texts.entrySet()) list.add(new Stanza("language").attr("code", t.getKey())).text(t.getValue()[0]);
        } else if (q.name.equals("invite") && "set".equals(s.attr("type"))) {
            String[] text = texts.get(q.attr("lang"));
            List<Stanza> numbers = q.all("number");
            for (Stanza n : numbers) {
                if (text == null || !n.text().matches("\\+?[0-9]{6,15}")) {
                    Log.info("invitation from " + s.attr("from") + " refused: number " + n.text() + ", language " + q.attr("lang"));
                    c.send(Component.error(s, "modify", "not-acceptable"));
                    return;
                }
            }
            for (Stanza n : numbers) {
                Log.info("SMS to " + n.text() + " (" + q.attr("lang") + "): " + String.format(text[1], q.attr("name")));
            }
            r.add(new Stanza("invite", NS)).attr("sent", String.valueOf(numbers.size()));
        } else {
            c.send(Component.error(s, "cancel", "bad-request"));
            return;
        }
        c.send(r);
    }
}
