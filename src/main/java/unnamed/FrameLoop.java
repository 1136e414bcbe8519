package unnamed;

public class FrameLoop implements Runnable {
    private final AnimatedLabel owner;

    protected FrameLoop(AnimatedLabel owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            while(!AnimatedLabel.isAnimating(owner)) {
                long frameTime = System.currentTimeMillis();
                AnimatedLabel.nextFrameIndex(owner);
                AnimatedLabel.wrapFrameIndex(owner, AnimatedLabel.getFrames(owner).length);
                AnimatedLabel.refresh(owner);
                frameTime = System.currentTimeMillis() - frameTime;
                if(frameTime < AnimatedLabel.getFrameCount(owner)) {
                    try {
                        Thread.sleep(AnimatedLabel.getFrameCount(owner) - frameTime);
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
