/*
 * Stand-in for the device API: javax.microedition.media.control.RecordControl (JSR-135, MMAPI).
 * MicroEmulator 2.0.4 ships no RecordControl (its media package has only ToneControl and
 * VolumeControl), so the interface is declared here as the specification gives it. The audio
 * recorder stand-in (capture://audio) implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);
    void setRecordLocation(String locator) throws IOException, MediaException;
    String getContentType();
    void startRecord();
    void stopRecord();
    void commit() throws IOException;
    int setRecordSizeLimit(int size) throws MediaException;
    void reset() throws IOException;
}
