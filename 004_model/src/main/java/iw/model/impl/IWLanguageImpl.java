package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWLanguage;

import java.io.Serializable;

/** Defines the content for accessing a language */
public class IWLanguageImpl extends IWProvenanceElementImpl implements IWLanguage, Serializable {

    /** the character used for escaping data in the source */
    protected String _escapeCharacter = "";

    public IWLanguageImpl() {}

    public String getEscapeCharacter() {
        return this._escapeCharacter;
    }

    /**
     * The value is stored as given. The default is an empty string, not null.
     */
    public void setEscapeCharacter(String ec) {
        this._escapeCharacter = ec;
    }
    
	/** Gets the OWL class corresponding to this model element. 
	 * When saved, the model element will be an instance of
	 * this class. The parameter must be valid URI. */
	public String getClassName() {
    	// The class name is built by appending to the iw namespace URI.
    	return IWContext.iw_URI + "Language";
	}    

}
