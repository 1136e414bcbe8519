/*
 * Callbacks for XML stream parsing: start tags with their attributes, text and end tags.
 */
package unnamed;

import java.util.Hashtable;

public interface StreamListener {
    public void onStartTag(String name, Hashtable attributes);

    public void onText(String text);

    public void dropNextElement();

    public void onEndTag(String name);
}
