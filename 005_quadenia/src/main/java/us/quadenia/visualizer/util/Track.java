/*
 * Serializable record of one sample: a position, an orientation and the calendar time it was
 * taken. The trackers collect these into lists and publish them; toString joins the three with
 * spaces.
 */
package us.quadenia.visualizer.util;

import java.io.Serializable;
import java.util.Calendar;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.model.Orientation;

public class Track implements Serializable
{
    public Point3d position;
    public Orientation orientation;
    public Calendar calendar;

    public Track(Point3d position, Orientation orientation, Calendar calendar)
    {
        this.position = position;
        this.orientation = orientation;
        this.calendar = calendar;
    }

    public String toString()
    {
        return position + " " + orientation + " " + calendar;
    }

}
