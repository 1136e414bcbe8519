/*
 * Stand-in for the device's AMR player (JSR-135, content type audio/amr), made by the stand-in
 * Manager: the emulator has no AMR decoder, so the clip is played silently for its length (an AMR
 * clip's frames: 20 ms each, of the size its mode gives) and then the listeners get endOfMedia.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class SilentPlayer extends StandInPlayer implements Runnable {
    /** Bytes of one 20 ms frame (header included) for the AMR-NB modes 0..7. */
    private static final int[] FRAME = {13, 14, 16, 18, 20, 21, 27, 32};
    private final String type;
    private final long duration;
    private long started, played;
    private Thread clock;

    SilentPlayer(InputStream in, String type) throws IOException {
        this.type = type;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) all.write(b);
        byte[] clip = all.toByteArray();
        long micros = 0;
        int i = clip.length > 6 && new String(clip, 0, 6, "ISO-8859-1").equals("#!AMR\n") ? 6 : 0;
        while (i < clip.length) {
            int mode = (clip[i] >> 3) & 15;
            i += mode < 8 ? FRAME[mode] : 1;
            micros += 20000;
        }
        duration = micros;
    }

    /**
     * There is no CLOSED check here, unlike JSR-135's IllegalStateException. A closed player is
     * set to STARTED and its clock thread runs again.
     */
    public synchronized void start() {
        prefetch();
        if (state == STARTED) return;
        state = STARTED;
        started = System.currentTimeMillis();
        clock = new Thread(this);
        clock.start();
        tell(PlayerListener.STARTED, Long.valueOf(played));
    }

    public void run() {
        Thread me = Thread.currentThread();
        try {
            Thread.sleep(Math.max(0, (duration - played) / 1000));
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            if (clock != me || state != STARTED) return;
            state = PREFETCHED;
            played = 0;
        }
        tell(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
    }

    public synchronized void stop() {
        if (state == STARTED) {
            played += (System.currentTimeMillis() - started) * 1000;
            state = PREFETCHED;
            clock.interrupt();
            clock = null;
            tell(PlayerListener.STOPPED, Long.valueOf(played));
        }
    }

    public void realize() { if (state == UNREALIZED) state = REALIZED; }
    public void prefetch() { realize(); if (state == REALIZED) state = PREFETCHED; }
    public void deallocate() { if (state == PREFETCHED) state = REALIZED; }

    /**
     * JSR-135 ignores close on a closed player, but this stub tells the listeners CLOSED again.
     */
    public void close() {
        synchronized (this) {
            if (clock != null) clock.interrupt();
            clock = null;
            state = CLOSED;
        }
        tell(PlayerListener.CLOSED, null);
    }

    public long setMediaTime(long now) { played = Math.max(0, Math.min(now, duration)); return played; }
    public long getMediaTime() { return state == STARTED ? played + (System.currentTimeMillis() - started) * 1000 : played; }
    public long getDuration() { return duration; }
    public String getContentType() { return type; }
    public Control getControl(String type) { return null; }
    public Control[] getControls() { return new Control[0]; }
}
