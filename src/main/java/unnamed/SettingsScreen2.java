/*
 * Builds and runs one settings page, chosen by the mode given to the constructor: alert sound and
 * vibration for chat or message (3, 4), traffic counters (5), an about page (6), connection type
 * (7), list and chat font sizes (8), camera snapshot resolution (10) and notifications (13).
 * onReset fills the page from the shared AppController values. onClear keeps radio groups
 * exclusive and runs page actions such as the website link or a camera test. handleKey previews
 * sound and vibration. onBack writes the choices back, saves or reloads settings and returns to
 * screen 27. The camera test starts a Player whose STARTED event launches a SnapshotThread.
 */
package unnamed;

import com.quabedor.Quabedor;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

/**
 * One class serves every settings page: mode picks which items onReset builds and which branch
 * each callback takes, so a new page needs a case in onReset, onBack, onSelect and, if it has
 * radios, onClear.
 */
public class SettingsScreen2 extends BaseScreen implements PlayerListener, ValueListener, ResultListener
{
	/**
	 * Shared settings object read by onReset and written by onBack; both constructors set it from
	 * AppController.getInstance().
	 */
	private AppController config;
	/**
	 * Assigned only in onReset's mode-5 branch, so onFocusChanged's counter reset relies on page 5
	 * having been built first.
	 */
	private AppController statistics;
	
	/**
	 * Page selector; the values handled are 3, 4, 5, 6, 7, 8, 10 and 13, and any other value
	 * builds an empty page and falls to goBack in onSelect.
	 */
	private int mode;
	/**
	 * Stays -1 unless the two-argument constructor is used; only mode 5 reads it, in onSelect,
	 * where 1 sends the user to screen 27 and anything else goes back.
	 */
	private int subMode = -1;
	
	/**
	 * Parallel to resolutionRadios: the radio at index i stands for snapshotEncodings[i], and
	 * findSelectedEncoding maps the checked radio back through this array.
	 */
	private String snapshotEncodings[];
	
    /**
     * Set while a camera test runs; closed and cleared again in onClear if opening the camera
     * fails.
     */
    private Player player;
    private VideoControl videoControl;
	
	private Gauge vibrationSlider;
	private Gauge volumeSlider;
	private OptionItem notifyOnRadio = null;
	private OptionItem notifyOffRadio = null;
	private OptionItem autoRadio;
	private OptionItem tcpRadio;
	private OptionItem httpRadio;
	private OptionItem listSmallRadio;
	private OptionItem listMediumRadio;
	private OptionItem listLargeRadio;
	private OptionItem chatSmallRadio;
	private OptionItem chatMediumRadio;
	private OptionItem chatLargeRadio;
	private OptionItem websiteLink;
	private OptionItem[] resolutionRadios;
	private OptionItem testCameraLink;

	public SettingsScreen2(int mode)
	{
		this.mode = mode;
		this.config = AppController.getInstance();

		this.updateFlags();
	}
	
	public SettingsScreen2(int mode, int subMode)
	{
		this.mode = mode;
		this.subMode = subMode;
		this.config = AppController.getInstance();

		this.updateFlags();
	}
    
	/**
	 * Reacts only to STARTED, starting a SnapshotThread with this screen passed as both arguments;
	 * every other player event is ignored.
	 */
	public void playerUpdate(Player player, String event, Object data)
	{
        if (event.equals(PlayerListener.STARTED))
        {
            new SnapshotThread(this, this).start();
        }
	}
	
	/**
	 * False only on the about page (mode 6).
	 */
	public boolean isNotAbout()
	{
		return (this.mode != 6);
	}

	/**
	 * Pages 3, 4 and 5 hold a few fixed items and are built without scrolling; every other mode
	 * scrolls.
	 */
	private void updateFlags()
	{
		switch (this.mode)
		{
			case 3:
			case 4:
			case 5:
				scrollable = false;
				break;
			default:
				scrollable = true;
				break;
		}
	}

	/**
	 * Modes 3, 4, 6, 7, 8, 10 and 13 always go to screen 27; mode 5 does so only when subMode is
	 * 1, and every other case returns to the previous screen.
	 */
	public void onSelect()
	{
		switch (this.mode)
		{
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
			case 13:
				navigator.navigate(27);
				break;
			case 10:
				navigator.navigate(27); // back to the settings menu, as the other pages
				break;
			case 5:
				switch (this.subMode)
				{
					case 1:
						navigator.navigate(27);
						break;
					default:
						navigator.goBack();
						break;
				}
				break;
			default:
				navigator.goBack();
				break;
		}
	}

