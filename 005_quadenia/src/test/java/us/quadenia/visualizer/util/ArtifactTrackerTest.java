/*
 * Starts an ArtifactTracker thread for one unit and checks the tracks list it keeps on the
 * ATH_track artifact. After 200 ms standing still the list holds one point, and a single jump adds
 * exactly one more at the new position, so points are added when the unit moves, into the same
 * list object read earlier.
 */
package us.quadenia.visualizer.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.animation.Simulator;

class ArtifactTrackerTest
{
    @Test
    @Timeout(10)
    void tracksArePointsWhereTheUnitMovedTo() throws Exception
    {
        Simulator simulator = new Simulator();
        simulator.add(VisualizerFactory.createIcon("ATH", new Point3d(0, 30, 0), "./images/UAV.png", 0.5));
        ArtifactTracker tracker = new ArtifactTracker("ATH", 20, simulator);
        tracker.startTracking();

        Thread.sleep(200);
        ArrayList<Track> tracks = (ArrayList<Track>) simulator.getAttribute("ATH_track", "tracks");
        assertEquals(1, tracks.size());

        simulator.jumpTo("ATH", new Point3d(0, 30.01, 0));
        Thread.sleep(200);
        assertEquals(2, tracks.size());
        assertEquals(new Point3d(0, 30.01, 0), tracks.get(1).position);

        tracker.stopTracking();
        // stopTracking must let the thread finish within the 2 s join.
        tracker.join(2000);
        assertFalse(tracker.isAlive());
    }
}
