package iw.model.owl.impl;

import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.IWModelElement;
import iw.model.impl.IWModelImpl;
import iw.model.owl.OWLModel;

import java.util.Hashtable;
import java.util.Iterator;

/** A model whose node sets are written into one OWL document. */
public class OWLModelImpl extends IWModelImpl implements OWLModel {

    public OWLModelImpl() {
        _DM = ModelFactory.createOntologyModel();
    }

    /** Writes the node sets into the model and stores the text under the first element's URI */
    public String toHash(Hashtable table) {
        String key = "";
        try {
            for (Iterator it = _modelElements.iterator(); it.hasNext();) {
                IWModelElement e = (IWModelElement) it.next();
                // The first element's URI names the table entry. Later elements only add their
                // node sets to the shared model.
                if (key.equals(""))
                    key = e.getURI();
                // Elements of other kinds are not written.
                if (e instanceof OWLNodeSetImpl)
                    ((OWLNodeSetImpl) e).fromNodeSet(_DM);
            }
            return OWLModelElementImpl.toHash(this, key, table);
        } catch (Exception e) {
            // On failure the trace is printed and the key found so far is returned, whether or not
            // the table got an entry.
            e.printStackTrace();
            return key;
        }
    }
}
