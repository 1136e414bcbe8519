/*
 * Builds and reads XMPP presence stanzas on top of XmlElement. Each setter appends a new child
 * element or sets an attribute, so calling a setter twice adds a duplicate child. The getters read
 * the type attribute and the priority, show, status, nick and caps children back. Show and type
 * travel as integer codes that setShow, setType and getType map to and from the protocol strings.
 */
package unnamed;

import java.util.Hashtable;

public class PresenceStanza extends XmlElement {
   public void setStatus(String status) {
      XmlElement element = new XmlElement("status");
      element.appendText(status);
      this.addChild(element);
   }

   public void setPriority(String priority) {
      XmlElement element = new XmlElement("priority");
      element.appendText(priority);
      this.addChild(element);
   }

   public void setNick(String nickname) {
      XmlElement element = new XmlElement("nick");
      element.setAttribute("xmlns", "http://jabber.org/protocol/nick");
      element.appendText(nickname);
      this.addChild(element);
   }

   public void setGhostMarker(String version) {
      XmlElement element = new XmlElement("x");
      element.setAttribute("xmlns", "quabedor:ghost");
      element.appendText(version);
      this.addChild(element);
   }

   /**
    * The identity goes into "ver" and the features into "ext", under a fixed node value.
    */
   public void setCaps(String identity, String features) {
      XmlElement c = new XmlElement("c");
      c.setAttribute("xmlns", "http://jabber.org/protocol/caps");
      c.setAttribute("node", "quabedor:caps");
      c.setAttribute("ver", identity);
      c.setAttribute("ext", features);
      this.addChild(c);
   }

   /**
    * Codes 1 to 4 map to chat, away, xa and dnd. Any other code adds no show element.
    */
   public void setShow(int show) {
      String val = null;
      switch(show) {
      case 1:
         val = "chat";
         break;
      case 2:
         val = "away";
         break;
      case 3:
         val = "xa";
         break;
      case 4:
         val = "dnd";
      }

      if(val != null) {
         XmlElement e = new XmlElement("show");
         e.appendText(val);
         this.addChild(e);
      }

   }

   /**
    * Codes 3 to 8 set the type attribute, and any other code leaves it absent.
    */
   public void setType(int type) {
      String val = null;
      switch(type) {
      case 3:
         val = "unavailable";
         break;
      case 4:
         val = "probe";
         break;
      case 5:
         val = "subscribe";
         break;
      case 6:
         val = "unsubscribe";
         break;
      case 7:
         val = "subscribed";
         break;
      case 8:
         val = "unsubscribed";
      }

      if(val != null) {
         this.setAttribute("type", val);
      }

   }

   public String getName() {
      return "presence";
   }

   /**
    * This is the inverse of setType. A missing type or "available" gives 2, "error" gives 1, and
    * any unrecognised string also gives 2.
    */
   public int getType() {
      String val = this.getAttribute("type");
      if(val != null && !val.equals("available")) {
         if(val.equals("unavailable")) {
            return 3;
         } else if(val.equals("probe")) {
            return 4;
         } else if(val.equals("subscribe")) {
            return 5;
         } else if(val.equals("unsubscribe")) {
            return 6;
         } else if(val.equals("subscribed")) {
            return 7;
         } else if(val.equals("unsubscribed")) {
            return 8;
         } else {
            return val.equals("error")?1:2;
         }
      } else {
         return 2;
      }
   }

   /**
    * A missing priority comes back as "" and gives 0. Non-numeric text, including text with
    * surrounding spaces, also gives 0, while "-1" gives -1.
    */
   public int getPriority() {
      String val = this.getChildText("priority");
      try {
         return val != null && val.length() > 0?Integer.valueOf(val).intValue():0;
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   public String getCapsExt() {
      XmlElement child = this.getChild("c");
      return child != null?child.getAttribute("ext"):null;
   }

   /**
    * Unlike getStatus and getNick, which return null when the child is missing, this returns ""
    * when it is absent.
    */
   public String getShow() {
      return this.getChildText("show");
   }

   public String getStatus() {
      XmlElement child = this.getChild("status");
      if(child != null) {
         String text = child.getText();
         return text == null?"":text;
      } else {
         return null;
      }
   }

   public String getNick() {
      XmlElement child = this.getChild("nick");
      if(child != null) {
         String text = child.getText();
         return text != null?text:"";
      } else {
         return null;
      }
   }

   /**
    * Returns the text of the first child with a matching name, or "" when there are no children or
    * no match.
    */
   private String getChildText(String name) {
      if(this.children != null) {
         for(int i = 0; i < this.children.size(); ++i) {
            XmlElement child = (XmlElement)this.children.elementAt(i);
            if(child.getName().equals(name)) {
               return child.getText();
            }
         }
      }

      return "";
   }

   public PresenceStanza(XmlElement parent, Hashtable attributes) {
      super(parent, attributes);
   }

   /**
    * Creates a stanza with no parent and no attributes, ready for the setters.
    */
   public PresenceStanza() {
      this(null, null);
   }

   public void setTo(String to) {
      this.setAttribute("to", to);
   }

   public String getFrom() {
      return this.getAttribute("from");
   }
}
