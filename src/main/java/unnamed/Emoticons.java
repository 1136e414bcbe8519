/*
 * Static helpers for fonts, gradients, service icons, camera snapshot sizes, language selection
 * and one sound player. Fonts and their baselines are static, and the constructor picks the icon
 * size from the screen and may rescale baselines, so it should run before drawing code reads them.
 * Gradient arrays and service icons are cached in static fields and built or loaded on first use.
 * Sound playback uses one static Player: startPlayback marks a release as pending, startMedia
 * builds the player from a resource, play starts it, and playerUpdate clears the playing flag and
 * releases the player when playback ends.
 */
package unnamed;

import com.quabedor.Quabedor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so that the player created in startMedia reports its events to
 * playerUpdate.
 */
public class Emoticons implements PlayerListener {
	public static final Font defaultFont = Font.getDefaultFont();
	public static final Font defaultBoldFont = Font.getFont(0, 1, defaultFont.getSize());
	/**
	 * Style 1 is bold, face 0 is the system face, and sizes 8, 0 and 16 are the MIDP small, medium
	 * and large size constants.
	 */
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font smallBoldFont = Font.getFont(0, 1, 8);
	public static final Font mediumFont = Font.getFont(0, 0, 0);
	public static final Font mediumBoldFont = Font.getFont(0, 1, 0);
	public static final Font largeFont = Font.getFont(0, 0, 16);
	public static final Font largeBoldFont = Font.getFont(0, 1, 16);
	/**
	 * Static, so every instance shares one playing state; play sets it and playerUpdate clears it.
	 */
	private static boolean playing;
	/**
	 * Cached gradient arrays, each rebuilt when the requested length differs from the cached one.
	 */
	private static int[] barGradient = null;
	private static int[] dimGradient = null;
	private static int[] verticalGradient = null;
	private static int[] altGradient = null;
	/**
	 * The single player shared by all instances; startMedia replaces it and release clears it.
	 */
	private static Player player;
	/**
	 * Overwritten by the constructor with 32, 20 or 16 pixels, depending on screen size.
	 */
	public static int iconSize = 32;
	/**
	 * Each element is a String[] in which index 1 is the language code, index 2 a fallback URL and
	 * index 3 the language URL, as read by applyCurrent, getFallbackUrl and getLanguageUrl.
	 */
	public static Vector languages = null;
	private String mediaName;
	/**
	 * Index into languages that was last applied; -1 until applyCurrent runs.
	 */
	public static short appliedIndex = (short) -1;
	/**
	 * Each baseline starts at its font's own value; the constructor may replace it for one device
	 * model.
	 */
	public static int defaultFontBaseline = defaultFont.getBaselinePosition();
	/**
	 * Selected index into languages; it must be set through setCurrentIndex before any accessor
	 * reads languages, because -1 is not a valid element index.
	 */
	public static short currentIndex = (short) -1;
	public static int boldFontBaseline = defaultBoldFont.getBaselinePosition();
	public static int smallFontBaseline = smallFont.getBaselinePosition();
	public static int smallBoldFontBaseline = smallBoldFont.getBaselinePosition();
	public static int largeFontBaseline = largeFont.getBaselinePosition();
	public static int largeBoldFontBaseline = largeBoldFont.getBaselinePosition();
	/**
	 * Null until detectServices runs with a non-null list.
	 */
	private static Vector detectedServices = null;
	/**
	 * Keyed by service key and filled by serviceIcon; scaledServiceIcon keeps its scaled copies in
	 * the separate table below.
	 */
	private static Hashtable imageCache = new Hashtable(18);
	private static Hashtable scaledIconCache = new Hashtable(18);
	/**
	 * Set by startPlayback so that playerUpdate releases the player once playback stops or ends.
	 */
	private boolean stopPending;
	/**
	 * Filled from AppController on the first getLocale call and replaced by applyCurrent.
	 */
	private static String cachedLocale = null;
	private static Image dialogWaitIcon;
	/**
	 * Filled lazily by getMonthName.
	 */
	private static String[] monthNames;

	/**
	 * Maps the stored font-size setting (1 small, 2 medium, 3 large) to a plain font; any other
	 * value gives null.
	 */
	public static Font fontForSize(int size) {
		switch (size) {
		case 1:
			return smallFont;
		case 2:
			return mediumFont;
		case 3:
			return largeFont;
		default:
			return null;
		}
	}

	/**
	 * Bold counterpart of fontForSize: it takes the same values and returns null for any other.
	 */
	public static Font boldFontForSize(int size) {
		switch (size) {
		case 1:
			return smallBoldFont;
		case 2:
			return mediumBoldFont;
		case 3:
			return largeBoldFont;
		default:
			return null;
		}
	}

	/**
	 * Each key maps to a trimmed string or to a key code boxed as an Integer. A null brand or
	 * model gets a fixed fallback and null properties give an empty string, so no value stored is
	 * null.
	 */
	public Hashtable deviceInfo() {
		String vendor = Quabedor.getDeviceBrand();
		String model = Quabedor.getDeviceModel();
		String platform = Quabedor.getDeviceProperties();
		Hashtable table = new Hashtable(10);
		table.put("vendor", vendor == null ? "Other" : vendor.trim());
		table.put("model", model == null ? "Cldc11Midp2LargeMmapiPdaapi" : model.trim());
		table.put("LSK", new Integer(Quabedor.getLeftSoftKeyCode()));
		table.put("RSK", new Integer(Quabedor.getRightSoftKeyCode()));
		table.put("RIGHT", new Integer(Quabedor.getRightKeyCode()));
		table.put("LEFT", new Integer(Quabedor.getLeftKeyCode()));
		table.put("UP", new Integer(Quabedor.getUpKeyCode()));
		table.put("DOWN", new Integer(Quabedor.getDownKeyCode()));
		table.put("OK", new Integer(Quabedor.getOkKeyCode()));
		table.put("Properties", platform == null ? "" : platform.trim());
		return table;
	}

