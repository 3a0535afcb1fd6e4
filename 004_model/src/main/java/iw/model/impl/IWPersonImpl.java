package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWPerson;

import java.io.Serializable;

/** Defines the content for accessing a person */
public class IWPersonImpl extends IWProvenanceElementImpl implements IWPerson, Serializable {

    public IWPersonImpl() {}

    /**
     * The class URI in the spec namespace, e.g. iw_URI + "Person".
     */
    public String getClassName() {
        return IWContext.iw_URI + "Person";
    }
}
