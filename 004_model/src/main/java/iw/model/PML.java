/*
 * Builds Jena RDF resources and properties for the IW namespace inside one private default model,
 * and exposes them both as static fields and, through the single instance returned by getInstance,
 * as PMLVocabulary accessor methods. Static initialization runs top to bottom: first _instance,
 * then _model, then the resource fields, then the static block that fills in the property fields.
 * The constructor does nothing, so creating _instance before _model exists does no harm.
 */
package iw.model;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Vocabulary definitions from iw.daml.
 *
 */
public class PML implements PMLVocabulary  {


    /** <p>The singleton instance.</p>
     */
    private static PML _instance = new PML();

    /** <p>The vocabulary model, shared amongst all clients of the vocabulary.
     * </p> */
    private static Model _model = ModelFactory.createDefaultModel();

    /** <p>Namespace of the IW vocabulary</p> */
    public static final Resource NAMESPACE_IW = _model.createResource( "http://www.ksl.stanford.edu/software/IW/spec/iw.daml#" );

    /** <p>Superclass for any target ontology (used in proofs)</p> */
    public static final Resource DomainSpecificOntology = _model.createResource( NAMESPACE_IW.getURI() + "DomainSpecificOntology" );

    /**
     * Each class resource URI is the namespace URI joined to a local name, for example
     * NAMESPACE_IW.getURI() followed by "InferenceStep". These initializers need NAMESPACE_IW to
     * be set already, and it is, because it is declared above them.
     */
    public static final Resource InferenceStep = _model.createResource(NAMESPACE_IW.getURI() + "InferenceStep");
    public static final Resource LanguageAxiomSet = _model.createResource(NAMESPACE_IW.getURI() + "LanguageAxiomSet");
    public static final Resource Query = _model.createResource(NAMESPACE_IW.getURI() + "Query");
    public static final Resource WFF = _model.createResource(NAMESPACE_IW.getURI() + "WFF");

    // property:  daml:versionInfo
    public static Property versionInfo = null;

    // property: daml:imports
    public static Property imports = null;

    // property: daml:disjointWith
    public static Property disjointWith = null;


    static {
        // create iw namespace vocabulary
        // property:  hasRule: an inference step has an inference rule
        PML.hasRule = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "hasRule");
        // createProperty(namespace, localName) joins the two strings into the property URI. The
        // fields are written as PML.name, so assigning them here compiles even though they are
        // declared at the end of the class.
        PML.hasInferenceEngine = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "hasInferenceEngine");
        PML.hasAntecedent = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "hasAntecedent");
        PML.hasDischarge = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "hasDischarge");
        PML.hasVariableMapping = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "hasVariableMapping");

        // The local name given here is "QueryContent" with a capital Q, while the field is
        // queryContent, so the RDF URI ends in the capitalized form.
        PML.fromQuery = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "fromQuery");
        PML.fromAnswer = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "fromAnswer");
        PML.queryContent = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "QueryContent");
        PML.isQueryFor = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "isQueryFor");
        PML.isFromEngine = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "isFromEngine");
        PML.hasAnswer = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "hasAnswer");

        // As with QueryContent, the URIs end in "WFFContent" and "WFFOntology" even though the
        // fields begin in lower case.
        PML.wffContent  = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "WFFContent");
        PML.isConsequentOf  = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "isConsequentOf");
        PML.wffOntology  = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "WFFOntology");
        PML.isExplanationOf  = PML._model.createProperty( PML.NAMESPACE_IW.getURI(), "isExplanationOf");
    }

    /** <p>This constructor is private to prevent multiple instances (Singleton Pattern)</p> */
    private PML() {
    }

    /** Get the namespace URI for this vocabulary
     * @return The String corresponding to the namespace URI
     */
    public String getNamespace() {
        // Returns a literal that matches both NAMESPACE_IW's URI and
        // PMLVocabulary.NAMESPACE_IW_V6_URI. Changing the namespace means changing all three.
        return "http://www.ksl.stanford.edu/software/IW/spec/iw.daml#";
    }

    /**
     * Get the single instance of the PML vocabulary
     * @return The Vocabulary model
     */
    public static PMLVocabulary getInstance() {
        // Returns the instance created during class initialization. By the time any caller can
        // reach this method, the static block has already run and the property fields are
        // assigned.
        return _instance;
    }

    /**
     * Each instance accessor only returns the matching static field, so every caller gets the same
     * objects from the shared _model.
     */
    public Resource NAMESPACE_IW() {
        return NAMESPACE_IW;
    }

    public Resource DomainSpecificOntology() {
        return DomainSpecificOntology;
    }

    public Resource InferenceStep() {
        return InferenceStep;
    }

    public Resource LanguageAxiomSet() {
        return LanguageAxiomSet;
    }

    public Resource Query() {
        return Query;
    }

    public Resource WFF() {
        return WFF;
    }

    public Property versionInfo() {
        return versionInfo;
    }

    public Property imports() {
        return imports;
    }

    public Property disjointWith() {
        return disjointWith;
    }

    public Property hasRule() {
        return hasRule;
    }

    public Property hasInferenceEngine() {
        return hasInferenceEngine;
    }

    public Property hasAntecedent() {
        return hasAntecedent;
    }

    public Property hasDischarge() {
        return hasDischarge;
    }

    public Property hasVariableMapping() {
        return hasVariableMapping;
    }

    public Property fromQuery() {
        return fromQuery;
    }
    public Property fromAnswer() {
        return fromAnswer;
    }
    public Property queryContent() {
        return queryContent;
    }
    public Property isQueryFor() {
        return isQueryFor;
    }
    public Property isFromEngine() {
        return isFromEngine;
    }
    public Property hasAnswer() {
        return hasAnswer;
    }

    public Property wffContent() {
        return wffContent;
    }
    /**
     * The method name matches PMLVocabulary's declaration exactly and returns the isConsequentOf
     * field, so the two names must change together.
     */
    public Property isConsenquentOf() {
        return isConsequentOf;
    }
    public Property wffOntology() {
        return wffOntology;
    }
    public Property isExplanationOf() {
        return isExplanationOf;
    }

    /**
     * These fields are public and not final. Reassigning one from anywhere changes what the
     * matching accessor returns to every caller.
     */
    public static Property hasRule, hasInferenceEngine, hasAntecedent, hasDischarge, hasVariableMapping,
                           fromQuery, fromAnswer, queryContent, isQueryFor, isFromEngine, hasAnswer,
                             wffContent, isConsequentOf, wffOntology, isExplanationOf;


}
