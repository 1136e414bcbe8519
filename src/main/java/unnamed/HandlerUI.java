package unnamed;

/** Runs the program's start on its own thread, so that startApp returns at once. */
public class HandlerUI implements Runnable {
    private final HandlerUIIFace program;

    public HandlerUI(HandlerUIIFace program) {
        this.program = program;
        new Thread(this).start();
    }

    public void run() {
        program.startPoint();
    }
}
