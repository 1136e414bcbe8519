/*
 * Reads and builds a message element. getType maps the type attribute to codes 1 to 5, falls back
 * to 1, and gives 6 when there is no type but an x child carries a given namespace. getErrorCode,
 * getDelayStamp, getBody and getChatState each scan the direct children for one element. The
 * setters write the type attribute or append a chat-state child, and the constructors optionally
 * add a to attribute and a body.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes a &lt;message&gt; stanza.
 */
public class Message extends XmlElement {
    /*
     * Support functions
     */
    public XmlElement getChild(String childName) {
        // Returns the first direct child with the given name, or null when there are no children
        // or none matches.
        XmlElement child = null;
        if ((children == null)) {
            return null;
        }

        for (int i = 0; i < children.size(); i++) {
            child = ((XmlElement) children.elementAt(i));
            if ((child.getName().equals(childName))) {
                return child;
            }
        }

        return null;
    }

    /**
     * Returns 1 both for "normal" and for any type name it does not know. Code 6 is returned only
     * when there is no type attribute and the first child named x has that namespace.
     */
    public int getType() {
        String typeName = getAttribute("type");
        // "The 'type' attribute is OPTIONAL... undefined or absent, the
        // default value is "normal""
        if (typeName != null) {
            if (typeName.equals("normal")) {
                return 1;
            } else if (typeName.equals("chat")) {
                return 2;
            } else if (typeName.equals("groupchat")) {
                return 3;
            } else if (typeName.equals("headline")) {
                return 4;
            } else if (typeName.equals("error")) {
                return 5;
            }
        } else {
            // Check if buzz x element
            boolean buzz = false;
            XmlElement xmlElement = getChild("x");
            if (xmlElement != null) {
                String xmlNs = xmlElement.getAttribute("xmlns");
                if (xmlNs != null) {
                    if (xmlNs.equals("http://quabedor.com/protocol/buzz")) {
                        buzz = true;
                    }
                }
            }
            if (buzz) {
                return 6;
            }
        }
        return 1;
    }

    /*
     * Getters
     */
    public String getFrom() {
        return getAttribute("from");
    }

    /**
     * Returns 0 unless the type is error. It reads the code of the first error child; a code that
     * is not a number makes Integer.parseInt throw NumberFormatException.
     */
    public int getErrorCode() {
        int code = 0; // No error
        if (getType() == 5) {
            XmlElement error = null;
            Vector list = getChildren();
            if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    XmlElement child = (XmlElement) list.elementAt(i);
                    if (child.getName().equals("error")) {
                        error = child;
                        break;
                    }
                }
            }
            if (error != null) {
                String rawCode = error.getAttribute("code");
                // an error without a legacy code (Prosody adds none) has code 0
                code = rawCode == null ? 0 : Integer.parseInt(rawCode);
            }
        }
        return code;
    }

    /**
     * Looks through the children in order and returns the stamp of the first match, whether a
     * delay element or an x element in the jabber:x:delay namespace.
     */
    public String getDelayStamp() {
        Vector list = getChildren();
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                XmlElement child = (XmlElement) list.elementAt(i);
                if (child.getName().equals("delay")) { // XEP-0203 (urn:xmpp:delay), as the server sends it
                    return child.getAttribute("stamp");
                }
                if (child.getName().equals("x")) {
                    String xmlns = child.getAttribute("xmlns");
                    if (xmlns != null && xmlns.equals("jabber:x:delay")) {
                        return child.getAttribute("stamp");
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the text of the first body child, or an empty string, not null, when there is none.
     */
    public String getBody() {
        XmlElement child;

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                child = ((XmlElement) children.elementAt(i));

                if (child.getName().equals("body")) {
                    return child.getText();
                }
            }
        }
        return "";
    }

    /**
     * Checks the states in a fixed order, so a message holding both active and composing reports
     * 11. Returns -1 when no chat-state child is present.
     */
    public int getChatState() {
        if (getChild("active") != null) {
            return 11;
        } else {
            if (getChild("composing") != null) {
                return 12;
            } else {
                if (getChild("paused") != null) {
                    return 13;
                } else {
                    if (getChild("inactive") != null) {
                        return 14;
                    } else {
                        if (getChild("gone") != null) {
                            return 15;
                        } else {
                            return -1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Setters
     */
    public void setType(int type) {
        // Codes outside 1 to 5, including 6, leave the type attribute as it was.
        String typeName = null;

        switch (type) {
            case 1:
                typeName = "normal";
                break;
            case 2:
                typeName = "chat";
                break;
            case 3:
                typeName = "groupchat";
                break;
            case 4:
                typeName = "headline";
                break;
            case 5:
                typeName = "error";
        }

        if (typeName != null) {
            setAttribute("type", typeName);
        }
    }

    /**
     * Each call appends another child with the chat-states namespace, so calling it twice leaves
     * two state children. Unknown codes add nothing.
     */
    public void setChatState(int chatstate) {
        String stateTag = null;

        switch (chatstate) {
            case 11:
                stateTag = "active";
                break;
            case 12:
                stateTag = "composing";
                break;
            case 13:
                stateTag = "paused";
                break;
            case 14:
                stateTag = "inactive";
                break;
            case 15:
                stateTag = "gone";
                break;
        }

        if (stateTag != null) {
            XmlElement x = new XmlElement(stateTag, null, null);
            x.setAttribute("xmlns", "http://jabber.org/protocol/chatstates");
            addChild(x);
        }
    }

    /**
     * Returns "message" whatever name the parsed element had.
     */
    public String getName() {
        return "message";
    }

    public Message(XmlElement parent, Hashtable attributes) {
        super(parent, attributes);
    }

    public Message(String to) {
        this(to, null);
    }

    public Message() {
        this(null);
    }

    /**
     * A null recipient or null text leaves out the to attribute or the body child.
     */
    public Message(String to, String text) {
        super();
        if (to != null) {
            setAttribute("to", to);
        }
        if (text != null) {
            XmlElement body = new XmlElement("body", null, null);
            body.appendText(text);
            addChild(body);
        }
    }
}
