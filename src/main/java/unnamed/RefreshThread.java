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
            ReconnectManager.setRefreshingRosterCount(this.manager, ReconnectManager.getRefreshingRosterCount(this.manager) < this.lastFrame?ReconnectManager.getRefreshingRosterCount(this.manager) + 1:0);
            if(this.running) {
               if(ReconnectManager.getController(this.manager).getInstance() != null && ReconnectManager.getMobile(this.manager).getInstance().getState() != 9999) {
                  ReconnectManager.getParent(this.manager).refreshAnimation();
                  continue;
               }

               this.running = false;
            }
         } catch (Exception e) {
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
