/*
 * Holds an artifact's roll, pitch and yaw as public fields. The copy constructor reads the three
 * values from another instance, so changing one object afterwards leaves the other unchanged.
 */
package us.quadenia.visualizer.model;

import java.io.Serializable;

/**
 * Roll, pitch and yaw of an artifact, in degrees.
 */
public class Orientation implements Serializable
{
    public double roll;
    public double pitch;
    public double yaw;

    /**
     * All three angles start at 0.0.
     */
    public Orientation()
    {
    }

    public Orientation(double roll, double pitch, double yaw)
    {
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public Orientation(Orientation orientation)
    {
        this(orientation.roll, orientation.pitch, orientation.yaw);
    }

    public String toString()
    {
        return "(roll " + roll + ", pitch " + pitch + ", yaw " + yaw + ")";
    }
}
