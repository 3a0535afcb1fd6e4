package iw.model;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.owl.db.impl.DBAxiomImpl;
import iw.model.owl.db.impl.DBDeclarativeRuleImpl;
import iw.model.owl.db.impl.DBDerivedRuleImpl;
import iw.model.owl.db.impl.DBInferenceEngineImpl;
import iw.model.owl.db.impl.DBLanguageAxiomSetImpl;
import iw.model.owl.db.impl.DBLanguageImpl;
import iw.model.owl.db.impl.DBMethodRuleImpl;
import iw.model.owl.db.impl.DBOntologyImpl;
import iw.model.owl.db.impl.DBOrganizationImpl;
import iw.model.owl.db.impl.DBPersonImpl;
import iw.model.owl.db.impl.DBPublicationImpl;
import iw.model.owl.db.impl.DBTeamImpl;
import iw.model.owl.db.impl.DBTranslationRuleImpl;
import iw.model.owl.impl.OWLAxiomImpl;
import iw.model.owl.impl.OWLDeclarativeRuleImpl;
import iw.model.owl.impl.OWLDerivedRuleImpl;
import iw.model.owl.impl.OWLInferenceEngineImpl;
import iw.model.owl.impl.OWLLanguageAxiomSetImpl;
import iw.model.owl.impl.OWLLanguageImpl;
import iw.model.owl.impl.OWLMethodRuleImpl;
import iw.model.owl.impl.OWLOntologyImpl;
import iw.model.owl.impl.OWLOrganizationImpl;
import iw.model.owl.impl.OWLPersonImpl;
import iw.model.owl.impl.OWLPublicationImpl;
import iw.model.owl.impl.OWLTeamImpl;
import iw.model.owl.impl.OWLTranslationRuleImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Names, finds and loads the registry's elements. Each element is one document in a folder of the
 * registry that its concept names: URI = registry URI + folder + "/name.owl#name".
 */
public class IWBase {

    /** folder of each concept code, as in DBUtils.getTable */
    private static final String[] FOLDERS = {
        null, "IE", null, "ONT", "ORG", null, "LAS", "AX", "DR", "LG", null, null, "TEAM", "PER",
        "PUB", "DPR", "MPR", "TR"};

    /** URI under which the derived rules of the registry are named */
    public static String BASE_URI_DERIVED_RULE = IWContext.registryURI + FOLDERS[8] + "/";

    /** loaded elements, by source and URI */
    private static final HashMap cache = new HashMap();

    /**
     * Codes outside 0 to 17 throw ArrayIndexOutOfBoundsException. Codes with no folder (0, 2, 5,
     * 10, 11) return null.
     */
    static String getFolder(int concept) {
        return FOLDERS[concept];
    }

    /** The URI of the element of the given concept and name */
    public static String getURI(int concept, String name) {
        // Concept 7 and name "x" give registryURI + "AX/x.owl#x". The code must be one that has a
        // folder.
        return IWContext.registryURI + FOLDERS[concept] + "/" + name + ".owl#" + name;
    }

    /** The concept code of a registry URI, from its folder; 0 when the folder is none of them */
    public static int getConcept(String uri) {
        String path = uri;
        // The fragment is cut first, so a '/' inside it cannot change which segment is taken as
        // the folder.
        int pos = path.indexOf('#');
        if (pos > -1)
            path = path.substring(0, pos);
        // The folder is the segment before the document name: ".../AX/x.owl#x" gives "AX".
        String[] parts = path.split("/");
        // Fewer than two segments leaves no folder to read.
        if (parts.length < 2)
            return 0;
        String folder = parts[parts.length - 2];
        for (int i = 0; i < FOLDERS.length; i++) {
            // equals(null) is false, so slots with no folder never match. Code 0 doubles as the
            // "none" answer.
            if (folder.equals(FOLDERS[i]))
                return i;
        }
        return 0;
    }

    /** The short name of a URI: its fragment, or else its last segment without extension */
    public static String getShortNameFromURI(String uri) {
        // The fragment wins: ".../AX/x.owl#x" gives "x". Without one, ".../AX/y.owl" gives "y".
        // With no '/' at all the whole string is used.
        int pos = uri.lastIndexOf('#');
        if (pos > -1)
            return uri.substring(pos + 1);
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        pos = name.lastIndexOf('.');
        return pos > -1 ? name.substring(0, pos) : name;
    }

    /** The registry file that holds the element */
    public static String getFileName(IWModelElement element) {
        String uri = element.getURI();
        return getRegistryFolder(getConcept(uri)) + File.separator + getShortNameFromURI(uri) + ".owl";
    }

    /** The registry folder that holds the elements of the concept */
    public static String getRegistryFolder(int concept) {
        // No separator is added between the base and the folder. With no path set, the folder is
        // relative to the working directory.
        String base = IWContext.registryUnixPath == null ? "" : IWContext.registryUnixPath;
        return base + FOLDERS[concept];
    }

