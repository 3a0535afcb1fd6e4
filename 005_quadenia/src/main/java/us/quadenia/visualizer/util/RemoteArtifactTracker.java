/*
 * Samples one artifact's position over a remote data model connection on a daemon thread. It
 * publishes the growing list of Track records to a companion artifact named id plus "_track",
 * which the constructor creates and adds to that connection. The expected order is constructor,
 * startTracking, then stopTracking. stopTracking only clears the volatile flag, so the loop exits
 * at its next check.
 */
package us.quadenia.visualizer.util;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.model.Orientation;
import us.quadenia.visualizer.model.SerializableArtifact;
import us.quadenia.visualizer.remote.DataModelRemoteConnection;

public class RemoteArtifactTracker extends Thread
{
    private String id;
    private long timeInterval;
    private DataModelRemoteConnection dataModel;
    private SerializableArtifact tracksArtifact;

    private ArrayList<Track> tracks = new ArrayList<Track>();

    /**
     * Starts at zero so the first pass samples at once. It is updated only after a successful
     * publish, so null or repeated positions are re-polled about every millisecond.
     */
    private long lastCheck = 0;

    private volatile boolean TRACKING = false;

    public RemoteArtifactTracker(String id, long timeInterval, DataModelRemoteConnection dataModel)
    {
        this.id = id;
        this.timeInterval = timeInterval;
        this.dataModel = dataModel;

        tracksArtifact = VisualizerFactory.createSerializableTrack(id + "_track", tracks);

        try
        {
            dataModel.add(tracksArtifact);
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
                Point3d position = dataModel.getPosition(id);
                boolean changed = true;
                // The duplicate check runs only once two tracks are stored, so the first two
                // samples are always appended. A second reading identical to the first is still
                // kept while the list holds one entry.
                if (position != null && tracks.size() > 1)
                {
                    // Each coordinate must differ by more than 0.000001 for the sample to count as
                    // a new position.
                    changed = !position.epsilonEquals(tracks.get(tracks.size() - 1).position, 1e-6);
                }

                if (position != null && changed)
                {
                    tracks.add(new Track(position, new Orientation(), new GregorianCalendar()));
                    try
                    {
                        // The whole list is sent on every update. If the call throws, the appended
                        // Track stays in the list and lastCheck keeps its old value.
                        dataModel.updateAttribute(id + "_track", "tracks", tracks);

                        lastCheck = now;
                        try
                        {
                            // After a published sample the thread waits the full interval, so the
                            // next sample comes at least timeInterval plus about one millisecond
                            // later.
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
