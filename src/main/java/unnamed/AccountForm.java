/*
 * A multi-purpose contact and account form whose integer mode decides what onReset builds, which
 * soft-key labels appear, and what onSelect, onClear and onBack do. Several flows switch mode on
 * the same instance and then call resetAndRedraw: 2 and 3 move between the service list and the
 * account entry form, and 12 or 14 move to 13 or 15 for a language list and back. The list modes
 * keep rosterItems in the same order as the rows of listField, so the checked flags in onSelect
 * and getSelectedItems index straight into it. networkName and supportedNetworks are static, so
 * their values are shared by every instance. setupMode must run after each mode change, because it
 * decides whether the screen owns an enabled AppController whose height onReady and onClosed use.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Most of the listener callbacks have empty bodies, so the form's behaviour comes from the
 * mode-driven methods onReset, onSelect, onClear and onBack and from a few progress and dialog
 * callbacks.
 */
public class AccountForm extends BaseScreen implements StatusListener2, ValueListener, ConnectionListener, ResultListener {
	/**
	 * The value picks the case in every switch below; the values used are 1 to 15 and 17 to 19.
	 * onEvent, onBack and onClear reassign it and then rebuild the screen.
	 */
	private int mode;

	/**
	 * When this is non-null, mode 1 reports its outcome through onFormResult(1, requestIndex)
	 * instead of navigating on its own.
	 */
	private AppController callbackScreen;

	/**
	 * Holds the contacts behind the rows of listField in row order; index i of
	 * listField.getChecked() is read as rosterItems.elementAt(i), so both must be rebuilt
	 * together.
	 */
	private Vector rosterItems;

	/**
	 * Holds the service labels in the same order as the mode 2 rows. onBack in mode 3 returns to
	 * mode 2 only when this is non-null, meaning the list was built on this instance.
	 */
	private Vector networkNames = null;

	/**
	 * Filled from AppController.getRegisteredServices() each time mode 3 is built, and read again
	 * by the label switch and by onSelect.
	 */
	private static Vector supportedNetworks;

	/**
	 * The contact array given to the constructor; modes 6, 10 and 11 build rows from it, and in
	 * modes 6 and 11 checked row i maps to contacts[i].
	 */
	private RosterItem[] contacts;

	/**
	 * Set in onClear mode 2 from the chosen row, then read by mode 3's onReset, isKnownNetwork and
	 * onSelect.
	 */
	private static String networkName;

	/**
	 * The contact the form acts on; modes 1, 4, 5 and 6 dereference it without a null check.
	 */
	private RosterItem contact;

	/**
	 * In modes 13 and 15 this is a Vector of String[] pairs, with the language code at [0] and the
	 * display name at [1]. In mode 14 it is a String[] of phone numbers that is copied into
	 * numbers.
	 */
	private Object payload;

	private InputField userNameField;

	private InputField nicknameField;

	private InputField numberField;

	private InputField senderNameField;

	private SelectList listField;

	private OptionItem profileLink;

	private SelectList languageList;

	/**
	 * Recipients for the mode 14 invitation; they are taken from payload only while this is still
	 * null, so later rebuilds keep the first value.
	 */
	private String[] numbers;

	/**
	 * Sent with the SMS invitation. It is defaulted to "eng" by addLanguageLine, or set from the
	 * language pair picked in mode 13 or 15.
	 */
	private String langCode;

	private OptionItem languageLink;

	/**
	 * Saved before leaving for the language list, so the rebuilt sender field shows what the user
	 * had typed rather than the profile nickname.
	 */
	private String senderName;

	/**
	 * Saved together with senderName so the number field does not fall back to "+" after returning
	 * from the language list.
	 */
	private String typedNumber;

	private String langName;

	/**
	 * Row chosen in mode 2. It is restored when mode 2 is rebuilt and then reset to -1 so that
	 * later rebuilds use the default selection.
	 */
	private int pendingIndex = -1;

	/**
	 * Used only by mode 1 onBack: when true and there is no callback, the screen just closes
	 * without checking pending requests.
	 */
	private boolean offline = false;

	/**
	 * Becomes true once contacts have been recommended in mode 5. The dialog callbacks then close
	 * the screen instead of only hiding progress, and onReset sets it back to false.
	 */
	private boolean submitted;

	/**
	 * Handed to onFormResult or to showMenu in mode 1. The value -1 makes showMenu fall back to 8.
	 */
	private int requestIndex = -1;

	/**
	 * In modes 7 to 9 and 17 to 19, a value of 1 makes onBack open screen 2 instead of closing. It
	 * is also passed on to showSelection.
	 */
	private int variant = -1;

	public int getMode() {
		return mode;
	}

	/**
	 * Returns false for every key, leaving all key handling to the caller.
	 */
	public boolean handleKey(int keyCode, int type) {
		return false;
	}

	/**
	 * This and the following callbacks ignore their events.
	 */
	public void onChange(XmlElement el) {
	}

	public void onConnected() {
	}

	public void onContactsSaved() {
	}

	public void onData(byte[] data) {
	}

	public void onDataTimed(byte[] data, long length) {
	}

	public void paintOverlay(Graphics graphics) {
	}

	public void onErrorRetry(Exception error, boolean connect) {
	}

	public void onItemsReceived(AppController[] items) {
	}

	public void onUpdate(AppController item) {
	}

	public void onEvent(int type, AppController item) {
	}

	public AccountForm(int mode, RosterItem item, AppController callback, boolean offline) {
		// Delegates with a null contact list.
		this(mode, item, null, callback, offline);
	}

	public AccountForm(int mode, RosterItem item, AppController callback) {
		// Chains through the four-argument constructor to the main one, with no contact list and
		// offline false.
		this(mode, item, null, callback);
	}

	public AccountForm(int mode, RosterItem item, AppController callback, int selection) {
		// requestIndex is assigned after the chained constructor has already run setupMode, which
		// does not read it.
		this(mode, item, callback);
		requestIndex = selection;
	}

	public AccountForm(int mode, RosterItem item, RosterItem[] contactList, AppController callback) {
		this(mode, item, contactList, callback, false);
	}

