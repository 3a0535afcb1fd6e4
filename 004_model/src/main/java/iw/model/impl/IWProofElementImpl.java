package iw.model.impl;

import iw.model.IWProofElement;

import java.io.Serializable;

/** Defines the generic content for accessing a proof element. */
public abstract class IWProofElementImpl extends IWModelElementImpl implements IWProofElement, Serializable {

    /** The short name of the proof element */
    protected String _shortName = "";

    /**
     * The short name starts as "", not null.
     */
    public IWProofElementImpl() {}

    public String getShortName() {
        return this._shortName;
    }

    public void setShortName(String sn) {
        this._shortName = sn;
    }
}
