/*
 * Loads a proof node set in full from a local OWL file and prints its conclusions, its leaf
 * conclusions, and the rule and engine of its first inference step. It then stores the whole graph
 * into an output folder and inspects the stored top document with IWURIChecker. The node set URI
 * is the file URI plus a fragment equal to the file's short name, so the top node set must be
 * named after its file.
 */
package iw.model;

import iw.model.impl.IWNodeSetImpl;
import iw.model.owl.impl.OWLNodeSetImpl;
import iw.model.util.IWURIChecker;
import iw.model.util.URIInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * The library's example: loads a proof, prints its conclusions and leaves, stores it into a new
 * folder and checks the stored top node set.
 * Arguments: [proof document] [output folder], by default examples/proof/ns1.owl and target/proof-out.
 */
public class ProofExample {

    public static void main(String[] args) throws Exception {
        File in = new File(args.length > 0 ? args[0] : "004_model/examples/proof/ns1.owl");
        File out = new File(args.length > 1 ? args[1] : "004_model/target/proof-out");
        // For ns1.owl this gives file:/.../ns1.owl#ns1.
        String uri = in.toURI() + "#" + IWBase.getShortNameFromURI(in.getName());

        IWNodeSet proof = OWLNodeSetImpl.getNodeSet(uri, IWNodeSetImpl.FULL_LOADING);
        if (proof == null) {
            System.out.println("Could not load " + uri);
            // Exits with code 1 when the node set cannot be loaded, and also when storing returns
            // null.
            System.exit(1);
        }
        System.out.println("Conclusions: " + proof.getConclusionsInGraph());
        System.out.println("Leaves:      " + proof.getLeafConclusions());
        // get(0) requires the top node set to have at least one inference step; with an empty list
        // it throws IndexOutOfBoundsException.
        IWInferenceStep step = (IWInferenceStep) proof.getInferenceSteps().get(0);
        System.out.println("Rule:        " + (step.getInferenceRule() == null ? null : step.getInferenceRule().getURI()));
        System.out.println("Engine:      " + (step.getInferenceEngine() == null ? null : step.getInferenceEngine().getURI()));

        out.mkdirs();
        // The folder's URI is the base for the stored documents and its path is where they are
        // written. A null result means storing failed.
        String stored = ((IWNodeSetImpl) proof).storeGraphLocal(out.toURI().toString(), out.getPath());
        if (stored == null)
            System.exit(1);
        // The stored top document is expected under the same short name, for example ns1.owl in
        // the output folder.
        String top = new File(out, IWBase.getShortNameFromURI(uri) + ".owl").toURI().toString();
        System.out.println("Stored in " + out.getPath() + ": " + out.list().length + " files");
        List tops = IWURIChecker.getTopNodeSetsInfo(top);
        for (Iterator it = tops.iterator(); it.hasNext();)
            System.out.println("Top node set: " + ((URIInfo) it.next()).getUriStr());
        System.out.println("Type of " + top + ": " + IWURIChecker.getIWType(top + "#" + IWBase.getShortNameFromURI(uri)));
    }
}
