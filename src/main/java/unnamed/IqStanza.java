/*
 * Wraps an XML iq element, reading its id, from and type attributes and its query child through
 * the XmlElement accessors.
 */
package unnamed;

import java.util.Hashtable;

public class IqStanza extends XmlElement {
    public IqStanza(XmlElement parent, Hashtable attributes) {
        super(parent, attributes);
    }

    public IqStanza() {
    }

    public String getName() {
        return "iq";
    }

    public String getId() {
        return getAttribute("id");
    }

    public String getFrom() {
        return getAttribute("from");
    }

    public XmlElement getQuery() {
        return getChild("query");
    }

    /**
     * Maps get, set, result and error to 1 through 4, matched case-sensitively; a missing
     * attribute or any other value gives -1.
     */
    public int getType() {
        String strType = getAttribute("type");
        if (strType != null) {
            if (strType.equals("get")) {
                return 1;
            }
            if (strType.equals("set")) {
                return 2;
            }
            if (strType.equals("result")) {
                return 3;
            }
            if (strType.equals("error")) {
                return 4;
            }
        }
        return -1;
    }
}
