/*
 * Exercises the animation Simulator end to end: each test adds icons, starts moves, jumps, range
 * monitors or messages, then polls the simulator's attributes from the test thread until the
 * expected state appears. JUnit makes a new test instance for each test method, so every test gets
 * its own simulator, and stop ends it after the test. Timing checks turn degrees moved into km and
 * compare that distance with the elapsed seconds, within 0.3 km.
 */
package us.quadenia.visualizer.animation;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import us.quadenia.visualizer.VisualizerFactory;

@Timeout(20)
class SimulatorTest
{
    Simulator simulator = new Simulator(true);

    @AfterEach
    void stop()
    {
        simulator.stop();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        // Eight seconds stays below the class's 20 s limit, so a condition that never holds fails
        // with the "timed out waiting for" message rather than a bare timeout; the condition is
        // checked before any sleep, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    void addUnit(String id, double lon, double lat) throws Exception
    {
        // Longitude goes in x and latitude in y, at altitude 0; every unit added this way uses the
        // same image at scale 0.5.
        simulator.add(VisualizerFactory.createIcon(id, new Point3d(lon, lat, 0), "./images/UAV.png", 0.5));
    }

    /** Records alerts as "in id" and "out id" lines. */
    static class Alerts implements RangeAlertListener
    {
        /**
         * Synchronized because the simulator calls the listener from its own thread while waitFor
         * reads the list on the test thread.
         */
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Repeated inRange calls for one unit leave a single entry.
         */
        public void inRange(String id) { if (!events.contains("in " + id)) events.add("in " + id); }
        /**
         * An out event is kept only after that unit's in event and only once, so the list for a
         * unit can read at most "in", then "out".
         */
        public void outOfRange(String id) { if (events.contains("in " + id) && !events.contains("out " + id)) events.add("out " + id); }
        /**
         * The tests place units 0.56 to 0.96 km away to be inside this range and 1.9 km or more
         * away to be outside it, treating the value as 1 km.
         */
        public double getRange() { return 1.0; }
    }

    @Test
    void moveToAdvancesAUnitAtItsSpeedAndStopsOnTheDestination() throws Exception
    {
        addUnit("ATH", 0, 30);
        simulator.setTimeScale(10);
        Point3d destination = new Point3d(0, 30.02, 0);   // 2.22 km north
        long start = System.currentTimeMillis();
        // 360 km/h is 0.1 km/s; at time scale 10 that is 1 km per real second, so after one second
        // the unit should be about 1 km north, well short of the 2.22 km destination.
        simulator.moveTo("ATH", destination, 360.0);     // 1 km per second at time scale 10

        Thread.sleep(1000);
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        // Latitude gained times KM_PER_LAT gives km; for example 0.009 degrees times about 111 is
        // 1 km.
        double km = (simulator.getPosition("ATH").y - 30) * Simulator.KM_PER_LAT;
        assertEquals(seconds, km, 0.3, "km moved after " + seconds + " s");

        // The cleared destination attribute marks arrival; the unit must then sit exactly on the
        // destination and have its speed attribute removed.
        waitFor("arrival", () -> simulator.getAttribute("ATH", "destination") == null);
        assertEquals(destination, simulator.getPosition("ATH"));
        assertNull(simulator.getAttribute("ATH", "speedInKPH"));
    }

    @Test
    void aUnitSentWhereItStandsArrivesAtOnce() throws Exception
    {
        addUnit("HQ", 0, 30);
        // A move of zero length must still finish and clear the destination rather than wait
        // forever.
        simulator.moveTo("HQ", new Point3d(0, 30, 0), 60.0);

        waitFor("arrival", () -> simulator.getAttribute("HQ", "destination") == null);
        assertEquals(new Point3d(0, 30, 0), simulator.getPosition("HQ"));
    }

    @Test
    void aNewDestinationKeepsTheSpeed() throws Exception
    {
        addUnit("ATH", 0, 30);
        simulator.setTimeScale(10);
        simulator.moveTo("ATH", new Point3d(0, 30.05, 0), 360.0);     // 1 km per second at time scale 10
        long start = System.currentTimeMillis();
        // The second order goes to 30.04, 4.4 km away, so the one-second check sees the unit still
        // travelling at the 1 km/s given before.
        simulator.moveTo("ATH", new Point3d(0, 30.04, 0), 360.0);     // redirected before it got far

        Thread.sleep(1000);
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        double km = (simulator.getPosition("ATH").y - 30) * Simulator.KM_PER_LAT;
        assertEquals(seconds, km, 0.3, "km moved after " + seconds + " s");
    }

    @Test
    void eastWestSpeedAndRangeFollowTheLatitude() throws Exception
    {
        // At 60 degrees north a degree of longitude is 111 * cos 60 = 55.5 km.
        addUnit("HQ", 0, 60);
        // At latitude 60 this is 0.015 × 55.5 = 0.83 km, inside the 1 km alert range; read as
        // 0.015 × 111 = 1.67 km it would be outside, so the in event shows that the range check
        // scales longitude by the cosine of latitude.
        addUnit("UAV", 0.015, 60);   // 0.83 km east
        Alerts alerts = new Alerts();
        simulator.monitorRangeAlerts(new ArrayList<String>(List.of("HQ", "UAV")), alerts);
        waitFor("in range", () -> alerts.events.contains("in UAV"));

        addUnit("ATH", 0, 60);
        simulator.setTimeScale(10);
        long start = System.currentTimeMillis();
        simulator.moveTo("ATH", new Point3d(0.04, 60, 0), 360.0);   // 1 km per second at time scale 10
        Thread.sleep(1000);
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        // If longitude were not scaled, 1 km would be 0.009 degrees, this would read about 0.5 km,
        // and the 0.3 km tolerance would fail.
        double km = simulator.getPosition("ATH").x * 55.5;
        assertEquals(seconds, km, 0.3, "km moved east after " + seconds + " s");
    }

    @Test
    void moveAlongPathVisitsEveryWaypointAndKeepsAShortHistory() throws Exception
    {
        addUnit("UAV", 0, 30);
        // 0.1 km/s times 20 is 2 km/s; the legs are about 0.56 km north, 0.48 km east (0.005 × 111
        // × cos 30) and 0.56 km south, so the whole path takes under a second.
        simulator.setTimeScale(20);
        simulator.trackMovementHistory(3, 0);
        ArrayList<Point3d> path = new ArrayList<Point3d>();
        path.add(new Point3d(0, 30.005, 0));
        path.add(new Point3d(0.005, 30.005, 0));
        path.add(new Point3d(0.005, 30.0, 0));
        simulator.moveAlongPath("UAV", path, 360.0);
        assertEquals(3, path.size());

        List<Point3d> seen = Collections.synchronizedList(new ArrayList<Point3d>());
        // Each poll, every 10 ms, also records the position so the route can be checked
        // afterwards.
        waitFor("the end of the path", () -> {
            seen.add(simulator.getPosition("UAV"));
            return simulator.getAttribute("UAV", "destination") == null;
        });

        assertEquals(path.get(2), simulator.getPosition("UAV"));
        assertNull(simulator.getAttribute("UAV", "path"));
        // A sample north of 30.004 with longitude between 0.001 and 0.004 can only lie on the top
        // leg, so the unit turned at the second waypoint instead of cutting across.
        assertTrue(seen.stream().anyMatch(p -> p.y > 30.004 && p.x > 0.001 && p.x < 0.004), "went east along the top leg");
        assertTrue(((ArrayList<?>) simulator.getAttribute("UAV", "movementHistory")).size() <= 3);
    }

    @Test
    void rangeAlertsFireOnEnteringAndLeavingEvenPastAnArtifactWithAScreenPosition() throws Exception
    {
        addUnit("HQ", 0, 30);
        addUnit("UAV", 0, 30.1);  // 11 km away
        // A text box placed by screen point rather than geographic position sits between the two
        // units in the monitored list, and UAV's alerts must still be reported.
        simulator.add(VisualizerFactory.createTextBox("textBox", new Point(0, 0), Color.BLACK, Color.WHITE, Color.BLACK, 10, 10, "", "Arial", 12, 0));
        Alerts alerts = new Alerts();
        ArrayList<String> ids = new ArrayList<String>(List.of("HQ", "textBox", "UAV"));
        simulator.monitorRangeAlerts(ids, alerts);

        // 0.005 × 111 = 0.56 km from HQ, inside range.
        simulator.jumpTo("UAV", new Point3d(0, 30.005, 0));   // 0.56 km
        waitFor("in range", () -> alerts.events.contains("in UAV"));
        // 0.02 × 111 × cos 30 ≈ 1.9 km, outside range.
        simulator.jumpTo("UAV", new Point3d(0.02, 30.0, 0));  // 1.9 km
        waitFor("out of range", () -> alerts.events.contains("out UAV"));
        // The exact list also shows that neither HQ nor the text box produced an alert.
        assertEquals(List.of("in UAV", "out UAV"), alerts.events);
    }

    @Test
    void connectivityLinesJoinUnitsWithinRangeIncludingRemotelyAddedOnes() throws Exception
    {
        addUnit("HQ", 0, 30);
        // 0.01 × 96.1 = 0.96 km from HQ, inside the 1.2 km connectivity range; UAV, at 5.5 km, is
        // outside it for both other units.
        simulator.add(VisualizerFactory.createSerializableIcon("UGS", new Point3d(0.01, 30, 0), "./images/UGS.png", 0.5)); // 0.96 km
        addUnit("UAV", 0, 30.05);  // 5.5 km
        simulator.monitorRangeRelations(new ArrayList<String>(List.of("HQ", "UGS", "UAV")), new NetworkConnectivityListener(simulator, 1.2));

        // Connectivity lines are artifacts whose ids join the two unit ids with an underscore.
        waitFor("the HQ-UGS line", () -> simulator.get("HQ_UGS") != null);
        // Gives the monitor time to draw any wrong line before the check that none exists.
        Thread.sleep(100);
        assertNull(simulator.get("HQ_UAV"));
        assertNull(simulator.get("UGS_UAV"));

        // Now 0.05 × 96.1 ≈ 4.8 km from HQ, beyond 1.2 km, so the HQ_UGS line must go.
        simulator.jumpTo("UGS", new Point3d(0.05, 30, 0));
        waitFor("the line to go", () -> simulator.get("HQ_UGS") == null);
    }

    @Test
    void colourMessagesAreDrawnForHalfASecond() throws Exception
    {
        addUnit("HQ", 0, 30);
        addUnit("UAV", 0.01, 30.01);
        simulator.sendMessage("HQ", "UAV", Color.RED);

        waitFor("the message line", () -> !simulator.getIDsStartingWith("msg_").isEmpty());
        String id = simulator.getIDsStartingWith("msg_").get(0);
        assertEquals(Color.RED, simulator.getAttribute(id, "line_color"));
        assertEquals(new Point3d(0, 30, 0), simulator.getPosition(id));
        // Only the line's removal is checked, within waitFor's 8 s, not its exact lifetime.
        waitFor("the message to end", () -> simulator.get(id) == null);
    }

    @Test
    void aTextMessageToAnUnknownReceiverIsRefused()
    {
        assertThrows(UnknownReceiverException.class, () -> simulator.sendMessage("HQ", "nobody", "hello"));
    }

    @Test
    void aThumbnailThatCannotBeReadIsAddedWithoutAnImage() throws Exception
    {
        // Whatever getFramedImage returns for a path that cannot be read must still make an icon
        // the model accepts, with no file_data attribute.
        BufferedImage missing = Simulator.getFramedImage("./images/no_such_thumbnail.jpg", Color.GREEN);
        simulator.add(VisualizerFactory.createIcon("t_missing", new Point3d(0, 30, 300), missing, 2.0));
        assertNotNull(simulator.get("t_missing"));
        assertNull(simulator.getAttribute("t_missing", "file_data"));
    }
}
