/*
 * Extends the data model connection with simulation controls: pausing and resuming, jumping or
 * moving artifacts, registering listeners for range alerts, mouse actions and messages, and
 * sending messages. Each method puts its arguments in a Vector in a fixed order, wraps them in a
 * RemoteRequest named for the operation, and sends it with SendObject without reading a reply. A
 * failed send is printed and swallowed, so callers get no return value or exception to tell
 * success from failure.
 */
package us.quadenia.visualizer.remote;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.model.SerializableArtifact;

/**
 * A remote connection to a communications + interoperability simulation
 */
public class SimulationRemoteConnection extends DataModelRemoteConnection
{
	public SimulationRemoteConnection() { super(); }
	public SimulationRemoteConnection(String host) { super(host); }
	/**
	 * Unpacks the address into host and port and chains to the two-argument constructor.
	 */
	public SimulationRemoteConnection(TCPAddress tcpAddress) {
		this(tcpAddress.host, tcpAddress.port);
	}
	public SimulationRemoteConnection(String host, int port) { super(host,port); }
	
	/**
	 * The point passed as originID and the pixel relation follow the artifact as the second and
	 * third parameters.
	 */
	public void addFixedRelation(SerializableArtifact serializableArtifact, Point3d originID, Point3d relationInPixels)
	{
	   Vector parameters = new Vector();
	   parameters.add(serializableArtifact);
	   parameters.add(originID);
	   parameters.add(relationInPixels);
	   RemoteRequest remoteRequest = new RemoteRequest("addFixedRelation", parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception e)
	   {System.out.println("could not addFixedRelation");}
	}
	
	public void pause()
	{
	   // An empty Vector, not null, is sent, so the request always carries a parameter list.
	   Vector parameters = new Vector();
       RemoteRequest remoteRequest = new RemoteRequest("pause",parameters);
       try
       {SendObject(remoteRequest);}
       catch(Exception ex)
       {System.out.println("could not pause");}
	}
	
	public void resume()
	{
	   Vector parameters = new Vector();
       RemoteRequest remoteRequest = new RemoteRequest("resume",parameters);
       try
       {SendObject(remoteRequest);}
       catch(Exception ex)
       {System.out.println("could not resume");}	
	}
	
    public void jumpTo(String id, Point3d location)
    {
       Vector parameters = new Vector();
       parameters.add(id);
       parameters.add(location);    
       RemoteRequest remoteRequest = new RemoteRequest("jumpTo",parameters);
       try
       {SendObject(remoteRequest);}
       catch(Exception ex)
       {System.out.println("could not jumpTo");}
    }
    
    /**
     * This overload uses the same request name, jumpTo, as the single-id one. Only the type of the
     * first parameter, a list instead of a String, tells the two apart.
     */
    public void jumpTo(ArrayList<String> ids, Point3d location)
    {
       Vector parameters = new Vector();
       parameters.add(ids);
       parameters.add(location);    
       RemoteRequest remoteRequest = new RemoteRequest("jumpTo",parameters);
       try
       {SendObject(remoteRequest);}
       catch(Exception ex)
       {System.out.println("could not jumpTo");}
    }
    
	public void moveTo(String id, Point3d destination, double speedInKPH) 
	{
	   Vector parameters = new Vector();
	   parameters.add(id);
	   parameters.add(destination);
	   // The speed is autoboxed to a Double before it is added.
	   parameters.add(speedInKPH);
	   
	   RemoteRequest remoteRequest = new RemoteRequest("moveTo",parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception ex)
	   {System.out.println("could not moveTo");}
	}
	
	public void moveAlongPath(String id, ArrayList<Point3d> path, double speedInKPH) 
	{
	   Vector parameters = new Vector();
	   parameters.add(id);
	   // The whole list is sent as one parameter, so the waypoints keep the order the caller gave
	   // them.
	   parameters.add(path);
	   parameters.add(speedInKPH);
	   RemoteRequest remoteRequest = new RemoteRequest("moveAlongPath",parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception ex)
	   {System.out.println("could not moveAlongPath");}
	}
	
	public void monitorRangeAlerts(ArrayList<String> ids, double range, TCPAddress listenerAddress) {
	      Vector parameters = new Vector();
	      parameters.add(ids);
	      parameters.add(range);
	      parameters.add(listenerAddress);
	      // Ids, range and listener address go in one request, so all the ids share the same range
	      // and the same address.
	      RemoteRequest remoteRequest = new RemoteRequest("monitorRangeAlerts",parameters);
	      try
	      {SendObject(remoteRequest);}
	      catch(Exception ex)
	      {System.out.println("could not monitorRangealerts");}	
	}
	
	public void addVisualizerMouseListener(TCPAddress listenerAddress)
	{
	   Vector parameters = new Vector();
	   parameters.add(listenerAddress);
	   RemoteRequest remoteRequest = new RemoteRequest("addVisualizerMouseListener",parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception ex)
	   {System.out.println("could not addVisualizerMouseListener");}
	}
	
	/**** Communications Simulation Specific Calls ****/
	
	public void sendMessage(String sender, String receiver, Color color)
	{
	   // This uses the same request name as the String overload below; the third parameter is a
	   // Color here and a String there.
	   Vector parameters = new Vector();
	   parameters.add(sender);
	   parameters.add(receiver);
	   parameters.add(color);
	   RemoteRequest remoteRequest = new RemoteRequest("sendMessage",parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception e)
	   {System.out.println(sender + " could not send message to " + receiver);}
	   
	}

	public void addMessageListener(String id, TCPAddress tcpAddress) 
	{
	   Vector parameters = new Vector();
	   parameters.add(id);
	   // The address travels in the request, and it is printed together with the id if the send
	   // fails.
	   parameters.add(tcpAddress);
	   RemoteRequest remoteRequest = new RemoteRequest("addMessageListener",parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception e)
	   {System.out.println(id + " could not addMessageListener: " + tcpAddress);}
	}
	
	public void sendMessage(String sender, String receiver, String message)
	{
	   Vector parameters = new Vector();
	   parameters.add(sender);
	   parameters.add(receiver);
	   parameters.add(message);
	   RemoteRequest remoteRequest = new RemoteRequest("sendMessage",parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception e)
	   {System.out.println(sender + " could not send message to " + receiver);}
	}

	public void addRoomChanger(String id)
	{
	   Vector parameters = new Vector();
	   parameters.add(id);
	   RemoteRequest remoteRequest = new RemoteRequest("addRoomChanger",parameters);
	   try
	   {SendObject(remoteRequest);}
	   catch(Exception e)
	   {System.out.println("could not addRoomChanger");}		
	}
}
