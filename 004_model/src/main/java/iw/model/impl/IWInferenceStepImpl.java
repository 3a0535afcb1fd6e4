/*
 * Holds one inference step as plain mutable state with no logic of its own. Antecedents are kept
 * twice, as URI strings and as node set objects, in separate lists that nothing here keeps in
 * step. Every list starts as a mutable ArrayList, so the add methods work on a fresh instance. The
 * setters replace a list by reference, after which adds write into the caller's list.
 */
package iw.model.impl;

import iw.model.IWInferenceEngine;
import iw.model.IWInferenceRule;
import iw.model.IWInferenceStep;
import iw.model.IWMetaBinding;
import iw.model.IWNodeSet;
import iw.model.IWSourceUsage;
import iw.model.IWVariableMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Defines the content for accessing an inference step */
public class IWInferenceStepImpl implements IWInferenceStep, Serializable {

    /**
     * The rule and the engine stay null until their setters are called.
     */
    protected IWInferenceRule _inferenceRule;
    protected IWInferenceEngine _inferenceEngine;
    /** URIs of the antecedent node sets */
    protected List _antecedents = new ArrayList();
    /** the antecedent node sets */
    protected List _antecedentNodes = new ArrayList();
    protected List _discharges = new ArrayList();
    protected List _variableMappings = new ArrayList();
    /**
     * Named with a trailing underscore, unlike its neighbours; getMetaBindings, setMetaBindings
     * and addMetaBinding reach it.
     */
    protected List metaBindings_ = new ArrayList();
    protected List _sourcesUsed = new ArrayList();
    /** URIs of the queries */
    protected List _queries = new ArrayList();
    /** URI of the answer */
    protected String _answer = "";
    /**
     * Defaults to empty, so callers see "" rather than null before setShortName.
     */
    protected String _shortName = "";
    /** the index of the step; -1 is unset */
    protected int index_ = -1;

    public IWInferenceStepImpl() {}

    public IWInferenceRule getInferenceRule() { return _inferenceRule; }
    public void setInferenceRule(IWInferenceRule r) { _inferenceRule = r; }

    public IWInferenceEngine getInferenceEngine() { return _inferenceEngine; }
    public void setInferenceEngine(IWInferenceEngine e) { _inferenceEngine = e; }

    /**
     * Returns the live list, so a caller's changes alter this step directly.
     */
    public List getAntecedents() { return _antecedents; }
    /**
     * An immutable list passed here makes later addAntecedent calls throw
     * UnsupportedOperationException.
     */
    public void setAntecedents(List a) { _antecedents = a; }
    public void addAntecedent(String a) { _antecedents.add(a); }

    public List getAntecedentNodes() { return _antecedentNodes; }
    public void setAntecedentNodes(List n) { _antecedentNodes = n; }
    public void addAntecedentNode(IWNodeSet n) { _antecedentNodes.add(n); }

    public List getDischarges() { return _discharges; }
    public void setDischarges(List d) { _discharges = d; }
    public void addDischarge(String d) { _discharges.add(d); }

    public List getVariableMappings() { return _variableMappings; }
    public void setVariableMappings(List v) { _variableMappings = v; }
    public void addVariableMapping(IWVariableMapping v) { _variableMappings.add(v); }

    public List getMetaBindings() { return metaBindings_; }
    public void setMetaBindings(List m) { metaBindings_ = m; }
    public void addMetaBinding(IWMetaBinding m) { metaBindings_.add(m); }

    public List getSourceUsages() { return _sourcesUsed; }
    public void setSourceUsages(List s) { _sourcesUsed = s; }
    public void addSourceUsage(IWSourceUsage s) { _sourcesUsed.add(s); }

    public List getQueries() { return _queries; }
    public void setQueries(List q) { _queries = q; }
    public void addQuery(String q) { _queries.add(q); }

    public String getAnswer() { return _answer; }
    public void setAnswer(String a) { _answer = a; }

    public String getShortName() { return _shortName; }
    public void setShortName(String s) { _shortName = s; }

    public int getIndex() { return index_; }
    public void setIndex(int i) { index_ = i; }
}
