/*
 * Drives three account forms chosen by a state number: a registration form with a captcha code
 * (state 2), a login form with a status choice (state 3) and a password recovery form (states 4 to
 * 7). onReset builds the items for the current state. The key callbacks onBack, onSelect and
 * onClear validate input, submit it or switch state through the navigator. A captcha image is
 * requested by setState or by the new-account link and arrives in setIcon. The next state 2 build
 * then shows it with a read-only code field, which is filled through a separate code entry bar.
 * Form values and notices live in static fields, so they survive the build of a fresh screen.
 */
package unnamed;

import com.quabedor.Quabedor;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The listener methods below are called back by the requests this screen starts through Component
 * and by the dialogs it opens with itself as listener.
 */
public class AccountScreen extends BaseScreen implements ResultListener2, ValueListener, StatusListener2 {
    /**
     * Static: the name typed before a rebuild or state change. State 2 onReset writes it back into
     * the name field, and state 3 onReset empties it.
     */
    private static String savedName;
    /**
     * Static message shown in red by onReset. The constructor and the new-account link clear it.
     */
    private static String notice;
    /**
     * Static captcha image set by setIcon. While it is null, state 2 builds no captcha view and no
     * code field.
     */
    private static Image captchaImage;
    /**
     * Static, so each new AccountScreen overwrites the state that every instance switches on: 2
     * registration, 3 login, 4 to 7 recovery.
     */
    private static int screenState;
    /**
     * Where the notice goes in state 2: 0 under the name field, 1 under the code field. State 3
     * ignores it.
     */
    private static short noticePlace;
    /**
     * Reason code from setState, kept until setIcon picks the notice text. 0 means the new-account
     * link asked for the image.
     */
    private static int pendingAction;
    private InputField nameField;
    private InputField passwordField;
    /**
     * Stays null unless state 2 had a captcha image. onBack treats null as a missing code.
     */
    private InputField codeField = null;
    private InputField confirmField;
    private ImageTextItem captchaView = null;
    private InputField recoveryField;
    private WrappedText recoveryHint;
    private OptionItem rememberToggle;
    private OptionItem onlineOption;
    private OptionItem awayOption;
    private OptionItem busyOption;
    private OptionItem invisibleOption;
    private OptionItem newAccountLink;
    private OptionItem forgotPasswordLink;
    /**
     * Profile loaded lazily on the first login submit and kept to detect a change of account.
     */
    private AppController savedProfile;
    /**
     * Created on every state 2 build. handleKey feeds it keys while the code field is selected.
     */
    private CodeEntryBar codeBar = null;

    public void onShow(AppController menu) {
		// ignore
    }

    public void setItems(Vector items) {
    }

    public void setData(byte[] data) {
    }

    /**
     * Both values are read by onReset, so they take effect on the next build.
     */
    public void setNoticePlace(short place) {
        AccountScreen.noticePlace = place;
    }

    public void setNotice(String msg) {
        AccountScreen.notice = msg;
    }

