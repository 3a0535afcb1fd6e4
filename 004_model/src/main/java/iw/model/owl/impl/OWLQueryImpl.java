/*
 * Builds an in-memory query from the OWL document at a URI. getQuery reads the document through
 * IWBase, finds the individual named by that URI and copies its properties into a new
 * OWLQueryImpl. value and string look up one property in the iw namespace on a resource. Each
 * optional link (question, language, engine, answers) is set only when the stored value has the
 * expected RDF shape, so a missing or differently shaped value leaves that field unset rather than
 * raising an error.
 */
package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import iw.model.IWBase;
import iw.model.IWContext;
import iw.model.IWInferenceEngine;
import iw.model.IWLanguage;
import iw.model.IWNodeSet;
import iw.model.IWQuery;
import iw.model.impl.IWNodeSetImpl;
import iw.model.impl.IWQueryImpl;
import iw.model.impl.IWQuestionImpl;

import java.util.Iterator;

/**
 * Reads a query from its OWL document: its content, the question it is for, its language, the
 * engine that sends it and its answers (node sets).
 */
public class OWLQueryImpl extends IWQueryImpl {

    /**
     * Returns null when the document holds no individual with exactly this URI. Any exception from
     * reading the document reaches the caller.
     */
    public static IWQuery getQuery(String uri) throws Exception {
        OntModel model = IWBase.readDocument(uri);
        // The individual must match the whole URI, fragment included, for example
        // file:/a/q1.owl#q1.
        Individual ind = model.getIndividual(uri);
        if (ind == null)
            return null;
        OWLQueryImpl query = new OWLQueryImpl();
        query.setURI(uri);
        query.setShortName(IWBase.getShortNameFromURI(uri));
        query.setModel(model);
        // string gives an empty string, never null, when queryContent is absent or is not a
        // literal.
        query.setQueryContent(string(ind, "queryContent"));
        RDFNode node = value(ind, "isQueryFor");
        // The question is read inline from the same model. A blank-node question also works, and
        // then its URI is stored as an empty string.
        if (node instanceof Resource) {
            Resource q = (Resource) node;
            IWQuestionImpl question = new IWQuestionImpl();
            question.setURI(q.getURI() == null ? "" : q.getURI());
            question.setContent(string(q, "questionContent"));
            question.setAnswerPattern(string(q, "answerPattern"));
            query.setQuestion(question);
        }
        node = value(ind, "hasLanguage");
        // Language and engine are not read from this document. They are resolved by URI through
        // IWBase's element lookup with the "OWL" kind.
        if (node instanceof Resource)
            query.setLanguage((IWLanguage) IWBase.getModelElement(((Resource) node).getURI(), "OWL"));
        node = value(ind, "isFromEngine");
        if (node instanceof Resource)
            query.setInferenceEngine((IWInferenceEngine) IWBase.getModelElement(((Resource) node).getURI(), "OWL"));
        node = value(ind, "hasAnswer");
        // hasAnswer must be an RDF list, as written by rdf:parseType Collection; a single plain
        // value is ignored. Each member is loaded only partially, and members that load as null
        // are skipped, so the answer count can be smaller than the list length.
        if (node != null && node.canAs(RDFList.class)) {
            for (Iterator it = ((RDFList) node.as(RDFList.class)).iterator(); it.hasNext();) {
                // Every list member must be a resource, since each one is cast to Resource before
                // its URI is taken.
                IWNodeSet answer = OWLNodeSetImpl.getNodeSet(((Resource) it.next()).getURI(), IWNodeSetImpl.PARTIAL_LOADING);
                if (answer != null)
                    query.addAnswer(answer);
            }
        }
        return query;
    }

    /**
     * Returns the object of one statement with property iw_URI + prop on r, or null when there is
     * none. When there are several values, Jena picks one of them.
     */
    private static RDFNode value(Resource r, String prop) {
        Statement s = r.getProperty(r.getModel().getProperty(IWContext.iw_URI + prop));
        return s == null ? null : s.getObject();
    }

    /**
     * Returns the literal's lexical string, or "" when the value is missing or is a resource.
     */
    private static String string(Resource r, String prop) {
        RDFNode node = value(r, prop);
        return node instanceof Literal ? ((Literal) node).getString() : "";
    }
}
