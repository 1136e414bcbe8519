/*
 * Stand-in for the device API: javax.microedition.media.control.VideoControl (JSR-135, MMAPI).
 * MicroEmulator 2.0.4, the host the MIDlet runs in, has no video and no VideoControl class, while
 * the MIDlet's camera code (viewfinder, resolution probe, snapshots) casts
 * Player.getControl("VideoControl") to this type. The interface is declared here with the members
 * that code calls and the constants of the specification; the camera stand-in player implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {

    /**
     * Display mode in which the video is drawn straight onto a Canvas, passed as the argument of
     * initDisplayMode; the call then returns null.
     */
    int USE_DIRECT_VIDEO = 1;

    /** Places the video's top-left corner at (x, y) of the Canvas (USE_DIRECT_VIDEO only). */
    void setDisplayLocation(int x, int y);

    /** Shows or hides the video (USE_DIRECT_VIDEO starts hidden). */
    void setVisible(boolean visible);

    /**
     * Resizes the shown video.
     *
     * @throws IllegalArgumentException if width or height is not positive
     * @throws MediaException if resizing is not supported
     */
    void setDisplaySize(int width, int height) throws MediaException;

    /** Width of the source video (for a camera: of the picture it delivers). */
    int getSourceWidth();

    /** Height of the source video. */
    int getSourceHeight();

    /** Width the video is shown at. */
    int getDisplayWidth();

    /** Height the video is shown at. */
    int getDisplayHeight();

    /**
     * Takes a picture of what the control shows and returns it encoded. imageType is null for the
     * default encoding or a string such as "encoding=jpeg&width=160&height=120" (the encodings
     * listed in the system property video.snapshot.encodings).
     *
     * @throws MediaException if the type is not supported or the picture cannot be taken
     * @throws SecurityException if the application may not take pictures
     */
    byte[] getSnapshot(String imageType) throws MediaException;
}
