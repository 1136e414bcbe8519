/*
 * Stand-in for the device API: javax.microedition.media.Manager (JSR-135, MMAPI). It takes the place
 * of MicroEmulator 2.0.4's own Manager (same name, earlier on the class path), which has no camera
 * and plays only wav/basic/mpeg and midi. This one answers "capture://video" with a camera player
 * (CameraPlayer: a VideoControl whose snapshot is a generated picture of the asked size) and
 * "audio/amr" with a player that plays silently for the clip's length and then reports endOfMedia
 * (SilentPlayer); every other stream is handed to the emulator's own players
 * (SampledAudioPlayer, MidiAudioPlayer, tones), as its Manager did.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static org.microemu.midp.media.audio.PCTone pcTone;

    public static String[] getSupportedContentTypes(String protocol) {
        if ("capture".equals(protocol)) return AudioRecorder.CAPTURE_TYPES; // the microphone stand-in
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    /** The camera for "capture://video"; no other locator is played (the emulator answered null). */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator)) {
            return new CameraPlayer();
        }
        if ("capture://audio".equals(locator)) return new AudioRecorder(); // the microphone stand-in
        if (locator != null && locator.startsWith("capture://")) {
            throw new MediaException("no such capture device: " + locator);
        }
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if ("audio/amr".equals(type)) {
            return new SilentPlayer(stream, type);
        }
        String name;
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            name = "javax.microedition.media.SampledAudioPlayer";
        } else if (type.equals("audio/midi")) {
            name = "javax.microedition.media.MidiAudioPlayer";
        } else {
            return null;
        }
        // the emulator's players are package-private classes of its own jar (maybe another loader)
        try {
            Constructor<?> made = Class.forName(name).getDeclaredConstructor();
            made.setAccessible(true);
            Player player = (Player) made.newInstance();
            Method open = player.getClass().getMethod("open", InputStream.class, String.class);
            open.setAccessible(true);
            open.invoke(player, stream, type);
            org.microemu.MIDletBridge.addMediaPlayer(player);
            return player;
        } catch (java.lang.reflect.InvocationTargetException e) {
            // what the emulator's player threw, as it would have come (e.g. no audio line on the host)
            Throwable thrown = e.getTargetException();
            if (thrown instanceof RuntimeException) throw (RuntimeException) thrown;
            if (thrown instanceof Error) throw (Error) thrown;
            throw new MediaException(thrown.toString());
        } catch (ReflectiveOperationException e) {
            throw new MediaException(e.toString());
        }
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (pcTone == null) {
            pcTone = new org.microemu.midp.media.audio.PCTone();
        }
        pcTone.play(note, duration, volume);
    }
}
