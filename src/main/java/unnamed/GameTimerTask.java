/*
 * Runs on the app timer to rotate the notification icon through the kinds of pending items and to
 * drive a blink flag. While the roster screen is shown and items are pending, even ticks move
 * invitationIndex to the next kind with a non-zero pendingCounts entry and refresh the view, and
 * odd ticks only render. It redraws when anything changed and otherwise calls skipFrame. Running
 * out of memory is passed to AppController.onOutOfMemory.
 */
package unnamed;

import java.util.TimerTask;

// Timer task for main app timer
public class GameTimerTask extends TimerTask {

    private final AppController game;
    private int tick;

    public GameTimerTask(AppController game) {
        this.game = game;
        this.tick = 0;
    }

    public void run() {
        try {
            boolean shouldRender = false;
            if (AppController.getActiveScreen() instanceof RosterScreen && AppController.getPendingCount() > 0) {
                // tick alternates between 0 and 1, so the index advances on every second run,
                // while both runs render.
                if (tick == 0) {
                    // A value of -1 means no kind is selected, so the search starts at slot 0.
                    // Otherwise invitationIndex (kind + 1) is used as the starting slot, which is
                    // the slot after the current kind.
                    if (AppController.invitationIndex == -1) {
                        selectNextIndex(0, 0);
                    } else {
                        selectNextIndex(0, AppController.invitationIndex);
                    }
                    if (AppController.invitationIndex > 0) {
                        // the icon shows the kinds waiting in turn (invitationIndex = kind + 1 = icon type)
                        AppController.notificationType = AppController.invitationIndex;
                    }
                    if (AppController.getActiveScreen() != null) {
                        AppController.getActiveScreen().refreshView();
                    }
                    tick++;
                } else {
                    tick = 0;
                }
                shouldRender = true;
            }
            if (AppController.toggleRequested) {
                AppController.blinkState = !AppController.blinkState;
                shouldRender = true;
            }
            if (shouldRender) {
                game.redraw();
            } else {
                game.skipFrame();
            }
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        }
    }

    // Moves invitationIndex to the next non-zero entry, wrapping around at the end
    private void selectNextIndex(int dir, int index) {
        int pressedCount = 0;
        for (int i = 0; i < AppController.pendingCounts.length; i++) {
            if (AppController.pendingCounts[i] > 0) {
                pressedCount++;
            }
        }
        // With exactly one kind pending, a set index is reset to 0, and the next advance finds
        // that kind again. For example, with pendingCounts {0,3,0} the index alternates between 2
        // and 0, so the icon blinks.
        if (pressedCount == 1 && AppController.invitationIndex != 0 && AppController.invitationIndex != -1) {
            AppController.invitationIndex = 0;
        } else {
            // A start just past the last slot wraps to slot 0.
            if (index == AppController.pendingCounts.length) {
                index = 0;
            }
            int key = dir;
            // Walks forward from index and wraps from the last slot to 0, stopping only on a
            // non-zero count. For example, with {2,0,5} and a start at 1, slot 1 is skipped and
            // slot 2 sets invitationIndex to 3.
            while (key == 0 && index < AppController.pendingCounts.length && index != -1) {
                key = AppController.pendingCounts[index];
                if (key == 0) {
                    if (index == AppController.pendingCounts.length - 1 && key == 0) {
                        index = 0;
                    } else {
                        index++;
                    }
                } else {
                    AppController.invitationIndex = (short) (index + 1);
                }
            }
        }
    }
}
