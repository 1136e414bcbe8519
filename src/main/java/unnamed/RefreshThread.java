package unnamed;

class RefreshThread extends Thread {

   private final ReconnectManager COP;
   private volatile boolean WAIT;
   private int force;


   public void halt() {
      this.WAIT = false;
   }

   public void run() {
      while(this.WAIT) {
         try {
            sleep(250L);
            ReconnectManager.setRefreshingRosterCount(this.COP, ReconnectManager.getRefreshingRosterCount(this.COP) < this.force?ReconnectManager.getRefreshingRosterCount(this.COP) + 1:0);
            if(this.WAIT) {
               if(ReconnectManager.getController(this.COP).getSession() != null && ReconnectManager.getMobile(this.COP).getSession().getState() != 9999) {
                  ReconnectManager.getParent(this.COP).refreshAnimation();
                  continue;
               }

               this.WAIT = false;
            }
         } catch (Exception e) {
            ;
         }
      }

   }


   RefreshThread(ReconnectManager cop) {
      this.COP = cop;
      this.WAIT = true;
      this.force = 5;
   }
}
