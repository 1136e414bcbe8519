/*
 * Receives an IqStanza with an event code, or a changed XmlElement.
 */
package unnamed;

public interface ResultListener {
    void onEvent(IqStanza stanza, int event);

    void onChange(XmlElement element);
}
