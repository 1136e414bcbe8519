/*
 * Stand-in for the device's microphone (JSR-135 "capture://audio"), made by the stand-in Manager:
 * a Player with a RecordControl that records AMR. The emulator has no sound input, so what it
 * records is silence: on commit the stream gets an AMR-NB file ("#!AMR\n") with one NO_DATA frame
 * (20 ms each) for every 20 ms the recording ran, so the clip's length is the time recorded.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

final class AudioRecorder extends StandInPlayer implements RecordControl {
    /** What the device records ("capture" protocol): AMR. */
    static final String[] CAPTURE_TYPES = {"audio/amr"};
    private OutputStream out;
    private boolean recording;
    private long since, recorded;

    public void realize() { if (state == UNREALIZED) state = REALIZED; }
    public void prefetch() { realize(); if (state == REALIZED) state = PREFETCHED; }
    public void deallocate() { if (state == PREFETCHED) state = REALIZED; }

    public synchronized void start() {
        prefetch();
        if (state == STARTED) return;
        state = STARTED;
        if (recording) since = System.currentTimeMillis();
        tell(PlayerListener.STARTED, Long.valueOf(recorded * 1000));
    }

    public synchronized void stop() {
        if (state != STARTED) return;
        stopRecord();
        state = PREFETCHED;
        tell(PlayerListener.STOPPED, Long.valueOf(recorded * 1000));
    }

    public void close() {
        state = CLOSED;
        tell(PlayerListener.CLOSED, null);
    }

    public void setRecordStream(OutputStream stream) { out = stream; }
    public void setRecordLocation(String locator) throws MediaException {
        throw new MediaException("recording to a locator is not supported: " + locator);
    }
    public String getContentType() { return CAPTURE_TYPES[0]; }

    public synchronized void startRecord() {
        if (recording) return;
        recording = true;
        if (state == STARTED) since = System.currentTimeMillis();
        tell("recordStarted", Long.valueOf(recorded * 1000));
    }

    public synchronized void stopRecord() {
        if (!recording) return;
        if (state == STARTED) recorded += System.currentTimeMillis() - since;
        recording = false;
        tell("recordStopped", Long.valueOf(recorded * 1000));
    }

    /** Writes the clip recorded so far: the AMR header and a NO_DATA frame (0x7C) per 20 ms. */
    public synchronized void commit() throws IOException {
        stopRecord();
        if (out == null) throw new IllegalStateException("no record stream");
        out.write("#!AMR\n".getBytes("ISO-8859-1"));
        for (long t = 0; t < recorded / 20; t++) out.write(0x7C);
        out.flush();
        recorded = 0;
    }

    public int setRecordSizeLimit(int size) { return size; }
    public synchronized void reset() { recording = false; recorded = 0; }

    public long setMediaTime(long now) { return 0; }
    public long getMediaTime() { return TIME_UNKNOWN; }
    public long getDuration() { return TIME_UNKNOWN; }

    public Control getControl(String type) {
        return type.equals("RecordControl") || type.endsWith(".RecordControl") ? this : null;
    }

    public Control[] getControls() { return new Control[] {this}; }
}