	/**
	 * No contact is stored, so this form suits modes that load their own rows, such as 17 to 19,
	 * and not modes that read contact.
	 */
	public AccountForm(int mode, int variant) {
		this.mode = mode;
		this.variant = variant;

		setupMode();
		updateMenuState();
	}

	/**
	 * For modes whose data arrives as payload, such as 13, 14 and 15.
	 */
	public AccountForm(int mode, Object payload) {
		this.mode = mode;
		this.payload = payload;

		setupMode();
		updateMenuState();
	}

	/**
	 * Stores the inputs and prepares the controller and focus flag. Items are not created here;
	 * onReset builds them from these fields.
	 */
	public AccountForm(int mode, RosterItem item, RosterItem[] list, AppController callback, boolean offline) {
		this.mode = mode;
		this.contact = item;
		this.contacts = list;
		this.callbackScreen = callback;
		this.offline = offline;

		setupMode();
		updateMenuState();
	}

	/**
	 * Adds the row and its label in the same order, so row index i maps to
	 * networkNames.elementAt(i), which onClear relies on.
	 */
	private void addNetwork(String label, int icon) {
		addItem(new OptionItem(0, 20, icon, 0, 2, 2, this, font, Emoticons.serviceIcon(label), null, null, Emoticons.serviceDisplayName(label)));
		networkNames.addElement(label);
	}

