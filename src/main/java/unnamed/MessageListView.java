/*
 * Shows a scrollable list of message records, each drawn as a fixed-height row with a read or
 * unread icon, an optional type overlay, a title and, for most types, a date and time line. The
 * constructor derives the row height from the header icon and fonts, and setMessages and relayout
 * turn the item count into contentHeight. scrollY is zero or negative and shifts every row up.
 * paint and isIndexVisible read it, while handleKey and selectMessage move selectedIndex and clamp
 * scrollY so the view stays inside the content. Pressing fire hands the selected record to the
 * parent screen.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageListView extends Component {

	private Vector items;
	private Image readIcon, messageIcon, newIcon, buzzIcon, authIcon, fileIcon,
			voicemailIcon;
	private Font titleFont, subtitleFont, readFont;
	/**
	 * selectedIndex starts at -1, meaning nothing chosen yet; the getter and handleKey treat that
	 * as row 0.
	 */
	private int topLineHeight, rowHeight, selectedIndex = -1, mode,
			titleOffset, subtitleOffset;

	public MessageListView(int listWidth, int listHeight, BaseScreen parent, final int mode) {
		super(0, 20, 0, 0, 0, 0, parent);
		width = listWidth;
		preferredWidth = width;
		initialize();
		height = listHeight;
		this.mode = mode;
		Image header = Emoticons.loadIcon("message");

		readFont = Emoticons.fontForSize(Emoticons.getChatFontSize());
		titleFont = Emoticons.boldFontForSize(Emoticons.getChatFontSize());
		subtitleFont = Emoticons.fontForSize(Emoticons.getChatFontSize());
		titleOffset = Emoticons.baselineOf(titleFont);
		subtitleOffset = Emoticons.baselineOf(subtitleFont);
		// The top line fits the header icon plus 4, or the bold title font plus 4 if that is
		// taller. Example: icon 16 gives 20; with font 18 it stays 20; a subtitle font of 14 then
		// gives rowHeight 20 + 4 + 14 = 38.
		if (header != null)
			topLineHeight = header.getHeight() + 4;
		if (topLineHeight < titleFont.getHeight())
			topLineHeight = titleFont.getHeight() + 4;
		rowHeight = topLineHeight + 4 + subtitleFont.getHeight();
	}

	public int getViewHeight() {
		return height;
	}

	public boolean isFocusable() {
		return false;
	}

	/**
	 * Sets the flag on the row object and in the store keyed by type and id, then repaints so the
	 * row switches to the read icon and font.
	 */
	private void markRead(AppController msg) {
		msg.read = true;
		AppController.setRead(msg.type, msg.id, true);
		refresh();
	}
	
	/**
	 * A row counts as visible only if it lies wholly inside the view. Example: rowHeight 30,
	 * height 90, scrollY -60: row 2 starts at 0 and is visible; row 5 spans 90 to 120 and is not.
	 */
	private boolean isIndexVisible(int index) {
		int indexY = scrollY + index * rowHeight;
		return (indexY >= 0 && indexY + rowHeight <= height);
	}
	
	public int getSelectedIndex() {
		if (selectedIndex == -1)
			selectedIndex = 0;
		return selectedIndex;
	}

	/**
	 * An empty or null list zeroes contentHeight but keeps the old selection and scroll; a
	 * non-empty one resets both to the top.
	 */
	public void setMessages(Vector messages) {
		items = messages;
		contentHeight = 0;
		if (items != null && items.size() > 0) {
			contentHeight = items.size() * rowHeight;
			selectedIndex = 0;
			scrollY = 0;
		}
		refresh();
	}

	public void paint(Graphics g) {
		if (items != null && items.size() > 0) {
			// cellY advances by rowHeight for every row, so rows outside the view still move the
			// position even though they are not drawn.
			int cellY = y + scrollY + offsetY;
			for (int i = 0; i < items.size(); i++) {
				// Only rows overlapping the band from y to y + height are drawn.
				if (cellY + rowHeight > y && cellY < y + height) {
					AppController msg = (AppController) items.elementAt(i);
					Font f = titleFont;
					int xOffset = 4;

					if (i == selectedIndex) {
						g.setColor(0x6699CC);
						g.fillRect(x + 1, cellY + 1, width - 2, rowHeight - 2);
					}
					Image icon;
					if (!msg.read) {
						// Icons are loaded on first use and kept in fields; a failed load returns
						// null and is tried again on the next paint.
						if (messageIcon == null)
							messageIcon = Emoticons
									.loadIcon("message");
						icon = messageIcon;
					} else {
						if (readIcon == null)
							readIcon = Emoticons
									.loadIcon("readmessage");
						icon = readIcon;
					}
					// small overlay icon depending on the message type
					Image extraIcon = null;
					switch (msg.type) {
					case 3:
						if (buzzIcon == null)
							buzzIcon = Emoticons
									.loadIcon("notificationbuzz");
						extraIcon = buzzIcon;
						break;
					case 5:
						if (authIcon == null)
							authIcon = Emoticons
									.loadIcon("notificationauth");
						extraIcon = authIcon;
						break;
					case 6:
						if (fileIcon == null)
							fileIcon = Emoticons
									.loadIcon("notificationfile");
						extraIcon = fileIcon;
						break;
					case 7:
						if (voicemailIcon == null)
							voicemailIcon = Emoticons
									.loadIcon("notificationvoicemail");
						extraIcon = voicemailIcon;
						break;
					}
					if (icon != null) {
						g.drawImage(icon, x + 2,
								cellY + (rowHeight - icon.getHeight()) / 2,
								Graphics.TOP | Graphics.LEFT);
						xOffset = icon.getWidth() + 4;
						// The overlay is anchored by its bottom-right corner to the main icon's
						// bottom-right corner, so it covers the icon's lower right part.
						if (extraIcon != null)
							g
									.drawImage(extraIcon, x + 2
											+ icon.getWidth(), cellY
											+ (rowHeight - icon.getHeight()) / 2
											+ icon.getHeight(),
											Graphics.BOTTOM | Graphics.RIGHT);
					}
					if (!msg.read) {
						if (newIcon == null)
							newIcon = Emoticons.loadIcon("new");
						// The new marker is drawn over the main icon at the same position, only
						// for unread rows.
						g.drawImage(newIcon, x + 2, cellY
								+ (rowHeight - icon.getHeight()) / 2,
								Graphics.TOP | Graphics.LEFT);
					}
					if (i != selectedIndex)
						g.setColor(0x000000);
					else
						g.setColor(0xFFFFFF);
					if (msg.read)
						f = readFont;
					g.setFont(f);
					String name = msg.title;
					g.drawString(Component.truncate(f, width - xOffset, name), x
							+ 2 + xOffset, cellY + titleOffset + 2,
							Graphics.LEFT | Graphics.BASELINE);
					g.setFont(subtitleFont);
					// The subtitle baseline sits below the top line, measured from the row top.
					int subtitleY = topLineHeight + subtitleOffset + 1;
					// Type 5 rows show only the title line.
					if (msg.type != 5) {
						String info = new StringBuffer().append(msg.date).append(
								" ").append(msg.time).toString();
						g.drawString(Component.truncate(subtitleFont, width - xOffset, info),
								x + 2 + xOffset, cellY + subtitleY,
								Graphics.LEFT | Graphics.BASELINE);
					}
				}
				cellY += rowHeight;
			}
		}
	}
	
	/**
	 * Matches on id, sender and time. If found but off screen, scrolls by the index distance,
	 * capped by the content left in that direction. If not found, selectedIndex becomes -1.
	 */
	public synchronized void selectMessage(AppController msg) {
		if (items != null) {
			int newIndex = -1;
			for (int i=0; i < items.size(); i++) {
				AppController other = (AppController) items.elementAt(i);
				if (other.id == msg.id && other.sender.compareTo(msg.sender) == 0 && 
						other.time.compareTo(msg.time) == 0) {
					newIndex = i;
					break;
				}
			}
			int oldIndex = selectedIndex;
			if (newIndex != -1 && !isIndexVisible(newIndex)) {
				if (newIndex > oldIndex) {
					int yOffset = rowHeight * (newIndex - oldIndex);
					int yMaxOffset = contentHeight - (-scrollY + height);
					if (yOffset > yMaxOffset)
						yOffset = yMaxOffset;
					scrollY -= yOffset;
				} else if (newIndex < oldIndex) {
					int yOffset = rowHeight * (oldIndex - newIndex);
					int yMaxOffset = - scrollY;
					if (yOffset > yMaxOffset)
						yOffset = yMaxOffset;
					scrollY += yOffset;
				}					
			}
			selectedIndex = newIndex;
		}
	}

	/**
	 * Returns true when the key moved the selection; returns false when fire opened another screen
	 * or the key was not used. The numeric keys 8, 2 and 5 are excluded, so their game actions do
	 * nothing here.
	 */
	public boolean handleKey(int keyCode, int gameAction) {
		int yOffset;
		if (selectedIndex == -1)
			selectedIndex = 0;
		if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
			yOffset = rowHeight;
			int index = selectedIndex+1;
			// past the last entry: wrap to the top
			if (index >= items.size()) {
				scrollY = 0;
				selectedIndex = 0;
				return true;
			}
			selectedIndex++;
			if (!isIndexVisible(index)) {
				// yMaxOffset is the content left below the view. Example: 10 rows of 30 give
				// contentHeight 300; with height 90 and scrollY -180 it is 300 - 270 = 30.
				int yMaxOffset = contentHeight - (-scrollY + height);
				if (yOffset > yMaxOffset)
					yOffset = yMaxOffset;
				scrollY -= yOffset;
				return true;
			}
		} else if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
			yOffset = rowHeight;
			int index = selectedIndex-1;
			if (index >= 0) {
				selectedIndex--;
				if (!isIndexVisible(index)) {
					int yMaxOffset = -scrollY;
					if (yOffset > yMaxOffset)
						yOffset = yMaxOffset;
					scrollY += yOffset;
					return true;
				}
			} else {
				// before the first entry: wrap to the bottom
				scrollY = height - contentHeight;
				if (scrollY > 0)
					scrollY = 0;
				selectedIndex = items.size()-1;
				return true;				
			}
		} else {
			if (gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && items != null && items.size() > 0) {
				AppController msg = (AppController) items.elementAt(selectedIndex);
				// A plain message opens a request form only in mode 5, built from the message's
				// contact id; in other modes fire does nothing.
				if (!msg.isNotification()) {
					boolean contactViewMode = (mode == 5);
					if (contactViewMode) {
						RosterItem ri = new RosterItem(msg.contactId, null, null, null, 8, null);
						screen.setTitle(AppController.getListTitle());
						screen.showRequestForm(1, ri, mode);
					}
				} else {
					switch (msg.type) {
					case 1:
						if (!msg.read)
							markRead(msg);
						screen.showMessageScreen(msg.type, msg, mode);
						return false;
					case 2:
						screen.showMessageScreen(msg.type, msg, mode);
						return false;
					case 3:
						if (msg.read) {
							screen.showMessageScreen(msg.type, msg, mode);
							return false;
						}
						// An unread type 3 record opens a dialog instead of the message screen and
						// is then marked read, so the next fire opens the message screen.
						RosterItem ri = AppController.getRosterItem(msg.contactId);
						String title = AppController.getTitleFor(3, msg.id);
						screen.showRequestDialog(msg.content, ri, title, screen);
						if (msg.requestId != null) // a buzz of the buzz service has no notice to acknowledge
							AppController.getInstance().acknowledge(msg.requestId);
						markRead(msg);
						return false;
					case 7:
						// Types 7 and 6 open the linked record in a media screen. Types not listed
						// here, such as 5, fall through and nothing happens.
						AppController voicemail = AppController.getLinkedFile(msg);
						if (!msg.read)
							markRead(msg);
						screen.showMediaScreen(14, voicemail, msg, mode);
						return false;
					case 6:
						AppController richmessage = AppController.getLinkedFile(msg);
						if (!msg.read)
							markRead(msg); // sets the row's read flag as well as the stored one
						screen.showMediaScreen(11, richmessage, msg, mode);
						return false;
					}
				}
			}
			return false;
		}
		return true;
	}
    protected int getListHeight() {
        return contentHeight;
    }
    /** The rows' height again, after entries were removed. */
    protected void relayout() {
        contentHeight = items == null ? 0 : items.size() * rowHeight;
        refresh();
    }
    protected void resetScroll() {
        scrollY = 0;
    }
}
