import java.util.Vector;

/**
 * A named node with an optional value and a Vector of relations.
 */
class XmlNode {

	public String name; // node tag name
	public Vector relation;
	public String value = null; // can be null
	
	public XmlNode(String name, String value, Vector r) {
		this.name = name;
		this.value = value; // can be null
		this.relation = r;
	}
	
	public Vector getRelation() {
		return relation;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
}
