/*
 * Runs VisualizerFactory's airspace and wedge demos on one DataModel and checks that three wedge
 * artifacts remain, so neither demo replaces the other's wedges.
 */
package us.quadenia.visualizer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import us.quadenia.visualizer.model.DataModel;

class VisualizerFactoryTest
{
    @Test
    @Timeout(20)
    void airspaceAndWedgeDemosBothAddTheirWedges() throws Exception
    {
        DataModel model = new DataModel();
        model.add(VisualizerFactory.createTextBox("textBox", new java.awt.Point(0, 0), Color.BLACK, Color.WHITE, Color.BLACK, 100, 10, "", "Arial", 18, 0));

        VisualizerFactory.demoAddingPNSAirspace(model);
        VisualizerFactory.demoAddingWedge(model);

        // Counts the artifacts whose artifact_type_key attribute is artifact_wedge, across both
        // demos together.
        assertEquals(3, model.getIDsWithAttribute("artifact_type_key", "artifact_wedge").size());
    }
}
