/*
 * Draws a black surface line in the DataModel between two artifacts while they are in range, and
 * deletes it once they are out of range. The line's id is id1 + "_" + id2, so both callbacks must
 * get the ids in the same order: ("a","b") and ("b","a") make two separate lines.
 */
package us.quadenia.visualizer.animation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.model.DataModel;

/**
 * Listener that will represent a node connectivity layout; basically what cell
 * phones to what towers or a node on an O(n^2) ad-hoc network.
 */
public class NetworkConnectivityListener implements ConnectivityListener {

    private DataModel dataModel;
    private double range;
    /**
     * Reused: each inRange call clears and refills this one list instead of making a new one.
     */
    private ArrayList positions = new ArrayList();

    public NetworkConnectivityListener(DataModel dataModel, double range) {
        this.dataModel = dataModel;
        this.range = range;
    }

    @Override
    public void inRange(String id1, String id2) {
        // Both ids must already be in the model; a missing one gives a null table here, which
        // throws outside the try.
        Point3d origin = (Point3d) dataModel.get(id1).get("position");
        Point3d destination = (Point3d) dataModel.get(id2).get("position");
        positions.clear();
        positions.add(new Point3d(0.0, 0.0, 0.0));
        // Points are offsets from origin: origin (10,5,0) and destination (13,9,0) give (0,0,0)
        // and (3,4,0).
        positions.add(new Point3d(destination.x - origin.x, destination.y - origin.y, destination.z - origin.z));
        try {
            Hashtable polyline = dataModel.get(id1 + "_" + id2);
            if (polyline == null) {
                polyline = VisualizerFactory.createSurfaceLine(id1 + "_" + id2, origin, positions, Color.black, 1.0);
                dataModel.add(polyline);
            } else {
                // An existing line is re-anchored at the new origin and given the new offsets.
                dataModel.updateAttribute((String) polyline.get("id"), "position", origin);
                dataModel.updateAttribute((String) polyline.get("id"), "shape_points", positions);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void outOfRange(String id1, String id2) {
        dataModel.remove(id1 + "_" + id2);
    }

    /**
     * Get the max connectivity range.
     * @return The range in kilometers.
     */
    @Override
    public double getRange() {
        return range;
    }
    
}
