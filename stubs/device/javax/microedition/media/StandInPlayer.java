/*
 * Stand-in for the device's media players: what the stand-in Players (CameraPlayer, SilentPlayer,
 * AudioRecorder) share, their state and the listeners told of each event.
 */
package javax.microedition.media;

import java.util.Vector;

abstract class StandInPlayer implements Player {
    private final Vector listeners = new Vector();
    protected int state = UNREALIZED;

    protected void tell(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public int getState() { return state; }
    public void setLoopCount(int count) { }
    public void addPlayerListener(PlayerListener l) { if (l != null) listeners.addElement(l); }
    public void removePlayerListener(PlayerListener l) { listeners.removeElement(l); }
}
