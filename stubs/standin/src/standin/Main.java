// Stand-in for the product's own services (no registry serves them): replaces the product's
// HTTP server at services.im.example (language list and packs, captcha, account creation,
// password request; later the map) and, later, its XEP-0114 component services.im.example and the
// <net>.im.example gateways.
// This file: the entry point; it reads the options and starts each part.
package standin;

import java.io.File;
import java.net.InetSocketAddress;

public final class Main {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true"); // the captcha is drawn without a display
        Options o = new Options(args);
        String host = o.get("http-addr", "127.0.0.2");
        int port = Integer.parseInt(o.get("http-port", "80"));
        String baseUrl = o.get("base-url", "http://services.im.example");
        File langDir = new File(o.get("lang-dir", "stubs/standin/lang"));
        String xmppHost = o.get("xmpp-addr", "127.0.0.1");
        int xmppPort = Integer.parseInt(o.get("xmpp-port", "5222"));
        String domain = o.get("domain", "im.example");

        HttpFront http = new HttpFront(new InetSocketAddress(host, port));
        new LangService(langDir, baseUrl).register(http);
        CaptchaService captcha = new CaptchaService();
        captcha.register(http);
        new AccountService(captcha, new InBandRegistration(xmppHost, xmppPort, domain)).register(http);
        new PasswordService().register(http);
        // Further HTTP services (map) register here the same way.
        new MapService().register(http);
        Component services = new Component(xmppHost, Integer.parseInt(o.get("component-port", "5347")),
                "services." + domain, o.get("component-secret", System.getenv().getOrDefault("QB_COMPONENT_SECRET", "quabedor-test-secret")));
        // The product's IQ and message services register on `services` here, one line each.
        new GroupChats().register(services);
        new AccountServices(new File(langDir.getParentFile(), "countries.txt"), o.get("update-version", null), o.get("update-url", null)).register(services);
        new Invitations().register(services);
        new Preferences().register(services); new Buzz().register(services);
        new Rooms(domain).register(services);
        new Notices().register(services, http);
        new FileStore().register(services, http);
        Gateway.startAll(xmppHost, Integer.parseInt(o.get("component-port", "5347")), domain, o.get("component-secret", System.getenv().getOrDefault("QB_COMPONENT_SECRET", "quabedor-test-secret")), "aim", "icq", "live", "yahoo", "gtalk", "skype", "facebook", "twitter", "myspace");
        services.start();
        http.start();
        Log.info("HTTP on " + host + ":" + port + " (" + baseUrl + "), languages from " + langDir);
    }

    /** "--name value" pairs. */
    static final class Options {
        private final java.util.Map<String, String> map = new java.util.HashMap<>();

        Options(String[] args) {
            for (int i = 0; i + 1 < args.length; i += 2) {
                if (!args[i].startsWith("--")) throw new IllegalArgumentException("bad option " + args[i]);
                map.put(args[i].substring(2), args[i + 1]);
            }
            if (args.length % 2 != 0) throw new IllegalArgumentException("option without value: " + args[args.length - 1]);
        }

        String get(String name, String dflt) {
            return map.getOrDefault(name, dflt);
        }
    }
}
