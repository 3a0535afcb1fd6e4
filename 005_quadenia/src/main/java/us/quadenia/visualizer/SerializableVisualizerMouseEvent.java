package us.quadenia.visualizer;

import java.io.Serializable;

/**
 * The SerializableVisualizerMouseEvent class carries the information contained in a VisualizerMouseEvent as a serializable object.
 *
 */
public class SerializableVisualizerMouseEvent implements Serializable
{
   /**
    * Holds only the action and artifact ids, not the source panel or point, so it can be
    * serialized.
    */
   protected VisualizerMouseEvent.Action action = null;
   protected String[] artifacts = null;

   /**
    * Constructs a new SerializableVisualizerMouseEvent.
    */
   public SerializableVisualizerMouseEvent(VisualizerMouseEvent.Action action, String[] artifacts)
   {
      this.action = action;
      // The array is kept as given, so later changes by the caller show through getArtifacts.
      this.artifacts = artifacts;
   }

   public VisualizerMouseEvent.Action getAction()
   {
      return action;
   }

   public String[] getArtifacts()
   {
      return artifacts;
   }
}
