/**
 * Operator to convert the XML value of one attribute to a relation, as OpXml2relnodoc does, each
 * output row keeping the other attributes of the input tuple it came from, ahead of the XML
 * columns.
 * <p>
 * Example: xml2rel(rel, "answer", "/results/result", "index" : out)
 */
public class OpXml2rel extends OpXml2relnodoc {

	/**
	 * This is the only difference from OpXml2relnodoc: each row keeps its input tuple's
	 * attributes.
	 */
	boolean keepInputAttrs() {
		return true;
	}
}
