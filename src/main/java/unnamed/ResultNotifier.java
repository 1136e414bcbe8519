package unnamed;

class ResultNotifier implements Runnable {

   private final ContactsScreen CS;

   int action;


   public void run() {
      switch(this.action) {
      case 1:
         ContactsScreen.setChanged(this.CS, ContactsScreen.importSelected(this.CS));
         if(ContactsScreen.isChanged(this.CS)) {
            ContactsScreen.getDisplay(this.CS).showDialog(3, null, null, AppController.text((short)536), ContactsScreen.getInstance());
         } else {
            ContactsScreen.getDisplayOf(this.CS).showDialog(3, null, null, AppController.text((short)535), ContactsScreen.getInstance());
         }
      default:
      }
   }


   public ResultNotifier(ContactsScreen cs, int action) {
      this.CS = cs;
      this.action = action;
   }
}
