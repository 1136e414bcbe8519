/*
 * Takes a camera snapshot on a background thread through the video control held by screen, using
 * the selected encoding or, when that is empty, "encoding=" followed by
 * Emoticons.getSnapshotEncoding(). On success the snapshot's byte size is shown through showError.
 * A MediaException or SecurityException shows dialog 40, with string 300 or 317, and
 * dialogListener as the listener. The finally block closes the player if there is one and clears
 * both the player and the video control on every path.
 */
package unnamed;

import javax.microedition.media.MediaException;

class SnapshotThread extends Thread {
    private final SettingsScreen2 dialogListener;
    private final SettingsScreen2 screen;

    SnapshotThread(SettingsScreen2 screen, SettingsScreen2 dialogListener) {
        this.screen = screen;
        this.dialogListener = dialogListener;
    }

    public void run() {
        String selectedValue = SettingsScreen2.getSelectedEncoding(this.screen);
        if (selectedValue.equals("")) {
            selectedValue = new StringBuffer().append("encoding=").append(Emoticons.getSnapshotEncoding()).toString();
        }
        try {
            byte[] snapshot = SettingsScreen2.getVideoControl(this.screen).getSnapshot(selectedValue);
            String formatSize = Component.formatSize(snapshot.length);
            SettingsScreen2.getNavigatorOf(this.screen).showError(AppController.formatText((short) 387, formatSize), false, false);
        } catch (MediaException e) {
            SettingsScreen2.getNavigatorOf(this.screen).showDialog(40, null, AppController.getString((short) 300), dialogListener);
        } catch (SecurityException e) {
            SettingsScreen2.getNavigatorOf(this.screen).showDialog(40, null, AppController.getString((short) 317), dialogListener);
        } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
        } finally {
            if (SettingsScreen2.getPlayer(this.screen) != null) {
                SettingsScreen2.getPlayer(this.screen).close();
            }
            SettingsScreen2.setPlayer(this.screen, null);
            SettingsScreen2.setVideoControl(this.screen, null);
        }
    }
}