	/**
	 * The eight service names listed here get a user-name field in mode 3; any other supported
	 * service gets only a message.
	 */
	private boolean isKnownNetwork() {
		if (networkName.equals("quabedor") || networkName.equals("yahoo") || networkName.equals("live")
				|| networkName.equals("gtalk") || networkName.equals("icq") || networkName.equals("aim")
				|| networkName.equals("myspace") || networkName.equals("skype")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the literal "unknown", which is not looked up as a string, unless the contact's
	 * subscription is 3 or 1. Presence types 2 and 7 are refined by showMode 2, 3 or 4, falling
	 * back to string 272; type 3 gives 271 and every other type gives 287. For example
	 * presenceType 7 with showMode 3 gives string 250.
	 */
	private String getResourcePresenceLabel(Component resource) {
		String label;

		if ((contact.subscription != 3) && (contact.subscription != 1)) {
			return "unknown";
		}
		switch (resource.presenceType) {
			case 2:
			case 7:
				if (resource.showMode == 2) {
					label = AppController.getString((short) 232);
				}
				else if (resource.showMode == 3) {
					label = AppController.getString((short) 250);
				}
				else if (resource.showMode == 4) {
					label = AppController.getString((short) 249);
				}
				else {
					label = AppController.getString((short) 272);
				}
				break;
			case 3:
				label = AppController.getString((short) 271);
				break;
			default:
				label = AppController.getString((short) 287);
				break;
		}
		return label;
	}

	/**
	 * Starts from string 287, which remains for other subscriptions and for states outside 0 to 5.
	 * It uses the same string ids as getResourcePresenceLabel, for example state 2 maps to 232
	 * just as showMode 2 does.
	 */
	private String getPresenceLabel() {
		String label = AppController.getString((short) 287);

		if ((contact.subscription == 3) || (contact.subscription == 1)) {
			switch (contact.getPresenceState()) {
				case 0:
					label = AppController.getString((short) 287);
					break;
				case 1:
					label = AppController.getString((short) 272);
					break;
				case 2:
					label = AppController.getString((short) 232);
					break;
				case 3:
					label = AppController.getString((short) 250);
					break;
				case 4:
					label = AppController.getString((short) 249);
					break;
				case 5:
					label = AppController.getString((short) 271);
					break;
				default:
					break;
			}
		}
		return label;
	}

	/**
	 * Selects the first row that Component.findIndex matches for the prefix, then scrolls it into
	 * view and repaints. It does nothing when there is no list or no rows, or when the result is
	 * -1.
	 */
	public synchronized void setMessage(String prefix) {
		if ((listField == null)) return;
		String[] rows = listField.getRowLabels();
		if (rows == null) return;
		int match = Component.findIndex(rows, prefix);
		if (match != -1) {
			listField.setSelected(match);
			listField.ensureSelectedVisible();
			navigator.refreshScreen();
		}
	}

	public synchronized void onReady() {
		// Shrinks the visible area by the controller's height; onClosed adds the same amount back,
		// so the two calls must stay paired.
		scrollY -= appController.getHeight();
		if (listField != null) {
			listField.setViewHeight(scrollY);
		}
	}

	public synchronized void onClosed() {
		// The list is scrolled to the top before ensureSelectedVisible, so the selected row is
		// brought into view in the restored height.
		scrollY += appController.getHeight();
		if (listField != null) {
			listField.setViewHeight(scrollY);
			listField.setScrollY(0);
			listField.ensureSelectedVisible();
		}
	}

	public void onError(Exception error) {
		// Only a SecurityException produces a message; other errors are ignored here.
		if (error instanceof SecurityException) {
			navigator.showError(AppController.getString((short) 320), false, false);
		}
	}

	/**
	 * Progress is hidden in every mode, but only mode 17 goes on to a selection screen. List id 3
	 * enables multiple selection, and the contacts checked in this form are passed along.
	 */
	public void onListReceived(int id, Vector items) {
		navigator.hideProgress();

		if (mode == 17) {
			boolean multi = id == 3;

			navigator.showSelection(0, items, multi, getSelectedItems(), variant);
		}
	}

	public void onPositionChanged(int dialog) {
		// In mode 5 the screen closes only once the recommendation has been sent. Modes 17 to 19
		// leave the progress indicator as it is.
		switch (mode) {
			case 5:
				if (submitted) {
					navigator.closeScreen();
				}
				else {
					navigator.hideProgress();
				}
				break;
			case 17:
				break;
			case 18:
				break;
			case 19:
				break;
			default:
				navigator.hideProgress();
				break;
		}
	}

	public void onFocusChanged(int dialog) {
		// Only dialogs 2 and 3 are handled; focus changes from other dialogs are ignored.
		if ((dialog == 2) || (dialog == 3)) {
			switch (mode) {
				case 5:
					if (submitted) {
						navigator.closeScreen();
					}
					else {
						navigator.hideProgress();
					}
					break;
				default:
					navigator.hideProgress();
					break;
			}
		}
	}

	/**
	 * Same handling as onPositionChanged without the special cases for modes 17 to 19.
	 */
	public void onSizeChanged(int dialog) {
		switch (mode) {
			case 5:
				if (submitted) {
					navigator.closeScreen();
				}
				else {
					navigator.hideProgress();
				}
				break;
			default:
				navigator.hideProgress();
				break;
		}
	}

	/**
	 * List and selection modes get a fresh enabled AppController, and every other mode disables
	 * any controller left from an earlier mode. The callers that change mode run this before
	 * resetAndRedraw, so onReady and onClosed see a controller that matches the mode.
	 */
	private void setupMode() {
		switch (mode) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
			case 17:
			case 18:
			case 19:
				appController = new AppController(1, font, navigator, this);
				appController.setEnabled(true);
				break;
			default:
				if (appController != null) {
					appController.setEnabled(false);
				}
				break;
		}
	}

	/**
	 * Modes 1 and 10 start non-focusable. onReset may still override this, for example when mode 1
	 * adds a profile link or a list mode finds no rows.
	 */
	private void updateMenuState() {
		switch (mode) {
			case 1:
			case 10:
				focusable = false;
				break;
			default:
				focusable = true;
				break;
		}
	}

	/**
	 * A contact list takes precedence over the language list, and the base size is used when
	 * neither exists.
	 */
	protected int getContentWidth() {
		if (listField != null) {
			return listField.getWidth();
		}
		else if (languageList != null) {
			return languageList.getWidth();
		}
		return super.getContentWidth();
	}

	protected int getContentHeight() {
		if (listField != null) {
			return listField.getHeight();
		}
		else if (languageList != null) {
			return languageList.getHeight();
		}
		return super.getContentHeight();
	}

	/**
	 * Walks the checked flags, which run parallel to rosterItems, and fills an array sized by
	 * countChecked. For example flags [false, true, true] give a two-element array holding
	 * rosterItems elements 1 and 2.
	 */
	private RosterItem[] getSelectedItems() {
		boolean[] selected = listField.getChecked();
		RosterItem[] result = new RosterItem[listField.countChecked()];
		int count = 0;

		for (int i = 0; i < selected.length; ++i) {
			if (selected[i]) {
				result[count++] = (RosterItem)rosterItems.elementAt(i);
			}
		}
		return result;
	}

	/**
	 * Filter 0 asks getRosterItems(true) for the source and keeps contacts where
	 * isQuabedorAvailable() is true. Filter 2 applies the same test to getRosterItems(false), and
	 * filter 1 keeps online contacts. rosterItems stays null when the source is null or empty, but
	 * becomes an empty Vector when nothing passes.
	 */
	private void loadItems(int filter) {
		Vector items;

		rosterItems = null;

		boolean requireQuabedor = false;

		if (filter == 0) {
			requireQuabedor = true;
		}

		// Only filter 0 passes true to the roster query.
		items = AppController.getRosterItems(requireQuabedor);
		if ((items != null) && (items.size() > 0)) {
			rosterItems = new Vector();
			int count = items.size();

			Enumeration enu = items.elements();

			for (int i = 0; i < count; ++i) {
				RosterItem item = (RosterItem)enu.nextElement();

				if (item == null) {
					continue;
				}
				else if ((filter == 1) && item.isOnlineContact()) {
					rosterItems.addElement(item);
				}
				else if ((filter == 0) || (filter == 2)) {
					if (item.isQuabedorAvailable()) {
						rosterItems.addElement(item);
					}
				}
			}
		}
	}

	/**
	 * Type 3 results are either a language list or an invitation result. Type 4 results are
	 * errors, and any other type is ignored.
	 */
	public void onEvent(IqStanza result, int type) {
		String errorText;

		switch (type) {
			case 3:
				if (AppController.isLanguageList(result)) {
					Vector sets = AppController.parseLanguages(result);

					if (sets.size() > 0) {
						// The parsed pairs become payload for onReset. The stanza id picks mode 13
						// or 15, and any other id leaves the mode unchanged.
						payload = sets;

						if (result.getId().equals("NILang")) {
							mode = 13;
						}
						else if (result.getId().equals("NILangPL")) {
							mode = 15;
						}
						resetAndRedraw();
						navigator.hideProgress();
					}
					else {
						navigator.showError(AppController.getString((short) 382), false, false);
					}
				}
				else if (AppController.isInviteResult(result)) {
					navigator.hideProgress();
					navigator.showError(AppController.getString((short) 253), false, false);
				}
				break;
			case 4:
				errorText = AppController.getErrorText(result);

				// Falls back to a generic string when the stanza carries no error text.
				if (errorText == null) {
					errorText = AppController.getString((short) 296);
				}
				navigator.showDialog(3, null, errorText, this);
				break;
			default:
				break;
		}
	}

	public void onBack() {
		// Mode 1 sends presence types 8 and 6 to the contact before deciding where to go. With
		// pending requests and no callback or offline flag it opens a menu (requestIndex, or 8
		// when that is -1), and otherwise it closes the screen.
		switch (mode) {
			case 1:
				AppController.getClient().sendPresence(8, contact.jid, "0", 0);
				AppController.getClient().sendPresence(6, contact.jid, "0", 0);

				if (callbackScreen != null) {
					callbackScreen.onFormResult(1, requestIndex);
				}
				else if (!offline) {
					if (AppController.getPendingCount() > 0) {
						if (requestIndex != -1) {
							navigator.showMenu(requestIndex);
						}
						else {
							navigator.showMenu(8);
						}
					}
					else {
						navigator.closeScreen();
					}
				}
				else {
					navigator.closeScreen();
				}
				break;
			case 2:
				navigator.closeScreen();
				break;
			case 3:
				// back to the service list
				if (networkNames != null) {   // the network list to go back to
					mode = 2;
					setupMode();
					resetAndRedraw();
				}
				break;
			case 4:
				navigator.closeScreen();
				break;
			case 5:
				navigator.closeScreen();
				break;
			case 6:
				navigator.closeScreen();
				break;
			case 7:
			case 8:
			case 9:
			case 17:
			case 18:
			case 19:
				switch (variant) {
					case 1:
						navigator.openScreen(2);
						break;
					default:
						navigator.closeScreen();
				}
				break;
			case 11:
				navigator.showHome();
				break;
			case 12:
			case 14:
				navigator.closeScreen();
				break;
			// Returns to the invitation form. Clearing languageList makes getContentWidth and
			// getContentHeight stop using it.
			case 13:
				mode = 12;
				setupMode();
				updateMenuState();
				languageList = null;
				resetAndRedraw();
				break;
			case 15:
				mode = 14;
				setupMode();
				updateMenuState();
				languageList = null;
				resetAndRedraw();
				break;
		}
	}

	/**
	 * The profile opens only when the link has focus and the contact's protocol is "quabedor".
	 */
	public void onClear() {
		switch (mode) {
			case 1:
				if ((profileLink != null) && profileLink.isFocused()) {
					if (contact.protocol.equals("quabedor")) {
						navigator.openProfile(contact.jid, 3);
					}
				}
				break;
			case 2:
				// the focused row is BaseScreen's selected item
				pendingIndex = getSelectedIndex();
				networkName = networkNames.elementAt(pendingIndex).toString();

				mode = 3;
				setupMode();
				updateMenuState();
				resetAndRedraw();
				break;
			case 12:
			case 14:
				// The field texts are saved first because onReset recreates the fields after the
				// language list returns. Registering as the extension listener routes the reply to
				// onEvent, and the current mode (12 or 14) is sent with the request.
				if ((languageLink != null) && languageLink.isFocused()) {
					if ((numberField != null) && (numberField.getText() != null)) {
						typedNumber = numberField.getText();
					}
					if ((senderNameField != null) && (senderNameField.getText() != null)) {
						senderName = senderNameField.getText();
					}
					navigator.showDialog(1, null, null, AppController.getString((short) 395), this);

					AppController.getClient().setExtensionListener(this);
					AppController.getClient().requestInviteLanguages(mode);
				}
				break;
			case 13:
			case 15: {
				Vector languages = (Vector)payload;

				if ((languages != null) && (languages.size() > 0) && (languageList != null)) {
					// getSelected() indexes the same Vector that onReset used to build the rows,
					// so row i maps to the pair at i.
					String[] language = (String[])languages.elementAt(languageList.getSelected());
					langCode = language[0];
					langName = language[1];
				}
				// Goes back to the form that requested the list and keeps the chosen language.
				if (mode == 13) {
					mode = 12;
				}
				else if (mode == 15) {
					mode = 14;
				}
				updateMenuState();
				setupMode();
				languageList = null;
				resetAndRedraw();
				break;
			}
		}
	}

	/**
	 * A saved senderName wins; otherwise the profile nickname is used. For example a 20-character
	 * nickname is cut to its first 18 characters.
	 */
	private void addSenderNameField() {
		senderNameField = new InputField(0, 20, 4, 4, 2, 2, this, font, TextField.NON_PREDICTIVE, 18, AppController.getString((short) 255), hintFont);
		if (senderName == null) {
			String name = AppController.getProfile().nickname;

			// the field holds at most 18 characters
			if ((name != null) && (name.length() > 18)) {
				name = name.substring(0, 18);
			}
			senderNameField.setText(name);
		}
		else {
			senderNameField.setText(senderName);
		}
		addItem(senderNameField);
	}

	/**
	 * When no language has been chosen, code "eng" and name "English" are filled in, so langCode
	 * is never null when an invitation is sent. The header reads "label: name", and the link
	 * underneath it opens the language list through onClear.
	 */
	private void addLanguageLine(String label) {
		if (langCode == null) {
			langCode = "eng";
			langName = "English";
		}
		WrappedText header = new WrappedText(0, 20, 8, 4, 2, 2, this, new StringBuffer().append(label).append(": ").append(langName).toString(), font);

		addItem(header);

		// Font style 4 is MIDP's underlined style, used with setLinkStyle to present the item as a
		// link.
		languageLink = new OptionItem(0, 20, 4, 0, 2, 2, this, Font.getFont(font.getFace(), 4, font.getSize()), null, null, null, AppController.getString((short) 233));
		languageLink.setLinkStyle(true);
		addItem(languageLink);
	}

	/**
	 * The first switch creates the items for the mode, and the second sets the soft-key labels.
	 * Any change in a mode's item layout may need a matching change in both switches and in
	 * onSelect.
	 */
	public void onReset() {
		String titleText;
		WrappedText text;
		String[] names;

		switch (mode) {
			case 1: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 745)));

