package unnamed;

import com.quabedor.Quabedor;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AccountScreen extends BaseScreen implements ResultListener2, ValueListener, StatusListener2 {
    private static String savedText;
    private static String notice;
    private static Image avatar;
    private static int screenState;
    private static short accountType;
    private static int pendingAction;
    private InputField nameField;
    private InputField passwordField;
    private InputField emailField = null;
    private InputField confirmField;
    private ImageTextItem avatarView = null;
    private InputField inviteField;
    private WrappedText inviteLabel;
    private OptionItem rememberToggle;
    private OptionItem option1;
    private OptionItem option2;
    private OptionItem option3;
    private OptionItem option4;
    private OptionItem linkTwo;
    private OptionItem linkOne;
    private AppController savedProfile;
    private CodeEntryBar session = null;

    public void onShow(AppController menu) {
		// ignore
    }

    public void setItems(Vector items) {
    }

    public void setData(byte[] data) {
    }

    public void setAccountType(short type) {
        AccountScreen.accountType = type;
    }

    public void setNotice(String msg) {
        AccountScreen.notice = msg;
    }

    public void onReset() {
        switch (screenState) {
            case 2:
                session = new CodeEntryBar(1, 5, this);
                setHeader(Component.createHeader(hintFont, screenWidth, AppController.getString((short) 127)));
                nameField = new InputField(0, 20, 10, 0, 2, 2, this, font, 0x00080000, 0x40, AppController.getString((short) 152), font);
                addItem(nameField);
                WrappedText nameHint = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.formatText((short) 124, "3"), font);
                nameHint.setColor(0x00999999);
                addItem(nameHint);
                if ((notice != null) && (accountType == 0)) {
                    WrappedText label = new WrappedText(0, 20, 2, 0, 2, 2, this, notice, font);
                    label.setColor(0x00FF0000);
                    addItem(label);
                }
                passwordField = new InputField(0, 20, 10, 0, 2, 2, this, font, 0x00010000, 0x20, AppController.getString((short) 143), font);
                addItem(passwordField);
                WrappedText passwordLabel = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.formatText((short) 124, "5"), font);
                passwordLabel.setColor(0x00999999);
                addItem(passwordLabel);
                confirmField = new InputField(0, 20, 10, 0, 2, 2, this, font, 0x00010000, 0x20, AppController.getString((short) 145), font);
                addItem(confirmField);
                if (avatar != null) {
                    avatarView = new ImageTextItem(screenWidth / 2, 17, 10, 0, 2, 2, this, avatar);
                    addItem(avatarView);
                    emailField = new InputField(0, 20, 10, 0, 2, 2, this, font, 0x00080000, 0x05, AppController.getString((short) 837), font);
                    addItem(emailField);
                    if ((notice != null) && (accountType == 1)) {
                        WrappedText label = new WrappedText(0, 20, 2, 0, 2, 2, this, notice, font);
                        label.setColor(0x00FF0000);
                        addItem(label);
                        focusItem(emailField);
                        scrollToItem(emailField);
                    }
                    emailField.setReadOnly(true);
                    WrappedText placeholder = new WrappedText(0, 20, 2, 0, 2, 2, this, "", font);
                    addItem(placeholder);
                }
                nameField.setText(savedText);
                break;
            case 3:
                savedText = "";
                setHeader(Component.createHeader(hintFont, screenWidth, AppController.getString((short) 722)));
                nameField = new InputField(0, 20, 10, 0, 2, 2, this, font, 0x00080000, 32, AppController.getString((short) 152), font);
                addItem(nameField);

                if (notice != null) {
                    WrappedText label = new WrappedText(0, 20, 2, 0, 2, 2, this, notice, font);
                    label.setColor(0x00FF0000);
                    addItem(label);
                }

                linkTwo = new OptionItem(0, 20, 1, 0, 4, 2, this, Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, AppController.getFontSize(font)), null, null, null, AppController.getString((short)127));
                linkTwo.setLinkStyle(true);
                addItem(linkTwo);

                passwordField = new InputField(0, 20, 4, 0, 2, 2, this, font, 0x00010000, 32, AppController.getString((short) 143), font);
                addItem(passwordField);
                linkOne = new OptionItem(0, 20, 1, 0, 4, 2, this, Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, AppController.getFontSize(font)), null, null, null, AppController.getString((short)137));
                linkOne.setLinkStyle(true);
                addItem(linkOne);
                //Linking Accounts
                this.addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.getString((short)138), font));
                option1 = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)469));
                addItem(option1);
                option2 = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)423));
                addItem(option2);
                option3 = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)444));
                addItem(option3);
                option4 = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)422));
                addItem(option4);
                //Save settings checkbox
                rememberToggle = new OptionItem(0, 20, 8, 0, 2, 2, this, font, 0x00000001, AppController.getString((short)151));
                addItem(rememberToggle);
                AppController profile = AppController.getCurrentProfile();
                if (profile != null) {
                    if (profile.accountName != null) {
                        nameField.setText(profile.accountName);
                    }
                    if (profile.password != null) {
                        passwordField.setText(profile.password);
                    }
                    if (profile.rememberMe == true) {
                        rememberToggle.setChecked(true);
                    }
                }
                option1.setChecked(true); //first option is checked by default
                updateSoftKeys();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                setHeader(Component.createHeader(hintFont, screenWidth, AppController.getString((short) 723)));
                inviteLabel = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.getString((short) 149), font);
                addItem(inviteLabel);
                inviteField = new InputField(0, 20, 6, 0, 2, 2, this, font, Component.getInputWidth(), 32, AppController.getString(
                        (short) 825), font);
                inviteField.setText("+");
                addItem(inviteField);
                break;
        }
        updateSoftKeys();
    }

    public void onBack() {
        switch (screenState) {
            case 2:
                if ((session != null) && session.isOpen()) {
                    session.close();
                    break;
                } else {
                    try {
                        if (nameField.getText().length() == 0) {
                            throw new Exception(AppController.formatText((short) 141, AppController.getString((short) 152)));
                        } else if ((nameField.getText().trim().length()) < 3 || (!Component.isValidText(nameField.getText().trim()))) {
                            String text = AppController.getString((short) 836);
                            throw new Exception(text);
                        } else if (passwordField.getText().trim().length() == 0) {
                            throw new Exception(AppController.formatText((short) 141, AppController.getString((short) 143)));
                        } else if ((passwordField.getText().trim().length()) < 5 || (!Component.isValidText(passwordField.getText().trim()))) {
                            throw new Exception(AppController.getString((short) 146));
                        } else if (confirmField.getText().length() == 0) {
                            throw new Exception(AppController.formatText((short) 141, AppController.getString((short) 145)));
                        } else if (!passwordField.getText().equals(confirmField.getText())) {
                            throw new Exception(AppController.getString((short) 144));
                        } else if ((emailField == null) || (emailField.getText().trim().length() == 0)) {
                            throw new Exception(AppController.getString((short) 835));
                        }
                    } catch (Exception e) {
                        savedText = nameField.getText();
                        focusItem(nameField);
                        resetForm();
                        errorState = 0;
                        navigator.clearDialog();
                        String msg = e.getMessage();
                        navigator.showMessage(74, null, msg, this);
                        return;
                    }
                    savedText = nameField.getText();
                    Component.submitAccount(nameField.getText(), passwordField.getText(), emailField.getText(), this);
                    navigator.showScreen(7, true, (short) 2);
                }
                break;
            case 3:
                if (passwordField != null) {
                    String name = nameField.getText();
                    String password = passwordField.getText();
                    if (savedProfile == null) {
                        savedProfile = AppController.loadProfile();
                    }
                    if (name == null || name.length() == 0) {
                        navigator.showMessage(3, null, AppController.getString((short) 133), this);
                        return;
                    } else if ((password != null) && (password.length() == 0)) {
                        navigator.showMessage(3, null, AppController.getString((short) 131), this);
                        return;
                    }
                    String displayName = null;
                    if (savedProfile != null) {
                        displayName = savedProfile.displayName;
                    }
                    int type = 0;
                    if (screenState == 3) {
                        if (option1 != null && option1.isChecked()) {
                            type = 0;
                        } else if (option2 != null && option2.isChecked()) {
                            type = 2;
                        } else if (option3 != null && option3.isChecked()) {
                            type = 4;
                        } else if (option4 != null && option4.isChecked()) {
                            type = 5;
                        }
                    }
                    AppController profile = new AppController(name.toLowerCase(), password, displayName, rememberToggle.isChecked());
                    profile.type = type;
                    AppController.saveProfile(profile);
                    // cached data belongs to the previous account
                    if ((savedProfile != null) && (!savedProfile.accountName.equals(profile.accountName))) {
                        clearSession();
                    }
                    if ((profile.type == 5) && ((profile.type != 5)
                            || (AppController.getCurrentUser() == null) || !AppController.getCurrentUser().lastChoice)) {
                        navigator.showAlert(76, this);
                        return;
                    } else {
                        openMainScreen();
                        return;
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                String mobileNumber = inviteField.getText().trim();
                if (Component.isPhoneNumber(mobileNumber) || Component.isEmailAddress(mobileNumber)) {
                    navigator.showScreen(15, true, (short) 2);
                    Component.openLink(mobileNumber, navigator.getCurrentScreen());
                } else if (mobileNumber.indexOf('@') == -1) {
                    navigator.showError(AppController.getString((short) 147), true, false);
                } else {
                    navigator.showError(AppController.getString((short) 148), true, false);
                }
                break;
        }
    }

    public void onClear() {
        switch (screenState) {
            case 2:
                if (linkOne != null && linkOne.isFocused()) {
                    navigator.setScreen(7);
                }
                if (getFocusedItem() == emailField) {
                    session.open();
                    navigator.clearDialog();
                    return;
                }
                break;
            case 3:
                // only one linked account option stays checked
                if (getFocusedItem() == option1) {
                    option2.setChecked(false);
                    option3.setChecked(false);
                    option4.setChecked(false);
                } else if (getFocusedItem() == option2) {
                    option1.setChecked(false);
                    option3.setChecked(false);
                    option4.setChecked(false);
                } else if (getFocusedItem() == option3) {
                    option1.setChecked(false);
                    option2.setChecked(false);
                    option4.setChecked(false);
                } else if (getFocusedItem() == option4) {
                    option1.setChecked(false);
                    option2.setChecked(false);
                    option3.setChecked(false);
                }
                if (linkOne != null && linkOne.isFocused()) {
                    navigator.setScreen(5);
                    return;
                }
                if (getFocusedItem() == linkTwo) {
                    notice = null;
                    pendingAction = 0;
                    navigator.showScreen(6, true, (short) 2);
                    navigator.showOverlay();
                    int[] size = {120, 50};
                    Component.requestImage(size[0], size[1], this);
                }
                break;
        }
    }

    public void onSelect() {
        switch (screenState) {
            case 2:
                if ((session != null) && session.isOpen()) {
                    session.cancel();
                    return;
                }
                navigator.setScreen(3);
                return;
            case 3:
                Quabedor.exitApp();
                return;
            case 4:
            case 5:
            case 6:
                navigator.setScreen(3);
                break;
            case 7:
                navigator.setScreen(2);
                break;
        }
    }

    public void setState(int menu) {
        // requested image size: 120x50
        int[] size = new int[2];
        size[0] = 120;
        size[1] = 50;
        switch (menu) {
            case 1:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                Component.requestImage(size[0], size[1], this);
                pendingAction = 1;
                break;
            case 7:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                savedText = nameField.getText();
                Component.requestImage(size[0], size[1], this);
                pendingAction = 7;
                break;
            case 8:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                savedText = nameField.getText();
                Component.requestImage(size[0], size[1], this);
                pendingAction = 8;
                break;
            case 9:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                Component.requestImage(size[0], size[1], this);
                savedText = nameField.getText();
                pendingAction = 9;
                break;
            case 10:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                Component.requestImage(size[0], size[1], this);
                pendingAction = 10;
                break;
        }
    }

    public void setProgress(int progress) {
        switch (progress) {
            case 6:
                AppController.saveProfile(new AppController(nameField.getText().toLowerCase(), passwordField.getText(), "", false));
                navigator.clearHistory();
                clearSession();
                openMainScreen();
                break;
        }
    }

    public void onFocusChanged(int menu) {
        navigator.refreshScreen();
        if (menu == 76) {
            this.openMainScreen();
        }
    }

    public void paintOverlay(Graphics g) {
        if ((session != null) && session.isOpen()) {
            session.paint(g);
            PanelPainter.drawPanel(g, 0, screenHeight - bottomMargin, screenWidth, bottomMargin);
            g.setColor(0x00FFFFFF);
            g.drawString(session.getTitle(), screenWidth - 3, screenHeight - bottomMargin + headerHeight + 1, Graphics.RIGHT | Graphics.BASELINE);
            String actionName = session.getFooter();
            if (actionName.compareTo("") != 0) {
                g.drawString(actionName, 2, screenHeight - bottomMargin + headerHeight + 1, Graphics.LEFT | Graphics.BASELINE);
            }
        }
    }

    public boolean handleKey(int keyCode, int action) {
        boolean temp = false;
        if (getFocusedItem() != emailField) {
            if ((session != null) && session.isOpen()) {
                session.dismiss();
                temp = false;
            }
        } else {
            session.onPointer(keyCode, action);
            navigator.clearDialog();
        }
        return temp;
    }

    public void updateSoftKeys() {
        switch (screenState) {
            case 3:
                setLeftCommand(AppController.getString((short) 81));
                setRightCommand(AppController.getString((short) 38));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                setLeftCommand(AppController.getString((short) 74));
                setRightCommand(AppController.getString((short) 6));
                break;
            case 2:
                setLeftCommand(AppController.getString((short) 26));
                setRightCommand(AppController.getString((short) 14));
                break;
        }
    }

    public void setIcon(Image image) {
        avatar = image;
        switch (pendingAction) {
            case 1:
                navigator.showNotice(2, AppController.getString((short) 296), (short) 0);
                break;
            case 7:
                navigator.showNotice(2, AppController.getString((short) 517), (short) 0);
                break;
            case 8:
                navigator.showNotice(2, AppController.getString((short) 834), (short) 1);
                break;
            case 9:
                navigator.showNotice(2, AppController.getString((short) 409), (short) 0);
                break;
            case 10:
                navigator.showNotice(2, AppController.getString((short) 296), (short) 0);
                break;
            default:
                navigator.setScreen(2);
                break;
        }
        pendingAction = 0;
    }

    public void setTitle(String title) {
        navigator.showScreen(8, false, (short) 2);
    }

    private void openMainScreen() {
        navigator.showScreen(1, true, (short) 2);
        navigator.clearPanels();
        navigator.showScreen(this,true);
    }

    public void clearSession() {
        AppController.setProfile(null);
        AppController.removeRecord("NInbx");
        AppController.removeRecord("NSnt");
        AppController.removeRecord("NPhnLst");
        AppController.removeRecord("NBzzLg");
        AppController.removeRecord("NBtCnt");
        AppController.removeRecord("NSubscReq");
        AppController.removeRecord("NVisitCRooms");
        AppController.removeRecord("NIncomingFile");
        AppController.removeRecord("NVcclps");
        navigator.clearCache();
        navigator.getInstance().save();
    }

    public void onPositionChanged(int left) {
        navigator.refreshScreen();
    }

    public void onSizeChanged(int size) {
        navigator.refreshScreen();
    }

    public AccountScreen(int menu) {
        screenState = menu;
        notice = null;
        fullScreen = true;
    }

    public synchronized void setMessage(String m) {
        emailField.setText(m);
    }

    public synchronized void addPanelHeight() {
        scrollOffset += session.getHeight();
    }

    public synchronized void removePanelHeight() {
        scrollOffset -= session.getHeight();
    }
    /** The code entry bar opened over the bottom: the form moves up by its height, so the code field stays in sight. */
    public void onReady() {
        removePanelHeight();
    }
    public void onClosed() {
        addPanelHeight();
    }
}
