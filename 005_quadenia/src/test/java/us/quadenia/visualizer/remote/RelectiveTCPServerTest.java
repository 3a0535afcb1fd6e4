/*
 * Drives RelectiveTCPServer over loopback sockets. Each test starts servers on free ports, with a
 * Simulator or a recording receiver as target, and talks to them through the client connection
 * classes. Calls on a back-channel arrive on the server's own thread some time after the request
 * that caused them, so those checks poll with waitFor instead of asserting at once. After each
 * test the simulator is stopped and every server listed in servers is closed, which ends its
 * accept loop.
 */
package us.quadenia.visualizer.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import us.quadenia.visualizer.VisualizerFactory;
import us.quadenia.visualizer.animation.Simulator;
import us.quadenia.visualizer.model.Orientation;
import us.quadenia.visualizer.util.Track;

/**
 * Twenty seconds for a whole test, more than one waitFor deadline.
 */
@Timeout(20)
class RelectiveTCPServerTest
{
    /** A client's back-channel receiver: records the data model changes and range alerts sent to it. */
    public static class BackChannel
    {
        /**
         * Synchronized because the methods below run on the serving thread while the test thread
         * reads the list.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        public void add(Hashtable artifact) { received.add("add " + artifact.get("id")); }
        /**
         * Records the attribute and the simple class name of the value, e.g. "line_color Color",
         * so a test sees which values got past the server's class filter.
         */
        public void updateAttribute(String id, String attribute, Object value) { received.add(attribute + " " + value.getClass().getSimpleName()); }
        /**
         * Present so requests of this name find a method; it records nothing.
         */
        public void removeAttribute(String id, String attribute) { }
        public void inRange(String id) { received.add("inRange " + id); }
        public void outOfRange(String id) { received.add("outOfRange " + id); }
    }

    Simulator simulator = new Simulator(true);
    List<RelectiveTCPServer> servers = new ArrayList<RelectiveTCPServer>();

    RelectiveTCPServer serve(Object target) throws Exception
    {
        // Port 0 makes the socket take any free port, which getPort reports. The thread is a
        // daemon, so a server left running does not keep the JVM alive.
        RelectiveTCPServer server = new RelectiveTCPServer(target, 0);
        server.start();
        // Kept so stop can close it.
        servers.add(server);
        return server;
    }

