package iw.model;

import com.hp.hpl.jena.ontology.OntModel;

/**
 * Base of every element: a URI that is unique in the model, submission dates held as strings, and
 * the Jena OntModel the element belongs to.
 */
public interface IWModelElement {

    //////////////////////////////////////////////////////////////////////////////////
    //TODO: Explore how Jena document element value property
    //////////////////////////////////////////////////////////////////////////////////

    /** Returns the <code>URI</code> of the <code>model_element</code>.
     *  Any <code>model_element</code> has a unique <code>URI</code> that identifies it in the <code>Model</code>.
     *  The <code>URI</code> can be converted to XML easily.
     */
    String getURI();

    /** Sets the <code>URI</code> of the <code>model_element</code>.
     *  Any <code>model_element</code> has a unique <code>URI</code> that identifies it in the <code>Model</code>.
     *  The <code>URI</code> can be converted to XML easily.
     */
    void setURI(String uri);

    /** Gets the <code>firstSubmissionDate</code> of the <code>model_element</code>. */
    public String getFirstSubmissionDate();

    /** Sets the <code>firstSubmissionDate</code> of the <code>model_element</code>. */
    public void setFirstSubmissionDate(String date);

    /** Gets the <code>lastSubmissionDate</code> of the <code>model_element</code>. */
    public String getLastSubmissionDate();

    /** Sets the <code>lastSubmissionDate</code> of the <code>model_element</code>. */
    public void setLastSubmissionDate(String date);

    /** Returns the <code>model</code> of proofs. */
    public OntModel getModel();

    /** Sets the <code>model</code> of proofs. */
    public void setModel(OntModel model);

}
