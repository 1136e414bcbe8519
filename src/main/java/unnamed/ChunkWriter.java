package unnamed;

/**
 * The receiver of a voice-message stream (RenderContext.receiveThread): started when the stream
 * opens, woken once per accepted chunk; it ends with the stream (resetRecording clears streaming).
 */
public class ChunkWriter extends Thread {
    public ChunkWriter(RenderContext owner) {
    }
    public void run() {
        while (RenderContext.isReceiving()) {
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
