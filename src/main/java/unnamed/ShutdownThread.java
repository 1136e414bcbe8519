/*
 * Shows a closing dialog, waits up to one second on its own monitor, then exits the application;
 * an interrupt cuts the wait short, but the exit still follows.
 */
package unnamed;

import com.quabedor.Quabedor;

class ShutdownThread extends Thread {

   private final AppController controller;


   public synchronized void run() {
      try {
         this.controller.showDialog(1, null,
                            AppController.getString((short)764),
                            AppController.getString((short)407), null);
         this.wait(1000L);
      } catch (InterruptedException e) {
         ;
      }

      Quabedor.exitApp();
   }


   ShutdownThread(AppController controller) {
      this.controller = controller;
   }
}
