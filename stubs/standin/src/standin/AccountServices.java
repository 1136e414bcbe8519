// Stand-in for the product's own services: the account services of the settings and profiles.
// It replaces the product's phone-number service (countries and number formatting), e-mail,
// update check and profile store. It keeps what each user sets (in memory, per bare JID) and
// returns it; a number is checked and formatted for its country as "+<dialling code> <digits>"
// from a plain country table (stubs/standin/countries.txt); where the real service would text the
// number it records the request in the log. The update check offers the version given with
// --update-version/--update-url when it is newer than the client's, else answers up to date.
// Wire (built by AppController.createPhoneRequest/createNumberCheck/createCountriesRequest/createEmailRequest/
// createEmailUpdate/createClientInfo/createProfileRequest/createProfile):
//   <phone xmlns='quabedor:phone' cc='DE'><number>…</number></phone>  get → <phone><number/><country cc>name</country></phone>
//   <countries xmlns='quabedor:countries' region='ALL'/> → <country cc='DE'>Germany</country>…
//   <countries xmlns='quabedor:countries' cc='DE'><number>…</number></countries> → <formatted>+49 301234567</formatted>
//   <email xmlns='quabedor:email'>addr</email> (get: the kept address; set: empty result)
//   <update xmlns='quabedor:update' version channel platform device/> → <update>[<url/><version/>]</update>
//   <profile xmlns='quabedor:profile' jid='…'>fields</profile> (get: anyone's; set: the sender's own)
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AccountServices {
    private final Map<String, String[]> countries = new LinkedHashMap<>(); // ISO -> {dial, name}
    private final Map<String, String[]> phones = new ConcurrentHashMap<>(); // user -> {number, ISO}
    private final Map<String, String> emails = new ConcurrentHashMap<>();
    private final Map<String, Stanza> profiles = new ConcurrentHashMap<>();
    private final String updateVersion, updateUrl;

    AccountServices(File countryTable, String updateVersion, String updateUrl) throws Exception {
        for (String line : Files.readAllLines(countryTable.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split(";");
            if (!line.startsWith("#") && f.length == 3) countries.put(f[0], new String[] {f[1], f[2]});
        }
        this.updateVersion = updateVersion;
        this.updateUrl = updateUrl;
    }

    void register(Component c) {
        c.on("quabedor:phone", this::phone).on("quabedor:countries", this::countries)
                .on("quabedor:email", this::email).on("quabedor:update", this::update).on("quabedor:profile", this::profile);
    }

    private void phone(Component c, Stanza iq) {
        String user = Component.bare(iq.attr("from"));
        Stanza in = iq.childNs("quabedor:phone");
        if ("set".equals(iq.attr("type"))) {
            String number = in.childText("number");
            if (number == null || number.isEmpty()) phones.remove(user);
            else phones.put(user, new String[] {number, in.attr("cc")});
            Log.info("phone: " + user + " number " + (number == null || number.isEmpty() ? "removed" : number + " (" + in.attr("cc") + "), verification SMS to " + number));
        }
        String[] kept = phones.get(user);
        Stanza reply = Component.result(iq);
        Stanza out = reply.add(new Stanza("phone", "quabedor:phone"));
        if (kept != null) {
            out.add("number", kept[0]);
            String[] country = countries.get(kept[1]);
            if (country != null) out.add(new Stanza("country").attr("cc", kept[1])).text(country[1]);
        } else if ("set".equals(iq.attr("type"))) {
            out.add("number", "");
        }
        c.send(reply);
    }

    private void countries(Component c, Stanza iq) {
        Stanza in = iq.childNs("quabedor:countries");
        Stanza reply = Component.result(iq);
        Stanza out = reply.add(new Stanza("countries", "quabedor:countries"));
        if (in.attr("region") != null) {
            for (Map.Entry<String, String[]> e : countries.entrySet())
                out.add(new Stanza("country").attr("cc", e.getKey())).text(e.getValue()[1]);
        } else {
            String[] country = countries.get(in.attr("cc"));
            String digits = in.childText("number") == null ? "" : in.childText("number").replaceAll("[\\s()./-]", "");
            if (country != null && digits.startsWith("+" + country[0])) digits = digits.substring(1 + country[0].length());
            if (digits.startsWith("0")) digits = digits.substring(1);
            if (country != null && digits.matches("[0-9]{5,14}")) out.add("formatted", "+" + country[0] + " " + digits);
            Log.info("countries: check of " + in.childText("number") + " for " + in.attr("cc") + (out.children.isEmpty() ? ": invalid" : ": " + out.childText("formatted")));
        }
        c.send(reply);
    }

    private void email(Component c, Stanza iq) {
        String user = Component.bare(iq.attr("from"));
        if ("set".equals(iq.attr("type"))) {
            String addr = iq.childNs("quabedor:email").text().trim();
            if (addr.isEmpty()) emails.remove(user);
            else if (addr.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) emails.put(user, addr);
            else {
                c.send(Component.error(iq, "modify", "bad-request"));
                return;
            }
            Log.info("email: " + user + " -> " + (addr.isEmpty() ? "removed" : addr));
            c.send(Component.result(iq));
            return;
        }
        Stanza reply = Component.result(iq);
        reply.add(new Stanza("email", "quabedor:email").text(emails.get(user)));
        c.send(reply);
    }

    private void update(Component c, Stanza iq) {
        Stanza in = iq.childNs("quabedor:update");
        Stanza reply = Component.result(iq);
        Stanza out = reply.add(new Stanza("update", "quabedor:update"));
        if (updateVersion != null && newer(updateVersion, in.attr("version"))) {
            out.add("url", updateUrl).add("version", updateVersion);
        }
        Log.info("update: " + in.attr("version") + " on " + in.attr("platform") + " -> " + (out.children.isEmpty() ? "up to date" : updateVersion));
        c.send(reply);
    }

    private void profile(Component c, Stanza iq) {
        Stanza in = iq.childNs("quabedor:profile");
        if ("set".equals(iq.attr("type"))) {
            String user = Component.bare(iq.attr("from"));
            Stanza kept = new Stanza("profile", "quabedor:profile").attr("jid", user);
            kept.children.addAll(in.children);
            profiles.put(user, kept);
            Log.info("profile: stored for " + user);
            c.send(Component.result(iq));
            return;
        }
        String jid = Component.bare(in.attr("jid") == null ? iq.attr("from") : in.attr("jid"));
        Stanza kept = profiles.getOrDefault(jid, new Stanza("profile", "quabedor:profile").attr("jid", jid));
        Stanza reply = Component.result(iq);
        reply.add(kept);
        c.send(reply);
    }

    private static boolean newer(String offered, String have) {
        String[] a = offered.split("\\."), b = (have == null ? "0" : have).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
