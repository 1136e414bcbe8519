package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

class SnapshotThread extends Thread {
    private final SettingsScreen2 val$player;
    private final SettingsScreen2 this$0;

    SnapshotThread(SettingsScreen2 settingsScreen2, SettingsScreen2 settingsScreen22) {
        this.this$0 = settingsScreen2;
        this.val$player = settingsScreen22;
    }

    public void run() {
        String selectedValue = SettingsScreen2.getSelectedValue(this.this$0);
        if (selectedValue.equals("")) {
            selectedValue = new StringBuffer().append("encoding=").append(Emoticons.getSnapshotEncoding()).toString();
        }
        try {
            byte[] snapshot = SettingsScreen2.getVideoControl(this.this$0).getSnapshot(selectedValue);
            String formatSize = Component.formatSize(snapshot.length);
            SettingsScreen2.getHostSecond(this.this$0).showMessage(AppController.getText((short) 387, formatSize), false, false);
        } catch (MediaException e) {
            SettingsScreen2.getDialogHost(this.this$0).showDialog(40, null, AppController.getText((short) 300), val$player);
        } catch (SecurityException e) {
            SettingsScreen2.getHostFirst(this.this$0).showDialog(40, null, AppController.getText((short) 317), val$player);
        } catch (OutOfMemoryError e) {
            AppController.handleOutOfMemory();
        } finally {
            if (SettingsScreen2.getPlayer(this.this$0) != null) {
                SettingsScreen2.getPlayer(this.this$0).close();
            }
            SettingsScreen2.setPlayer(this.this$0, (Player) null);
            SettingsScreen2.setVideoControl(this.this$0, (VideoControl) null);
        }
    }
}
