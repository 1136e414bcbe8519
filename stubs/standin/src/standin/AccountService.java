// Stand-in for the product's own services: account creation from the register screen, before
// any login (POST /account with id, user, password, code). It checks the code against the captcha
// drawn for id (CaptchaService; each captcha counts once), checks the name and password as the
// client does, and creates the account on the XMPP server (InBandRegistration), which also tells
// whether the name is taken. Answer: one word, created | taken | wrong-code | invalid | failed.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

final class AccountService {
    private final CaptchaService captcha;
    private final InBandRegistration xmpp;

    AccountService(CaptchaService captcha, InBandRegistration xmpp) {
        this.captcha = captcha;
        this.xmpp = xmpp;
    }

    void register(HttpFront http) {
        http.route("/account", this::handle);
    }

    private void handle(HttpExchange ex, String rest) throws IOException {
        if (!rest.isEmpty()) {
            HttpFront.notFound(ex);
            return;
        }
        if (!HttpFront.isPost(ex)) return;
        Map<String, String> f = HttpFront.form(ex);
        String user = f.getOrDefault("user", "").trim().toLowerCase(Locale.ROOT);
        String password = f.getOrDefault("password", "");
        String answer = answer(f.get("id"), user, password, f.get("code"));
        Log.info("account " + user + ": " + answer);
        HttpFront.text(ex, answer + "\n");
    }

    private String answer(String id, String user, String password, String code) {
        if (!captcha.check(id, code)) return "wrong-code";
        if (!user.matches("[a-z0-9._-]{3,64}") || !password.matches("[A-Za-z0-9._-]{5,64}")) return "invalid";
        try {
            switch (xmpp.register(user, password)) {
                case CREATED: return "created";
                case TAKEN: return "taken";
                default: return "failed";
            }
        } catch (IOException e) {
            Log.info("account " + user + ": XMPP server: " + e.getMessage());
            return "failed";
        }
    }
}
