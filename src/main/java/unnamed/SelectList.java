/*
 * Scrollable list component that word-wraps each item into lines, optionally adds one hint line,
 * and draws a header, a per-row marker (check box, radio circle or image) and a highlight on the
 * selected row. setItems lays out rows and recreates the checked array, so it must run before
 * paint, handleKey or the check helpers use them. paint and the scrolling code find a row's top by
 * summing the heights of the rows above it. A row is rowHeight for its first line plus lineHeight
 * for each further line. scrollY shifts content upward as it grows more negative: handleKey moves
 * the selection and changes scrollY, and ensureSelectedVisible corrects scrollY.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectList extends Component {
	private boolean[] checked;
	private String[] hints;
	/**
	 * Marker styles are matched in paint, handleKey and the text-offset calculation; the image
	 * style also decides text indentation from the icon width.
	 */
	private final static int MARKER_BOX = 0x01;
	private final static int MARKER_RADIO = 0x02;
	private final static int MARKER_IMAGE = 0x03;
	/**
	 * Height of a row's first line including 4 px of spacing; with a 12 px font and three wrapped
	 * lines a row takes 16 + 2*12 = 40 px.
	 */
	private int rowHeight;
	private int lineHeight;
	private int markerStyle;
	private int textBaseline;
	private int markerSize;
	private Image icon;
	private Image checkedIcon;
	private boolean alternateImages = false;
	private boolean readOnly = false;
	private boolean indexedImages = false;
	/**
	 * rows[i] holds the wrapped lines of item i, with its hint line, if any, as the last element.
	 */
	private String[][] rows;
	private Image[] images;
	private int[] imageIndexes;
	private int headerHeight = 0;
	private String[] headerLines;

	private Font font;
	private Font headerFont;
	/**
	 * -1 means no selection yet; getSelected, handleKey and setItems turn it into 0.
	 */
	private int selected = -1;

	public void setHints(String[] hints) {
		this.hints = hints;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}

	public void setViewHeight(int viewHeight) {
		this.viewHeight = viewHeight;
	}

	public boolean isBusy() {
		return busy;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public boolean[] getChecked() {
		return checked;
	}

	// Checks if the row specified by index is visible.
	// If isSelectedRow, a row whose top lies above the view also counts as visible;
	// otherwise we return true only if the entire row is visible.
	private boolean isRowVisible(int index, boolean isSelectedRow) {
		// This local accumulates the top offset of the row, shadowing the field; for example, two
		// one-line rows of 16 px above index 2 give 32.
		int rowHeight = 0;
		if (index >= 0 && index < rows.length) {
			for (int i = 0; i < index; ++i) {
				rowHeight += this.rowHeight + (rows[i].length - 1)
						* this.lineHeight;
			}

			int rowBottom = this.rowHeight + (rows[index].length - 1)
					* this.lineHeight;
			rowBottom += 4 + this.lineHeight;
			int viewTop = scrollY + headerHeight;
			viewTop += rowHeight;
			if (viewTop < 0 && isSelectedRow) {
				return true;
			} else if (viewTop >= 0 && (viewTop + rowBottom) <= viewHeight) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both loops together visit every row in index order, so labels[i] is i, a space and the
	 * joined lines of row i; getSelected may also set an unset selection to 0.
	 */
	public synchronized String[] getRowLabels() {
		int i = 0;
		int pos = 0;
		int sel = getSelected();
		if (rows != null) {
			String[] labels = new String[rows.length];
			for (i = 0; i < sel + 1; ++i) {
				String text = Component.join(rows[i]);
				labels[pos] = i + " " + text;
				++pos;
			}
			for (i = sel + 1; i < rows.length; ++i) {
				String text = Component.join(rows[i]);
				labels[pos] = i + " " + text;
				++pos;
			}
			return labels;
		}
		return null;
	}

	// Sets the checked state for the specified item
	public void setChecked(int index, boolean checkedState) {
		if (checked != null) {
			// The index is not bounds-checked, so it must lie within the array created by the last
			// setItems.
			checked[index] = checkedState;
		}
	}

	// Sets the checked state for all items
	public void setAllChecked(boolean checkedState) {
		if (checked != null) {
			for (int i = 0; i < checked.length; ++i)
				checked[i] = checkedState;
		}
	}

	// Counts the number of checked items
	public int countChecked() {
		int count = 0;
		// checked stays null until setItems has run with items, so this must not be called
		// earlier.
		for (int i = 0; i < checked.length; ++i) {
			if (checked[i])
				++count;
		}
		return count;
	}

	// Returns the index of the first checked item, or -1 if none is checked
	public int findFirstChecked() {
		for (int i = 0; i < checked.length; ++i) {
			if (checked[i])
				return i;
		}
		return -1;
	}

	public int getSelected() {
		if (selected == -1) {
			selected = 0;
		}
		return selected;
	}

	public SelectList(int width, int height, int padding,
			BaseScreen baseContainer, Image icon, Image checkedIcon, boolean alternate,
			Font f) {
		// With alternate set, every row draws icon and checked rows draw checkedIcon on top of it,
		// instead of swapping one for the other.
		this(width, height, padding, baseContainer, icon, checkedIcon, f);
		this.alternateImages = alternate;
	}

	public SelectList(int width, int height, int padding,
			BaseScreen baseContainer, Image icon, Image[] images,
			int[] imageIndexes, Font f) {
		// In indexed mode each row draws icon and then images[imageIndexes[i]] over it when that
		// index is valid.
		this(width, height, padding, baseContainer, icon, null, false, f);
		this.images = images;
		this.imageIndexes = imageIndexes;
		indexedImages = true;
	}

	public SelectList(int width, int height, int padding,
			BaseScreen baseContainer, Image icon, Image checkedIcon, Font f) {
		this(width, height, padding, baseContainer, MARKER_IMAGE, f);
		this.icon = icon;
		this.checkedIcon = checkedIcon;
		// The first line's height follows the taller of the icon and the font, plus 4 px.
		if (this.icon != null) {
			if (this.icon.getHeight() > this.font.getHeight()) {
				rowHeight = icon.getHeight() + 4;
			} else {
				rowHeight = this.font.getHeight() + 4;
			}
		} else {
			rowHeight = this.font.getHeight() + 4;
		}
	}

	public SelectList(int width, int height, int padding,
			BaseScreen baseContainer, int markerStyle, Font f) {
		super(0, 20, 0, 0, 0, 0, baseContainer);
		this.padding = padding;
		this.width = width;
		this.preferredWidth = this.width;
		initialize();
		this.viewHeight = height;
		this.markerStyle = markerStyle;
		if (f != null) {
			font = f;
		} else {
			font = Emoticons.defaultFont;
		}
		textBaseline = Emoticons.baselineOf(font);

		rowHeight = this.font.getHeight() + 4;
		lineHeight = this.font.getHeight();
		// The marker is three quarters of the font height, rounded down to an even size: a 13 px
		// font gives 39/4 = 9, reduced to 8.
		markerSize = (this.font.getHeight() * 3) / 4;
		if (markerSize % 2 != 0) {
			markerSize--;
		}
	}

	public void setHeader(String aHeader, Font f) {
		if (f != null) {
			headerFont = f;
		} else {
			headerFont = Emoticons.defaultFont;
		}
		// Header lines get 4 px less than the list width; headerHeight is added here only when
		// rows were already laid out, because layoutRows adds it itself otherwise.
		this.headerLines = Component.wrapText(aHeader, headerFont, width - 4,
				width - 4, true);
		headerHeight = headerLines.length * headerFont.getHeight() + padding;
		if (contentHeight > 0) {
			contentHeight += headerHeight;
		}
	}

	private void layoutRows(String[] newItems, int textOffset, int width) {
		contentHeight = 0;
		// Text width is the list width minus x, a 4 px margin and the marker offset that setItems
		// computed.
		int textWidth = width - (x + 4 + textOffset);
		for (int i = 0; i < newItems.length; ++i) {
			String[] lines = Component.wrapText(newItems[i], font, textWidth,
					textWidth, true);
			String hint = null;
			// hints is indexed in parallel with the items, and only the first wrapped line of a
			// non-blank hint is kept.
			if (hints != null && hints[i] != null
					&& !hints[i].trim().equals("")) {
				String[] hintLines = Component.wrapText(hints[i], font, textWidth,
						textWidth, true);
				if (hintLines[0] != null)
					hint = hintLines[0];
			}
			if (hint != null) {
				String[] all = new String[lines.length + 1];
				for (int j = 0; j < lines.length; ++j) {
					all[j] = lines[j];
				}
				all[lines.length] = hint;
				rows[i] = all;
			} else {
				rows[i] = lines;
			}
			// Each row adds rowHeight plus lineHeight per extra line; 4 px are added after the
			// loop and the header height last.
			contentHeight += rowHeight + ((rows[i].length - 1) * lineHeight);
		}
		contentHeight += 4;
		if (headerLines != null) {
			contentHeight += headerHeight;
		}
	}

	public void paint(Graphics g) {
		if (rows != null && rows.length > 0) {
			int xPos = x + 2;
			// Drawing starts at the top edge shifted by scrollY and padding, so a negative scrollY
			// moves the content up.
			int yPos = y + scrollY + padding;
			if (headerLines != null) {
				g.setColor(0x000000);
				g.setFont(headerFont);
				for (int i = 0; i < headerLines.length; ++i) {
					if (yPos + headerFont.getHeight() > y
							&& yPos < y + viewHeight) {
						g.drawString(headerLines[i], x + 2, yPos + textBaseline, Graphics.BASELINE
								| Graphics.LEFT);
					}
					yPos += headerFont.getHeight();
				}
				yPos += 4;
			}
			for (int i = 0; i < rows.length; ++i) {
				int topExtra = rowHeight + ((rows[i].length - 1) * lineHeight);
				// Rows outside the view are not drawn, but the else branch still advances yPos by
				// the same amounts so later rows stay in place.
				if (yPos + topExtra > 0// not above the view
						&& yPos + topExtra > y
						&& yPos < y + viewHeight) {// not below the view
					if (i == selected) {

						// The highlight covers the whole row, including hint and wrapped lines,
						// minus 2 px.
						int selectedHeight = rowHeight
								+ ((rows[selected].length - 1) * lineHeight) - 2;

						g.setColor(0x6699cc);
						g.fillRect(x + 1, yPos + 1, width - 2, selectedHeight);
					}
					switch (markerStyle) {
					case MARKER_BOX:
						xPos = this.x + 2;
						// Markers are centred vertically within the first line's rowHeight, not
						// within the whole row.
						int boxYPos = yPos + (rowHeight - markerSize) / 2;
						boolean isChecked = checked[i];
						g.setColor(0x000000);
						g.drawRect(xPos, boxYPos, markerSize, markerSize);
						g.setColor(0xffffff);
						g.fillRect(xPos + 1, boxYPos + 1, markerSize - 1,
								markerSize - 1);
						if (isChecked) {
							g.setColor(0xff6600);
							// These six lines draw a three-pixel-thick X inside the box.
							g.drawLine(xPos + 3, boxYPos + 3, xPos + markerSize
									- 3, boxYPos + markerSize - 3);
							g.drawLine(xPos + 4, boxYPos + 3, xPos + markerSize
									- 3, boxYPos + markerSize - 4);
							g.drawLine(xPos + 3, boxYPos + 4, xPos + markerSize
									- 4, boxYPos + markerSize - 3);
							g.drawLine(xPos + 3, boxYPos + markerSize - 3,
									xPos + markerSize - 3, boxYPos + 3);
							g.drawLine(xPos + 3, boxYPos + markerSize - 4,
									xPos + markerSize - 4, boxYPos + 3);
							g.drawLine(xPos + 4, boxYPos + markerSize - 3,
									xPos + markerSize - 3, boxYPos + 4);
						}
						break;
					case MARKER_RADIO:
						xPos = x + 2;
						int radioYPos = yPos + (rowHeight - markerSize) / 2;
						isChecked = checked[i];
						g.setColor(0xffffff);
						g
								.fillRoundRect(xPos, radioYPos, markerSize,
										markerSize, markerSize, markerSize);
						g.setColor(0x000000);
						g
								.drawRoundRect(xPos, radioYPos, markerSize,
										markerSize, markerSize, markerSize);
						if (isChecked) {
							g.setColor(0xff6600);
							// The filled dot is inset by a quarter of the marker on each side;
							// with markerSize 8 the inset is 2 and the dot is 5 px.
							int offset = markerSize / 4;
							g
									.fillRoundRect(xPos + offset, radioYPos
											+ offset, markerSize - (2 * offset)
											+ 1, markerSize - (2 * offset) + 1,
											markerSize - (2 * offset) + 1,
											markerSize - (2 * offset) + 1);
						}
						break;
					case MARKER_IMAGE:
						Image markerImage = null;
						// Only the plain image mode swaps icon for checkedIcon; the alternate and
						// indexed modes draw icon first and overlay another image below.
						if (!indexedImages) {
							if (!this.alternateImages) {
								if (!checked[i]) {
									markerImage = this.icon;
								} else {
									markerImage = this.checkedIcon;
								}
							} else {
								markerImage = this.icon;
							}
						} else {
							markerImage = this.icon;
						}
						xPos = x + 2;
						if (markerImage != null) {

							g.drawImage(markerImage, xPos, yPos
									+ (rowHeight - markerImage.getHeight()) / 2,
									Graphics.TOP | Graphics.LEFT);
							if (indexedImages) {
								int faceIndex = imageIndexes[i];
								if (faceIndex != -1 && images != null
										&& faceIndex < images.length) {
									g.drawImage(images[faceIndex], xPos, yPos
											+ (rowHeight - icon
													.getHeight()) / 2,
											Graphics.TOP | Graphics.LEFT);
								}
							} else if (this.alternateImages) {
								if (checked[i]) {
									g.drawImage(this.checkedIcon, xPos, yPos
											+ (rowHeight - icon
													.getHeight()) / 2,
											Graphics.TOP | Graphics.LEFT);
								}
							}
						}
						break;
					}
					// This indent must match the offset used in setItems, or the text would not
					// fit the width it was wrapped to.
					int textOffset = 0;
					if (markerStyle == MARKER_IMAGE) {
						if (icon != null) {
							textOffset = icon.getWidth() + 4;
						} else {
							textOffset = 0 + 4;
						}
					} else {
						textOffset = markerSize + 8;
					}

					if (i != selected) {
						g.setColor(0x000000);
					} else {
						g.setColor(0xffffff);
					}
					g.setFont(font);
					for (int j = 0; j < rows[i].length; ++j) {
						if (j == 0) {
							// The first line is centred within rowHeight; each further line is
							// placed one lineHeight lower.
							g.drawString(rows[i][j], x + 2 + textOffset,
									yPos + textBaseline + 1
											+ (rowHeight - lineHeight) / 2,
									Graphics.BASELINE | Graphics.LEFT);
							yPos += rowHeight;
						} else {
							g.drawString(rows[i][j], x + 2 + textOffset, yPos
									+ textBaseline - 3, Graphics.BASELINE
									| Graphics.LEFT);
							yPos += lineHeight;
						}
					}
				} else {
					for (int j = 0; j < rows[i].length; ++j) {
						if (j == 0) {
							yPos += rowHeight;
						} else {
							yPos += lineHeight;
						}
					}
				}

			}
		}
	}

	// Main method for setting items.
	public void setItems(String[] newItems) {
		if (newItems != null && newItems.length > 0) {
			int offset = 0;
			if (markerStyle == MARKER_IMAGE) {
				if (icon != null) {
					offset = icon.getWidth() + 4;
				} else {
					offset = 0 + 4;
				}
			} else {
				offset = markerSize + 8;
			}
			// rows must be allocated before layoutRows, which fills rows[i] for each item.
			rows = new String[newItems.length][];
			this.layoutRows(newItems, offset, width);
			// Re-layout narrower when the content does not fit the viewport
			if (contentHeight > screen.getListHeight()) {
				this.layoutRows(newItems, offset, width - 5 - 1);
			}

			// An earlier selection is kept but clamped to the last row; an unset one becomes 0.
			if (selected != -1) {
				if (selected >= rows.length) {
					selected = rows.length - 1;
				}
			} else {
				selected = 0;
			}
			// Every call clears all checks, so callers must set checked rows after setItems.
			checked = new boolean[rows.length];
			setAllChecked(false);
		}
		// refresh runs even for a null or empty array, which leaves the previous rows in place.
		refresh();
	}

	public boolean handleKey(int keyCode, int type) {
		if (rows != null && rows.length > 0) {
			if (selected == -1) {
				selected = 0;
			}
			// The down action is handled unless it came from the 8 key; the same pattern excludes
			// 2 for up and 5 for fire.
			if (type == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
				int revScrollDelta = rowHeight;
				// If the selected row is not fully visible, the list scrolls by one rowHeight and
				// keeps the selection, so a tall row is revealed step by step.
				if (!isRowVisible(selected, true)) {
					// The selected row extends below the view.
					// Scroll by one row height.
					scrollY -= revScrollDelta;
					return true;
				} else if (selected + 1 < rows.length) {
					// The selected row is fully visible and there is at least
					// one other row below it.
					selected++;
					// If the new selected row is not fully visible,
					// we scroll it into view.
					if (!isRowVisible(selected, true)) {
						int scrollEnd = this.rowHeight
								+ ((rows[selected].length - 1) * lineHeight);
						if (scrollEnd < viewHeight) {
							// The selected row is not taller than the ViewPort.
							int boundedScrollDelta = contentHeight
									- (-scrollY + viewHeight);
							if (scrollEnd > boundedScrollDelta) {
								scrollEnd = boundedScrollDelta;
							}
							scrollY -= scrollEnd;
							return true;
						} else {
							// Row is taller than the ViewPort. Scroll by one
							// row height.
							scrollY -= rowHeight;
							return true;
						}
					}
				} else {
					// The selected row is fully visible and there are no rows
					// below it.
					// move to the first row.
					scrollY = 0;
					selected = 0;
					return true;
				}
				return true;

			} else if (type == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
				int scrollDelta = rowHeight;
				// While scrolled, up moves the selection and scrolls by the new row's height only
				// if it is not fully visible; the step is capped so scrollY never passes 0, so -10
				// with a 28 px row scrolls by 10.
				int scrolled = -scrollY;
				if (scrollY < 0) {
					if (selected - 1 >= 0) {
						selected--;
						if (!isRowVisible(selected, false)) {
							scrollDelta = this.rowHeight
									+ ((rows[selected].length - 1) * lineHeight);
						} else {
							scrollDelta = 0;
						}
					}
					if (scrollDelta > scrolled) {
						scrollDelta = scrolled;
					}
					scrollY += scrollDelta;
					return true;
				} else {
					if (selected == 0) {
						// At the top with the first row selected, the view jumps to the end of the
						// content before the selection wraps to the last row.
						scrollY = viewHeight - contentHeight;
					}
				}
				// When the content is shorter than the view, the jump above would give a positive
				// offset, so it is clamped to 0.
				if (scrollY > 0) {
					scrollY = 0;
				}
				if (selected == 0) {
					selected = rows.length - 1;
					return true;
				}
				selected--;
				return true;
			} else if (type == Canvas.FIRE && keyCode != Canvas.KEY_NUM5
					&& !readOnly) {
				switch (markerStyle) {
				case MARKER_BOX:
				case MARKER_IMAGE:
					// Box and image rows toggle; a radio row is only ever set, and pressing fire
					// on an already checked one returns false.
					checked[selected] = !checked[selected];
					return true;
				case MARKER_RADIO:
					if (!checked[selected]) {
						setAllChecked(false);
						checked[selected] = true;
						return true;
					}
					break;
				}
			}
		}
		return false;
	}

	// Scrolls the selected row into view and resets the scroll position when
	// the first row fits on the screen.
	public synchronized void ensureSelectedVisible() {
		int top = 0;
		// The row's top is found by summing the rows above it: a non-negative top means it
		// overflows the bottom and scrolls up by the overflow, while a negative top scrolls down
		// to bring it back.
		if (!isRowVisible(selected, false)) {
			for (int i = 0; i < selected; ++i) {
				top += this.rowHeight + ((rows[i].length - 1) * lineHeight);
			}
			int height = this.rowHeight
					+ ((rows[selected].length - 1) * lineHeight) + 4;
			top += scrollY + headerHeight;
			if (top >= 0) {
				scrollY -= (top + height) - viewHeight;
			} else {
				scrollY += -top + y;
			}
		}
		// The second check uses the screen's list top and the screen height minus the soft keys;
		// this local viewHeight shadows the field.
		top = this.rowHeight + ((rows[0].length - 1) * lineHeight);
		int height = this.rowHeight + ((rows[0].length - 1) * lineHeight) + 4;
		top += scrollY + headerHeight;
		int viewTop = screen.getListTop() + padding;
		int viewHeight = screen.getScreenHeight() - screen.getSoftKeyHeight();
		if (headerLines != null) {
			// With a header, scroll resets to 0 when the first row's top minus the header height
			// is at or below the list top.
			if (top - headerHeight >= viewTop) {
				scrollY = 0;
			}
		} else if (top >= viewTop && (top + height) <= viewHeight) {
			scrollY = 0;
			return;
		}
	}
    protected int getContentHeight() {
        return contentHeight;
    }

    protected int getItemCount() {
        return rows == null ? 0 : rows.length;
    }
    /** The list's left margin (its left padding, as Gauge's). */
    protected int getLeftMargin() {
        return paddingLeft;
    }
    protected int getScrollOffset() {
        return scrollY;
    }
    protected int getSelectedIndex() {
        return selected;
    }
    /** The list's top margin: the gap above its header and rows (padding, as paint and ensureSelectedVisible leave it). */
    protected int getTopMargin() {
        return padding;
    }
    protected int getWidth() {
        return width;
    }


}