    @AfterEach
    void stop() throws Exception
    {
        simulator.stop();
        // Closing the socket makes accept throw; run then sees the socket closed, prints nothing
        // and leaves its loop.
        for (RelectiveTCPServer server : servers)
            server.close();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        // Eight seconds, well under the class timeout, checked every 10 ms; on expiry the
        // assertion fails with the description.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    @Test
    void aClientDrivesTheSimulationAndHearsBackOnItsOwnServer() throws Exception
    {
        // Requests to the simulator go through this client; the second server has the BackChannel
        // as target.
        SimulationRemoteConnection client = new SimulationRemoteConnection("127.0.0.1", serve(simulator).getPort());
        BackChannel back = new BackChannel();
        TCPAddress backAddress = serve(back).getAddress();

        // From here the simulator reports adds to the back-channel address, which the wait below
        // checks.
        client.addDataModelChangeListener(backAddress);
        client.add(VisualizerFactory.createSerializableIcon("HQ", new Point3d(-108.1979, 36.7352, 0), "./images/6-7US.png", 0.5));
        client.add(VisualizerFactory.createSerializableIcon("UAV", new Point3d(-108.1979, 36.80, 0), "./images/UAV.png", 0.5));

        // These requests return values, read from the reply the server writes back on the same
        // connection.
        assertEquals(new Point3d(-108.1979, 36.7352, 0), client.getPosition("HQ"));
        assertEquals(List.of("UAV"), client.getIDsStartingWith("U"));
        assertEquals("artifact_icon", client.getAttribute("UAV", "artifact_type_key"));
        waitFor("the adds on the back-channel", () -> back.received.containsAll(List.of("add HQ", "add UAV")));

        ArrayList<String> ids = new ArrayList<String>(List.of("HQ", "UAV"));
        // Alerts for HQ and UAV within range 1.0 go to the back-channel; the move below brings UAV
        // onto HQ's point, so an inRange for UAV must arrive.
        client.monitorRangeAlerts(ids, 1.0, backAddress);
        simulator.setTimeScale(20);
        client.moveTo("UAV", new Point3d(-108.1979, 36.7352, 0), 360);
        waitFor("the range alert", () -> back.received.contains("inRange UAV"));
        waitFor("the arrival", () -> new Point3d(-108.1979, 36.7352, 0).equals(client.getPosition("UAV")));
        // Once arrived, UAV sits at HQ's point and so is within even 0.001 of it.
        assertEquals(List.of("UAV"), client.getIDsWithinRange("HQ", 0.001));
    }

    @Test
    void messagesAndRoomChangersReachTheCommunicationsSimulation() throws Exception
    {
        SimulationRemoteConnection client = new SimulationRemoteConnection("127.0.0.1", serve(simulator).getPort());
        CommunicationsSimulationReceiver comms = new CommunicationsSimulationReceiver();
        RelectiveTCPServer commsServer = serve(comms);

        // Messages for HQ are forwarded to the comms server, while addRoomChanger reaches it over
        // a direct connection, so the two may arrive in either order and the check is by content.
        client.addMessageListener("HQ", commsServer.getAddress());
        client.sendMessage("UAV", "HQ", "contact north");
        new SimulationRemoteConnection(commsServer.getAddress()).addRoomChanger("UAV");

        waitFor("both calls", () -> comms.getReceived().size() == 2);
        assertTrue(comms.getReceived().containsAll(List.of("receiveMessage UAV: contact north", "addRoomChanger UAV")), comms.getReceived().toString());
    }

    @Test
    void theMostSpecificFittingMethodIsCalled() throws Exception
    {
        // Never started: invoke is called directly, without a socket. It is still listed so its
        // socket is closed.
        RelectiveTCPServer server = new RelectiveTCPServer(simulator, 0);
        servers.add(server);
        simulator.add(VisualizerFactory.createIcon("HQ", new Point3d(), "./images/UAV.png", 0.5));
        // A list of IDs and a point; jumpTo is picked among overloads by whether each argument is
        // an instance of the parameter type.
        java.util.Vector<Object> arguments = new java.util.Vector<Object>(List.of(new ArrayList<String>(List.of("HQ")), new Point3d(1, 2, 0)));

        server.invoke("jumpTo", arguments);

        assertEquals(new Point3d(1, 2, 0), simulator.getPosition("HQ"));
        // Two Integers fit no jumpTo, and an unknown name fits nothing; both throw
        // NoSuchMethodException.
        assertThrows(NoSuchMethodException.class, () -> server.invoke("jumpTo", new java.util.Vector<Object>(List.of(1, 2))));
        assertThrows(NoSuchMethodException.class, () -> server.invoke("noSuchMethod", new java.util.Vector<Object>()));
    }

    @Test
    void aRequestHoldingAClassOutsideTheProgramsValuesIsRefused() throws Exception
    {
        BackChannel back = new BackChannel();
        RemoteConnection client = new RemoteConnection("127.0.0.1", serve(back).getPort());
        // java.io.File is outside the filter, so reading this request fails and nothing is called;
        // the next two hold only classes the filter lets through, including the Track's point,
        // orientation and calendar.
        client.SendObject(new RemoteRequest("updateAttribute", new java.util.Vector<Object>(List.of("HQ", "home", new java.io.File("hq")))));
        Track track = new Track(new Point3d(), new Orientation(), new java.util.GregorianCalendar());
        client.SendObject(new RemoteRequest("updateAttribute", new java.util.Vector<Object>(List.of("HQ", "tracks", new java.util.Vector<Object>(List.of(track))))));
        client.SendObject(new RemoteRequest("updateAttribute", new java.util.Vector<Object>(List.of("HQ", "line_color", java.awt.Color.green))));

        waitFor("the color", () -> back.received.contains("line_color Color"));
        // Exactly the two accepted requests, in the order sent, since the server handles one
        // connection at a time.
        assertEquals(List.of("tracks Vector", "line_color Color"), back.received);
    }

    @Test
    void aRangeAlertThatCouldNotBeSentIsSentAgain() throws Exception
    {
        // Opened and closed only to get a port that nothing listens on.
        RelectiveTCPServer probe = new RelectiveTCPServer(new Object(), 0);
        int port = probe.getPort();
        probe.close();
        RemoteRangeAlertListener listener = new RemoteRangeAlertListener(1.0, new TCPAddress("127.0.0.1", port));
        listener.inRange("UAV");   // nobody listens yet

        BackChannel back = new BackChannel();
        // Same port as before, now with a receiver.
        RelectiveTCPServer server = new RelectiveTCPServer(back, port);
        servers.add(server);
        server.start();
        // The failed alert did not count as sent, so this repeated inRange goes out; exactly two
        // alerts arrive, in order.
        listener.inRange("UAV");
        listener.outOfRange("UAV");

        waitFor("the alerts", () -> back.received.size() == 2);
        assertEquals(List.of("inRange UAV", "outOfRange UAV"), back.received);
    }
}
