package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that adds the bytes read to the traffic counter (AppController.countBytesIn).
 * CLDC has no FilterInputStream, so the calls are passed on by hand.
 */
class CountingInputStream extends InputStream {
    private final InputStream in;

    CountingInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        int b = in.read();
        if (b != -1) {
            AppController.countBytesIn(1);
        }
        return b;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = in.read(buffer, offset, length);
        AppController.countBytesIn(count);
        return count;
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