	public void paintOverlay(Graphics g)
	{}

	/**
	 * In mode 5 zeroes both byte counters, restarts the period at the current time and saves
	 * before rebuilding; in every mode the dialog is then dismissed.
	 */
	public void onFocusChanged(int dialog)
	{
		if (this.mode == 5)
		{
			statistics.startTime = System.currentTimeMillis();
			statistics.bytesIn = 0;
			statistics.bytesOut = 0;
			AppController.saveSettings();
			// built again with the counters at zero; shown when the dialog closes
			reset();
		}
		navigator.dismiss();
	}

	/**
	 * On page 5 any dialog is dismissed; on other pages only dialog 38, the one onClear shows on
	 * the camera page, is dismissed here.
	 */
	public void onPositionChanged(int dialog)
	{
		if (this.mode == 5)
		{
			navigator.dismiss();
		}
		else
		{
			if (dialog == 38)
			{
				navigator.dismiss();
				return;
			}
		}
	}

	/**
	 * Returns the encoding of the first checked radio, or of index 0 when none is checked; a null
	 * entry, which index 0 holds when the device reported no encodings, comes back as "".
	 */
	private String findSelectedEncoding()
	{
		int index = 0;
		for (; index < resolutionRadios.length; index++)
		{
			if (resolutionRadios[index].isChecked())
			{
				break;
			}
		}
		// nothing checked: fall back to the first entry
		if (index >= resolutionRadios.length)
		{
			index = 0;
		}

		String encoding = snapshotEncodings[index];
		return encoding != null ? encoding : "";
	}

	public void applySettings(AppController config)
	{
		
	}

	public void onSizeChanged(int dialog)
	{}

