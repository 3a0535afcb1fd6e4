/*
 * Tests the occurrence view of a proof graph. It covers numbering node-set occurrences, hiding
 * every node except those on one path, and removing or deleting antecedents of an inference step
 * by occurrence ID. It also builds an occurrence from a plain inference step, which loads each
 * antecedent URI. The node and step helpers build a small graph in memory, and step links each
 * antecedent into three lists on the step: URI, node and occurrence.
 */
package iw.model.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import iw.model.IWNodeSetOccur;
import iw.model.owl.impl.OWLInferenceStepImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class OccurrenceViewTest {

    private static IWNodeSetOccurImpl node(String name) {
        IWNodeSetOccurImpl n = new IWNodeSetOccurImpl();
        n.setURI("urn:x#" + name);
        n.setConclusion("(" + name + ")");
        return n;
    }

    /**
     * Registers the step on the consequence both as an occurrence and as a plain step, so that
     * code reading either list finds it.
     */
    private static IWInferenceStepOccurImpl step(IWNodeSetOccurImpl n, IWNodeSetOccurImpl... ants) {
        IWInferenceStepOccurImpl s = new IWInferenceStepOccurImpl();
        for (IWNodeSetOccurImpl a : ants) {
            s.addAntecedent(a.getURI());
            s.addAntecedentNode(a);
            s.addAntecedentNodeSetOccurrence(a);
        }
        s.setConsequence(n);
        n.addInferenceStepOccurrence(s);
        n.addInferenceStep(s);
        return s;
    }

    private static List ids(List nodes) {
        List l = new ArrayList();
        for (Object o : nodes)
            l.add(((IWNodeSetOccur) o).getNodeSetID());
        return l;
    }

    @Test
    void hideShowAndRemoveAntecedents() {
        // root from a and b; b from c
        IWNodeSetOccurImpl root = node("root"), a = node("a"), b = node("b"), c = node("c");
        IWInferenceStepOccurImpl top = step(root, a, b);
        step(b, c);
        long[] next = {1};
        // IDs are handed out depth-first from next[0] in pre-order: root 1, a 2, b 3, c 4. The
        // counter is left at 5, one past the last ID used.
        root.setNodeSetID(next, true);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(root.getVisibleNodes()));
        assertEquals(5, next[0]);
        assertSame(c, root.getNodeByID(4));

        // Hides everything, then shows only the path from root down to ID 4 (root, b, c).
        root.setNodesVisible(false, true);
        root.makeNodeSetPath(4);
        // a (ID 2) is the one node off that path, so it alone stays hidden.
        assertEquals(Arrays.asList(2L), ids(root.getHiddenNodeSets()));
        assertEquals(2, root.getHiddenNodeSetIds());

        // b is replaced by its own antecedent c
        root.removeAntecedent(3);
        // The replacement keeps b's position, so the order stays a, c in both the occurrence list
        // and the URI list.
        assertEquals(Arrays.asList(2L, 4L), ids(top.getAntecedentNodeSetOccurrences()));
        assertEquals(Arrays.asList("urn:x#a", "urn:x#c"), top.getAntecedents());
        root.deleteAntecedent(2);
        assertEquals(Arrays.asList("urn:x#c"), top.getAntecedents());
        root.deleteAntecedent(4);
        // No occurrence has ID 9, and the test expects this delete to leave the already empty list
        // as it is.
        top.deleteAntecedentNodeSetOccurrence(9);
        assertEquals(0, top.getAntecedentNodeSetOccurrences().size());

        // Replacing the list must not clear the list the step held before, which here still has
        // its one element afterwards.
        List old = new ArrayList(Arrays.asList(a));
        top.setAntecedentNodeSetOccurrences(old);
        top.setAntecedentNodeSetOccurrences(new ArrayList());
        assertEquals(1, old.size());
    }

    @Test
    void occurrenceFromAStepLooksUpEveryAntecedent() {
        String proof = new File("examples/proof").toURI().toString();
        OWLInferenceStepImpl s = new OWLInferenceStepImpl();
        // A step with no antecedent URIs gives an empty occurrence list.
        assertEquals(0, new IWInferenceStepOccurImpl(s, IWNodeSetImpl.FULL_LOADING).getAntecedentNodeSetOccurrences().size());
        s.addAntecedent(proof + "ns2.owl#ns2");
        s.addAntecedent(proof + "ns3.owl#ns3");
        // Each antecedent URI is loaded from its file, and they keep the order in which they were
        // added: ns2 first.
        List occ = new IWInferenceStepOccurImpl(s, IWNodeSetImpl.FULL_LOADING).getAntecedentNodeSetOccurrences();
        assertEquals(2, occ.size());
        assertEquals("(human socrates)", ((IWNodeSetOccur) occ.get(0)).getConclusion());
    }
}
