/*
 * Stand-in for the device API: javax.microedition.media.control.GUIControl (JSR-135, MMAPI).
 * MicroEmulator 2.0.4, the host the MIDlet runs in, ships no GUIControl (its media package has only
 * ToneControl and VolumeControl), so the interface is declared here with the member the MIDlet's
 * code reaches (through VideoControl) and the constant of the specification. The camera stand-in
 * implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {

    /** Display mode in which initDisplayMode returns a GUI object (an lcdui Item) of the control. */
    int USE_GUI_PRIMITIVE = 0;

    /**
     * Chooses how the control shows its output; called once. Returns what the mode defines (an Item
     * for USE_GUI_PRIMITIVE, null for VideoControl.USE_DIRECT_VIDEO).
     *
     * @throws IllegalStateException if called a second time
     * @throws IllegalArgumentException if the mode or its argument is not supported
     */
    Object initDisplayMode(int mode, Object arg);
}
