package pridelia.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An ordered list of named attributes with a type.
 */
public final class AttrList implements Cloneable, Serializable {
	protected Attr[] m_attrs;

	/**
	 * Takes the array as given without copying; used by clone with a freshly built array.
	 */
	private AttrList(Attr[] attrs) {
		m_attrs = attrs;
	}

	/**
	 * Constructs an AttrList from a comma-delimited string list of name and data type pairs
	 * (e.g., "code char, age number, height number").
	 */
	public AttrList(String attrList) throws InvalidAttrListException {
		HashSet nameCheck = new HashSet();
		Vector names = new Vector();
		ArrayList types = new ArrayList();

		// Each comma-separated entry must hold a name and then a type, separated by whitespace.
		StringTokenizer cursor = new StringTokenizer(attrList, ",");
		while (cursor.hasMoreTokens()) {
			StringTokenizer innerCursor = new StringTokenizer(cursor.nextToken());

			// A blank entry, such as the one between ",,", has no tokens and is rejected here.
			if (innerCursor == null || innerCursor.countTokens() < 1) {
				throw new InvalidAttrListException("Bad attribute list [" + attrList + "]");
			}

			// Duplicate names are detected after lower-casing, so "Age" and "age" count as the
			// same name.
			String name = innerCursor.nextToken().toLowerCase();
			if (!nameCheck.add(name)) {
                throw new InvalidAttrListException("No duplicate attribute names " + 
                        "are allowed in a relation. Attr=" + name);
			}

			// Each name needs a type. Any tokens after the type are ignored.
			if (!innerCursor.hasMoreTokens()) {
				throw new InvalidAttrListException("No type for attribute [" + name + "] in [" + attrList + "]");
			}
			types.add(innerCursor.nextToken());
			names.add(name);
		}
		m_attrs = new Attr[names.size()];
		Object[] nameRay = names.toArray();
		Object[] typeRay = types.toArray();

		// The types are validated only after all names are collected; an unknown type name is
		// rethrown as an InvalidAttrListException.
		for (int j = 0; j < nameRay.length; j++) {
			try {
				m_attrs[j] = new Attr((String) nameRay[j], (String) typeRay[j]);
			} catch (InvalidAttrTypeException e) {
				throw new InvalidAttrListException("Error creating attribute list from string [" + attrList + "]: " + e.getMessage());
			}
		}
	}

	/**
	 * Constructs an AttrList from an object vector of attributes.
	 */
	public AttrList(Vector attrs) throws InvalidAttrListException {
		m_attrs = new Attr[attrs.size()];
		HashSet nameCheck = new HashSet();
		for (int i = 0; i < attrs.size(); i++) {
			Attr attr = (Attr) attrs.elementAt(i);
			String name = attr.getName();
			if (!nameCheck.add(name)) {
                throw new InvalidAttrListException("No duplicate attribute names " + 
                        "are allowed in a relation. Attr=" + name);
			}
			m_attrs[i] = attr;
		}
	}

	/**
	 * Returns the number of attributes in list.
	 */
	public int size() {
		return m_attrs.length;
	}

	/**
	 * Returns an Attr that matches the given name, or null if no such attribute exists in list.
	 */
	public Attr findAttr(String name) {
		for (int i = 0; i < m_attrs.length; i++) {
			if (m_attrs[i].getName().equals(name.toLowerCase())) {
				return m_attrs[i];
			}
		}
		return null;
	}

	/**
	 * Returns the index of Attr that matches the given name, or -1 if no such attribute exists in list.
	 */
	public int findPosition(String attrname) {
	    for (int i = 0; i < m_attrs.length; i++) {
	        if ( (m_attrs[i].getName().toLowerCase()).equals(attrname.toLowerCase()) ) {
	            return i;
	        }
	    }
	    return -1;
	}

	/**
	 * Returns true if an attribute with the given name is in list, otherwise false.
	 */
	public boolean contains(String attrname) {
	    for (int i = 0; i < m_attrs.length; i++) {
	        if ( (m_attrs[i].getName().toLowerCase()).equals(attrname.toLowerCase()) ) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Returns the internal array itself, so any change to it changes this list.
	 */
	public Attr[] getAttrs() {
		return m_attrs;
	}

	public void setAttrs(Attr[] newAttrs) {
		m_attrs = newAttrs;
	}

	/**
	 * Returns an ordered string list of the attribute names in list (without types).
	 */
	public String[] nameList() {
		String[] result = new String[m_attrs.length];

		for (int i = 0; i < m_attrs.length; i++) {
			result[i] = m_attrs[i].getName();
		}

		return result;
	}

	public String toString() {
		String result = "";

		for (int i = 0; i < m_attrs.length; i++) {
			result += (i > 0 ? ", " : "") + m_attrs[i];
		}

		return result;
	}

	public String namesToString() {
		String result = "";
		String[] names = nameList();
		for (int i = 0; i < names.length; i++) {
			result += (i > 0 ? ", " : "") + names[i];
		}
		return result;
	}

	public Object clone() {
		Attr[] clonedAttrs;

		clonedAttrs = new Attr[m_attrs.length];
		for (int i = 0; i < m_attrs.length; i++) {
			clonedAttrs[i] = (Attr) m_attrs[i].clone();
		}

		return new AttrList(clonedAttrs);
	}

	/**
	 * Appends without checking for duplicates, so the result can hold two attributes with the same
	 * name. The Attr objects are shared with rhsAttrList, not copied.
	 */
	public void append(AttrList rhsAttrList) {
		Attr leftAttrs[] = this.getAttrs();
		Attr rightAttrs[] = rhsAttrList.getAttrs();
		Attr attrs[] = new Attr[leftAttrs.length + rightAttrs.length];
		int k = 0;
		for (int i = 0; i < leftAttrs.length; i++) {
			attrs[k++] = leftAttrs[i];
		}
		for (int i = 0; i < rightAttrs.length; i++) {
			attrs[k++] = rightAttrs[i];
		}
		m_attrs = attrs;
	}

	/**
	 * Returns the removed attribute's former index, or -1 when no attribute has that name, in
	 * which case the list is unchanged.
	 */
	public int removeAttr(String attrname) {
		int deleteIndex = findPosition(attrname);
		if (deleteIndex >= 0) {
			Attr attrs[] = this.getAttrs();
			Attr newattrs[] = new Attr[attrs.length - 1];
			int k = 0;
			for (int i = 0; i < attrs.length; i++) {
				if (i != deleteIndex) {
					newattrs[k++] = attrs[i];
				}
			}
			this.setAttrs(newattrs);
		}
		return deleteIndex;
	}
	
	/**
	 * Returns null for an index past the end; a negative index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Attr get(int idx) {
	    Attr[] attrs = getAttrs();
	    
	    return idx < attrs.length ? attrs[idx] : null;
	}
}
