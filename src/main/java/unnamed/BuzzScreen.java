/*
 * Lets the user buzz one roster contact. onReset builds a two-option list with the first option
 * checked. onBack shows a dialog and sends the buzz with the chosen option's label and message
 * type, and onEvent turns the server reply into a dialog. The pending flag is set by the interim
 * reply and cleared by the final one, so onFocusChanged knows whether a dialog must be closed
 * before leaving.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import javax.microedition.lcdui.Graphics;

public class BuzzScreen extends BaseScreen implements ResultListener, ValueListener {
    private RosterItem contact = null;
    private SelectList menu = null;
    private boolean pending = false;

    public void onChange(XmlElement changeElement) {
        System.out.println("--------------------------------------------------------------------");
        System.out.println("| BuzzScreen -> Block no interpretado !!! FALTA IMPLEMENTACION ??? |");
        System.out.println("--------------------------------------------------------------------");
    }

    public boolean handleKey(int keyCode, int keyAction) {
        return false;
    }

    public void paintOverlay(Graphics graphics) {
    }

    public void onShow(AppController request) {
    }

    public void onShow() {
    }

    public void onSelect() {
        navigator.goBack(); // the right key (Cancel, 14) leaves; closeDialog only closes a dialog, and none is open here
    }

    public void onSizeChanged(int sizeChanged) {
        navigator.goBack();
    }

    public void onPositionChanged(int positionChanged) {
        navigator.goBack();
    }

    /**
     * Only dialog 3, the id onEvent uses, is handled: a pending reply's dialog is closed first,
     * then the screen is left; other ids are ignored.
     */
    public void onFocusChanged(int dialog) {
        if (dialog == 3) {
            if (this.pending) {
                navigator.closeDialog();
            }
            navigator.goBack();
        }
    }

    /**
     * contact must not be null, because onReset, onEvent and onBack all call getDisplayName on it.
     */
    public BuzzScreen(RosterItem contact) {
        this.contact = contact;
        this.fullScreen = true;
    }

    public void onReset() {
        // Component.truncate caps the heading at BaseScreen.maxWidth in hintFont, so a long
        // display name cannot overflow it.
        setHeading(Component.truncate(this.hintFont, BaseScreen.maxWidth, AppController.formatText((short) 725, this.contact.getDisplayName())));
        this.menu = new SelectList(BaseScreen.maxWidth, this.contentHeight, 4, this, 2, hintFont);
        addItem(this.menu);
        this.menu.setHeader(AppController.formatText((short) 156, this.contact.getDisplayName()), hintFont);
        this.menu.setItems(new String[]{AppController.getString((short) 157), AppController.getString((short) 163)});
        // Item 0 starts checked, so an unchanged choice buzzes with string 157 and message type
        // "chat".
        this.menu.setChecked(0, true);
        setLeftLabel(AppController.getString((short) 10));
        setRightLabel(AppController.getString((short) 14));
    }

    public void onEvent(IqStanza response, int eventType) {
        // Replies that isBuzzResult rejects reach the diagnostic below; accepted replies with an
        // event type other than 3 or 4 return silently.
        if (AppController.isBuzzResult(response)) {
            switch (eventType) {
                case 3:
                    this.pending = true;
                    navigator.showDialog(3, null, AppController.formatText((short) 583, this.contact.getDisplayName()), this);
                    return;
                case 4:
                    String text = null;
                    this.pending = false;
                    // Text depends on the response type, then the error code. Type 1 with error 2,
                    // 5 or 6, and type 5 with error 2, 3 or 4, each have their own string, and the
                    // type 5 ones are followed by a space and string 165; other types use
                    // getErrorText. Example: type 5 with error 3 gives string 160 formatted with
                    // the name, a space, then string 165.
                    int responseType = AppController.getResponseType(response);
                    int errorCode = AppController.getErrorCode(response);
                    switch (responseType) {
                        case 1:
                            switch (errorCode) {
                                case 2:
                                    text = AppController.formatText((short) 155, this.contact.getDisplayName());
                                    break;
                                case 5:
                                    text = AppController.formatText((short) 161, this.contact.getDisplayName());
                                    break;
                                case 6:
                                    text = AppController.formatText((short) 162, this.contact.getDisplayName());
                                    break;
                            }
                            break;
                        case 5:
                            switch (errorCode) {
                                case 2:
                                    text = new StringBuffer().append(AppController.getString((short) 159)).append(" ").append(AppController.getString((short) 165)).toString();
                                    break;
                                case 3:
                                    text = new StringBuffer().append(AppController.formatText((short) 160, this.contact.getDisplayName())).append(" ").append(AppController.getString((short) 165)).toString();
                                    break;
                                case 4:
                                    text = new StringBuffer().append(AppController.formatText((short) 164, this.contact.getDisplayName())).append(" ").append(AppController.getString((short) 165)).toString();
                                    break;
                            }
                            break;
                        default:
                            text = AppController.getErrorText(response);
                            break;
                    }
                    // Reached for an unlisted error code under type 1 or 5, or for a null from
                    // getErrorText; the generic string 296 is shown instead.
                    if (text == null) {
                        text = AppController.getString((short) 296);
                    }
                    navigator.showDialog(3, null, text, this);
                    return;
                default:
                    return;
            }
        }
        System.out.println("-----------------------------------------------------------------");
        System.out.println("| BuzzScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
        System.out.println("-----------------------------------------------------------------");
    }

    public void onBack() {
        String label = "";
        String msgType = "";
        navigator.showDialog(1, null, null, AppController.formatText((short) 410, this.contact.getDisplayName()), this);
        if (label.compareTo("") == 0) {
            // the checked radio, not the cursor row (getSelected), says how to buzz
            switch (this.menu.getChecked()[1] ? 1 : 0) {
                // With item 1 checked the buzz goes with string 163 and type "message"; otherwise,
                // even with nothing checked, it goes with string 157 and "chat".
                case 0:
                    label = AppController.getString((short) 157);
                    msgType = "chat";
                    break;
                case 1:
                    label = AppController.getString((short) 163);
                    msgType = "message";
                    break;
            }
        }
        // The screen registers as listener before sendBuzz, so it is in place before any reply can
        // come back.
        AppController.getInstance().setListener(this);
        AppController.getInstance().sendBuzz(this.contact.jid, label, msgType);
    }
}
