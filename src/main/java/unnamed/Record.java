/*
 * Holds one entry with a kind, code, name, label and byte payload. Two records are equal when
 * kind, code and the Component.normalize form of the name match. Static helpers order entries by
 * kind and then code, and filter Vectors of records.
 */
package unnamed;

import java.util.Vector;

public class Record {
	public int kind;
	public int code;
	public String name;
	public byte[] data;
	public String label;

	public Record(int kind, int code, String name, String label, byte[] data) {
		this.kind = kind;
		this.code = code;
		this.name = name;
		this.label = label;
		this.data = data;
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof Record) {
			Record other = (Record) o;
			if (other.kind == this.kind && other.code == this.code
					&& Component.normalize(other.name).equals(Component.normalize(name)))
				return true;
		}
		return false;
	}

	/**
	 * Compares kind first and code only on a tie: isAfter(2,1,1,9) is true, isAfter(1,5,1,5) is
	 * false.
	 */
	public static boolean isAfter(int kind, int code, int kind2, int code2) {
		if (kind > kind2) {
			return true;
		} else if (kind == kind2) {
			if (code > code2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the first itemsToRemove elements of dest and removes each from source by equals, so
	 * dest must hold at least that many records.
	 */
	public static void removeListed(Vector source, Vector dest, int itemsToRemove) {
		for (int i = 0; i < itemsToRemove; ++i) {
			Record entry = (Record) dest.elementAt(i);
			if (source.contains(entry)) {
				source.removeElement(entry);
			}
		}
	}

	/**
	 * Returns null rather than an empty Vector when no entry has both null data and an empty
	 * label.
	 */
	public static Vector findBlankEntries(Vector buddies) {
		Vector blanks = null;
		for (int i = 0; i < buddies.size(); ++i) {
			Record entry = (Record) buddies.elementAt(i);
			if (entry.data == null && entry.label.equals("")) {
				if (blanks == null) {
					blanks = new Vector();
				}
				blanks.addElement(entry);
			}
		}
		return blanks;
	}
}
