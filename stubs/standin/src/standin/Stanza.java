// Stand-in for the product's own services: one XML element of the component's stream (an IQ,
// message or presence with its children), read from the stream and written back as text.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class Stanza {
    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Stanza> children = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();

    Stanza(String name) {
        this.name = name;
    }

    Stanza(String name, String xmlns) {
        this(name);
        if (xmlns != null) attrs.put("xmlns", xmlns);
    }

    Stanza attr(String key, String value) {
        if (value != null) attrs.put(key, value);
        return this;
    }

    String attr(String key) {
        return attrs.get(key);
    }

    String ns() {
        return attrs.get("xmlns");
    }

    /** Adds a child and returns it. */
    Stanza add(Stanza child) {
        children.add(child);
        return child;
    }

    /** Adds a child with text and returns this. */
    Stanza add(String name, String value) {
        if (value != null) add(new Stanza(name)).text(value);
        return this;
    }

    Stanza text(String s) {
        text.setLength(0);
        if (s != null) text.append(s);
        return this;
    }

    String text() {
        return text.toString();
    }

    Stanza child(String name) {
        for (Stanza c : children) if (c.name.equals(name)) return c;
        return null;
    }

    /** First child whose namespace is ns (any name). */
    Stanza childNs(String ns) {
        for (Stanza c : children) if (ns.equals(c.ns())) return c;
        return null;
    }

    String childText(String name) {
        Stanza c = child(name);
        return c == null ? null : c.text();
    }

    List<Stanza> all(String name) {
        List<Stanza> out = new ArrayList<>();
        for (Stanza c : children) if (c.name.equals(name)) out.add(c);
        return out;
    }

    /** Reads the element whose start tag the reader stands on, up to its end tag. */
    static Stanza read(XMLStreamReader r) throws XMLStreamException {
        Stanza s = new Stanza(r.getLocalName());
        String ns = r.getNamespaceURI();
        if (ns != null && !ns.isEmpty()) s.attrs.put("xmlns", ns);
        for (int i = 0; i < r.getAttributeCount(); i++) {
            String p = r.getAttributePrefix(i);
            s.attrs.put(p == null || p.isEmpty() ? r.getAttributeLocalName(i) : p + ":" + r.getAttributeLocalName(i),
                    r.getAttributeValue(i));
        }
        while (true) {
            int e = r.next();
            if (e == XMLStreamConstants.START_ELEMENT) {
                s.children.add(read(r));
            } else if (e == XMLStreamConstants.CHARACTERS || e == XMLStreamConstants.CDATA) {
                s.text.append(r.getText());
            } else if (e == XMLStreamConstants.END_ELEMENT) {
                return s;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b, null);
        return b.toString();
    }

    private void write(StringBuilder b, String parentNs) {
        b.append('<').append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            if (a.getKey().equals("xmlns") && a.getValue().equals(parentNs)) continue;
            b.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
        }
        if (children.isEmpty() && text.length() == 0) {
            b.append("/>");
            return;
        }
        b.append('>').append(esc(text.toString()));
        String ns = attrs.getOrDefault("xmlns", parentNs);
        for (Stanza c : children) c.write(b, ns);
        b.append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
