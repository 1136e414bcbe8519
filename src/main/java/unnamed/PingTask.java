/*
 * Keeps the connection alive with one shared Timer running two repeating tasks, one every 160 s
 * and one every 80 s, which send a single space on the client stream. A missing stream or a failed
 * send marks the client disconnected and reports an unclean end to the server listener. After each
 * ping both tasks are rescheduled from that moment.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

class PingTask extends TimerTask {
    private static boolean pending = false;
    private static Timer timer = null;
    /**
     * Period in milliseconds; run uses it to tell the two tasks apart.
     */
    private long delay;

    private PingTask(long delay) {
        this.delay = delay;
    }

    public static synchronized void startTimers() {
        // a second start cancels the first timer (one set of pings)
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new PingTask(160000), 160000, 160000);
        timer.schedule(new PingTask(80000), 80000, 80000);
    }

    public static synchronized void restartTimers() {
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new PingTask(160000), 160000, 160000);
            timer.schedule(new PingTask(80000), 80000, 80000);
        }
    }

    public static synchronized void stopTimers() {
        if (timer != null) {
            timer.cancel();
            // the cancelled timer is cleared, so restartTimers (on the next send) does not revive it
            timer = null;
        }
    }

    /**
     * Ignored while the timers are stopped.
     */
    public static void markPending() {
        if (timer != null && !pending) {
            pending = true;
        }
    }

    // The 160 s task always sends a keep-alive; the 80 s task only when one is pending.
    public void run() {
        if ((this.delay == 80000 && pending) || this.delay == 160000) {
            try {
                if (QuabedorClient.getStream() == null) {
                    if (QuabedorClient.getServerListener() != null) {
                        QuabedorClient.setConnected(false);
                        QuabedorClient.setConnecting(false);
                        QuabedorClient.getServerListener().onConnectionEnded(false);
                    }
                } else {
                    QuabedorClient.getStream().send(" ");
                }
            } catch (Exception e) {
                if (QuabedorClient.getServerListener() != null) {
                    QuabedorClient.setConnected(false);
                    QuabedorClient.setConnecting(false);
                    QuabedorClient.getServerListener().onConnectionEnded(false);
                }
            }
            // Rescheduling resets the 160 s count as well: after a ping at time t, the next 160 s
            // ping comes no earlier than t + 160 s.
            restartTimers();
        }
        // Cleared after every firing, including an 80 s run that sent nothing, so a mark covers
        // only the time until the next task fires.
        pending = false;
    }
}
