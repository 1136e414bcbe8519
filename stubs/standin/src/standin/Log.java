// Stand-in for the product's own services: one-line log to stdout (services.sh sends it to
// $QB_RUN/standin.log), so a test or a person can see what the stand-in received and answered.
package standin;

import java.time.LocalTime;

final class Log {
    private Log() { }

    static synchronized void info(String s) {
        System.out.println(LocalTime.now().withNano(0) + " " + s);
        System.out.flush();
    }
}
