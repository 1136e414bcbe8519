/*
 * Drives the chat-room screens, with one instance switching between forms by its mode. The forms
 * cover browsing or searching the room directory, paging through results ten at a time, naming a
 * room, setting or entering a room password, and listing the rooms held by
 * AppController.getRooms(). Every change of mode is followed by resetAndRedraw so the items built
 * in onReset match the new mode. Requests show a wait dialog and register this screen as the
 * controller's listener. Their replies come back through onEvent, which picks the next mode or
 * opens the room.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChatRoomScreen extends BaseScreen implements ResultListener, ValueListener {
   // screen state; 6 and 7 show a page of room search results
   private int mode;
   /**
    * Built only in modes 6 and 7, but it keeps pointing at the old list after the mode changes.
    */
   private SelectList list;
   /**
    * Current page of ContactEntry results, in the same order as the rows of list.
    */
   private Vector roomList = null;
   private OptionItem hideEmptyBox;
   private InputField filterField;
   private InputField nameField;
   private InputField passwordField;
   private InputField confirmField;
   private boolean hasMore;
   /**
    * Index of the first room of the page last requested; shownOffset is that of the page on
    * screen.
    */
   private int offset;
   private int shownOffset;
   /**
    * Room count the directory reports for the whole query, used for the header and hasMore.
    */
   private int total;
   private ContactEntry selectedRoom = null;
   // mode to return to from the password prompt (mode 8)
   private static int previousMode;
   /**
    * Rooms shown in mode 9, index for index with the option rows; it stays null when there are
    * none.
    */
   private Vector roomItems = null;
   /**
    * Must be set before the static block at the end, which derives roomIcon from it; static
    * initializers run in textual order.
    */
   private static Image joinedIcon = Emoticons.loadIcon("chatroomjoined");
   private static Image roomIcon;
   private static Image lockIcon;
   private static Image lockedIcon;

  public void onChange( XmlElement element) {
    System.out.println( "------------------------------------------------------------------------");
    System.out.println( "| ChatRoomScreen -> Block no interpretado !!! FALTA IMPLEMENTACION ??? |");
    System.out.println( "------------------------------------------------------------------------");
    
  }

  /**
   * The mode picks the first form onReset builds. interactive is cleared again only in mode 9 when
   * there are no rooms.
   */
  public ChatRoomScreen( int mode) {
    this.mode = mode;
    interactive = true;
  }

  /**
   * Page size 10 here must match the 10 given to parseRoomList in onEvent.
   */
  private void requestRoomPage( String filter, int offset, boolean hideEmpty) {
    navigator.showDialog( 1, null, null, AppController.getString( (short) 205), this);
    AppController.getInstance().setListener( this);
    AppController.getInstance().fetchRoomPage( filter, 10, offset, hideEmpty);
  }

  /**
   * setJoiningRoom stores the entry so onEvent can fetch it back from AppController once the join
   * succeeds; in mode 8 the typed password is put in the entry with setStatus before this call.
   */
  private void joinRoom(ContactEntry contact) {
    navigator.showDialog( 1, null, null, AppController.formatText( (short) 177, contact.name), this);
    AppController.setJoiningRoom(contact);
    QuabedorClient.startPings();
    AppController.getInstance().setListener( this); // the directory's answer comes here
    AppController.getInstance().enterRoom(contact.name);
  }

  public void onSizeChanged( int state) {
    navigator.refreshScreen();
  }

  public boolean handleKey( int key, int action) {
    return false;
  }

  public void paintOverlay( Graphics g) {
  }

  /**
   * Checks the mode as well as null, because list still holds an old result page after the screen
   * returns to a form.
   */
  protected int getLeftMargin() {
    return (null != list && (7 == mode || 6 == mode)) ? list.getLeftMargin() : 0;
  }

  protected int getTopMargin() {
    return (null != list && (7 == mode || 6 == mode)) ? list.getTopMargin() : 0;
  }

  /**
   * Moves the selection back to the first row and scrolls it into view.
   */
  public void onFocusChanged( int itemIndex) {
    navigator.refreshScreen();
    if (null != list) {
      list.setSelected( 0);
      list.ensureSelectedVisible();
    }
  }

  /**
   * The pending join is cleared whatever dialog is reported. In list modes the listener is dropped
   * so this screen stops receiving replies.
   */
  public void onPositionChanged( int dialog) {
    navigator.refreshScreen();
    AppController.setJoiningRoom( null);
    switch (mode) {
    case 1:
    case 5:
    case 6:
    case 7:
      AppController.getInstance().setListener( null);
      return;

    case 2:
    case 3:
    case 4:
      switch (dialog) {
      case 1:
        AppController.getInstance().setListener( null);
        // Relies on selectedRoom, set when the name or password form was submitted.
        AppController.getInstance().removeRoom( selectedRoom.name);
        return;
      default:
        return;
      }
    default:
    }
  }

  /**
   * Steps back one level: result pages return to the form they came from (6 to 1, 7 to 5); mode 4
   * also removes the room it was setting up.
   */
  public void onSelect() {
    switch (mode) {
    case 1:
    case 2:
    case 3:
    case 5:
      navigator.goBack();
      return;

    case 4:
      AppController.getInstance().setListener( null);
      AppController.getInstance().removeRoom( selectedRoom.name);
      navigator.goBack();
      return;

    case 6:
      mode = 1;
      resetAndRedraw();
      return;

    case 7:
      mode = 5;
      resetAndRedraw();
      return;

    case 8:
      // Returns to the mode that opened the prompt. A stored 8 has no form to go back to, so the
      // screen is left instead.
      if (8 != previousMode) {
        mode = previousMode;
        resetAndRedraw();
      } else {
        navigator.goBack();
      }
      return;

    case 9:
      navigator.goBack();
      return;

    default:
      return;
    }
  }

  /**
   * Event type 3 is dispatched on the request kind AppController reads from the stanza; type 4
   * shows the error the reply carries.
   */
  public void onEvent( IqStanza iq, int eventType) {
    int requestKind = AppController.getRequestKind( iq);
    switch (eventType) {
    case 3:
      switch (requestKind) {
      case 0:
        Vector rooms = AppController.parseRoomList( iq, 10);
        // A page with rooms replaces the shown one. Searches (mode 5 or 7) go to 7 and every other
        // mode to 6, so onSelect later returns to the matching form.
        if (0 < rooms.size()) {
          roomList = rooms;
          shownOffset = offset;
          total = AppController.getTotalCount( iq);
          if (5 != mode && 7 != mode) {
            mode = 6;
          } else {
            mode = 7;
          }
          // resetAndRedraw rebuilds the items for the new mode; refreshScreen then draws them.
          resetAndRedraw();
          navigator.refreshScreen();
        } else {
          offset = shownOffset; // no rooms on that page: the page shown stays, with its place
          navigator.showError( AppController.getString( (short) 194), false, false);
        }
        return;

      case 1:
        // In mode 2 the room's status text is sent as its password; from any other mode the
        // password form (mode 4) is opened instead.
        if (2 == mode) {
          AppController.getInstance().setRoomPassword( selectedRoom.name, selectedRoom.getStatusText());
          return;
        }
        mode = 4;
        resetAndRedraw();
        navigator.refreshScreen();
        return;

      case 2:
        ContactEntry joined = AppController.getJoiningRoom();
        // The prompt is closed through onSelect so the list it came from sits under the room.
        if (8 == mode) {
          onSelect(); // the password prompt is done: the list it came from is under the room
        } else if (2 == mode || 4 == mode) {
          navigator.closeScreen(); // the creation form is done: Back from the room goes past it
        }
        navigator.showContact( joined);
        // statusSet marks a room as needing a password: list rows show it checked and openRoom
        // asks for the password before joining it again.
        if (4 == mode) {
          joined.statusSet = true;
        }
        AppController.addRoom( joined);
        // Once enabled, openRoom shows the room instead of joining it again.
        joined.enabled = true;
        navigator.refreshScreen();
        return;

      default:
        System.out.println( "---------------------------------------------------------------------");
        System.out.println( "| ChatRoomScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
        System.out.println( "---------------------------------------------------------------------");
        return;
      }

    case 4:
      String error = AppController.getErrorText( iq);
      if (null == error) {
        // Fallback message when the reply carries no error text.
        error = AppController.getString( (short) 296);
      }
      navigator.showError( error, true, false);
      return;

    default:
    }
  }

  /**
   * An enabled room is shown at once. A disabled one is joined directly, or first through the
   * password prompt (mode 8) when statusSet is true.
   */
  private void openRoom(ContactEntry room) {
    if (!room.enabled) {
      if (room.statusSet) {
        selectedRoom = room;
        previousMode = mode;
        mode = 8;
        resetAndRedraw();
      } else {
        joinRoom(room);
      }
    } else {
      navigator.showContact( room);
    }
  }

  public void onClear() {
    switch (mode) {
    case 6:
    case 7:
      // Row index maps straight into roomList because onReset builds the rows from it in order.
      ContactEntry room = (ContactEntry) roomList.elementAt(list.getSelected());
      selectedRoom = room;
      // the open room's tab is looked up in the chat screen
      ContactEntry contact = null != navigator.getChatScreen() ? (ContactEntry) navigator.getChatScreen().findByIdentifier( room.name) : null;
      // No open tab: join at once, or ask for the password first when the row is marked with
      // statusSet.
      if (null == contact) {
        if (!room.statusSet) {
          joinRoom(room);
        } else {
          previousMode = mode;
          mode = 8;
          resetAndRedraw();
        }
      } else {
        // An open tab that is disabled goes through openRoom, which decides between joining and
        // the password prompt.
        if (!contact.enabled) {
          openRoom( contact);
        } else {
          navigator.showContact( contact);
        }
      }
      return;

    case 9:
      if (null != roomItems) {
        openRoom((ContactEntry) roomItems.elementAt( getSelectedIndex())); // the selected row
      }
      break;
    }
  }

  /**
   * Menu commands: 1 opens the selected held room, 2 closes all rooms, and 3 and 4 move to the
   * previous or next result page.
   */
  public void onShow( AppController command) {
    switch (command.commandId) {
    case 1:
      if (null != roomItems) {
        openRoom((ContactEntry) roomItems.elementAt( getSelectedIndex())); // the selected row
      }
      return;

    case 2:
      ChatScreen chatScreen = navigator.getChatScreen();
      // Group chats are closed only when the chat screen holds conversations; the room list is
      // reloaded either way.
      if (null != chatScreen && 0 < chatScreen.getConversations().size()) {
        chatScreen.closeGroupChats();
      }
      AppController.closeRooms();
      AppController.getRooms().reload();
      navigator.goBack();
      return;

    case 3:
      String filter = "";
      if (7 == mode) {
        filter = filterField.getText();
      }
      // Steps back by the size of the shown page, clamped at 0: offset 5 with 10 rooms gives -5,
      // then 0.
      offset -= roomList.size();
      if (0 > offset) {
        offset = 0;
      }
      requestRoomPage( filter, offset, hideEmptyBox.isChecked());
      return;

    case 4:
      filter = "";
      if (7 == mode) {
        filter = filterField.getText();
      }
      // With offset 10 and 10 rooms the next request starts at 20.
      offset += roomList.size();
      requestRoomPage( filter, offset, hideEmptyBox.isChecked());
    }
  }

  /**
   * Submit action of each form; modes 1 and 5 break out of the switch and start the search again
   * at the first page.
   */
  public void onBack() {
    String filter = "";
    // Stays false in this method, so in modes 6 and 7 only the next-page branch runs, and only
    // when hasMore is true.
    boolean previous = false;
    switch (mode) {
    case 1:
      break;

    case 2:
    case 3:
      String roomName = nameField.getText().trim();
      // The name is trimmed first, so blanks alone count as empty; a non-empty name must also pass
      // Component.isValidJid before the entry is built and entered.
      if (0 == roomName.length()) {
        navigator.showError( AppController.getString( (short) 193), true, false);
      } else if (Component.isValidJid( roomName)) {
        selectedRoom = new ContactEntry();
        selectedRoom.name = roomName;
        ContactEntry contact = selectedRoom;
        navigator.showDialog( 1, null, null, AppController.formatText( (short) 175, contact.name), this);
        AppController.setJoiningRoom( contact);
        QuabedorClient.startPings();
        AppController.getInstance().setListener( this);
        AppController.getInstance().enterRoom(contact.name);
      } else {
        navigator.showError( AppController.getString( (short) 203), true, false);
      }
      return;

    case 4:
      String password = passwordField.getText();
      String confirmPassword = confirmField.getText();
      // Checked in order: empty password, empty confirmation, then mismatch; each failure selects
      // the field to fix and shows a dialog.
      if (0 == password.length()) {
        setSelectedItem( passwordField);
        String fieldName = AppController.getString( (short) 143);
        navigator.showDialog( 3, null, AppController.formatText( (short) 141, fieldName), this);
      } else if (0 == confirmPassword.length()) {
        setSelectedItem( confirmField);
        String fieldName = AppController.getString( (short) 145);
        navigator.showDialog( 3, null, AppController.formatText( (short) 141, fieldName), this);
      } else if (confirmPassword.equals( password)) {
        // The password is stored in the room's status and sent from there with setRoomPassword.
        selectedRoom.setStatus( password);
        navigator.showDialog( 1, null, null, AppController.formatText( (short) 170, selectedRoom.name), this);
        AppController.getInstance().setRoomPassword( selectedRoom.name, selectedRoom.getStatusText());
      } else {
        setSelectedItem( passwordField);
        navigator.showDialog( 3, null, AppController.getString( (short) 144), this);
      }
      return;

    case 5:
      filter = filterField.getText();
      break;

    case 7:
      // Falls through to mode 6 with the search text; filterField still points at the field built
      // in mode 5, because the result modes never replace it.
      filter = filterField.getText();

    case 6:
      if (previous || hasMore) {
        if (previous) {
          offset -= roomList.size();
          if (0 > offset) {
            offset = 0;
          }
        } else {
          offset += roomList.size();
        }
        requestRoomPage( filter, offset, hideEmptyBox.isChecked());
      }
      return;

    case 8:
      password = passwordField.getText();
      if (0 == password.length()) {
        setSelectedItem( passwordField);
        String fieldName = AppController.getString( (short) 143);
        navigator.showDialog( 3, null, AppController.formatText( (short) 141, fieldName), this);
      } else {
        selectedRoom.setStatus( password);
        joinRoom(selectedRoom);
      }

      return;

    default:
      return;
    }

    // Only modes 1 and 5 reach here, so a new query always starts at the first page.
    offset = 0;
    requestRoomPage( filter, offset, hideEmptyBox.isChecked());
  }

  /**
   * Builds the items for the current mode, then sets its soft key labels and menus in a second
   * switch.
   */
  public void onReset() {
    // Clears any selection kept from the previous mode's items.
    selectedIndex = -1;
    switch (mode) {
    case 1:
      setHeading( Component.truncate( hintFont, screenWidth, AppController.getString( (short) 731)));
      addItem( new WrappedText( 0, 20, 2, 0, 2, 2, this, AppController.getString( (short) 187), font));
      hideEmptyBox = new OptionItem( 0, 20, 4, 0, 2, 2, this, font, 1, AppController.getString( (short) 183));
      addItem( hideEmptyBox);
      break;

    case 2:
    case 3:
      setHeading( Component.truncate( hintFont, screenWidth, AppController.getString( (short) 729)));
      String roomHelp;
      if (2 == mode) {
        roomHelp = AppController.getString( (short) 173);
      } else {
        roomHelp = AppController.getString( (short) 172);
      }
      addItem( new WrappedText( 0, 20, 2, 0, 2, 2, this, roomHelp, font));
      nameField = new InputField( 0, 20, 8, 0, 2, 2, this, font, 524288, 50, AppController.getString( (short) 174), hintFont);
      addItem( nameField);
      break;

    case 4:
      setHeading( Component.truncate( hintFont, screenWidth, AppController.getString( (short) 729)));
      addItem( new WrappedText( 0, 20, 2, 0, 2, 2, this, AppController.getString( (short) 171), font));
      passwordField = new InputField( 0, 20, 4, 0, 2, 2, this, font, 65536, 25, AppController.getString( (short) 143), hintFont);
      addItem( passwordField);
      confirmField = new InputField( 0, 20, 2, 0, 2, 2, this, font, 65536, 25, AppController.getString( (short) 145), hintFont);
      addItem( confirmField);
      break;

    case 5:
      setHeading( Component.truncate( hintFont, screenWidth, AppController.getString( (short) 732)));
      addItem( new WrappedText( 0, 20, 2, 0, 2, 2, this, AppController.getString( (short) 207), font));
      filterField = new InputField( 0, 20, 8, 0, 2, 2, this, font, 524288, 50, AppController.getString( (short) 208), hintFont);
      addItem( filterField);
      hideEmptyBox = new OptionItem( 0, 20, 4, 0, 2, 2, this, font, 1, AppController.getString( (short) 183));
      addItem( hideEmptyBox);
      break;

    case 6:
    case 7:
      setHeading( Component.truncate( hintFont, screenWidth, AppController.getString( (short) 733)));
      list = new SelectList( screenWidth, screenHeight, 4, this, joinedIcon, lockIcon, true, font);
      addItem( list);
      // The header shows first, last and total: offset 10 with 10 rooms out of 25 gives "11", "20"
      // and "25".
      String[] parameters = {Integer.toString( offset + 1), Integer.toString( offset + roomList.size()),
          Integer.toString( total)};
      list.setHeader( AppController.formatStrings( (short) 206, parameters), font);
      String[] items = new String[roomList.size()];
      for (int i = 0; i < items.length; i++) {
        ContactEntry room = (ContactEntry) roomList.elementAt( i);
        // Each row shows the name followed by getPriority and getCount in parentheses.
        items[i] = room.name + " (" + room.getPriority() + "/" + room.getCount() + ")";
      }
      list.setItems( items);
      for (int i = 0; i < roomList.size(); i++) {
        // The checked mark follows statusSet, the flag that makes joining ask for a password.
        list.setChecked( i, ((ContactEntry) roomList.elementAt( i)).statusSet);
      }
      list.setReadOnly( true);
      // With offset 10, 10 rooms and total 25, 20 < 25 so hasMore is true; with 20 and 5 rooms it
      // is false.
      hasMore = offset + roomList.size() < total;
      break;

    case 8:
      setHeading( Component.truncate( hintFont, screenWidth, AppController.getString( (short) 730)));
      addItem( new WrappedText( 0, 20, 2, 0, 2, 2, this, AppController.getString( (short) 178), font));
      passwordField = new InputField( 0, 20, 8, 0, 2, 2, this, font, 65536, 25, AppController.getString( (short) 143), hintFont);
      addItem( passwordField);
      break;

    case 9:
      setHeading( Component.truncate( hintFont, screenWidth, AppController.getString( (short) 428)));
      // Items that are not ContactEntry are skipped; the first pass only counts rooms to size
      // roomItems.
      Vector originalList = AppController.getRooms().getItems();
      if (null != originalList && 0 < originalList.size()) {
        int roomCount = 0;
        for (int i = 0; i < originalList.size(); i++) {
          if (originalList.elementAt( i) instanceof ContactEntry) {
            roomCount++;
          }
        }
        if (0 != roomCount) {
          roomItems = new Vector( roomCount);
          for (int i = 0; i < originalList.size(); i++) {
            Object item = originalList.elementAt( i);
            if (item instanceof ContactEntry) {
              roomItems.addElement( item);
              // Disabled rooms use the prepared variants of the icons, enabled ones the plain
              // icons.
              OptionItem component = new OptionItem( 0, 20, 1, 0, 2, 2, this, font, !((ContactEntry) item).enabled ? roomIcon : joinedIcon, !((ContactEntry) item).enabled ? lockedIcon : lockIcon, null, ((ContactEntry) item).name);
              component.setChecked( ((ContactEntry) item).statusSet);
              component.setReadOnly( true);
              addItem( component);
            }
          }
        }
      }
      // With no rooms the screen turns non-interactive and shows only a centred message.
      if (null == roomItems) {
        interactive = false;
        addItem( new WrappedText( getScreenWidth() / 2, 65, font.getHeight() * 2, 0, 2, 2, this, AppController.getString( (short) 833), font));
      }
      break;
    }
    switch (mode) {
    case 1:
    case 5:
      setLeftLabel( AppController.getString( (short) 71));
      setRightLabel( AppController.getString( (short) 14));
      return;

    case 2:
    case 3:
      setLeftLabel( AppController.getString( (short) 26));
      setRightLabel( AppController.getString( (short) 14));
      break;

    case 4:
    case 8:
      setLeftLabel( AppController.getString( (short) 60));
      setRightLabel( AppController.getString( (short) 14));
      return;

    case 6:
    case 7:
      if (false && hasMore) {
        AppController[] cmdItems = new AppController[2];
        cmdItems[0] = new AppController( 3, "@#Previous...", null, true, false);
        cmdItems[0 + 1] = new AppController( 4, AppController.getString( (short) 56), null, true, false);
        setMenu( cmdItems);
        setLeftLabel( AppController.getString( (short) 55));
      } else if (true) {
        // The left key offers the next page only when hasMore is true.
        if (hasMore) {
          setLeftLabel( AppController.getString( (short) 56));
        }
      } else {
        setLeftLabel( "@#Previous...");
      }
      setRightLabel( AppController.getString( (short) 6));
      return;

    case 9:
      if (null != roomItems) {
        // Command ids 1 and 2 are the ones onShow handles for opening the selected room and
        // closing all rooms.
        AppController[] cmdItems = new AppController[2];
        cmdItems[0] = new AppController( 1, AppController.getString( (short) 832), null, true, false);
        cmdItems[0 + 1] = new AppController( 2, AppController.getString( (short) 831), null, true, false);
        setMenu( cmdItems);
        setLeftLabel( AppController.getString( (short) 55));
      } else {
        setLeftLabel( null);
      }
      setRightLabel( AppController.getString( (short) 6));
    }
  }

  static {
    roomIcon = Component.prepareIcon( joinedIcon);
    lockIcon = Emoticons.loadIcon("lock");
    lockedIcon = Component.prepareIcon( lockIcon);
  }
}
