/*
 * Shows the entries of Emoticons.languages as a radio-style list and lets the user pick one, in a
 * mode fixed at construction. Mode 1 uses fixed English texts with Ok and Exit labels; mode 2 uses
 * strings from AppController.getString. onReset builds either the list, with the entry whose
 * locale code matches Emoticons.getLocale() checked, or a message when no languages exist. onBack
 * applies the first checked entry through Emoticons.setCurrentIndex and shows screen 13. onSelect
 * exits the application in mode 1 and navigates to 27 in mode 2.
 */
package unnamed;

import com.quabedor.Quabedor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LanguageScreen extends BaseScreen {
	private SelectList list = null;
	private boolean hasItems = true;
	/**
	 * Only 1 and 2 are handled; any other value leaves the title, header and soft-key labels
	 * unset.
	 */
	private int mode = -1;

	public boolean handleKey(int keyCode, int type) {
		return false;
	}

	protected int getListWidth() {
		if (list != null) {
			return list.getWidth();
		} else {
			return 0;
		}
	}

	protected int getListContentHeight() {
		if (list != null) {
			return list.getHeight();
		} else {
			return 0;
		}
	}

	public void onClear() {
		if (list != null && this.mode == 2) {
			// In mode 2 the left label and hasItems are cleared while the selected row is the
			// language already applied, so onBack then does nothing.
			if (list.getSelected() == Emoticons.getAppliedIndex()) {
				this.setLeftLabel(null);
				this.hasItems = false;
			} else {
				this.setLeftLabel(AppController
						.getString((short) 60));
				this.hasItems = true;
			}
		}
	}

	public void onReset() {
		Font f = this.font;
		String header = null;
		int currentIndex = -1;
		String message = null;
		switch (mode) {
		case 1:
			message = "There are no languages available.";
			setTitle(Component.truncate(hintFont, contentWidth, "Languages"));
			header = Component.truncate(hintFont, contentWidth,
					"Choose your Language");
			// Mode 1 checks the first row when no locale matches; mode 2 keeps -1 and leaves every
			// row unchecked.
			currentIndex = 0;
			break;
		case 2:
			this.setTitle(Component.truncate(hintFont, contentWidth,
					AppController.getString((short) 738)));
			message = AppController.getString((short) 382);
			header = Component.truncate(hintFont, contentWidth, AppController
					.getString((short) 866));
			this.hasItems = false;
			break;
		}
		if (Emoticons.languages != null
				&& Emoticons.languages.size() > 0) {
			// Marker style 2 is SelectList's radio style, so pressing fire leaves only the
			// selected row checked.
			list = new SelectList(contentWidth, listHeight, 4, this,
					2, f);
			list.setHeader(header, f);
			this.addItem(list);
			String[] names = new String[Emoticons.languages.size()];

			String currentLocale = Emoticons.getLocale();

			for (int i = 0; i < Emoticons.languages.size(); ++i) {
				// Each entry is a String array with the display name at index 0 and the locale
				// code at index 1; when several codes match, the last one wins.
				String[] language = (String[]) (Emoticons.languages
						.elementAt(i));
				if (currentLocale != null) {
					if (language[1].compareTo(currentLocale) == 0) {
						currentIndex = i;
					}
				}
				names[i] = language[0];
			}

			list.setItems(names);
			if (currentIndex != -1) {
				list.setChecked(currentIndex, true);
				list.setSelected(currentIndex);
			}
		} else {
			// With no languages the screen gets only the message, and it is neither focusable nor
			// able to apply a choice.
			WrappedText text = new WrappedText(getScreenWidth() / 2, 65,
					2 * f.getHeight(), 0, 0, 0, this, message, f);
			this.addItem(text);
			this.hasItems = false;
			this.focusable = false;
		}
		switch (mode) {
		case 1:
			if (!this.hasItems) {
				setLeftLabel(null);
			} else {
				setLeftLabel("Ok");
			}
			setRightLabel("Exit");
			break;
		case 2:
			this.setLeftLabel(null);
			this.setRightLabel(AppController
					.getString((short) 6));
			break;
		}
		if (spinner != null)
			AppController.setBusy(false);
	}

	public void onShow(AppController cb) {
	}

	public void onBack() {
		switch (mode) {
		case 1:
		case 2:
			if (hasItems) {
				// findFirstChecked gives -1 when no row is checked, and that value is passed on
				// unchanged.
				int languageIndex = list.findFirstChecked();
				Emoticons.setCurrentIndex(languageIndex);
				navigator.showScreen(13, true, (short) 2);
			}
			break;
		}
	}

	public void onSelect() {
		switch (mode) {
		case 1:
			Quabedor.exitApp();
			return;
		case 2:
			navigator.navigate(27);
			break;
		}
	}

	public LanguageScreen(int mode) {
		super();
		this.mode = mode;
		this.focusable = true;
	}

	public void paintOverlay(Graphics g) {
	}
}
