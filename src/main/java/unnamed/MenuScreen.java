/*
 * In mode 1 the screen fills itself with one option per emoticon, each showing the emoticon's icon
 * and text, and it sets only the right soft key label. Other modes add nothing and are not
 * selectable. onClear puts the emoticon text at the screen's selected index into the picker text
 * box, while onSelect resets that box with null. The emoticon texts are kept in items so that
 * onClear can look them up by index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseScreen {

    private Vector items = null;
    private int mode;

    public boolean handleKey(int keyCode, int type) {

        return false;
    }

    public void onReset() {
        switch (mode) {
            case 1:
                // The title is truncated to the screen's maximum width.
                setTitle(Component.truncate(hintFont, BaseScreen.maxWidth, AppController.getString((short) 736)));
                items = AppController.getEmoticonTexts(false);
                if (items != null) {

                    if (items.size() > 0) {

                        for (int i = 0; i < items.size(); i++) {
                            // Entry 0 of each emoticon is its text and entry 1 names the icon
                            // loaded for it; null entries get no option.
                            String[] emoticon = AppController.getEmoticon(i);
                            if (emoticon != null) {
                                addItem(new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon(emoticon[1]), null, null, emoticon[0]));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        switch (mode) {
            case 1:
                setLeftLabel(null);
                setRightLabel(AppController.getString((short) 6));
                break;
            default:
                break;
        }

    }

    public void onPause() {
    }

    public void paintOverlay(Graphics g) {
    }

    public void onShow(AppController item) {
    }

    public void onClear() {
        switch (mode) {
            case 1:
                if (items != null) {
                    // Uses the screen's selectedIndex as an index into the emoticon text list.
                    String emoticonText = (String) items.elementAt(selectedIndex);
                    if (AppController.getPickerTextBox() != null) {
                        AppController.getPickerTextBox().resetWithText(emoticonText);
                    }
                }
                break;
            default:
                break;
        }

    }

    public void onSelect() {
        switch (mode) {
            case 1:
                AppController.getPickerTextBox().resetWithText(null);
                break;
            default:
                break;
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Only mode 1 makes the screen selectable.
     */
    public MenuScreen(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 1:
                selectable = true;
                break;
            default:
                selectable = false;
                break;
        }
    }
}
