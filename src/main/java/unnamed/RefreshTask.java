package unnamed;

import java.util.TimerTask;

// Timer task to refresh the MessagePopup display
class RefreshTask extends TimerTask {

    private final MessagePopup owner;

    RefreshTask(MessagePopup owner) {
        this.owner = owner;
    }

    public void run() {
        // Handle blinking/timer visibility
        if (MessagePopup.isTimerEnabled(owner)) {
            MessagePopup.setVisible(owner, !MessagePopup.isVisible(owner));
        }

        // Advance progress
        MessagePopup.addProgress(owner, 500L);

        // Update progress bar if active
        if (MessagePopup.isProgressActive(owner)) {
            MessagePopup.updateProgressBar(owner);
        }

        // Update AppController progress if pressable
        if (MessagePopup.isPressable(owner) && !MessagePopup.isCancelled(owner)) {
            AppController.getInstance().redraw();
        }

        // Check if should dismiss
        MessagePopup.checkDismiss(owner);
    }
}
