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
            MessagePopup.setBlinkVisible(owner, !MessagePopup.isBlinkVisible(owner));
        }

        // Advance progress
        MessagePopup.advanceProgress(owner, 500L);

        // Update progress bar if active
        if (MessagePopup.isProgressActive(owner)) {
            MessagePopup.updateProgress(owner);
        }

        // Update AppController progress if pressable
        if (MessagePopup.isPressable(owner) && !MessagePopup.isPressed(owner)) {
            AppController.getInstance().showProgress(MessagePopup.getProgress(owner));
        }

        // Check if should dismiss
        MessagePopup.checkDismiss(owner);
    }
}
