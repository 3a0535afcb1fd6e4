/*
 * Runs a daemon thread that samples one artifact's position from the Simulator, appends each new
 * position as a Track to a list, and pushes the whole list into a companion track artifact named
 * id plus "_track". The constructor creates and registers that companion artifact. startTracking
 * raises the volatile flag and starts the thread. stopTracking lowers the flag, so the loop ends
 * after its current pass. The list lives in this object and is handed to the simulator on every
 * update.
 */
package us.quadenia.visualizer.util;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.animation.Simulator;
import us.quadenia.visualizer.model.Orientation;
import us.quadenia.visualizer.model.SerializableArtifact;

public class ArtifactTracker extends Thread
{
    private String id;
    private long timeInterval;
    private Simulator simulator;
    private SerializableArtifact tracksArtifact;

    private ArrayList<Track> tracks = new ArrayList<Track>();

    /**
     * Starts at zero so the first pass of run samples at once. It moves only after a successful
     * update, so a null, unchanged or failed sample is retried about a millisecond later.
     */
    private long lastCheck = 0;

    private volatile boolean TRACKING = false;

    public ArtifactTracker(String id, long timeInterval, Simulator simulator)
    {
        this.id = id;
        this.timeInterval = timeInterval;
        this.simulator = simulator;

        tracksArtifact = VisualizerFactory.createSerializableTrack(id + "_track", tracks);

        try
        {
            simulator.add(tracksArtifact);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void startTracking()
    {
        TRACKING = true;
        this.setDaemon(true);
        // A thread may be started only once, so a second startTracking throws
        // IllegalThreadStateException.
        this.start();
    }

    public void stopTracking()
    {
        TRACKING = false;
    }

    public void run()
    {
        while (TRACKING)
        {
            long now = System.currentTimeMillis();

            long timeSinceLast = now - lastCheck;

            if (timeSinceLast >= timeInterval)
            {
                Point3d position = simulator.getPosition(id);
                boolean changed = true;
                // A sample equal to the last track is not kept.
                if (position != null && tracks.size() > 0)
                {
                    // epsilonEquals allows each coordinate to differ by up to 0.001: after (1, 2,
                    // 3), a reading of (1.0005, 2, 3) is not appended.
                    changed = !position.epsilonEquals(tracks.get(tracks.size() - 1).position, 1e-3);
                }

                if (position != null && changed)
                {
                    // The orientation is a freshly constructed Orientation, not one read from the
                    // simulator; the time is the moment of sampling.
                    tracks.add(new Track(position, new Orientation(), new GregorianCalendar()));
                    try
                    {
                        // The full list is sent each time. If this throws, the new Track stays in
                        // the list but lastCheck is not moved.
                        simulator.updateAttribute(id + "_track", "tracks", tracks);

                        lastCheck = now;
                        try
                        {
                            // After a published sample the thread waits the whole interval, so
                            // samples are at least timeInterval plus about one millisecond apart.
                            Thread.sleep(timeInterval);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            try
            {
                Thread.sleep(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