	/**
	 * Scans every encoding= entry in value, taking the text of each entry up to the next encoding=
	 * marker. An entry that starts with encodingName and holds both width= and height= adds a
	 * normalized string to out. Example: value "encoding=jpeg&width=160&height=120 encoding=png"
	 * with name "jpeg" adds "encoding=jpeg&width=160&height=120" and skips the png entry.
	 */
	private static void collectEncodings(String value, Vector out, String encodingName) {
		int nextIndex = 0;
		int start = -1;
		do {
			start = value.indexOf("encoding=", nextIndex);
			if (start == -1) {
				break;
			}

			// The next marker bounds this candidate and is also where the following round starts;
			// -1 ends the loop after this entry.
			nextIndex = value.indexOf("encoding=", start + "encoding=".length());
			String candidate = null;
			if (nextIndex != -1) {
				candidate = value.substring(start + "encoding=".length(), nextIndex).trim();
			} else {
				candidate = value.substring(start + "encoding=".length()).trim();
			}

			// This is a startsWith test, so an entry written as image/jpeg does not match the name
			// jpeg.
			if (candidate.startsWith(encodingName)) {
				int widthAt = candidate.indexOf("width=");
				int heightAt = candidate.indexOf("height=");
				if (widthAt != -1 && heightAt != -1) {
					String width = readDigits(candidate, widthAt + "width=".length());
					String height = readDigits(candidate, heightAt + "height=".length());
					out.addElement(new StringBuffer().append("encoding=").append(encodingName).append("&width=").append(width).append("&height=").append(height).toString());
				}
			}
		} while (nextIndex != -1);
	}

