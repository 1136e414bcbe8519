/*
 * Every 250 ms, advances the manager's throbber frame and asks it to redraw. It stops when halted,
 * or when the controller's instance is null or reports state 9999.
 */
package unnamed;

class RefreshThread extends Thread {

   private final ReconnectManager manager;
   private volatile boolean running;
   private int lastFrame;


   public void halt() {
      this.running = false;
   }

   public void run() {
      while(this.running) {
         try {
            sleep(250L);
            // The frame wraps to 0 after lastFrame (5), giving six frames.
            ReconnectManager.setThrobberIndexOf(this.manager, ReconnectManager.getThrobberIndexOf(this.manager) < this.lastFrame?ReconnectManager.getThrobberIndexOf(this.manager) + 1:0);
            if(this.running) {
               if(ReconnectManager.getController(this.manager).getInstance() != null && ReconnectManager.getController(this.manager).getInstance().getState() != 9999) {
                  this.manager.refreshAnimation();
                  continue;
               }

               this.running = false;
            }
         } catch (Exception e) {
            // Any exception, including an interrupted sleep, is ignored, and the loop continues
            // while running is set.
            ;
         }
      }

   }


   RefreshThread(ReconnectManager manager) {
      this.manager = manager;
      this.running = true;
      this.lastFrame = 5;
   }
}
