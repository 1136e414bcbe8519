/*
 * Shows one dialog screen whose integer mode picks its soft-key labels, whether a header is shown,
 * which items are built, which timeout runs, and what select, back and clear do. onReset builds
 * the content for the mode: a default MessagePopup with caption and text, a progress popup around
 * a Gauge, or custom rows of OptionItems. It then calls setupCommands and may schedule a
 * TimeoutTask on a new Timer. onSelect and onBack either report the mode to the ValueListener or
 * navigate directly. Modes 8 to 10 also share static option buttons with onClear. Most methods
 * switch on mode, so it must be set before onReset runs.
 */
package unnamed;

import com.quabedor.Quabedor;
import com.quabedor.controller.datatypes.RosterItem;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class RosterActionScreen extends BaseScreen {

	/**
	 * Body text for the default popup. The constructor replaces null with an empty string, so
	 * modes 5 and 6 in onReset can append it without a null check.
	 */
	protected String message;
	/**
	 * Created only by onReset, and only for modes with a nonzero delay; cancelTimer, onSelect and
	 * onBack in mode 18 cancel it.
	 */
	protected Timer timer;

	private RosterItem rosterItem;
	/**
	 * Drives every switch in the class; onSelect changes it from 32 to 39, and setMode can change
	 * it from outside.
	 */
	private int mode;
	private ValueListener handler;
	private String title;

	private Gauge progressBar;
	private MessagePopup dialog;
	private WrappedText headerText;
	/**
	 * These buttons are static, so every instance shares them: the last onReset in modes 8 to 10
	 * decides which objects onClear compares the selected item against.
	 */
	private static OptionItem primaryButton;
	private static OptionItem secondaryButton;
	private static OptionItem tertiaryButton;
	private static OptionItem toggleButton;
	private WrappedText infoText;
	/**
	 * Built only in mode 76; onBack reads its checked state in that mode.
	 */
	private static OptionItem dontShowAgainBox;

	/**
	 * updateHeaderFlag runs here so showHeader matches the mode before the screen is shown; title
	 * stays null until onReset supplies a default.
	 */
	public RosterActionScreen(int type, RosterItem item, String text, ValueListener listener) {
		mode = type;
		rosterItem = item;
		if (text == null) {
			text = "";
		}
		message = text;
		handler = listener;
		updateHeaderFlag();
	}

	/**
	 * Delegates to the other constructor, then stores the title so onReset uses it instead of its
	 * default string.
	 */
	public RosterActionScreen(int type, RosterItem item, String titleText, String text, ValueListener listener) {
		this(type, item, text, listener);
		handler = listener;
		title = titleText;
	}

	public void onShow(AppController appController) {
	}

	public void paintOverlay(Graphics g) {
	}

	public boolean handleKey(int keyCode, int keyType) {
		return false;
	}

	/**
	 * Maps the mode to left and right soft-key labels, with null for no label; modes not listed
	 * leave the labels as they were. onReset calls this after the items are built.
	 */
	public void setupCommands() {
		switch (mode) {
		case 76:
			setLeftLabel(AppController.getString((short) 60));
			setRightLabel(AppController.getString((short) 14));
			break;

		case 1:
		case 38:
		case 80:
		{
			setLeftLabel(null);
			setRightLabel(AppController.getString((short) 14));
			break;
		}
		case 5:
		case 6:
			setLeftLabel(AppController.getString((short) 1));
			setRightLabel(AppController.getString((short) 46));
			break;

		case 7:
		case 14:
		case 32:
		case 39:
		case 43:
		case 44:
		case 46:
		case 47:
		case 48:
		case 53:
		case 54:
			setLeftLabel(AppController.getString((short) 96));
			setRightLabel(AppController.getString((short) 59));
			break;

		case 8:
		case 9:
		case 10:
			setLeftLabel(AppController.getString((short) 44));
			setRightLabel(AppController.getString((short) 38));
			break;

		case 11:
		case 12:
		case 13:
		case 74:
			setLeftLabel(null);
			setRightLabel(AppController.getString((short) 6));
			break;

		case 16:
		case 79:
			setLeftLabel(null);
			setRightLabel(null);
			break;

		case 33:
			setLeftLabel(null);
			setRightLabel(AppController.getString((short) 38));
			break;

		case 18:
			setLeftLabel(AppController.getString((short) 61));
			setRightLabel(AppController.getString((short) 38));
			break;

		case 58:
		case 61:
		case 62:
			setLeftLabel(AppController.getString((short) 85));
			setRightLabel(AppController.getString((short) 14));
			break;

		case 59:
		case 60:
		case 64:
		case 66:
			setLeftLabel(null);
			setRightLabel(AppController.getString((short) 87));
			break;

		case 2:
		case 3:
		case 40:
		case 45:
		case 49:
		case 68:
		case 69:
		case 70:
		case 78:
		case 81:
			setLeftLabel(AppController.getString((short) 60));
			setRightLabel(null);
			break;

		case 51:
		case 52:
		case 63:
		case 67:
		case 77:
			setLeftLabel(null);
			setRightLabel(AppController.getString((short) 14));
			break;
		}
	}

	/**
	 * Only modes 76, 8, 9 and 10 turn the header on; the long list and the default branch both set
	 * false. This must run again whenever mode changes, as onSelect does for 32 to 39; setMode
	 * does not call it.
	 */
	private void updateHeaderFlag() {
		switch (mode) {
		default:
			showHeader = false;
			break;

		case 76:
		case 8:
		case 9:
		case 10:
			showHeader = true;
			break;

		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 11:
		case 12:
		case 13:
		case 14:
		case 16:
		case 18:
		case 32:
		case 33:
		case 38:
		case 39:
		case 40:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 51:
		case 52:
		case 53:
		case 54:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 74:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
			showHeader = false;
			break;
		}
	}

	/**
	 * Returns false for modes 58 to 64 and 66 to 69, which are mostly the waiting and progress
	 * dialogs, and true for every other mode, including unknown ones.
	 */
	public boolean isDismissable() {
		switch (mode) {
		default:
			return true;

		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 66:
		case 67:
		case 68:
		case 69:
			return false;
		}
	}

	/**
	 * True only for modes 8 to 10, the modes that build the option buttons onClear reads.
	 */
	public boolean isRosterAction() {
		switch (mode) {
		default:
			return false;

		case 8:
		case 9:
		case 10:
			return true;
		}
	}

	/**
	 * The switch has only a default branch, so this always returns false.
	 */
	public boolean isFocusable() {
		switch (mode) {
		default:
			return false;
		}
	}

	/**
	 * Does nothing when no timeout was scheduled; onReset calls it first so a rebuilt screen does
	 * not keep an earlier timeout running.
	 */
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Stops only the popup's own timer and leaves the screen's Timer running; stopAndHide cancels
	 * both the Timer and the popup.
	 */
	public void closeDialog() {
		if (dialog != null) {
			dialog.stopTimer();
		}
	}

	public void stopAndHide() {
		cancelTimer();
		if (dialog != null) {
			dialog.cancel(true);
		}
	}

	/**
	 * Stores the title for the next onReset and also pushes it to an existing popup at once.
	 */
	public void setTitle(String text) {
		title = text;
		if (dialog != null) {
			dialog.setCommandText(text);
		}
	}

	public void setLoading(boolean hidden) {
		if (dialog != null) {
			dialog.setHidden(hidden);
		}
	}

	/**
	 * Forwarded only in modes 51, 52, 66, 67 and 77, the modes that build a popup around
	 * progressBar; in any other mode the value is ignored.
	 */
	public void setProgress(int value) {
		switch (mode) {
		default:
			break;

		case 51:
		case 52:
		case 66:
		case 67:
		case 77:
			if (dialog != null) {
				dialog.setProgress(value);
			}
			break;
		}
	}

	/** The gauge of a progress dialog (upload, fetch, playback), or null. */
	public Gauge getProgressBar() {
		return progressBar;
	}

	/**
	 * Reads the gauge directly rather than through the popup; returns 0 in other modes or before
	 * onReset has built the gauge.
	 */
	public int getProgress() {
		switch (mode) {
		default:
			break;

		case 51:
		case 52:
		case 66:
		case 67:
		case 77:
			if (progressBar != null) {
				return progressBar.getValue();
			}
			break;
		}
		return 0;
	}

	/**
	 * Calls onDismiss on the popup only for the progress and timed modes; every other mode is
	 * ignored.
	 */
	public void refreshDialog() {
		switch (mode) {
		case 59:
		case 63:
        case 51:
		case 52:
		case 66:
		case 67:
		case 77:
			if (dialog != null) {
				dialog.onDismiss();
			}
			break;
		}
	}

	/**
	 * A popup that does not scroll supplies its own preferred width and height in place of the
	 * base screen size.
	 */
	protected int getContentWidth() {
		return dialog == null || dialog.isScrollable() ? super.getContentWidth() : dialog.getPreferredWidth();
	}

	protected int getContentHeight() {
		return dialog == null || dialog.isScrollable() ? super.getContentHeight() : dialog.getHeight();
	}

	/**
	 * With a fixed popup that has a command bar, the line starts 3 px below the bar (listTop + bar
	 * height + 3) and ends at the top of the soft-key area.
	 */
	protected void drawDivider(Graphics g, int x) {
		if (dialog == null || dialog.getCommandBar() == null || dialog.isScrollable()) {
			super.drawDivider(g, x);
		} else {
			g.drawLine(x, listTop + dialog.getCommandBar().getHeight() + 3, x, (screenHeight - softKeyHeight));
		}
	}

	/**
	 * Scales the popup's contentOffset onto the track below the command bar. Example:
	 * availableHeight 200 and bar 20 give trackHeight 178; with listTop 30, contentOffset 50 and
	 * content height 356, 50*178/356 = 25, so thumbY = 30+20+3-25 = 28. If thumbY plus the thumb
	 * height passes screenHeight - softKeyHeight - 1, the thumb moves up one pixel.
	 */
	public int getDividerY() {
		if (dialog == null || dialog.getCommandBar() == null || dialog.isScrollable()) {
			return super.getScrollThumbPosition();
		}
		int trackHeight = availableHeight - (dialog.getCommandBar().getHeight() + 2);
		int thumbY = (listTop + dialog.getCommandBar().getHeight() + 3) - (dialog.contentOffset * trackHeight) / getContentHeight();
		return thumbY + scrollThumbHeight > (screenHeight - softKeyHeight) - 1 ? thumbY - 1 : thumbY;
	}

	/**
	 * Acts only in modes 8 to 10. First it stores the remembered choice: when the checkbox is
	 * checked, confirmState becomes 1 or 2 if the primary or secondary button is selected and
	 * keeps its old value for the tertiary one; when unchecked it is cleared to 0.
	 */
	public void onClear() {
		switch (mode) {

		case 8:
		case 9:
        case 10:
			AppController app = AppController.getInstance();
			if( toggleButton.isChecked() )
			{
				if(getSelectedItem() == primaryButton)
					app.confirmState = 1;
				else if(getSelectedItem() == secondaryButton)
					app.confirmState = 2;
			} else {
				app.confirmState = 0;
			}
			// The choice is saved before the navigator acts on the selected button.
			AppController.save(app);
			
			// Primary and secondary set connectionType to 1 or 2 and refresh the navigator;
			// tertiary only goes back.
			if(getSelectedItem() == primaryButton) {
			    AppController.getInstance().connectionType = 1;
			    navigator.refresh(navigator, true);
			}
			else    if(getSelectedItem() == secondaryButton){
			    AppController.getInstance().connectionType = 2;
			    navigator.refresh(navigator, true);
				
			} else  if(getSelectedItem() == tertiaryButton)
			    navigator.goBack();
	
			break;
		}
	}

	public void onReset() {

		// Falls back to a default string when neither constructor nor setTitle supplied a title.
		if (title == null) {
			title = AppController.getString((short) 0);
		}
		// the wrapped title is the default caption of the message dialog
		String caption = Component.truncate(font, screenWidth, title);

		String text = message;
		// The popup gets the available height minus 4 px.
		int dialogHeight = availableHeight - 4;
		// Cancelling first keeps a rebuild, such as the 32 to 39 switch, from leaving two timeouts
		// running.
		cancelTimer();
		// Branches that add their own items clear useDefaultDialog; emphasize is set only for
		// modes 1, 38, 79 and 80 and is passed to the default popup.
		boolean useDefaultDialog = true;
		boolean emphasize = false;
		switch (mode) {
		default:
			break;

		case 76:
			useDefaultDialog = false;
			setHeading(Component.truncate(font, screenWidth, AppController.getString((short) 768)));
			infoText = new WrappedText(0, 20, 4, 4, 2, 2, this, AppController.getString((short) 336), font);
			addItem(infoText);
			
			dontShowAgainBox = new OptionItem(0, 20, 6, 2, 2, 2, this, font, 1, AppController.getString((short) 351));
			addItem(dontShowAgainBox);
			break;

		case 8:
		case 9:
		case 10:
			String primaryText;
			String secondaryText;
			String header;
			// Compared with mode 8's pair of labels, mode 9 changes only the primary text and mode
			// 10 only the secondary text.
			if (mode == 9) {
				header = AppController.getString((short) 380);
				primaryText = AppController.getString((short) 402);
				secondaryText = AppController.getString((short) 413);
			} else if (mode == 10) {
				header = AppController.getString((short) 379);
				primaryText = AppController.getString((short) 415);
				secondaryText = AppController.getString((short) 401);
			} else {
				header = AppController.getString((short) 344);
				primaryText = AppController.getString((short) 415);
				secondaryText = AppController.getString((short) 413);
			}
			headerText = new WrappedText(screenWidth / 2, 17, 2, 0, 2, 2, this, header, font);
			addItem(headerText);
			primaryButton = new OptionItem(0, 20, 4, 0, 2, 2, this, font, Emoticons.loadIcon("nimbuzzonline"),
					null, null, primaryText);
			addItem(primaryButton);
			secondaryButton = new OptionItem(0, 20, 2, 0, 2, 2, this, font, Emoticons.loadIcon("nimbuzzonline"),
					null, null, secondaryText);
			addItem(secondaryButton);
			tertiaryButton = new OptionItem(0, 20, 2, 0, 2, 2, this, font, Emoticons.loadIcon("nimbuzzonline"),
					null, null, AppController.getString((short) 95));
			addItem(tertiaryButton);
			toggleButton = new OptionItem(0, 20, 8, 2, 2, 2, this, font, 1, AppController.getString((short) 335));
			addItem(toggleButton);
			// The checkbox starts checked when a choice was remembered (confirmState above 0),
			// matching how onClear stores it.
			if(AppController.getInstance().confirmState > 0)
			    toggleButton.setChecked(true);
			useDefaultDialog = false;
			break;

		case 58:
			// rosterItem must be non-null in modes 5, 6, 58, 59, 60, 61 and 66, which read its
			// display name.
			setHeading(Component.truncate(font, screenWidth, AppController.formatText((short) 727, rosterItem.getDisplayName())));
			String args[] = { AppController.getString((short) 85), rosterItem.getDisplayName() };
			// The text gets three arguments: a label, the display name and the 30000 ms timeout
			// formatted as a duration.
			long timeout = 30000L;
			args = (new String[] { args[0], args[1], Component.formatDuration(timeout) });
			caption = AppController.getString((short) 776);
			text = AppController.formatStrings((short) 719, args);
			break;

		case 1:
		case 38:
		case 79:
		case 80:
			emphasize = true;
			caption = AppController.getString((short) 777);
			break;

		case 2:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 49:
		case 74:
			caption = AppController.getString((short) 768);
			break;

		case 40:
		case 70:
			caption = AppController.getString((short) 765);
			break;

		case 68:
			setHeading(Component.truncate(font, screenWidth, AppController.getString((short) 765)));
			caption = AppController.getString((short) 768);
			text = AppController.getString((short) 289);
			break;

		case 69:
			setHeading(Component.truncate(font, screenWidth, AppController.getString((short) 765)));
			caption = AppController.getString((short) 768);
			text = AppController.getString((short) 292);
			break;

		case 3:
		case 45:
			if (mode == 45) {
				setHeading(Component.truncate(font, screenWidth, AppController.getString((short) 825)));
			}
			caption = AppController.getString((short) 768);
			break;

		case 6:
			caption = AppController.getString((short) 760);
			// The contact line is followed by two newlines, so the original message appears after
			// a blank line.
			text = AppController.formatText((short) 404, rosterItem.getDisplayName()) + "\n" + "\n" + text;
			break;

		case 7:
		case 39:
		case 43:
		case 44:
		case 46:
		case 47:
		case 48:
		case 53:
		case 54:
		case 32:
			caption = AppController.getString((short) 772);
			// Mode 39 replaces the message with a fixed string; this matters because onSelect
			// turns mode 32 into 39 and rebuilds.
			if (mode == 39) {
				text = AppController.getString((short) 388);
			}
			break;

		case 5:
			caption = AppController.getString((short) 760);
			text = AppController.formatText((short) 404, rosterItem.getDisplayName()) + "\n" + "\n" + text;
			break;

		case 16:
			caption = AppController.getString((short) 764);
			break;

		case 33:
			caption = AppController.getString((short) 765);
			break;

		case 51:
		case 52:
		case 67:
		case 77:
			useDefaultDialog = false;
			// The gauge is display-only and does not repaint itself; progress arrives through
			// setProgress. Mode 51 keeps the default title and text, and modes 52, 77 and 67
			// override them.
			progressBar = new Gauge(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
			progressBar.setDisabled(true);
			progressBar.setAutoRepaint(false);
			String progressTitle = AppController.getString((short) 767);
			String progressText = AppController.getString((short) 312);
			if (mode == 52) {
				progressTitle = AppController.getString((short) 759);
				progressText = AppController.getString((short) 718);
			} else if (mode == 77) {
				progressTitle = AppController.getString((short) 774);
				progressText = AppController.getString((short) 321);
			} else if (mode == 67) {
				progressTitle = AppController.getString((short) 766);
				progressText = AppController.getString((short) 302);
			}
			dialog = new MessagePopup(this, getScreenWidth() - 5, dialogHeight, font, progressBar, true, progressTitle, progressText);
			addItem(dialog);
			break;

		case 59:
		case 63:
			String heading;
			if (mode == 59) {
				heading = Component.truncate(font, screenWidth, AppController.formatText((short) 727, rosterItem.getDisplayName()));
			} else {
				heading = Component.truncate(font, screenWidth, AppController.getString((short) 724));
			}
			setHeading(heading);
			progressBar = new Gauge(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
			progressBar.setDisabled(true);
			progressBar.setAutoRepaint(false);
			dialog = new MessagePopup(this, getScreenWidth() - 5, dialogHeight, font, progressBar, false, heading, AppController.getString((short) 773));
			// Timed popup with red text; its progress maximum is 30000 for mode 59 and 5000 for
			// mode 63.
			dialog.setTextColor(0xff0000);
			dialog.setTimerEnabled(true);
			dialog.setPressable(true);
			if (mode == 59) {
				dialog.setProgressMax(30000);
			} else {
				dialog.setProgressMax(5000);
			}
			dialog.setProgressActive(true);
			addItem(dialog);
			useDefaultDialog = false;
			break;

        case 60:
        case 64:
            String waitHeading;
            if (mode == 60) {
                waitHeading = Component.truncate(font, screenWidth, AppController.formatText((short) 727, rosterItem.getDisplayName()));
            } else {
                waitHeading = Component.truncate(font, screenWidth, AppController.getString((short) 724));
            }
            setHeading(waitHeading);
            progressBar = new Gauge(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
            progressBar.setDisabled(true);
            progressBar.setAutoRepaint(false);
            dialog = new MessagePopup(this, getScreenWidth() - 5, dialogHeight, font, progressBar, false, waitHeading, AppController.getString((short) 711));
            dialog.setProgressActive(true);
            // The maximum comes from the navigator's playback delay; mode 64 also gets a fixed
            // 6500 ms timeout below.
            dialog.setProgressMax(navigator.getPlaybackDelay());
            addItem(dialog);
            useDefaultDialog = false;
            break;

		case 61:
			setHeading(Component.truncate(font, screenWidth, AppController.formatText((short) 727, rosterItem.getDisplayName())));
			caption = AppController.getString((short) 768);
			text = AppController.getString((short) 709);
			break;

		case 62:
			setHeading(Component.truncate(font, screenWidth, AppController.getString((short) 724)));
			caption = AppController.getString((short) 768);
			text = AppController.formatText((short) 693, AppController.getString((short) 85));
			break;

		case 66:
			progressBar = new Gauge(0, 17, 2, 0, 6, 6, this, font, null, font.getHeight());
			progressBar.setDisabled(true);
			// Unlike the other progress modes, this gauge repaints itself.
			progressBar.setAutoRepaint(true);
			dialog = new MessagePopup(this, getScreenWidth() - 5, dialogHeight, font, progressBar, false, AppController.getString((short) 771),
					AppController.formatText((short) 713, rosterItem.getDisplayName()));
			addItem(dialog);
			useDefaultDialog = false;
			break;
		}
		if (useDefaultDialog) {
			dialog = new MessagePopup(true, 2, 2, this, getScreenWidth() - 5, dialogHeight, font, text, null, false, true, null, emphasize, caption);
			addItem(dialog);
		}
		long delay = 0L;
		// Runs after the items exist, so labels are set for the finished layout.
		setupCommands();
		// Timeout per mode: 1 and 79 use scaled 60000 ms, 2 uses scaled 2000, 16 uses scaled
		// 10000, 64 uses a fixed 6500, and 80 uses three times scaled 60000 (180000 ms if scaling
		// returns its input).
		switch (mode) {
		default:
			break;

		case 1:
		case 79:
			delay = ReconnectManager.scaleTimeout(60000L);
			break;

		case 2:
			delay = ReconnectManager.scaleTimeout(2000L);
			break;

		case 16:
			delay = ReconnectManager.scaleTimeout(10000L);
			break;

		case 64:
			delay = 6500L;
			break;

		case 80:
			delay = ReconnectManager.scaleTimeout(60000L) * 3L;
			break;
		}
		// A delay of zero means no Timer is created; the TimeoutTask is given this screen.
		if (delay != 0L) {
			timer = new Timer();
			timer.schedule(new TimeoutTask(this, null), delay);
		}
	}

	/**
	 * The timed and progress modes stop the Timer and the popup's command bar, then report the
	 * mode through onPositionChanged; with no handler they do nothing more.
	 */
	public void onSelect() {
		switch (mode) {
		default:
			break;

        case 1:
        case 7:
        case 14:
        case 33:
        case 38:
        case 43:
        case 44:
        case 46:
        case 47:
        case 48:
        case 51:
        case 52:
        case 53:
        case 54:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        case 66:
        case 67:
        case 77:
        case 80:
            if (timer != null) {
                timer.cancel();
            }
            if (dialog != null && dialog.getCommandBar() != null) {
                dialog.getCommandBar().stop();
            }
            if (handler != null) {
                handler.onPositionChanged(mode);
                return;
            }
			break;

		case 5:
		case 6:
			navigator.goBack();
			break;

		case 8:
		case 9:
		case 10:
		case 18:
			// Modes 8 to 10 and 18 exit the application on select.
			Quabedor.exitApp();
			break;

		// Modes 11, 12 and 13 open dialogs of mode 9, 10 and 8; onBack in modes 8, 9 and 10 opens
		// 13, 11 and 12, so the two sets lead into each other.
		case 11:
			navigator.showDialog(9, null, null, null);
			break;

		case 12:
			navigator.showDialog(10, null, null, null);
			break;

		case 13:
			navigator.showDialog(8, null, null, null);
			break;

		case 32:
		{
			final AppController app = AppController.getInstance();
			// startPending is stored, then the screen switches to mode 39 in place;
			// updateHeaderFlag must run because showHeader depends on mode.
			app.startPending = true;
			AppController.save(app);
			mode = 39;
			updateHeaderFlag();
			this.resetAndRedraw();
			break;
		}

		case 39:
		{
			final AppController app = AppController.getInstance();
			// Stores autoLogin and the account id, then returns to the main screen.
			app.autoLogin = true;
			app.accountId = Quabedor.getPartnerId();
			AppController.save(app);
			navigator.returnToMain();
			break;
		}

		case 74:
		case 76:
			navigator.closeDialog();
			break;
		}

	}

	/**
	 * The listed modes report the mode through onFocusChanged and do nothing when no handler is
	 * set.
	 */
	public void onBack() {
		switch (mode) {
		default:
			break;

		case 2:
		case 3:
		case 7:
		case 14:
		case 40:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 53:
		case 54:
		case 58:
		case 61:
		case 62:
		case 68:
		case 69:
		case 70:
		case 78:
		case 81:
		{
			if (handler != null) {
				handler.onFocusChanged(mode);
				return;
			}
		}
			break;

		case 76:
			// Settings are written only when the checkbox differs from the stored lastChoice.
			if (AppController.getInstance().lastChoice != dontShowAgainBox.isChecked()) {
				AppController.getInstance().lastChoice = dontShowAgainBox.isChecked();
				AppController.saveSettings();
			}
			if (handler != null) {
				handler.onFocusChanged(mode);
				return;
			}
			break;

		case 5:
			navigator.openContact(rosterItem);
			break;

		case 6:
			navigator.openNotificationCentre(1, null);
			break;

		case 8:
			navigator.showDialog(13, null, AppController.getString((short) 356), null);
			break;

		case 9:
			navigator.showDialog(11, null, AppController.getString((short) 356), null);
			break;

		case 10:
			navigator.showDialog(12, null, AppController.getString((short) 356), null);
			break;

		case 18:
			// Stops the timeout and the command bar before opening the mode 8 dialog, so the old
			// timer cannot fire afterwards.
			if (timer != null) {
				timer.cancel();
			}
			if (dialog != null && dialog.getCommandBar() != null) {
				dialog.getCommandBar().stop();
			}

			navigator.showDialog(8, null, AppController.getString((short) 376), null);
			break;

		case 32:
			// Stores startPending as onSelect does, but opens screen 20 instead of switching to
			// mode 39.
			final AppController app = AppController.getInstance();
			app.startPending = true;
			AppController.save(app);
			navigator.showScreen(20);
			break;

		case 39:
			// Same persistence as onSelect in mode 39, but then opens screen 7.
			final AppController instance = AppController.getInstance();
			instance.autoLogin = true;
			instance.accountId = Quabedor.getPartnerId();
			AppController.save(instance);

			navigator.openScreen(null, 7);

			break;

		case 43:
			navigator.showScreen(24);
			break;
		}
	}
    /**
     * These static accessors expose private state to other classes; getController returns the
     * inherited navigator.
     */
    public static AppController getController(RosterActionScreen screen) {
        return screen.navigator;
    }
    public static MessagePopup getDialog(RosterActionScreen screen) {
        return screen.dialog;
    }
    /** The listener that hears the dialog's keys and its timeout. */
    public static ValueListener getHandler(RosterActionScreen screen) {
        return screen.handler;
    }
    public static int getMode(RosterActionScreen screen) {
        return screen.mode;
    }
    /**
     * Changes only the field: it neither runs updateHeaderFlag nor rebuilds the screen.
     */
    public static void setMode(RosterActionScreen screen, int mode) {
        screen.mode = mode;
    }
}
