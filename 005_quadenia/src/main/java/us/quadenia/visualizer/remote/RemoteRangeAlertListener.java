package us.quadenia.visualizer.remote;

import java.util.HashSet;
import java.util.Vector;

import us.quadenia.visualizer.animation.RangeAlertListener;

/**
 * Forwards range alerts to a remote listener. It only reports transitions, so repeated inRange or
 * outOfRange calls for the same id send nothing.
 */
public class RemoteRangeAlertListener extends RemoteConnection implements RangeAlertListener
{
   /**
    * Tracks ids currently reported as in range. This set is the only state keeping the
    * notifications edge-triggered.
    */
   private HashSet<String> inRange = new HashSet<String>();
   private double range;
   
   public RemoteRangeAlertListener(double range, TCPAddress listenerAddress)
   {
      super(listenerAddress.host, listenerAddress.port);
      this.range = range;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void inRange(String id)
   {
      if(!inRange.contains(id))
      {
         // The id is marked in range once the send succeeds, so a failed send is tried again on the
         // next inRange call.
         Vector parameters = new Vector();
         parameters.add(id);
         RemoteRequest remoteRequest = new RemoteRequest("inRange",parameters);
         try
         {SendObject(remoteRequest);
          inRange.add(id);}
         catch(Exception ex)
         {System.out.println("could not inRange");}
      }    
   }

   @SuppressWarnings("unchecked")
   @Override
   public void outOfRange(String id)
   {
      if(inRange.contains(id))
      {
         // The id is removed once the send succeeds, so a failed outOfRange notification is tried
         // again on the next call.
         Vector parameters = new Vector();
         parameters.add(id);
         RemoteRequest remoteRequest = new RemoteRequest("outOfRange",parameters);
         try
         {SendObject(remoteRequest);
          inRange.remove(id);}
         catch(Exception ex)
         {System.out.println("could not outOfRange");}
      }    
   }

	@Override
	public double getRange() {
		return range;
	}

}
