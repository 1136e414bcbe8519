package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SettingsScreen extends BaseScreen implements ResultListener, ValueListener, StatusListener2 {
    private Object argument;
    private int     mode;
    private boolean busy             = false;
    private boolean allowBuzz;
    private boolean confirmed        = false;
    private boolean removed          = false;
    private boolean isNested         = false;
    private boolean localeSpecial;
    private Vector  jidList;
    private Vector  menuIds          = null;
    private static String  savedName;
    private static String  currentJid;
    private static String  currentName;
    private String  selectedJid;
    private static String  pendingText;
    private static String  fetchedValue;
    private int     previousMode;
    private int     pendingIndex     = -1;
    private static Vector  displayNames;
    private static Vector  codes;
    private SelectList     countryList;
    private SelectList     hostList;
    private OptionItem     allowBuzzItem;
    private OptionItem     radioFirst;
    private OptionItem     radioSecond;
    private OptionItem     radioThird;
    private OptionItem     radioOther;
    private InputField     usernameField;
    private InputField     passwordField;
    private InputField     valueField;
    private InputField     statusField;
    private InputField     modeField        = null;
    private InputField     inputField       = null;
    private InputField     extraField       = null;
    private static String     countryCode;
    private static String     countryName;

    public SettingsScreen(int i) {
        mode = i;
        // Nested variants are mapped onto their base mode
        switch (i) {
            case 10:
                mode = 9;
                isNested = true;
                break;

            case 12:
                mode = 11;
                isNested = true;
                break;

            case 15:
                mode = 13;
                isNested = true;
                break;

            case 17:
                mode = 16;
                isNested = true;
                break;

            case 18:
                mode = 4;
                isNested = true;
                break;

            case 20:
                mode = 19;
                isNested = true;
                break;

            default:
                break;
        }
    }

    public SettingsScreen(int i, Object obj) {
        this(i);
        argument = obj;
    }

    private String getModeCode() {
        if (modeField != null) {
            String s = modeField.getText();
            if (!s.equals(AppController.getString((short) 616))) {
                if (s.equals(AppController.getString((short) 617)))
                    return AppController.getString((short) 611);
                if (s.equals(AppController.getString((short) 618)))
                    return AppController.getString((short) 612);
                else
                    return countryCode;
            }
            return AppController.getString((short) 610);
        } else {
            return null;
        }
    }

    public int getMode() {
        return mode;
    }
    public boolean handleKey(int i, int j) {
        return false;
    }
    public void markBusy() {
        setBusy(true);
        screenManager.refresh();
    }

    public void onChange(XmlElement packet) {
        System.out.println("---------------------------------------------------------------------------");
        System.out.println("| ServerSettingsScreen -> Bloq no interpretado !!! FALTA IMPLEMENTACION ??? |");
        System.out.println("---------------------------------------------------------------------------");
    }
    public synchronized void onClosed() {
        super.availableHeight += commandBar.getHeight();
        if (hostList != null) {
            hostList.setViewHeight(super.availableHeight);
            hostList.scrollTo(0);
            hostList.updateView();
        }
    }

    public void onEvent(IqStanza packet, int i) {
        if (i != 4) {
            if (!AppController.isSettingsResult(packet)) {
                if (!AppController.isCountryResult(packet)) {
                    if (AppController.isRegistrationResult(packet)) {
                        switch (mode) {
                            case 9:
                            case 10:
                                if (packet.getType() == 4) {
                                    String s = AppController.getString((short) 661);
                                    screenManager.showDialog(3, null, s, this);
                                    return;
                                }
                                break;

                            case 11:
                            case 12: {
                                String s7;
                                if (packet.getType() == 3) {
                                    removed = true;
                                    AppController.getRegisteredServices().removeElement(currentJid);
                                    s7 = AppController.formatText((short) 639, currentName);
                                } else {
                                    s7 = AppController.getString((short) 640);
                                }
                                screenManager.showDialog(3, null, s7, this);
                                return;
                            }

                            case 19:
                                if (AppController.isRegistered(packet)) {
                                    currentName = Emoticons.serviceDisplayName(selectedJid);
                                    String s5 = AppController.getField(packet, "username");
                                    if (s5 != null) {
                                        StringBuffer s6 = new StringBuffer(300);
                                        s6.append(AppController.formatText((short) 591, currentName) + "\n\n");
                                        s6.append(s5 + "\n\n");
                                        s6.append(AppController.getString((short) 678));
                                        if (isNested) {
                                            screenManager.showAlert(48, null, null, s6.toString(), this);
                                            return;
                                        }
                                        screenManager.showAlert(47, null, null, s6.toString(), this);
                                        return;
                                    }
                                    screenManager.closeDialog();
                                    break;
                                }
                                screenManager.closeDialog();
                                previousMode = mode;
                                argument = selectedJid;
                                if (!isNested)
                                    mode = 9;
                                else
                                    mode = 10;
                                updateCommands();
                                updateFlags();
                                rebuild();
                                return;

                            default:
                                break;
                        }
                    } else if (AppController.isPhoneResult(packet)) {
                        switch (mode) {
                            case 1: {
                                String s2 = AppController.getPhoneNumber(packet);
                                if (s2 != null && s2.length() > 0) {
                                    screenManager.showAlert(1, null, null, AppController.getString((short) 669), this);
                                    AppController.getInstance().setListener(this);
                                    AppController.getInstance().setPreference("allowbuzz", "True");
                                    return;
                                }
                                mode = 2;
                                updateCommands();
                                updateFlags();
                                rebuild();
                                screenManager.closeDialog();
                                return;
                            }

                            case 2:
                            case 13: {
                                String s3 = AppController.getPhoneNumber(packet);
                                if (s3 != null && s3.length() != 0)
                                    break;
                                screenManager.showDialog(3, null, AppController.getString((short) 657), this);
                                AppController.voiceCapability = Component.removeToken(" ", AppController.voiceCapability, ClientFeatures.voiceToken);
                                AppController presence = AppController.getAccount();
                                AppController.getInstance().sendPresence(2, null, "10", 0, presence.getShow(), presence.getStatusText());
                                AppController.getInstance().setPreference("allowbuzz", "False");
                                return;
                            }

                            case 23: {
                                String s = AppController.getPhoneNumber(packet);
                                if (s != null && s.length() > 0) {
                                    screenManager.showAlert(1, null, null, AppController.getString((short) 669), this);
                                    AppController.getInstance().setListener(this);
                                    AppController.getInstance().setPreference("allowbuzz", "True");
                                    return;
                                }
                                screenManager.showDialog(74, null, AppController.getString((short) 656), this);
                                return;
                            }

                            case 24: {
                                String s1 = AppController.getPhoneNumber(packet);
                                if (s1 != null && s1.length() == 0) {
                                    screenManager.resetState();
                                    screenManager.showDialog(78, null, AppController.getString((short) 584), this);
                                    return;
                                }
                                if (s1 != null && s1.length() > 0) {
                                    AppController dpp = AppController.getSavedProfile();
                                    dpp.countryCode = countryCode;
                                    dpp.countryName = countryName;
                                    AppController.setSavedProfile(dpp);
                                    screenManager.showAlert(1, null, null, AppController.getString((short) 669), this);
                                    AppController.getInstance().setListener(this);
                                    AppController.getInstance().setPreference("allowbuzz", "True");
                                    return;
                                }
                                screenManager.showDialog(3, null, AppController.getString((short) 656), this);
                                return;
                            }

                            case 27: {
                                String s4 = AppController.getPhoneNumber(packet);
                                screenManager.getProfile().phoneRegistered = s4 != null && s4.length() > 0;
                                screenManager.getProfile().phoneNumber = s4;
                                XmlElement xmlNode = AppController.getCountryElement(packet);
                                if (xmlNode != null) {
                                    countryCode = xmlNode.getAttribute("cc");
                                    countryName = xmlNode.getText();
                                    if (modeField != null)
                                        modeField.setText(countryName);
                                }
                                screenManager.showScreen(24);
                                return;
                            }

                            default:
                                break;
                        }
                    } else {
                        if (AppController.isEmailResult(packet)) {
                            String s8 = AppController.getEmail(packet);
                            if (s8 == null)
                                s8 = "";
                            screenManager.openScreen(21, (Object) s8);
                            screenManager.closeDialog();
                            return;
                        }
                        if (!AppController.isEmailUpdated(packet)) {
                            if (!AppController.isUpdateResult(packet)) {
                                System.out.println("---------------------------------------------------------------------------");
                                System.out.println("| ServerSettingsScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
                                System.out.println("---------------------------------------------------------------------------");
                                return;
                            }
                            String s9 = AppController.getUpdateUrl(packet);
                            if (s9 == null) {
                                screenManager.showAlert(78, null, null, AppController.getString((short) 494), this);
                                return;
                            }
                            String s10 = AppController.getUpdateVersion(packet);
                            screenManager.offerUpdate(s9, s10);
                            return;
                        }
                        switch (mode) {
                            case 21:
                                screenManager.showDialog(78, null, AppController.getString((short) 354), this);
                                return;

                            case 23:
                                screenManager.returnToMain();
                                return;

                            default:
                                break;
                        }
                    }
                } else {
                    switch (mode) {
                        case 4:
                            displayNames = new Vector(50);
                            codes = new Vector(50);
                            AppController.parseCountries(packet, displayNames, codes);
                            mode = 5;
                            updateCommands();
                            updateFlags();
                            rebuild();
                            screenManager.closeDialog();
                            return;

                        case 23: {
                            String s = Emoticons.getLocale();
                            if (s.equals("de") || s.equals("es") || s.equals("it") || s.equals("id") || s.equals("in")) {
                                localeSpecial = true;
                                updateSoftKeys();
                            }
                            fetchedValue = AppController.getFormattedNumber(packet);
                            if (fetchedValue != null && fetchedValue.length() > 0) {
                                applyValue();
                                return;
                            }
                            screenManager.showDialog(74, null, AppController.getString((short) 635), this);
                            break;
                        }

                        case 24:
                            fetchedValue = AppController.getFormattedNumber(packet);
                            if (fetchedValue != null && fetchedValue.length() > 0) {
                                applyValue();
                                return;
                            }
                            screenManager.showDialog(3, null, AppController.getString((short) 635), this);
                            return;

                        default:
                            break;
                    }
                }
            } else {
                switch (mode) {
                    case 1:
                        screenManager.showDialog(78, null, AppController.getString((short) 584), this);
                        return;

                    case 23: {
                        screenManager.getProfile().phoneRegistered = true;
                        int featureFlag = Emoticons.featureFlag;
                        if (0 != 0) {
                            AppController.voiceCapability = Component.addToken(" ", AppController.voiceCapability, ClientFeatures.voiceToken);
                        }
                        if (extraField != null && !extraField.getText().equals("") && validateExtra()) {
                            screenManager.showAlert(1, null, null, AppController.getString((short) 412), this);
                            AppController.getInstance().setListener(this);
                            AppController.getInstance().setEmail(extraField.getText().trim());
                            return;
                        }
                        screenManager.returnToMain();
                        return;
                    }

                    case 24: {
                        screenManager.getProfile().phoneRegistered = true;
                        int featureFlag = Emoticons.featureFlag;
                        if (0 != 0) {
                            AppController.voiceCapability = Component.addToken(" ", AppController.voiceCapability, ClientFeatures.voiceToken);
                        }
                        AppController presence = AppController.getAccount();
                        AppController.getInstance().sendPresence(2, null, "10", presence.type, presence.getShow(), presence.getStatusText());
                        screenManager.closeDialog();
                        screenManager.showAlert(45, null, null, AppController.getString((short) 655), this);
                        return;
                    }

                    case 27:
                        screenManager.getProfile().allowBuzzValue = AppController.getPreference(packet, "allowbuzz");
                        screenManager.showScreen(1);
                        return;

                    default:
                        break;
                }
            }
            return;
        }
        String s = null;
        switch (AppController.getErrorCode((XmlElement) packet)) {
            case 406:
                s = AppController.getString((short) 523);
                break;

            default:
                break;
        }
        if (AppController.isUpdateResult(packet)) {
            screenManager.showAlert(3, null, null, AppController.getString((short) 494), this);
            return; // the alert is the only dialog
        } else if (s == null) {
            s = AppController.getErrorText(packet);
        }
        int dialogType = 3;
        if (mode == 23)
            dialogType = 74;
        if (s == null) {
            screenManager.showDialog(dialogType, null, AppController.getString((short) 296), this);
            return;
        }
        screenManager.showDialog(dialogType, null, s, this);
    }

    public void onShow(AppController dp) {
        switch (dp.commandId) {
            case 3:
                mode = 4;
                updateFlags();
                updateCommands();
                rebuild();
                break;

            case 5:
                screenManager.showAlert(1, null, null, AppController.getString((short) 399), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().sendPhoneRequest("get", null, null, null);
                break;

            case 6:
                screenManager.showAlert(1, null, null, AppController.getString((short) 396), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().requestAccountInfo();
                break;

            case 7:
                screenManager.openInput((String) null, 6);
                break;

            default:
                break;

            case 8:
                screenManager.showAlert(1, null, null, AppController.getString((short) 397), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().requestEmail();
                break;

            case 43:
                screenManager.openSettings(7);
                break;

            case 44:
                screenManager.showScreenPage(5, 1);
                break;

            case 50:
                screenManager.openSettings(3);
                break;

            case 51:
                screenManager.openSettings(4);
                break;
        }
    }

    public void onPositionChanged(int i) {
        if (i != 47 && mode != 11) {
            if (i != 48 && mode != 12) {
                if (i == 1) {
                    AppController.getInstance().setListener((ResultListener) null);
                    screenManager.closeDialog();
                } else {
                    screenManager.closeDialog();
                }
            } else {
                screenManager.showScreen(20);
            }
        } else {
            screenManager.showScreen(19);
        }
    }

    public synchronized void onReady() {
        super.availableHeight -= commandBar.getHeight();
        if (hostList != null)
            hostList.setViewHeight(super.availableHeight);
    }

    public void onSizeChanged(int i) {
        if (mode == 9) {
            mode = 19;
            updateCommands();
            updateFlags();
            rebuild();
        } else
        if (i != 47 && mode != 12 && mode != 11) {
            if (i != 48 && mode != 12)
                screenManager.closeDialog();
            else {
                mode = 19;
                updateCommands();
                updateFlags();
                isNested = true;
                rebuild();
            }
        } else {
            mode = 19;
            updateCommands();
            updateFlags();
            rebuild();
        }
    }

    public void onValueEntered(String s) {
        switch (mode) {
            default:
                break;

            case 9:
            case 10:
            case 25:
                if (currentJid != null && currentJid.equals(s)) {
                    confirmed = true;
                    String name = Emoticons.serviceDisplayName(s);
                    String s1 = AppController.formatStrings((short) 662, new String[] {name, name});
                    screenManager.showDialog(3, null, s1, this);
                }
                break;
        }
    }
    public void paintOverlay(Graphics g) {}
    protected int getScrollOffset() {
        switch (mode) {
            default:
                return super.getScrollOffset();

            case 4:
                if (countryList != null)
                    return countryList.getScrollOffset();
                break;

            case 5:
                if (hostList != null)
                    return hostList.getScrollOffset();
                break;
        }
        return 0;
    }

    protected int getContentHeight() {
        switch (mode) {
            default:
                return super.getContentHeight();

            case 4:
                if (countryList != null)
                    return countryList.getContentHeight();
                break;

            case 5:
                if (hostList != null)
                    return hostList.getContentHeight();
                break;
        }
        return 0;
    }

    private void updateCommands() {
        switch (mode) {
            default:
                if (commandBar != null)
                    commandBar.setEnabled(false);
                break;

            case 5:
                commandBar = new AppController(1, regularFont, super.viewWidth, this);
                commandBar.setEnabled(true);
                break;
        }
    }

    private void updateFlags() {
        switch (mode) {
            default:
                super.selectionEnabled = false;
                break;

            case 1:
            case 5:
            case 9:
            case 10:
            case 19:
            case 21:
            case 24:
            case 27:
                super.selectionEnabled = true;
                break;
        }
    }

    private boolean validateExtra() {
        if (extraField != null) {
            pendingText = extraField.getText();
            if (pendingText == null)
                pendingText = "";
            if (!pendingText.trim().equals("")) {
                boolean valid = Component.isValidEmail(pendingText);
                if (!valid) {
                    int id = 3;
                    focusItem(extraField);
                    if (mode == 23)
                        id = 74;
                    screenManager.showDialog(id, null, AppController.getString((short) 130), this);
                }
                return valid;
            }
        }
        return false;
    }

    private void saveValue() {
        if (inputField != null && !inputField.getText().trim().equals("")) {
            savedName = inputField.getText().trim();
            screenManager.getProfile().phoneNumber = savedName;
            screenManager.showAlert(1, null, null, AppController.getString((short) 393), this);
            AppController.getInstance().setListener(this);
            AppController.getInstance().requestVerification(getModeCode(), savedName);
        }
    }

    private void applyValue() {
        if (inputField != null) {
            savedName = fetchedValue != null ? fetchedValue : inputField.getText().trim();
            screenManager.getProfile().phoneNumber = savedName;
            AppController.getSavedProfile().countryName = countryName;
            AppController.persistProfile();
            screenManager.showAlert(1, null, null, AppController.getString((short) 393), this);
            AppController.getInstance().setListener(this);
            AppController.getInstance().sendPhoneRequest("set", savedName, null, getModeCode());
        }
    }

    private void setBusy(boolean flag) {
        busy = flag;
        super.inputEnabled = !busy;
        if (radioFirst != null)
            radioFirst.setDisabled(busy);
        if (radioSecond != null)
            radioSecond.setDisabled(busy);
        if (radioThird != null)
            radioThird.setDisabled(busy);
        if (radioOther != null)
            radioOther.setDisabled(busy);
        modeField.setEditable(!busy);
        inputField.setEditable(!busy);
        if (extraField != null)
            extraField.setEditable(!busy);
        if (!busy)
            setTitle(0);
    }

    private void buildSettingsForm(boolean flag) {
        boolean flag1 = true;
        AppController dp = AppController.getSavedProfile();
        String s = null;
        if (dp != null)
            s = dp.countryCode;
        if (modeField == null)
            modeField = new InputField(0, 20, 10, 0, 2, 2, this, regularFont, 0x80000, 0x20, AppController.getString((short) 555), boldFont);
        modeField.setEditable(!busy);
        modeField.setActionable(true);
        modeField.setListener(this);
        addItem(modeField);
        String s1 = AppController.getString((short) 616);
        if (!s1.equals("-")) {
            radioFirst = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, 2, s1);
            radioFirst.setDisabled(busy);
            addItem(radioFirst);
            if (AppController.getString((short) 610).equals(s)) // here and below: s (no country yet) is null on first use
                flag1 = false;
        }
        String s2 = AppController.getString((short) 617);
        if (!s2.equals("-")) {
            radioSecond = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, 2, s2);
            radioSecond.setDisabled(busy);
            addItem(radioSecond);
            if (AppController.getString((short) 611).equals(s))
                flag1 = false;
        }
        String s3 = AppController.getString((short) 618);
        if (!s3.equals("-")) {
            radioThird = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, 2, s3);
            radioThird.setDisabled(busy);
            addItem(radioThird);
            if (AppController.getString((short) 612).equals(s))
                flag1 = false;
        }
        String s4 = AppController.getString((short) 61) + "...";
        if (!flag && flag1 && dp.countryName != null && !dp.countryName.equals("")) {
            s4 = AppController.getString((short) 61) + " (" + dp.countryName + ")";
            modeField.setText(dp.countryName);
            countryCode = dp.countryCode;
            countryName = dp.countryName;
        }
        radioOther = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, 2, s4);
        radioOther.setDisabled(busy);
        addItem(radioOther);
        inputField = new InputField(0, 20, 10, 0, 2, 2, this, regularFont, 3, 32, AppController.getString((short) 825), boldFont);
        if (savedName != null && savedName.compareTo("") != 0) {
            inputField.setText(savedName);
            savedName = "";
        }
        inputField.setEditable(!busy);
        addItem(inputField);
        WrappedText statictext1 = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.getString((short) 636), regularFont);
        statictext1.setColor(0x999999);
        addItem(statictext1);
        if (flag) {
            extraField = new InputField(0, 20, 10, 0, 2, 2, this, regularFont, 1, 32, AppController.getString((short) 821), boldFont);
            if (pendingText != null && pendingText.compareTo("") != 0) {
                extraField.setText(pendingText);
                pendingText = "";
            }
            extraField.setEditable(!busy);
            addItem(extraField);
            WrappedText statictext2 = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.getString((short) 680), regularFont);
            statictext2.setColor(0x999999);
            addItem(statictext2);
        }
        Component baseSettings = screenManager.getProfile();
        if (baseSettings != null) {
            if (baseSettings.phoneNumber != null && !baseSettings.phoneNumber.equals(""))
                inputField.setText(baseSettings.phoneNumber);
            if (countryName != null)
                modeField.setText(countryName);
        }
    }

    public void onReset() {
        updateCommands();
        updateFlags();
        switch (mode) {
            default:
                break;

            case 4:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                countryList = new SelectList(BaseScreen.screenWidth, super.availableHeight, 4, this, 3, regularFont);
                addItem(countryList);
                countryList.setHeader(AppController.getString((short) 667) + ":", regularFont);
                String as[] = {
                    AppController.getString((short) 587), AppController.getString((short) 592), AppController.getString((short) 593),
                    AppController.getString((short) 627), AppController.getString((short) 646), AppController.getString((short) 651),
                    AppController.getString((short) 674)
                };
                countryList.setItems(as);
                countryList.setChecked(0, true);
                break;

            case 5:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                hostList = new SelectList(BaseScreen.screenWidth, super.availableHeight, 4, this, 3, regularFont);
                addItem(hostList);
                hostList.setHeader(AppController.getString((short) 668) + ":", regularFont);
                int j = displayNames.size();
                String as1[] = new String[j];
                for (int k = 0; k < j; k++)
                    as1[k] = (String)displayNames.elementAt(k);

                hostList.setItems(as1);
                hostList.setChecked(0, true);
                break;

            case 21:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 821)));
                WrappedText statictext = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 624), regularFont);
                addItem(statictext);
                String s = "";
                if (argument != null && (argument instanceof String))
                    s = (String)argument;
                statusField = new InputField(0, 20, 4, 0, 2, 2, this, regularFont, 1, 60, AppController.getString((short) 821), boldFont);
                statusField.setText(s);
                addItem(statusField);
                break;

            case 9:
            case 10:
            case 25:
                currentJid = (String) argument;
                currentName = Emoticons.serviceDisplayName(currentJid);
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.formatText((short) 823, currentName)));
                WrappedText statictext1 = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.formatText((short) 625, currentName), regularFont);
                addItem(statictext1);
                usernameField = new InputField(0, 20, 4, 0, 2, 2, this, regularFont, 0x80000, 100, AppController.getString((short) 152), boldFont);
                addItem(usernameField);
                passwordField = new InputField(0, 20, 4, 0, 2, 2, this, regularFont, 0x10000, 50, AppController.getString((short) 143), boldFont);
                addItem(passwordField);
                break;

            case 6:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                WrappedText statictext2 = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 626), regularFont);
                addItem(statictext2);
                valueField = new InputField(0, 20, 4, 0, 2, 2, this, regularFont, 3, 25, AppController.getString((short) 825), boldFont);
                addItem(valueField);
                break;

            case 7:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                WrappedText statictext3 = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 637), regularFont);
                addItem(statictext3);
                valueField = new InputField(0, 20, 4, 0, 2, 2, this, regularFont, 3, 25, AppController.getString((short) 825), boldFont);
                addItem(valueField);
                valueField.setText(fetchedValue);
                break;

            case 23:
                buildSettingsForm(true);
                break;

            case 24:
                pendingText = null;
                savedName = null;
                buildSettingsForm(false);
                break;

            case 13:
            case 2:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                if (screenManager.getProfile().phoneRegistered) {
                    WrappedText statictext4 = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 654) + ":", regularFont);
                    addItem(statictext4);
                    statictext4 = new WrappedText(0, 20, 4, 0, 2, 2, this, screenManager.getProfile().phoneNumber, boldFont);
                    addItem(statictext4);
                    statictext4 = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 607), regularFont);
                    addItem(statictext4);
                } else {
                    WrappedText statictext5 = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 653), regularFont);
                    addItem(statictext5);
                }
                break;

            case 1:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 814)));
                WrappedText statictext6 = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 601), regularFont);
                addItem(statictext6);
                allowBuzzItem = new OptionItem(0, 20, 4, 0, 2, 2, this, regularFont, 1, AppController.getString((short) 589));
                addItem(allowBuzzItem);
                if (screenManager.getProfile().allowBuzzValue != null)
                    allowBuzz = screenManager.getProfile().allowBuzzValue.toLowerCase().equals("true");
                else
                    allowBuzz = false;
                allowBuzzItem.setChecked(allowBuzz);
                break;

            case 19:
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 782)));
                Vector vector = AppController.getRegisteredServices();
                jidList = Emoticons.getDetectedServices();
                boolean flag2 = true;
                if (jidList != null && jidList.size() > 0) {
                    for (int l = 0; l < jidList.size(); l++) {
                        if (l != 0 && flag2)
                            flag2 = false;
                        String s1 = (String)jidList.elementAt(l);
                        String s2 = Emoticons.serviceDisplayName(s1);
                        if (vector != null && vector.indexOf(s1) != -1)
                            s2 = s2 + " (" + AppController.getString((short) 658) + ")";
                        addItem(new OptionItem(0, 20, flag2 ? 1 : 0, 0, 2, 2, this, regularFont, Emoticons.serviceIcon(s1), null, null, s2));
                    }
                    if (pendingIndex != -1) {
                        selectItem(pendingIndex);
                        pendingIndex = -1;
                    }
                } else {
                    super.selectionEnabled = false;
                    addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.getString((short) 372), regularFont));
                    addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.getString((short) 777), regularFont));
                }
                break;

            case 27:
                menuIds = new Vector(10);
                setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 789)));
                OptionItem o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("settingscommunities"), null, null, AppController.getString((short) 782));
                menuIds.addElement("0");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("settingsaccount"), null, null, AppController.getString((short) 417));
                menuIds.addElement("1");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("settingsdisplayfonts"), null, null, AppController.getString((short) 442));
                menuIds.addElement("2");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("settingsconnection"), null, null, AppController.getString((short) 816));
                menuIds.addElement("3");
                addItem(o1);
                if (screenManager.cameraSupported) {
                    o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("settingscamera"), null, null, AppController.getString((short) 427));
                    menuIds.addElement("4");
                    addItem(o1);
                }
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("displaypictures"), null, null, AppController.getString((short) 813));
                menuIds.addElement("5");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("settingstemplates"), null, null, AppController.getString((short) 490));
                menuIds.addElement("6");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("settingsnotifications"), null, null, AppController.getString((short) 468));
                menuIds.addElement("7");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("nimbuzzonline"), null, null, AppController.getString((short) 812));
                menuIds.addElement("8");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("checkforupdate"), null, null, AppController.getString((short) 429));
                menuIds.addElement("9");
                addItem(o1);
                o1 = new OptionItem(0, 20, 1, 0, 2, 2, this, regularFont, Emoticons.loadIcon("languages"), null, null, AppController.getString((short) 738));
                menuIds.addElement("10");
                addItem(o1);
                break;
        }
        updateSoftKeys();
    }

    public void onClear() {
        switch (mode) {
            default:
                break;

            case 5:
            case 4:
                onBack();
                break;

            case 24:
            case 23: {
                if (mode == 23) {
                    pendingText = extraField.getText();
                    savedName = inputField.getText();
                }
                String s = null;
                if (getFocusedItem() == radioFirst) {
                    if (radioSecond != null)
                        radioSecond.setChecked(false);
                    if (radioThird != null)
                        radioThird.setChecked(false);
                    radioOther.setChecked(false);
                    s = radioFirst.getText();
                } else
                if (getFocusedItem() == radioSecond) {
                    if (radioFirst != null)
                        radioFirst.setChecked(false);
                    if (radioThird != null)
                        radioThird.setChecked(false);
                    radioOther.setChecked(false);
                    s = radioSecond.getText();
                } else
                if (getFocusedItem() == radioThird) {
                    if (radioFirst != null)
                        radioFirst.setChecked(false);
                    if (radioSecond != null)
                        radioSecond.setChecked(false);
                    radioOther.setChecked(false);
                    s = radioThird.getText();
                } else
                if (getFocusedItem() == radioOther) {
                    if (radioFirst != null)
                        radioFirst.setChecked(false);
                    if (radioSecond != null)
                        radioSecond.setChecked(false);
                    if (radioThird != null)
                        radioThird.setChecked(false);
                    radioOther.setChecked(true);
                    s = radioOther.getText();
                    previousMode = mode;
                    mode = 4;
                    screenManager.showAlert(79, null, null, AppController.getString((short) 650), this);
                    AppController.getInstance().setListener(this);
                    AppController.getInstance().requestCountries("ALL");
                }
                if (s != null) {
                    setBusy(false);
                    modeField.setText(s);
                }
                break;
            }

            case 19:
                if (selectedIndex != -1) {
                    pendingIndex = selectedIndex;
                    selectedJid = (String)jidList.elementAt(selectedIndex);
                    if (selectedJid != null) {
                        currentJid = selectedJid;
                        currentName = Emoticons.serviceDisplayName(selectedJid);
                        screenManager.showAlert(1, null, null, AppController.formatText((short) 608, currentName), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().queryRegistration(selectedJid + "." + AppController.getDomain());
                    }
                }
                break;

            case 27:
                switch (Integer.parseInt(menuIds.elementAt(selectedIndex).toString())) {
                    case 0:
                        previousMode = mode;
                        mode = 19;
                        updateCommands();
                        updateFlags();
                        rebuild();
                        break;

                    case 1: {
                        AppController adp[] = new AppController[3];
                        adp[0] = new AppController(5, AppController.getString((short) 825), null, true, false);
                        adp[1] = new AppController(8, AppController.getString((short) 821), null, true, false);
                        adp[2] = new AppController(7, AppController.getString((short) 808), null, true, false);
                        showMenu(AppController.createMenu(adp, this, this, AppController.getString((short) 0)));
                        break;
                    }

                    case 2:
                        screenManager.openSettings(8);
                        break;

                    case 3: {
                        AppController adp1[] = new AppController[] {
                            new AppController(43, AppController.getString((short) 817), null, true, false),
                            new AppController(44, AppController.getString((short) 819), null, true, false)
                        };
                        showMenu(AppController.createMenu(adp1, this, this, AppController.getString((short) 816)));
                        break;
                    }

                    case 4:
                        screenManager.openSettings(10);
                        break;

                    case 5:
                        screenManager.openSettings(13);
                        break;

                    case 6:
                        screenManager.openTemplates(1, (StatusListener) null);
                        break;

                    case 7: {
                        AppController adp2[] = new AppController[2];
                        adp2[0] = new AppController(50, AppController.getString((short) 648), null, true, false);
                        adp2[1] = new AppController(51, AppController.getString((short) 649), null, true, false);
                        showMenu(AppController.createMenu(adp2, this, this, AppController.getString((short) 824)));
                        break;
                    }

                    case 8:
                        screenManager.openSettings(6);
                        break;

                    case 9:
                        AppController.getInstance().setListener(this);
                        screenManager.showDialog(1, null, AppController.getString((short) 343), this);
                        AppController.getInstance().checkForUpdate();
                        break;

                    case 10:
                        if (Emoticons.languages == null)
                            screenManager.showScreen(11, true, (short) 2);
                        else
                            screenManager.openPage(2);
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    public void onBack() {
        switch (mode) {
            default:
                break;

            case 5:
                countryCode = (String)codes.elementAt(hostList.getSelected());
                countryName = (String)displayNames.elementAt(hostList.getSelected());
                AppController.getSavedProfile().countryCode = countryCode;
                AppController.getSavedProfile().countryName = countryName;
                mode = previousMode;
                if (modeField != null) {
                    String s = (String)displayNames.elementAt(hostList.getSelected()); // the plain name: the field's text is saved as the country name
                    modeField.setText(s);
                }
                updateCommands();
                updateFlags();
                rebuild();
                break;

            case 24:
                if (inputField == null || modeField == null)
                    break;
                if (!inputField.getText().trim().equals("") && !modeField.getText().trim().equals("")) {
                    countryCode = getModeCode();
                    countryName = modeField.getText();
                    saveValue();
                    break;
                }
                if (inputField.getText().trim().equals("") && !modeField.getText().trim().equals("")) {
                    String s1 = screenManager.getProfile().phoneNumber;
                    if (s1 != null && !s1.equals("")) {
                        screenManager.showAlert(1, null, null, AppController.getString((short) 663), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().sendPhoneRequest("set", "", null, null);
                    } else {
                        screenManager.showDialog(74, null, AppController.getString((short) 626), this);
                    }
                    break;
                }
                if (!inputField.getText().trim().equals("") && modeField.getText().trim().equals("")) {
                    screenManager.showDialog(74, null, AppController.getString((short) 668), this);
                    break;
                }
                if (inputField.getText().trim().equals("") && modeField.getText().trim().equals("")) {
                    screenManager.showAlert(1, null, null, AppController.getString((short) 663), this);
                    AppController.getInstance().setListener(this);
                    AppController.getInstance().sendPhoneRequest("set", "", null, null);
                }
                break;

            case 9:
            case 10:
            case 25:
                confirmed = false;
                try {
                    if (usernameField.getText().length() == 0) {
                        focusItem(usernameField);
                        throw new Exception(AppController.getString((short) 152));
                    }
                    if (passwordField.getText().length() == 0) {
                        focusItem(passwordField);
                        throw new Exception(AppController.getString((short) 143));
                    }
                }
                catch (Exception ex) {
                    String msg = ex.getMessage();
                    screenManager.showDialog(3, null, AppController.formatText((short) 141, msg), this);
                    break;
                }
                screenManager.showAlert(79, null, null, AppController.formatText((short) 660, currentName), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().register(currentJid + "." + AppController.getDomain(), usernameField.getText(), passwordField.getText());
                break;

            case 21:
                pendingText = statusField.getText().trim();
                if (pendingText == null)
                    pendingText = "";
                if (!pendingText.trim().equals((String)argument)) {
                    if (pendingText.trim().equals("") || Component.isValidEmail(pendingText)) {
                        screenManager.showAlert(1, null, null, AppController.getString((short) 412), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().setEmail(pendingText);
                    } else {
                        focusItem(statusField);
                        screenManager.showDialog(3, null, AppController.getString((short) 130), this);
                    }
                } else {
                    screenManager.showScreen(27);
                }
                break;

            case 23:
                if (inputField != null && inputField.getText().trim().equals("") && modeField != null && modeField.getText().trim().equals("") && extraField != null && extraField.getText().trim().equals("")) {
                    String str = Emoticons.getLocale();
                    if ((str.equals("de") || str.equals("es") || str.equals("it") || str.equals("id") || str.equals("in")) && !localeSpecial)
                        screenManager.showDialog(74, null, AppController.getString((short) 626), this);
                    else
                        onSelect();
                    break;
                }
                if (inputField != null && !inputField.getText().equals("") && modeField != null && !modeField.getText().equals("") && (extraField == null || extraField.getText().trim().equals("") || extraField != null && !extraField.getText().trim().equals("") && validateExtra())) {
                    saveValue();
                    break;
                }
                if (inputField != null && inputField.getText().equals("") && modeField != null && !modeField.getText().equals("")) {
                    screenManager.showDialog(74, null, AppController.getString((short) 626), this);
                    break;
                }
                if (inputField != null && !inputField.getText().equals("") && modeField != null && modeField.getText().equals("")) {
                    screenManager.showDialog(74, null, AppController.getString((short) 668), this);
                    break;
                }
                if (inputField != null && inputField.getText().equals("") && modeField != null && modeField.getText().equals("")) {
                    if (validateExtra()) { // the e-mail is sent only when its check (130) passes
                        screenManager.showAlert(1, null, null, AppController.getString((short) 412), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().setEmail(extraField.getText().trim());
                    }
                }
                break;

            case 2:
                mode = 24;
                updateFlags();
                updateCommands();
                rebuild();
                break;

            case 1:
                if (allowBuzz != allowBuzzItem.isChecked())
                    if (allowBuzzItem.isChecked()) {
                        screenManager.showAlert(1, null, null, AppController.getString((short) 399), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().sendPhoneRequest("get", null, null, null);
                    } else {
                        screenManager.showAlert(1, null, null, AppController.getString((short) 669), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().setPreference("allowbuzz", "False");
                    }
                else
                    screenManager.goBack();
                break;
        }
    }

    public synchronized void setMessage(String s) {
        if (hostList != null) {
            String as[] = hostList.getRowLabels();
            if (as != null) {
                int i = Component.indexOf(as, s);
                if (i != -1) {
                    hostList.setSelected(i);
                    hostList.updateView();
                    screenManager.refresh();
                }
            }
        }
    }

    public void updateSoftKeys() {
        switch (mode) {
            default:
                break;

            case 1:
                setLeftSoftKey(AppController.getString((short) 60));
                setRightSoftKey(AppController.getString((short) 14));
                break;

            case 2:
            case 13:
                if (screenManager.getProfile().phoneRegistered) {
                    setCommands(new AppController[] {
                        new AppController(3, AppController.getString((short) 15)), new AppController(4, AppController.getString((short) 64))
                    });
                    setRightSoftKey(AppController.getString((short) 6));
                } else {
                    setRightSoftKey(AppController.getString((short) 59));
                    setLeftSoftKey(AppController.getString((short) 96));
                }
                break;

            case 4:
                setRightSoftKey(AppController.getString((short) 14));
                setLeftSoftKey(AppController.getString((short) 60));
                break;

            case 5:
                setLeftSoftKey(AppController.getString((short) 60));
                setRightSoftKey(AppController.getString((short) 14));
                break;

            case 6:
            case 21:
                setLeftSoftKey(AppController.getString((short) 60));
                setRightSoftKey(AppController.getString((short) 14));
                break;

            case 7:
                setRightSoftKey(AppController.getString((short) 14));
                setLeftSoftKey(AppController.getString((short) 60));
                break;

            case 9:
            case 10:
            case 25:
                setRightSoftKey(AppController.getString((short) 14));
                setLeftSoftKey(AppController.getString((short) 60));
                break;

            case 16:
                setRightSoftKey(AppController.getString((short) 59));
                setLeftSoftKey(AppController.getString((short) 96));
                break;

            case 19:
                if (isNested)
                    setRightSoftKey(AppController.getString((short) 34));
                else
                    setRightSoftKey(AppController.getString((short) 6));
                break;

            case 23: {
                setLeftSoftKey(AppController.getString((short) 70));
                String s = Emoticons.getLocale();
                boolean hideBack = false;
                if ((s.equals("de") || s.equals("es") || s.equals("it") || s.equals("id") || s.equals("in")) && !localeSpecial)
                    hideBack = true;
                if (!hideBack)
                    setRightSoftKey(AppController.getString((short) 83));
                break;
            }

            case 24:
                setLeftSoftKey(AppController.getString((short) 70));
                setRightSoftKey(AppController.getString((short) 6));
                break;

            case 27:
                setRightSoftKey(AppController.getString((short) 6));
                break;
        }
    }

    public void onSelect() {
        switch (mode) {
            case 1:
            case 21:
            case 24:
                screenManager.showScreen(27);
                break;

            case 2:
            case 4:
            case 6:
            case 7:
                if (!isNested)
                    screenManager.goBack();
                else
                    screenManager.showDialog(32, null, AppController.getString((short) 345), this);
                break;

            case 5:
                if (isNested) {
                    screenManager.showDialog(32, null, AppController.getString((short) 345), this);
                    break;
                }
                switch (previousMode) {
                    default:
                        screenManager.goBack();
                        break;

                    case 23:
                        screenManager.showScreen(23);
                        break;

                    case 24:
                        screenManager.showScreen(24);
                        break;
                }
                break;

            case 9:
            case 10:
            case 16:
                mode = 19;
                updateCommands();
                updateFlags();
                rebuild();
                break;

            case 13:
                screenManager.showDialog(32, null, AppController.getString((short) 345), this);
                break;

            case 19:
                isNested = false;
                switch (previousMode) {
                    default:
                        screenManager.goBack();
                        break;

                    case 27:
                        screenManager.showScreen(27);
                        break;
                }
                break;

            case 23: {
                String s = Emoticons.getLocale();
                if (!s.equals("de") && !s.equals("es") && !s.equals("it") && !s.equals("id") && !s.equals("in") || localeSpecial) {
                    screenManager.getProfile().phoneNumber = "";
                    countryCode = "";
                    countryName = "";
                    screenManager.returnToMain();
                }
                break;
            }

            case 25:
                screenManager.openRoster(2, (RosterItem) null);
                break;

            case 27:
                screenManager.goBack();
                break;

            default:
                break;
        }
    }

    public void onFocusChanged(int i) {
        switch (mode) {
            case 1:
            case 21:
                screenManager.closeDialog();
                if (i == 78)
                    mode = 27;
                updateCommands();
                updateFlags();
                rebuild();
                break;

            case 7:
                screenManager.closeDialog();
                break;

            case 25:   // registered from Add contact: back to its network list
                screenManager.closeDialog();
                if (confirmed) {
                    screenManager.openRoster(2, (RosterItem) null);
                }
                break;

            case 9:
                screenManager.closeDialog();
                if (!confirmed && !removed) {
                    screenManager.closeDialog();
                    break;
                }
                if (!isNested) {
                    AppController.reloadServices();
                    mode = 19;
                    updateCommands();
                    updateFlags();
                } else {
                    mode = 19;
                    updateFlags();
                }
                rebuild();
                break;

            case 11:
                screenManager.closeDialog();
                if (i == 3) {
                    mode = 19;
                    updateCommands();
                    updateFlags();
                    rebuild();
                }
                break;

            case 12:
                screenManager.closeDialog();
                if (i == 3) {
                    mode = 19;
                    updateCommands();
                    updateFlags();
                    isNested = true;
                    rebuild();
                }
                break;

            case 16:
                mode = 19;
                updateCommands();
                updateFlags();
                rebuild();
                break;

            case 24:
                screenManager.closeDialog();
                if (i == 45 || i == 78)
                    mode = 27;
                updateCommands();
                updateFlags();
                rebuild();
                break;

            default:
                switch (i) {
                    default:
                        screenManager.goBack();
                        break;

                    case 2:
                        screenManager.closeDialog();
                        break;

                    case 3:
                        if (mode != 6 && mode != 21) {
                            screenManager.goBack();
                        } else {
                            screenManager.closeDialog();
                        }
                        break;

                    case 45:
                        if (isNested) {
                            screenManager.showDialog(32, null, AppController.getString((short) 345), this);
                        } else {
                            screenManager.goBack();
                        }
                        break;

                    case 47:
                    case 48:
                        if (i != 47) {
                            mode = 12;
                        } else {
                            mode = 11;
                        }
                        updateFlags();
                        removed = false;
                        screenManager.showDialog(79, null, AppController.formatText((short) 679, currentName), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().unregister(currentJid + "." + AppController.getDomain());
                        break;

                    case 78:
                        screenManager.closeDialog();
                        mode = 27;
                        updateCommands();
                        updateFlags();
                        rebuild();
                        break;
                }
                break;
        }
    }
    /** The phone page's title again, once it is no longer busy. */
    private void setTitle(int progress) {
        setTitle(Component.createTitle(boldFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
    }
    /** The country field opens the country list, as "Other" does. */
    protected void onReadOnlyFieldSelected() {
        focusItem(radioOther);
        onClear();
    }
}
