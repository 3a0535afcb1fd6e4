package iw.model.owl.db.impl;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import iw.model.IWNodeSet;
import iw.model.dbutil.DBUtils;
import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.impl.OWLNodeSetImpl;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Node sets kept as OWL text in the rule_node_set table. */
public class DBNodeSetImpl extends OWLNodeSetImpl {

    /** Parses the OWL text kept for the node set; null when there is none */
    public static IWNodeSet loadNodeSet(String uri) throws Exception {
        String text = null;
        // The text is read and the connection is closed before parsing, so no connection is held
        // while the model is built.
        Connection conn = DBUtils.Config.connect();
        try {
            PreparedStatement ps = conn.prepareStatement("SELECT text FROM rule_node_set WHERE NS_URI=?");
            ps.setString(1, uri);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is used.
            if (rs.next())
                text = rs.getString(1);
        } finally {
            conn.close();
        }
        if (text == null)
            return null;
        OntModel model = ModelFactory.createOntologyModel();
        // The URI serves as the base for relative references in the text.
        model.read(new StringReader(text), uri);
        return toNodeSet(model, uri, IWNodeSetImpl.FULL_LOADING);
    }
}
