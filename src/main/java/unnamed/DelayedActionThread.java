package unnamed;

class DelayedActionThread extends Thread {
   private int elapsed;
   private String pendingName;

   private DelayedActionThread(Component owner) {
      this.elapsed = 0;
      this.pendingName = null;
   }

   public void resetElapsed() {
      this.elapsed = 0;
   }

   public void setPendingName(String name) {
      this.pendingName = name;
   }

   public void run() {
      while(this.elapsed < 800) {
         try {
            sleep(100L);
         } catch (Exception e) {
         }

         this.elapsed += 100;
      }

      if(this.pendingName != null) {
         if(AppController.isPending(this.pendingName)) {
            this.saveOrUpdate(this.pendingName);
            return;
         }

         this.saveOrUpdate(this.pendingName);
      }

   }

   private void saveOrUpdate(String name) {
      if(AppController.getInstance().find(name) == null) {
         AppController.add(name);
      } else {
         AppController.updateEntry(name, AppController.getInstance().getEntry(name));
      }

   }

   DelayedActionThread(Component owner, AccessTag tag) {
      this(owner);
   }
}
