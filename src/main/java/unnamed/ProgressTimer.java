/*
 * Counts elapsed seconds in ticks and maps them onto the progress bar's range. The scale is
 * computed once, on the first loop pass, in tenths so that integer division keeps one decimal.
 */
package unnamed;

/** Updates the owner's progress bar once per second while the owner is running. */
public class ProgressTimer extends Thread {
    private final RenderContext owner;
    private boolean started;
    private int delayTicks;
    private int rateFactor;
    private boolean overTime;
    private int ticks;

    public ProgressTimer(RenderContext owner) {
        this.owner = owner;
        started = false;
        overTime = false;
        delayTicks = 0;
        rateFactor = 0;
        ticks = 0;
    }

    public void run() {
        while (owner.isPlaying()) {

            if (!started) {
                // When the duration exceeds the bar maximum, delayTicks is tenths of a tick per
                // bar step: duration 300 with max 100 gives 30, so 45 ticks show 15.
                if (RenderContext.getDuration(owner) > RenderContext.getNavigator(owner).getProgressBar().getMaxValue()) overTime = true;

                if (overTime) {
                    delayTicks = (RenderContext.getDuration(owner) * 10) / RenderContext.getNavigator(owner).getProgressBar().getMaxValue();
                } else {
                    // Otherwise rateFactor is tenths of a bar step per tick: max 100 with duration
                    // 50 gives 20, so 10 ticks show 20.
                    rateFactor = (RenderContext.getNavigator(owner).getProgressBar().getMaxValue() * 10) / RenderContext
                            .getDuration(owner);
                }
                started = true;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            ticks++;

            if (RenderContext.getNavigator(owner).getProgressBar() == null) continue;

            // On the tick equal to the duration the bar is marked complete instead of being given
            // a value.
            if (ticks == RenderContext.getDuration(owner)) {
                RenderContext.getNavigator(owner).getProgressBar().setComplete();
                continue;
            }
            if (overTime) {
                int progress = (ticks * 10) / delayTicks;
                RenderContext.getNavigator(owner).getProgressBar().setValue(progress);
            } else {
                int progress = (ticks * rateFactor) / 10;
                RenderContext.getNavigator(owner).getProgressBar().setValue(progress);
            }
        }
    }
}
