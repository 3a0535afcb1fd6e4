package iw.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Accessor view of the IW vocabulary, implemented by PML. Each method returns a Jena Resource or
 * Property.
 */
public interface PMLVocabulary  {
    /**
     * Same string as PML.NAMESPACE_IW and PML.getNamespace; change all three together.
     */
    public final static String NAMESPACE_IW_V6_URI = "http://www.ksl.stanford.edu/software/IW/spec/iw.daml#";

    /* iw class definitions */

    /** <p>Namespace of the IW vocabulary</p> */
    public Resource NAMESPACE_IW();

    /** <p>Superclass for any target ontology (used in proofs)</p> */
    public Resource DomainSpecificOntology();

    public Resource InferenceStep();
    public Resource LanguageAxiomSet();
    public Resource Query();
    public Resource WFF();


        // property:  hasRule: an inference step has an inference rule
    public Property hasRule();
    public Property hasInferenceEngine();
    public Property hasAntecedent();
    public Property hasDischarge();
    public Property hasVariableMapping();
    // query-answer properties
    public Property fromQuery();
    public Property fromAnswer();
    public Property queryContent();
    public Property isQueryFor();
    public Property isFromEngine();
    public Property hasAnswer();
    public Property wffContent();
    /**
     * The spelling must match PML's method exactly.
     */
    public Property isConsenquentOf();
    public Property wffOntology();
    public Property isExplanationOf();

}
