/*
 * Converts a language to and from an OWL individual: its provenance fields plus the escape
 * character, stored in the element's own file and read back under the same property name.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;

import iw.model.IWBase;
import iw.model.IWLanguage;
import iw.model.impl.IWLanguageImpl;

/** OWL implementation of the IWLanguage interface. */
public class OWLLanguageImpl extends IWLanguageImpl {

    /** Stores the language in its registry file */
    public void storeLanguage() throws Exception {
        Individual ind = OWLProvenanceElementImpl.write(this, getClassName());
        OWLProvenanceElementImpl.addString(ind, "escapeCharacter", getEscapeCharacter());
        OWLModelElementImpl.toFile(this, IWBase.getFileName(this));
    }

    public static IWLanguage loadLanguage(Individual individual) throws Exception {
        OWLLanguageImpl lang = new OWLLanguageImpl();
        OWLProvenanceElementImpl.toProvenanceElement(lang, individual);
        // getString yields an empty string when the property is absent or not a literal, so after
        // loading the escape character is never null.
        lang.setEscapeCharacter(OWLProvenanceElementImpl.getString(individual, "escapeCharacter"));
        return lang;
    }
}