	/**
	 * Keeps each radio group exclusive by clearing the group's other members when one of its
	 * radios is the selected item, and runs the link actions of pages 6 and 10.
	 */
	public void onClear()
	{
		if (mode == 7)
		{
			if (getSelectedItem() == tcpRadio)
			{
				httpRadio.setChecked(false);
				autoRadio.setChecked(false);
			}
			else
				if (getSelectedItem() == httpRadio)
				{
					tcpRadio.setChecked(false);
					autoRadio.setChecked(false);
				}
				else
					if (getSelectedItem() == autoRadio)
					{
						tcpRadio.setChecked(false);
						httpRadio.setChecked(false);
					}
		}
		else
			if (mode == 13)
			{
				if (getSelectedItem() == notifyOnRadio)
				{
					notifyOffRadio.setChecked(false);
				}
				else
					if (getSelectedItem() == notifyOffRadio)
					{
						notifyOnRadio.setChecked(false);
					}
			}
			else
				if (mode == 8)
				{
					if (getSelectedItem() == listSmallRadio)
					{
						listLargeRadio.setChecked(false);
						listMediumRadio.setChecked(false);
					}
					else
						if (getSelectedItem() == listMediumRadio)
						{
							listLargeRadio.setChecked(false);
							listSmallRadio.setChecked(false);
						}
						else
							if (getSelectedItem() == listLargeRadio)
							{
								listSmallRadio.setChecked(false);
								listMediumRadio.setChecked(false);
							}
							else
								if (getSelectedItem() == chatSmallRadio)
								{
									chatLargeRadio.setChecked(false);
									chatMediumRadio.setChecked(false);
								}
								else
									if (getSelectedItem() == chatMediumRadio)
									{
										chatLargeRadio.setChecked(false);
										chatSmallRadio.setChecked(false);
									}
									else
										if (getSelectedItem() == chatLargeRadio)
										{
											chatSmallRadio.setChecked(false);
											chatMediumRadio.setChecked(false);
										}
				}
				else
					if (mode == 10)
					{
						boolean selected = false;
						for (int index = 0; index < resolutionRadios.length; index++)
						{
							if (resolutionRadios[index].isFocused())
							{
								selected = true;

								break;
							}
						}

						if (selected == false)
						{
							// Dialog 38 is shown before the camera is opened and is dismissed
							// later through onPositionChanged.
							navigator.showDialog(38, null, AppController.getString((short) 319), this);

							boolean cameraError = false;
							if (testCameraLink != null && testCameraLink.isFocused())
							{
                                player = null;
                                videoControl = null;
                                
                                try
                                {
                                    // Any exception from the image capture locator makes it try
                                    // the video capture locator; an exception from that second
                                    // attempt is not caught here unless it is an IOException or
                                    // MediaException.
                                    try
                                    {
                                        player = Manager.createPlayer("capture://image");
                                    }
                                    catch (Exception error2)
                                    {
                                        player = Manager.createPlayer("capture://video");
                                    }

                                    if (player != null)
                                    {
                                        // realize must come before getControl, since a player in
                                        // the unrealized state cannot hand out a VideoControl.
                                        player.realize();

                                        videoControl = (VideoControl)player.getControl("VideoControl");
                                        if (videoControl != null)
                                        {
                                        	// Direct video on the navigator's canvas; the player
                                        	// is started after the listener is added so the
                                        	// STARTED event reaches playerUpdate, and the video is
                                        	// then hidden.
                                        	videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, navigator.getCanvas()); // the Canvas
                                        	
                                        	if (player != null)
                                        	{
                                        		player.addPlayerListener(this);
                                        		player.start();
                                        	}

                                            videoControl.setVisible(false);
                                        }
                                    }
                                }
                                catch (IOException error)
                                {
                                	cameraError = true;
                    				navigator.showDialog(40, null, AppController.getString((short) 300), this);
                                }
                                catch (MediaException error)
                                {
                                	cameraError = true;
                    				navigator.showDialog(40, null, AppController.getString((short) 300), this);
                                }
                                finally
                                {
                                	if (cameraError)
                                	{
                                        if (player != null)
                                        {
                                        	player.close();
                                        }
                                        player = null;
                                        videoControl = null;                                		
                                	}
                                }
							}
						}
						else
						{
							for (int index = 0; index < resolutionRadios.length; index++)
							{
								if (resolutionRadios[index].isFocused() == false && resolutionRadios[index].isChecked())
								{
									resolutionRadios[index].setChecked(false);
								}
							}
						}
					}
					else
						if (mode == 6)
						{
							// The link item exists only when onReset found platform requests
							// supported; otherwise it stays null and nothing happens.
							if (websiteLink != null && websiteLink.isFocused())
							{
								// The page's site address is stored on the navigator, and dialog
								// 54 is shown with the navigator as its listener.
								navigator.browserUrl = "http://www.messenger.example";

								navigator.showDialog(54, null, AppController.getString((short) 385), navigator);
							}
						}
	}

	/**
	 * Previews the focused slider on pages 3 and 4 after some key events; it always returns false.
	 */
	public boolean handleKey(int keyCode, int type)
	{
		switch (mode)
		{
			case 3:
			case 4:
				// Reacts to type 2 with any key except 52 and to type 5 with any key except 54;
				// the numbers are used as they stand.
				if ((type == 2 && keyCode != 52) || (type == 5 && keyCode != 54))
				{
					if (getSelectedItem() == volumeSlider)
					{
						String soundName = null;
						switch (mode)
						{
							case 3:
								soundName = "chat";
								break;
							case 4:
								soundName = "message";
								break;
						}
						
						// no sound is loaded before the first preview (its name is null)
						if (!soundName.equals(navigator.getPlaybackControl().getMediaName()) || Quabedor.isSoundReloadNeeded())
						{
							navigator.getPlaybackControl().startMedia(soundName);
						}

						// The slider runs 0 to 10 and the volume 0 to 100: slider 7 plays at
						// volume 70.
						navigator.getPlaybackControl().setVolume(volumeSlider.getValue() * 10);
						navigator.getPlaybackControl().play();
					}
					else
						if (getSelectedItem() == vibrationSlider)
						{
							int vibration = vibrationSlider.getValue();
							if (vibration > 0)
							{
								// Each slider step adds 200 to the duration: slider 3 calls
								// vibrate(600); 0 does not vibrate.
								navigator.vibrate(vibration * 200);
							}
						}					
				}
				break;
		}
		return false;
	}

	/**
	 * Builds the items of the current page from stored values, then sets the left and right soft
	 * labels for that page.
	 */
	public void onReset()
	{
		// Half the screen width, used as the first argument of the centred text and image items on
		// pages 5 and 6.
		int itemWidth = screenWidth / 2;
		
		switch (mode)
		{
			case 3:
			case 4:
				{
					String pageLabel = "";
					int vibration = 0;
					int volume = 0;
					
					setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 824)));
	
					switch (mode)
					{
						case 3:
							pageLabel = AppController.getString((short) 648);
							// Stored values are scaled down to slider steps with integer division:
							// chatCount 75 shows as 7 and is saved back by onBack as 70;
							// chatTimeout 600 shows as 3.
							volume = config.chatCount / 10;
							vibration = config.chatTimeout / 200;
							break;
						case 4:
							pageLabel = AppController.getString((short) 649);
							volume = config.messageCount / 10;
							vibration = config.messageTimeout / 200;
							break;
					}
					
					addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, pageLabel + ":", font));
					
					volumeSlider = new Gauge(0, 20, 4, 2, 2, 2, this, font, AppController.getString((short) 673), font.getHeight(), 10, true);
					addItem(volumeSlider);
					volumeSlider.setValue(volume);
	
					vibrationSlider = new Gauge(0, 20, 4, 2, 2, 2, this, font, AppController.getString((short) 681), font.getHeight(), 10, false);
					addItem(vibrationSlider);
					vibrationSlider.setValue(vibration);
				}					
				break;
			case 5:
			{
				setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 819)));
	
				this.statistics = AppController.getInstance();
	
				addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, AppController.getString((short) 619), font));
				// Shows when the counting period began, time followed by date.
				addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, Component.formatTime(statistics.startTime) + " " + Component.formatDate(statistics.startTime), hintFont));
				String sent = Component.formatSize(statistics.bytesOut);
				addItem(new WrappedText(0, 20, 16, 0, 2, 2, this, AppController.formatText((short) 605, sent) + " kB", font));
				String received = Component.formatSize(statistics.bytesIn);
				addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.formatText((short) 604, received) + " kB", font));
				break;
			}
			case 6:
				{
		            String appName = AppController.getString((short) 0);

					setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 812) + " " + appName));

					// Frame 6 cropped from the wait icon; the image item is skipped if cropping
					// returns null.
					Image splashImage = Emoticons.cropFrame(Emoticons.getDialogWaitIcon(), 6);
					if (splashImage != null)
					{
						addItem(new ImageTextItem(itemWidth, 17, 10, 4, 0, 0, this, splashImage));
					}
					
					addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, AppController.getString((short) 586)+":", hintFont));
		            addItem(new WrappedText(itemWidth, 17, 2, 0, 2, 2, this, "1.7.0", font));
		            byte[] encodedText = { 0x3c, 0x3b, 0x59, 0x5b, 0x64, 0x5a, 0x51, 0x61, 0x3d, 0x49, 0x20, 0x45, 0x6f, 0x57, 0x36 };
		            addItem(new WrappedText(itemWidth, 17, 2, 0, 2, 2, this, AppController.bytesToString(encodedText), font));
		            
		            int revisionNum = 3565;
		            String revisionStr = "revision: " + revisionNum;
		            addItem(new WrappedText(itemWidth, 17, 2, 0, 2, 2, this, revisionStr, font));
		            
		            addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, AppController.getString((short) 585)+":", hintFont));
					addItem(new WrappedText(itemWidth, 17, 2, 0, 2, 2, this, Quabedor.getInstance().getAppProperty("Copyright"), font));
					
					addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, AppController.getString((short) 817)+":", hintFont));
					String transportString;
					// Connection type 2 is shown as HTTP; any other value is shown as TCP.
					if (AppController.getInstance().getConnectionType() == 2)
					{
						transportString = "HTTP";
					}
					else
					{
						transportString = "TCP";
					}
					addItem(new WrappedText(itemWidth, 17, 2, 0, 2, 2, this, transportString, font));

					addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, AppController.getString((short) 867), hintFont));

					addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, "This product includes TinyLine software developed by Morgan Hale (http://www.tinyline.com/)", font));

					// Where platform requests work, the address is a focusable link handled by
					// onClear; otherwise it is printed as text and the page has no focus.
					if (Quabedor.isPlatformRequestSupported())
					{
						Font linkFont = Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, font.getSize());
						websiteLink = new OptionItem(0, 65, 12, 0, 4, 2, this, linkFont, null, null, null, AppController.getString((short) 615));
						websiteLink.setFocused(true);
						addItem(websiteLink);
					}
					else
					{
						focusIndex = -1;	// no focus
						addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, AppController.getString((short) 615), hintFont));
						addItem(new WrappedText(itemWidth, 17, 4, 0, 2, 2, this, "http://www.messenger.example", font));
					}
				}

				break;
			case 7:
			{
				setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 817)));

				addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 613), font));

				autoRadio = new OptionItem(0, 20, 4, 0, 2, 2, this, font, 2, "Automatic");
				addItem(autoRadio);

				tcpRadio = new OptionItem(0, 20, 4, 0, 2, 2, this, font, 2, AppController.getString((short) 676));
				addItem(tcpRadio);

				httpRadio = new OptionItem(0, 20, 2, 0, 2, 2, this, font, 2, AppController.getString((short) 634));
				addItem(httpRadio);
							
				AppController config = AppController.getInstance();
				// Type 1 checks TCP and type 2 HTTP; any other stored value checks Automatic.
				switch (config.connectionType)
				{
					case 1:
						tcpRadio.setChecked(true);
						break;
					case 2:
						httpRadio.setChecked(true);
						break;
					default:
						autoRadio.setChecked(true);
						break;
				}
				break;
			}
			case 8:
			{
				setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 820)));

                // Sizes are coded 1 small, 2 medium, 3 large; a stored value outside these leaves
                // the whole group unchecked.
                int listFontSize = Emoticons.getStoredListFontSize();
                int chatFontSize = Emoticons.getChatFontSize();

				addItem(new WrappedText(1, 20, 4, 0, 2, 2, this, AppController.getString((short) 630), font));

	            
	            listSmallRadio = new OptionItem(0, 20, 1, 0, 2, 2, this, Emoticons.smallFont, 2, AppController.getString((short) 670).toUpperCase());
				addItem(listSmallRadio);
				listSmallRadio.setChecked(listFontSize == 1);

	            listMediumRadio = new OptionItem(0, 20, 0, 0, 2, 2, this, Emoticons.mediumFont, 2, AppController.getString((short) 642).toUpperCase());
				addItem(listMediumRadio);
				listMediumRadio.setChecked(listFontSize == 2);

	            listLargeRadio = new OptionItem(0, 20, 0, 0, 2, 2, this, Emoticons.largeFont, 2, AppController.getString((short) 600).toUpperCase());
				addItem(listLargeRadio);
				listLargeRadio.setChecked(listFontSize == 3);

				addItem(new WrappedText(1, 20, 4, 0, 2, 2, this, AppController.getString((short) 629), font));

	            chatSmallRadio = new OptionItem(0, 20, 1, 0, 2, 2, this, Emoticons.smallFont, 2, AppController.getString((short) 670).toUpperCase());
				addItem(chatSmallRadio);
				chatSmallRadio.setChecked(chatFontSize == 1);

	            chatMediumRadio = new OptionItem(0, 20, 0, 0, 2, 2, this, Emoticons.mediumFont, 2, AppController.getString((short) 642).toUpperCase());
				addItem(chatMediumRadio);
				chatMediumRadio.setChecked(chatFontSize == 2);

	            chatLargeRadio = new OptionItem(0, 20, 0, 0, 2, 2, this, Emoticons.largeFont, 2, AppController.getString((short) 600).toUpperCase());
				addItem(chatLargeRadio);
				chatLargeRadio.setChecked(chatFontSize == 3);

				break;
			}

			case 10:
				{
					setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 815)));
	
						// With no encodings reported, one null entry stands in so the page still
						// offers a single default choice at index 0.
						String[] encodings = Emoticons.getSnapshotEncodings(navigator);
						if (encodings == null)
						{
							encodings = new String[1];
							encodings[0] = null;
						}
						snapshotEncodings = encodings;
						
						int widthAt;
						int index = 0;
						
						String[] itemNames = new String[encodings.length];
						resolutionRadios = new OptionItem[encodings.length];
	
						for (; index < encodings.length; index++)
						{
							// Index 0 always gets the default label, whatever its encoding; later
							// entries get a "width x height" label only when both keys are found.
							if (index != 0)
							{
								// parse the width= and height= values of the encoding
								widthAt = encodings[index].indexOf("width=");
								int heightAt;
								if ((widthAt != -1) && ((heightAt = encodings[index].indexOf("height=")) != -1))
								{
									// The offsets skip the 6 characters of "width=" and the 7 of
									// "height=": in "encoding=jpeg&width=640&height=480" they
									// reach "640" and "480", giving the label "640 x 480".
									String width = Emoticons.readDigits(encodings[index], widthAt + 6);
									String height = Emoticons.readDigits(encodings[index], heightAt + 7);
									
									itemNames[index] = width + " x " + height;
									
									resolutionRadios[index] = new OptionItem(0, 20, 2, 0, 4, 2, this, font, 2, itemNames[index]);
									addItem(resolutionRadios[index]);
								}
							}
							else
							{
								itemNames[0] = AppController.getString((short) 620);
	
								resolutionRadios[0] = new OptionItem(0, 20, 2, 0, 4, 2, this, font, 2, itemNames[0]);
								addItem(resolutionRadios[0]);
							}
						}
	
						// The stored encoding is matched against the list; when it is not found,
						// indexValue stays 0 and the default radio is checked.
						if (!AppController.getInstance().selectedValue.equals(""))
						{
							int indexValue = 0;
							for (int i = indexValue; i < encodings.length; i++)
							{
								if (encodings[i] != null && encodings[i].equals(AppController.getInstance().selectedValue))
								{
									indexValue = i;
									break;
								}
							}						
							
							resolutionRadios[indexValue].setChecked(true);
						}
						else
						{
							resolutionRadios[0].setChecked(true);
						}
		
						// The test link is added after the radios and takes the initial focus, so
						// onClear treats the page as "no radio focused".
						testCameraLink = new OptionItem(0, 20, 2, 0, 4, 2, this, Font.getFont(font.getFace(), Font.STYLE_UNDERLINED, font.getSize()), null, null, null, AppController.getString((short) 677));
						testCameraLink.setFocused(true);
						addItem(testCameraLink);
						
						addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short) 606), font));
				}
				break;
			case 13:
				setTitle(Component.truncate(hintFont, screenWidth, AppController.getString((short) 813)));
				
				addItem(new WrappedText(1, 20, 4, 0, 2, 2, this, AppController.getString((short) 595), font));
				
				notifyOnRadio = new OptionItem(0, 20, 4, 0, 2, 2, this, font, 2, AppController.getString((short) 596));
				addItem(notifyOnRadio);
				notifyOffRadio = new OptionItem(0, 20, 2, 0, 2, 2, this, font, 2, AppController.getString((short) 597));
				addItem(notifyOffRadio);
				if (config.notifyOn == false)
				{
					notifyOffRadio.setChecked(true);
				}
				else
				{
					notifyOnRadio.setChecked(true);
				}
				break;
		}			

		// The second switch sets soft-key labels; page 6 gets no left label, and modes outside the
		// list keep whatever labels were set before.
		switch (mode)
		{
			case 3:
			case 4:
				setLeftLabel(AppController.getString((short) 60));
				setRightLabel(AppController.getString((short) 14));
				break;
			case 5:
				setRightLabel(AppController.getString((short) 6));
				setLeftLabel(AppController.getString((short) 66));
				break;
			case 6:
				setRightLabel(AppController.getString((short) 6));
				setLeftLabel(null);
				break;
			case 7:
			case 13:
				setRightLabel(AppController.getString((short) 6));
				setLeftLabel(AppController.getString((short) 60));
				break;
			case 8:
				setRightLabel(AppController.getString((short) 14));
				setLeftLabel(AppController.getString((short) 60));
				break;
			case 10:
				setRightLabel(AppController.getString((short) 6));
				setLeftLabel(AppController.getString((short) 60));
				break;
		}
	}

	/**
	 * Commits the page's choices and leaves it; restart collects whether a change needs
	 * AppController.reloadSettings, which runs once after the switch.
	 */
	public void onBack()
	{
		boolean restart = false;
		
		switch (mode)
		{
			case 3:
				{
					int prevCount = config.chatCount;
					int prevTimeout = config.chatTimeout;
					
					// The inverse of onReset's scaling: slider 7 stores 70 and vibration slider 3
					// stores 600; restart is set only when either value differs from before.
					config.chatCount = volumeSlider.getValue() * 10;
					config.chatTimeout = vibrationSlider.getValue() * 200;
					
					if (prevCount != config.chatCount || prevTimeout != config.chatTimeout)
					{
						restart = true;
					}
					
					// Playback used for previews is released before leaving the page.
					navigator.getPlaybackControl().release();
					navigator.navigate(27);
				}
				break;
			case 4:
				{
					int prevCount = config.messageCount;
					int prevTimeout = config.messageTimeout;
					
					config.messageCount = volumeSlider.getValue() * 10;
					config.messageTimeout = vibrationSlider.getValue() * 200;
					
					if (prevCount != config.messageCount || prevTimeout != config.messageTimeout)
					{
						restart = true;
					}
					
					navigator.getPlaybackControl().release();
					navigator.navigate(27);
				}
				break;
			case 5:
				// Leaving page 5 first asks through dialog 7; the reply comes back to this screen,
				// and onFocusChanged zeroes the counters.
				navigator.showDialog(7, null, AppController.getString((short) 664), this);
				break;
			case 13:
				{
					if (notifyOnRadio.isChecked() == false)
					{
						config.notifyOn = false;
					}
					else
					{
						config.notifyOn = true;
					}

					AppController.saveSettings();
					
					AppController.applyChanges();
					navigator.navigate(27);
				}
				break;				
			case 7:
				{
					// Automatic (4) is the default, so if no radio is checked the type is saved as
					// 4.
					config.connectionType = 4;
					
					if (tcpRadio.isChecked())
					{
						config.connectionType = 1;
					}
					else
					{
						if (httpRadio.isChecked())
						{
							config.connectionType = 2;
						}
						else
							if (autoRadio.isChecked())
							{
								config.connectionType = 4;
							}
					}

					AppController.saveSettings();
					navigator.navigate(27);
				}
				break;
			case 8:
			{
                int listFontSize = Emoticons.getStoredListFontSize();
                int chatFontSize = Emoticons.getChatFontSize();

				// If no radio in a group is checked, the list size falls back to 0 and the chat
				// size to 2, which can differ from the stored values and so trigger a reload.
				int newListFontSize = 0;
				int newChatFontSize = 2;
				if (listSmallRadio.isChecked()) newListFontSize = 1;
				if (listMediumRadio.isChecked()) newListFontSize = 2;
				if (listLargeRadio.isChecked()) newListFontSize = 3;
				if (chatSmallRadio.isChecked()) newChatFontSize = 1;
				if (chatMediumRadio.isChecked()) newChatFontSize = 2;
				if (chatLargeRadio.isChecked()) newChatFontSize = 3;
				
				if (listFontSize != newListFontSize || chatFontSize != newChatFontSize)
				{
					// lists and menus (screens, menu boxes); chats and messages
					config.itemStep = newListFontSize;
					// itemStep and expandedWidth both get the list size, pollMode gets the chat
					// size; the names are used as they stand.
					config.expandedWidth = newListFontSize;
					config.pollMode = newChatFontSize;
					
					restart = true;
					
					// Both flags are cleared so screens and expandable items pick up the new sizes
					// after the reload.
					BaseScreen.setReady(false);
					
					ExpandableItem.setFontSizeSaved(false);
				}

				// This case reloads by itself and clears restart, so the shared check after the
				// switch does not reload a second time.
				if (restart)
				{
					restart = false;
					AppController.reloadSettings();
				}
				
                navigator.navigate(27);
                break;
			}
			case 10:
			{
				String prevEncoding = config.selectedValue;
				String selectedValue = findSelectedEncoding();
				config.selectedValue = selectedValue;

				// A changed encoding sets restart; the case then runs on into default, which only
				// breaks, so the reload after the switch still happens.
				if (prevEncoding.equals(selectedValue) == false)
				{
					restart = true;
				}
				
				navigator.navigate(27); // saved: the settings menu again
			}
			default:
				break;
		}

		if (restart)
		{
			AppController.reloadSettings();
		}
	}
    /**
     * The static helpers below give other code in this package read and write access to the
     * navigator, player, video control and chosen encoding of a given screen.
     */
    static AppController getNavigatorOf(SettingsScreen2 screen) {
        return screen.navigator;
    }
    static Player getPlayer(SettingsScreen2 screen) {
        return screen.player;
    }
    static String getSelectedEncoding(SettingsScreen2 screen) {
        return screen.findSelectedEncoding();
    }
    static VideoControl getVideoControl(SettingsScreen2 screen) {
        return screen.videoControl;
    }
    static void setPlayer(SettingsScreen2 screen, Player player) {
        screen.player = player;
    }
    static void setVideoControl(SettingsScreen2 screen, VideoControl videoControl) {
        screen.videoControl = videoControl;
    }
    /** ResultListener: this screen is never made the connection's listener (its pages send nothing that is answered to it), so no answer comes to it. */
    public void onEvent(IqStanza stanza, int event) {
    }
    /** ResultListener: as onEvent, nothing comes to this screen. */
    public void onChange(XmlElement element) {
    }
}
