package us.quadenia.visualizer.remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import us.quadenia.visualizer.SerializableVisualizerMouseEvent;

/**
 * Stand-in for the communications simulation that the remote protocol talks to (not in the tree):
 * the receiver of addRoomChanger, of text messages (receiveMessage) and of forwarded mouse events
 * (visualizerMouseAction). Served by a RelectiveTCPServer, it prints and records what it receives.
 */
public class CommunicationsSimulationReceiver
{
   private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

   public List<String> getReceived()
   {
      return received;
   }

   public void addRoomChanger(String id)
   {
      record("addRoomChanger " + id);
   }

   public void receiveMessage(String sender, String text)
   {
      record("receiveMessage " + sender + ": " + text);
   }

   public void visualizerMouseAction(SerializableVisualizerMouseEvent event)
   {
      record("visualizerMouseAction " + event.getAction() + " " + Arrays.toString(event.getArtifacts()));
   }

   private void record(String call)
   {
      System.out.println(call);
      received.add(call);
   }
}
