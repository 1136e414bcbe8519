/*
 * Holds a user profile as trimmed strings and converts between the flag codes "0" and "1" and two
 * localized words. Fields are filled either all at once by the nine-argument constructor or one
 * key at a time by setField. isValid reports whether all nine fields are filled.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

public class ProfileData {
	
	public String birthDay="";
	public String birthMonth="";
	public String birthYear="";
	public String nickname="";
	public String status="";
	public String gender="";
	public String country="";
	public String region="";
	public String locality="";
	public RosterItem rosterItem;
	public String extraInfo;
	/**
	 * Both words load once, when the class initializes; "0" pairs with zeroText and "1" with
	 * oneText.
	 */
	public static String zeroText=AppController.getString((short) 562);
	public static String oneText=AppController.getString((short) 559);
	
	
	/**
	 * true gives "0"; false gives "1" only when secondTime is set, and an empty string otherwise.
	 */
	public static String boolToFlag(boolean b, boolean secondTime) {
		String result="";
		if (!b) {
			if (secondTime)
				result="1";
		} else
			result="0";
		return result;
	}
	/**
	 * A value counts as unset when it matches neither flag form, so an empty string or any other
	 * word is unset.
	 */
	public static boolean isUnset(String s) {
		if (matchesFlag(s, true) || matchesFlag(s, false))
			return false;
		else
			return true;
	}
	/**
	 * true matches "0" or zeroText, and false matches "1" or oneText. Both ignore case in the word
	 * and surrounding spaces; s must not be null.
	 */
	public static boolean matchesFlag(String s, boolean true_or_false) {
		if (true_or_false) {
			if (s.trim().toLowerCase().equals(zeroText.toLowerCase()) || s.trim().equals("0"))
				return true;
			else
				return false;
		}
		else {
			if (s.trim().toLowerCase().equals(oneText.toLowerCase()) || s.trim().equals("1"))
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Only an exact "0" or "1" is converted, with no trimming; anything else comes back unchanged.
	 */
	public static String toDisplayText(String s) {
		if (s.equals("0")) {
			return zeroText;
		}
		else if (s.equals("1")) {
			return oneText;
		}
		else
			return s;		
	}
	
	/**
	 * Unknown keys are ignored, and val must not be null because it is trimmed.
	 */
	public void setField(String key, String val) {
		if (key.equals("birth_dayofmonth"))
			birthDay=val.trim();
		else if (key.equals("birth_month"))
			birthMonth=val.trim();
		else if (key.equals("birth_year"))
			birthYear=val.trim();
		else if (key.equals("gender"))
			gender=val.trim();
		else if (key.equals("country"))
			country=val.trim();
		else if (key.equals("region"))
			region=val.trim();
		else if (key.equals("locality"))
			locality=val.trim();
		else if (key.equals("nickname"))
			nickname=val.trim();
		else if (key.equals("status"))
			status=val.trim();
	}
	
	/**
	 * Every argument is trimmed, so none may be null.
	 */
	public ProfileData(String bd, String bm, String by, String gen, String coun, String reg, String loc, String nick, String stat) {
		birthDay=bd.trim();
		birthMonth=bm.trim();
		birthYear=by.trim();
		gender=gen.trim();
		country=coun.trim();
		region=reg.trim();
		locality=loc.trim();
		nickname=nick.trim();
		status=stat.trim();
	}
	
	public ProfileData () {
		
	}
	
	/**
	 * extraInfo and rosterItem are not checked.
	 */
	public boolean isValid() {
		if (Component.isFilled(birthDay) && 
				Component.isFilled(birthMonth) && 
				Component.isFilled(birthYear) && 
				Component.isFilled(gender) &&
				Component.isFilled(locality) &&
				Component.isFilled(region) &&
				Component.isFilled(country) &&
				Component.isFilled(nickname) &&
				Component.isFilled(status)
		)
			return true;
		else
			return false;
	}
}
