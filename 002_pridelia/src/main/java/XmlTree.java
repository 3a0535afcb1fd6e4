/*
 * Pairs an XmlNode with a Vector of children, which stays null until addChildren stores it; the
 * getters read the parent node's relation, name and value.
 */
import java.util.Vector;

class XmlTree {
	
	// Data fields
	public XmlNode parentNode;
	public Vector children;
	
	public XmlTree(XmlNode pn) {
		parentNode = pn;
	}
	
	public void addChildren(Vector c) {
		children = c;
	}
	
	public Vector getParentRelation() {
		return parentNode.getRelation();
	}
	
	public String getParentName() {
		return parentNode.getName();
	}
	
	public String getParentValue() {
		return parentNode.getValue();
	} 

}