	/**
	 * Returns snapshot size choices as full encoding strings, with a null at index 0 ahead of the
	 * choices in each non-null result. The device property is read first; only when it yields no
	 * sized entries does the method open the camera and derive sizes from its source frame. A
	 * missing property, any exception while parsing, a missing video control or a media failure
	 * gives null.
	 */
	public static String[] getSnapshotEncodings(AppController controller) {
		String snapshotEncodings = System.getProperty("video.snapshot.encodings");
		if (snapshotEncodings == null) {
			return null;
		}

		Vector encs = new Vector();
		String encoding;
		try {
			// jpg entries are preferred, then jpeg. Otherwise the entry chosen by
			// getSnapshotEncoding, cut before its first &, supplies the name to collect.
			if (snapshotEncodings.indexOf("jpg") != -1) {
				collectEncodings(snapshotEncodings, encs, "jpg");
			} else if (snapshotEncodings.indexOf("jpeg") != -1) {
				collectEncodings(snapshotEncodings, encs, "jpeg");
			} else {
				String preferred = getSnapshotEncoding();
				collectEncodings(snapshotEncodings, encs, preferred.indexOf("&") != -1 ? preferred.substring(0, preferred.indexOf("&")) : preferred.substring(0));
			}

			if (encs.size() == 1) {
				encs.removeAllElements();
				encs.insertElementAt(null, 0);
				String[] resolutions = new String[encs.size()];
				encs.copyInto(resolutions);
				return resolutions;
			}

			// The null placed first shifts the choices to index 1 and up.
			if (encs.size() > 0) {
				encs.insertElementAt(null, 0);
				String[] resolutions = new String[encs.size()];
				encs.copyInto(resolutions);
				return resolutions;
			}

			encoding = getSnapshotEncoding();
		} catch (Exception ex) {
			return null;
		}

		// This local player is separate from the static playback player; the finally block closes
		// it whenever it was created.
		Player player = null;
		try {
			try {
				try {
					// The image capture locator is tried first; if creating it throws, the video
					// locator is used instead.
					player = Manager.createPlayer("capture://image");
				} catch (Exception ex) {
					player = Manager.createPlayer("capture://video");
				}
				player.realize();
				VideoControl control = (VideoControl) ((Controllable) player).getControl("VideoControl");
				if (control != null) {
					// The display is set up on the controller's canvas and hidden, so reading the
					// source size shows no preview.
					control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, controller.getCanvas());
					control.setVisible(false);
					int srcW = control.getSourceWidth();
					int srcH = control.getSourceHeight();
					int longSide = srcW > srcH ? srcW : srcH;
					// The source size is added first. Example: a 176x144 source adds 176x144, then
					// 352x288 from the doubling loop, because 704 would exceed 640, and nothing
					// from the halving loop, because 88 is below 160.
					encs.addElement(new StringBuffer().append("encoding=").append(encoding).append("&width=").append(srcW).append("&height=").append(srcH).toString());

					// Double the source size while the larger side stays within 640
					int upLongSide = longSide;
					int upHeight = srcH;
					int upWidth = srcW;
					while (upLongSide <= 640) {
						upWidth *= 2;
						upHeight *= 2;
						upLongSide *= 2;
						// The check after doubling keeps out the size that first passes 640,
						// although the loop still ends on it.
						if (upLongSide <= 640) {
							encs.addElement(new StringBuffer().append("encoding=").append(encoding).append("&width=").append(upWidth).append("&height=").append(upHeight).toString());
						}
					}

					// Halve the source size while the larger side stays at least 160
					while (longSide >= 160) {
						longSide /= 2;
						srcW /= 2;
						srcH /= 2;
						// Example: a 640x480 source adds 320x240 and 160x120, and the halving to
						// 80 ends the loop without being listed.
						if (longSide >= 160) {
							encs.addElement(new StringBuffer().append("encoding=").append(encoding).append("&width=").append(srcW).append("&height=").append(srcH).toString());
						}
					}
					if (encs.size() > 0) {
						encs.insertElementAt(null, 0);
						String[] resolutions = new String[encs.size()];
						encs.copyInto(resolutions);
						return resolutions;
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (IOException ex) {
				return null;
			}

		} catch (MediaException ex) {
			return null;
		} catch (RuntimeException ex) {
			return null;
		} finally {
			try {
				if (player != null) {
					player.close();
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Replaces the shared player with one for the resource "/name.suffix", taking the suffix and
	 * content type from AppController, after stopping and releasing any old player. Media, I/O and
	 * argument failures are swallowed, which can leave the player null or unrealized, and
	 * mediaName is set only when creation and realize both succeed.
	 */
	public void startMedia(String name) {
		if (playing) {
			stop();
		}

		if (player != null) {
			release();
		}

		String audioType = AppController.getInstance().getAudioEncoding();
		String audioSuffix = AppController.getInstance().getAudioSuffix();
		String audioPath = new StringBuffer().append("/").append(name).append(".").append(audioSuffix).toString();

		try {
			if (audioPath != null) {
				player = Manager.createPlayer(Quabedor.getResourceStream(audioPath), audioType);
				// The listener is added before playback so that stop and end events reach
				// playerUpdate.
				player.addPlayerListener(this);
				player.realize();

				// A prefetch failure is ignored, because start prefetches implicitly when needed.
				try {
					player.prefetch();
				} catch (Exception oe) {
				}
				mediaName = name;
			}

		} catch (MediaException me) {
		} catch (IOException ioe) {
		} catch (IllegalArgumentException noLine) {
			// the emulator's wav player throws this instead of MediaException when the host has no audio line
		}
	}

	/**
	 * Fills a rectangle with vertical lines, one color per column from left to right. selectMode 0
	 * uses one color pair and any other value uses a second pair, and the gradient is built with
	 * width entries, so columns x to x+width-1 are drawn.
	 */
	public static void drawVerticalGradient(Graphics graphics, int x, int y, int width, int height, int selectMode) {
		if (selectMode == 0) {
			if (verticalGradient == null || verticalGradient.length != width - 1) {
				verticalGradient = createGradient(7829367, 10066329, width);
			}

			int[] step = verticalGradient;
			for (int i = 0; i < step.length; ++i) {
				graphics.setColor(step[i]);
				graphics.drawLine(x + i, y, x + i, y + height - 1);

			}

		} else {
			if (altGradient == null || altGradient.length != width - 1) {
				altGradient = createGradient(16737792, 16750848, width);
			}

			int[] step = altGradient;
			for (int i = 0; i < step.length; ++i) {
				graphics.setColor(step[i]);
				graphics.drawLine(x + i, y, x + i, y + height - 1);
			}
		}
	}

	/**
	 * Draws height-1 horizontal gradient rows downward from y, then one closing line in a fixed
	 * color, so the bar fills exactly height rows. Example: height 20 gives gradient rows y to
	 * y+18 and the closing line at y+19.
	 */
	public static void drawBarGradient(Graphics graphics, int x, int y, int width, int height) {
		if (barGradient == null || barGradient.length != height - 1) {
			barGradient = createGradient(16750848, 16737792, height - 1);
		}

		int[] step = barGradient;
		int i;
		for (i = 0; i < step.length; ++i) {
			graphics.setColor(step[i]);
			graphics.drawLine(x, y + i, x + width - 1, y + i);
		}

		graphics.setColor(13448192);
		graphics.drawLine(x, y + i, x + width - 1, y + i);
	}

	/** A panel in the look of the soft-key bar (AccountScreen draws its entry bar's labels on it). */
	public static void drawBar(Graphics graphics, int x, int y, int width, int height) {
		if (barGradient == null || barGradient.length != height - 1) {
			barGradient = createGradient(16750848, 16737792, height - 1);
		}

		drawGradientRows(graphics, x, y, width, height, 13448192, barGradient);
	}

	/**
	 * Draws the dimmed variant with its own cached gradient, and cuts width to the screen width
	 * minus the scrollbar width so the bar stops short of the scrollbar column.
	 */
	public static void drawDimmedBar(Graphics graphics, int x, int y, int width, int height) {
		if (dimGradient == null || dimGradient.length != height - 1) {
			dimGradient = createGradient(6724044, 3368601, height - 1);
		}

		if (width > BaseScreen.screenWidth - BaseScreen.getScrollbarWidth()) {
			width = BaseScreen.screenWidth - BaseScreen.getScrollbarWidth();
		}

		drawGradientRows(graphics, x, y, width, height, 3368601, dimGradient);
	}

	// Interpolates each ARGB channel from startColor to endColor in 8.8 fixed point
	public static final int[] createGradient(int startColor, int endColor, int steps) {
		// Zero or negative steps become 2, so start and end colors both get an entry.
		if (steps <= 0) {
			steps = 2;
		}

		int[] gradient = new int[steps];
		int length = gradient.length;
		int last = length - 1;

		int alpha = startColor >>> 24;
		// Each channel keeps 8 fractional bits: its delta is shifted left by 8 and divided by
		// last, and the running value is shifted back on output. Example: blue going from 0 to 255
		// over 3 steps gives a step of 65280/2 = 32640, so the entries hold blue 0, 127 and 255.
		int alphaDelta = (endColor >>> 24) - alpha << 8;
		int alphaStep = alphaDelta / last;
		alpha <<= 8;

		int red = startColor >>> 16 & 255;
		int redDelta = (endColor >>> 16 & 255) - red << 8;
		int redStep = redDelta / last;
		red <<= 8;

		int green = startColor >>> 8 & 255;
		int greenDelta = (endColor >>> 8 & 255) - green << 8;
		int greenStep = greenDelta / last;
		green <<= 8;

		int blue = startColor & 255;
		int blueDelta = (endColor & 255) - blue << 8;
		int blueStep = blueDelta / last;
		blue <<= 8;

		// Entry 0 is exactly startColor, while later entries are truncated. Example: a channel
		// going from 0 to 10 over 4 steps gets a step of 2560/3 = 853, and its last entry reads
		// 2559>>>8 = 9.
		gradient[0] = startColor;

		for (int index = 1; index < length; ++index) {
			alpha += alphaStep;
			red += redStep;
			blue += blueStep;
			green += greenStep;
			// Alpha shifted left by 16 and red shifted left by 8 bring their integer parts under
			// their masks; green already sits in place, and blue is shifted right by 8.
			gradient[index] = alpha << 16 & 0xFF000000 | red << 8 & 0xFF0000 | green & 0xFF00 | blue >>> 8;
		}

		return gradient;
	}

	/**
	 * Draws one full-width horizontal line per color, so the number of rows comes from
	 * colors.length. A borderColor of -1 means no border and the rows start at y; otherwise the
	 * border is the top line and the colors start at y+1.
	 */
	public static void drawGradientRows(Graphics graphics, int x, int y, int width, int height, int borderColor, int[] colors) {
		if (borderColor != -1) {
			graphics.setColor(borderColor);
			graphics.drawLine(x, y, x + width - 1, y);
		}

		int j = 0;
		for (int k = colors.length; j < k; ++j) {
			graphics.setColor(colors[j]);
			if (borderColor != -1) {
				int i = y + j + 1;
				graphics.drawLine(x, i, x + width - 1, i);
			} else {
				graphics.drawLine(x, y + j, x + width - 1, y + j);
			}
		}
	}

	/**
	 * Only audio/midi and audio/amr can return true. MIDI must appear in the full content-type
	 * list, while AMR is checked by checkAudioType, which may also change the stored audio
	 * encoding. Either type must then be reachable through some protocol other than capture, so
	 * support for recording alone does not count. A runtime exception counts as unsupported.
	 */
	public static boolean isMediaSupported(String contentType) {
		boolean supported = false;
		try {
			if (contentType.equals("audio/midi")) {
				String[] types = Manager.getSupportedContentTypes(null);
				if (types != null) {
					for (int i = 0; i < types.length; i++) {
						if (types[i].equals("audio/midi")) {
							supported = true;
							break;
						}
					}
				}

			} else if (contentType.equals("audio/amr")) {
				supported = checkAudioType(null);
			}

			if (supported) {
				String[] protocols = Manager.getSupportedProtocols(contentType);
				if (protocols != null && protocols.length > 0) {
					for (int k = 0; k < protocols.length; k++) {
						if (!protocols[k].equals("capture")) {
							return true;
						}
					}
				}

			}

		} catch (RuntimeException e) {
		}

		return false;
	}

	/**
	 * Scans the content types for the given protocol, or for all protocols when it is null. An
	 * exact audio/amr entry makes the method return true, and with the capture protocol it also
	 * stores that type as the audio encoding. Without AMR, a bare "audio" entry stores "audio" as
	 * the encoding and returns true. A null list, or one with neither entry, gives false.
	 */
	private static boolean checkAudioType(String preferredEncoding) {
		String[] ctypes = Manager.getSupportedContentTypes(preferredEncoding);

		if (ctypes != null) {
			boolean gotAudio = false;
			boolean gotAMR = false;
			for (int i = 0; i < ctypes.length; i++) {
				if (ctypes[i].equals("audio")) {
					gotAudio = true;
					continue;
				}
				if (ctypes[i].equals("audio/amr")) {
					gotAMR = true;
					if (preferredEncoding != null && preferredEncoding.equals("capture")) {
						AppController.getInstance().setAudioEncoding(ctypes[i]);
					}
					break;
				}
			}
			if (!gotAMR && gotAudio) {
				AppController.getInstance().setAudioEncoding("audio");
				return true;
			}
			return gotAMR;
		}
		return false;
	}

	/**
	 * Picks iconSize from the screen: 32 when either side exceeds 320, 20 when either side is in
	 * 129..320, and 16 otherwise. Example: a 240x320 screen gives 20 and a 128x128 screen gives
	 * 16. The constructor also writes the static baselines, so all instances share the result of
	 * the last construction.
	 */
	public Emoticons() {
		if (AppController.getInstance().getScreenWidth() > 320 || AppController.getInstance().getScreenHeight() > 320) { // either side over 320: the second test is the height's
			iconSize = 32;
		} else if ((AppController.getInstance().getScreenWidth() <= 320 && AppController.getInstance().getScreenWidth() > 128) || (AppController.getInstance().getScreenHeight() <= 320 && AppController.getInstance().getScreenHeight() > 128)) {
			iconSize = 20;
		} else {
			iconSize = 16;
		}
		// Icon slots take the icon size chosen above.
		iconSlotWidth = iconSize;

		if (AppController.getInstance().getDeviceModel() != null) {

			// For this model prefix each baseline becomes three quarters of its font height, and
			// the small plain one is one less again.
			if (AppController.getInstance().getDeviceModel().toLowerCase().startsWith("nokia6230i")) {
				defaultFontBaseline = defaultFont.getHeight() * 3 / 4;
				boldFontBaseline = defaultBoldFont.getHeight() * 3 / 4;
				smallFontBaseline = smallFont.getHeight() * 3 / 4 - 1;
				smallBoldFontBaseline = smallBoldFont.getHeight() * 3 / 4;
				largeFontBaseline = largeFont.getHeight() * 3 / 4;
				largeBoldFontBaseline = largeBoldFont.getHeight() * 3 / 4;
			}
		}
	}

	/**
	 * Fonts are compared by identity, so any font object that is not identical to one of the five
	 * compared gets smallBoldFontBaseline.
	 */
	public static int baselineOf(Font font) {
		int baseline = defaultFontBaseline;
		if (font == defaultFont) {
			baseline = defaultFontBaseline;
		} else if (font == defaultBoldFont) {
			baseline = boldFontBaseline;
		} else if (font == largeFont) {
			baseline = largeFontBaseline;
		} else if (font == largeBoldFont) {
			baseline = largeBoldFontBaseline;
		} else if (font == smallFont) {
			baseline = smallFontBaseline;
		} else {
			baseline = smallBoldFontBaseline;
		}

		return baseline;
	}

	/**
	 * Does nothing when sound is muted. Without an audio suffix no player is built, so the system
	 * info alert sound plays instead; otherwise the shared player is started if it exists and is
	 * not already playing. A failed start leaves playing false.
	 */
	public void play() {
		if (!AppController.getInstance().isSoundMuted()) {
			try {
				if (AppController.getInstance().getAudioSuffix() == null) {
					AlertType.INFO.playSound(AppController.getDisplay());
					return;
				}
				if (player != null && !playing) {
					player.start();
					playing = true;
					return;
				}
			} catch (MediaException e) {
			}

		}

	}

	/**
	 * Only stops the player. playing is cleared later, when the stopped event reaches
	 * playerUpdate, and the player stays allocated unless stopPending makes that handler release
	 * it.
	 */
	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}

		} catch (MediaException e) {
		}
	}

	/**
	 * State 0 is Player.CLOSED, so a player that is already closed is not closed again; in every
	 * case the shared reference is dropped.
	 */
	public void release() {
		mediaName = null;
		if (player != null) {
			if (player.getState() != 0) {
				player.deallocate();
				player.close();
			}
			player = null;
		}
	}

	/**
	 * The test is case-insensitive: names containing jpg or jpeg give jpg, names containing gif
	 * give gif, and anything else gives png.
	 */
	public static String imageExtension(String format) {
		if ((format.toLowerCase().indexOf("jpg") != -1) || (format.toLowerCase().indexOf("jpeg") != -1)) {
			return "jpg";
		}
		if (format.toLowerCase().indexOf("gif") != -1) {
			return "gif";
		}
		return "png";
	}

	/**
	 * Maps a service key to the name shown to users; two keys share one name, and an unknown key
	 * is returned unchanged.
	 */
	public static String serviceDisplayName(String service) {
		if (service.equals("live")) {
			return "Windows Live Messenger";
		}
		if (service.equals("skype")) {
			return "Skype";
		}
		if (service.equals("google") || service.equals("gtalk")) {
			return "Google Talk";
		}
		if (service.equals("aim")) {
			return "AIM/MobileMe";
		}
		if (service.equals("yahoo")) {
			return "Yahoo!";
		}
		if (service.equals("icq")) {
			return "ICQ";
		}
		if (service.equals("quabedor")) {
			return "Quabedor";
		}
		if (service.equals("buzzaa")) {
			return "Buzzaa";
		}
		if (service.equals("twitter")) {
			return "Twitter";
		}
		if (service.equals("facebook")) {
			return "Facebook";
		}
		if (service.equals("buzznim")) {
			return "Buzznim";
		}
		if (service.equals("myspace")) {
			return "MySpace";
		}
		if (service.equals("giovani")) {
			return "Giovani";
		}
		if (service.equals("studivz")) {
			return "studiVZ/meinVZ";
		}
		if (service.equals("schuelervz")) {
			return "schuelerVZ";
		}
		if (service.equals("gadugadu")) {
			return "Gadu-Gadu";
		}
		if (service.equals("hyves")) {
			return "Hyves";
		}

		return service;
	}

	/**
	 * Loads a service's icon from a resource name derived from its key, uses a shared fallback
	 * icon for keys not listed, and caches the result by key so later calls skip loading.
	 */
	public static Image serviceIcon(String service) {
		if (imageCache.get(service) == null) {
			Image icon = null;
			if (service.equals("live")) {
				icon = loadIcon("msnonline");
			} else if (service.equals("skype")) {
				icon = loadIcon("skypeonline");
			} else if (service.equals("gtalk")) {
				icon = loadIcon("gtalkonline");
			} else if (service.equals("aim")) {
				icon = loadIcon("aimonline");
			} else if (service.equals("yahoo")) {
				icon = loadIcon("yahooonline");
			} else if (service.equals("icq")) {
				icon = loadIcon("icqonline");
			} else if (service.equals("quabedor")) {
				icon = loadIcon("nimbuzzonline");
			} else if (service.equals("twitter")) {
				icon = loadIcon("twitteronline");
			} else if (service.equals("facebook")) {
				icon = loadIcon("facebookonline");
			} else if (service.equals("myspace")) {
				icon = loadIcon("myspaceonline");
			} else if (service.equals("giovani")) {
				icon = loadIcon("giovanionline");
			} else if (service.equals("studivz")) {
				icon = loadIcon("studivzonline");
			} else if (service.equals("schuelervz")) {
				icon = loadIcon("schuelervzonline");
			} else if (service.equals("gadugadu")) {
				icon = loadIcon("gadugaduonline");
			} else if (service.equals("hyves")) {
				icon = loadIcon("hyvesonline");
			} else {
				icon = loadIcon("xmpponline");
			}

			imageCache.put(service, icon);
			return icon;
		}
		return (Image) imageCache.get(service);
	}

	/**
	 * Scales through Component.scaleIcon once per key, loading the unscaled icon through
	 * serviceIcon if needed, and caches the result separately from the unscaled copy.
	 */
	public static Image scaledServiceIcon(String service) {
		if (scaledIconCache.get(service) == null) {
			Image img = Component.scaleIcon(serviceIcon(service));
			scaledIconCache.put(service, img);
			return img;
		}
		return (Image) scaledIconCache.get(service);
	}

	/**
	 * Builds a new list of the service keys whose "key.tld" domain appears in domains, with tld
	 * taken from AppController. For locale "de" two services are listed first, and other locales
	 * use a different order. A null list leaves any earlier result in place.
	 */
	public static void detectServices(Vector domains) {
		if (domains == null) {
			return;
		}

		// The list is replaced rather than appended to on each call, so entries do not build up
		// across calls.
		detectedServices = new Vector(20);
		String tld = AppController.getDomain();

		if (getLocale().equals("de")) {
			if (domains.contains(new StringBuffer().append("studivz.").append(tld).toString())) {
				detectedServices.addElement("studivz");
			}

			if (domains.contains(new StringBuffer().append("schuelervz.").append(tld).toString())) {
				detectedServices.addElement("schuelervz");
			}

			if (domains.contains(new StringBuffer().append("live.").append(tld).toString())) {
				detectedServices.addElement("live");
			}

			if (domains.contains(new StringBuffer().append("skype.").append(tld).toString())) {
				detectedServices.addElement("skype");
			}

			if (domains.contains(new StringBuffer().append("yahoo.").append(tld).toString())) {
				detectedServices.addElement("yahoo");
			}

			if (domains.contains(new StringBuffer().append("facebook.").append(tld).toString())) {
				detectedServices.addElement("facebook");
			}

			if (domains.contains(new StringBuffer().append("gtalk.").append(tld).toString())) {
				detectedServices.addElement("gtalk");
			}

			if (domains.contains(new StringBuffer().append("aim.").append(tld).toString())) {
				detectedServices.addElement("aim");
			}

			if (domains.contains(new StringBuffer().append("myspace.").append(tld).toString())) {
				detectedServices.addElement("myspace");
			}

			if (domains.contains(new StringBuffer().append("icq.").append(tld).toString())) {
				detectedServices.addElement("icq");
			}

			if (domains.contains(new StringBuffer().append("twitter.").append(tld).toString())) {
				detectedServices.addElement("twitter");
			}

			if (domains.contains(new StringBuffer().append("giovani.").append(tld).toString())) {
				detectedServices.addElement("giovani");
			}

			if (domains.contains(new StringBuffer().append("gadugadu.").append(tld).toString())) {
				detectedServices.addElement("gadugadu");
			}

			if (domains.contains(new StringBuffer().append("hyves.").append(tld).toString())) {
				detectedServices.addElement("hyves");
			}

		} else {
			if (domains.contains(new StringBuffer().append("live.").append(tld).toString())) {
				detectedServices.addElement("live");
			}

			if (domains.contains(new StringBuffer().append("skype.").append(tld).toString())) {
				detectedServices.addElement("skype");
			}

			if (domains.contains(new StringBuffer().append("yahoo.").append(tld).toString())) {
				detectedServices.addElement("yahoo");
			}

			if (domains.contains(new StringBuffer().append("facebook.").append(tld).toString())) {
				detectedServices.addElement("facebook");
			}

			if (domains.contains(new StringBuffer().append("gtalk.").append(tld).toString())) {
				detectedServices.addElement("gtalk");
			}

			if (domains.contains(new StringBuffer().append("aim.").append(tld).toString())) {
				detectedServices.addElement("aim");
			}

			if (domains.contains(new StringBuffer().append("myspace.").append(tld).toString())) {
				detectedServices.addElement("myspace");
			}

			if (domains.contains(new StringBuffer().append("icq.").append(tld).toString())) {
				detectedServices.addElement("icq");
			}

			if (domains.contains(new StringBuffer().append("twitter.").append(tld).toString())) {
				detectedServices.addElement("twitter");
			}

			if (domains.contains(new StringBuffer().append("giovani.").append(tld).toString())) {
				detectedServices.addElement("giovani");
			}

			if (domains.contains(new StringBuffer().append("studivz.").append(tld).toString())) {
				detectedServices.addElement("studivz");
			}

			if (domains.contains(new StringBuffer().append("schuelervz.").append(tld).toString())) {
				detectedServices.addElement("schuelervz");
			}

			if (domains.contains(new StringBuffer().append("gadugadu.").append(tld).toString())) {
				detectedServices.addElement("gadugadu");
			}

			if (domains.contains(new StringBuffer().append("hyves.").append(tld).toString())) {
				detectedServices.addElement("hyves");
			}

		}
	}

	/**
	 * Collects consecutive ASCII digits from index and stops at the first non-digit or at the end.
	 * Example: "width=160&height=120" read from index 6 gives "160"; an index past the end or on a
	 * non-digit gives an empty string.
	 */
	public static String readDigits(String value, int index) {
		StringBuffer digits = new StringBuffer();

		while (index < value.length()) {
			char c = value.charAt(index);
			if (c < '0' || c > '9') {
				break;
			}
			++index;
			digits.append(c);
		}

		return digits.toString();
	}

	/**
	 * Loads "/name.png" from resources; an I/O failure gives null instead of an exception.
	 */
	public static Image loadIcon(String icon) {
		try {
			return Quabedor.loadImage(new StringBuffer().append("/").append(icon).append(".png").toString());
		} catch (IOException ioe) {
		}

		return null;
	}

	/**
	 * True when the capture protocol supports AMR or bare audio; checkAudioType may store the
	 * capture audio encoding along the way.
	 */
	public static boolean canCaptureVideo() {
		try {
			return checkAudioType("capture");
		} catch (RuntimeException re) {
		}
		return false;
	}

	public static String getLocale() {
		if (cachedLocale == null) {
			cachedLocale = AppController.getLanguage();
		}

		return cachedLocale;
	}

	/**
	 * Needs currentIndex to point at a valid element; with no list loaded it returns an empty
	 * string.
	 */
	public static String getLanguageUrl() {
		if (languages != null) {
			return ((String[]) languages.elementAt(currentIndex))[3];
		}

		return "";
	}

	/**
	 * Switches the application language to the current entry's code, records that entry as applied
	 * and refreshes the cached locale, so getLocale and detectServices see the new language at
	 * once.
	 */
	public static void applyCurrent() {
		if (languages != null) {
			String[] details = (String[]) languages.elementAt(currentIndex);
			AppController.setLanguage(details[1]);
			appliedIndex = currentIndex;
			cachedLocale = details[1];
		}
	}

	private int volume = -1;

	public int getVolume() {
		return volume;
	}

	/**
	 * The level is stored even when no player exists; startPlayback calls this after startMedia so
	 * the new player receives it. VolumeControl levels run from 0 to 100.
	 */
	public void setVolume(int level) {
		volume = level;
		if (player != null) {
			VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");

			if (volumeControl != null) {
				volumeControl.setLevel(level);
			}
		}
	}

	/**
	 * Returns the leftmost frame of a horizontal strip: the new image is one frame wide, so
	 * drawing the strip at 0,0 is clipped to the first frame. frames must be positive, since 0
	 * throws an ArithmeticException. Example: a 96x32 strip with 3 frames gives a 32x32 image.
	 */
	public static Image cropFrame(Image image, int frames) {
		if (image != null) {
			int height = image.getHeight();
			int width = image.getWidth();
			width /= frames;
			Image frame = Image.createImage(width, height);
			Graphics graphics = frame.getGraphics();
			graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
			return frame;
		}

		return null;
	}

	public static Image getDialogWaitIcon() {
		if (dialogWaitIcon == null) {
			dialogWaitIcon = loadIcon("dialog-wait");
		}

		return dialogWaitIcon;
	}

	/**
	 * Bare "audio" gives null, which play and startPlayback treat as having no sound file; every
	 * other encoding gives amr.
	 */
	public static String getAudioSuffix(String audioEncoding) {
		if (audioEncoding.equals("audio/amr")) {
			return "amr";
		}

		if (audioEncoding.equals("audio")) {
			return null;
		}

		return "amr";
	}

	/**
	 * A stopped, error, end-of-media or device-unavailable event clears playing. If startPlayback
	 * asked for a release, the player is then released and the flag reset, so later events trigger
	 * no further release.
	 */
	public void playerUpdate(Player source, String event, Object eventData) {
		if ((event.equals("stopped")) || (event.equals("error")) || (event.equals("endOfMedia")) || (event.equals("deviceUnavailable"))) {
			playing = false;
			if (stopPending) {
				stopPending = false;
				release();
			}
		}
	}

	/**
	 * The order matters: stopPending is set first so the end of this playback releases the player,
	 * the player is built before the volume is applied, and play runs last. Without an audio
	 * suffix no player is built, and play uses the alert sound instead.
	 */
	public void startPlayback(String name, int volume) {
		stopPending = true;

		if (AppController.getInstance().getAudioSuffix() != null) {
			startMedia(name);
		}
		setVolume(volume);
		play();
	}

	/**
	 * month is a 0-based index from 0 to 11; the names are read from the string table once and
	 * then kept.
	 */
	public static String getMonthName(int month) {
		if (monthNames == null) {
			monthNames = new String[12];
			monthNames[0] = AppController.getString((short) 114);
			monthNames[1] = AppController.getString((short) 113);
			monthNames[2] = AppController.getString((short) 117);
			monthNames[3] = AppController.getString((short) 110);
			monthNames[4] = AppController.getString((short) 118);
			monthNames[5] = AppController.getString((short) 116);
			monthNames[6] = AppController.getString((short) 115);
			monthNames[7] = AppController.getString((short) 111);
			monthNames[8] = AppController.getString((short) 121);
			monthNames[9] = AppController.getString((short) 120);
			monthNames[10] = AppController.getString((short) 119);
			monthNames[11] = AppController.getString((short) 112);
		}

		return monthNames[month];
	}

	/**
	 * Uses the live screen's font index once BaseScreen is ready. Before that it returns the
	 * stored list size, reading 0 or a missing controller as 1 (small).
	 */
	public static int getListFontSize() {
		if (BaseScreen.isReady()) {
			return BaseScreen.getFontIndex();
		}
		if (AppController.getInstance() == null) {
			return 1;
		}
		return AppController.getInstance().itemStep == 0 ? 1 : AppController.getInstance().itemStep;
	}

	/**
	 * Uses the size saved through ExpandableItem when there is one; otherwise it returns the
	 * controller's expandedWidth, reading 0 or a missing controller as 1.
	 */
	public static int getMenuFontSize() {
		if (!ExpandableItem.isFontSizeSaved()) {
			if (AppController.getInstance() == null) {
				return 1;
			}
			if (AppController.getInstance().expandedWidth == 0) {
				return 1;
			}
			return AppController.getInstance().expandedWidth;
		}
		return ExpandableItem.getSavedFontSize();
	}

	public static boolean hasSnapshotEncodings() {
		if (System.getProperty("video.snapshot.encodings") == null) {
			return false;
		}
		return true;
	}

	/**
	 * Requires the property to be set, since a null property throws here, so callers check
	 * hasSnapshotEncodings first. The method starts at the first encoding= entry, moves to a jpg,
	 * jpeg or png entry in that order of preference, and returns that entry's text up to the next
	 * encoding= marker, trimmed. Example: "encoding=png encoding=jpeg&width=160&height=120" gives
	 * "jpeg&width=160&height=120".
	 */
	public static String getSnapshotEncoding() {
		String encoding = System.getProperty("video.snapshot.encodings");
		int loc = encoding.indexOf("encoding=");
		if (encoding.indexOf("jpg") != -1) {
			loc = encoding.indexOf("encoding=jpg");
			if (loc == -1) {
				loc = encoding.indexOf("encoding=image/jpg");
			}
		} else if (encoding.indexOf("jpeg") != -1) {
			loc = encoding.indexOf("encoding=jpeg");
			if (loc == -1) {
				loc = encoding.indexOf("encoding=image/jpeg");
			}
		} else if (encoding.indexOf("png") != -1) {
			loc = encoding.indexOf("encoding=png");
			if (loc == -1) {
				loc = encoding.indexOf("encoding=image/png");
			}
		}
		int end = encoding.indexOf("encoding=", loc + "encoding=".length());
		String snapshotEnc;
		if (end != -1) {
			snapshotEnc = encoding.substring(loc + "encoding=".length(), end).trim();
		} else {
			snapshotEnc = encoding.substring(loc + "encoding=".length()).trim();
		}

		return snapshotEnc;
	}

	/**
	 * Builds a fresh, uncached gradient on each call. With a border, the top line is endColor and
	 * height-1 gradient rows follow; without one, all height rows come from the gradient.
	 */
	public static void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor, boolean withBorder) {
		if (withBorder) {
			drawGradientRows(graphics, x, y, width, height, endColor, createGradient(startColor, endColor, height - 1));
		} else {
			drawGradientRows(graphics, x, y, width, height, -1, createGradient(startColor, endColor, height));
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public static int getAppliedIndex() {
		return appliedIndex;
	}

	public static Vector getDetectedServices() {
		return detectedServices;
	}

	public String getMediaName() {
		return mediaName;
	}

	/**
	 * The index is narrowed to short and must fall within languages before the language accessors
	 * run.
	 */
	public static void setCurrentIndex(int index) {
		currentIndex = (short) index;
	}

    /** The picture type when the camera setting names none: the device's snapshot default, PNG. */
    public static String defaultImageType() {
        return "png";
    }
    /** The file extension of a picture type ("png", "encoding=jpeg&width=160&height=120"...). */
    public static String extensionFor(String type) {
        // Unlike imageExtension, this test is case-sensitive, matches any "jp", and also
        // recognizes bmp.
        return type.indexOf("jp") != -1 ? "jpg" : type.indexOf("gif") != -1 ? "gif" : type.indexOf("bmp") != -1 ? "bmp" : "png";
    }
    public static int featureFlag;
    /** The second font group (Settings > Fonts, "chats and messages"): 1 small, 2 medium, 3 large. */
    public static int getChatFontSize() {
        AppController settings = AppController.getInstance();
        // Reads the chat size from the controller's pollMode field; a missing controller or 0
        // means 1 (small).
        return settings == null || settings.pollMode == 0 ? 1 : settings.pollMode;
    }
    public static int getStoredListFontSize() {
        // the first font group ("lists and menus"): the stored size, 1 small / 2 medium / 3 large
        AppController settings = AppController.getInstance();
        // A missing controller or a stored 0 falls back to 1.
        return settings == null || settings.itemStep == 0 ? 1 : settings.itemStep;
    }
    public static String getFallbackUrl() {
        // Unlike getLanguageUrl, this does not check languages for null, so it needs a loaded list
        // and a valid currentIndex.
        return ((String[]) languages.elementAt(currentIndex))[2];
    }
    /** The sender line of a chat message: the chat font (second font group), bold. */
    public static Font getNameFont(AppController controller) {
        // The size comes from getChatFontSize, so a value outside 1 to 3 gives null.
        return boldFontForSize(getChatFontSize());
    }

    /** The slot of an icon before a text, as wide as an icon. */
    public static int iconSlotWidth;

}
