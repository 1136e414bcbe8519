/*
 * Keeps at most 25 entries added through putBounded, evicting the earliest-added key first.
 * keyOrder holds that order, the remove override keeps it in step, and keys() enumerates in it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Hashtable that remembers insertion order and evicts the oldest entry when full
public class BoundedCache extends Hashtable {

	Vector keyOrder = new Vector();
	int capacity = 25;

	public BoundedCache(int initialCapacity) {
		super(initialCapacity);
	}

	public void putBounded(Object key, Object value) {
		// A key already present is left as it is: its value is not replaced and it keeps its place
		// in keyOrder.
		if (!containsKey(key)) {
			if (size() >= capacity) {
				// Evict oldest entry
				try {
					Object oldKey = keyOrder.elementAt(0);
					if (oldKey != null) {
						remove(oldKey);
					}
				} catch (Exception e) {
				}
			}
			put(key, value);
			keyOrder.addElement(key);
		}
	}

	public Object remove(Object key) {
		Object value = super.remove(key);
		keyOrder.removeElement(key);
		return value;
	}

	public Enumeration keys() {
		return keyOrder.elements();
	}
}
