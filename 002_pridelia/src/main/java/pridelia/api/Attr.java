/*
 * Holds one relation attribute as a lowercased name and an integer type code. The constructors
 * check the code through AttrType, so an Attr always carries a valid code. Equality compares both
 * name and type.
 */
package pridelia.api;

/**
  * Attribute:  A single attribute of a relation.  Holds a name and a type code.  Type codes are
  * enumerated in the AttrType class.
  *
  */
public final class Attr implements java.lang.Cloneable, java.io.Serializable
{
    private String m_name;
    private int m_type;


    public Attr(String name, String type) throws InvalidAttrTypeException {
	// Names are stored lowercased, so an attribute given as "Age" is stored and reported as "age".
	m_name = name.toLowerCase();
	setType(AttrType.convert(type));
    }

    public Attr(String name, int type) throws InvalidAttrTypeException {
	m_name = name.toLowerCase();
	setType(type);
    }

    private void setType(int type) throws InvalidAttrTypeException {
	// The check runs before the assignment, so an invalid code makes the constructor throw and no
	// Attr is made.
	AttrType.assertValid(type);
	m_type = type;
    }

    public String getName() { return m_name; }

    public int getType() { return m_type; }

    
    public String toString() {
	return m_name + " " + AttrType.typeAsString(m_type); 
    }

    public Object clone() {
	Attr result;

	try {
	    // m_type already passed assertValid when this Attr was built, so the constructor gets a
	    // code it accepts.
	    result = new Attr(m_name, m_type);
	}
	catch (InvalidAttrTypeException e) {
	    // this should never happen!
	    result = null;
	}

	return result;
    }

    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof Attr) {
            Attr attr = (Attr) obj;
            String o_name = getName().toLowerCase();
            String a_name = attr.getName().toLowerCase();
            int o_type = getType();
            int a_type = attr.getType();
            // Both names are lowercased and then compared ignoring case, so "Code"/char and
            // "code"/char are equal, while "code"/char and "code"/number are not.
            if (o_name.equalsIgnoreCase(a_name)) {
                if (o_type == a_type) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
