package unnamed;

import java.util.TimerTask;

/**
 * Timer job that sends a keep-alive through Component and then passes its owner to
 * Component.keepAlive each time it fires.
 */
class KeepAliveTask extends TimerTask {
   private final Component owner;

   private KeepAliveTask(Component owner) {
      this.owner = owner;
   }

   public void run() {
      Component.sendKeepAlive();
      Component.keepAlive(this.owner);
   }

   KeepAliveTask(Component owner, AccessTag tag) {
      this(owner);
   }
}
