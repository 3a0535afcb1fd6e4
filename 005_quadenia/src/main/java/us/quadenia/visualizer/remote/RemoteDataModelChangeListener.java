/*
 * Forwards each DataModelChangeListener callback across the network. Every method packs its
 * arguments into a Vector in declared order, wraps them in a RemoteRequest named after the
 * callback, and sends it with SendObject over the RemoteConnection opened to the given TCPAddress.
 * No reply is read, and a failed send is only printed. The caller carries on, and the remote side
 * simply misses that change.
 */
package us.quadenia.visualizer.remote;

import java.util.Hashtable;
import java.util.Vector;

import us.quadenia.visualizer.model.DataModelChangeListener;

public class RemoteDataModelChangeListener extends RemoteConnection implements DataModelChangeListener
{
   public RemoteDataModelChangeListener(TCPAddress listenerAddress)
   {
      // Only the host and port of the listener address are used, and they decide where the
      // connection goes.
      super(listenerAddress.host,listenerAddress.port);
   }

   /**
    * The raw Vector makes each add an unchecked call, which is why every method here suppresses
    * that warning.
    */
   @SuppressWarnings("unchecked")
   @Override
   public void add(Hashtable dataSetRepresentation)
   {
      Vector parameters = new Vector();
      parameters.add(dataSetRepresentation);
      RemoteRequest remoteRequest = new RemoteRequest("add",parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception ex)
      {System.out.println("could not add");}
      
   }

   @SuppressWarnings("unchecked")
   @Override
   public void replace(Hashtable dataSetRepresentation)
   {
      Vector parameters = new Vector();
      parameters.add(dataSetRepresentation);
      RemoteRequest remoteRequest = new RemoteRequest("replace",parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception ex)
      {System.out.println("could not replace");}
      
   }

   @SuppressWarnings("unchecked")
   @Override
   public void updateAttribute(String id, String attribute, Object newValue)
   {
      Vector parameters = new Vector();
      parameters.add(id);
      parameters.add(attribute);
      parameters.add(newValue);
      RemoteRequest remoteRequest = new RemoteRequest("updateAttribute",parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception ex)
      {System.out.println("RemoteDataModelChangeListener: could not updateAttribute");}
      
   }

   @SuppressWarnings("unchecked")
   @Override
   public void remove(String id)
   {
      Vector parameters = new Vector();
      parameters.add(id);
      RemoteRequest remoteRequest = new RemoteRequest("remove",parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception ex)
      {System.out.println("could not remove");}
      
   }

   @SuppressWarnings("unchecked")
   @Override
   public void removeAttribute(String id, String attribute)
   {
      Vector parameters = new Vector();
      parameters.add(id);
      parameters.add(attribute);
      RemoteRequest remoteRequest = new RemoteRequest("removeAttribute",parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception ex)
      {System.out.println("could not removeAttribute");}
      
   }

}
