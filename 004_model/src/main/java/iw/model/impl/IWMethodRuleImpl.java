package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWMethodRule;

import java.io.Serializable;

/** Defines the content for accessing an IWMethodRule */
public class IWMethodRuleImpl extends IWPrimitiveRuleImpl implements IWMethodRule, Serializable {

    /** the verification method used*/
    protected String _verificationMethod = "";

    public IWMethodRuleImpl() {}

    /** Gets the verification method used to validate the rule */
    public String getVerificationMethod() {
            return this._verificationMethod;
    }
    /** Sets the verification method used to validate the rule */
    public void setVerificationMethod(String vm) {
        // The value is stored as given. The default is an empty string, not null.
        this._verificationMethod = vm;
    }  

	/** Gets the OWL class corresponding to this model element. 
	 * When saved, the model element will be an instance of
	 * this class. The parameter must be valid URI. */
	public String getClassName() {
    	// The class name is built by appending to the iw namespace URI and names the OWL class
    	// used when saving.
    	return IWContext.iw_URI + "MethodRule";
	}    
}
