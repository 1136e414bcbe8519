// Stand-in for the product's own services: the "forgot password" request of the login screen
// (POST /password with to = a mobile number with its country code, or an e-mail address). The
// product would send the password by SMS or e-mail; no such service is reachable here, so this
// stand-in plays the SMS/e-mail gateway: it records the message it would send in its log and
// answers "sent" for a well-formed number or address, "invalid" otherwise.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class PasswordService {
    void register(HttpFront http) {
        http.route("/password", this::handle);
    }

    private void handle(HttpExchange ex, String rest) throws IOException {
        if (!rest.isEmpty()) {
            HttpFront.notFound(ex);
            return;
        }
        if (!HttpFront.isPost(ex)) return;
        String to = HttpFront.form(ex).getOrDefault("to", "").trim();
        String answer;
        if (to.matches("\\+[0-9]{7,15}")) {
            Log.info("password: SMS to " + to + " (password reminder)");
            answer = "sent";
        } else if (to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            Log.info("password: e-mail to " + to + " (password reminder)");
            answer = "sent";
        } else {
            Log.info("password: not sent, bad address " + to);
            answer = "invalid";
        }
        HttpFront.text(ex, answer + "\n");
    }
}
