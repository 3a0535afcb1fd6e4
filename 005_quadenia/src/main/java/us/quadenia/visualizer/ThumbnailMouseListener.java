package us.quadenia.visualizer;

import us.quadenia.visualizer.animation.Simulator;

/**
 * Pointing at a thumbnail (an artifact whose id starts with "t_"), by hovering or clicking, greys
 * out the other thumbnails and shows the one pointed at in full.
 */
public class ThumbnailMouseListener implements VisualizerMouseListener
{
   protected Simulator simulator;

   public ThumbnailMouseListener(Simulator simulator)
   {
      this.simulator = simulator;
   }

   @Override
   public void visualizerMouseAction(VisualizerMouseEvent event)
   {
      // Only hovering and left clicks select. Every other action is ignored.
      if (event.getAction() != VisualizerMouseEvent.Action.HOVER && event.getAction() != VisualizerMouseEvent.Action.LEFT_CLICK)
      {
         return;
      }
      String[] ids = event.getArtifacts();
      if (ids == null)
      {
         return;
      }
      String selected = null;
      // Only the first thumbnail id among the artifacts under the pointer is used.
      for (String id : ids)
      {
         if (id.startsWith("t_"))
         {
            selected = id;
            break;
         }
      }
      if (selected == null)
      {
         return;
      }
      // Every thumbnail is written, and the selected one gets false, so any earlier grey-out on it
      // is cleared.
      for (String id : simulator.getIDsStartingWith("t_"))
      {
         try
         {
            simulator.updateAttribute(id, "greyout", !id.equals(selected));
         }
         catch (Exception e)
         {
            // If one update fails, it is printed and the remaining thumbnails are still updated.
            e.printStackTrace();
         }
      }
   }
}
