/*
 * Drives one screen that moves through numbered states to browse folders, list and inspect stored
 * files and voice messages, capture a camera image, play voice audio, pick recipients, and send or
 * forward files. onReset rebuilds the soft-key labels and items for the current state. onClear,
 * onBack, onSelect, onFocusChanged and onPositionChanged react to user actions, usually by
 * changing state and then calling updateScreenState and resetAndRedraw. Transfers go through the
 * transfer manager, which reports back through onEvent; every request first registers this object
 * as the result listener, and upload replies are matched against requestId. Voice messages arrive
 * as numbered Base64 chunks that collect in chunkBuffer and become mediaData when the stream
 * closes, and playback then uses the static player, which the camera viewfinder also uses.
 */
package unnamed;

import com.quabedor.controller.datatypes.RosterItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class RenderContext extends BaseScreen implements ConnectionListener, StatusListener2, PlayerListener, ResultListener, ConnectionCallback, ChatListener {
   /**
    * Current screen state; every handler switches on it, and updateScreenState must run after each
    * change so that the recipient popup is shown only in state 50.
    */
   private int state;
   /**
    * State that restoreState returns to; onReset records the voice-message detail state (13–15)
    * here so that playback in state 42 can come back to it.
    */
   private int returnState;
   /**
    * List state (20 or 21) saved when a list entry is opened; returnToPreviousState and
    * onPositionChanged restore it.
    */
   private int previousState;
   /**
    * Row of the opened entry within savedEntries, used to remove that entry when it is deleted
    * from the detail view.
    */
   private int returnIndex;
   /**
    * Row index passed with fallbackEntry to display.openNotificationCentre when leaving states 11 or 14;
    * the constructor default of -1 makes returnToPreviousState call display.showFallback(8) instead.
    */
   private int fallbackIndex;
   /**
    * State that was showing when the recipient list (state 50) opened; onSelect and forwardFiles
    * return to it, and onBack uses it to decide which entry to forward.
    */
   private int stateBeforeRecipients;
   /**
    * When true, leaving the screen calls display.returnToMain instead of closeScreen; the
    * constructors set it when they are given state 32 or 1.
    */
   private boolean modal;
   /**
    * Entries shown by states 0 and 20/21; in an editable state 0 listing a '..' row comes first,
    * so row n maps to element n-1.
    */
   private Vector entries;
   private Vector savedEntries;
   /**
    * Entry being shown, downloaded or sent; the send paths in onBack replace it with a new entry
    * built from the captured or recorded bytes.
    */
   private AppController currentEntry;
   /**
    * Entry to reselect when the list is rebuilt; onReset matches it by id.
    */
   private AppController selectedEntry;
   private AppController fallbackEntry;
   private FileBrowser folderBrowser;
   /**
    * Set when onListReceived gets menu 3; it hides the '..' row and the navigate-up action, and
    * changes how onClear turns a row into a path.
    */
   private boolean readOnly = false;
   private InputField captionField;
   private InputField fileNameField;
   /**
    * Bytes of the captured image or of the received voice message; a null value in states 13–15
    * means the message still has to be fetched.
    */
   private byte[] mediaData;
   /**
    * Millisecond timestamp string set by sendFile; onEvent acts on upload-session and upload-ready
    * replies only when their request id equals it, and resetMessage sets it to "0" so replies to
    * the abandoned request no longer match.
    */
   private String requestId;
   private SelectList typeList;
   private Image[] typeIcons;
   private SelectList rosterList;
   private SelectList entryList;
   /**
    * Recipients of a send or forward; state 50 lists them, and when there is exactly one element
    * its display name replaces the group label.
    */
   private RosterItem[] rosterItems;
   private OptionItem openButton;
   private OptionItem recordButton;
   private OptionItem selectRecipientsButton;
   private OptionItem shareButton;
   private OptionItem sendButton;
   /**
    * Length of the recorded clip, set through setRecordingLength; it is the duration argument of
    * a voice-message offer, it is formatted into the state 40 summary and the completion text,
    * and it is passed to display.setPlaybackDelay.
    */
   private long recordingLength;
   private OptionItem playButton;
   private Image previewImage;
   private OptionItem closeButton;
   /**
    * Sequence number of the last accepted chunk; it starts at 65535 so that the char sum 65535 + 1
    * wraps to 0, which means the first chunk must carry sequence 0.
    */
   private char expectedChunk;
   /**
    * Decoded chunk text collected during a voice-message stream; resetRecording turns it into
    * mediaData.
    */
   private StringBuffer chunkBuffer;
   /**
    * Block size announced by the stream-open packet; the free-memory check before each chunk
    * compares against it.
    */
   private long expectedSize;
   private int progress;
   /**
    * Worker created when a voice-message fetch starts, started when the stream opens and notified
    * after each accepted chunk; it is null outside a fetch.
    */
   private ChunkWriter receiveThread;
   /**
    * Static flag that is true while a voice-message stream is being received; onEvent wakes
    * receiveThread only while it is set.
    */
   private static boolean streaming;
   /**
    * Once set, incoming stream packets are ignored except that their id is recorded, and
    * resetRecording discards the partial data.
    */
   private boolean cancelled;
   /**
    * Id of the latest stream packet; onPositionChanged uses it to acknowledge the stream when the
    * user cancels.
    */
   private String fileId;
   /**
    * Copied from the entry's chunkCount when playback starts, at the same time as the
    * ProgressTimer is started.
    */
   private int durationSeconds;
   private ProgressTimer progressTimer;
   /**
    * Static, so a single Player is shared by the camera viewfinder and audio playback across all
    * instances; releasePlayer, stopPlayback and playerUpdate close it and set it to null.
    */
   private static Player player;
   /**
    * True from just before an audio Player is created until it is stopped or reaches end of media;
    * isPlaying reports it.
    */
   private boolean playing;
   /**
    * When 1, leaving the screen calls display.goBackTo(2) instead of closeScreen; it stays -1 unless
    * the five-argument constructor sets it.
    */
   private int mode;
   /**
    * Viewfinder control of the camera Player; releasePlayer clears it.
    */
   private VideoControl videoControl;

   public void onShow(AppController e) {
   }

   public void onErrorRetry(Exception e, boolean retried) {
   }

   public boolean handleKey(int keyCode, int action) {
      return false;
   }

   /**
    * Works in two passes: the first switch sets the left and right soft-key labels for the state,
    * and the second adds the items. Both passes only read fields, so the state and the fields its
    * case reads, such as currentEntry, entries, mediaData or rosterItems, must be set before this
    * runs.
    */
   public void onReset() {
      switch(this.state) {
      case 0:
         if(!this.readOnly) {
            this.setLeftLabel(AppController.getString((short)6));
         } else {
            this.setLeftLabel(null);
         }

         this.setRightLabel(AppController.getString((short)14));
         break;
      case 2:
         this.setLeftLabel(AppController.getString((short)74));
         this.setRightLabel(AppController.getString((short)14));
         break;
      case 3:
         this.setLeftLabel(AppController.getString((short)58));
         this.setRightLabel(AppController.getString((short)14));
         break;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
         this.setLeftLabel(null);
         this.setRightLabel(AppController.getString((short)6));
         break;
      case 20:
      case 21:
         // The left label appears only when at least one entry exists, because onBack in these
         // states reads the selected element.
         if(this.entries != null && this.entries.size() > 0) {
            this.setLeftLabel(AppController.getString((short)28));
         }

         this.setRightLabel(AppController.getString((short)6));
         break;
      case 30:
         this.setLeftLabel(AppController.getString((short)89));
         this.setRightLabel(AppController.getString((short)6));
         break;
      case 31:
         if(super.navigator.avatarMode) {
            this.setLeftLabel(AppController.getString((short)58));
         } else {
            this.setLeftLabel(AppController.getString((short)74));
         }

         this.setRightLabel(AppController.getString((short)14));
         break;
      case 40:
         this.setLeftLabel(AppController.getString((short)74));
         this.setRightLabel(AppController.getString((short)14));
         break;
      case 41:
         this.setLeftLabel(AppController.getString((short)53));
         this.setRightLabel(AppController.getString((short)14));
         break;
      case 50:
         this.setLeftLabel(AppController.getString((short)74));
         this.setRightLabel(AppController.getString((short)6));
         break;
      case 51:
         this.setLeftLabel(null);
         this.setRightLabel(AppController.getString((short)6));
      }

      switch(this.state) {
      case 0:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)449)));
         // The '..' row is added only when the listing is editable, which shifts every entry down
         // one row; onClear relies on that offset.
         if(!this.readOnly) {
            this.addItem(new OptionItem(0, 20, 1, 0, 2, 2, this, super.font, null, null, null, ".."));
         }

         if(this.entries != null) {
            for(int i = 0; i < this.entries.size(); ++i) {
               AppController entry = (AppController)this.entries.elementAt(i);
               this.addItem(new OptionItem(0, 20, 1, 0, 2, 2, this, super.font, null, null, null, entry.id));
            }
         }
         break;
      case 2:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)753)));
         this.addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.formatText((short)306, this.currentEntry.id), super.font));
         // Size is shown in whole kilobytes by integer division, so 5000 bytes shows as 4 and
         // anything under 1024 shows as 0.
         String fileKb = Long.toString(this.currentEntry.size / 1024L);
         this.addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.formatText((short)310, fileKb), super.font));
         this.addItem(new WrappedText(0, 20, 8, 0, 2, 2, this, AppController.getString((short)299), super.font));
         this.captionField = new InputField(0, 20, 4, 0, 2, 2, this, super.font, 524288, 200, AppController.getString((short)298), super.hintFont);
         this.addItem(this.captionField);
         this.addItem(new WrappedText(0, 20, 8, 2, 2, 2, this, AppController.getString((short)327), super.font));
         break;
      case 3:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)788)));
         this.addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.formatText((short)306, this.currentEntry.id), super.font));
         String avatarKb = Long.toString(this.currentEntry.size / 1024L);
         this.addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.formatText((short)310, avatarKb), super.font));
         break;
      case 10:
      case 11:
      case 12:
         String ownerName = "";
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)747)));
         // The owner name is looked up only when the entry has a sender; a null name is turned
         // into the empty string by the checks below.
         if(!Component.isEmpty(this.currentEntry.from)) {
            ownerName = this.currentEntry.getOwnerName();
         }

         if(ownerName != null) {
            if(ownerName.equals("")) {
               ownerName = "";
            }
         } else {
            ownerName = "";
         }

         // When the sender line is left out, namePadding takes the value 6 that the sender line
         // would have used, so the file-name line steps into its place as the first item.
         byte namePadding = 0;
         // States 11 and 12 always add the sender line with string 304, even for an empty name;
         // state 10 adds it only when there is a name.
         if(this.state == 11 || this.state == 12) {
            String senderLine = AppController.formatText((short)304, ownerName);
            this.addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, senderLine, super.font));
         } else {
            if(!ownerName.equals("")) {
               this.addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short)314)).append(" ").append(ownerName).toString(), super.font));
            } else {
               namePadding = 6;
            }
         }

         this.addItem(new WrappedText(0, 20, namePadding, 0, 2, 2, this, AppController.formatText((short)306, this.currentEntry.id), super.font));
         String sizeKb = Long.toString(this.currentEntry.size / 1024L);
         this.addItem(new WrappedText(0, 20, 0, 0, 2, 2, this, AppController.formatText((short)310, sizeKb), super.font));
         if(this.currentEntry.description != null && !this.currentEntry.description.equals("")) {
            this.addItem(new WrappedText(0, 20, 0, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short)298)).append(": ").append(this.currentEntry.description).toString(), super.font));
         }

         // The buttons use the base font face, underlined; onClear tells them apart by which one
         // reports isActivated.
         this.playButton = new OptionItem(0, 20, 4, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, AppController.getString((short)446));
         this.playButton.setLinkStyle(true);
         this.addItem(this.playButton);
         this.selectRecipientsButton = new OptionItem(0, 20, 0, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, AppController.getString((short)450));
         this.selectRecipientsButton.setLinkStyle(true);
         this.addItem(this.selectRecipientsButton);
         this.openButton = new OptionItem(0, 20, 0, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, AppController.getString((short)439));
         this.openButton.setLinkStyle(true);
         this.addItem(this.openButton);
         this.addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short)326), super.font));
         break;
      case 13:
      case 14:
      case 15:
         String sender = "";
         // Remembered so that restoreState can come back to this detail view after playback in
         // state 42 ends.
         this.returnState = this.state;
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)748)));
         if(!Component.isEmpty(this.currentEntry.from)) {
            sender = this.currentEntry.getOwnerName();
         }

         if(sender != null) {
            if(sender.equals("")) {
               sender = "";
            }
         } else {
            sender = "";
         }

         byte chunksPadding = 0;
         if(!sender.equals("")) {
            this.addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short)314)).append(" ").append(sender).toString(), super.font));
         } else {
            chunksPadding = 6;
         }

         String chunks = String.valueOf(this.currentEntry.chunkCount);
         this.addItem(new WrappedText(0, 20, chunksPadding, 0, 2, 2, this, AppController.formatText((short)303, chunks), super.font));
         this.addItem(new WrappedText(0, 20, 0, 0, 2, 2, this, AppController.formatText((short)301, this.currentEntry.fromName), super.font));
         if(this.currentEntry.description != null && !this.currentEntry.description.equals("")) {
            this.addItem(new WrappedText(0, 20, 0, 0, 2, 2, this, new StringBuffer().append(AppController.getString((short)298)).append(": ").append(this.currentEntry.description).toString(), super.font));
         }

         // The button label changes from string 445 to 472 once mediaData holds the fetched
         // message, matching onClear, which fetches when mediaData is null and plays otherwise.
         String buttonLabel = AppController.getString((short)445);
         if(this.mediaData != null) {
            buttonLabel = AppController.getString((short)472);
         }

         this.recordButton = new OptionItem(0, 20, 4, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, buttonLabel);
         this.recordButton.setLinkStyle(true);
         this.addItem(this.recordButton);
         this.shareButton = new OptionItem(0, 20, 0, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, AppController.getString((short)439));
         this.shareButton.setLinkStyle(true);
         this.addItem(this.shareButton);
         this.addItem(new WrappedText(0, 20, 4, 0, 2, 2, this, AppController.getString((short)326), super.font));
         break;
      case 20:
      case 21:
         // Clearing mediaData here means that a voice message opened from the list is always
         // fetched again.
         this.mediaData = null;
         if(this.entries != null) {
            this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)751)));
            if(this.typeIcons == null) {
               this.loadTypeIcons();
            }

            String[] titles = new String[this.entries.size()];
            String[] descriptions = new String[this.entries.size()];
            int[] tags = new int[this.entries.size()];
            // Stays -1 unless an entry's id equals selectedEntry's id; that row is then selected
            // and scrolled into view after the list is built.
            int index = -1;

            for(int i = 0; i < this.entries.size(); ++i) {
               AppController entry = (AppController)this.entries.elementAt(i);
               // A null element leaves its title and description null and its tag at the array
               // default of 0.
               if(entry != null) {
                  titles[i] = entry.getTitle();
                  if(entry.description != null) {
                     descriptions[i] = new StringBuffer().append(AppController.getString((short)298)).append(": ").append(entry.description).toString();
                  }

                  // icon index into typeIcons: image, sound, video, voice
                  String type = entry.typeName;
                  // An unknown type keeps tag -1, the same value given to the icon-less first row
                  // in state 51.
                  int tag = -1;
                  if(type.equals("audio")) {
                     tag = 1;
                  } else if(type.equals("image")) {
                     tag = 0;
                  } else if(type.equals("video")) {
                     tag = 2;
                  } else if(type.equals("voicemessage")) {
                     tag = 3;
                  }

                  tags[i] = tag;
                  if(this.selectedEntry != null) {
                     if(entry.id.compareTo(this.selectedEntry.id) == 0) {
                        index = i;
                     }
                  }
               }
            }

            this.entryList = new SelectList(screenWidth, super.listHeight, 2, this, Emoticons.loadIcon("file"), this.typeIcons, tags, super.font);
            this.entryList.setHints(descriptions);
            this.entryList.setItems(titles);
            this.addItem(this.entryList);
            if(index != -1) {
               this.entryList.setSelected(index);
               this.entryList.ensureSelectedVisible();
            }
         }
         break;
      case 30:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)754)));

         try {
            try {
               // Image capture is tried first, and video capture is tried when creating that
               // player throws; if the second attempt also fails, the outer Exception handler
               // shows string 318 in place of the viewfinder.
               player = Manager.createPlayer("capture://image");
            } catch (Exception e) {
               player = Manager.createPlayer("capture://video");
            }

            player.realize();
            this.videoControl = (VideoControl)player.getControl("VideoControl");
            // Without a VideoControl no viewfinder can be shown, so dialog 40 with string 318 is
            // shown instead.
            if(this.videoControl != null) {
               super.navigator.initialize();
               this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, super.navigator.getCanvas());
               int sourceWidth = this.videoControl.getSourceWidth();
               int sourceHeight = this.videoControl.getSourceHeight();

               // shrink the viewfinder to fit the list area, keeping the aspect ratio
               try {
                  // Scales are in thousandths. For a 240-pixel screen, a 256-pixel list and a
                  // 640x480 source, scaleX = 224*1000/640 = 350 and scaleY = 240*1000/480 = 500,
                  // and the smaller factor gives a 224x168 view. A source that already fits keeps
                  // its size.
                  int scaleX = (screenWidth - 16) * 1000 / sourceWidth;
                  int scaleY = (super.listHeight - 16) * 1000 / sourceHeight;
                  if(scaleX < 1000 || scaleY < 1000) {
                     if(scaleX < scaleY) {
                        this.videoControl.setDisplaySize(sourceWidth * scaleX / 1000, sourceHeight * scaleX / 1000);
                     } else {
                        this.videoControl.setDisplaySize(sourceWidth * scaleY / 1000, sourceHeight * scaleY / 1000);
                     }
                  }
               } catch (MediaException e) {
               }

               int displayWidth = this.videoControl.getDisplayWidth();
               int displayHeight = this.videoControl.getDisplayHeight();
               // Centers the view; in the 224x168 example xp = (240-224)/2 = 8 and yp = listTop +
               // (256-168)/2 = listTop + 44.
               int xp = (screenWidth - displayWidth) / 2;
               int yp = super.listTop + (super.listHeight - displayHeight) / 2;
               this.videoControl.setDisplayLocation(xp, yp);
               if(player != null) {
                  player.start();
               }

               this.videoControl.setVisible(true);
            } else {
               super.navigator.showDialog(40, null, AppController.getString((short)318), this);
            }
         } catch (OutOfMemoryError e) {
            AppController.onOutOfMemory();
         } catch (Exception e) {
            // On failure the hint is hidden and the left label removed, so neither onBack, which
            // checks leftLabel, nor onClear, which checks showHint, opens the file browser in this
            // state.
            super.showHint = false;
            this.addItem(new WrappedText(1, 20, 4, 0, 2, 2, this, AppController.getString((short)318), super.font));
            this.setLeftLabel(null);
         }
         break;
      case 31:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)752)));
         // Items are added only after onData has decoded a preview; the size line reads mediaData,
         // which onData sets at the same time.
         if(this.previewImage != null) {
            int centerX = screenWidth / 2;
            this.addItem(new ImageTextItem(centerX, 17, 6, 4, 2, 0, this, this.previewImage));
            String pictureKb = Long.toString(this.mediaData.length / 1024);
            this.addItem(new WrappedText(0, 20, 6, 0, 2, 2, this, AppController.formatText((short)310, pictureKb), super.font));
            // Avatar mode adds no name or caption fields, so onBack uses a generated name and no
            // caption.
            if(super.navigator.avatarMode) {
               super.showHint = false;
            } else {
               // The default name is "NIM" followed by the current time in milliseconds, the same
               // form that onBack uses in avatar mode.
               String defaultName = new StringBuffer().append("NIM").append(System.currentTimeMillis()).toString();
               this.fileNameField = new InputField(0, 20, 6, 0, 2, 2, this, super.font, 524288, 200, AppController.getString((short)307), super.hintFont);
               this.fileNameField.setText(defaultName);
               this.addItem(this.fileNameField);
               this.addItem(new WrappedText(0, 20, 8, 0, 2, 2, this, AppController.getString((short)299), super.font));
               this.captionField = new InputField(0, 20, 4, 0, 2, 2, this, super.font, 524288, 200, AppController.getString((short)298), super.hintFont);
               this.addItem(this.captionField);
               this.addItem(new WrappedText(0, 20, 8, 2, 2, 2, this, AppController.getString((short)327), super.font));
            }
         }
         break;
      case 40:
         String recipient = AppController.getString((short)263);
         // With a single recipient, its display name replaces group string 263 in both the prompt
         // and the summary.
         if(this.rosterItems.length == 1) {
            recipient = this.rosterItems[0].getDisplayName();
         }

         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.formatText((short)727, recipient)));
         String sizeText = Component.formatBytes(Component.formatSize(this.mediaData.length));
         String duration = Component.formatDuration(this.recordingLength);
         // Arguments of string 717 in order: recipient label, formatted recordingLength, and the size of
         // mediaData in kilobytes.
         String[] args = new String[]{recipient, duration, sizeText};
         this.addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.formatStrings((short)717, args), super.font));
         this.sendButton = new OptionItem(0, 20, 0, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, AppController.getString((short)459));
         this.sendButton.setLinkStyle(true);
         this.addItem(this.sendButton);
         this.closeButton = new OptionItem(0, 20, 0, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, AppController.getString((short)473));
         this.closeButton.setLinkStyle(true);
         this.addItem(this.closeButton);
         break;
      case 41:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)724)));
         String playLabel = AppController.getString((short)53);
         this.addItem(new WrappedText(0, 20, 10, 0, 2, 2, this, AppController.formatText((short)691, playLabel), super.font));
         this.sendButton = new OptionItem(0, 20, 6, 0, 4, 2, this, Font.getFont(super.font.getFace(), Font.STYLE_UNDERLINED, super.font.getSize()), null, null, null, playLabel);
         this.sendButton.setLinkStyle(true);
         this.addItem(this.sendButton);
         break;
      case 50:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)749)));
         if(this.rosterItems != null) {
            this.rosterList = new SelectList(screenWidth, super.listHeight, 4, this, 1, super.font);
            this.addItem(this.rosterList);
            this.rosterList.setHeader(AppController.getString((short)313), super.font);
            int rosterItemLen = this.rosterItems.length;
            String[] rosterItemNames = new String[rosterItemLen];

            for(int rosterItemIterator = 0; rosterItemIterator < rosterItemLen; ++rosterItemIterator) {
               RosterItem rosterItem = this.rosterItems[rosterItemIterator];
               rosterItemNames[rosterItemIterator] = rosterItem.getDisplayName();
               // Contacts whose protocol differs from the literal compared here get their service
               // name appended in parentheses, as in "name (service)".
               if(!rosterItem.protocol.equals("quabedor")) {
                  rosterItemNames[rosterItemIterator] = new StringBuffer().append(rosterItemNames[rosterItemIterator]).append(" (").append(rosterItem.serviceName).append(")").toString();
               }
            }

            this.rosterList.setItems(rosterItemNames);
         }
         break;
      case 51:
         this.setHeading(Component.truncate(super.hintFont, screenWidth, AppController.getString((short)751)));
         this.loadTypeIcons();
         // One tag per row: row 0 has no icon, and rows 1 to 4 use the voice, sound, video and
         // image icons, matching the type strings onClear assigns to the same rows.
         int[] typeTags = new int[]{-1, 3, 1, 2, 0};
         this.typeList = new SelectList(screenWidth, super.listHeight, 2, this, Emoticons.loadIcon("file"), this.typeIcons, typeTags, super.font);
         this.addItem(this.typeList);
         String[] typeLabels = new String[]{AppController.getString((short)328), AppController.getString((short)94), AppController.getString((short)322), AppController.getString((short)324), AppController.getString((short)323)};
         this.typeList.setItems(typeLabels);
      default:
      }
   }

   /**
    * Carries out the state's main command; each case follows the left label onReset sets. For
    * example, state 0 navigates up only when not readOnly, the same condition under which that
    * label is shown.
    */
   public void onBack() {
      switch(this.state) {
      case 0:
         if(!this.readOnly) {
            this.navigateUp();
         }
         break;
      case 2:
      case 3:
         this.sendFile();
         break;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 51:
      default:
         break;
      case 20:
      case 21:
         // Opens text dialog 7 for the selected entry; voice messages pass the sender and sender
         // name to string 707, and other files pass the file id to string 350.
         if(this.entryList != null) {
            int row = this.entryList.getSelected();
            if(this.entries != null && this.entries.size() > 0) {
               AppController entry = (AppController)this.entries.elementAt(row);
               if(entry.typeName.equals("voicemessage")) {
                  String[] sender = new String[]{entry.from, entry.fromName};
                  super.navigator.showDialog(7, null, AppController.formatStrings((short)707, sender), this);
                  break;
               } else {
                  super.navigator.showDialog(7, null, AppController.formatText((short)350, entry.id), this);
                  break;
               }
            }
         }
         break;
      case 30:
         // leftLabel is null after the camera failed to start, so the file browser is offered only
         // when the viewfinder setup did not throw.
         if(super.leftLabel != null) {
            this.openFileBrowser();
         }
         break;
      case 31: {
         String caption = null;
         String fileName = new StringBuffer().append("NIM").append(System.currentTimeMillis()).toString();
         // Outside avatar mode the typed name must be non-empty and pass isValidFileName; a
         // failure shows notice 308 or 309 and leaves the state unchanged.
         if(!super.navigator.avatarMode) {
            if(Component.isEmpty(this.fileNameField.getText())) {
               super.navigator.showError(AppController.getString((short)308), true, false);
               break;
            }

            if(!Component.isValidFileName(this.fileNameField.getText())) {
               super.navigator.showError(AppController.getString((short)309), true, false);
               break;
            }

            fileName = this.fileNameField.getText();
            caption = this.captionField.getText();
         }

         // The image type comes from AppController.getInstance().selectedValue, with a default when it is
         // null or empty, and it picks the extension that is joined to the name with a dot.
         String imageType = AppController.getInstance().selectedValue; // the picture's type is the camera setting; typeName is the stored files' type filter
         if(imageType == null || imageType.equals("")) {
            imageType = Emoticons.defaultImageType();
         }

         String extension = Emoticons.extensionFor(imageType);
         String fullName = new StringBuffer().append(fileName).append(".").append(extension).toString();
         // The entry carries the byte count as a decimal string, which sendFile then reports as
         // the offered size.
         this.currentEntry = new AppController(fullName, false, null, new StringBuffer().append("").append(this.mediaData.length).toString(), caption);
         this.sendFile();
         break;
      }
      case 40: {
         // Voice recordings are named "VM", then the current milliseconds, then "J.amr", and they
         // carry no caption.
         String voiceName = new StringBuffer().append("VM").append(System.currentTimeMillis()).append("J.amr").toString();
         this.currentEntry = new AppController(voiceName, false, null, new StringBuffer().append("").append(this.mediaData.length).toString(), null);
         this.sendFile();
         break;
      }
      case 41:
         this.startTimedPlayback();
         break;
      case 50:
         if(this.rosterList != null) {
            // Nothing is sent until at least one contact is checked; otherwise notice 266 is
            // shown.
            int checkedCount = this.rosterList.countChecked();
            if(checkedCount == 0) {
               super.navigator.showError(AppController.getString((short)266), true, false);
            } else if(this.stateBeforeRecipients != 10 && this.stateBeforeRecipients != 11 && this.stateBeforeRecipients != 12) {
               if(this.entryList != null) {
                  int row = this.entryList.getSelected();
                  if(this.entries != null && this.entries.size() > 0) {
                     AppController entry = (AppController)this.entries.elementAt(row);
                     this.forwardFiles(checkedCount, entry);
                  }
               }
            } else {
               this.forwardFiles(checkedCount, this.currentEntry);
            }
         }
      }

   }

   /**
    * Handles activation of the focused item or row; most states dispatch on which button reports
    * isActivated or which row is selected.
    */
   public void onClear() {
      int selected;
      if(this.state == 0) {
         super.navigator.showDialog(38, null, AppController.getString((short)390), super.navigator);
         selected = super.selectedIndex;
         String path;
         AppController entry;
         // Row 0 of an editable listing is '..' and moves up. Other rows map to entries[selected -
         // 1] and open that entry's path plus its id, while a read-only listing maps row n to
         // entries[n] and opens its path alone.
         if(!this.readOnly && selected == 0) {
            this.navigateUp();
         } else {
            if(!this.readOnly) {
               entry = (AppController)this.entries.elementAt(selected - 1);
               path = (new StringBuffer()).append(entry.path).append(entry.id).toString();
            } else {
               entry = (AppController)this.entries.elementAt(selected);
               path = entry.path;
            }

            // The FileBrowser is created on first use and kept for later calls.
            if(this.folderBrowser == null) {
               this.folderBrowser = new FileBrowser(this);
            }

            this.folderBrowser.setPath(path);
            this.folderBrowser.show();
         }
      } else if(this.state != 20 && this.state != 21) {
         if(this.state == 30 && super.showHint) {
            this.openFileBrowser();
         } else if(this.state != 40) {
            if(this.state == 41) {
               // Plays the voice recording again and, through startTimedPlayback, shows dialog 64
               // with a 5000 ms delay.
               if(this.sendButton != null && this.sendButton.isFocused()) {
                  this.startTimedPlayback();
               }
            } else if(this.state == 51) {
               if(this.typeList != null) {
                  selected = this.typeList.getSelected();
                  // Each row sets display.type to a type filter and registers this screen as the
                  // display's chat listener; the row order matches the labels and tags built in
                  // onReset for state 51.
                  switch(selected) {
                  case 0:
                     super.navigator.typeName = "all";
                     super.navigator.requestStoredFiles(this);
                     break;
                  case 1:
                     super.navigator.typeName = "voicemessage";
                     super.navigator.requestStoredFiles(this);
                     break;
                  case 2:
                     super.navigator.typeName = "audio";
                     super.navigator.requestStoredFiles(this);
                     break;
                  case 3:
                     super.navigator.typeName = "video";
                     super.navigator.requestStoredFiles(this);
                     break;
                  case 4:
                     super.navigator.typeName = "image";
                     super.navigator.requestStoredFiles(this);
                  }
               }
            } else if(!this.isEditingState()) {
               if(this.isVoiceMessageState()) {
                  if(this.recordButton != null && this.recordButton.isFocused()) {
                     // With no data yet, this resets the stream fields, shows progress state 67,
                     // marks streaming, creates the chunk worker and requests the voice message by
                     // id; onEvent continues from there. When data is already present it plays at
                     // once.
                     if(this.mediaData == null) {
                        this.resetRecording();
                        super.navigator.showAlert(67, this);
                        streaming = true;
                        this.cancelled = false;
                        this.receiveThread = new ChunkWriter(this);
                        AppController.getInstance().setListener(this);
                        AppController.getInstance().requestVoiceMessage(this.currentEntry.id);
                     } else {
                        this.startPlayback();
                     }
                  } else if(this.shareButton != null && this.shareButton.isFocused()) {
                     String[] sender = new String[]{this.currentEntry.from, this.currentEntry.fromName};
                     super.navigator.showDialog(7, null, AppController.formatStrings((short)707, sender), this);
                  }
               }
            } else if(this.playButton != null && this.playButton.isFocused()) {
               // Leaves the detail view first, then shows progress dialog 1 and requests the
               // download; the result arrives in onEvent type 3.
               this.returnToPreviousState();
               super.navigator.showDialog(1, null, AppController.getString((short)361), this);
               AppController.getInstance().setListener(this);
               AppController.getInstance().downloadFile(this.currentEntry.id);
            } else if(this.openButton != null && this.openButton.isFocused()) {
               super.navigator.showDialog(7, null, AppController.formatText((short)350, this.currentEntry.id), this);
            } else if(this.selectRecipientsButton != null && this.selectRecipientsButton.isFocused()) {
               // Loads the group store's items as candidate recipients and records the current
               // detail state in stateBeforeRecipients before switching to state 50.
               this.rosterItems = AppController.getRosterItems();
               this.stateBeforeRecipients = this.state;
               this.state = 50;
               this.updateScreenState();
               this.resetAndRedraw();
            }
         } else {
            if(this.sendButton != null && this.sendButton.isFocused()) {
               // Starts playing the recording, then shows dialog 60 for the recipient group with
               // recordingLength as the delay; onPositionChanged action 60 stops that playback.
               this.startAudioPlayback();
               RosterItem group = RosterItem.wrapGroup(this.rosterItems);
               super.navigator.setPlaybackDelay(this.recordingLength);
               super.navigator.showDialog(60, group, null, this);
            } else if(this.closeButton != null && this.closeButton.isFocused()) {
               super.navigator.recordAgain();
            }
         }
      } else if(this.entryList != null && this.entries != null && this.entries.size() > 0) {
         // Opens the selected entry. It records the entry's row, the list state and the list so
         // that the detail view can return, notifies chat 6 for the entry's chatJid, and chooses
         // state 13 for voice messages or 10 for other files.
         this.returnIndex = this.entryList.getSelected();
         this.currentEntry = (AppController)this.entries.elementAt(this.returnIndex);
         AppController.markEntryRead(6, this.currentEntry.chatJid, true);
         this.previousState = this.state;
         this.savedEntries = this.entries;
         this.selectedEntry = this.currentEntry;
         if(this.currentEntry.typeName != null && this.currentEntry.typeName.equals("voicemessage")) {
            this.state = 13;
         } else {
            this.state = 10;
         }

         this.updateScreenState();
         this.resetAndRedraw();
      }

   }

   /**
    * Dispatches transfer replies: type 2 carries the incoming voice-message stream, type 3 carries
    * the results of uploads, downloads, deletes and forwards, and type 4 carries errors.
    */
   public void onEvent(IqStanza packet, int type) {
      switch(type) {
      case 2:
         // The id is kept even after cancelling, so that onPositionChanged can acknowledge the
         // latest packet.
         this.fileId = packet.getAttribute("id");
         if(!this.cancelled) {
            if(!AppController.isStreamOpen(packet)) {
               if(!AppController.isNotification(packet)) {
                  if(AppController.isStreamData(packet)) {
                     char sequence = AppController.getSequence(packet);
                     Runtime.getRuntime().gc();
                     // keep at least twice the block size free before buffering another chunk
                     boolean enoughMemory;
                     // Multiplying both sides by 100 leaves the test as free > 2 × block size.
                     // With a 4096-byte block, 10000 free bytes passes and 8000 fails; a failure
                     // cancels, resets, shows state 69 and acknowledges with true.
                     if(Runtime.getRuntime().freeMemory() * 100L > 2L * 100L * this.expectedSize) {
                        enoughMemory = true;
                     } else {
                        enoughMemory = false;
                     }

                     if(!enoughMemory) {
                        this.cancelled = true;
                        this.resetRecording();
                        super.navigator.showAlert(69, this);
                        AppController.getInstance().acknowledgeStanza(packet.getAttribute("id"), true);
                        return;
                     } else {
                        AppController.getInstance().setListener(this);
                        // Chunks must arrive in order: the first must be 0, because expectedChunk
                        // starts at 65535 and the char sum wraps, then 1, 2 and so on. A gap or a
                        // repeat resets, cancels and shows state 68.
                        if(sequence == (char)(this.expectedChunk + 1)) {
                           this.expectedChunk = sequence;
                           try {
                              if(this.chunkBuffer == null) {
                                 // Each payload is Base64-decoded and appended as text, one char a
                                 // byte (ISO-8859-1, which keeps bytes above 127 as they are, unlike the platform
                                 // charset); resetRecording later turns the buffer back into bytes.
                                 this.chunkBuffer = new StringBuffer(new String(Base64.decode(AppController.getStreamData(packet)), "ISO-8859-1"));
                              } else {
                                 this.chunkBuffer.append(new String(Base64.decode(AppController.getStreamData(packet)), "ISO-8859-1"));
                              }
                           } catch (UnsupportedEncodingException e) {
                           }
                        } else {
                           this.cancelled = true; // before resetRecording, so the partial clip is not kept as the message
                           this.resetRecording();
                           super.navigator.showAlert(68, this);
                           AppController.getInstance().acknowledgeStanza(packet.getAttribute("id"), true);
                        }

                        // After a sequence error resetRecording has cleared streaming and
                        // receiveThread, so this block is skipped; otherwise the worker is woken
                        // and the chunk is acknowledged with false.
                        if(streaming) {
                           synchronized(this.receiveThread) {
                              this.receiveThread.notify();
                              AppController.getInstance().acknowledgeStanza(packet.getAttribute("id"), false);
                              return;
                           }
                        }
                        break;
                     }
                  }

                  // Any packet that is not a close packet only prints a diagnostic.
                  if(!AppController.isStreamClose(packet)) {
                     System.out.println("------------------------------------------------------------------------");
                     System.out.println("| FileManagerScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
                     System.out.println("------------------------------------------------------------------------");
                     System.out.println((new StringBuffer()).append("Type: Set - Stanza is: ").append(packet.toString()).toString());
                     return;
                  }

                  // Stream close: resetRecording turns the buffer into mediaData before
                  // startPlayback plays it, so these two calls must stay in this order.
                  this.resetRecording();
                  this.startPlayback();
                  AppController.getInstance().setListener(this);
                  AppController.getInstance().acknowledgeStanza(packet.getAttribute("id"), false);
                  return;
               }

               // Notice packets are only acknowledged.
               AppController.getInstance().setListener(this);
               AppController.getInstance().acknowledgeStanza(packet.getAttribute("id"), false);
               return;
            }

            // Stream open: stores the announced block size for the memory check, starts the worker
            // created in onClear, and accepts the stream.
            this.expectedSize = AppController.getBlockSize(packet);
            this.receiveThread.start();
            AppController.getInstance().setListener(this);
            AppController.getInstance().acceptStream(packet.getAttribute("id"));
            return;
         }
         break;
      case 3:
         if(!AppController.isUploadSession(packet)) {
            if(!AppController.isUploadReady(packet)) {
               if(AppController.isUploadProgress(packet)) {
                  super.navigator.partAccepted();
                  return;
               }

               // Upload complete: leaves the screen, using returnToMain when modal, then either
               // ends avatar mode with resetSession or adds a chat entry for the recipient or
               // group along with a sent notice.
               if(AppController.isUploadComplete(packet)) {
                  if(!this.modal) {
                     super.navigator.closeScreen();
                  } else {
                     super.navigator.returnToMain();
                  }

                  super.navigator.refreshDisplay();
                  if(super.navigator.avatarMode) {
                     super.navigator.avatarMode = false;
                     // the own presence goes out again, so contacts hear of the new picture
                     AppController presence = AppController.getAccount();
                     AppController.getInstance().sendPresence(2, null, "10", presence.type, presence.getShow(), presence.getStatusText());
                  } else {
                     String jid = "group";
                     String name;
                     // With more than one recipient the entry goes under the fixed jid "group"
                     // with label 263; a single recipient uses its own jid and display name.
                     if(this.rosterItems.length > 1) {
                        name = AppController.getString((short)263);
                     } else {
                        jid = this.rosterItems[0].jid;
                        name = this.rosterItems[0].getDisplayName();
                     }

                     AppController chat = new AppController(0, jid, name, null, true);
                     // Files get string 514 with the file name, plus the trimmed caption when it
                     // is not blank; voice messages (state 40) get string 516 with the formatted
                     // recordingLength.
                     if(this.state != 40) {
                        String text = AppController.formatText((short)514, this.currentEntry.id);
                        if(this.captionField != null && this.captionField.getText() != null && this.captionField.getText().trim().length() > 0) {
                           String message = this.captionField.getText().trim();
                           text = (new StringBuffer()).append(text).append("\n\n").append(AppController.formatText((short)515, message)).toString();
                        }

                        AppController.addStatusLine(2, chat, text);
                        super.navigator.showError(AppController.getString((short)311), false, false);
                     } else {
                        AppController.addStatusLine(2, chat, AppController.formatText((short)516, Component.formatDuration(this.recordingLength)));
                        super.navigator.showError(AppController.getString((short)720), false, false);
                     }
                  }

                  return;
               }

               if(AppController.isDownloadResult(packet)) {
                  String path = AppController.getDownloadPath(packet);
                  // The returned path is stored on the display before dialog 53 is shown.
                  super.navigator.path = path;
                  super.navigator.showDialog(53, null, AppController.getString((short)352), super.navigator);
                  return;
               }

               if(AppController.isDeleteResult(packet)) {
                  super.navigator.showError(AppController.getString((short)359), false, false);
                  return;
               }

               if(AppController.isForwardResult(packet)) {
                  // A forward started from a file detail view returns to the list before the
                  // notice is shown.
                  if(this.isEditingState()) {
                     this.returnToPreviousState();
                  }

                  super.navigator.showError(AppController.getString((short)363), false, false);
                  return;
               }

               System.out.println("------------------------------------------------------------------------");
               System.out.println("| FileManagerScreen -> Iq no interpretado !!! FALTA IMPLEMENTACION ??? |");
               System.out.println("------------------------------------------------------------------------");
               System.out.println((new StringBuffer()).append("Type: Result - Stanza is: ").append(packet.toString()).toString());
               return;
            }

            // Upload-ready reply for the current request: sets the display's target and hands the
            // data to the FileBrowser, which sends the selected file in states 2 and 3 or sends
            // mediaData in states 31 and 40.
            String readyId = AppController.getRequestId(packet);
            if(this.requestId.equals(readyId)) {
               super.navigator.setTarget(this.requestId, this.rosterItems);
               if(this.folderBrowser == null) {
                  this.folderBrowser = new FileBrowser(this);
               }

               this.folderBrowser.setDisplay(super.navigator);
               if(this.state == 2 || this.state == 3) {
                  this.folderBrowser.sendSelectedFile();
               }

               if(this.state == 31) {
                  this.folderBrowser.sendData(this.mediaData);
               }

               if(this.state == 40) {
                  this.folderBrowser.sendData(this.mediaData);
               }
            }

            return;
         }

         // Upload-session reply for the current request: requests an upload of kind "saf", or
         // "avatar" in avatar mode.
         String sessionId = AppController.getRequestId(packet);
         if(this.requestId.equals(sessionId)) {
            String uploadKind = "saf";
            AppController.getInstance().setListener(this);
            if(super.navigator.avatarMode) {
               uploadKind = "avatar";
            }

            AppController.getInstance().requestUpload(uploadKind, this.requestId);
            return;
         }
         break;
      case 4:
         // Any error ends avatar mode first.
         super.navigator.avatarMode = false;
         String errorText;
         // Transfer errors leave the send screens: state 2 or 3 returns to main when modal and
         // pops otherwise, and state 40 pops. The packet's text is shown, or string 296 when it
         // has none.
         if(AppController.isTransferError(packet)) {
            errorText = AppController.getErrorText(packet);
            if(this.state == 2 || this.state == 3) {
               if(this.modal) {
                  super.navigator.returnToMain();
               } else {
                  super.navigator.closeScreen();
               }
            }

            if(this.state == 40) {
               super.navigator.closeScreen();
            }

            if(errorText == null) {
               errorText = AppController.getString((short)296);
            }

            super.navigator.showError(errorText, true, false);
            super.navigator.closeDialog();
         } else if(AppController.getErrorCode(packet) == 10 || AppController.getErrorCode(packet) == 1) {
            this.resetRecording();
            this.returnToPreviousState();
            errorText = AppController.getErrorText(packet);
            if(errorText == null) {
               errorText = AppController.getString((short)296);
            }

            super.navigator.showError(errorText, true, false);
         }
      }

   }

   /**
    * A SecurityException in camera state 30 releases the Player, leaves the screen and shows
    * dialog 40; anywhere else it shows notice 320. Other errors release the camera in state 30,
    * close the FileBrowser in send states 2 and 3, or show notice 296.
    */
   public void onError(Exception e) {
      if(e instanceof SecurityException && this.state == 30) {
         this.releasePlayer();
         if(this.modal) {
            super.navigator.returnToMain();
         } else {
            super.navigator.closeScreen();
         }

         super.navigator.showDialog(40, null, AppController.getString((short)317), this);
      } else if(e instanceof SecurityException) {
         super.navigator.showError(AppController.getString((short)320), false, false);
      } else if(this.state != 2 && this.state != 3) {
         if(this.state == 30) {
            this.releasePlayer();
            super.navigator.showDialog(40, null, AppController.getString((short)300), this);
         } else {
            super.navigator.showError(AppController.getString((short)296), true, false);
         }
      } else {
         super.navigator.closeDialog();
         if(this.folderBrowser != null) {
            this.folderBrowser.close();
         }

         super.navigator.refreshDisplay();
      }

   }

   /**
    * Maps a playback failure to a message by state: IOException and MediaException get notices 710
    * and 708 in states 40 and 42, state 41 shows dialog 694, and other states ignore the failure.
    */
   private void handlePlayerError(Exception e) {
      this.playing = false; // playback that failed to start is not playing
      switch(this.state) {
      case 40:
      case 42:
         if(e instanceof IOException) {
            super.navigator.showError(AppController.getString((short)710), true, false);
         } else if(e instanceof MediaException) {
            super.navigator.showError(AppController.getString((short)708), true, false);
         }
         break;
      case 41:
         if(this.state == 41) {
            super.navigator.showDialog(7, null, AppController.getString((short)694), this);
         }
         break;
      default:
         return;
      }

   }

   /**
    * Direction 1 is ignored. In list states direction 7 deletes the selected row, in camera state
    * 30 direction 40 leaves the screen, and in state 41 direction 7 closes it; in the detail
    * states 10–15 the current entry is deleted.
    */
   public void onFocusChanged(int direction) {
      if(direction != 1) {
         if(!this.isEditingState() && !this.isVoiceMessageState()) {
            if((this.state == 20 || this.state == 21) && direction == 7) {
               if(this.entryList != null) {
                  int selected = this.entryList.getSelected();
                  if(this.entries != null) {
                     AppController entry = (AppController)this.entries.elementAt(selected);
                     // The element is removed locally before the delete request, so the list
                     // redrawn by resetAndRedraw no longer shows it.
                     this.entries.removeElementAt(selected);
                     AppController.getInstance().setListener(this);
                     AppController.getInstance().deleteFile(entry.id);
                     super.navigator.showDialog(1, null, AppController.getString((short)360), this);
                     this.resetAndRedraw();
                     return;
                  }
               }
            } else if(this.state == 30 && direction == 40) {
               if(!this.modal) {
                  super.navigator.closeScreen();
                  return;
               }

               super.navigator.returnToMain();
            } else if(this.state == 41 && direction == 7) {
               super.navigator.closeDialog();
               return;
            }
         } else if(direction == 7) { // only the confirmation 7 deletes
            // Only states 10 and 13 were opened from the list and so have a valid returnIndex into
            // savedEntries.
            if((this.state == 10 || this.state == 13) && this.savedEntries != null) {
               this.savedEntries.removeElementAt(this.returnIndex);
            }

            // The entry is kept aside before returnToPreviousState runs, because that call sets
            // currentEntry to null when the list has become empty.
            AppController entry = this.currentEntry;
            this.returnToPreviousState();
            super.navigator.showDialog(1, null, AppController.getString((short)360), this);
            AppController.getInstance().setListener(this);
            AppController.getInstance().deleteFile(entry.id);
            return;
         } else if(direction == 68 || direction == 69) { // OK on a failed fetch closes its dialog
            this.resetAndRedraw();
            super.navigator.closeDialog();
         }
      }

   }

   /**
    * Handles the end of a dialog or progress state, keyed by the action value, which matches the
    * number passed earlier to showDialog or setState, such as 67 for the voice-message fetch
    * started in onClear.
    */
   public void onPositionChanged(int action) {
      if(action != 67) {
         if(this.state == 2 || this.state == 3) {
            super.navigator.closeDialog();
            this.requestId = "0";
            if(this.folderBrowser != null) {
               this.folderBrowser.setActive(false);
            }
         } else if(this.state != 10 && this.state != 13) {
            if(this.state != 11 && this.state != 12 && this.state != 14 && this.state != 15) {
               if(action == 52) {
                  this.resetMessage();
               } else if(this.state == 31) {
                  this.resetMessage();
               } else if(this.state == 42 && action == 66 || this.state == 40 && action == 60 || this.state == 41 && action == 64) {
                  // Only a running player is stopped.
                  if(player != null && player.getState() == Player.STARTED) {
                     this.stopPlayback();
                  }

                  if(this.state == 42 && action == 66) {
                     this.restoreState();
                  } else if(this.state == 41 && action == 64) {
                     super.navigator.showDialog(7, null, AppController.getString((short)694), this);
                     return;
                  }
               } else if(this.state == 41 && action == 7) {
                  super.navigator.closeScreen();
                  return;
               }
            } else {
               this.returnToPreviousState();
            }
         } else {
            this.state = this.previousState;
            this.updateScreenState();
            this.resetAndRedraw();
         }
      } else {
         // Cancelling the fetch: the cancelled flag makes later stream packets be ignored, the
         // last packet id is acknowledged with true, and the reset discards the partial data.
         this.cancelled = true;
         AppController.getInstance().acknowledgeStanza(this.fileId, true);
         this.resetRecording();
      }

      // Action 1 also clears the transfer manager's result listener.
      if(action == 1) {
         AppController.getInstance().setListener(null);
      }

      super.navigator.refreshDisplay();
   }

   /**
    * States 10 and 13 came from the list, so they restore the saved list and its state, or pop the
    * screen and clear currentEntry when the list is empty. States 11 and 14 hand the row index and
    * fallback entry to the display, and states 12 and 15 pop.
    */
   private void returnToPreviousState() {
      if(this.state != 10 && this.state != 13) {
         if(this.state != 11 && this.state != 14) {
            if(this.state == 12 || this.state == 15) {
               super.navigator.closeScreen();
            }
         } else if(this.fallbackIndex != -1) {
            super.navigator.openNotificationCentre(this.fallbackIndex, this.fallbackEntry);
         } else {
            super.navigator.showFallback(8);
         }
      } else {
         this.entries = this.savedEntries;
         if(this.entries != null && this.entries.size() > 0) {
            this.state = this.previousState;
            this.updateScreenState();
            this.resetAndRedraw();
         } else {
            this.currentEntry = null;
            this.entries = null;
            super.navigator.closeScreen();
         }
      }
   }

   /**
    * Handles the back command for each state: send and folder states close the FileBrowser and
    * leave, detail states return, lists open the type filter (51) unless modal, camera states
    * release the Player first, and the recipient list returns to stateBeforeRecipients.
    */
   public void onSelect() {
      super.navigator.avatarMode = false;
      switch(this.state) {
      case 0:
      case 2:
      case 3:
         if(this.folderBrowser != null) {
            this.folderBrowser.close();
         }

         if(!this.modal) {
            switch(this.mode) {
            case 1:
               super.navigator.goBackTo(2);
               break;
            default:
               super.navigator.closeScreen();
            }
         } else {
            super.navigator.returnToMain();
         }
         break;
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 16:
      case 17:
      case 18:
      case 19:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      default:
         break;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
         this.returnToPreviousState();
         break;
      case 20:
      case 21:
         if(!this.modal) {
            this.state = 51;
            this.updateScreenState();
            this.resetAndRedraw();
         } else {
            super.navigator.returnToMain();
         }
         break;
      case 30:
      case 31:
         this.releasePlayer();
         if(!this.modal) {
            switch(this.mode) {
            case 1:
               super.navigator.goBackTo(2);
               break;
            default:
               super.navigator.closeScreen();
            }
         } else {
            super.navigator.returnToMain();
         }
         break;
      case 40:
      case 41:
         switch(this.mode) {
         case 1:
            super.navigator.goBackTo(2);
            break;
         default:
            super.navigator.closeScreen();
         }
         break;
      case 50:
         this.state = this.stateBeforeRecipients;
         this.updateScreenState();
         this.resetAndRedraw();
         break;
      case 51:
         super.navigator.closeScreen();
      }

   }

   /**
    * Starts an offer. It copies the size to the display, shows progress state 52 for voice, 77 for
    * avatar state 3 or 51 otherwise, makes a new requestId from the clock and registers as result
    * listener; onEvent type 3 then handles the session and ready replies.
    */
   private void sendFile() {
      boolean voiceMessage = false;
      super.navigator.mediaSize = this.currentEntry.size;
      long duration = 0L;
      if(this.state == 40) {
         voiceMessage = true;
         duration = this.recordingLength;
         super.navigator.showAlert(52, this);
      } else if(this.state == 3) {
         super.navigator.showAlert(77, this);
      } else {
         super.navigator.showAlert(51, this);
      }

      this.requestId = (new StringBuffer()).append("").append(System.currentTimeMillis()).toString();
      AppController.getInstance().setListener(this);
      String caption = null;
      if(this.captionField != null) {
         caption = this.captionField.getText();
      }

      if(!super.navigator.avatarMode) {
         AppController.getInstance().offerFile(this.rosterItems, this.currentEntry.id, (new StringBuffer()).append("").append(this.currentEntry.size).toString(), caption, this.requestId, voiceMessage, duration);
      } else {
         AppController.getInstance().offerAvatar(this.currentEntry.id, (new StringBuffer()).append("").append(this.currentEntry.size).toString(), this.requestId);
      }

   }

   /**
    * Receives the captured bytes: it hides the viewfinder, stops a running player, switches to
    * preview state 31 and decodes the image. The caller is blocked until ThumbnailTask finishes,
    * and the Player is released afterwards; null data only redraws.
    */
   public void onData(byte[] data) {
      this.videoControl.setVisible(false);
      if(player.getState() == Player.STARTED) {
         try {
            player.stop();
         } catch (MediaException e) {
         }
      }

      this.state = 31;
      this.updateScreenState();
      this.mediaData = data;
      if(this.mediaData != null) {
         this.previewImage = Image.createImage(this.mediaData, 0, this.mediaData.length);
         Thread thumbnailTask = new ThumbnailTask(this);
         thumbnailTask.start();

         try {
            thumbnailTask.join();
         } catch (InterruptedException e) {
         }
      } else {
         this.resetAndRedraw();
         super.navigator.refreshDisplay();
      }

      this.releasePlayer();
   }

   /**
    * Stops the Player only when it is started, always closes it, and clears videoControl; it is
    * synchronized and is called from both the camera and the data paths.
    */
   public synchronized void releasePlayer() {
      if(player != null) {
         if(player.getState() == Player.STARTED) {
            try {
               player.stop();
            } catch (MediaException e) {
            }
         }

         player.close();
         player = null;
      }

      this.videoControl = null;
   }

   /**
    * Stops and closes the Player whatever its state and clears playing; videoControl is left
    * untouched.
    */
   public void stopPlayback() {
      try {
         if(player != null) {
            player.stop();
            player.close();
            player = null;
            this.playing = false;
         }
      } catch (MediaException e) {
      }

   }

   /**
    * At end of media the shared Player is closed and playing is cleared. State 41 then shows
    * dialog 694, state 42 returns to the detail view through restoreState, and state 40 only
    * refreshes.
    */
   public void playerUpdate(Player p, String evt, Object param) {
      if(evt.equals("endOfMedia")) {
         if(player != null) {
            player.close();
            player = null;
         }

         this.playing = false;
         if(this.state == 41) {
            super.navigator.showDialog(7, null, AppController.getString((short)694), this);
            return;
         }

         if(this.state == 42) {
            this.restoreState();
            super.navigator.refreshDisplay();
         } else if(this.state == 40) {
            super.navigator.refreshDisplay();
         }
      }

   }

   /**
    * Timer callback: in states 2, 3, 31 and 40 it resets the menu level and the request. In state
    * 41 with command 64 it stops a playing Player, or, when the Player is already gone, shows
    * dialog 694.
    */
   public void onSizeChanged(int command) {
      if(this.state == 2 || this.state == 3) {
         this.resetMessage();
      }

      if(this.state == 31) {
         this.resetMessage();
      }

      if(this.state == 40) {
         this.resetMessage();
      } else if(this.state == 41 && command == 64) {
         if(this.playing && player != null) {
            this.stopPlayback();
            super.navigator.showDialog(7, null, AppController.getString((short)694), this);
            return;
         }

         if(this.playing && player == null) {
            super.navigator.showDialog(7, null, AppController.getString((short)694), this);
            return;
         }
      }

      super.navigator.refreshDisplay();
   }

   public void paintOverlay(Graphics g) {
   }

   public void onItemsReceived(AppController[] v) {
   }

   /**
    * Called with the entry chosen for sending; it shows confirm state 3 in avatar mode and state 2
    * otherwise.
    */
   public void onEvent(int action, AppController entry) {
      this.currentEntry = entry;
      if(!super.navigator.avatarMode) {
         this.state = 2;
      } else {
         this.state = 3;
      }

      this.updateScreenState();
      this.resetAndRedraw();
      super.navigator.refreshDisplay();
   }

   /**
    * Shows a folder listing in state 0; menu 3 marks it read-only, which removes the '..' row and
    * the move-up action.
    */
   public void onListReceived(int menu, Vector list) {
      boolean fixedList = false;
      if(menu == 3) {
         fixedList = true;
      }

      this.state = 0;
      this.updateScreenState();
      this.entries = list;
      if(!fixedList) {
         this.readOnly = false;
      } else {
         this.readOnly = true;
      }

      this.resetAndRedraw();
      super.navigator.refreshDisplay();
   }

   /**
    * Builds the recipient array from the checked rows in order. For example, checks [false, true,
    * true] with count 2 give rosterItems[1] and rosterItems[2]; selectionCount must equal the
    * number of checks.
    */
   private void forwardFiles(int selectionCount, AppController entry) {
      boolean[] selection = this.rosterList.getChecked();
      RosterItem[] target = new RosterItem[selectionCount];
      int j = 0;

      for(int i = 0; i < selection.length; ++i) {
         if(selection[i]) {
            target[j] = this.rosterItems[i];
            ++j;
         }
      }

      if(entry != null) {
         this.state = this.stateBeforeRecipients;
         this.updateScreenState();
         this.resetAndRedraw();
         super.navigator.showDialog(1, null, AppController.getString((short)362), this);
         AppController.getInstance().setListener(this);
         AppController.getInstance().forwardTo(target, entry.id);
      }

   }

   /**
    * Moves to state 42 and plays mediaData, showing dialog 66 with the owner's name and starting a
    * ProgressTimer; without data it returns at once through restoreState. A call while already
    * playing does nothing.
    */
   private void startPlayback() {
      if(!this.playing) {
         this.state = 42;
         if(this.mediaData != null) {
            this.startAudioPlayback();

            RosterItem fromRosterItem = new RosterItem(null, this.currentEntry.getOwnerName(), null, null, 0, null);
            super.navigator.showDialog(66, fromRosterItem, null, this);
            this.durationSeconds = this.currentEntry.chunkCount;
            this.progressTimer = new ProgressTimer(this);
            this.progressTimer.start();
         } else {
            this.restoreState();
            super.navigator.refreshDisplay();
         }
      }

   }

   /**
    * Plays mediaData as AMR from memory only when display.isStreamingEnabled is false. playing is
    * set before the Player is created, so isPlaying reports true at once; failures go to
    * handlePlayerError.
    */
   private void startAudioPlayback() {
      if(!super.navigator.isStreamingEnabled()) {
         try {
            this.stopPlayback(); // a clip still playing is stopped and closed before it plays again
            ByteArrayInputStream stream = new ByteArrayInputStream(this.mediaData);
            this.playing = true;
            player = Manager.createPlayer(stream, "audio/amr");
            player.realize();
            player.addPlayerListener(this);
            player.start();
         } catch (IOException e) {
            this.handlePlayerError(e);
         } catch (MediaException e) {
            this.handlePlayerError(e);
         }

      }
   }

   /**
    * Starts playback, then shows dialog 64 after a 5000 ms delay, which onTimed and
    * onPositionChanged handle.
    */
   private void startTimedPlayback() {
      this.startAudioPlayback();
      super.navigator.setPlaybackDelay(5000L);
      super.navigator.showDialog(64, null, null, this);
   }

   /**
    * At the top of the tree the existing folderBrowser shows the roots; otherwise it opens the
    * parent "..".
    */
   private void navigateUp() {
      if(this.folderBrowser.isAtTop()) {
         this.folderBrowser.showRoots();
      } else {
         this.folderBrowser.setPath("..");
         this.folderBrowser.show();
      }

   }

   public void onConnected() {
      super.navigator.setConnected(true);
      if(this.folderBrowser != null) {
         this.folderBrowser.close();
      }

   }

   public void onContactsSaved() {
   }

   /**
    * Returns to the state recorded in returnState, which is set when a voice-message detail view
    * is built.
    */
   private void restoreState() {
      this.state = this.returnState;
      this.updateScreenState();
      this.resetAndRedraw();
   }

   /**
    * State 32 opens the camera (30) and state 1 opens the folder listing (0), both as modal; other
    * values are used as given.
    */
   public RenderContext(int state, AppController entry) {
      this.selectedEntry = null;
      this.fallbackEntry = null;
      this.fallbackIndex = -1;
      this.modal = false;
      this.recordingLength = 0L;
      this.expectedChunk = 65535;
      this.chunkBuffer = null;
      this.expectedSize = 0L;
      this.progress = 0;
      this.receiveThread = null;
      this.playing = false;
      this.cancelled = false;
      this.fileId = "NFTGIBBF";
      this.durationSeconds = 0;
      this.progressTimer = null;
      this.mode = -1;
      this.state = state;
      this.currentEntry = entry;
      if(this.state == 32) {
         this.state = 30;
         this.modal = true;
      }

      if(this.state == 1) {
         this.state = 0;
         this.modal = true;
      }

      this.updateScreenState();
      super.showHint = true;
   }

   /**
    * Also sets the row index and entry that returnToPreviousState hands to
    * display.openNotificationCentre when leaving states 11 or 14.
    */
   public RenderContext(int state, AppController entry, AppController fallbackEntry, int fallbackIndex) {
      this(state, entry);
      this.fallbackEntry = fallbackEntry;
      this.fallbackIndex = fallbackIndex;
   }

   /**
    * Unlike the other list constructors, this one does not map state 32 or 1 to modal states.
    */
   public RenderContext(int state, Vector entries, boolean readOnly) {
      this.selectedEntry = null;
      this.fallbackEntry = null;
      this.fallbackIndex = -1;
      this.modal = false;
      this.recordingLength = 0L;
      this.expectedChunk = 65535;
      this.chunkBuffer = null;
      this.expectedSize = 0L;
      this.progress = 0;
      this.receiveThread = null;
      this.playing = false;
      this.cancelled = false;
      this.fileId = "NFTGIBBF";
      this.durationSeconds = 0;
      this.progressTimer = null;
      this.mode = -1;
      this.state = state;
      this.entries = entries;
      this.readOnly = readOnly;
      this.updateScreenState();
      super.showHint = true;
   }

   /**
    * Same defaults, also takes the recipients, and maps states 32 and 1 to modal states 30 and 0.
    */
   public RenderContext(int state, Vector entries, boolean readOnly, RosterItem[] rosterItems) {
      this.selectedEntry = null;
      this.fallbackEntry = null;
      this.fallbackIndex = -1;
      this.modal = false;
      this.recordingLength = 0L;
      this.expectedChunk = 65535;
      this.chunkBuffer = null;
      this.expectedSize = 0L;
      this.progress = 0;
      this.receiveThread = null;
      this.playing = false;
      this.cancelled = false;
      this.fileId = "NFTGIBBF";
      this.durationSeconds = 0;
      this.progressTimer = null;
      this.mode = -1;
      this.state = state;
      this.entries = entries;
      this.readOnly = readOnly;
      this.rosterItems = rosterItems;
      if(this.state == 32) {
         this.state = 30;
         this.modal = true;
      }

      if(this.state == 1) {
         this.state = 0;
         this.modal = true;
      }

      this.updateScreenState();
      super.showHint = true;
   }

   /**
    * Sets mode, which changes how onSelect leaves (1 calls goBackTo(2)); the given state is used
    * as it is.
    */
   public RenderContext(int state, Vector entries, boolean readOnly, RosterItem[] rosterItems, int mode) {
      this.selectedEntry = null;
      this.fallbackEntry = null;
      this.fallbackIndex = -1;
      this.modal = false;
      this.recordingLength = 0L;
      this.expectedChunk = 65535;
      this.chunkBuffer = null;
      this.expectedSize = 0L;
      this.progress = 0;
      this.receiveThread = null;
      this.playing = false;
      this.cancelled = false;
      this.fileId = "NFTGIBBF";
      this.durationSeconds = 0;
      this.progressTimer = null;
      this.mode = -1;
      this.state = state;
      this.entries = entries;
      this.rosterItems = rosterItems;
      this.mode = mode;
      this.readOnly = readOnly;
      this.updateScreenState();
      super.showHint = true;
   }

   /**
    * Finishes or discards a stream: when cancelled, mediaData is dropped, otherwise a non-empty
    * buffer becomes mediaData. Then every stream field returns to its start value, including
    * expectedChunk so that the next stream again begins at 0.
    */
   private void resetRecording() {
      try {
         if(this.cancelled) {
            this.mediaData = null;
         } else if(this.receiveThread != null && this.chunkBuffer != null) {
            this.mediaData = this.chunkBuffer.toString().getBytes("ISO-8859-1");
         }

         this.expectedChunk = '\uffff';
         streaming = false;
         this.chunkBuffer = null;
         this.expectedSize = 0L;
         this.progress = 0;
         this.receiveThread = null;
         this.playing = false;
      } catch (OutOfMemoryError e) {
         AppController.onOutOfMemory();
      } catch (UnsupportedEncodingException e) {
      }

   }

   /**
    * In list states the offset comes from the active list, entryList, rosterList or typeList; it
    * is 0 while that list is missing, and other states use the base screen.
    */
   protected int getScrollOffset() {
      if(this.state != 20 && this.state != 21) {
         if(this.state == 50) {
            if(this.rosterList != null) {
               return this.rosterList.getScrollOffset();
            }
         } else if(this.state == 51) {
            if(this.typeList != null) {
               return this.typeList.getScrollOffset();
            }
         } else {
            return super.getScrollOffset();
         }
      } else if(this.entryList != null) {
         return this.entryList.getScrollOffset();
      }

      return 0;
   }

   /**
    * Follows the same delegation as getScrollOffset: the active list's height, 0 while that list
    * is missing, or the base screen's height.
    */
   protected int getContentHeight() {
      if(this.state != 20 && this.state != 21) {
         if(this.state == 50) {
            if(this.rosterList != null) {
               return this.rosterList.getContentHeight();
            }
         } else if(this.state == 51) {
            if(this.typeList != null) {
               return this.typeList.getContentHeight();
            }
         } else {
            return super.getContentHeight();
         }
      } else if(this.entryList != null) {
         return this.entryList.getContentHeight();
      }

      return 0;
   }

   /**
    * Shows the popup only in state 50, creating it on first use, and hides it in every other
    * state; call it after each state change.
    */
   private void updateScreenState() {
      switch(this.state) {
      case 50:
         if(super.popup == null) {
            super.popup = new AppController(1, super.font, super.softKeyHeight, this);
         }

         super.popup.setShown(true);
         break;
      default:
         if(super.popup != null) {
            super.popup.setShown(false);
         }
      }

   }

   /**
    * Returns the display's menu level, sets requestId to "0" so that late upload replies no longer
    * match, and deactivates the FileBrowser.
    */
   private void resetMessage() {
      super.navigator.closeDialog();
      this.requestId = "0";
      if(this.folderBrowser != null) {
         this.folderBrowser.setActive(false);
      }

   }

   /**
    * Gives the popup's height back to the list; onReady takes it away, so the two calls must
    * alternate or listHeight drifts.
    */
   public synchronized void onClosed() {
      super.listHeight += super.popup.getHeight();
      if(this.rosterList != null) {
         this.rosterList.setViewHeight(super.listHeight);
         this.rosterList.setScrollY(0);
         this.rosterList.ensureSelectedVisible();
      }

   }

   public synchronized void onReady() {
      super.listHeight -= super.popup.getHeight();
      if(this.rosterList != null) {
         this.rosterList.setViewHeight(super.listHeight);
      }

   }

   /**
    * Loads the four type icons once, in the order the tags refer to: image 0, sound 1, video 2,
    * voice 3.
    */
   private void loadTypeIcons() {
      if(this.typeIcons == null) {
         this.typeIcons = new Image[4];
         this.typeIcons[0] = Emoticons.loadIcon("filesimage");
         this.typeIcons[1] = Emoticons.loadIcon("filessound");
         this.typeIcons[2] = Emoticons.loadIcon("filesvideo");
         this.typeIcons[3] = Emoticons.loadIcon("filesvoice");
      }

   }

   /**
    * Selects and scrolls to the roster row whose label equals name; when no row matches, the
    * selection stays as it was.
    */
   public synchronized void setMessage(String name) {
      if(this.rosterList != null) {
         String[] list = this.rosterList.getRowLabels();
         if(list != null) {
            int index = Component.findIndex(list, name);
            if(index != -1) {
               this.rosterList.setSelected(index);
               this.rosterList.ensureSelectedVisible();
               super.navigator.redraw();
            }
         }
      }

   }

   private boolean isVoiceMessageState() {
      return this.state == 13 || this.state == 14 || this.state == 15;
   }

   private boolean isEditingState() {
      return this.state == 10 || this.state == 11 || this.state == 12;
   }

   /**
    * False only in preview state 31.
    */
   public boolean isActive() {
      return this.state != 31;
   }

   /**
    * True only in camera state 30.
    */
   public boolean isCameraState() {
      return 30 == this.state;
   }

   public boolean isNotCameraState() {
      switch(this.state) {
      case 30:
         return false;
      default:
         return true;
      }
   }

   /**
    * True for the detail, list, recipient and type-filter states, false for the folder, send,
    * camera and voice-send states.
    */
   public boolean canClose() {
      switch(this.state) {
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 20:
      case 21:
      case 50:
      case 51:
         return true;
      default:
         return false;
      }
   }

   public boolean isPlaying() {
      return this.playing;
   }

   /**
    * Shows dialog 79 and creates a new FileBrowser bound to the display and to the current
    * viewfinder control, replacing any earlier one.
    */
   private void openFileBrowser() {
      super.navigator.showDialog(79, null, AppController.getString((short)319), this);
      this.folderBrowser = new FileBrowser(this);
      this.folderBrowser.setDisplay(super.navigator);
      this.folderBrowser.setVideoControl(this.videoControl);
   }

   public void setMediaData(byte[] data) {
      this.mediaData = data;
   }

   /**
    * The stored value serves as the voice duration in sendFile and as the delay in onClear state
    * 40.
    */
   public void setRecordingLength(long length) {
      this.recordingLength = length;
   }

   /**
    * Only prints a diagnostic banner; the element is not used.
    */
   public void onChange(XmlElement element) {
      System.out.println("---------------------------------------------------------------------------");
      System.out.println("| FileManagerScreen -> Block no interpretado !!! FALTA IMPLEMENTACION ??? |");
      System.out.println("---------------------------------------------------------------------------");
   }

   public void onDataTimed(byte[] data, long downloadId) {
   }
    // accessors of ProgressTimer and ThumbnailTask: the display (whose dialog has the progress bar),
    // the clip's length in seconds and the preview picture
    static int getDuration(RenderContext screen) {
        return screen.durationSeconds;
    }
    static Image getImage(RenderContext screen) {
        return screen.previewImage;
    }
    static AppController getNavigator(RenderContext screen) {
        return screen.navigator;
    }
    // of ChunkWriter: whether a voice-message stream is being received
    static boolean isReceiving() {
        return streaming;
    }
    static void setShowHint(RenderContext screen, boolean enable) {
        screen.showHint = enable;
    }
    static void setThumbnail(RenderContext screen, Image image) {
        screen.previewImage = image;
    }
}
