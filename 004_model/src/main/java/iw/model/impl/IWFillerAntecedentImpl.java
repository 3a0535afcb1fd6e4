/*
 * Pairs an inference step index with a growable list of antecedent strings; the getter and setter
 * hand out and take in the list itself.
 */
package iw.model.impl;

import iw.model.IWFillerAntecedent;

import java.util.ArrayList;
import java.util.List;

/** Implementation of a filler antecedent */
public class IWFillerAntecedentImpl implements IWFillerAntecedent {

    /** the index of the inference step; -1 is unset */
    protected int _infStepIndex = -1;
    /**
     * Starts as a mutable ArrayList, so addAntecedent works before any setAntecedents call.
     */
    protected List _antecedents = new ArrayList();

    public IWFillerAntecedentImpl() {}

    public int getInferenceStepIndex() { return _infStepIndex; }
    public void setInferenceStepIndex(int i) { _infStepIndex = i; }

    public List getAntecedents() { return _antecedents; }
    public void setAntecedents(List a) { _antecedents = a; }

    public void addAntecedent(String antecedent) { _antecedents.add(antecedent); }
}
