package us.quadenia.visualizer.remote;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point3d;

import us.quadenia.visualizer.model.SerializableArtifact;

/**
 * Client-side proxy for a remote ModelDataSet. Each call packs its arguments into a RemoteRequest
 * whose method name and parameter order must match what the receiving side expects.
 */
public class DataModelRemoteConnection extends RemoteConnection
{
   
   /**
    * Construct a remote data model connection to the default host
    */
   public DataModelRemoteConnection()
   {super();}
   
   /**
    * Construct a remote data model connection
    * 
    * @param host the host by IP or DNS name
    */
   public DataModelRemoteConnection(String host)
   {super(host);}
   
   /**
    * Construct a remote data model connection
    * 
    * @param host the host by IP or DNS name
    * @param port the port number
    */
   public DataModelRemoteConnection(String host, int port)
   {super(host,port);}

   /**
    * add remotely some artifact to this ModelDataSet
    * 
    * @param serializableArtifact the artifact
    */
   public void add(SerializableArtifact serializableArtifact)
   {
      // Parameter order is part of the wire contract. Reordering these adds changes which value
      // the receiver sees in each slot.
      Vector parameters = new Vector();
      parameters.add(serializableArtifact);
      RemoteRequest remoteRequest = new RemoteRequest("add", parameters);
      // Failures are only printed, never rethrown. A caller cannot tell whether the artifact
      // reached the remote model.
      try
      {SendObject(remoteRequest);}
      catch(Exception e)
      {System.out.println("could not add");}
   }
   
   /**
    * add a serializable artifact relative to another
    *  
    * @param serializableArtifact the supplied another artifact
    * @param originID original artifact ID
    */
   public void addRelative(SerializableArtifact serializableArtifact, String originID)
   {
      // The artifact goes first and the origin ID second. The receiver reads them by position.
      Vector parameters = new Vector();
      parameters.add(serializableArtifact);
      parameters.add(originID);
      RemoteRequest remoteRequest = new RemoteRequest("addRelative", parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception e)
      {System.out.println("could not addRelative");}
   }
   
   /**
    * replace remotely some artifact in this ModelDataSet
    * 
    * @param serializableArtifact the artifact
    */
   public void replace(SerializableArtifact serializableArtifact)
   {
      // Replace sends the whole artifact, not a diff. The remote side identifies what to replace
      // from the artifact itself.
      Vector parameters = new Vector();
      parameters.add(serializableArtifact);
      RemoteRequest remoteRequest = new RemoteRequest("replace", parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception e)
      {System.out.println("could not replace");}
   }
   
   /**
    * remotely update the value of one attribute value for one identified artifact
    * 
    * @param id the artifact identifier
    * @param attribute the names of the attribute to change
    * @param newValue the new value of the attribute
    */
   public void updateAttribute(String id, String attribute, Serializable newValue)
   {
      // The id, attribute name and new value must stay in this order. The new value must be
      // serializable to cross the connection.
      Vector parameters = new Vector();
      parameters.add(id);
      parameters.add(attribute);
      parameters.add(newValue);
      
      RemoteRequest remoteRequest = new RemoteRequest("updateAttribute", parameters);
      // One-way send with no reply. Unlike the other one-way calls, a failure here also prints the
      // stack trace.
      try
      {
         SendObject(remoteRequest);
      }
      catch (Exception e)
      {
         System.out.println("DataModelRemoteConnection: could not update " + id + " attribute " + attribute); 
         e.printStackTrace();
      }
   }
   
   /**
    * remotely remove one identified artifact from this ModelDataSet
    * 
    * @param id the artifact identifier
    */
   public void remove(String id)
   {
      // Only the identifier is sent. Removing an unknown id fails silently on this side unless
      // sending itself throws.
      Vector parameters = new Vector();
      parameters.add(id);
      RemoteRequest remoteRequest = new RemoteRequest("remove", parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception e)
      {System.out.println("could not remove");}
   }
   
   /**
    * remotely remove one attribute from the identified artifact in this ModelDataSet
    * 
    * @param id the artifact identifier
    * @param attribute the attribute name
    */
   public void removeAttribute(String id, String attribute)
   {
      Vector parameters = new Vector();
	  parameters.add(id);
      parameters.add(attribute);
      RemoteRequest remoteRequest = new RemoteRequest("removeAttribute", parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception e)
      {System.out.println("could not removeAttribute");}
   }
   
   /**
    * remotely add a remote listener to this ModelDataSet that listens to changes in this ModelDataSet
    * 
    * @param listenerAddress the listener address
    */
   public void addDataModelChangeListener(TCPAddress listenerAddress)
   {
      // The listener address is serialized to the remote model, which then connects back to that
      // address to report changes.
      Vector parameters = new Vector();
      parameters.add(listenerAddress);
      RemoteRequest remoteRequest = new RemoteRequest("addDataModelChangeListener", parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception e)
      {System.out.println("could not addDataModelChangeListener");}
   }
   
