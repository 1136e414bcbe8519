/*
 * Mutable XML tree node holding a tag name, a lazily created text buffer, an attribute table, a
 * child list and a parent link. Elements are filled through the constructors, appendText,
 * setAttribute and addChild. toString then serializes the node and its children recursively,
 * escaping attribute values and text, and toBytes encodes that result with the platform default
 * charset. getText and getAttribute read values back, re-decoding them as UTF-8 when the
 * AppController setting is on.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlElement {
    private String name;
    protected StringBuffer textBuffer;
    protected Hashtable attributes;
    protected Vector children;
    protected XmlElement parent;
    public boolean needsClosingTag;

    public byte[] toBytes() {
        return toString().getBytes();
    }

    /**
     * The default tag name is "unknown".
     */
    public XmlElement() {
        this("unknown", null, null);
        this.needsClosingTag = true;
    }

    /**
     * With needsClosingTag false, toString omits the closing tag even when the element has
     * content.
     */
    public XmlElement(String tagName, boolean needsClosingTag) {
        this.needsClosingTag = true;
        this.name = tagName;
        this.needsClosingTag = needsClosingTag;
    }

    public XmlElement(String tagName) {
        this.needsClosingTag = true;
        this.name = tagName;
    }

    public XmlElement(XmlElement parent, Hashtable attributes) {
        this("unknown", parent, attributes);
    }

    public XmlElement(String tagName, XmlElement parent, Hashtable attributes) {
        this.needsClosingTag = true;
        this.parent = parent;
        this.attributes = attributes;
        this.name = tagName;
    }

    public void appendText(String text) {
        if (textBuffer == null) {
            this.textBuffer = new StringBuffer();
        }
        textBuffer.append(text);
    }

    public void addChild(XmlElement child) {
        if (children == null) {
            this.children = new Vector();
        }
        children.addElement(child);
    }

    /**
     * A null name or value is ignored rather than stored.
     */
    public void setAttribute(String name, String value) {
        if ((name == null) || (value == null)) {
            return;
        }
        // Lazy creation
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(name, value);
    }

    /**
     * Returns the text of this element, re-decoded as UTF-8 when UTF-8 mode is on.
     */
    public String getText() {
        if (textBuffer != null) {
            if (!AppController.isUtf8()) {
                return textBuffer.toString();
            } else {
                try {
                    // The text is encoded with the platform default charset and those bytes are
                    // decoded as UTF-8; if UTF-8 is unsupported, the raw text is returned.
                    return new String(textBuffer.toString().getBytes(), "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    return textBuffer.toString();
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the value of the specified attribute, re-decoded as UTF-8 when UTF-8 mode is on.
     */
    public String getAttribute(String name) {
        // A missing table, an empty table and an absent name all give null.
        if (attributes != null && !(attributes.isEmpty())) {
            Object value = attributes.get(name);
            if (value != null) {
                if (!AppController.isUtf8()) {
                    return (String) value;
                } else {
                    try {
                        return new String(((String) value).getBytes(), "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        return (String) value;
                    }
                }
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public XmlElement getParent() {
        return parent;
    }

    public Vector getChildren() {
        return children;
    }

    /**
     * Builds a String representing the XML of this entry and all child nodes.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("<").append(getName());
        if (attributes != null) {
            // Attribute order follows the Hashtable's enumeration, which is not insertion order.
            Enumeration e = attributes.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = (String) attributes.get(key);
                // values and text are escaped: '&', '<' or a quote would break the stream
                buffer.append(' ').append(key).append("='").append(escape(value)).append('\'');
            }
        }

        // At least one child, or text was added to this tag.  Keep it open!
        if (((children != null) && (children.size() > 0))
                || ((textBuffer != null) && (textBuffer.length() > 0))) {
            buffer.append('>');
        } else {
            // Empty tag: self-close it, except for the stream:stream opener.
            this.needsClosingTag = false;
            // stream:stream stays an open start tag with no closing tag, for example
            // "<stream:stream to='x'>".
            if (!(this.getName().equals("stream:stream"))) {
                buffer.append("/>");
            } else {
                buffer.append(">");
            }
        }
        String tag = buffer.toString();
        StringBuffer tagBuffer = new StringBuffer(tag);
        // Output order is the start tag, escaped text, children in insertion order, then the
        // closing tag. Example: name a, attribute x=1 and text "b<c" give "<a x='1'>b&lt;c</a>".
        if (textBuffer != null) {
            tagBuffer.append(escape(textBuffer.toString()));
        }
        if (children != null) {
            Enumeration e = children.elements();
            while (e.hasMoreElements()) {
                tagBuffer.append(((XmlElement) e.nextElement()).toString());
            }
        }
        // Append the closing tag unless it is disabled.
        if (this.needsClosingTag) {
            StringBuffer closeBuffer = new StringBuffer("</");
            closeBuffer.append(getName()).append('>');
            tagBuffer.append(closeBuffer.toString());
        }
        return tagBuffer.toString();
    }

    /** The text with the five XML special characters written as entities. */
    static String escape(String text) {
        // out stays null until the first special character, then receives the prefix before it.
        // With no special characters, the same String is returned uncopied. Example: "a<b" gives
        // "a&lt;b".
        StringBuffer out = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String entity = c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;"
                    : c == '\'' ? "&apos;" : c == '"' ? "&quot;" : null;
            if (entity != null && out == null) {
                out = new StringBuffer(text.substring(0, i));
            }
            if (out != null) {
                if (entity != null) {
                    out.append(entity);
                } else {
                    out.append(c);
                }
            }
        }
        return out == null ? text : out.toString();
    }

    /**
     * Returns null, not an empty vector, when nothing matches; names must match exactly and only
     * direct children are checked.
     */
    public Vector getChildrenNamed(String name) {
        Vector matches = null;
        if ((children != null) && (children.size() != 0)) {
            for (int index = 0; index < children.size(); index++) {
                XmlElement tag = (XmlElement) children.elementAt(index);
                if ((tag.getName().equals(name))) {
                    if (matches == null) {
                        matches = new Vector();
                    }
                    matches.addElement(tag);
                }
            }
        }
        return matches;
    }

    /**
     * Returns the first direct child with the name, or null.
     */
    public XmlElement getChild(String name) {
        XmlElement match = null;
        if ((children != null) && (children.size() != 0)) {
            for (int index = 0; index < children.size(); index++) {
                XmlElement tag = (XmlElement) children.elementAt(index);
                if ((tag.getName().equals(name))) {
                    match = tag;
                    break;
                }
            }
        }
        return match;
    }
}
