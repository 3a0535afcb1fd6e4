package iw.model.impl;

import iw.model.IWContext;
import iw.model.IWInferenceEngine;
import iw.model.IWPrimitiveRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Defines the content for accessing an inference engine */
public class IWInferenceEngineImpl extends IWProvenanceElementImpl implements IWInferenceEngine, Serializable {

    /** the version of the engine */
    protected String _version = "";
    /** the primitive rules of the engine */
    protected List _inferenceEngineRules = Collections.EMPTY_LIST;

    public IWInferenceEngineImpl() {}

    public String getVersion() { return this._version; }
    public void setVersion(String v) { this._version = v; }

    public List getInferenceEngineRules() { return this._inferenceEngineRules; }
    /**
     * Keeps the given list. addInferenceEngineRule copies before adding, so this class never
     * changes the caller's list.
     */
    public void setInferenceEngineRules(List rules) { this._inferenceEngineRules = rules; }

    /** Finds a rule by short name, or null */
    public IWPrimitiveRule getInferenceEngineRule(String name) {
        // When short names repeat, the first rule in list order is returned.
        for (Iterator it = this._inferenceEngineRules.iterator(); it.hasNext();) {
            IWPrimitiveRule r = (IWPrimitiveRule) it.next();
            if (r.getShortName().equals(name))
                return r;
        }
        return null;
    }

    /** Returns a sorted array of the short names of the rules */
    public String[] getInferenceEngineRuleNames() {
        // Sorts a new array; the order of the rule list is unchanged.
        return shortNames(this._inferenceEngineRules);
    }

    /** Adds a rule; copy-on-write as the initial list is immutable */
    public void addInferenceEngineRule(IWPrimitiveRule rule) {
        // Each add copies the whole list.
        List tmp = new ArrayList(this._inferenceEngineRules);
        tmp.add(rule);
        this._inferenceEngineRules = tmp;
    }

    public String getClassName() {
        // The class URI in the spec namespace, e.g. iw_URI + "InferenceEngine".
        return IWContext.iw_URI + "InferenceEngine";
    }
}