   /**
    * remotely get the current position of some artifact in this ModelDataSet
    * 
    * @param id the artifact id
    * @return the current position
    */
   public Point3d getPosition(String id)
   {
      // Unlike the add and remove calls, this uses SendRequest and waits for a reply object.
      Vector parameters = new Vector();
      parameters.add(id);
      RemoteRequest remoteRequest = new RemoteRequest("getPosition", parameters);
      // The reply is cast to Point3d. A reply of any other type raises ClassCastException, which
      // the catch below turns into null.
      try
      {return (Point3d) SendRequest(remoteRequest);}
      catch(Exception ex)
      {
         System.out.println("could not getPosition for " + id);
         ex.printStackTrace();
         // Null here means either a connection failure or a bad reply. Callers must handle a null
         // position.
         return null;
      }
   }
   
   /**
    * Get the Object value of the attribute of one identified artifact in this ModelDataSet
    * 
    * @param id the artifact id
    * @param attribute the attribute name
    * @return the object value of the attribute
    */
   public Serializable getAttribute(String id, String attribute)
   {
      Vector parameters = new Vector();
      parameters.add(id);
      parameters.add(attribute);
      RemoteRequest remoteRequest = new RemoteRequest("getAttribute", parameters);
      // Returns null on any failure, so a null result cannot be told apart from a failed request.
      try
      {return (Serializable) SendRequest(remoteRequest);}
      catch(Exception ex)
      {
         System.out.println("could not getAttribute");
         return null;
      }
   }
   
   /**
    * Get the identifiers of every artifact in this ModelDataSet whose
    * identifier contains the supplied string
    * 
    * @param value the supplied string
    * @return the identifiers of every artifact in this ModelDataSet whose indentifier contains the supplied string
    */
   @SuppressWarnings("unchecked")
   public ArrayList<String> getIDsContaining(String value)
   {
      Vector parameters = new Vector();
	  parameters.add(value);
      RemoteRequest remoteRequest = new RemoteRequest("getIDsContaining", parameters);
      // The cast is unchecked. Element types are not verified here, so a reply holding non-String
      // values only fails later, when an element is read.
      try
      {return (ArrayList<String>) SendRequest(remoteRequest);}
      catch(Exception ex)
      {
         System.out.println("could not getIDsContianing");
         // Null, not an empty list, signals failure. Callers should check for null before
         // iterating.
         return null;
      }
   }
   
   /**
    * Get the identifiers of every artifact in this ModelDataSet whose
    * identifier ends with the supplied string
    * 
    * @param value the supplied string
    * @return the identifiers of every artifact in this ModelDataSet whose indentifier ends with the supplied string
    */
   @SuppressWarnings("unchecked")
   public ArrayList<String> getIDsThatEndWith(String value)
   {
      Vector parameters = new Vector();
      parameters.add(value);
      RemoteRequest remoteRequest = new RemoteRequest("getIDsThatEndWith", parameters);
      // Same contract as getIDsContaining: an unchecked cast, and null on failure.
      try
      {return (ArrayList<String>) SendRequest(remoteRequest);}
      catch(Exception ex)
      {
         System.out.println("could not getIDsThatEndWith");
         return null;
      }
   }
   
   /**
    * Get the identifiers of every artifact in this ModelDataSet whose
    * identifier starts with the supplied string
    * 
    * @param value the supplied string
    * @return the identifiers of every artifact in this ModelDataSet whose indentifier starts with the supplied string
    */
   @SuppressWarnings("unchecked")
   public ArrayList<String> getIDsStartingWith(String value)
   {
 	  Vector parameters = new Vector();
      parameters.add(value);
      RemoteRequest remoteRequest = new RemoteRequest("getIDsStartingWith", parameters);
      // Same contract as getIDsContaining: an unchecked cast, and null on failure.
      try
      {return (ArrayList<String>) SendRequest(remoteRequest);}
      catch(Exception ex)
      {
         System.out.println("could not getIDsStartingWith");
         return null;
      }
   }
   
   /**
    * Get the identifiers of every artifact in this ModelDataSet that has an attribute of
    * the supplied name and the supplied value
    * 
    * @param attribute the supplied attribute name
    * @param desiredValue the supplied attribute value
    * @return the identifiers of every artifact with the supplied attribute and attribute value
    */
   @SuppressWarnings("unchecked")
   public ArrayList<String> getIDsWithAttribute(String attribute, String desiredValue)
   {
      Vector parameters = new Vector();
      parameters.add(attribute);
      parameters.add(desiredValue);
      RemoteRequest remoteRequest = new RemoteRequest("getIDsWithAttribute", parameters);
      // Attribute name first, desired value second. Both are sent as Strings.
      try
      {return (ArrayList<String>) SendRequest(remoteRequest);}
      catch(Exception ex)
      {
         System.out.println("could not getIDsWithAttribute");
         return null;
      }
   }
   
   /**
    * Find all artifacts within range of the supplied artifact  
    * 
    * @param myID the identifer of the supplied artifact
    * @param range the range
    * @return the identifiers of all artifacts with in range
    */
   @SuppressWarnings("unchecked")
   public ArrayList<String> getIDsWithinRange(String myID, Double range)
   {
         
	   Vector parameters = new Vector();
	   parameters.add(myID);
	   // Range is boxed as a Double and sent as given, with no check for null or negative values.
	   parameters.add(range);
	   RemoteRequest remoteRequest = new RemoteRequest("getIDsWithinRange", parameters);
	   try
	   {return (ArrayList<String>) SendRequest(remoteRequest);}
	   catch(Exception ex)
	   {
		   System.out.println("could not getIDsWithinRange");
		   return null;
	   }
   }

   
}
