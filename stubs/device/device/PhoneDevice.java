/*
 * Stand-in for the phone's keypad input (not the product's code): MicroEmulator's default device
 * (J2SEDevice, its default device.xml) whose input method takes an e-mail address ("@" on key 1) and
 * a phone number by multi-tap, as a phone's does. The emulator's own input method (2.0.4) keeps no
 * character for TextField.EMAILADDR or PHONENUMBER, so neither can be typed with the keys. Started
 * with "--device device.PhoneDevice" (run.sh, the tests' Phone.start).
 */
package device;

import javax.microedition.lcdui.TextField;

import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

public class PhoneDevice extends J2SEDevice {
    private final InputMethod inputMethod = new J2SEInputMethod() {
        protected char[] filterConstraints(char[] chars) {
            switch (inputMethodListener.getConstraints() & TextField.CONSTRAINT_MASK) {
            case TextField.EMAILADDR:
                return chars;
            case TextField.PHONENUMBER:
                StringBuffer kept = new StringBuffer();
                for (int i = 0; i < chars.length; i++) {
                    if (Character.isDigit(chars[i]) || "+*#".indexOf(chars[i]) >= 0) {
                        kept.append(chars[i]);
                    }
                }
                return kept.toString().toCharArray();
            default:
                return super.filterConstraints(chars);
            }
        }
    };

    public InputMethod getInputMethod() {
        return inputMethod;
    }
}
