/*
 * Drives a multi-page settings screen in which the integer mode chooses what is built, labelled
 * and handled: onReset adds the items for the current mode, updateSoftKeys labels the keys, and
 * onBack, onClear and onSelect act on user input. Most actions open a progress dialog, register
 * this screen with setListener and send a request; onEvent classifies the reply and either shows a
 * dialog or changes mode. When a dialog is dismissed, onFocusChanged, onSizeChanged or
 * onPositionChanged decide where to go next. After a mode change the code calls updateCommands,
 * updateFlags and then resetAndRedraw, so the command bar, the selection flag and the rebuilt
 * items all match the new page. Static fields keep the phone number, country, e-mail and service
 * being registered across rebuilds and across instances of this screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The three listener interfaces let this instance be both the target of setListener before
 * requests and the callback passed to the dialogs it opens.
 */
public class SettingsScreen extends BaseScreen implements ResultListener, ValueListener, StatusListener2 {
    /**
     * Set by the two-argument constructor. Modes 9, 10 and 25 cast it to the service id, and mode
     * 21 uses it as the e-mail the server returned; onEvent replaces it with selectedJid before
     * falling back to the register page.
     */
    private Object argument;
    /**
     * The page currently shown; every handler switches on it. The constructor folds the nested
     * page numbers 10, 12, 15, 17, 18 and 20 into 9, 11, 13, 16, 4 and 19.
     */
    private int     mode;
    /**
     * Mirrored by setBusy into inputEnabled and the read-only state of the phone form.
     * buildSettingsForm reads it so that rebuilt items start in the same state.
     */
    private boolean busy             = false;
    /**
     * Buzz setting as loaded from the profile when page 1 is built; onBack compares it with the
     * checkbox and sends a request only when the two differ.
     */
    private boolean allowBuzz;
    /**
     * Set by onValueEntered when the entered service equals currentJid and cleared on each
     * registration submit. onFocusChanged reads it for modes 9 and 25 to decide whether to leave
     * the page.
     */
    private boolean confirmed        = false;
    /**
     * Set when a removal reply has type 3 and cleared before each unregister request; mode 9 in
     * onFocusChanged treats it like confirmed.
     */
    private boolean removed          = false;
    /**
     * True when the screen was opened with a nested page number or was switched into nesting
     * later. It picks dialog 48 instead of 47, dialog 32 instead of goBack, and the right label of
     * page 19.
     */
    private boolean isNested         = false;
    /**
     * Becomes true once a country reply arrives in mode 23 under one of the five locale codes
     * checked there. Until then, for those locales, page 23 hides its right key and onSelect does
     * nothing.
     */
    private boolean localeSpecial;
    /**
     * Services listed on page 19, in the same order as its rows, so onClear can map selectedIndex
     * straight to a service id.
     */
    private Vector  serviceList;
    /**
     * String ids of the page 27 rows, added in step with the rows. The camera row is optional, so
     * a row index alone does not identify an entry.
     */
    private Vector  menuIds          = null;
    /**
     * Number typed on the phone form. It is kept while the country list is open; buildSettingsForm
     * puts it back into the field and then empties it so that a later build starts clean.
     */
    private static String  savedNumber;
    /**
     * Service currently being registered or removed. It is shared by the register page, the
     * removal dialogs and the unregister request in onFocusChanged.
     */
    private static String  currentJid;
    private static String  currentName;
    private String  selectedJid;
    /**
     * Setup e-mail kept across the country-list detour the same way as savedNumber.
     * validateSetupEmail refreshes it on each check.
     */
    private static String  pendingEmail;
    /**
     * Number as formatted by the server in a country reply. sendNumber prefers it to the raw field
     * text, and page 7 shows it.
     */
    private static String  formattedNumber;
    /**
     * Mode to return to after the country list (onBack and onSelect for mode 5), and the origin
     * that onSelect checks on page 19.
     */
    private int     previousMode;
    /**
     * Row of page 19 to reselect after a rebuild, or -1 for none. onClear sets it and onReset
     * consumes it.
     */
    private int     pendingIndex     = -1;
    /**
     * Filled together with countryCodes by the same parseCountries call, so the name and the code
     * at one index belong to the same country.
     */
    private static Vector  countryNames;
    private static Vector  countryCodes;
    private SelectList     regionList;
    private SelectList     countryList;
    private OptionItem     allowBuzzItem;
    /**
     * The three preset options exist only when their label string is not "-"; radioOther is always
     * created by buildSettingsForm.
     */
    private OptionItem     radioFirst;
    private OptionItem     radioSecond;
    private OptionItem     radioThird;
    private OptionItem     radioOther;
    private InputField     usernameField;
    private InputField     passwordField;
    private InputField     valueField;
    private InputField     emailField;
    /**
     * The phone-form fields stay null until buildSettingsForm runs (modes 23 and 24). Code that
     * may run on other pages checks them for null.
     */
    private InputField     countryField     = null;
    private InputField     numberField      = null;
    private InputField     setupEmailField  = null;
    /**
     * Chosen country, set from the list in onBack, from the server in onEvent mode 27, or from the
     * saved profile. It is static, so the choice survives a new instance of this screen.
     */
    private static String     countryCode;
    private static String     countryName;

