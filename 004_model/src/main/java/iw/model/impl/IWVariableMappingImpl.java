/*
 * Pairs a term with a variable, both plain strings that start empty and are stored exactly as
 * given, with no validation.
 */
package iw.model.impl;

import iw.model.IWVariableMapping;

/** Implementation of a variable mapping */
public class IWVariableMappingImpl implements IWVariableMapping {

    protected String _term = "";
    protected String _variable = "";

    public IWVariableMappingImpl() {}

    public String getTerm() { return _term; }
    public void setTerm(String t) { _term = t; }

    public String getVariable() { return _variable; }
    public void setVariable(String v) { _variable = v; }
}
