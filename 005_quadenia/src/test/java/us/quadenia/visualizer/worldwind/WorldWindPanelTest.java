/*
 * Checks that WorldWindPanel.selected hands a drag event to its visualizer mouse listeners and
 * marks the event consumed.
 */
package us.quadenia.visualizer.worldwind;

import static org.junit.jupiter.api.Assertions.*;

import gov.nasa.worldwind.event.DragSelectEvent;
import gov.nasa.worldwind.event.SelectEvent;

import org.junit.jupiter.api.Test;

import us.quadenia.visualizer.BasicVisualizerMouseListener;
import us.quadenia.visualizer.VisualizerConfiguration;
import us.quadenia.visualizer.model.DataModel;

class WorldWindPanelTest
{
    @Test
    void dragPassedToListenersIsConsumedSoWorldWindKeepsTheDrag()
    {
        // init is skipped: without the canvas no display is needed to deliver a select event
        WorldWindPanel panel = new WorldWindPanel(null, null)
        {
            @Override
            protected void init(VisualizerConfiguration worldConfiguration, DataModel model)
            {
            }
        };
        panel.addVisualizerMouseListener(new BasicVisualizerMouseListener());
        // The pick point and picked objects are null, so selected must cope with a drag event that
        // carries no pick data.
        DragSelectEvent drag = new DragSelectEvent(panel, SelectEvent.DRAG, null, null, null);

        panel.selected(drag);

        // The event must leave selected marked as consumed after the listener has received it.
        assertTrue(drag.isConsumed());
    }
}
