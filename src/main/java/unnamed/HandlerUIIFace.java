package unnamed;

/** The program's start, run by HandlerUI once the MIDlet has been started. */
public interface HandlerUIIFace {

    void startPoint();
}
