/*
 * Checks the DataModel: each add, attribute update, attribute removal and remove reaches
 * registered listeners in call order, duplicate ids and updates of unknown ids throw, and
 * artifacts added relative to an origin keep their offset when the origin moves. The Recorder's
 * plain list is read right after the model calls, so the test expects listeners to be called
 * during those calls, on the same thread.
 */
package us.quadenia.visualizer.model;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import us.quadenia.visualizer.VisualizerFactory;

class DataModelTest
{
    /** Records every notification as one line. */
    static class Recorder implements DataModelChangeListener
    {
        ArrayList<String> events = new ArrayList<String>();
        public void add(Hashtable artifact) { events.add("add " + artifact.get("id")); }
        public void replace(Hashtable artifact) { events.add("replace " + artifact.get("id")); }
        public void updateAttribute(String id, String attribute, Object value) { events.add("update " + id + " " + attribute); }
        public void remove(String id) { events.add("remove " + id); }
        public void removeAttribute(String id, String attribute) { events.add("removeAttribute " + id + " " + attribute); }
    }

    @Test
    void addUpdateRemoveNotifyListeners() throws Exception
    {
        DataModel model = new DataModel();
        Recorder recorder = new Recorder();
        model.addDataModelChangeListener(recorder);

        model.add(VisualizerFactory.createIcon("unit1", new Point3d(-118.2, 34.2, 0), "./images/UAV.png", 0.5));
        // A move through VisualizerFactory reaches listeners as an update of the position
        // attribute, not as a replace.
        VisualizerFactory.moveArtifact("unit1", new Point3d(-118.3, 34.3, 0), model);
        model.removeAttribute("unit1", "scale");
        assertEquals(new Point3d(-118.3, 34.3, 0), model.getPosition("unit1"));
        assertNull(model.getAttribute("unit1", "scale"));
        model.remove("unit1");

        assertNull(model.get("unit1"));
        // No replace event may appear, and the order must match the calls exactly.
        assertEquals(java.util.List.of("add unit1", "update unit1 position", "removeAttribute unit1 scale", "remove unit1"), recorder.events);
    }

    @Test
    void rejectsDuplicateIdsAndUpdatesOfMissingArtifacts() throws Exception
    {
        DataModel model = new DataModel();
        model.add(VisualizerFactory.createCircle("c", new Point3d(), 10, Color.RED, Color.RED, 1));
        // The second circle reuses id c with radius 20; the model must refuse it and keep the
        // first, whose radius_x stays 10.0.
        Exception duplicate = assertThrows(Exception.class, () -> model.add(VisualizerFactory.createCircle("c", new Point3d(), 20, Color.RED, Color.RED, 1)));
        assertTrue(duplicate.getMessage().contains("already in use"));
        assertEquals(10.0, model.getAttribute("c", "radius_x"));
        assertThrows(Exception.class, () -> model.updateAttribute("nothing", "position", new Point3d()));
    }

    @Test
    void relativeArtifactsFollowTheNewPositionOfTheirOrigin() throws Exception
    {
        DataModel model = new DataModel();
        model.add(VisualizerFactory.createIcon("CIM", new Point3d(10, 20, 0), "./images/UAV.png", 0.5));
        // The given position is an offset from CIM: (10, 20, 0) plus (1, 2, 0) gives (11, 22, 0).
        model.addRelative(VisualizerFactory.createCircle("CIM_range", new Point3d(1, 2, 0), 300, Color.BLUE, Color.BLUE, 2), "CIM");
        assertEquals(new Point3d(11, 22, 0), model.getPosition("CIM_range"));

        // Moving the origin to (30, 40, 5) must carry the follower to (31, 42, 5).
        model.updateAttribute("CIM", "position", new Point3d(30, 40, 5));

        assertEquals(new Point3d(31, 42, 5), model.getPosition("CIM_range"));
    }

    @Test
    void anOriginStillMovesAfterItsFollowerIsRemoved() throws Exception
    {
        DataModel model = new DataModel();
        model.add(VisualizerFactory.createIcon("CIM", new Point3d(10, 20, 0), "./images/UAV.png", 0.5));
        model.addRelative(VisualizerFactory.createCircle("CIM_range", new Point3d(1, 2, 0), 300, Color.BLUE, Color.BLUE, 2), "CIM");
        // The follower is removed while still tied to CIM, so the later origin move must neither
        // throw nor bring it back.
        model.remove("CIM_range");

        model.updateAttribute("CIM", "position", new Point3d(30, 40, 5));

        assertEquals(new Point3d(30, 40, 5), model.getPosition("CIM"));
        assertNull(model.get("CIM_range"));
    }
}