    public static void removeFromCache(String uri) {
        // The cache key is source + " " + URI, so the entries for both sources are dropped.
        cache.remove(IWModel.DS_OWL + " " + uri);
        cache.remove(IWModel.DS_DB + " " + uri);
    }

    /**
     * Loads the element behind the URI from its OWL document ("OWL") or from the registry
     * database ("DB"), by its concept code. Returns null when it cannot be found.
     */
    public static IWModelElement getModelElement(String uri, String src) throws Exception {
        // A null or empty URI returns null without touching the cache.
        if (uri == null || uri.equals(""))
            return null;
        String key = src + " " + uri;
        IWModelElement element = (IWModelElement) cache.get(key);
        if (element != null)
            return element;
        // Any other source leaves the element null, so null is returned.
        if (IWModel.DS_OWL.equals(src))
            element = loadOWL(uri);
        else if (IWModel.DS_DB.equals(src))
            element = loadDB(uri);
        // Only found elements are cached, so a miss is tried again on every call.
        if (element != null)
            cache.put(key, element);
        return element;
    }

    /** Reads the document of a URI; one under the registry URI is read from the registry folder when one is set */
    public static OntModel readDocument(String uri) throws Exception {
        int pos = uri.indexOf('#');
        // The document is the URI without its fragment; it also serves as the base for reading.
        String doc = pos > -1 ? uri.substring(0, pos) : uri;
        OntModel model = ModelFactory.createOntologyModel();
        if (IWContext.registryUnixPath != null && doc.startsWith(IWContext.registryURI)) {
            // The local file is the registry path plus the part after the registry URI:
            // registryURI + "AX/x.owl" maps to registryUnixPath + "AX/x.owl".
            InputStream in = new FileInputStream(IWContext.registryUnixPath + doc.substring(IWContext.registryURI.length()));
            try {
                // The document URI is the base, so relative names resolve against the registry
                // URI, not the file path.
                model.read(in, doc);
            } finally {
                // Closed even when reading fails.
                in.close();
            }
        } else {
            // Otherwise Jena reads the document from its URI.
            model.read(doc);
        }
        return model;
    }

    private static IWModelElement loadOWL(String uri) throws Exception {
        OntModel model;
        try {
            model = readDocument(uri);
        } catch (Exception e) {
            System.out.println("IWBase: could not read " + uri + ": " + e.getMessage());
            return null;
        }
        // The individual is looked up by the full URI, fragment included.
        Individual ind = model.getIndividual(uri);
        if (ind == null)
            return null;
        // Every code that has a folder has a case here; the rest (0, 2, 5, 10, 11) give null.
        switch (getConcept(uri)) {
            case 1:
                return OWLInferenceEngineImpl.loadInferenceEngine(ind);
            case 3:
                return OWLOntologyImpl.loadOntology(ind);
            case 4:
                return OWLOrganizationImpl.loadOrganization(ind);
            case 6:
                return OWLLanguageAxiomSetImpl.loadLanguageAxiomSet(ind);
            case 7:
                return OWLAxiomImpl.loadAxiom(ind);
            case 8:
                return OWLDerivedRuleImpl.loadDerivedRule(ind);
            case 9:
                return OWLLanguageImpl.loadLanguage(ind);
            case 12:
                return OWLTeamImpl.loadTeam(ind);
            case 13:
                return OWLPersonImpl.loadPerson(ind);
            case 14:
                return OWLPublicationImpl.loadPublication(ind);
            case 15:
                return OWLDeclarativeRuleImpl.loadDeclarativeRule(ind);
            case 16:
                return OWLMethodRuleImpl.loadMethodRule(ind);
            case 17:
                return OWLTranslationRuleImpl.loadTranslationRule(ind);
            default:
                return null;
        }
    }

    private static IWModelElement loadDB(String uri) throws Exception {
        // Same codes as loadOWL, but these loaders take the URI itself and no document is read.
        switch (getConcept(uri)) {
            case 1:
                return DBInferenceEngineImpl.loadInferenceEngine(uri);
            case 3:
                return DBOntologyImpl.loadOntology(uri);
            case 4:
                return DBOrganizationImpl.loadOrganization(uri);
            case 6:
                return DBLanguageAxiomSetImpl.loadLanguageAxiomSet(uri);
            case 7:
                return DBAxiomImpl.loadAxiom(uri);
            case 8:
                return DBDerivedRuleImpl.loadDerivedRule(uri);
            case 9:
                return DBLanguageImpl.loadLanguage(uri);
            case 12:
                return DBTeamImpl.loadTeam(uri);
            case 13:
                return DBPersonImpl.loadPerson(uri);
            case 14:
                return DBPublicationImpl.loadPublication(uri);
            case 15:
                return DBDeclarativeRuleImpl.loadDeclarativeRule(uri);
            case 16:
                return DBMethodRuleImpl.loadMethodRule(uri);
            case 17:
                return DBTranslationRuleImpl.loadTranslationRule(uri);
            default:
                return null;
        }
    }
}
