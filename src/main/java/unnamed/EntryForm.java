/*
 * Shows a ProfileData as a screen whose behaviour depends on mode. Modes 5 to 8 list it read-only
 * as label and value text pairs, titled with its rosterItem's jid. Modes 2, 9 and 10 build input
 * fields, birth-date parts and gender boxes pre-filled from it. onReset builds the items and
 * soft-key labels, so the constructor only stores mode and data and sets editable. In editable
 * modes onBack validates the birth date, builds a new ProfileData from the fields and submits it,
 * and onClear keeps the gender boxes exclusive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class EntryForm extends BaseScreen {

    /**
     * Selects layout, labels and navigation throughout. Only 2 and 5 to 10 have branches; any
     * other value gets no items, labels or actions.
     */
    private int mode;
    /**
     * Cast to ProfileData by every mode that reads it, so each mode expects that type here.
     */
    private Object data;

    // Profile form fields
    private InputField statusField;
    /**
     * The field references are set only by onReset in editable modes. onBack reads them, so it
     * relies on onReset having run first.
     */
    private InputField nicknameField;
    private InputField dayField;
    private InputField monthField;
    private InputField yearField;
    /**
     * The three gender choices. onReset sets their starting state from the profile, and onClear
     * unchecks the other two when one is acted on.
     */
    private OptionItem unspecifiedBox;
    private OptionItem maleBox;
    private OptionItem femaleBox;
    private InputField countryField;
    private InputField cityField;
    private InputField provinceField;

    public EntryForm(int mode, Object data) {
        this.mode = mode;
        this.data = data;
        // Modes outside these lists leave editable at whatever BaseScreen gives it.
        switch (mode) {
            case 10:
            case 9:
            case 2:
                this.editable = true;
                break;
            case 8:
            case 7:
            case 6:
            case 5:
                this.editable = false;
                break;
        }
    }

    public void paintOverlay(Graphics g) {
    }

    public void onReset() {
        String title;
        switch(mode) {
            case 5:
            case 6:
            case 7:
            case 8:
                // Read-only modes title the screen with the profile's jid, cut to the screen
                // width.
                ProfileData pd = (ProfileData)data;
                title = pd.rosterItem.getJid();
                setTitle(Component.truncate(this.font, BaseScreen.screenWidth, title));
                break;
        }
        // Add fields based on mode
        switch(mode) {
            case 5:
            case 6:
            case 7:
            case 8:
                ProfileData pd = (ProfileData)data;

                // status
                String status;
                // Each value falls back to "-" when blank, so every label has a value line beneath
                // it.
                if (!Component.isBlank(pd.status)) {
                    status = pd.status;
                } else {
                    status = "-";
                }
                // Each entry is added as a label item followed by its value item, both as
                // WrappedText.
                addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x1d7), this.font));
                addItem(new WrappedText(0, 20, 2, 0, 2, 2, this, status, font));

                // nickname
                String nickname = "-";
                if (!Component.isBlank(pd.nickname)) {
                    nickname = pd.nickname;
                }
                addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x1bb), this.font));
                addItem(new WrappedText(0, 20, 2, 0, 2, 2, this, nickname, font));

                // birth date
                String birthDate = "-";
                // The date is shown only when day, month and year are all non-blank. For example,
                // day "5", month "3" and year "1990" give "5-" + getMonthName(2) + "-1990";
                // otherwise it stays "-".
                if (!Component.isBlank(pd.birthDay) && !Component.isBlank(pd.birthMonth)) {
                    if (!Component.isBlank(pd.birthYear)) {
                        try {
                            // birthMonth is 1-based and getMonthName takes a 0-based index. A
                            // month that is not a number is caught below and leaves birthDate as
                            // "-".
                            int monthIdx = Integer.parseInt(pd.birthMonth) - 1;
                            birthDate = new StringBuffer().append(pd.birthDay).append("-").append(Emoticons.getMonthName(monthIdx)).append("-").append(pd.birthYear).toString();
                        } catch (NumberFormatException nfe) {
                        }
                    }
                }
                addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short)0x22a), this.font));
                addItem(new WrappedText(0, 20, 2, 0, 2, 2, this, birthDate, font));

                // gender
                String gender = "-";
                if (!Component.isBlank(pd.gender)) {
                    // The stored gender value is turned into display text by
                    // ProfileData.toDisplayText instead of being shown raw.
                    gender = ProfileData.toDisplayText(pd.gender);
                }
                addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x230), this.font));
                addItem(new WrappedText(0, 20, 2, 0, 2, 2, this, gender, font));

                // country
                String country = "-";
                if (!Component.isBlank(pd.country)) {
                    country = pd.country;
                }
                addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x22b), this.font));
                addItem(new WrappedText(0, 20, 2, 0, 2, 2, this, country, font));

                // city
                String city = "-";
                // The city label shows pd.region and the following label shows pd.locality, the
                // same fields that the editable modes put into cityField and provinceField.
                if (!Component.isBlank(pd.region)) {
                    city = pd.region;
                }
                String province = "-";
                addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x236), this.font));
                addItem(new WrappedText(0, 20, 2, 0, 2, 2, this, city, font));

                // province
                if (!Component.isBlank(pd.locality)) {
                    province = pd.locality;
                }
                addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x229), this.font));
                addItem(new WrappedText(0, 20, 2, 0, 2, 2, this, province, font));
                break;

            case 2:
            case 9:
            case 10:
                // Editable modes use a fixed title from the string table instead of the jid.
                title = AppController.getString((short)0x328);
                setTitle(Component.truncate(this.font, BaseScreen.screenWidth, title));

                ProfileData profile = (ProfileData)data;

                // status field
                statusField = new InputField(0, 20, 4, 2, 2, 2, this, font, TextField.NON_PREDICTIVE, 160, AppController.getString((short)0x1d7), this.font);
                // Each input starts with the stored value, so fields the user leaves untouched are
                // submitted as they were.
                statusField.setText(profile.status);
                addItem(statusField);

                // nickname field
                nicknameField = new InputField(0, 20, 4, 2, 2, 2, this, font, TextField.NON_PREDICTIVE, 64, AppController.getString((short)0x1bb), this.font);
                nicknameField.setText(profile.nickname);
                addItem(nicknameField);

                // birth date section
                addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short)0x228), this.font));
                // The day and month labels carry their valid range only as a hint. The actual
                // check happens in onBack through isValidDate.
                dayField = new InputField(0, 20, 4, 2, 2, 2, this, font, TextField.NUMERIC, 2, new StringBuffer().append(AppController.getString((short)0x22d)).append(" (1-31)").toString(), this.font);
                dayField.setText(profile.birthDay);
                addItem(dayField);
                monthField = new InputField(0, 20, 2, 2, 2, 2, this, font, TextField.NUMERIC, 2, new StringBuffer().append(AppController.getString((short)0x233)).append(" (1-12)").toString(), this.font);
                monthField.setText(profile.birthMonth);
                addItem(monthField);
                yearField = new InputField(0, 20, 2, 2, 2, 2, this, font, TextField.NUMERIC, 4, AppController.getString((short)0x238), this.font);
                yearField.setText(profile.birthYear);
                addItem(yearField);

                // gender section
                addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x230), this.font));
                unspecifiedBox = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 2, AppController.getString((short)0x22e));
                // Unspecified is checked when the stored gender is unset. Male and female are
                // checked through matchesFlag with true and false.
                unspecifiedBox.setChecked(ProfileData.isUnset(profile.gender));
                addItem(unspecifiedBox);
                maleBox = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 2, AppController.getString((short)0x232));
                maleBox.setChecked(ProfileData.matchesFlag(profile.gender, true));
                addItem(maleBox);
                femaleBox = new OptionItem(0, 20, 1, 0, 2, 2, this, font, 2, AppController.getString((short)0x22f));
                femaleBox.setChecked(ProfileData.matchesFlag(profile.gender, false));
                addItem(femaleBox);

                // country field
                countryField = new InputField(0, 20, 2, 2, 2, 2, this, font, TextField.NON_PREDICTIVE, 60, AppController.getString((short)0x22b), this.font);
                countryField.setText(profile.country);
                addItem(countryField);

                // city field
                cityField = new InputField(0, 20, 2, 2, 2, 2, this, font, TextField.NON_PREDICTIVE, 60, AppController.getString((short)0x236), this.font);
                cityField.setText(profile.region);
                addItem(cityField);

                // province field
                provinceField = new InputField(0, 20, 2, 2, 2, 2, this, font, TextField.NON_PREDICTIVE, 60, AppController.getString((short)0x229), this.font);
                provinceField.setText(profile.locality);
                addItem(provinceField);
                break;
        }

        // Set soft key labels based on mode
        switch(mode) {
            // Modes 5 and 7 get only a right label, modes 6 and 8 get both, and editable modes get
            // their own pair of labels.
            case 5:
            case 7:
                setRightLabel(AppController.getString((short)0x6));
                break;
            case 6:
            case 8:
                setRightLabel(AppController.getString((short)0x6));
                setLeftLabel(AppController.getString((short)0x2));
                break;
            case 2:
            case 9:
            case 10:
                setLeftLabel(AppController.getString((short)0x3c));
                setRightLabel(AppController.getString((short)0xe));
                break;
        }
    }

    /**
     * Touch input is not handled here and is reported as unconsumed.
     */
    public boolean handlePointer(int x, int y) {
        return false;
    }

    /**
     * Menu choices go straight to the inherited handleAction.
     */
    public void onMenuAction(int index) {
        this.handleAction(index);
    }

    public void onShow(AppController app) {
    }

    public void onKey(int keyCode) {
        // Only key code 1 triggers a redraw; other keys are ignored.
        if (keyCode == 1) {
            navigator.redraw();
        }
    }

    /**
     * Modes 5 and 7 take no action on back. Editable modes submit, and modes 6 and 8 leave the
     * screen and select the shown jid.
     */
    public void onBack() {
        switch(mode) {
            case 2:
            case 9:
            case 10:
                boolean valid = false;
                String day = dayField.getText().trim();
                String month = monthField.getText().trim();
                String year = yearField.getText().trim();
                // The date passes when all three parts are filled and isValidDate accepts them, or
                // when all three are blank. For example, day "12", month "" and year "2000" fails,
                // so nothing is submitted.
                if ((!Component.isBlank(day) && !Component.isBlank(month) && !Component.isBlank(year) && 
                        Component.isValidDate(day, month, year)) || 
                        (Component.isBlank(day) && Component.isBlank(month) && Component.isBlank(year))) {
                    valid = true;
                }
                if (valid) {
                    // The gender flag is built from the male and female boxes only; the
                    // unspecified box is not passed in.
                    ProfileData entered = new ProfileData(
                        dayField.getText(),
                        monthField.getText(),
                        yearField.getText(),
                        ProfileData.boolToFlag(maleBox.isChecked(), femaleBox.isChecked()),
                        countryField.getText(),
                        cityField.getText(),
                        provinceField.getText(),
                        nicknameField.getText(),
                        statusField.getText()
                    );
                    // The app-wide nickname and status are updated before the profile is
                    // submitted.
                    AppController.setNickname(entered.nickname);
                    AppController.setStatus(entered.status);
                    // Maps the screen mode to the update mode passed to submitProfile: 2 gives 5,
                    // 10 gives 6 and 9 gives 7.
                    int updateMode = 5;
                    if (mode == 10) {
                        updateMode = 6;
                    } else if (mode == 9) {
                        updateMode = 7;
                    }
                    navigator.submitProfile(entered, updateMode);
                } else {
                    // An invalid date shows an error and returns without submitting anything.
                    navigator.showError(AppController.getString((short)0x22c), true, false);
                    return;
                }
                break;

            case 6:
                // Mode 6 returns to the main screen before selecting the contact's jid.
                ProfileData contactProfile = (ProfileData)data;
                navigator.returnToMain();
                navigator.selectContact(contactProfile.rosterItem.jid);
                break;

            case 8:
                ProfileData foundProfile = (ProfileData)data;
                // Mode 8 goes back one screen instead of returning to main, then selects the jid.
                navigator.goBack();
                navigator.selectContact(foundProfile.rosterItem.jid);
                break;
        }
    }

    /**
     * Select only navigates; it never saves. Editable changes are submitted only through onBack.
     */
    public void onSelect() {
        switch(mode) {
            case 2:
            case 5:
                navigator.returnToMain();
                break;
            case 6:
                navigator.returnToMain();
                break;
            case 7:
                navigator.restoreScreen();
                break;
            case 8:
                navigator.goBack();
                break;
            case 9:
                navigator.goBack();
                break;
            case 10:
                // Mode 10 opens screen 27, where the other modes return or go back.
                navigator.showScreen(27);
                break;
        }
    }

    public void onClear() {
        switch(mode) {
            case 2:
            case 9:
            case 10:
                // Whichever gender box has focus, the other two are unchecked. The focused box's
                // own checked state is left to OptionItem. The null checks cover a call made
                // before onReset has built the boxes.
                if (maleBox != null && maleBox.isFocused()) {
                    // Male chosen: Female and Not specified are unchecked
                    if (femaleBox != null) femaleBox.setChecked(false);
                    if (unspecifiedBox != null) unspecifiedBox.setChecked(false);
                } else {
                    if (femaleBox != null && femaleBox.isFocused()) {
                        // Female chosen: Male and Not specified are unchecked
                        if (maleBox != null) maleBox.setChecked(false);
                        if (unspecifiedBox != null) unspecifiedBox.setChecked(false);
                    } else if (unspecifiedBox != null && unspecifiedBox.isFocused()) {
                        // Not specified chosen: Male and Female are unchecked
                        if (maleBox != null) maleBox.setChecked(false);
                        if (femaleBox != null) femaleBox.setChecked(false);
                    }
                }
                break;
        }
    }
}
