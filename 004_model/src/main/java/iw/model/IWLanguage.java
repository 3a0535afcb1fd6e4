/*
 * Declares a language as a provenance element that also carries an escape character string.
 */
package iw.model;

/** Language
 *
 * <br>NODESET
 * <br><code>escapeCharacter</code>
 */
public interface IWLanguage extends IWProvenanceElement {

    String getEscapeCharacter();
    
    void setEscapeCharacter(String escapeChar);
    
    String getClassName();

}
