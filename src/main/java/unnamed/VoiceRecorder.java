package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

/**
 * A voice message recorded for contacts (Call, 482): dialog 58 (62 for several recipients) asks to
 * start; Start records from "capture://audio" under dialog 59 until Stop (or its 30 s); the clip
 * goes to the file manager's state 40 to be sent, or dialog 61 says nothing was recorded.
 */
public class VoiceRecorder implements ValueListener {
    private final RosterItem[] recipients;
    private Player player;
    private RecordControl control;
    private ByteArrayOutputStream clip;
    private long started;

    public VoiceRecorder(RosterItem[] recipients) {
        this.recipients = recipients;
    }

    /** The entry dialog: 58 for one recipient, 62 for several. */
    public void ask() {
        AppController.getInstance().showDialog(recipients.length == 1 ? 58 : 62, recipients[0], null, this);
    }

    /** Start (LSK of 58, 61, 62): recording under dialog 59; a device that fails shows 61. */
    public void onFocusChanged(int mode) {
        try {
            player = Manager.createPlayer("capture://audio");
            player.realize();
            control = (RecordControl) player.getControl("RecordControl");
            clip = new ByteArrayOutputStream();
            control.setRecordStream(clip);
            control.startRecord();
            player.start();
            started = System.currentTimeMillis();
            AppController.getInstance().showDialog(59, RosterItem.wrapGroup(recipients), null, this);
        } catch (Exception e) {
            AppController.getInstance().showDialog(61, RosterItem.wrapGroup(recipients), null, this);
        }
    }

    /** Stop (59): the clip to send; Cancel (58, 61, 62): back to the screen under the dialog. */
    public void onPositionChanged(int mode) {
        if (mode != 59) {
            AppController.getInstance().closeDialog();
            return;
        }
        long length = System.currentTimeMillis() - started;
        ((RosterActionScreen) AppController.getActiveScreen()).stopAndHide();
        try {
            control.commit();
        } catch (Exception e) {
            clip.reset();
        }
        player.close();
        byte[] bytes = clip.toByteArray();
        AppController.getInstance().closeDialog();
        // an AMR clip is its 6-byte header and a frame each 20 ms: nothing more, nothing recorded
        if (bytes.length <= 6) {
            AppController.getInstance().showDialog(61, RosterItem.wrapGroup(recipients), null, this);
        } else {
            AppController.getInstance().showFileManager(40, null, false, recipients, bytes, length);
        }
    }

    /** A timeout of the dialog ends it as its right soft key does. */
    public void onSizeChanged(int mode) {
        onPositionChanged(mode);
    }
}
