package iw.model;

import com.hp.hpl.jena.ontology.OntModel;

import java.util.List;

/**
 * Root element of the model, holding the publishing, services and dumping URLs and the list of
 * model elements.
 */
public interface IWModel extends IWModelElement {

    //////////////////////////////////////////////////////////////////////////////////
    //TODO: Explore how Jena document element value property
    //////////////////////////////////////////////////////////////////////////////////

    public final static String DS_OWL = "OWL";
    /**
     * One of two string constants declared here, with DS_OWL; compare values with equals.
     */
    public final static String DS_DB = "DB";

	/** Returns the publishing URL. */
	String getPublishingURL();
	/** Sets the publishing URL. */
	void setPublishingURL(String newPublishingURL);

   /** Returns the services URL. */
    String getServicesURL();
    /** Sets the services URL. */
    void setServicesURL(String newServicesURL);

	/** Returns the dumping URL. */
	String getDumpingURL();
	/** Sets the dumping URL. */
	void setDumpingURL(String newDumpingURL);

   /** Adds a <code>model_element</code> to <code>model_element</code>. */
    void addModelElement(IWModelElement m);
   /** Returns list of <code>model_element</code>. */
    List listModelElements();

    /** Returns the <code>model</code> of proofs. */
    //TO DO: override super class model.
    OntModel getModel();

}
