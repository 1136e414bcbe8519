/*
 * Shows the roster's groups, each row with an icon and an online/total count, and a checkbox
 * picker for which roster contacts belong to one group; the mode field switches between the two.
 * In GROUPS mode, loadGroups sorts the RosterGroup pages into visibleItems and adds one row per
 * group. The options key (onClear) and the menus built in onShow route command ids to chat, file,
 * photo, call, edit, rename and delete actions. An action that waits on a form, picker or dialog
 * stores its command in pendingAction, and onText, onFocusChanged, onPositionChanged and
 * onListReceived read it, most of them resetting it to -1. Membership edits rewrite the contacts'
 * groups arrays and pass identifiers, names and groups to navigator.save.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RosterGroupScreen extends BaseScreen implements StatusListener2, TextListener, NotificationListener, ValueListener, ConnectionListener {

	/**
	 * Values of mode: MEMBERS builds the checkbox picker for one group, GROUPS the list of all
	 * groups.
	 */
	private static final byte MEMBERS = 1;
	private static final byte GROUPS = 2;
	/**
	 * Command ids that also serve as pendingAction values; onShow uses ids 1 to 5, 7, 8, 11 and 12
	 * as bare literals beside these.
	 */
	private static final byte SEND_FILE = 9;
	private static final byte SEND_PHOTO = 10;
	private static final byte RENAME = 13;
	private static final byte DELETE = 14;
	/**
	 * Group the commands act on; onShow replaces it with the highlighted row's group before
	 * dispatching, and MEMBERS mode needs it set, because onReset reads its title and items.
	 */
	private RosterGroup selected;
	private SelectList listView;
	/**
	 * Static icons that init loads only in GROUPS mode; loadGroups uses them for non-network
	 * groups.
	 */
	private static Image allGroupIcon;
	private static Image groupChatIcon;
	/**
	 * Groups in the same order as the rows loadGroups adds, so selectedIndex indexes both.
	 */
	private Vector visibleItems;
	private int mode;
	/**
	 * Snapshot of AppController.getRosterItems(false) taken by onReset in MEMBERS mode; picker row
	 * i is element i, which onBack relies on when it turns check flags into contacts.
	 */
	private Vector rosterItems;
	/**
	 * Set by loadGroups to whether any roster item exists; it gates the GROUPS menu, the left
	 * label and several option entries.
	 */
	private boolean hasContacts = true;
	
	public boolean handleKey(int keyCode, int keyType) {
		return false;
	}

	public void setSelected(RosterGroup selected) {
		this.selected = selected;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Registers for notifications, then init builds the menu and loads icons according to mode, so
	 * mode must be set before init runs.
	 */
	public RosterGroupScreen(int mode) {
		this.mode = mode;
		AppController.addNotificationListener(this);
		init();
	}

	/**
	 * Same as the one-argument constructor, but the target group is known before init and onReset
	 * run.
	 */
	public RosterGroupScreen(int mode, RosterGroup selected) {
		this.mode = mode;
		this.selected = selected;
		AppController.addNotificationListener(this);
		init();
	}

	/** The screen is built again for its mode (the list of groups or the member picker), not while rebuildList runs. */
	protected synchronized void refreshScreen() {
		resetAndRedraw();
	}

	/**
	 * Rows are rebuilt between beginUpdate and endUpdate; an index left past the new row count
	 * drops to -1, e.g. selectedIndex 4 when the list shrinks from 5 rows to 4.
	 */
	public synchronized void rebuildList() {
		beginUpdate();
		clearItems(); // the rows are made again, not added after the old ones
		loadGroups();
		if (selectedIndex >= visibleItems.size()) {
			selectedIndex = -1;
		}
		updateSelectableRange();
		endUpdate();
	}

	public void onConnected() {
	}

	public void onContactsSaved() {
	}

	public void onEvent(int eventType, AppController controller) {
	}

	public void onErrorRetry(Exception e, boolean willRetry) {
	}

	public void onDataTimed(byte[] data, long stamp) {
	}

	public void onError(Exception e) {
	}

	public void onData(byte[] data) {
	}

	public void paintOverlay(Graphics g) {
	}

	public void onItemsReceived(AppController[] items) {
	}

	public void onSizeChanged(int dialogMode) {
	}

	/**
	 * Only a pending DELETE is cleared here; any other pending action stays for a later callback.
	 */
	public void onPositionChanged(int dialogMode) {
		navigator.refreshScreen();
		if (pendingAction == DELETE) {
			pendingAction = -1;
		}
	}

	/**
	 * Only a pending SEND_FILE acts on the list: an id equal to 3 sets the third argument of
	 * showSelection to true, and the group's online contacts are passed with it. pendingAction is
	 * not reset here.
	 */
	public void onListReceived(int id, Vector elements) {
		navigator.refreshScreen();
		switch (pendingAction) {
		case SEND_FILE:
			boolean checkedOnly = id == 3;
			RosterItem[] items = selected.getOnlineItems();
			navigator.showSelection(0, elements, checkedOnly, items, 1);
			break;
		}
	}

	/**
	 * Shrinks the visible height by the menu's height; onClosed adds the same amount back, so the
	 * two calls must stay paired or viewHeight drifts.
	 */
	public synchronized void onReady() {
		viewHeight -= menu.getHeight();
		if (listView != null) {
			listView.setViewHeight(viewHeight);
		}
	}

	/**
	 * Besides restoring the height, scrolls the picker to the top and then back to its selected
	 * row.
	 */
	public synchronized void onClosed() {
		viewHeight += menu.getHeight();
		if (listView != null) {
			listView.setViewHeight(viewHeight);
			listView.setScrollY(0);
			listView.ensureSelectedVisible();
		}
	}

	/**
	 * Selects the picker row whose label Component.findIndex matches to key, and redraws; when no
	 * row matches (-1), nothing changes.
	 */
	public synchronized void setMessage(String key) {
		if (listView != null) {
			String[] labels = listView.getRowLabels();
			if (labels != null) {
				int index = Component.findIndex(labels, key);
				if (index != -1) {
					listView.setSelected(index);
					listView.ensureSelectedVisible();
					navigator.redraw();
				}
			}
		}
	}

	/**
	 * Rows are rebuilt only in GROUPS mode and only for event types 2, 3 and 8; MEMBERS mode keeps
	 * its snapshot in rosterItems.
	 */
	public void onRosterItem(RosterItem item, PresenceStanza stanza, int eventType) {
		if (mode == GROUPS) {
			switch (eventType) {
			case 2:
			case 3:
			case 8: // the roster changed (a push): the groups and their counts follow it
				rebuildList();
				break;
			}
		}
	}

	/**
	 * createMenu runs here, before onReset; showBack is set in every mode.
	 */
	private void init() {
		createMenu();
		showBack = true;
		switch (mode) {
		case GROUPS:
			allGroupIcon = Emoticons.loadIcon("all");
			groupChatIcon = Emoticons.loadIcon("groupchat");
			break;
		}
	}

	/**
	 * In MEMBERS mode, returns to the group list, first taking the group out of the pages when it
	 * has zero items; in GROUPS mode, goes back.
	 */
	public void onSelect() {
		switch (mode) {
		case MEMBERS:
			if (selected.getItemCount() == 0) {
				AppController.getPages().removeElement(selected);
			}
			// Mode changes before refreshScreen so that the rebuild takes the GROUPS branch of
			// onReset.
			mode = GROUPS;
			refreshScreen();
			return;
		case GROUPS:
			navigator.goBack();
			return;
		}
	}

	/**
	 * In MEMBERS mode the picker's own count is used; with no picker yet, the case falls through
	 * to the base count.
	 */
	protected int getItemCount() {
		switch (mode) {
		case MEMBERS:
			if (listView != null) {
				return listView.getItemCount();
			}
		default:
			return super.getItemCount();
		}
	}

	/**
	 * Same fall-through as getItemCount: the picker's index when it exists, otherwise the base
	 * index.
	 */
	protected int getSelectedIndex() {
		switch (mode) {
		case MEMBERS:
			if (listView != null) {
				return listView.getSelectedIndex();
			}
		default:
			return super.getSelectedIndex();
		}
	}

	/**
	 * Only MEMBERS mode gets an AppController menu, sized from viewHeight and softKeyHeight; every
	 * other mode sets menu to null. onReset calls this again so the menu follows a changed mode.
	 */
	private void createMenu() {
		switch (mode) {
		case MEMBERS:
			menu = new AppController(1, viewHeight, softKeyHeight, this);
			menu.setEnabled(true);
			break;
		default:
			menu = null;
		}
	}

	/**
	 * Opens the options menu for the highlighted group row; an index of -1 or past the list
	 * returns without a dialog.
	 */
	public void onClear() {
		switch (mode) {
		case GROUPS:
			if (selectedIndex < 0 || selectedIndex >= visibleItems.size()) {
				return;
			}
			Page page = (Page) visibleItems.elementAt(selectedIndex);
			if (page instanceof RosterGroup) {
				int index;
				AppController[] options = new AppController[4];
				RosterGroup group = (RosterGroup) page;
				// Option 5's fourth argument is false for network groups and for a group titled
				// string 328; option 4's is true only for a non-network group with at least one
				// online contact.
				boolean isAllGroup = page.title.equals(AppController.getString((short) 328));
				index = 0;
				options[index++] = new AppController(1, AppController.formatText((short) 447, page.title), null, true, false);
				options[index++] = new AppController(false, false);
				options[index++] = new AppController(4, AppController.getString((short) 830), null, (!group.isNetworkGroup() && group.countOnlineItems() > 0), true);
				options[index++] = new AppController(5, AppController.getString((short) 461), null, !isAllGroup && !group.isNetworkGroup(), true);
				pushDialog(AppController.createMenu(options, this, this, page.title));
			}
			break;
		}
	}

	/**
	 * Runs the chosen menu command by caller.commandId; a highlighted RosterGroup row first
	 * replaces selected, so commands act on the row under the cursor.
	 */
	public void onShow(AppController caller) {
		AppController[] options;
		int index;
		if (selectedIndex >= 0 && selectedIndex < visibleItems.size()
				&& visibleItems.elementAt(selectedIndex) instanceof RosterGroup) {
			selected = (RosterGroup) visibleItems.elementAt(selectedIndex);
		}
		switch (caller.commandId) {
		// Marks the group dirty, makes it the current room, goes back and refreshes all screens.
		case 1:
			selected.dirty = true;
			AppController.setCurrentRoom(selected);
			navigator.goBack();
			AppController.refreshAll();
			return;
		// Asks for a name in a form; onText with pendingAction 2 creates the group.
		case 2:
			pendingAction = 2;
			navigator.openForm(null, this, AppController.getString((short) 757), null, 25, 
					524288, false, null,null,false
			);
			return;
		// Works on AppController.getCurrentRoom, not on selected: removes it from the controller
		// instance, saves settings, then shows two entries, each needing hasContacts and the
		// group's pending or service-item state.
		case 3: {
			RosterGroup currentGroup = AppController.getCurrentRoom();
			if (currentGroup != null) {
				AppController.getInstance().removeItem(currentGroup);
				AppController.saveSettings();
				currentGroup.hasAwayContacts();
				boolean hasPendingContacts = currentGroup.hasPendingContacts();
				boolean hasSelectedContacts = currentGroup.hasQuabedorServiceItems();
				ChatScreen chatScreen = navigator.getChatScreen();
				String chatLabel = AppController.getString((short) 489);
				if (chatScreen != null) {
					boolean current = chatScreen.findByIdentifier(currentGroup.title) != null;
					if (current) {
						chatLabel = AppController.getString((short) 435);
					}
				}
				options = new AppController[2];
				index = 0;
				options[index++] = new AppController(7, chatLabel, null, hasContacts && hasPendingContacts, false);
				options[index++] = new AppController(8, AppController.getString((short) 478), null, hasContacts && hasSelectedContacts, false);
				showOptions(options, caller, null);
			}
			return;
		}
		case 4: {
			this.selected.hasAwayContacts();
			boolean hasPendingContacts = this.selected.hasPendingContacts();
			boolean hasSelectedContacts = this.selected.hasQuabedorServiceItems();
			boolean showCall = false;
			// the two chat entries are always shown, plus Send file (753)
			index = 1;
			boolean showPhoto = false;
			if (navigator.showAdmin) {
				index++;
				showPhoto = true;
			}
			if (navigator.isChatAvailable()) {
				showCall = true;
				index++;
			}
			// File, photo and call entries are enabled only when the group has an online contact.
			boolean canSend = this.selected.hasOnlineItems();
			ChatScreen chatScreen = navigator.getChatScreen();
			// The label becomes string 435 instead of 489 when the chat screen already holds an
			// entry identified by the group's title.
			String chatLabel = AppController.getString((short) 489);
			if (chatScreen != null) {
				boolean current = chatScreen.findByIdentifier(selected.title) != null;
				if (current) {
					chatLabel = AppController.getString((short) 435);
				}
			}
			// Example: with showAdmin and chat both available, index reaches 3 and the array has 5
			// slots, filled in the order chat, 478, file, photo, call.
			options = new AppController[2 + index];
			index = 0;
			options[index++] = new AppController(7, chatLabel, null, hasPendingContacts, false);
			options[index++] = new AppController(8, AppController.getString((short) 478), null, hasSelectedContacts, false);
			if (1 != 0) {
				options[index++] = new AppController(SEND_FILE, AppController.getString((short) 753), null, canSend, false);
			}
			if (showPhoto) {
				options[index++] = new AppController(SEND_PHOTO, AppController.getString((short) 481), null, canSend, false);
			}
			if (showCall) {
				options[index++] = new AppController(11, AppController.getString((short) 482), null, canSend, false);
			}
			showSubMenu(options, caller, null);
			return;
		}
		// Edit submenu: entry 12 is enabled only when contacts exist; RENAME and DELETE are always
		// enabled.
		case 5:
			index = 0;
			options = new AppController[3];
			options[index++] = new AppController(12, AppController.getString((short) 36), null, hasContacts, false);
			options[index++] = new AppController(RENAME, AppController.getString((short) 758), null, true, false);
			options[index++] = new AppController(DELETE, AppController.getString((short) 440), null, true, false);
			showSubMenu(options, caller, null);
			return;
		case 7:
			Component.setMode(1);
			navigator.openGroupChat(selected); // the group's conversation
			return;
		case 8:
			Component.setMode(2);
			navigator.openBuzz(selected);
			return;
		// Setting pendingAction to SEND_FILE is what lets onListReceived act later; a system group
		// goes to pickContacts(17, 1) instead.
		case SEND_FILE:
			pendingAction = SEND_FILE;
			navigator.setRosterItems(null);
			if (selected.isSystemGroup()) {
				navigator.pickContacts(17, 1);
			} else {
				new FileBrowser(this).showRoots(); // the device's folders (onListReceived) for the group's members
			}
			return;
		case SEND_PHOTO:
			if (selected.isSystemGroup()) {
				navigator.pickContacts(18, 1);
			} else {
				RosterItem[] items = selected.getOnlineItems();
				navigator.showSelection(30, null, false, items, 1);
			}
			return;
		// Non-system groups call their online contacts directly, but only when chat is available;
		// prepareItems runs even when no call follows. System groups go through pickContacts(19,
		// 1).
		case 11:
			if (!selected.isSystemGroup()) {
				RosterItem[] items = selected.getOnlineItems();
				navigator.prepareItems(items);
				if (navigator.isChatAvailable())
					navigator.callContacts(items);
			} else {
				if (navigator.isChatAvailable())
					navigator.pickContacts(19, 1);
			}
			return;
		// pendingAction 12 selects which message onBack shows once members are saved.
		case 12:
			pendingAction = 12;
			navigator.openGroup(1, selected);
			return;
		// The form is prefilled with the current title; onText carries out the rename.
		case RENAME:
			pendingAction = RENAME;
			navigator.openForm(null, this, AppController.getString((short) 758), selected.title, 25, 524288, false, null,null,false);
			return;
		// onFocusChanged deletes the group while pendingAction is still DELETE; onPositionChanged
		// clears it without deleting.
		case DELETE:
			pendingAction = DELETE;
			navigator.showDialog(7, null, AppController.formatText((short) 329, selected.title), this);
			return;
		}
	}

	/**
	 * Builds the rows for the current mode from scratch, then the soft-key labels and menu;
	 * selectedIndex starts at -1.
	 */
	public void onReset() {
		selectedIndex = -1;
		switch (mode) {
		case MEMBERS:
			setTitle(Component.truncate(hintFont, screenWidth, AppController.formatText((short) 756, selected.title)));
			listView = new SelectList(screenWidth, viewHeight, 4, this, 1, font);
			addItem(listView);
			listView.setHeader(AppController.getString((short) 330), font);
			rosterItems = AppController.getRosterItems(false);
			final int count = rosterItems.size();
			String[] labels = new String[count];
			for (int i = 0; i < count; ++i) {
				RosterItem item = (RosterItem) rosterItems.elementAt(i);
				labels[i] = item.getDisplayName();
				// Contacts of any other protocol get the service name appended, e.g. display name
				// Ann with serviceName Chat becomes "Ann (Chat)".
				if (!item.protocol.equals("quabedor")) {
					labels[i] = item.getDisplayName() + " (" + item.serviceName + ")";
				}
			}
			listView.setItems(labels);
			// Current members start checked; a member missing from the snapshot (indexOf -1) is
			// skipped.
			Vector items = selected.getItems();
			int itemCount = items.size();
			for (int i = 0; i < itemCount; ++i) {
				RosterItem item = (RosterItem) items.elementAt(i);
				int idx = rosterItems.indexOf(item);
				if (idx != -1) {
					listView.setChecked(idx, true);
				}
			}
			break;
		case GROUPS:
			loadGroups();
			break;
		}
		AppController[] options;
		int index;
		switch (mode) {
		case MEMBERS:
			setLeftLabel(AppController.getString((short) 60));
			setRightLabel(AppController.getString((short) 14));
			break;
		case GROUPS:
			// With no contacts, the GROUPS screen gets no menu and no left label, only the right
			// one.
			if (hasContacts) {
				index = 0;
				options = new AppController[3];
				options[index++] = new AppController(2, AppController.getString((short) 420), null, hasContacts, false);
				options[index++] = new AppController(false, false);
				options[index++] = new AppController(3, AppController.getString((short) 22), null, hasContacts, true);
				setMenu(options);
				setLeftLabel(AppController.getString((short) 55));
			}
			setRightLabel(AppController.getString((short) 6));
			break;
		}
		// createMenu runs again because onSelect and onBack may have changed mode since init.
		createMenu();
	}

	/**
	 * Insertion-sorts the RosterGroup pages with compareGroups, then adds one row per shown group
	 * and records it in visibleItems.
	 */
	private void loadGroups() {
		setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 252)));
		Vector pages = AppController.getPages();
		Vector emptyGroups = new Vector();
		visibleItems = new Vector(pages.size());
		if (pages.size() > 0) {
			Vector groups = new Vector(pages.size());
			for (int i = 0; i < pages.size(); ++i) {
				Page page = (Page) pages.elementAt(i);
				if (page instanceof RosterGroup) {
					RosterGroup group = (RosterGroup) page;
					if (groups.size() != 0) {
						// binary search for the sorted insert position
						int startIndex = 0;
						int endIndex = groups.size() - 1;
						// A result above 0 moves right, anything else left, so a group that
						// compares equal lands before the existing one. E.g. inserting B into [A,
						// C]: middle 0 gives start 1, middle 1 gives end 0, and B goes in at 1.
						while (startIndex <= endIndex) {
							int middle = (startIndex + endIndex) / 2;
							int result = group.compareGroups((RosterGroup) groups.elementAt(middle));
							if (result > 0) {
								startIndex = middle + 1;
							} else {
								endIndex = middle - 1;
							}
						}
						groups.insertElementAt(group, startIndex);
					} else {
						groups.addElement(group);
					}
				}
			}
			for (int i = 0; i < groups.size(); ++i) {
				RosterGroup group = (RosterGroup) groups.elementAt(i);
				int itemCount = group.getItemCount();
				// A non-system group with no members gets no row, and after the loop it is removed
				// from the pages.
				if (!group.isSystemGroup() && itemCount == 0) {
					emptyGroups.addElement(group);
				} else {
					final StringBuffer buffer = new StringBuffer(100);
					Image icon;
					// Network groups take icon and label from the service named by the title; the
					// others show the title with the all or groupchat icon.
					if (!group.isNetworkGroup()) {
						if (group.isSystemGroup()) {
							icon = allGroupIcon;
						} else {
							icon = groupChatIcon;
						}
						buffer.append(group.title);
					} else {
						icon = Emoticons.serviceIcon(group.title);
						buffer.append(Emoticons.serviceDisplayName(group.title));
					}
					// Label ends with online/total, e.g. "Friends (2/5)" for 2 online of 5
					// members.
					buffer.append(" (");
					buffer.append(group.countOnlineItems());
					buffer.append("/");
					buffer.append(itemCount);
					buffer.append(")");

					addItem(new OptionItem(0, 0x14, 0x01, 0, 2, 2, this, font, icon,
							null, null, buffer.toString()
							));
					
					
					visibleItems.addElement(group);
				}
			}
		}
		// hasContacts is refreshed on every load, so onReset's menu check sees the current roster.
		hasContacts = AppController.getAllRosterItems().length > 0;
		if (emptyGroups.size() != 0) {
			for (int i = 0; i < emptyGroups.size(); ++i) {
				AppController.getPages().removeElement(emptyGroups.elementAt(i));
			}
		}
	}

	/**
	 * In MEMBERS mode with at least one row checked, shows message 863 if pendingAction is 12,
	 * else 862, then makes the group's members match the checked rows and saves only the contacts
	 * that changed. With nothing checked, shows 266, sets pendingAction 2 and stays in the picker.
	 */
	public void onBack() {
		switch (mode) {
		case MEMBERS:
			boolean hasChanged = listView.countChecked() > 0;
			if (hasChanged) {
				if (pendingAction != 12) {
					navigator.showDialog(3, null, AppController.getString((short) 862), this);
				}
				else
					navigator.showDialog(3, null, AppController.getString((short) 863), this);
				
				Vector members = this.selected.getItems();
				Vector checked = new Vector(listView.countChecked());
				boolean[] checkedFlags = listView.getChecked();
				for (int i = 0; i < checkedFlags.length; ++i) {
					if (checkedFlags[i]) {
						checked.addElement(rosterItems.elementAt(i));
					}
				}
				int i = 0;
				Vector changes = new Vector(members.size());
				// unchecked members leave the group and the member list shrinks, so the index only advances for kept members
				while (i < members.size()) {
					RosterItem item = (RosterItem) members.elementAt(i);
					if (checked.indexOf(item) == -1) {
						int count = 0;
						// A contact in two or more groups keeps every title but this group's, e.g.
						// {Work, Friends} leaving Friends becomes {Work}; a contact in one group
						// is left with null groups.
						if (item.groups.length >= 2) {
							String[] groups = new String[item.groups.length - 1];
							for (int j = 0; j < item.groups.length; ++j) {
								if (!item.groups[j].equals(this.selected.title)) {
									groups[count++] = item.groups[j];
								}
							}
							item.groups = groups;
						} else {
							item.groups = null;
						}
						this.selected.removeItem(item);
						changes.addElement(item);
					} else {
						++i;
					}
				}
				int length = checked.size();
				for (i = 0; i < length; ++i) {
					RosterItem item = (RosterItem) checked.elementAt(i);
					// Only contacts not yet members are added, with the title appended last, e.g.
					// {Work} becomes {Work, Friends} and null becomes {Friends}.
					if (members.indexOf(item) == -1) {
						String[] groups;
						if (item.groups != null) {
							groups = new String[item.groups.length + 1];
							System.arraycopy(item.groups, 0, groups, 0, item.groups.length);
						} else {
							groups = new String[1];
						}
						groups[groups.length - 1] = this.selected.title;
						item.groups = groups;
						this.selected.addItem(item);
						changes.addElement(item);
					}
				}
				// Nothing is saved when the checked rows already match the members.
				if ((length = changes.size()) > 0) {
					String[] identifiers = new String[length];
					String[] names = new String[length];
					String[][] groups = new String[length][];
					for (i = 0; i < length; ++i) {
						RosterItem item = (RosterItem) changes.elementAt(i);
						identifiers[i] = item.jid;
						names[i] = item.getName();
						groups[i] = item.groups;
					}
					navigator.save(identifiers, names, groups);
				}
			} else {
				pendingAction = 2;
				navigator.showDialog(3, null, AppController.getString((short) 266), this);
			}
			// Only a change returns to the group list; otherwise the picker stays open.
			if (hasChanged) {
				mode = GROUPS;
				refreshScreen();
			}
			break;
		}
	}

	/**
	 * For a pending DELETE, saves every member with this title dropped from the groups sent,
	 * removes the group from the pages and sets the current room again; a member with one group is
	 * saved with null groups. Other actions only refresh. pendingAction is reset afterwards in
	 * both cases.
	 */
	public void onFocusChanged(int dialogMode) {
		navigator.refreshScreen();
		switch (pendingAction) {
		case DELETE:
			Vector items = selected.getItems();
			final int length = items.size();
			String[] identifiers = new String[length];
			String[] names = new String[length];
			String[][] groups = new String[length][];
			for (int i = 0, count, g; i < length; ++i) {
				RosterItem item = (RosterItem) items.elementAt(i);
				identifiers[i] = item.jid;
				names[i] = item.getName();
				if (item.groups.length >= 2) {
					count = 0;
					groups[i] = new String[item.groups.length - 1];
					for (g = 0; g < item.groups.length; ++g) {
						if (!item.groups[g].equals(selected.title)) {
							groups[i][count++] = item.groups[g];
						}
					}
				} else {
					item.groups = null;
				}
			}
			navigator.showDialog(3, null, AppController.getString((short) 859), this);
			navigator.save(identifiers, names, groups);
			AppController.getPages().removeElement(selected);
			AppController.setCurrentRoom(AppController.getCurrentRoom());
			refreshScreen();
			break;
		default:
			refreshScreen();
			break;
		}
		pendingAction = -1;
	}

	/**
	 * Takes text from the forms of command 2 and RENAME; blank text shows message 857 for both.
	 * For any text, null included, pendingAction is reset and the navigator refreshed.
	 */
	public void onText(String text) {
		String value;
		if (text != null) {
			if (text.trim().compareTo("") == 0) {
				switch (pendingAction) {
				case 2:
				case RENAME:
					navigator.showDialog(3, null, AppController.getString((short) 857), this);
					break;
				}
			} else {
				value = text.trim();
				switch (pendingAction) {
				case 2:
					// A name equal to string 328 ignoring case, or one an existing room already
					// has, is refused; otherwise the new group goes just before the last page and
					// opens with openGroup(1, ...).
					if (!value.toLowerCase().equals(AppController.getString((short) 328).toLowerCase())) {
					if (AppController.findRoom(value) == null) {
						RosterGroup group = new RosterGroup(value);
						AppController.getPages().insertElementAt(group, AppController.getPages().size() - 1);
						navigator.openGroup(1, group);
					} else {
						navigator.showDialog(3, null, AppController.getString((short) 332), this);
					}
				} else {
					navigator.showDialog(3, null, AppController.getString((short) 333), this);
				}
				break;
				case RENAME:
					// The title changes first; then the first old title in each member's groups is
					// replaced in place, and all members are saved.
					String oldTitle = selected.title;
					selected.title = value;
					Vector items = selected.getItems();
					final int length = items.size();
					String[] identifiers = new String[length];
					String[] names = new String[length];
					String[][] groups = new String[length][];
					for (int i = 0, g; i < length; ++i) {
						RosterItem item = (RosterItem) items.elementAt(i);
						identifiers[i] = item.jid;
						names[i] = item.getName();
						for (g = 0; g < item.groups.length; ++g) {
							if (item.groups[g].equals(oldTitle)) {
								item.groups[g] = value;
								break;
							}
						}
						groups[i] = item.groups;
					}
					navigator.save(identifiers, names, groups);
					navigator.showDialog(3, null, AppController.getString((short) 860), this);
					refreshScreen();
					break;
				}
			}
		}
		pendingAction = -1;
		navigator.refresh();
	}
}
