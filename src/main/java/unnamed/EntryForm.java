package unnamed;

import javax.microedition.lcdui.Graphics;

public class EntryForm extends BaseScreen {

    private int mode;
    private Object data;

    // Profile form fields
    private InputField extraField;
    private InputField noteField;
    private InputField dayField;
    private InputField monthField;
    private InputField yearField;
    private OptionItem checkboxDefault;
    private OptionItem checkboxTrue;
    private OptionItem checkboxFalse;
    private InputField nameField;
    private InputField firstNameField;
    private InputField middleNameField;

    public EntryForm(int mode, Object data) {
        this.mode = mode;
        this.data = data;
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
                ProfileData pd = (ProfileData)data;
                title = pd.rosterItem.getJid();
                setTitle(Component.createTitle(this.textColor, BaseScreen.screenWidth, title));
                break;
        }
        // Add fields based on mode
        switch(mode) {
            case 5:
            case 6:
            case 7:
            case 8:
                ProfileData pd = (ProfileData)data;
                String displayVal;

                // status
                displayVal = "-";
                String status;
                if (!Component.isBlank(pd.status)) {
                    status = pd.status;
                } else {
                    status = displayVal;
                }
                addComponent(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x1d7), this.textColor));
                addComponent(new WrappedText(0, 20, 2, 0, 2, 2, this, status, fieldFont));

                // nickname
                String nickname = "-";
                if (!Component.isBlank(pd.nickname)) {
                    nickname = pd.nickname;
                }
                addComponent(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x1bb), this.textColor));
                addComponent(new WrappedText(0, 20, 2, 0, 2, 2, this, nickname, fieldFont));

                // birth date
                String birthDate = "-";
                if (!Component.isBlank(pd.birthDay) && !Component.isBlank(pd.birthMonth)) {
                    if (!Component.isBlank(pd.birthYear)) {
                        try {
                            int monthIdx = Integer.parseInt(pd.birthMonth) - 1;
                            birthDate = new StringBuffer().append(pd.birthDay).append("-").append(Emoticons.getMonthName(monthIdx)).append("-").append(pd.birthYear).toString();
                        } catch (NumberFormatException nfe) {
                        }
                    }
                }
                addComponent(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short)0x22a), this.textColor));
                addComponent(new WrappedText(0, 20, 2, 0, 2, 2, this, birthDate, fieldFont));

                // gender
                String gender = "-";
                if (!Component.isBlank(pd.gender)) {
                    gender = ProfileData.toDisplayText(pd.gender);
                }
                addComponent(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x230), this.textColor));
                addComponent(new WrappedText(0, 20, 2, 0, 2, 2, this, gender, fieldFont));

                // country
                String country = "-";
                if (!Component.isBlank(pd.country)) {
                    country = pd.country;
                }
                addComponent(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x22b), this.textColor));
                addComponent(new WrappedText(0, 20, 2, 0, 2, 2, this, country, fieldFont));

                // city
                String city = "-";
                if (!Component.isBlank(pd.region)) {
                    city = pd.region;
                }
                String province = "-";
                addComponent(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x236), this.textColor));
                addComponent(new WrappedText(0, 20, 2, 0, 2, 2, this, city, fieldFont));

                // province
                if (!Component.isBlank(pd.locality)) {
                    province = pd.locality;
                }
                addComponent(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x229), this.textColor));
                addComponent(new WrappedText(0, 20, 2, 0, 2, 2, this, province, fieldFont));
                break;

            case 2:
            case 9:
            case 10:
                title = AppController.getString((short)0x328);
                setTitle(Component.createTitle(this.textColor, BaseScreen.screenWidth, title));

                ProfileData pd2 = (ProfileData)data;

                // status field
                extraField = new InputField(0, 20, 4, 2, 2, 2, this, fieldFont, 524288, 160, AppController.getString((short)0x1d7), this.textColor);
                extraField.setText(pd2.status);
                addComponent(extraField);

                // nickname field
                noteField = new InputField(0, 20, 4, 2, 2, 2, this, fieldFont, 524288, 64, AppController.getString((short)0x1bb), this.textColor);
                noteField.setText(pd2.nickname);
                addComponent(noteField);

                // birth date section
                addComponent(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short)0x228), this.textColor));
                dayField = new InputField(0, 20, 4, 2, 2, 2, this, fieldFont, 2, 2, new StringBuffer().append(AppController.getString((short)0x22d)).append(" (1-31)").toString(), this.textColor);
                dayField.setText(pd2.birthDay);
                addComponent(dayField);
                monthField = new InputField(0, 20, 2, 2, 2, 2, this, fieldFont, 2, 2, new StringBuffer().append(AppController.getString((short)0x233)).append(" (1-12)").toString(), this.textColor);
                monthField.setText(pd2.birthMonth);
                addComponent(monthField);
                yearField = new InputField(0, 20, 2, 2, 2, 2, this, fieldFont, 2, 4, AppController.getString((short)0x238), this.textColor);
                yearField.setText(pd2.birthYear);
                addComponent(yearField);

                // gender section
                addComponent(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.getString((short)0x230), this.textColor));
                checkboxDefault = new OptionItem(0, 20, 1, 0, 2, 2, this, fieldFont, 2, AppController.getString((short)0x22e));
                checkboxDefault.setChecked(ProfileData.isUnset(pd2.gender));
                addComponent(checkboxDefault);
                checkboxTrue = new OptionItem(0, 20, 1, 0, 2, 2, this, fieldFont, 2, AppController.getString((short)0x232));
                checkboxTrue.setChecked(ProfileData.matchesFlag(pd2.gender, true));
                addComponent(checkboxTrue);
                checkboxFalse = new OptionItem(0, 20, 1, 0, 2, 2, this, fieldFont, 2, AppController.getString((short)0x22f));
                checkboxFalse.setChecked(ProfileData.matchesFlag(pd2.gender, false));
                addComponent(checkboxFalse);

                // country field
                nameField = new InputField(0, 20, 2, 2, 2, 2, this, fieldFont, 524288, 60, AppController.getString((short)0x22b), this.textColor);
                nameField.setText(pd2.country);
                addComponent(nameField);

                // city field
                firstNameField = new InputField(0, 20, 2, 2, 2, 2, this, fieldFont, 524288, 60, AppController.getString((short)0x236), this.textColor);
                firstNameField.setText(pd2.region);
                addComponent(firstNameField);

                // province field
                middleNameField = new InputField(0, 20, 2, 2, 2, 2, this, fieldFont, 524288, 60, AppController.getString((short)0x229), this.textColor);
                middleNameField.setText(pd2.locality);
                addComponent(middleNameField);
                break;
        }

        // Set soft key labels based on mode
        switch(mode) {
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

    public boolean handlePointer(int x, int y) {
        return false;
    }

    public void onMenuAction(int index) {
        this.handleAction(index);
    }

    public void onShow(AppController app) {
    }

    public void onKey(int keyCode) {
        if (keyCode == 1) {
            navigator.redraw();
        }
    }

    public void onBack() {
        switch(mode) {
            case 2:
            case 9:
            case 10:
                boolean valid = false;
                String day = dayField.getText().trim();
                String month = monthField.getText().trim();
                String year = yearField.getText().trim();
                if ((!Component.isBlank(day) && !Component.isBlank(month) && !Component.isBlank(year) && 
                        Component.isValidDate(day, month, year)) || 
                        (Component.isBlank(day) && Component.isBlank(month) && Component.isBlank(year))) {
                    valid = true;
                }
                if (valid) {
                    ProfileData pdx = new ProfileData(
                        dayField.getText(),
                        monthField.getText(),
                        yearField.getText(),
                        ProfileData.boolToFlag(checkboxTrue.isChecked(), checkboxFalse.isChecked()),
                        nameField.getText(),
                        firstNameField.getText(),
                        middleNameField.getText(),
                        noteField.getText(),
                        extraField.getText()
                    );
                    AppController.setNickname(pdx.nickname);
                    AppController.setStatus(pdx.status);
                    int updateMode = 5;
                    if (mode == 10) {
                        updateMode = 6;
                    } else if (mode == 9) {
                        updateMode = 7;
                    }
                    navigator.submitProfile(pdx, updateMode);
                } else {
                    navigator.showMessage(AppController.getString((short)0x22c), true, false);
                    return;
                }
                break;

            case 6:
                ProfileData unblockPd = (ProfileData)data;
                navigator.showContactScreen();
                navigator.selectContact(unblockPd.rosterItem.jid);
                break;

            case 8:
                ProfileData deletePd = (ProfileData)data;
                navigator.showSearchScreen();
                navigator.selectContact(deletePd.rosterItem.jid);
                break;
        }
    }

    public void onSelect() {
        switch(mode) {
            case 2:
            case 5:
                navigator.showMainScreen();
                break;
            case 6:
                navigator.showContactScreen();
                break;
            case 7:
                navigator.showConversationScreen();
                break;
            case 8:
                navigator.showSearchScreen();
                break;
            case 9:
                navigator.showAccountScreen();
                break;
            case 10:
                navigator.showScreen(27);
                break;
        }
    }

    public void onClear() {
        switch(mode) {
            case 2:
            case 9:
            case 10:
                OptionItem trueBox = checkboxTrue;
                OptionItem falseBox = checkboxFalse;
                OptionItem defaultBox = checkboxDefault;
                if (trueBox != null && trueBox.isFocused()) {
                    // If true is selected, deselect false and default
                    if (falseBox != null) falseBox.setChecked(false);
                    if (defaultBox != null) defaultBox.setChecked(false);
                } else {
                    if (falseBox != null && falseBox.isFocused()) {
                        // If false is selected, deselect true and default
                        if (trueBox != null) trueBox.setChecked(false);
                        if (defaultBox != null) defaultBox.setChecked(false);
                    } else if (defaultBox != null && defaultBox.isFocused()) {
                        // If default is selected, deselect true and false
                        if (trueBox != null) trueBox.setChecked(false);
                        if (falseBox != null) falseBox.setChecked(false);
                    }
                }
                break;
        }
    }
}
