package iw.model;

import com.hp.hpl.jena.ontology.OntDocumentManager;

import iw.model.util.ConfigParamsLoader;
import iw.model.util.IWDocModel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The namespaces, the spec ontology and the registry location that the model works with. The
 * spec ontology is read from the copy shipped with this module, never over the network.
 */
public class IWContext {

    public static final String rdf_URI = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /** Namespace of the IW spec ontology; the writers name classes and properties under it */
    public static final String iw_URI = "http://www.ksl.stanford.edu/software/IW/spec/iw.owl#";

    /** The namespaces that mark a document as an IW document */
    public static final List iwSpecURIs = Arrays.asList(new String[] {iw_URI, PMLVocabulary.NAMESPACE_IW_V6_URI});

    /** URI of the registry; IWBase names registry elements under it */
    static String registryURI = "http://inferenceweb.stanford.edu/registry/";

    /** Local folder that holds the registry's documents, or null to read them by URI */
    static String registryUnixPath = null;

    public static final IWDocModel specModel;

    static {
        // The spec ontology is read from the resource iw.owl that sits beside this class.
        String spec = IWContext.class.getResource("iw.owl").toString();
        // The namespace without its trailing "#", so the document URI and the namespace both lead
        // to the local copy.
        String specURI = iw_URI.substring(0, iw_URI.length() - 1);
        OntDocumentManager.getInstance().addAltEntry(specURI, spec);
        OntDocumentManager.getInstance().addAltEntry(iw_URI, spec);
        // The alternate entries are registered first so that this load reads the local copy.
        specModel = new IWDocModel(iw_URI);
        // the registry settings of $IW_HOME/conf/iw.xml, when there is one
        try {
            // Any exception while reading the settings leaves the defaults above.
            ConfigParamsLoader.getConfFile();
            Map site = ConfigParamsLoader.getInstance().getGlobalParameters();
            if (site.get("registryURI") != null)
                new IWContext().setRegistryURI((String) site.get("registryURI"));
            if (site.get("registryPath") != null)
                new IWContext().setRegistryUnixPath((String) site.get("registryPath"));
        } catch (Exception e) {
            // no settings: the defaults above
        }
    }

    public IWContext() {}

    public void setRegistryURI(String uri) {
        // Always ends in "/" so names can be appended; the derived-rule base URI is rebuilt to
        // follow the new registry.
        registryURI = uri.endsWith("/") ? uri : uri + "/";
        IWBase.BASE_URI_DERIVED_RULE = registryURI + IWBase.getFolder(8) + "/";
    }

    public void setRegistryUnixPath(String path) {
        // Always ends in "/", as the registry URI does.
        registryUnixPath = path.endsWith("/") ? path : path + "/";
    }
}