    /**
     * Builds the item list for the current state. The order of addItem calls is the on-screen
     * order, so a notice added right after a field appears beneath it.
     */
    public void onReset() {
        switch (screenState) {
            case 2:
                // Created before any item, so handleKey and onClear can use it as soon as the code
                // field exists.
                codeBar = new CodeEntryBar(1, 5, this);
                setHeading(Component.truncate(hintFont, screenWidth, AppController.getString((short) 127)));
                nameField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.NON_PREDICTIVE, 0x40, AppController.getString((short) 152), font);
                addItem(nameField);
                WrappedText nameHint = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.formatText((short) 124, "3"), font);
                nameHint.setColor(0x00999999);
                addItem(nameHint);
                // Place 0 puts the error under the name field.
                if ((notice != null) && (noticePlace == 0)) {
                    WrappedText label = new WrappedText(0, 20, 2, 0, 2, 2, this, notice, font);
                    label.setColor(0x00FF0000);
                    addItem(label);
                }
                passwordField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.PASSWORD, 0x20, AppController.getString((short) 143), font);
                addItem(passwordField);
                WrappedText passwordLabel = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.formatText((short) 124, "5"), font);
                passwordLabel.setColor(0x00999999);
                addItem(passwordLabel);
                confirmField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.PASSWORD, 0x20, AppController.getString((short) 145), font);
                addItem(confirmField);
                // Captcha view and code field appear only after an image has arrived through
                // setIcon.
                if (captchaImage != null) {
                    captchaView = new ImageTextItem(screenWidth / 2, 17, 10, 0, 2, 2, this, captchaImage);
                    addItem(captchaView);
                    codeField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.NON_PREDICTIVE, 0x05, AppController.getString((short) 837), font);
                    addItem(codeField);
                    // Place 1 puts the error under the code field, then selects and scrolls to
                    // that field so the user can retype the code.
                    if ((notice != null) && (noticePlace == 1)) {
                        WrappedText label = new WrappedText(0, 20, 2, 0, 2, 2, this, notice, font);
                        label.setColor(0x00FF0000);
                        addItem(label);
                        setSelectedItem(codeField);
                        scrollToItem(codeField);
                    }
                    // Read-only: keys on the code field go to codeBar through handleKey, and its
                    // text is set by setMessage.
                    codeField.setReadOnly(true);
                    WrappedText placeholder = new WrappedText(0, 20, 2, 0, 2, 2, this, "", font);
                    addItem(placeholder);
                }
                // Restores the name kept across the rebuild. The name is the only state 2 value
                // carried over, so the passwords must be typed again.
                nameField.setText(savedName);
                break;
            case 3:
                // Leaving registration for login drops the name typed there.
                savedName = "";
                setHeading(Component.truncate(hintFont, screenWidth, AppController.getString((short) 722)));
                nameField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.NON_PREDICTIVE, 32, AppController.getString((short) 152), font);
                addItem(nameField);

                // Unlike state 2, the login form shows the notice whatever its place.
                if (notice != null) {
                    WrappedText label = new WrappedText(0, 20, 2, 0, 2, 2, this, notice, font);
                    label.setColor(0x00FF0000);
                    addItem(label);
                }

                newAccountLink = new OptionItem(0, 20, 1, 0, 4, 2, this, Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, font.getSize()), null, null, null, AppController.getString((short)127));
                newAccountLink.setLinkStyle(true);
                addItem(newAccountLink);

                passwordField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.PASSWORD, 32, AppController.getString((short) 143), font);
                addItem(passwordField);
                forgotPasswordLink = new OptionItem(0, 20, 1, 0, 4, 2, this, Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, font.getSize()), null, null, null, AppController.getString((short)137));
                forgotPasswordLink.setLinkStyle(true);
                addItem(forgotPasswordLink);
                //Linking Accounts
                this.addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.getString((short)138), font));
                onlineOption = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)469));
                addItem(onlineOption);
                awayOption = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)423));
                addItem(awayOption);
                busyOption = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)444));
                addItem(busyOption);
                invisibleOption = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 0x00000002, AppController.getString((short)422));
                addItem(invisibleOption);
                //Save settings checkbox
                rememberToggle = new OptionItem(0, 20, 8, 0, 2, 2, this, font, 0x00000001, AppController.getString((short)151));
                addItem(rememberToggle);
                // Prefills the form from the stored account. A profile with rememberMe set also
                // checks the remember toggle.
                AppController profile = AppController.getAccount();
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
                // Set after the profile load, so the login form always starts on the first status
                // option whatever was stored.
                onlineOption.setChecked(true); //first option is checked by default
                updateSoftKeys();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                setHeading(Component.truncate(hintFont, screenWidth, AppController.getString((short) 723)));
                recoveryHint = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.getString((short) 149), font);
                addItem(recoveryHint);
                recoveryField = new InputField(0, 20, 6, 0, 2, 2, this, font, Component.getRecoveryConstraint(), 32, AppController.getString(
                        (short) 825), font);
                // Prefilled with a plus sign, which stays part of the text that onBack checks.
                recoveryField.setText("+");
                addItem(recoveryField);
                break;
        }
        // Runs for every state. State 3 has already set its labels above.
        updateSoftKeys();
    }

    /**
     * Submit action for each state: validates and sends the registration, stores the login
     * profile, or requests a password reset.
     */
    public void onBack() {
        switch (screenState) {
            case 2:
                // While the code bar is open, this key only closes it.
                if ((codeBar != null) && codeBar.isOpen()) {
                    codeBar.close();
                    break;
                } else {
                    try {
                        // Validation stops at the first failure: each check throws an Exception
                        // whose message becomes the dialog text. Example: the name "ab" passes the
                        // empty check but trims to length 2, below 3, so message 836 is shown and
                        // the password is never examined.
                        if (nameField.getText().length() == 0) {
                            throw new Exception(AppController.formatText((short) 141, AppController.getString((short) 152)));
                        } else if ((nameField.getText().trim().length()) < 3 || (!Component.isValidText(nameField.getText().trim()))) {
                            throw new Exception(AppController.getString((short) 836));
                        } else if (passwordField.getText().trim().length() == 0) {
                            throw new Exception(AppController.formatText((short) 141, AppController.getString((short) 143)));
                        } else if ((passwordField.getText().trim().length()) < 5 || (!Component.isValidText(passwordField.getText().trim()))) {
                            throw new Exception(AppController.getString((short) 146));
                        } else if (confirmField.getText().length() == 0) {
                            throw new Exception(AppController.formatText((short) 141, AppController.getString((short) 145)));
                        } else if (!passwordField.getText().equals(confirmField.getText())) {
                            throw new Exception(AppController.getString((short) 144));
                        } else if ((codeField == null) || (codeField.getText().trim().length() == 0)) {
                            throw new Exception(AppController.getString((short) 835));
                        }
                    } catch (Exception e) {
                        // Keeps the typed name, moves the selection to the first field and
                        // rebuilds the form. Any open dialog is closed before the error dialog 74
                        // is shown.
                        savedName = nameField.getText();
                        setSelectedItem(nameField);
                        resetAndRedraw();
                        errorState = 0;
                        navigator.closeDialog();
                        String msg = e.getMessage();
                        navigator.showDialog(74, null, msg, this);
                        return;
                    }
                    // Saved so that a rebuild after a failed submit shows the same name.
                    savedName = nameField.getText();
                    // Sends name, password and code with this screen as listener, then shows
                    // screen 7 while the request runs.
                    Component.submitAccount(nameField.getText(), passwordField.getText(), codeField.getText(), this);
                    navigator.showScreen(7, true, (short) 2);
                }
                break;
            case 3:
                // Null until the login form has been built.
                if (passwordField != null) {
                    String name = nameField.getText();
                    String password = passwordField.getText();
                    // Loaded once and kept in the field for later submits.
                    if (savedProfile == null) {
                        savedProfile = AppController.loadProfile();
                    }
                    if (name == null || name.length() == 0) {
                        navigator.showDialog(3, null, AppController.getString((short) 133), this);
                        return;
                    } else if ((password != null) && (password.length() == 0)) {
                        navigator.showDialog(3, null, AppController.getString((short) 131), this);
                        return;
                    }
                    String displayName = null;
                    if (savedProfile != null) {
                        displayName = savedProfile.displayName;
                    }
                    // Status from the checked option: online 0, away 2, busy 4, invisible 5. With
                    // no option checked it stays 0.
                    int type = 0;
                    if (screenState == 3) {
                        if (onlineOption != null && onlineOption.isChecked()) {
                            type = 0;
                        } else if (awayOption != null && awayOption.isChecked()) {
                            type = 2;
                        } else if (busyOption != null && busyOption.isChecked()) {
                            type = 4;
                        } else if (invisibleOption != null && invisibleOption.isChecked()) {
                            type = 5;
                        }
                    }
                    // The name is stored lower-cased and carries the display name of the
                    // previously loaded profile.
                    AppController profile = new AppController(name.toLowerCase(), password, displayName, rememberToggle.isChecked());
                    profile.type = type;
                    AppController.saveProfile(profile);
                    // cached data belongs to the previous account
                    if ((savedProfile != null) && (!savedProfile.accountName.equals(profile.accountName))) {
                        clearSession();
                    }
                    // The invisible status (5) shows alert 76 unless an AppController instance
                    // exists with lastChoice set. onFocusChanged opens the main screen when it
                    // receives 76. Any other status opens the main screen at once.
                    if ((profile.type == 5) && ((profile.type != 5)
                            || (AppController.getInstance() == null) || !AppController.getInstance().lastChoice)) {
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
                String numberOrEmail = recoveryField.getText().trim();
                // A phone number or email address opens screen 15 and sends the request with that
                // new screen as listener. Otherwise the error depends on an '@': "12ab" gets
                // message 147, while "a@b" that fails the email check gets 148.
                if (Component.isPhoneNumber(numberOrEmail) || Component.isEmailAddress(numberOrEmail)) {
                    navigator.showScreen(15, true, (short) 2);
                    Component.requestPassword(numberOrEmail, navigator.getCurrentScreen());
                } else if (numberOrEmail.indexOf('@') == -1) {
                    navigator.showError(AppController.getString((short) 147), true, false);
                } else {
                    navigator.showError(AppController.getString((short) 148), true, false);
                }
                break;
        }
    }

    /**
     * Activates the selected item: opens the code bar on the code field, keeps the status options
     * mutually exclusive, or follows a link.
     */
    public void onClear() {
        switch (screenState) {
            case 2:
                if (forgotPasswordLink != null && forgotPasswordLink.isFocused()) {
                    navigator.setScreen(7);
                }
                if (getSelectedItem() == codeField) {
                    // Opens the entry bar for the read-only code field and closes any dialog.
                    codeBar.open();
                    navigator.closeDialog();
                    return;
                }
                break;
            case 3:
                // only one linked account option stays checked
                if (getSelectedItem() == onlineOption) {
                    awayOption.setChecked(false);
                    busyOption.setChecked(false);
                    invisibleOption.setChecked(false);
                } else if (getSelectedItem() == awayOption) {
                    onlineOption.setChecked(false);
                    busyOption.setChecked(false);
                    invisibleOption.setChecked(false);
                } else if (getSelectedItem() == busyOption) {
                    onlineOption.setChecked(false);
                    awayOption.setChecked(false);
                    invisibleOption.setChecked(false);
                } else if (getSelectedItem() == invisibleOption) {
                    onlineOption.setChecked(false);
                    awayOption.setChecked(false);
                    busyOption.setChecked(false);
                }
                // Checked after the option handling. A focused forgot-password link switches to
                // recovery state 5.
                if (forgotPasswordLink != null && forgotPasswordLink.isFocused()) {
                    navigator.setScreen(5);
                    return;
                }
                // Starts a new registration. The notice is cleared and pendingAction set to 0, so
                // setIcon answers the 120x50 captcha by switching to state 2 instead of showing a
                // notice.
                if (getSelectedItem() == newAccountLink) {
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

    /**
     * Leaves or steps back depending on the state; the login form exits the application.
     */
    public void onSelect() {
        switch (screenState) {
            case 2:
                // An open code bar is cancelled first, and the state stays the same.
                if ((codeBar != null) && codeBar.isOpen()) {
                    codeBar.cancel();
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
            // State 7 returns to registration; states 4 to 6 return to login.
            case 7:
                navigator.setScreen(2);
                break;
        }
    }

    /**
     * Each known reason shows loading screen 6 with an overlay, asks for a new 120x50 captcha and
     * records the reason for setIcon. Unknown reasons do nothing.
     */
    public void setState(int reason) {
        // requested image size: 120x50
        int[] size = new int[2];
        size[0] = 120;
        size[1] = 50;
        switch (reason) {
            case 1:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                Component.requestImage(size[0], size[1], this);
                pendingAction = 1;
                break;
            case 7:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                // Reasons 7, 8 and 9 keep the typed name so the rebuilt registration form shows it
                // again. They need the name field to be built.
                savedName = nameField.getText();
                Component.requestImage(size[0], size[1], this);
                pendingAction = 7;
                break;
            case 8:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                savedName = nameField.getText();
                Component.requestImage(size[0], size[1], this);
                pendingAction = 8;
                break;
            case 9:
                navigator.showScreen(6, true, (short) 2);
                navigator.showOverlay();
                Component.requestImage(size[0], size[1], this);
                savedName = nameField.getText();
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

    /**
     * Progress code 6 ends a registration: the account is stored lower-cased with an empty display
     * name and remember off. Old history and cached records are then dropped and the main screen
     * opens.
     */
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

    /**
     * Refreshes the screen. For id 76, the alert from an invisible login, it goes on to the main
     * screen.
     */
    public void onFocusChanged(int dialog) {
        navigator.refreshScreen();
        if (dialog == 76) {
            this.openMainScreen();
        }
    }

    /**
     * Draws the open code bar and then, over the bottom soft-key strip, the bar's own labels. The
     * right label is right-aligned 3 pixels from the edge; the left label is drawn only when it is
     * not empty.
     */
    public void paintOverlay(Graphics g) {
        if ((codeBar != null) && codeBar.isOpen()) {
            codeBar.paint(g);
            Emoticons.drawBar(g, 0, screenHeight - softKeyHeight, screenWidth, softKeyHeight);
            g.setColor(0x00FFFFFF);
            g.drawString(codeBar.getRightLabel(), screenWidth - 3, screenHeight - softKeyHeight + textOffset + 1, Graphics.RIGHT | Graphics.BASELINE);
            String actionName = codeBar.getLeftLabel();
            if (actionName.compareTo("") != 0) {
                g.drawString(actionName, 2, screenHeight - softKeyHeight + textOffset + 1, Graphics.LEFT | Graphics.BASELINE);
            }
        }
    }

    /**
     * Keys on any other item close an open code bar, and keys on the code field go to the bar. The
     * method always returns false.
     */
    public boolean handleKey(int keyCode, int action) {
        if (getSelectedItem() != codeField) {
            if ((codeBar != null) && codeBar.isOpen()) {
                codeBar.close();
            }
        } else {
            codeBar.onKey(keyCode, action);
            navigator.closeDialog();
        }
        return false;
    }

    /**
     * Sets the soft-key labels for each state. A state outside 2 to 7 keeps the current labels.
     */
    public void updateSoftKeys() {
        switch (screenState) {
            case 3:
                setLeftLabel(AppController.getString((short) 81));
                setRightLabel(AppController.getString((short) 38));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                setLeftLabel(AppController.getString((short) 74));
                setRightLabel(AppController.getString((short) 6));
                break;
            case 2:
                setLeftLabel(AppController.getString((short) 26));
                setRightLabel(AppController.getString((short) 14));
                break;
        }
    }

    /**
     * Stores the new captcha and turns the recorded reason into a notice. Reason 8 uses place 1,
     * the code-field position that onReset tests; the other reasons use place 0. Reason 0 or any
     * unknown reason switches to registration state 2. pendingAction is reset to 0 afterwards.
     */
    public void setIcon(Image image) {
        captchaImage = image;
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

    /**
     * Ignores the title and shows screen 8.
     */
    public void setTitle(String title) {
        navigator.showScreen(8, false, (short) 2);
    }

    /**
     * Shows screen 1, clears the panels, then shows this screen again through the navigator.
     */
    private void openMainScreen() {
        navigator.showScreen(1, true, (short) 2);
        navigator.clearPanels();
        navigator.showScreen(this,true);
    }

    /**
     * Forgets the current profile, deletes the stored records, clears the navigator cache and
     * saves the settings. It is called when the logged-in account changes and after a
     * registration.
     */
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
        AppController.saveSettings();
    }

    public void onPositionChanged(int dialog) {
        navigator.refreshScreen();
    }

    public void onSizeChanged(int dialog) {
        navigator.refreshScreen();
    }

    /**
     * Sets the static state for every instance and drops any old notice. The form itself is built
     * later by onReset.
     */
    public AccountScreen(int state) {
        screenState = state;
        notice = null;
        fullScreen = true;
    }

    /**
     * Writes the code into the read-only code field. It needs a state 2 form built with a captcha,
     * because otherwise codeField is null.
     */
    public synchronized void setMessage(String m) {
        codeField.setText(m);
    }

    /** The code entry bar opened over the bottom: the form moves up by its height, so the code field stays in sight. */
    public synchronized void onReady() {
        scrollOffset -= codeBar.getHeight();
    }
    /**
     * Undoes onReady by the same height, so the offset returns to its earlier value only if the
     * bar's height has not changed in between.
     */
    public synchronized void onClosed() {
        scrollOffset += codeBar.getHeight();
    }
}
