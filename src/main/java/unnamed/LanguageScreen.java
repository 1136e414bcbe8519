package unnamed;

import com.quabedor.Quabedor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LanguageScreen extends BaseScreen {
	private SelectList list = null;
	private boolean hasItems = true;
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
			if (list.getSelected() == Emoticons.getAppliedIndex()) {
				this.setLeftCommand(null);
				this.hasItems = false;
			} else {
				String aString = AppController
						.getString((short) 60);
				this.setLeftCommand(aString);
				this.hasItems = true;
			}
		}
	}

	public void onReset() {
		Font f = this.font;
		String header = null;
		int mediaIndex = -1;
		String message = null;
		switch (mode) {
		case 1:
			message = "There are no languages available.";
			setTitle(Component.translate(locale, contentWidth, "Languages"));
			header = Component.translate(locale, contentWidth,
					"Choose your Language");
			mediaIndex = 0;
			break;
		case 2:
			this.setTitle(Component.translate(locale, contentWidth,
					AppController.getString((short) 738)));
			message = AppController.getString((short) 382);
			header = Component.translate(locale, contentWidth, AppController
					.getString((short) 866));
			this.hasItems = false;
			break;
		}
		if (Emoticons.languages != null
				&& Emoticons.languages.size() > 0) {
			list = new SelectList(contentWidth, listHeight, 4, this,
					2, f);
			list.setHeader(header, f);
			this.addComponent(list);
			String boldText = null;
			String[] temp = new String[Emoticons.languages.size()];

			boldText = Emoticons.getLocale();

			for (int i = 0; i < Emoticons.languages.size(); ++i) {
				String[] r = null;
				r = (String[]) (Emoticons.languages
						.elementAt(i));
				if (boldText != null) {
					if (r[1].compareTo(boldText) == 0) {
						mediaIndex = i;
					}
				}
				temp[i] = r[0];
			}

			list.setItems(temp);
			if (mediaIndex != -1) {
				list.setChecked(mediaIndex, true);
				list.setSelected(mediaIndex);
			}
		} else {
			WrappedText text = new WrappedText(getWidth() / 2, 65,
					2 * f.getHeight(), 0, 0, 0, this, message, f);
			this.addComponent(text);
			this.hasItems = false;
			this.focusable = false;
		}
		switch (mode) {
		case 1:
			if (!this.hasItems) {
				setLeftCommand(null);
			} else {
				setLeftCommand("Ok");
			}
			setRightCommand("Exit");
			break;
		case 2:
			this.setLeftCommand(null);
			this.setRightCommand(AppController
					.getString((short) 6));
			break;
		}
		if (spinner != null)
			spinner.setRunning(false);
	}

	public void onShow(AppController cb) {
	}

	public void onBack() {
		switch (mode) {
		case 1:
		case 2:
			if (hasItems) {
				int fontIndex = list.findFirstChecked();
				Emoticons.setCurrentIndex(fontIndex);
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

	public LanguageScreen(int id) {
		super();
		this.mode = id;
		this.focusable = true;
	}

	public void paintOverlay(Graphics g) {
	}
}
