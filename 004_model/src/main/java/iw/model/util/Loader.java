/*
 * Loads the model objects behind an IW URI and chooses what to load from the type that
 * IWURIChecker.getIWType reports. For a NodeSet it loads the node set, its first inference step,
 * the query it answers, its language, and its occurrence with the first step occurrence. For a
 * Query it loads the query, its answer node sets, its engine and its language. The results sit in
 * fields read through getters, and forNodeSet and forQuery tell which branch ran. The static
 * helpers do the single loads, print failures and return null instead of throwing.
 */
package iw.model.util;

import iw.model.IWBase;
import iw.model.IWInferenceEngine;
import iw.model.IWInferenceStep;
import iw.model.IWInferenceStepOccur;
import iw.model.IWLanguage;
import iw.model.IWNodeSet;
import iw.model.IWNodeSetOccur;
import iw.model.IWQuery;
import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.impl.OWLNodeSetImpl;
import iw.model.owl.impl.OWLQueryImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Loader {

    private IWNodeSet nodeset = null;

    private IWQuery query = null;

    /**
     * Answer node sets of a loaded query. It starts as an empty list, and loadQueryAnswers also
     * returns a list, so getAnswers never yields null.
     */
    private List answers = new ArrayList();

    private IWInferenceStep inferenceStep = null;

    private IWNodeSetOccur nodesetOccurrence = null;

    private IWInferenceStepOccur inferenceStepOccurrence = null;

    private IWInferenceEngine engine = null;

    private IWLanguage language = null;

    /**
     * Set only when the Query branch loaded a query; forNodeSet is set likewise when a NodeSet was
     * loaded. Both stay false for other types and for failed loads.
     */
    public boolean forQuery = false;

    public boolean forNodeSet = false;

    /**
     * loadingStyle is passed unchanged to the node set and answer loads, with
     * IWNodeSetImpl.PARTIAL_LOADING as one such value. Any type other than exactly "NodeSet" or
     * "Query", including the failure text getIWType can return, leaves every field at its initial
     * value.
     */
    public Loader(String uri, int loadingStyle) {
        String type = IWURIChecker.getIWType(uri);

        if (type.equals("NodeSet")) {
            // loadNodeSet returns null when reading fails; then nothing else is loaded.
            nodeset = loadNodeSet(uri, loadingStyle);
        }
        if (nodeset != null) {
            query = loadNodeSetQuery(nodeset);
            inferenceStep = loadInferenceStep(nodeset);
            try {
                // The language is resolved before the occurrence inside one try block. An
                // exception from the language lookup therefore also leaves nodesetOccurrence null
                // and skips the step occurrence, while forNodeSet is still set.
                this.language = (IWLanguage) IWBase
                        .getModelElement(nodeset.getLanguage(), "OWL");
                nodesetOccurrence = OWLNodeSetImpl
                        .getNodeSetOccurrence(uri, loadingStyle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nodesetOccurrence != null) {
                inferenceStepOccurrence = loadInferenceStepOccurrence(nodesetOccurrence);
            }
            forNodeSet = true;
        }
        if (type.equals("Query")) {
            // loadQuery returns null on failure; then nothing else is loaded.
            query = loadQuery(uri);
        }
        // The type test is repeated because the NodeSet branch may also have set query. Without
        // it, a NodeSet's reasoned query would trigger answer loading and set forQuery.
        if (type.equals("Query") && query != null) {
            answers = loadQueryAnswers(query, loadingStyle);
            // The engine and language come straight from the loaded query rather than from
            // separate loads.
            engine = query.getInferenceEngine();
            forQuery = true;
            language = query.getLanguage();
        }
    }

    /**
     * Prints the stack trace and the URI and returns null when OWLNodeSetImpl fails.
     */
    public static IWNodeSet loadNodeSet(String uri, int loadingStyle) {
        IWNodeSet nset = null;
        try {
            nset = OWLNodeSetImpl.getNodeSet(uri, loadingStyle);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error reading " + uri);
        }
        return nset;
    }

    /**
     * A failure prints a stack trace and yields null.
     */
    public static IWQuery loadQuery(String uri) {
        IWQuery query = null;
        try {
            query = OWLQueryImpl.getQuery(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    /**
     * Returns the first element in the collection's iteration order, or null for a node set
     * without steps.
     */
    public static IWInferenceStep loadInferenceStep(IWNodeSet nodeset) {
        IWInferenceStep step = null;
        if (nodeset.getInferenceSteps().size() > 0) {
            for (Iterator it = nodeset.getInferenceSteps().iterator(); it
                    .hasNext();) {
                step = (IWInferenceStep) it.next();
                break;
            }
        }

        return step;
    }

    /**
     * Applies the same first-element rule to the occurrence's step occurrences, returning null
     * when there are none.
     */
    public static IWInferenceStepOccur loadInferenceStepOccurrence(
            IWNodeSetOccur nodeSetOccur) {
        IWInferenceStepOccur stepOccur = null;
        if (nodeSetOccur.getInferenceStepOccurrences().size() > 0) {
            for (Iterator it = nodeSetOccur.getInferenceStepOccurrences()
                    .iterator(); it.hasNext();) {
                stepOccur = (IWInferenceStepOccur) it.next();
                break;
            }
        }

        return stepOccur;

    }

    /**
     * Finds the query a node set answers. If the first inference step lists queries, the first
     * query URI is loaded. Otherwise, if that step names an answer node set, that node set is
     * loaded and the first query of its own first step is used. Returns null when neither path
     * yields a query.
     */
    public static IWQuery loadNodeSetQuery(IWNodeSet nodeset) {
        IWQuery reasonedQuery = null;
        IWNodeSet answer = null;
        IWInferenceStep step = null;
        String answerURI = "";

        if (nodeset.getInferenceSteps().size() > 0) {
            //get first inference step
            for (Iterator it = nodeset.getInferenceSteps().iterator(); it
                    .hasNext();) {
                step = (IWInferenceStep) it.next();
                break;
            }
            if (step != null) {
                if (step.getQueries() != null && step.getQueries().size() > 0) {
                    //get first reasoned query
                    for (Iterator itInner = step.getQueries().iterator(); itInner
                            .hasNext();) {
                        String queryURI = (String) itInner.next();
                        try {
                            // Only the first query URI is tried; if loading it throws, the loop
                            // still breaks and the result stays null.
                            reasonedQuery = OWLQueryImpl.getQuery(queryURI);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } else if (step.getAnswer() != null
                        && !step.getAnswer().equals("")) {
                    // get answer
                    try {
                        // Loaded with PARTIAL_LOADING whatever style the caller uses elsewhere,
                        // because only its first step's query URIs are read here.
                        answer = OWLNodeSetImpl.getNodeSet(step.getAnswer(),
                                IWNodeSetImpl.PARTIAL_LOADING);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (answer != null && answer.getInferenceSteps() != null
                            && answer.getInferenceSteps().size() > 0) {
                        //get first inference step of answer
                        for (Iterator itInner = answer.getInferenceSteps()
                                .iterator(); itInner.hasNext();) {
                            step = (IWInferenceStep) itInner.next();
                            break;
                        }

                        if (step != null && step.getQueries() != null
                                && step.getQueries().size() > 0) {
                            //get first reasoned query
                            for (Iterator itInnerInner = step.getQueries()
                                    .iterator(); itInnerInner.hasNext();) {
                                String queryURI = (String) itInnerInner.next();
                                try {
                                    reasonedQuery = OWLQueryImpl
                                            .getQuery(queryURI);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                    }
                }
            }

        }
        return reasonedQuery;
    }

    /**
     * Reloads each answer by its URI with the given loading style. Null answers and answers that
     * fail to load are skipped, so the result can be shorter than query.getAnswers().
     */
    public static List loadQueryAnswers(IWQuery query, int loadingStyle) {
        List nodesets = new ArrayList();
        IWNodeSet nodeset = null;
        for (Iterator it = query.getAnswers().iterator(); it.hasNext();) {
            nodeset = (IWNodeSet) it.next();

            if (nodeset != null) {
                try {
                    nodesets.add(OWLNodeSetImpl.getNodeSet(nodeset.getURI(),
                            loadingStyle));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return nodesets;
    }

    /**
     * Loads the node set named as the answer of nset's first inference step, using loadStyle.
     * Returns null when there are no steps, when the answer URI is null or empty, or when loading
     * fails.
     */
    public static IWNodeSet loadAnswer(IWNodeSet nset, int loadStyle) {
        IWNodeSet answer = null;
        IWInferenceStep infStep = null;

        if (nset.getInferenceSteps().size() > 0) {
            for (Iterator it = nset.getInferenceSteps().iterator(); it
                    .hasNext();) {
                infStep = (IWInferenceStep) it.next();
                break;
            }
            if (infStep != null && infStep.getAnswer() != null
                    && !infStep.getAnswer().equals("")) {
                // get answer
                try {
                    answer = OWLNodeSetImpl.getNodeSet(infStep.getAnswer(),
                            loadStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return answer;
    }

    public IWNodeSet getNodeSet() {
        return nodeset;
    }

    public IWQuery getQuery() {
        return query;
    }

    public List getAnswers() {
        return answers;
    }

    public IWLanguage getLanguage() {
        return language;
    }

    public IWInferenceEngine getInferenceEngine() {
        return engine;
    }

    public IWInferenceStep getInferenceStep() {
        return inferenceStep;
    }

    public IWNodeSetOccur getNodeSetOccurrence() {
        return nodesetOccurrence;
    }

    public IWInferenceStepOccur getInferenceStepOccurrence() {
        return inferenceStepOccurrence;
    }

}
