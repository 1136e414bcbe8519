/*
 * Timer task that cancels the controller's pending work, then by controller state resets the
 * connection (4) or closes the attempt and maybe retries (5).
 */
package unnamed;

import java.util.TimerTask;

class TimerAction extends TimerTask {
  private TimerAction() {
  }

  TimerAction( AppController controller) {
    this();
  }

  public void run() {
    AppController.getInstance().cancel();
    switch (AppController.getState()) {
    case 4:
      AppController.resetConnection();
      return;

    case 5:
      AppController.setBusy( false);
      AppController.hideProgress();
      AppController.getInstance().close();
      if (AppController.needsRetry()) {
        AppController.retryConnection();
      }
      // Failure is shown only when the retry count is zero.
      if (0 == AppController.getRetryCount()) {
        AppController.showConnectionFailure();
      }

    default:
      return;
    }
  }
}