    /**
     * Example: new SettingsScreen(12) leaves mode 11 with isNested true, while a number outside
     * the switch, such as 23, is used as the mode unchanged.
     */
    public SettingsScreen(int page) {
        mode = page;
        // Nested variants are mapped onto their base mode
        switch (page) {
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

    /**
     * Maps the page first and then keeps the data, for example the service id that page 9 reads
     * when it is built.
     */
    public SettingsScreen(int page, Object data) {
        this(page);
        argument = data;
    }

    /**
     * Turns the country field's text into a code. Text equal to preset label 616 yields string
     * 610, label 617 yields 611 and label 618 yields 612; any other text yields the static
     * countryCode chosen from the list. Returns null when no phone form has been built. For
     * example, after the second preset is picked, onClear has put label 617 into the field, so the
     * request carries string 611.
     */
    private String getCountryCode() {
        if (countryField != null) {
            String country = countryField.getText();
            if (!country.equals(AppController.getString((short) 616))) {
                if (country.equals(AppController.getString((short) 617)))
                    return AppController.getString((short) 611);
                if (country.equals(AppController.getString((short) 618)))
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
    public boolean handleKey(int keyCode, int type) {
        return false;
    }
    /**
     * Locks the phone form through setBusy and then repaints so the locked state is visible.
     */
    public void markBusy() {
        setBusy(true);
        navigator.refresh();
    }

    /**
     * Ignores the packet apart from writing a banner to standard output.
     */
    public void onChange(XmlElement packet) {
        System.out.println("---------------------------------------------------------------------------");
        System.out.println("| ServerSettingsScreen -> Bloq no interpretado !!! FALTA IMPLEMENTACION ??? |");
        System.out.println("---------------------------------------------------------------------------");
    }
    /**
     * Gives back the command bar height that onReady took away and fits the country list to it,
     * scrolled to the top with its selection kept in view. The two methods must alternate, or
     * availableHeight drifts by one bar height on each unmatched call.
     */
    public synchronized void onClosed() {
        super.availableHeight += commandBar.getHeight();
        if (countryList != null) {
            countryList.setViewHeight(super.availableHeight);
            countryList.setScrollY(0);
            countryList.ensureSelectedVisible();
        }
    }

    /**
     * Handles a server reply. Event 4 goes to the error handling at the end. Any other event
     * classifies the packet with the AppController predicates in this order: settings, country,
     * registration, phone, e-mail, e-mail updated, update check. The mode then decides the
     * response, so the mode that was set before the request determines how its reply is handled.
     */
    public void onEvent(IqStanza packet, int event) {
        if (event != 4) {
            if (!AppController.isSettingsResult(packet)) {
                if (!AppController.isCountryResult(packet)) {
                    if (AppController.isRegistrationResult(packet)) {
                        switch (mode) {
                            case 9:
                            case 10:
                                // On the register page, a reply of type 4 shows message 661; other
                                // types end with no dialog of their own.
                                if (packet.getType() == 4) {
                                    String text = AppController.getString((short) 661);
                                    navigator.showDialog(3, null, text, this);
                                    return;
                                }
                                break;

                            // Removal reply. Type 3 records the removal and drops currentJid from
                            // the registered services, so page 19 no longer marks it on rebuild.
                            // The dialog 3 shown here is what onFocusChanged, in modes 11 and 12,
                            // turns into a return to page 19.
                            case 11:
                            case 12: {
                                String text;
                                if (packet.getType() == 3) {
                                    removed = true;
                                    AppController.getRegisteredServices().removeElement(currentJid);
                                    text = AppController.formatText((short) 639, currentName);
                                } else {
                                    text = AppController.getString((short) 640);
                                }
                                navigator.showDialog(3, null, text, this);
                                return;
                            }

                            // Registration query started from page 19. A registered service shows
                            // its username with removal dialog 47, or 48 when nested. An
                            // unregistered one switches to the register page with selectedJid as
                            // the argument.
                            case 19:
                                if (AppController.isRegistered(packet)) {
                                    currentName = Emoticons.serviceDisplayName(selectedJid);
                                    String username = AppController.getField(packet, "username");
                                    if (username != null) {
                                        StringBuffer message = new StringBuffer(300);
                                        message.append(AppController.formatText((short) 591, currentName) + "\n\n");
                                        message.append(username + "\n\n");
                                        message.append(AppController.getString((short) 678));
                                        if (isNested) {
                                            navigator.showDialog(48, null, null, message.toString(), this);
                                            return;
                                        }
                                        navigator.showDialog(47, null, null, message.toString(), this);
                                        return;
                                    }
                                    // Registered but no username in the reply: only the progress
                                    // dialog is closed.
                                    navigator.closeDialog();
                                    break;
                                }
                                navigator.closeDialog();
                                // Mode 19 is remembered and the register page opens as 9, or as 10
                                // when nested, so the later handlers keep the nesting.
                                previousMode = mode;
                                argument = selectedJid;
                                if (!isNested)
                                    mode = 9;
                                else
                                    mode = 10;
                                updateCommands();
                                updateFlags();
                                resetAndRedraw();
                                return;

                            default:
                                break;
                        }
                    } else if (AppController.isPhoneResult(packet)) {
                        switch (mode) {
                            // Buzz page enabling: a number already stored on the server lets the
                            // preference be set to True. Its settings reply shows dialog 78, which
                            // onFocusChanged turns into page 27. Without a number, the page
                            // switches to 2 so the user can register one first.
                            case 1: {
                                String number = AppController.getPhoneNumber(packet);
                                if (number != null && number.length() > 0) {
                                    navigator.showDialog(1, null, null, AppController.getString((short) 669), this);
                                    AppController.getInstance().setListener(this);
                                    AppController.getInstance().setPreference("allowbuzz", "True");
                                    return;
                                }
                                mode = 2;
                                updateCommands();
                                updateFlags();
                                resetAndRedraw();
                                navigator.closeDialog();
                                return;
                            }

                            // A non-empty number needs nothing here. An empty or missing one shows
                            // message 657, removes the voice token from the advertised
                            // capabilities, re-sends presence and turns the buzz preference off.
                            case 2:
                            case 13: {
                                String number = AppController.getPhoneNumber(packet);
                                if (number != null && number.length() != 0)
                                    break;
                                navigator.showDialog(3, null, AppController.getString((short) 657), this);
                                AppController.voiceCapability = Component.removeToken(" ", AppController.voiceCapability, ClientFeatures.voiceToken);
                                AppController presence = AppController.getAccount();
                                AppController.getInstance().sendPresence(2, null, "10", 0, presence.getShow(), presence.getStatusText());
                                AppController.getInstance().setPreference("allowbuzz", "False");
                                return;
                            }

                            // Same as page 1 when the number exists. Otherwise dialog 74, which is
                            // the dialog this setup page uses throughout, reports message 656.
                            case 23: {
                                String number = AppController.getPhoneNumber(packet);
                                if (number != null && number.length() > 0) {
                                    navigator.showDialog(1, null, null, AppController.getString((short) 669), this);
                                    AppController.getInstance().setListener(this);
                                    AppController.getInstance().setPreference("allowbuzz", "True");
                                    return;
                                }
                                navigator.showDialog(74, null, AppController.getString((short) 656), this);
                                return;
                            }

                            // An empty string (not null) means the number was cleared: the
                            // profile's number is dropped and dialog 78 leads to page 27. A
                            // non-empty number first copies the chosen country into the saved
                            // profile and then enables buzz. Null shows message 656.
                            case 24: {
                                String number = AppController.getPhoneNumber(packet);
                                if (number != null && number.length() == 0) {
                                    navigator.clearPhoneNumber();
                                    navigator.showDialog(78, null, AppController.getString((short) 584), this);
                                    return;
                                }
                                if (number != null && number.length() > 0) {
                                    AppController profile = AppController.getSavedProfile();
                                    profile.countryCode = countryCode;
                                    profile.countryName = countryName;
                                    AppController.setSavedProfile(profile);
                                    navigator.showDialog(1, null, null, AppController.getString((short) 669), this);
                                    AppController.getInstance().setListener(this);
                                    AppController.getInstance().setPreference("allowbuzz", "True");
                                    return;
                                }
                                navigator.showDialog(3, null, AppController.getString((short) 656), this);
                                return;
                            }

                            // Refreshes the profile's registration flag and number from the reply,
                            // and the country from its "cc" attribute and text, then opens the
                            // phone form page 24 with those values.
                            case 27: {
                                String number = AppController.getPhoneNumber(packet);
                                navigator.getProfile().phoneRegistered = number != null && number.length() > 0;
                                navigator.getProfile().phoneNumber = number;
                                XmlElement country = AppController.getCountryElement(packet);
                                if (country != null) {
                                    countryCode = country.getAttribute("cc");
                                    countryName = country.getText();
                                    if (countryField != null)
                                        countryField.setText(countryName);
                                }
                                navigator.showScreen(24);
                                return;
                            }

                            default:
                                break;
                        }
                    } else {
                        // Opens the e-mail page with the stored address as its argument, or ""
                        // when the reply has none. Mode 21 later compares the edited text with it
                        // to skip an unchanged address.
                        if (AppController.isEmailResult(packet)) {
                            String email = AppController.getEmail(packet);
                            if (email == null)
                                email = "";
                            navigator.openScreen(21, email);
                            navigator.closeDialog();
                            return;
                        }
                        if (!AppController.isEmailUpdated(packet)) {
                            if (!AppController.isUpdateResult(packet)) {
                                System.out.println("---------------------------------------------------------------------------");
                                System.out.println("| ServerSettingsScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
                                System.out.println("---------------------------------------------------------------------------");
                                return;
                            }
                            // Update check: with no URL, message 494 is shown; otherwise the URL
                            // and version are offered to the user.
                            String url = AppController.getUpdateUrl(packet);
                            if (url == null) {
                                navigator.showDialog(78, null, null, AppController.getString((short) 494), this);
                                return;
                            }
                            String version = AppController.getUpdateVersion(packet);
                            navigator.offerUpdate(url, version);
                            return;
                        }
                        // Successful e-mail change. Page 21 shows dialog 78, which onFocusChanged
                        // turns into page 27, while setup page 23 returns to the main screen.
                        switch (mode) {
                            case 21:
                                navigator.showDialog(78, null, AppController.getString((short) 354), this);
                                return;

                            case 23:
                                navigator.returnToMain();
                                return;

                            default:
                                break;
                        }
                    }
                } else {
                    switch (mode) {
                        // A fresh pair of vectors is made on each reply, so the indices onBack
                        // reads later refer to this reply's list. Mode 5 is set before the rebuild
                        // so that onReset builds the country list from them.
                        case 4:
                            countryNames = new Vector(50);
                            countryCodes = new Vector(50);
                            AppController.parseCountries(packet, countryNames, countryCodes);
                            mode = 5;
                            updateCommands();
                            updateFlags();
                            resetAndRedraw();
                            navigator.closeDialog();
                            return;

                        // For the five locale codes, the reply first unlocks the right key of page
                        // 23. A non-empty formatted number is then sent at once; otherwise message
                        // 635 is shown in dialog 74.
                        case 23: {
                            String locale = Emoticons.getLocale();
                            if (locale.equals("de") || locale.equals("es") || locale.equals("it") || locale.equals("id") || locale.equals("in")) {
                                localeSpecial = true;
                                updateSoftKeys();
                            }
                            formattedNumber = AppController.getFormattedNumber(packet);
                            if (formattedNumber != null && formattedNumber.length() > 0) {
                                sendNumber();
                                return;
                            }
                            navigator.showDialog(74, null, AppController.getString((short) 635), this);
                            break;
                        }

                        // Same as page 23 apart from the locale handling and the use of dialog 3.
                        case 24:
                            formattedNumber = AppController.getFormattedNumber(packet);
                            if (formattedNumber != null && formattedNumber.length() > 0) {
                                sendNumber();
                                return;
                            }
                            navigator.showDialog(3, null, AppController.getString((short) 635), this);
                            return;

                        default:
                            break;
                    }
                }
            } else {
                switch (mode) {
                    // Buzz preference stored: dialog 78 is shown so that onFocusChanged moves on
                    // to page 27.
                    case 1:
                        navigator.showDialog(78, null, AppController.getString((short) 584), this);
                        return;

                    // Phone setup finished. A non-blank e-mail that passes validateSetupEmail is
                    // sent next, and its reply returns to the main screen through the
                    // e-mail-updated branch; otherwise the main screen is shown now.
                    case 23: {
                        navigator.getProfile().phoneRegistered = true;
                        int featureFlag = Emoticons.featureFlag;
                        if (0 != 0) {
                            AppController.voiceCapability = Component.addToken(" ", AppController.voiceCapability, ClientFeatures.voiceToken);
                        }
                        if (setupEmailField != null && !setupEmailField.getText().equals("") && validateSetupEmail()) {
                            navigator.showDialog(1, null, null, AppController.getString((short) 412), this);
                            AppController.getInstance().setListener(this);
                            AppController.getInstance().setEmail(setupEmailField.getText().trim());
                            return;
                        }
                        navigator.returnToMain();
                        return;
                    }

                    // Re-sends presence with the account's type after the number is stored. Dialog
                    // 45 then lets onFocusChanged move to page 27.
                    case 24: {
                        navigator.getProfile().phoneRegistered = true;
                        int featureFlag = Emoticons.featureFlag;
                        if (0 != 0) {
                            AppController.voiceCapability = Component.addToken(" ", AppController.voiceCapability, ClientFeatures.voiceToken);
                        }
                        AppController presence = AppController.getAccount();
                        AppController.getInstance().sendPresence(2, null, "10", presence.type, presence.getShow(), presence.getStatusText());
                        navigator.closeDialog();
                        navigator.showDialog(45, null, null, AppController.getString((short) 655), this);
                        return;
                    }

                    // Keeps the server's buzz preference in the profile, so page 1 shows it when
                    // it is built.
                    case 27:
                        navigator.getProfile().allowBuzzValue = AppController.getPreference(packet, "allowbuzz");
                        navigator.showScreen(1);
                        return;

                    default:
                        break;
                }
            }
            return;
        }
        // Error code 406 maps to message 523; other codes use the packet's error text, and message
        // 296 is the last resort. Example: a 406 reply in mode 23 shows message 523 in dialog 74,
        // the same reply in mode 24 shows it in dialog 3.
        String errorText = null;
        switch (AppController.getErrorCode(packet)) {
            case 406:
                errorText = AppController.getString((short) 523);
                break;

            default:
                break;
        }
        if (AppController.isUpdateResult(packet)) {
            navigator.showDialog(3, null, null, AppController.getString((short) 494), this);
            return; // the alert is the only dialog
        } else if (errorText == null) {
            errorText = AppController.getErrorText(packet);
        }
        int dialogType = 3;
        if (mode == 23)
            dialogType = 74;
        if (errorText == null) {
            navigator.showDialog(dialogType, null, AppController.getString((short) 296), this);
            return;
        }
        navigator.showDialog(dialogType, null, errorText, this);
    }

    /**
     * Runs menu commands. Ids 5, 7 and 8 come from the account submenu, 43 and 44 from the
     * connection submenu and 50 and 51 from the notification submenu built in onClear; 3 comes
     * from the soft-key menu of pages 2 and 13.
     */
    public void onShow(AppController command) {
        switch (command.commandId) {
            case 3:
                // Goes straight to the region list; the two update calls are independent, so their
                // order here does not matter.
                mode = 4;
                updateFlags();
                updateCommands();
                resetAndRedraw();
                break;

            // Asks for the stored phone number; in mode 27 the phone reply fills the profile and
            // opens page 24.
            case 5:
                navigator.showDialog(1, null, null, AppController.getString((short) 399), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().sendPhoneRequest("get", null, null, null);
                break;

            case 6:
                navigator.showDialog(1, null, null, AppController.getString((short) 396), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().requestAccountInfo();
                break;

            case 7:
                navigator.openProfile(null, 6);
                break;

            default:
                break;

            // Asks for the stored e-mail; the e-mail reply opens page 21 with it.
            case 8:
                navigator.showDialog(1, null, null, AppController.getString((short) 397), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().requestEmail();
                break;

            case 43:
                navigator.openSettings(7);
                break;

            case 44:
                navigator.showScreenPage(5, 1);
                break;

            case 50:
                navigator.openSettings(3);
                break;

            case 51:
                navigator.openSettings(4);
                break;
        }
    }

    /**
     * Dialog 47 or mode 11 leads to page 19, dialog 48 or mode 12 to page 20, and anything else
     * closes the dialog. Example: dialog 48 while on page 19 opens page 20. When progress dialog 1
     * is closed, this screen is first detached as listener.
     */
    public void onPositionChanged(int dialog) {
        if (dialog != 47 && mode != 11) {
            if (dialog != 48 && mode != 12) {
                if (dialog == 1) {
                    AppController.getInstance().setListener(null);
                    navigator.closeDialog();
                } else {
                    navigator.closeDialog();
                }
            } else {
                navigator.showScreen(20);
            }
        } else {
            navigator.showScreen(19);
        }
    }

    /**
     * Takes the command bar height off the space available for content so the country list does
     * not run under the bar; onClosed undoes it.
     */
    public synchronized void onReady() {
        super.availableHeight -= commandBar.getHeight();
        if (countryList != null)
            countryList.setViewHeight(super.availableHeight);
    }

    /**
     * From page 9 the screen always returns to page 19. Otherwise dialog 47 or modes 11 and 12
     * return to page 19 as they are, dialog 48 returns nested, and any other dialog is just
     * closed. isNested is set before resetAndRedraw so the rebuilt page gets the nested right
     * label.
     */
    public void onSizeChanged(int dialog) {
        if (mode == 9) {
            mode = 19;
            updateCommands();
            updateFlags();
            resetAndRedraw();
        } else
        if (dialog != 47 && mode != 12 && mode != 11) {
            if (dialog != 48 && mode != 12)
                navigator.closeDialog();
            else {
                mode = 19;
                updateCommands();
                updateFlags();
                isNested = true;
                resetAndRedraw();
            }
        } else {
            mode = 19;
            updateCommands();
            updateFlags();
            resetAndRedraw();
        }
    }

    /**
     * On the register pages, typing the same service as currentJid confirms it. Message 662 is
     * shown with the display name filled into both slots, and onFocusChanged then leaves the page
     * because confirmed is set.
     */
    public void onValueEntered(String service) {
        switch (mode) {
            default:
                break;

            case 9:
            case 10:
            case 25:
                if (currentJid != null && currentJid.equals(service)) {
                    confirmed = true;
                    String name = Emoticons.serviceDisplayName(service);
                    String text = AppController.formatStrings((short) 662, new String[] {name, name});
                    navigator.showDialog(3, null, text, this);
                }
                break;
        }
    }
    public void paintOverlay(Graphics g) {}
    /**
     * The list pages report their list's scroll offset. When that list has not been built yet, 0
     * is returned instead of the base value.
     */
    protected int getScrollOffset() {
        switch (mode) {
            default:
                return super.getScrollOffset();

            case 4:
                if (regionList != null)
                    return regionList.getScrollOffset();
                break;

            case 5:
                if (countryList != null)
                    return countryList.getScrollOffset();
                break;
        }
        return 0;
    }

    protected int getContentHeight() {
        switch (mode) {
            default:
                return super.getContentHeight();

            case 4:
                if (regionList != null)
                    return regionList.getContentHeight();
                break;

            case 5:
                if (countryList != null)
                    return countryList.getContentHeight();
                break;
        }
        return 0;
    }

    /**
     * Only the country list page gets a command bar, created anew on each call. On other pages an
     * existing bar is only disabled, so its height is still read by onReady and onClosed.
     */
    private void updateCommands() {
        switch (mode) {
            default:
                if (commandBar != null)
                    commandBar.setEnabled(false);
                break;

            case 5:
                commandBar = new AppController(1, font, super.viewWidth, this);
                commandBar.setEnabled(true);
                break;
        }
    }

    /**
     * Enables item selection for the pages the user moves through item by item. Page 19 turns it
     * off again in onReset when no service is listed.
     */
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

    /**
     * Copies the setup field into pendingEmail and returns true only for a non-blank, valid
     * address. A missing or blank field returns false without a dialog, so callers test for blank
     * themselves. An invalid address selects the field and shows message 130, in dialog 74 on page
     * 23 and dialog 3 elsewhere.
     */
    private boolean validateSetupEmail() {
        if (setupEmailField != null) {
            pendingEmail = setupEmailField.getText();
            if (pendingEmail == null)
                pendingEmail = "";
            if (!pendingEmail.trim().equals("")) {
                boolean valid = Component.isValidEmail(pendingEmail);
                if (!valid) {
                    int id = 3;
                    setSelectedItem(setupEmailField);
                    if (mode == 23)
                        id = 74;
                    navigator.showDialog(id, null, AppController.getString((short) 130), this);
                }
                return valid;
            }
        }
        return false;
    }

    /**
     * Does nothing for a blank number. Otherwise it stores the trimmed number and asks for
     * verification with the code from getCountryCode. The country branch of onEvent for modes 23
     * and 24 reads a formatted number and then calls sendNumber.
     */
    private void verifyNumber() {
        if (numberField != null && !numberField.getText().trim().equals("")) {
            savedNumber = numberField.getText().trim();
            navigator.getProfile().phoneNumber = savedNumber;
            navigator.showDialog(1, null, null, AppController.getString((short) 393), this);
            AppController.getInstance().setListener(this);
            AppController.getInstance().requestVerification(getCountryCode(), savedNumber);
        }
    }

    /**
     * Uses the server's formatted number when there is one, else the trimmed field text. It
     * persists the saved profile with the country name before sending, and the phone reply is
     * handled in onEvent by mode.
     */
    private void sendNumber() {
        if (numberField != null) {
            savedNumber = formattedNumber != null ? formattedNumber : numberField.getText().trim();
            navigator.getProfile().phoneNumber = savedNumber;
            AppController.getSavedProfile().countryName = countryName;
            AppController.persistProfile();
            navigator.showDialog(1, null, null, AppController.getString((short) 393), this);
            AppController.getInstance().setListener(this);
            AppController.getInstance().sendPhoneRequest("set", savedNumber, null, getCountryCode());
        }
    }

    /**
     * Locks or unlocks the phone form and restores the title on unlock. It dereferences
     * countryField and numberField directly, so it expects a form built by buildSettingsForm.
     */
    private void setBusy(boolean flag) {
        busy = flag;
        super.inputEnabled = !busy;
        if (radioFirst != null)
            radioFirst.setReadOnly(busy);
        if (radioSecond != null)
            radioSecond.setReadOnly(busy);
        if (radioThird != null)
            radioThird.setReadOnly(busy);
        if (radioOther != null)
            radioOther.setReadOnly(busy);
        countryField.setEditable(!busy);
        numberField.setEditable(!busy);
        if (setupEmailField != null)
            setupEmailField.setEditable(!busy);
        if (!busy)
            showPhoneTitle(0);
    }

    /**
     * Builds the phone form: the read-only country field, up to three preset options, an "other"
     * option, the number field with its hint, and optionally the e-mail field with its hint.
     * otherCountry stays true unless the saved code matches a shown preset's code. For example, a
     * saved code equal to string 611, with preset 617 shown, gives a plain "other" label.
     */
    private void buildSettingsForm(boolean withEmail) {
        boolean otherCountry = true;
        AppController savedProfile = AppController.getSavedProfile();
        String savedCode = null;
        if (savedProfile != null)
            savedCode = savedProfile.countryCode;
        // The country field is reused when it already exists, so its text survives the rebuild
        // after the country list; the other items are created anew.
        if (countryField == null)
            countryField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.NON_PREDICTIVE, 0x20, AppController.getString((short) 555), hintFont);
        countryField.setEditable(!busy);
        countryField.setReadOnly(true);
        countryField.setListener(this);
        addItem(countryField);
        String firstPreset = AppController.getString((short) 616);
        if (!firstPreset.equals("-")) {
            radioFirst = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 2, firstPreset);
            radioFirst.setReadOnly(busy);
            addItem(radioFirst);
            if (AppController.getString((short) 610).equals(savedCode)) // here and below: savedCode (no country yet) is null on first use
                otherCountry = false;
        }
        String secondPreset = AppController.getString((short) 617);
        if (!secondPreset.equals("-")) {
            radioSecond = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 2, secondPreset);
            radioSecond.setReadOnly(busy);
            addItem(radioSecond);
            if (AppController.getString((short) 611).equals(savedCode))
                otherCountry = false;
        }
        String thirdPreset = AppController.getString((short) 618);
        if (!thirdPreset.equals("-")) {
            radioThird = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 2, thirdPreset);
            radioThird.setReadOnly(busy);
            addItem(radioThird);
            if (AppController.getString((short) 612).equals(savedCode))
                otherCountry = false;
        }
        String otherLabel = AppController.getString((short) 61) + "...";
        // Only the form without e-mail shows the saved country in the "other" label and restores
        // the static code and name from the profile.
        if (!withEmail && otherCountry && savedProfile.countryName != null && !savedProfile.countryName.equals("")) {
            otherLabel = AppController.getString((short) 61) + " (" + savedProfile.countryName + ")";
            countryField.setText(savedProfile.countryName);
            countryCode = savedProfile.countryCode;
            countryName = savedProfile.countryName;
        }
        radioOther = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 2, otherLabel);
        radioOther.setReadOnly(busy);
        addItem(radioOther);
        numberField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.PHONENUMBER, 32, AppController.getString((short) 825), hintFont);
        // Restores a number typed before the country detour once and then empties it, so later
        // builds fall back to the profile values below.
        if (savedNumber != null && savedNumber.compareTo("") != 0) {
            numberField.setText(savedNumber);
            savedNumber = "";
        }
        numberField.setEditable(!busy);
        addItem(numberField);
        WrappedText numberHint = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.getString((short) 636), font);
        numberHint.setColor(0x999999);
        addItem(numberHint);
        if (withEmail) {
            setupEmailField = new InputField(0, 20, 10, 0, 2, 2, this, font, TextField.EMAILADDR, 32, AppController.getString((short) 821), hintFont);
            if (pendingEmail != null && pendingEmail.compareTo("") != 0) {
                setupEmailField.setText(pendingEmail);
                pendingEmail = "";
            }
            setupEmailField.setEditable(!busy);
            addItem(setupEmailField);
            WrappedText emailHint = new WrappedText(0, 20, 2, 0, 2, 2, this, AppController.getString((short) 680), font);
            emailHint.setColor(0x999999);
            addItem(emailHint);
        }
        // The profile's number and the chosen country name are applied last, so they override what
        // was restored above.
        Component ownProfile = navigator.getProfile();
        if (ownProfile != null) {
            if (ownProfile.phoneNumber != null && !ownProfile.phoneNumber.equals(""))
                numberField.setText(ownProfile.phoneNumber);
            if (countryName != null)
                countryField.setText(countryName);
        }
    }

    /**
     * Refreshes the command bar and flags, then adds the current page's items. It ends with
     * updateSoftKeys so the labels always match the new mode.
     */
    public void onReset() {
        updateCommands();
        updateFlags();
        switch (mode) {
            default:
                break;

            case 4:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                // The list fills the whole width and the height left by the base screen; the
                // region chosen here does not change the later request, which always asks for all
                // countries.
                regionList = new SelectList(BaseScreen.screenWidth, super.availableHeight, 4, this, 3, font);
                addItem(regionList);
                regionList.setHeader(AppController.getString((short) 667) + ":", font);
                String regions[] = {
                    AppController.getString((short) 587), AppController.getString((short) 592), AppController.getString((short) 593),
                    AppController.getString((short) 627), AppController.getString((short) 646), AppController.getString((short) 651),
                    AppController.getString((short) 674)
                };
                regionList.setItems(regions);
                regionList.setChecked(0, true);
                break;

            case 5:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                countryList = new SelectList(BaseScreen.screenWidth, super.availableHeight, 4, this, 3, font);
                addItem(countryList);
                countryList.setHeader(AppController.getString((short) 668) + ":", font);
                // Rows are built in countryNames order, so row i matches countryCodes element i
                // when onBack reads the selection. This relies on onEvent having filled the
                // vectors before switching to mode 5.
                int count = countryNames.size();
                String countries[] = new String[count];
                for (int i = 0; i < count; i++)
                    countries[i] = (String)countryNames.elementAt(i);

                countryList.setItems(countries);
                countryList.setChecked(0, true);
                break;

            case 21:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 821)));
                WrappedText emailText = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 624), font);
                addItem(emailText);
                String email = "";
                // Fills in the address the server returned, or leaves the field empty when no
                // string was given.
                if (argument != null && (argument instanceof String))
                    email = (String)argument;
                emailField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.EMAILADDR, 60, AppController.getString((short) 821), hintFont);
                emailField.setText(email);
                addItem(emailField);
                break;

            case 9:
            case 10:
            case 25:
                // The argument must be a service id string here. It becomes the static currentJid
                // that onBack registers and onValueEntered compares against.
                currentJid = (String) argument;
                currentName = Emoticons.serviceDisplayName(currentJid);
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.formatText((short) 823, currentName)));
                WrappedText registerText = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.formatText((short) 625, currentName), font);
                addItem(registerText);
                usernameField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.NON_PREDICTIVE, 100, AppController.getString((short) 152), hintFont);
                addItem(usernameField);
                passwordField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.PASSWORD, 50, AppController.getString((short) 143), hintFont);
                addItem(passwordField);
                break;

            case 6:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                WrappedText enterText = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 626), font);
                addItem(enterText);
                valueField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.PHONENUMBER, 25, AppController.getString((short) 825), hintFont);
                addItem(valueField);
                break;

            case 7:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                WrappedText confirmText = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 637), font);
                addItem(confirmText);
                valueField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.PHONENUMBER, 25, AppController.getString((short) 825), hintFont);
                addItem(valueField);
                // Shows the number as the server formatted it.
                valueField.setText(formattedNumber);
                break;

            case 23:
                buildSettingsForm(true);
                break;

            case 24:
                // Clearing the statics makes the form without e-mail start from the profile values
                // only.
                pendingEmail = null;
                savedNumber = null;
                buildSettingsForm(false);
                break;

            case 13:
            case 2:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
                // Shows the stored number when the profile says one is registered, and an
                // explanation otherwise.
                if (navigator.getProfile().phoneRegistered) {
                    WrappedText text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 654) + ":", font);
                    addItem(text);
                    text = new WrappedText(0, 20, 4, 0, 2, 2, this, navigator.getProfile().phoneNumber, hintFont);
                    addItem(text);
                    text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 607), font);
                    addItem(text);
                } else {
                    WrappedText text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 653), font);
                    addItem(text);
                }
                break;

            case 1:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 814)));
                WrappedText buzzText = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 601), font);
                addItem(buzzText);
                allowBuzzItem = new OptionItem(0, 20, 4, 0, 2, 2, this, font, 1, AppController.getString((short) 589));
                addItem(allowBuzzItem);
                // The profile value is compared without regard to case, so "TRUE" ticks the box,
                // while any other text or null leaves it clear.
                if (navigator.getProfile().allowBuzzValue != null)
                    allowBuzz = navigator.getProfile().allowBuzzValue.toLowerCase().equals("true");
                else
                    allowBuzz = false;
                allowBuzzItem.setChecked(allowBuzz);
                break;

            case 19:
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 782)));
                Vector registered = AppController.getRegisteredServices();
                serviceList = Emoticons.getDetectedServices();
                boolean first = true;
                if (serviceList != null && serviceList.size() > 0) {
                    // Only row 0 is built with the value 1 in the third argument: at i = 0 first
                    // is still true, and from i = 1 on it is false. A registered service gets the
                    // suffix string 658 after its name.
                    for (int i = 0; i < serviceList.size(); i++) {
                        if (i != 0 && first)
                            first = false;
                        String service = (String)serviceList.elementAt(i);
                        String label = Emoticons.serviceDisplayName(service);
                        if (registered != null && registered.indexOf(service) != -1)
                            label = label + " (" + AppController.getString((short) 658) + ")";
                        addItem(new OptionItem(0, 20, first ? 1 : 0, 0, 2, 2, this, font, Emoticons.serviceIcon(service), null, null, label));
                    }
                    // Puts the selection back on the row chosen before the registration query, so
                    // returning from a sub-page keeps the place.
                    if (pendingIndex != -1) {
                        setSelectedIndex(pendingIndex);
                        pendingIndex = -1;
                    }
                } else {
                    super.selectionEnabled = false;
                    addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.getString((short) 372), font));
                    addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.getString((short) 777), font));
                }
                break;

            case 27:
                // Each row's id is added as a string right after its item. Without camera support
                // the ids skip "4", so the fifth row carries "5".
                menuIds = new Vector(10);
                setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 789)));
                OptionItem item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("settingscommunities"), null, null, AppController.getString((short) 782));
                menuIds.addElement("0");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("settingsaccount"), null, null, AppController.getString((short) 417));
                menuIds.addElement("1");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("settingsdisplayfonts"), null, null, AppController.getString((short) 442));
                menuIds.addElement("2");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("settingsconnection"), null, null, AppController.getString((short) 816));
                menuIds.addElement("3");
                addItem(item);
                if (navigator.cameraSupported) {
                    item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("settingscamera"), null, null, AppController.getString((short) 427));
                    menuIds.addElement("4");
                    addItem(item);
                }
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("displaypictures"), null, null, AppController.getString((short) 813));
                menuIds.addElement("5");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("settingstemplates"), null, null, AppController.getString((short) 490));
                menuIds.addElement("6");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("settingsnotifications"), null, null, AppController.getString((short) 468));
                menuIds.addElement("7");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("nimbuzzonline"), null, null, AppController.getString((short) 812));
                menuIds.addElement("8");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("checkforupdate"), null, null, AppController.getString((short) 429));
                menuIds.addElement("9");
                addItem(item);
                item = new OptionItem(0, 20, 1, 0, 2, 2, this, font, Emoticons.loadIcon("languages"), null, null, AppController.getString((short) 738));
                menuIds.addElement("10");
                addItem(item);
                break;
        }
        updateSoftKeys();
    }

    public void onClear() {
        switch (mode) {
            default:
                break;

            // On the list pages this key confirms the selection, exactly like onBack.
            case 5:
            case 4:
                onBack();
                break;

            case 24:
            case 23: {
                // The setup page remembers the typed number and e-mail in the statics first,
                // because choosing "other" rebuilds the form after the country list.
                if (mode == 23) {
                    pendingEmail = setupEmailField.getText();
                    savedNumber = numberField.getText();
                }
                String country = null;
                // The chosen option is checked through the selection and the others are cleared,
                // so the options act as one radio group. The option's label goes into the country
                // field, where getCountryCode maps it to a code.
                if (getSelectedItem() == radioFirst) {
                    if (radioSecond != null)
                        radioSecond.setChecked(false);
                    if (radioThird != null)
                        radioThird.setChecked(false);
                    radioOther.setChecked(false);
                    country = radioFirst.getText();
                } else
                if (getSelectedItem() == radioSecond) {
                    if (radioFirst != null)
                        radioFirst.setChecked(false);
                    if (radioThird != null)
                        radioThird.setChecked(false);
                    radioOther.setChecked(false);
                    country = radioSecond.getText();
                } else
                if (getSelectedItem() == radioThird) {
                    if (radioFirst != null)
                        radioFirst.setChecked(false);
                    if (radioSecond != null)
                        radioSecond.setChecked(false);
                    radioOther.setChecked(false);
                    country = radioThird.getText();
                } else
                if (getSelectedItem() == radioOther) {
                    // "Other" switches to mode 4 before the request so that onEvent sends the
                    // country reply to its list branch. previousMode lets onBack for mode 5 return
                    // to this form.
                    if (radioFirst != null)
                        radioFirst.setChecked(false);
                    if (radioSecond != null)
                        radioSecond.setChecked(false);
                    if (radioThird != null)
                        radioThird.setChecked(false);
                    radioOther.setChecked(true);
                    country = radioOther.getText();
                    previousMode = mode;
                    mode = 4;
                    navigator.showDialog(79, null, null, AppController.getString((short) 650), this);
                    AppController.getInstance().setListener(this);
                    AppController.getInstance().requestCountries("ALL");
                }
                // Unlocks the form and restores the title, then shows the option's label in the
                // country field.
                if (country != null) {
                    setBusy(false);
                    countryField.setText(country);
                }
                break;
            }

            case 19:
                // Maps the selected row to its service and asks whether an account exists at
                // service + "." + domain. The reply is handled by the mode 19 registration branch
                // of onEvent.
                if (selectedIndex != -1) {
                    pendingIndex = selectedIndex;
                    selectedJid = (String)serviceList.elementAt(selectedIndex);
                    if (selectedJid != null) {
                        currentJid = selectedJid;
                        currentName = Emoticons.serviceDisplayName(selectedJid);
                        navigator.showDialog(1, null, null, AppController.formatText((short) 608, currentName), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().queryRegistration(selectedJid + "." + AppController.getDomain());
                    }
                }
                break;

            case 27:
                // Looks up the id stored for the row instead of using the row index, because the
                // optional camera row shifts the later rows.
                switch (Integer.parseInt(menuIds.elementAt(selectedIndex).toString())) {
                    case 0:
                        previousMode = mode;
                        mode = 19;
                        updateCommands();
                        updateFlags();
                        resetAndRedraw();
                        break;

                    case 1: {
                        // Account submenu; its command ids 5, 8 and 7 are handled in onShow.
                        AppController items[] = new AppController[3];
                        items[0] = new AppController(5, AppController.getString((short) 825), null, true, false);
                        items[1] = new AppController(8, AppController.getString((short) 821), null, true, false);
                        items[2] = new AppController(7, AppController.getString((short) 808), null, true, false);
                        pushDialog(AppController.createMenu(items, this, this, AppController.getString((short) 0)));
                        break;
                    }

                    case 2:
                        navigator.openSettings(8);
                        break;

                    case 3: {
                        AppController items[] = new AppController[] {
                            new AppController(43, AppController.getString((short) 817), null, true, false),
                            new AppController(44, AppController.getString((short) 819), null, true, false)
                        };
                        pushDialog(AppController.createMenu(items, this, this, AppController.getString((short) 816)));
                        break;
                    }

                    case 4:
                        navigator.openSettings(10);
                        break;

                    case 5:
                        navigator.openSettings(13);
                        break;

                    case 6:
                        navigator.openTemplates(1, null);
                        break;

                    case 7: {
                        AppController items[] = new AppController[2];
                        items[0] = new AppController(50, AppController.getString((short) 648), null, true, false);
                        items[1] = new AppController(51, AppController.getString((short) 649), null, true, false);
                        pushDialog(AppController.createMenu(items, this, this, AppController.getString((short) 824)));
                        break;
                    }

                    case 8:
                        navigator.openSettings(6);
                        break;

                    case 9:
                        // The listener is set before the request so the update-check reply reaches
                        // onEvent here.
                        AppController.getInstance().setListener(this);
                        navigator.showDialog(1, null, AppController.getString((short) 343), this);
                        AppController.getInstance().checkForUpdate();
                        break;

                    case 10:
                        // Without a loaded language list, another screen is shown first; otherwise
                        // the list opens directly.
                        if (Emoticons.languages == null)
                            navigator.showScreen(11, true, (short) 2);
                        else
                            navigator.openLanguageList(2);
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
                // Takes the code and name at the selected row from the parallel vectors and puts
                // them into the saved profile, which sendNumber later persists. The mode goes back
                // to previousMode before the rebuild so that the form reappears.
                countryCode = (String)countryCodes.elementAt(countryList.getSelected());
                countryName = (String)countryNames.elementAt(countryList.getSelected());
                AppController.getSavedProfile().countryCode = countryCode;
                AppController.getSavedProfile().countryName = countryName;
                mode = previousMode;
                if (countryField != null) {
                    // The field gets the plain name, the same text that later lands in
                    // countryName.
                    String name = (String)countryNames.elementAt(countryList.getSelected()); // the plain name: the field's text is saved as the country name
                    countryField.setText(name);
                }
                updateCommands();
                updateFlags();
                resetAndRedraw();
                break;

            case 24:
                // Handles the four combinations of a blank or filled number and country field:
                // both filled starts verification, and a number without a country asks for message
                // 668. A blank number clears the stored number on the server when the profile has
                // one, and otherwise asks for one (626); with both blank the stored number is
                // cleared as well.
                if (numberField == null || countryField == null)
                    break;
                if (!numberField.getText().trim().equals("") && !countryField.getText().trim().equals("")) {
                    countryCode = getCountryCode();
                    countryName = countryField.getText();
                    verifyNumber();
                    break;
                }
                if (numberField.getText().trim().equals("") && !countryField.getText().trim().equals("")) {
                    String number = navigator.getProfile().phoneNumber;
                    if (number != null && !number.equals("")) {
                        navigator.showDialog(1, null, null, AppController.getString((short) 663), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().sendPhoneRequest("set", "", null, null);
                    } else {
                        navigator.showDialog(74, null, AppController.getString((short) 626), this);
                    }
                    break;
                }
                if (!numberField.getText().trim().equals("") && countryField.getText().trim().equals("")) {
                    navigator.showDialog(74, null, AppController.getString((short) 668), this);
                    break;
                }
                if (numberField.getText().trim().equals("") && countryField.getText().trim().equals("")) {
                    navigator.showDialog(1, null, null, AppController.getString((short) 663), this);
                    AppController.getInstance().setListener(this);
                    AppController.getInstance().sendPhoneRequest("set", "", null, null);
                }
                break;

            case 9:
            case 10:
            case 25:
                confirmed = false;
                // An exception carries the name of the missing field to the single message dialog.
                // The username is checked first, so with both fields blank only the username is
                // selected and message 141 is shown with string 152.
                try {
                    if (usernameField.getText().length() == 0) {
                        setSelectedItem(usernameField);
                        throw new Exception(AppController.getString((short) 152));
                    }
                    if (passwordField.getText().length() == 0) {
                        setSelectedItem(passwordField);
                        throw new Exception(AppController.getString((short) 143));
                    }
                }
                catch (Exception ex) {
                    String msg = ex.getMessage();
                    navigator.showDialog(3, null, AppController.formatText((short) 141, msg), this);
                    break;
                }
                // Dialog 79 is shown, the listener is set and the registration request is sent, in
                // that order, for currentJid + "." + domain.
                navigator.showDialog(79, null, null, AppController.formatText((short) 660, currentName), this);
                AppController.getInstance().setListener(this);
                AppController.getInstance().register(currentJid + "." + AppController.getDomain(), usernameField.getText(), passwordField.getText());
                break;

            case 21:
                pendingEmail = emailField.getText().trim();
                if (pendingEmail == null)
                    pendingEmail = "";
                // Text that is unchanged from the server's address goes straight to page 27
                // without a request. A blank address is accepted and sent, which clears it, while
                // an invalid one selects the field and shows message 130.
                if (!pendingEmail.trim().equals(argument)) {
                    if (pendingEmail.trim().equals("") || Component.isValidEmail(pendingEmail)) {
                        navigator.showDialog(1, null, null, AppController.getString((short) 412), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().setEmail(pendingEmail);
                    } else {
                        setSelectedItem(emailField);
                        navigator.showDialog(3, null, AppController.getString((short) 130), this);
                    }
                } else {
                    navigator.showScreen(27);
                }
                break;

            case 23:
                // With all three fields blank, the five locale codes require a number (626) until
                // localeSpecial is set; otherwise the screen acts as if the other key were
                // pressed.
                if (numberField != null && numberField.getText().trim().equals("") && countryField != null && countryField.getText().trim().equals("") && setupEmailField != null && setupEmailField.getText().trim().equals("")) {
                    String locale = Emoticons.getLocale();
                    if ((locale.equals("de") || locale.equals("es") || locale.equals("it") || locale.equals("id") || locale.equals("in")) && !localeSpecial)
                        navigator.showDialog(74, null, AppController.getString((short) 626), this);
                    else
                        onSelect();
                    break;
                }
                // Number and country are filled and the e-mail is blank or valid, so verification
                // starts. An invalid e-mail has already shown its message inside
                // validateSetupEmail, and none of the later checks match.
                if (numberField != null && !numberField.getText().equals("") && countryField != null && !countryField.getText().equals("") && (setupEmailField == null || setupEmailField.getText().trim().equals("") || setupEmailField != null && !setupEmailField.getText().trim().equals("") && validateSetupEmail())) {
                    verifyNumber();
                    break;
                }
                if (numberField != null && numberField.getText().equals("") && countryField != null && !countryField.getText().equals("")) {
                    navigator.showDialog(74, null, AppController.getString((short) 626), this);
                    break;
                }
                if (numberField != null && !numberField.getText().equals("") && countryField != null && countryField.getText().equals("")) {
                    navigator.showDialog(74, null, AppController.getString((short) 668), this);
                    break;
                }
                if (numberField != null && numberField.getText().equals("") && countryField != null && countryField.getText().equals("")) {
                    if (validateSetupEmail()) { // the e-mail is sent only when its check (130) passes
                        navigator.showDialog(1, null, null, AppController.getString((short) 412), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().setEmail(setupEmailField.getText().trim());
                    }
                }
                break;

            case 2:
                // Opens the phone form without e-mail in this same screen.
                mode = 24;
                updateFlags();
                updateCommands();
                resetAndRedraw();
                break;

            case 1:
                // A request is sent only when the checkbox changed. Turning buzz on first asks for
                // the phone number so that onEvent can check one exists, while turning it off sets
                // the preference directly; an unchanged box just goes back.
                if (allowBuzz != allowBuzzItem.isChecked())
                    if (allowBuzzItem.isChecked()) {
                        navigator.showDialog(1, null, null, AppController.getString((short) 399), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().sendPhoneRequest("get", null, null, null);
                    } else {
                        navigator.showDialog(1, null, null, AppController.getString((short) 669), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().setPreference("allowbuzz", "False");
                    }
                else
                    navigator.goBack();
                break;
        }
    }

    /**
     * Moves the country list to the row that Component.findIndex returns for the typed prefix,
     * keeps it in view and repaints. With no list, no labels or no match (-1), nothing changes.
     */
    public synchronized void setMessage(String prefix) {
        if (countryList != null) {
            String rows[] = countryList.getRowLabels();
            if (rows != null) {
                int match = Component.findIndex(rows, prefix);
                if (match != -1) {
                    countryList.setSelected(match);
                    countryList.ensureSelectedVisible();
                    navigator.refresh();
                }
            }
        }
    }

    public void updateSoftKeys() {
        switch (mode) {
            default:
                break;

            case 1:
                setLeftLabel(AppController.getString((short) 60));
                setRightLabel(AppController.getString((short) 14));
                break;

            case 2:
            case 13:
                // A registered number gets a menu whose command 3 opens the region list through
                // onShow.
                if (navigator.getProfile().phoneRegistered) {
                    setMenu(new AppController[] {
                        new AppController(3, AppController.getString((short) 15)), new AppController(4, AppController.getString((short) 64))
                    });
                    setRightLabel(AppController.getString((short) 6));
                } else {
                    setRightLabel(AppController.getString((short) 59));
                    setLeftLabel(AppController.getString((short) 96));
                }
                break;

            case 4:
                setRightLabel(AppController.getString((short) 14));
                setLeftLabel(AppController.getString((short) 60));
                break;

            case 5:
                setLeftLabel(AppController.getString((short) 60));
                setRightLabel(AppController.getString((short) 14));
                break;

            case 6:
            case 21:
                setLeftLabel(AppController.getString((short) 60));
                setRightLabel(AppController.getString((short) 14));
                break;

            case 7:
                setRightLabel(AppController.getString((short) 14));
                setLeftLabel(AppController.getString((short) 60));
                break;

            case 9:
            case 10:
            case 25:
                setRightLabel(AppController.getString((short) 14));
                setLeftLabel(AppController.getString((short) 60));
                break;

            case 16:
                setRightLabel(AppController.getString((short) 59));
                setLeftLabel(AppController.getString((short) 96));
                break;

            case 19:
                if (isNested)
                    setRightLabel(AppController.getString((short) 34));
                else
                    setRightLabel(AppController.getString((short) 6));
                break;

            case 23: {
                setLeftLabel(AppController.getString((short) 70));
                String locale = Emoticons.getLocale();
                boolean hideBack = false;
                // For the five locale codes the right key stays without a label until a country
                // reply sets localeSpecial.
                if ((locale.equals("de") || locale.equals("es") || locale.equals("it") || locale.equals("id") || locale.equals("in")) && !localeSpecial)
                    hideBack = true;
                if (!hideBack)
                    setRightLabel(AppController.getString((short) 83));
                break;
            }

            case 24:
                setLeftLabel(AppController.getString((short) 70));
                setRightLabel(AppController.getString((short) 6));
                break;

            case 27:
                setRightLabel(AppController.getString((short) 6));
                break;
        }
    }

    public void onSelect() {
        switch (mode) {
            case 1:
            case 21:
            case 24:
                navigator.showScreen(27);
                break;

            // Nested pages show dialog 32 with message 345 instead of going back.
            case 2:
            case 4:
            case 6:
            case 7:
                if (!isNested)
                    navigator.goBack();
                else
                    navigator.showDialog(32, null, AppController.getString((short) 345), this);
                break;

            case 5:
                if (isNested) {
                    navigator.showDialog(32, null, AppController.getString((short) 345), this);
                    break;
                }
                // Returns to the page that opened the country list: the setup or phone form
                // screens, and anything else goes back.
                switch (previousMode) {
                    default:
                        navigator.goBack();
                        break;

                    case 23:
                        navigator.showScreen(23);
                        break;

                    case 24:
                        navigator.showScreen(24);
                        break;
                }
                break;

            case 9:
            case 10:
            case 16:
                mode = 19;
                updateCommands();
                updateFlags();
                resetAndRedraw();
                break;

            case 13:
                navigator.showDialog(32, null, AppController.getString((short) 345), this);
                break;

            case 19:
                // Leaving page 19 clears isNested, then returns to the menu page if that is where
                // it was opened from.
                isNested = false;
                switch (previousMode) {
                    default:
                        navigator.goBack();
                        break;

                    case 27:
                        navigator.showScreen(27);
                        break;
                }
                break;

            case 23: {
                String locale = Emoticons.getLocale();
                // Skipping setup is blocked for the five locale codes until localeSpecial is set.
                // Otherwise the number and country are cleared before returning to the main
                // screen.
                if (!locale.equals("de") && !locale.equals("es") && !locale.equals("it") && !locale.equals("id") && !locale.equals("in") || localeSpecial) {
                    navigator.getProfile().phoneNumber = "";
                    countryCode = "";
                    countryName = "";
                    navigator.returnToMain();
                }
                break;
            }

            case 25:
                navigator.openRoster(2, null);
                break;

            case 27:
                navigator.goBack();
                break;

            default:
                break;
        }
    }

    /**
     * Decides where to go when a dialog closes, by mode first and by dialog id in the default
     * case.
     */
    public void onFocusChanged(int dialog) {
        switch (mode) {
            case 1:
            case 21:
                navigator.closeDialog();
                // Dialog 78, shown after a successful change, moves to page 27; any other dialog
                // rebuilds the current page so the user can try again.
                if (dialog == 78)
                    mode = 27;
                updateCommands();
                updateFlags();
                resetAndRedraw();
                break;

            case 7:
                navigator.closeDialog();
                break;

            case 25:   // registered from Add contact: back to its network list
                navigator.closeDialog();
                // Leaves for the roster only after the service was confirmed through
                // onValueEntered.
                if (confirmed) {
                    navigator.openRoster(2, null);
                }
                break;

            case 9:
                navigator.closeDialog();
                // Without a confirmation or removal, the page stays and a second dialog is closed
                // as well. Otherwise page 19 is rebuilt, and the non-nested path first reloads the
                // services so their registered marks are current.
                if (!confirmed && !removed) {
                    navigator.closeDialog();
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
                resetAndRedraw();
                break;

            case 11:
                navigator.closeDialog();
                // Only removal result dialog 3 returns to page 19; the nested variant also
                // restores isNested before the rebuild.
                if (dialog == 3) {
                    mode = 19;
                    updateCommands();
                    updateFlags();
                    resetAndRedraw();
                }
                break;

            case 12:
                navigator.closeDialog();
                if (dialog == 3) {
                    mode = 19;
                    updateCommands();
                    updateFlags();
                    isNested = true;
                    resetAndRedraw();
                }
                break;

            case 16:
                mode = 19;
                updateCommands();
                updateFlags();
                resetAndRedraw();
                break;

            case 24:
                navigator.closeDialog();
                // Dialog 45 (number stored) or 78 (number cleared) moves on to page 27; other
                // dialogs rebuild the phone form.
                if (dialog == 45 || dialog == 78)
                    mode = 27;
                updateCommands();
                updateFlags();
                resetAndRedraw();
                break;

            default:
                switch (dialog) {
                    default:
                        navigator.goBack();
                        break;

                    case 2:
                        navigator.closeDialog();
                        break;

                    case 3:
                        // On pages 6 and 21, an error dialog only closes so the input can be
                        // corrected; other pages go back.
                        if (mode != 6 && mode != 21) {
                            navigator.goBack();
                        } else {
                            navigator.closeDialog();
                        }
                        break;

                    case 45:
                        if (isNested) {
                            navigator.showDialog(32, null, AppController.getString((short) 345), this);
                        } else {
                            navigator.goBack();
                        }
                        break;

                    case 47:
                    case 48:
                        // Confirmed removal: mode 11, or 12 for dialog 48, makes onEvent treat the
                        // reply as a removal, removed is reset, and the unregister request goes to
                        // currentJid + "." + domain.
                        if (dialog != 47) {
                            mode = 12;
                        } else {
                            mode = 11;
                        }
                        updateFlags();
                        removed = false;
                        navigator.showDialog(79, null, AppController.formatText((short) 679, currentName), this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().unregister(currentJid + "." + AppController.getDomain());
                        break;

                    case 78:
                        // Dialog 78 in any other mode also lands on page 27.
                        navigator.closeDialog();
                        mode = 27;
                        updateCommands();
                        updateFlags();
                        resetAndRedraw();
                        break;
                }
                break;
        }
    }
    /** The phone page's title again, once it is no longer busy. */
    private void showPhoneTitle(int progress) {
        setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 825)));
    }
    /** The country field opens the country list, as "Other" does. */
    protected void onReadOnlyFieldSelected() {
        // Selecting radioOther first makes onClear take its branch and request the country list;
        // with the field itself selected, none of the option comparisons in onClear would match.
        setSelectedItem(radioOther);
        onClear();
    }
}
