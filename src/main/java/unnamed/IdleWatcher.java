/*
 * Runs on its own thread and polls the owner's last input timestamp about every 300 ms. Once input
 * has been quiet for more than 500 ms, it submits the current non-blank input text to the chat
 * screen, once per timestamp. Once input has been quiet for more than 4000 ms, it ends its loop
 * and calls the owner's onIdle. stop() clears the volatile flag from another thread, and
 * exceptions thrown inside the loop are swallowed so polling goes on.
 */
package unnamed;

class IdleWatcher implements Runnable {
    private final AppController owner;
    private volatile boolean running;

    public void stop() {
        this.running = false;
    }

    public void run() {
        running = true;
        long lastDraftTime = 0;
        while (running) {
            try {
                long currentTime = System.currentTimeMillis();
                if (owner.lastInputTime != 0) {
                    // lastDraftTime holds the timestamp already submitted, so one pause after
                    // typing gives a single submission; a newer keystroke changes lastInputTime
                    // and allows the next one.
                    if (lastDraftTime != owner.lastInputTime) {
                        if ((currentTime - owner.lastInputTime) > 500) {
                            lastDraftTime = owner.lastInputTime;
                            if (owner.getChatScreen() != null && owner.getInputText() != null && owner.getInputText().trim().length() >0 ) {
                                owner.getChatScreen().onInputSubmitted(owner.getInputText());
                            }
                        }
                    }
                }
                if (owner.lastInputTime != 0) {
                    if ((currentTime - owner.lastInputTime) > 4000) {
                        running = false;
                        owner.onIdle();
                        continue;
                    }
                }
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            } catch (Exception ex) {
            }
        }
    }

    private IdleWatcher(AppController owner) {
        this.owner = owner;
    }

    IdleWatcher(AppController owner, DelayedAction delayedAction) {
        this(owner);
    }

}
