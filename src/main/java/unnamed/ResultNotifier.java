/*
 * For action 1, imports the selected contacts, records whether anything changed, and shows a
 * dialog whose message string depends on that result. Any other action does nothing.
 */
package unnamed;

class ResultNotifier implements Runnable {

   private final ContactsScreen screen;

   int action;


   public void run() {
      switch(this.action) {
      case 1:
         ContactsScreen.setChanged(this.screen, ContactsScreen.importSelected(this.screen));
         if(ContactsScreen.isChanged(this.screen)) {
            ContactsScreen.getNavigatorOf(this.screen).showDialog(3, null, null, AppController.getString((short)536), ContactsScreen.getInstance());
         } else {
            ContactsScreen.getNavigatorOf(this.screen).showDialog(3, null, null, AppController.getString((short)535), ContactsScreen.getInstance());
         }
      default:
      }
   }


   public ResultNotifier(ContactsScreen screen, int action) {
      this.screen = screen;
      this.action = action;
   }
}
