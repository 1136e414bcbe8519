package unnamed;

/**
 * Watches the controller for inactivity on its own thread. start launches run, which checks every
 * 300 ms how long ago owner.lastActivityTime was, and stop ends the loop from outside.
 */
class ConnectionWatchdog implements Runnable {
    private final AppController owner;
    private volatile boolean running;
    private Thread worker;

    private ConnectionWatchdog(AppController owner) {
        this.owner = owner;
    }

    ConnectionWatchdog(AppController owner, XmppStream stream) {
        this(owner);
    }

    public void stop() {
        worker = null; // a stop before run() begins ends it too: run() checks that it is still the worker
        running = false;
    }

    public void run() {

        running = true;

        final Thread t = Thread.currentThread();

        while (worker == t && running) {

            try {

                long now = System.currentTimeMillis();
                // A lastActivityTime of 0 disables the check; past 4000 ms, onConnectionTimeout is
                // called once and continue leaves the loop.
                if (owner.lastActivityTime != 0L && (now - owner.lastActivityTime) > 4000) {

                    running = false;
                    owner.onConnectionTimeout();
                    continue;
                }
                try {
                    Thread.sleep(300);

                } catch (Exception ex) {
                }
            } catch (Exception ex) {
            }
        }
    }

    public void start() {

        worker = new Thread(this);

        worker.start();
    }
}
