package iw.model;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.daml.DAMLInstance;
import com.hp.hpl.jena.ontology.daml.DAMLModel;
import com.hp.hpl.jena.ontology.daml.impl.DAMLModelImpl;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.Iterator;

/**
 * Static lookups of individuals in a Jena DAML model. Each method works only on the model it is
 * given and keeps no state between calls.
 */
public class IWModelUtil {

    /** Get the URI of a DAML instance of an Ontology
     *@param className The class name of the element.
     *@param model The model to search for the element.
     *@return The URI of the instance matching the query, or null if none matches.
     *
     * Don't use. use as() which is implemented in Jena.
     */
    public static String getDAMLInstanceURI(String className,DAMLModel model) throws Exception {

        OntResource ind = null;
        String line;

        // The rdf type property is built from IWContext.rdf_URI, so the check below compares full
        // type URIs.
        Property typeProperty =  model.getProperty(IWContext.rdf_URI + "type");
        String orClassName = IWContext.iw_URI + className;

        // Debug lines go to standard output on every call.
        System.out.println("[IWModelUtil] Property " + typeProperty);
        System.out.println("[IWModelUtil] Type " + orClassName);

        // Scans every individual and returns the first one whose type matches.
        Iterator i = model.listIndividuals();

        while (i.hasNext()) {
            ind = (OntResource) i.next();

            line = "line a: " + ind;
            System.out.println(line);

            // The type value is compared as a string, so it must equal IWContext.iw_URI followed
            // by className exactly.
            if (ind.getPropertyValue(typeProperty).toString().equals(IWContext.iw_URI + className)) {
                return ind.toString();
            }
        }

        // Null means that no individual had the requested type.
        return null;

    }

    /** Get a DAML instance of an Ontology
     *@param className The class name of the element.
     *@param model The model to search for the element.
     *@return The instance matching the query, or null if none matches.
     *
     * Don't use. use as() which is implemented in Jena.
     */
    public static DAMLInstance getAnyDAMLInstance(String className,DAMLModel model) throws Exception {

        OntResource ind = null;
        String line;

        Property typeProperty =  model.getProperty(IWContext.rdf_URI + "type");
        String orClassName = IWContext.iw_URI + className;

        System.out.println("[IWModelUtil] Property " + typeProperty);
        System.out.println("[IWModelUtil] Type " + orClassName);

        Iterator i = model.listIndividuals();
        OntResource match = null;

        while (i.hasNext()) {
             ind = (OntResource) i.next();

            line = "line a: " + ind;
            System.out.println(line);

            if (ind.getPropertyValue(typeProperty).toString().equals(IWContext.iw_URI + className)) {
 		 		System.out.println("node:"+ind+" is "+ind.getPropertyValue(typeProperty));
                match = ind;
                break;
            }
        }

        System.out.println("line d ");
        return match == null ? null : (DAMLInstance) ((RDFNode) match).as(DAMLInstance.class);

    }

    /** Get a DAML instance of an Ontology
     *@param className The local name of the type of the element.
     *@param model The model to search for the element.
     *@return The instance matching the query, or null if none matches.
     *
     * Don't use. use as() which is implemented in Jena.
     */
    public static DAMLInstance getDAMLInstance(String className,DAMLModel model) throws JenaException {

            // Unlike the methods above, this matches the local name of the type, with no namespace
            // prefix.
            String orClassName = className;
            DAMLInstance damlinst=null;
            DAMLInstance match=null;
            System.out.println("[IWModelUtil] Type " + orClassName);
            System.out.println("[IWModelUtil] listObjects " + model.listIndividuals());

            Iterator sit = model.listIndividuals();

            RDFNode node = null;
         while (sit.hasNext()) {

                node = (RDFNode) sit.next();
                // An individual that cannot be viewed as a DAMLInstance is skipped and leaves
                // damlinst unchanged.
                if(node.canAs(DAMLInstance.class)){
		 		   damlinst = (DAMLInstance)node.as(DAMLInstance.class);
		 		   String tp="";
		 		   // If the type cannot be read, the exception is swallowed and tp keeps its
		 		   // default, so the instance does not count as a match.
		 		   try {
		 		   tp=((
		 	       		   (DAMLInstance)damlinst)
		 		   		   .prop_type()
		 	       		   .getDAMLValue().getLocalName());
		 		   }
		 		   catch(Exception ex) {
		 		   }
		 		   if(tp.equals(orClassName)) {
			 		   match = damlinst;
			 		   break;
		 		   }
                }

            }
            return match;

    }

     /** Get a DAML instance of an Ontology
     *@param className The class name of the element (not used).
     *@param model The model to search for the element.
     *@param uri The URI of the instance.
     *@return The instance with the given URI.
     *
     * Don't use. use as() which is implemented in Jena.
     */
    public static DAMLInstance getDAMLInstance(String className,Model model, String uri) throws JenaException {
        // className is ignored. Any other model is viewed as a DAML model over the same graph.
        return getDAMLInstance(model instanceof DAMLModel ? (DAMLModel)model : new DAMLModelImpl(OntModelSpec.DAML_MEM, model),uri);
    }

     /** Get a DAML instance of an Ontology
     *@param model The model to search for the element.
     *@param uri The URI of the instance.
     *@return The instance with the given URI.
     */
    public static DAMLInstance getDAMLInstance(DAMLModel model, String uri) throws JenaException {
        // The individual is viewed as a DAMLInstance; null when there is none with the URI.
        Individual ind = model.getIndividual(uri);
        return ind == null ? null : (DAMLInstance) ind.as(DAMLInstance.class);
    }

}
