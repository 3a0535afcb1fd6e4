/*
 * Declares the rule contract: a provenance element that also carries an English description
 * template and a class name.
 */
package iw.model;

/** Inference Rule
 *
 * <br>NODESET
 * <br><code>englishDescriptionTemplate</code>
 */
public interface IWInferenceRule extends IWProvenanceElement {
	String getEnglishDescriptionTemplate();

	void setEnglishDescriptionTemplate(String newEnglishDescriptionTemplate);

	String getClassName();

}
