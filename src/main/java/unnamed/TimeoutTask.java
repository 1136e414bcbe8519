/*
 * Timer task for a RosterActionScreen. It cancels the owner's timer and, in modes 1, 79 and 80,
 * stops the dialog's command bar, replaces the dialog items with a single message, closes the
 * controller dialog and clears its pending result. Mode 79 also switches to mode 3 with a new
 * title and commands. The handler is then told the mode.
 */
package unnamed;

import java.util.TimerTask;

class TimeoutTask
      extends TimerTask {
   
   private final RosterActionScreen owner;
   
   
   private TimeoutTask(RosterActionScreen owner) {
      this.owner = owner;
   }

   TimeoutTask(RosterActionScreen owner, AppController context) {
      this(owner);
   }

   public void run() {
      this.owner.timer.cancel();
      if (RosterActionScreen.getMode(this.owner) == 1
            || 79 == RosterActionScreen.getMode(this.owner)
            || RosterActionScreen.getMode(this.owner) == 80) {
         if (RosterActionScreen.getDialog(this.owner) != null) {
            if (RosterActionScreen.getDialog(this.owner).getCommandBar() != null) {
               RosterActionScreen.getDialog(this.owner).getCommandBar().stop();
            }
            RosterActionScreen
                  .getDialog(this.owner)
                  .setItems(
                        new String[] { AppController
                              .getString((short) 409) });
         }
         if (RosterActionScreen.getMode(this.owner) == 79) {
            RosterActionScreen.setMode(this.owner, 3);
            this.owner.setTitle(AppController.getString((short) 765));
            this.owner.setupCommands();
         }
         RosterActionScreen.getController(this.owner).closeDialog();
         RosterActionScreen.getController(this.owner).pendingResult = null;

         // Pauses this timer thread for three seconds before the handler is notified.
         try {
            Thread.sleep(3000L);
         } catch (InterruptedException e) {
         }
      }

      if (RosterActionScreen.getHandler(this.owner) != null) {
         RosterActionScreen.getHandler(this.owner).onSizeChanged(RosterActionScreen.getMode(this.owner));
      }

   }
}
