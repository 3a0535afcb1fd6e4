/*
 * Sends each visualizer mouse event to a remote listener as a one-way RemoteRequest named
 * visualizerMouseAction, over a connection opened to the given address.
 */
package us.quadenia.visualizer.remote;

import java.util.Vector;

import us.quadenia.visualizer.VisualizerMouseEvent;
import us.quadenia.visualizer.VisualizerMouseListener;

public class RemoteVisualizerMouseListener extends RemoteConnection implements VisualizerMouseListener
{

   public RemoteVisualizerMouseListener(TCPAddress listenerAddress)
   {
      super(listenerAddress.host,listenerAddress.port);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void visualizerMouseAction(VisualizerMouseEvent e)
   {
      Vector parameters = new Vector();
      // The request carries the event's serializable form rather than the event object. If the
      // send fails, the stack trace is printed and nothing else happens.
      parameters.add(e.getSerializableVisualizerMouseEvent());
      RemoteRequest remoteRequest = new RemoteRequest("visualizerMouseAction",parameters);
      try
      {SendObject(remoteRequest);}
      catch(Exception ex)
      {
         System.out.println("could not visualizerMouseAction");
         ex.printStackTrace();
      }
   }

   
}