				String jid = contact.jid;

				// transport contacts carry the original address with '%' in place of '@'
				if (jid.indexOf("%") != -1) {
					// The text before the first '@' is kept and its '%' becomes '@'. A jid with
					// '%' but no '@' is shown unchanged.
					int end = jid.indexOf("@");
					if (end != -1) {
						jid = jid.substring(0, end).replace('%', '@');
					}
				}

				text = new WrappedText(0, 20, 4, 0, 2, 2, this, jid, hintFont);

				addItem(text);

				text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 223), font);

				addItem(text);

				// Only "quabedor" contacts get the profile link, and adding it makes the form
				// focusable despite updateMenuState.
				if (contact.protocol.equals("quabedor")) {
					profileLink = new OptionItem(0, 20, 6, 0, 4, 2, this, Font.getFont(font.getFace(), 4, font.getSize()), null, null, null, AppController.getString((short) 496));
					profileLink.setLinkStyle(true);
					addItem(profileLink);
					focusable = true;
				}
				break;
			}
			case 2: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 737)));
				// Rebuilt on every reset with "quabedor" first (icon 4) followed by the detected
				// services, which keeps it in step with the rows.
				networkNames = new Vector(20);
				addNetwork("quabedor", 4);

				Vector networks = Emoticons.getDetectedServices();

				if (networks != null) {
					for (int i = 0; i < networks.size(); ++i) {
						addNetwork(networks.elementAt(i).toString(), 0);
					}
				}
				// Restores the row chosen before moving to mode 3, then clears the marker.
				if (pendingIndex != -1) {
					setSelectedIndex(pendingIndex);
					pendingIndex = -1;
				}
				break;
			}
			case 3: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 737)));

				supportedNetworks = AppController.getRegisteredServices();

				String label = Emoticons.serviceDisplayName(networkName);

				ImageTextItem imageText = new ImageTextItem(2, 20, 4, 0, 0, 0, this, Emoticons.serviceIcon(networkName), label, hintFont);

				addItem(imageText);

				// There are three outcomes: a supported and known service gets a user-name field,
				// a supported but unknown service gets message 270, and an unsupported one gets
				// message 229. The label switch below repeats this test, so the two must stay in
				// sync.
				if (((supportedNetworks != null) && (supportedNetworks.indexOf(networkName) != -1))
						|| networkName.equals("quabedor")) {
					if (isKnownNetwork()) {
						titleText = AppController.formatText((short) 227, label);

						text = new WrappedText(0, 20, 4, 0, 2, 2, this, titleText, font);

						addItem(text);

						userNameField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.NON_PREDICTIVE, 50, AppController.getString((short) 225), hintFont);
						addItem(userNameField);

						// Only the native service shows the extra hint containing the server
						// domain.
						if (networkName.equals("quabedor")) {
							text = new WrappedText(0, 20, 8, 0, 2, 2, this, AppController.formatText((short) 226, AppController.getDomain()), font);

							addItem(text);
						}
					}
					else {
						focusable = false;

						text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.formatText((short) 270, label), font);

						addItem(text);
					}
				}
				else {
					focusable = false;

					text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.formatText((short) 229, label), font);

					addItem(text);
				}
				break;
			}
			case 4: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 740)));

				if (contact != null) {
					String status;
					Vector resources = contact.getResources();

					// Subscription values 3, 1 and 2 each have their own string, and any other
					// value uses 283.
					if (contact.subscription == 3) {
						status = AppController.getString((short) 281);
					}
					else if (contact.subscription == 1) {
						status = AppController.getString((short) 284);
					}
					else if (contact.subscription == 2) {
						status = AppController.getString((short) 282);
					}
					else {
						status = AppController.getString((short) 283);
					}
					nicknameField = new InputField(0, 20, 4, 0, 2, 2, this, font, TextField.NON_PREDICTIVE, 100, AppController.getString((short) 231), hintFont);

					addItem(nicknameField);

					if (contact.getName() != null) {
						nicknameField.setText(contact.getName());
					}
					if (resources != null) {
						text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short) 262)).append(":").toString(), hintFont);
						addItem(text);

						int count = resources.size();
						if (count == 0) {
							text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 269), font);
							addItem(text);
						}
						else {
							for (int i = 0; i < count; i++) {
								Component resource = (Component)resources.elementAt(i);
								String name;

								// Mobile-type capabilities show string 275 and web-type
								// capabilities show 276; anything else shows the raw resource id.
								if (resource.hasCapability(QuabedorClient.midpCapability)
										|| resource.hasCapability(QuabedorClient.mobileCapability)) {
									name = AppController.getString((short) 275);
								}
								else if (resource.hasCapability(QuabedorClient.wapCapability)
										|| resource.hasCapability(QuabedorClient.webCapability)) {
									name = AppController.getString((short) 276);
								}
								else {
									name = resource.id;
								}
								text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append("- ").append(name).append(" (").append(getResourcePresenceLabel(resource)).append(")").toString(), font);
								addItem(text);
							}
						}
					}
					text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short) 243)).append(":").toString(), hintFont);

					addItem(text);

					// originalJid is preferred whenever it is non-empty.
					if (contact.originalJid.length() > 0) {
						text = new WrappedText(0, 20, 4, 0, 2, 2, this, contact.originalJid, font);
					}
					else {
						text = new WrappedText(0, 20, 4, 0, 2, 2, this, contact.jid, font);
					}
					addItem(text);
					text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short) 264)).append(":").toString(), hintFont);

					addItem(text);

					text = new WrappedText(0, 20, 4, 0, 2, 2, this, contact.serviceName, font);
					addItem(text);
					text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short) 252)).append(":").toString(), hintFont);

					addItem(text);

					if (contact.groups != null) {
						for (int i = 0; i < contact.groups.length; i++) {
							text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append("- ").append(contact.groups[i]).toString(), font);
							addItem(text);
						}
					}
					else {
						text = new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 269), font);
						addItem(text);
					}
					text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short) 745)).append(":").toString(), hintFont);

					addItem(text);

					text = new WrappedText(0, 20, 4, 0, 2, 2, this, status, font);
					addItem(text);
					text = new WrappedText(0, 20, 4, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short) 484)).append(":").toString(), hintFont);

					addItem(text);

					text = new WrappedText(0, 20, 4, 0, 2, 2, this, getPresenceLabel(), font);
					addItem(text);
				}
				break;
			}
			case 5: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 746)));
				// Reset so that a rebuilt mode 5 form starts as not yet sent.
				submitted = false;
				rosterItems = AppController.getRosterItems(false);
				if (rosterItems != null) {
					listField = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 1, font);
					addItem(listField);

					int i = 0;
					listField.setHeader(AppController.formatText((short) 277, contact.getDisplayName()), font);

					// keep only other quabedor contacts
					while (i < rosterItems.size()) {
						RosterItem item = (RosterItem)rosterItems.elementAt(i);
						if (!item.isSameContact(contact) && (item.protocol.compareTo("quabedor") == 0)) {
							i++;
							continue;
						}
						rosterItems.removeElementAt(i);
					}
					names = new String[rosterItems.size()];

					int count = rosterItems.size();
					for (int j = 0; j < count; j++) {
						names[j] = ((RosterItem)rosterItems.elementAt(j)).getDisplayName();
					}

					listField.setItems(names);
				}
				else {
					focusable = false;
				}
				break;
			}
			case 6: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 741)));

				// Every row is checked initially, and each label shows the name followed by the
				// jid in brackets.
				listField = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 1, font);
				addItem(listField);

				listField.setHeader(AppController.formatText((short) 246, contact.getDisplayName()), font);

				names = new String[contacts.length];

				for (int i = 0; i < contacts.length; ++i) {
					names[i] = new StringBuffer().append(contacts[i].getDisplayName()).append(" (")
							.append(contacts[i].jid)
							.append(")").toString();
				}
				listField.setItems(names);
				listField.setAllChecked(true);
				break;
			}
			case 7: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 739)));

				// Filter 0 keeps only contacts for which isQuabedorAvailable() is true.
				loadItems(0);
				if (rosterItems != null) {
					listField = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 1, font);
					addItem(listField);
					listField.setHeader(AppController.getString((short) 237), font);

					int count = rosterItems.size();

					names = new String[count];

					for (int i = 0; i < count; i++) {
						RosterItem item = (RosterItem)rosterItems.elementAt(i);

						names[i] = item.getDisplayName();

						if (!item.protocol.equals("quabedor")) {
							names[i] = new StringBuffer().append(names[i]).append(" (").append(item.serviceName).append(")").toString();
						}
					}
					listField.setItems(names);
				}
				else {
					focusable = false;
				}
				break;
			}
			case 8: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 739)));

				rosterItems = AppController.getRosterItems(false);
				if (rosterItems != null) {
					// Keeps only contacts that report the group chat capability.
					rosterItems = Component.filterItems(rosterItems, true, new String[] { QuabedorClient.groupChatCapability }, true);

					int count = rosterItems.size();

					if (count > 0) {
						names = new String[count];

						for (int i = 0; i < count; i++) {
							RosterItem item = (RosterItem)rosterItems.elementAt(i);

							names[i] = item.getDisplayName();

							if (!item.protocol.equals("quabedor")) {
								names[i] = new StringBuffer().append(item.getDisplayName()).append(" (").append(item.serviceName).append(")").toString();
							}
						}
						listField = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 1, font);
						addItem(listField);

						listField.setHeader(AppController.getString((short) 235), font);
						listField.setItems(names);
					}
				}
				else {
					focusable = false;
				}
				break;
			}
			case 9: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 739)));
				rosterItems = AppController.getRosterItems(false);
				if (rosterItems != null) {
					// Keeps contacts with either voice capability. When none remain, a message
					// replaces the list and the right soft key is left unset.
					rosterItems = Component.filterItems(rosterItems, true, new String[] { QuabedorClient.voiceCapability, QuabedorClient.voiceRpCapability }, true);

					int count = rosterItems.size();
					if (count > 0) {
						names = new String[count];

						for (int i = 0; i < count; i++) {
							RosterItem item = (RosterItem)rosterItems.elementAt(i);
							names[i] = item.getDisplayName();
							if (!item.protocol.equals("quabedor")) {
								names[i] = new StringBuffer().append(names[i]).append(" (").append(item.serviceName).append(")").toString();
							}
						}
						listField = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 1, font);

						addItem(listField);

						listField.setHeader(AppController.getString((short) 239), font);
						listField.setItems(names);
					} else {
						text = new WrappedText(0, 20, 8, 0, 2, 2, this, AppController.getString((short) 265), font);

						addItem(text);
					}
				}
				else {
					focusable = false;
				}
				break;
			}
			case 10: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 742)));

				if ((contacts != null) && (contacts.length > 0)) {
					text = new WrappedText(0, 20, 8, 4, 2, 2, this, AppController.getString((short) 251), font);

					addItem(text);

					for (int i = 0; i < contacts.length; i++) {
						RosterItem item = contacts[i];

						text = new WrappedText(0, 20, 4, 0, 2, 2, this, item.getDisplayName(), font);

						addItem(text);
					}
				}
				else {
					text = new WrappedText(0, 20, 8, 0, 2, 2, this, AppController.getString((short) 268), font);

					addItem(text);
				}
				break;
			}
			case 11: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 739)));

				String[] members = new String[contacts.length];

				for (int i = 0; i < contacts.length; i++) {
					members[i] = contacts[i].getDisplayName();
				}
				listField = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 1, font);
				addItem(listField);
				listField.setHeader(AppController.getString((short) 260), font);
				listField.setItems(members);
				break;
			}
			case 12: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 743)));

				String intro = AppController.getString((short) 258);
				String languageLabel = AppController.getString((short) 261);

				text = new WrappedText(0, 20, 4, 0, 2, 2, this, intro, font);
				addItem(text);

				// The number field takes its input constraint from Component and at most 25
				// characters. It starts with "+" unless a number was saved before the language
				// list.
				int type = Component.getInputConstraint();
				numberField = new InputField(0, 20, 4, 0, 2, 2, this, font, type, 25, AppController.getString((short) 259), hintFont);

				if (typedNumber != null) {
					numberField.setText(typedNumber);
				}
				else {
					numberField.setText("+");
				}
				addItem(numberField);

				addSenderNameField();
				addLanguageLine(languageLabel);
				break;
			}
			case 13:
			case 15: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 738)));

				Vector languages = (Vector)payload;

				languageList = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 3, font);

				addItem(languageList);

				names = new String[languages.size()];

				for (int i = 0; i < languages.size(); i++) {
					String[] language = (String[])languages.elementAt(i);

					names[i] = language[1];
				}
				languageList.setItems(names);
				break;
			}
			case 14: {
				if (numbers == null) {
					numbers = (String[])payload;
				}

				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 744)));

				titleText = AppController.getString((short) 256);

				text = new WrappedText(0, 20, 4, 0, 2, 2, this, titleText, font);

				addItem(text);

				addSenderNameField();

				addLanguageLine(AppController.getString((short) 261));
				break;
			}
			case 17:
			case 18:
			case 19: {
				setTitle(Component.truncate(hintFont, BaseScreen.screenWidth, AppController.getString((short) 739)));

				// Each of modes 17, 18 and 19 replaces the default header. Modes 17 and 18 keep
				// online contacts, and mode 19 keeps contacts for which isQuabedorAvailable() is
				// true.
				String header = AppController.getString((short) 237);
				if (mode == 18) {
					header = AppController.getString((short) 238);
					loadItems(1);
				}
				if (mode == 17) {
					header = AppController.getString((short) 236);
					loadItems(1);
				}
				if (mode == 19) {
					header = AppController.getString((short) 240);
					loadItems(2);
				}
				if (rosterItems != null) {
					listField = new SelectList(BaseScreen.screenWidth, scrollY, 4, this, 1, font);

					addItem(listField);
					listField.setHeader(header, font);

					int count = rosterItems.size();

					names = new String[count];
					for (int i = 0; i < count; i++) {
						RosterItem item = (RosterItem)rosterItems.elementAt(i);
						names[i] = item.getDisplayName();
						if (!item.protocol.equals("quabedor")) {
							names[i] = new StringBuffer().append(names[i]).append(" (").append(item.serviceName).append(")").toString();
						}
					}
					listField.setItems(names);
				}
				break;
			}
			default:
				break;
		}

		switch (mode) {
			case 1:
				setRightLabel(AppController.getString((short) 1));
				setLeftLabel(AppController.getString((short) 32));
				break;
			case 2:
				setLeftLabel(AppController.getString((short) 14));
				break;
			case 3:
				// This must match the test in onReset mode 3, so the keys agree with the items
				// shown.
				if (((supportedNetworks != null) && (supportedNetworks.indexOf(networkName) != -1))
						|| networkName.equals("quabedor")) {
					if (isKnownNetwork()) {
						setLeftLabel(AppController.getString((short) 6));
						setRightLabel(AppController.getString((short) 60));
					}
					else {
						setLeftLabel(AppController.getString((short) 6));
					}
				}
				else {
					setLeftLabel(AppController.getString((short) 59));
					setRightLabel(AppController.getString((short) 96));
				}
				break;
			case 4:
				setLeftLabel(AppController.getString((short) 14));
				setRightLabel(AppController.getString((short) 60));
				break;
			case 5:
				setLeftLabel(AppController.getString((short) 14));
				setRightLabel(AppController.getString((short) 60));
				break;
			case 6:
				setLeftLabel(AppController.getString((short) 14));
				setRightLabel(AppController.getString((short) 60));
				break;
			case 7:
				setLeftLabel(AppController.getString((short) 14));
				setRightLabel(AppController.getString((short) 58));
				break;
			case 8:
				setLeftLabel(AppController.getString((short) 14));
				setRightLabel(AppController.getString((short) 60));
				break;
			case 9:
				setLeftLabel(AppController.getString((short) 14));
				// The right key is offered only when there are voice-capable contacts.
				if ((rosterItems != null) && (rosterItems.size() > 0)) {
					setRightLabel(AppController.getString((short) 60));
				}
				break;
			case 10:
				setRightLabel(AppController.getString((short) 60));
				break;
			case 11:
				setLeftLabel(AppController.getString((short) 14));
				setRightLabel(AppController.getString((short) 60));
				break;
			case 12:
			case 14:
				setLeftLabel(AppController.getString((short) 6));
				setRightLabel(AppController.getString((short) 74));
				break;
			case 13:
			case 15:
				setLeftLabel(AppController.getString((short) 6));
				break;
			case 17:
			case 18:
			case 19:
				setLeftLabel(AppController.getString((short) 6));
				setRightLabel(AppController.getString((short) 58));
				break;
			default:
				break;
		}
	}

	public void onSelect() {
		switch (mode) {
			case 1:
				// Sends presence type 7, updates the roster entry, then sends presence type 5.
				// Navigation happens only through the callback.
				AppController.getClient().sendPresence(7, contact.jid, "0", 0);
				AppController.getClient().updateRosterEntry(contact.jid, null, 0, null);
				AppController.getClient().sendPresence(5, contact.jid, "0", 0);

				if (callbackScreen != null) {
					callbackScreen.onFormResult(1, requestIndex);
				}
				break;
			case 3:
				// A service other than "quabedor" that is not registered opens the registration
				// form instead of adding a contact.
				if (!networkName.equals("quabedor")
						&& ((supportedNetworks == null) || (supportedNetworks.indexOf(networkName) == -1))) {
					navigator.showRegistrationForm(25, networkName);
					return;
				}
				if (isKnownNetwork()) {
					if (userNameField.getText().trim().length() != 0) {
						String account = null;

						// For the native service any typed "@host" is dropped and the server
						// domain is appended.
						if (networkName.equals("quabedor")) {
							String localPart = userNameField.getText().trim();

							int end = localPart.indexOf("@");
							if (end != -1) {
								localPart = localPart.substring(0, end);
							}
							account = localPart + '@' + AppController.getDomain();
						}
						else if (networkName.equals("gtalk")) {
							// A "gtalk" entry must contain '@'; otherwise the field is focused and
							// message 267 is shown.
							if (userNameField.getText().indexOf("@") == -1) {
								setSelectedItem(userNameField);

								navigator.showDialog(3, null, AppController.getString((short) 267), this);
								return;
							}
						}
						if (account == null) {
							account = userNameField.getText().trim();
						}
						// Only the part before the first '@' is checked by isValidUsername.
						int end = account.indexOf("@");
						String userName;

						if (end >= 0) {
							userName = account.substring(0, end);
						}
						else {
							userName = account;
						}
						boolean valid = Component.isValidUsername(userName);

						if (valid) {
							boolean nativeAccount = networkName.equals("quabedor");

							// other networks are reached through a transport on the server domain
							if (!nativeAccount) {
								// For example "x@y" entered on service "icq" becomes "x%y@icq."
								// followed by the server domain.
								String localName = account.replace('@', '%');
								account = localName + '@' + networkName + '.'
										+ AppController.getDomain();
							}

							// If any existing contact already matches the account, a dialog naming
							// that contact is shown and nothing is sent.
							RosterItem[] allContacts = AppController.getAllRosterItems();
							int i = 0;
							while (i < allContacts.length) {
								if (allContacts[i].matchesJid(account)) {
									String nickname = allContacts[i].getDisplayName();
									String message = AppController.formatText((short) 242, nickname);

									navigator.showDialog(3, null, message, this);

									return;
								}
								i++;
							}
							// Adds the roster entry and sends presence type 5 to it, then closes
							// this form. The confirmation dialog is attached to whichever screen
							// is current after closing.
							AppController.getClient().updateRosterEntry(account, null, 0, null);
							AppController.getClient().sendPresence(5, account, null, 0);
							navigator.closeScreen();

							navigator.showDialog(3, null, AppController.getString((short) 858), navigator.getCurrentScreen());
						}
						else {
							setSelectedItem(userNameField);
							navigator.showDialog(3, null, AppController.getString((short) 245), this);
						}
					}
					else {
						setSelectedItem(userNameField);

						navigator.showDialog(3, null, AppController.getString((short) 244), this);
					}
				}
				break;
			case 4: {
				// An empty field with an existing alias removes the name. A non-empty, different
				// text sets it. An unchanged text sends nothing, and the screen closes in every
				// case.
				String alias = contact.getName();
				if ((nicknameField.getText().length() == 0) && (alias != null)) {
					AppController.getClient().updateRosterEntry(contact.jid, null, 0, contact.groups);
					contact.setName(null);
					AppController.updateContact(contact);
				}
				else if ((nicknameField.getText().length() > 0)
						&& ((alias == null) || !alias.equals(nicknameField.getText()))) {
					AppController.getClient().updateRosterEntry(contact.jid, nicknameField.getText(), 0, contact.groups);
					contact.setName(nicknameField.getText());
					AppController.updateContact(contact);
				}
				navigator.closeScreen();
				break;
			}
			case 5: {
				// Checked rows map to rosterItems by index. Setting submitted makes the later
				// dialog callbacks close the screen.
				int checked = listField.countChecked();
				if (checked != 0) {
					boolean[] selected = listField.getChecked();
					RosterItem[] items = new RosterItem[checked];
					int count = 0;
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							items[count] = (RosterItem)rosterItems.elementAt(i);
							count++;
						}
					}
					AppController.getClient().recommendContacts(items, contact);
					submitted = true;
					navigator.showDialog(2, null, AppController.getString((short) 247), this);
				}
				else {
					navigator.showDialog(2, null, AppController.getString((short) 266), this);
				}
				break;
			}
			case 6:
				if (listField.countChecked() != 0) {
					boolean[] selected = listField.getChecked();
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							// Row i maps straight to contacts[i], matching the order set up in
							// onReset.
							AppController.getClient().updateRosterEntry(contacts[i].jid, null, 0, contacts[i].groups);
							AppController.getClient().sendPresence(5, contacts[i].jid, "0", 0);
						}
					}
					navigator.closeScreen();
				}
				else {
					navigator.showDialog(2, null, AppController.getString((short) 266), this);
				}
				break;
			case 7:
			case 8:
			case 9:
				if ((rosterItems != null) && (rosterItems.size() > 0)) {
					if (listField.countChecked() != 0) {
						boolean[] selected = listField.getChecked();
						// The group's members are the checked rosterItems. Modes 7 and 8 open a
						// group chat with them, and mode 9 calls the same contacts through
						// getSelectedItems.
						RosterGroup group = new RosterGroup(AppController.getString((short) 263));
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								group.addItem(rosterItems.elementAt(i));
							}
						}
						if (mode == 7) {
							navigator.openGroupChat(group);
						}
						else if (mode == 8) {
							navigator.openGroupChat(group);
						}
						else {
							navigator.callContacts(getSelectedItems());
						}
					}
					else {
						navigator.showDialog(3, null, AppController.getString((short) 266), this);
					}
				}
				break;
			case 10:
				navigator.showHome();
				break;
			case 11:
				if (listField.countChecked() != 0) {
					int count = 0;
					// The group comes from the chat screen's current selection, and the checked
					// rows become its new member jids.
					RosterGroup group = (RosterGroup)navigator.getChatScreen().getSelectedChat();
					String[] members = new String[listField.countChecked()];

					boolean[] selected = listField.getChecked();
					for (int i = 0; i < selected.length; i++) {
						if (selected[i]) {
							members[count] = contacts[i].jid;
							count++;
						}
					}
					AppController.getClient().updateGroupMembers(group.groupId, members);
					navigator.showHome();
				}
				else {
					navigator.showDialog(2, null, AppController.getString((short) 266), this);
				}
				break;
			case 12:
				// Both fields must be non-blank. The form then closes before the send, and this
				// screen stays registered as the extension listener so onEvent receives the
				// result.
				if ((numberField != null) && Component.isBlank(numberField.getText())) {
					navigator.showError(AppController.getString((short) 273), true, false);
					return;
				}
				if ((senderNameField != null) && Component.isBlank(senderNameField.getText())) {
					navigator.showError(AppController.getString((short) 278), true, false);
					return;
				}
				navigator.closeScreen();

				navigator.showDialog(1, null, null, AppController.getString((short) 254), this);

				AppController.getClient().setExtensionListener(this);
				AppController.getClient().sendSmsInvitation(new String[] { numberField.getText().trim() }, senderNameField.getText().trim(), langCode);
				break;
			case 14:
				if ((senderNameField != null) && Component.isBlank(senderNameField.getText())) {
					navigator.showError(AppController.getString((short) 278), true, false);
					return;
				}
				navigator.closeScreen();

				navigator.showDialog(1, null, null, AppController.getString((short) 254), this);

				AppController.getClient().setExtensionListener(this);
				// Sends to the numbers kept from payload, with the sender name and language code
				// from this form.
				AppController.getClient().sendSmsInvitation(numbers, senderNameField.getText().trim(), langCode);
				break;
			case 17:
				if (listField.countChecked() != 0) {
					new FileBrowser(this).showRoots(); // the device's folders (onListReceived) for the contacts picked
				}
				else {
					navigator.showDialog(2, null, AppController.getString((short) 266), this);
				}
				break;
			case 18:
				if (listField.countChecked() != 0) {
					// Opens selection screen 30 with the checked contacts.
					navigator.showSelection(30, null, false, getSelectedItems(), variant);
				}
				else {
					navigator.showDialog(2, null, AppController.getString((short) 266), this);
				}
				break;
			case 19:
				if (listField.countChecked() != 0) {
					navigator.callContacts(getSelectedItems());
				}
				else {
					navigator.showDialog(2, null, AppController.getString((short) 266), this);
				}
				break;
			default:
				break;
		}
	}
}
