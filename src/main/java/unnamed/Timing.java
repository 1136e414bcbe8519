package unnamed;

/** Timeouts of the dialogs, longer over HTTP as those of the status canvas are. */
public class Timing {

    public static long computeDelay(long milliseconds) {
        return ReconnectManager.scaleTimeout(milliseconds);
    }
}
