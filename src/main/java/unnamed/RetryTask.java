package unnamed;

import java.util.TimerTask;

/**
 * Timer job that sets Component's retry state to 0, reconnects its owner and then schedules the
 * next run.
 */
class RetryTask extends TimerTask {
   private final Component owner;

   private RetryTask(Component owner) {
      this.owner = owner;
   }

   public void run() {
      Component.setRetryState(0);
      Component.reconnect(this.owner);
      Component.scheduleNext(this.owner);
   }

   RetryTask(Component owner, AccessTag tag) {
      this(owner);
   }
}
