package us.quadenia.visualizer.animation;

import java.awt.Color;
import java.util.HashSet;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.model.Artifact;
import us.quadenia.visualizer.model.DataModel;

/**
 * A SensorRangeListener is used to alert an object when the another object gets
 * within or out of range. This also creates an actual 3D entity to represent
 * the range.
 * 
 */
public class SensorRangeListener implements RangeAlertListener{

    private DataModel dataModel;
    private String originID;
    /**
     * The circle is shown only while this set is not empty.
     */
    private HashSet<String> inRange = new HashSet();
    private double range;

    /**
     * Construct a new instance of SensorRangeListener that will create the
     * geometric representation of the range test and alert other objects.
     * @param dataModel Reference to the data model that can attach to this
     * listener.
     * @param originID Artifact ID of some object from which we will measure the
     * proximity range.
     * @param range Radius of the ring we will create and test.
     */
    public SensorRangeListener(DataModel dataModel, String originID, double range) {
        this.dataModel = dataModel;
        this.originID = originID;
        this.range = range;
    }

    //The range circle is created when the first component comes into range.
    @Override
    public void inRange(String id) {
        if (inRange.isEmpty()) {
            // The origin artifact must exist, or this throws; its center is read only when the
            // circle is first made.
            Point3d center = (Point3d) dataModel.get(originID).get("position");
            try {
                // The range is taken in kilometers and multiplied by 1000 for the circle radius,
                // e.g. 2.5 km gives 2500.
                Artifact circle = VisualizerFactory.createCircle(originID + "_range", center, getRange() * 1000.0, new Color(1f, 1f, 0f, 0.2f), new Color(1f, 1f, 0f, 0.6f), 2.0);
                dataModel.add(circle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A set, so repeated inRange calls for one ID count once and a single outOfRange clears
        // it.
        inRange.add(id);
    }

    @Override
    public void outOfRange(String id) {
        inRange.remove(id);
        // The circle is removed only when it exists and no component is left in range.
        if (inRange.isEmpty() && dataModel.get(originID + "_range") != null) {
            dataModel.remove(originID + "_range");
        }

    }

    @Override
    public double getRange() {
        return range;
    }
}
