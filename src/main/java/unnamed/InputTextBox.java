/*
 * A MIDP text box that reports its text to a TextListener: OK passes the current string and Cancel
 * passes null. Two optional extra commands first save the current screen and then open either a
 * template picker or a smiley picker through the AppController. The picker's answer comes back
 * through onItem or resetWithText, which restore the saved screen and insert the chosen text at
 * the caret, cut to the room left.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class InputTextBox extends TextBox implements CommandListener, StatusListener {

   private int maxLength = 0;
   private AppController owner;
   private TextListener listener;
   private Command okCommand;
   private Command cancelCommand;
   private Command actionCommand;
   private boolean hasActionCommand;
   private BaseScreen previousScreen;
   private Command deleteCommand;
   private boolean hasDeleteCommand;

   /**
    * Callback from the template picker opened in commandAction; it does nothing unless the action
    * command was created. A null item only restores the previous screen.
    */
   public void onItem(AppController itemBase) {
      if(this.hasActionCommand) {
         this.owner.showScreen(this.previousScreen);
         this.owner.refreshDisplay();
         if(itemBase != null) {
            this.insertTruncated(itemBase.text);
         }
      }

   }

   /**
    * Unlike onItem, this does not check hasActionCommand, so it also serves the smiley picker; a
    * null text only brings back the saved screen.
    */
   public void resetWithText(String selectedText) {
      this.owner.showScreen(this.previousScreen);
      this.owner.refreshDisplay();
      if(selectedText != null) {
         this.insertTruncated(selectedText);
      }

   }

   /**
    * Every command, whether matched or not, ends with owner.refresh().
    */
   public void commandAction(Command c, Displayable d) {
      if(c == this.okCommand) {
         if(this.listener != null) {
            this.listener.onText(this.getString());
         }
      } else if(c == this.cancelCommand) {
         if(this.listener != null) {
            this.listener.onText(null);
         }
      } else if(c == this.actionCommand && this.hasActionCommand) {
         // Saved before the picker opens so that onItem or resetWithText can return to this box.
         this.previousScreen = this.owner.getCurrentScreen();
         this.owner.openTemplatePicker(2, this);
      } else if(c == this.deleteCommand) {
         this.previousScreen = this.owner.getCurrentScreen();
         this.owner.openSmileyPicker(1);
      }

      this.owner.refresh();
   }

   public InputTextBox(String title, String text, int maxSize, int constraints, AppController owner, InputField field, TextListener listener, boolean hasActionCommand, String actionLabel, String deleteLabel, boolean hasDeleteCommand) {
      super(title, text, maxSize, constraints);
      this.owner = owner;
      this.listener = listener;
      if(text != null) {
         this.setString("");
         this.insert(text, this.getCaretPosition());
      }

      String okLabel = AppController.getString((short)60);
      String cancelLabel = AppController.getString((short)14);
      // Types 4 and 3 are the MIDP OK and CANCEL command types; the optional commands use type 1,
      // SCREEN. All use priority 1.
      this.okCommand = new Command(okLabel, 4, 1);
      this.cancelCommand = new Command(cancelLabel, 3, 1);
      this.addCommand(this.okCommand);
      this.addCommand(this.cancelCommand);
      // insertTruncated depends on this value to work out how much room is left.
      this.maxLength = maxSize;
      this.hasActionCommand = hasActionCommand;
      this.hasDeleteCommand = hasDeleteCommand;
      if(this.hasActionCommand) {
         this.actionCommand = new Command(AppController.getString((short)92), 1, 1);
         this.addCommand(this.actionCommand);
      }

      if(this.hasDeleteCommand) {
         this.deleteCommand = new Command(AppController.getString((short)19), 1, 1);
         this.addCommand(this.deleteCommand);
      }

      // The box listens to its own commands, so every key goes through commandAction.
      this.setCommandListener(this);
   }

   /**
    * Example: with maxLength 20 and 15 characters already present, a 9-character text is cut to
    * its first 5 characters.
    */
   private void insertTruncated(String text) {
      // cut to the room left in the box, as insert refuses text beyond the maximum
      if(text.length() > this.maxLength - this.size()) {
         text = text.substring(0, this.maxLength - this.size());
      }

      this.insert(text, this.getCaretPosition());
   }
}
