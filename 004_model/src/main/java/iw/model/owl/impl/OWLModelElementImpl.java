package iw.model.owl.impl;

import com.hp.hpl.jena.ontology.OntModel;

import iw.model.IWContext;
import iw.model.IWModelElement;
import iw.model.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Writes the OWL model of an element as an RDF/XML document, with the iw prefix bound to
 * IWContext.iw_URI.
 */
public class OWLModelElementImpl {

    /** Writes the element's model to the file, creating missing folders */
    public static void toFile(IWModelElement element, String file) throws Exception {
        // null means the file could not be prepared for writing, and this is reported as an
        // exception.
        File f = FileUtils.prepareFileForWriting(file);
        if (f == null)
            throw new Exception("Cannot write " + file);
        OutputStream out = new FileOutputStream(f);
        // The stream is closed even when writing fails.
        try {
            prepare(element.getModel()).write(out, "RDF/XML-ABBREV");
        } finally {
            out.close();
        }
    }

    /** Stores the element's RDF/XML text in the table under key and returns key */
    public static String toHash(IWModelElement element, String key, Hashtable table) throws Exception {
        // The same text that toFile writes, kept in memory instead.
        StringWriter out = new StringWriter();
        prepare(element.getModel()).write(out, "RDF/XML-ABBREV");
        table.put(key, out.toString());
        return key;
    }

    /**
     * Binds the prefix on the element's own model, so the prefix stays set after writing.
     */
    private static OntModel prepare(OntModel model) {
        model.setNsPrefix("iw", IWContext.iw_URI);
        return model;
    }
}
