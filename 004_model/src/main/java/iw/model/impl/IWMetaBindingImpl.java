/*
 * Holds a meta binding as two strings, a term and a variable, each read and replaced through plain
 * accessors.
 */
package iw.model.impl;

import iw.model.IWMetaBinding;

/**
 * Implementation of an IW MetaBinding
 *
 */
public class IWMetaBindingImpl implements IWMetaBinding {

    protected String _term;  
    protected String _variable;  
    
    /**
     * Both fields start as empty strings, not null.
     */
    public IWMetaBindingImpl() { 
        _term="";
        _variable="";
    }
    /**
     * Stores the arguments as given, with no null check.
     */
    public IWMetaBindingImpl(String t, String v) {
        _term=t;
        _variable=v;
    }
    
    public String getTerm() { return _term; }
    public void setTerm(String t) { _term=t; }
    
    public String getVariable() { return _variable; }
    public void setVariable(String v) { _variable=v; }
}
