package unnamed;

public class ChunkWriter {
    /*<unfinished>*/
    protected void start() {
        throw new RuntimeException("unfinished");
    }
    public ChunkWriter(RenderContext p0) {
        throw new RuntimeException("unfinished");
    }
    /*</unfinished>*/
}
