/*
 * Extends primitive rules with a verification method string and a class name.
 */
package iw.model;

/** Method Rule.
 *
 */
public interface IWMethodRule extends IWPrimitiveRule {

		String getVerificationMethod();

	void setVerificationMethod(String newVerificationMethod);

	String getClassName();

}
