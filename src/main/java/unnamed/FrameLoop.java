/*
 * Animation loop for one AnimatedLabel: while the label is not idle, it advances and wraps the
 * frame index, repaints, then sleeps for the rest of the frame delay.
 */
package unnamed;

public class FrameLoop implements Runnable {
    private final AnimatedLabel owner;

    protected FrameLoop(AnimatedLabel owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            while(!AnimatedLabel.isIdle(owner)) {
                long frameTime = System.currentTimeMillis();
                AnimatedLabel.nextFrameIndex(owner);
                AnimatedLabel.wrapFrameIndex(owner, AnimatedLabel.getFrames(owner).length);
                owner.invalidate();
                frameTime = System.currentTimeMillis() - frameTime;
                // Sleeps only the remainder: with a 100 ms delay and 30 ms of work it sleeps 70
                // ms. Slower frames go on at once.
                if(frameTime < AnimatedLabel.getFrameDelay(owner)) {
                    try {
                        Thread.sleep(AnimatedLabel.getFrameDelay(owner) - frameTime);
                    } catch (InterruptedException e) {
                    }
                }
                Thread.yield();
            }
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        }
    }
}
