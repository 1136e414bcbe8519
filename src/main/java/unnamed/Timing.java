package unnamed;

public class Timing {
    /*<unfinished>*/
    public static int computeDelay(long p0) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
