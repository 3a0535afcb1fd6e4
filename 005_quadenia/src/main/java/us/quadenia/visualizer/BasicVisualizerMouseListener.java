/*
 * Moves an artifact by dragging it with the mouse. The first DRAG event records the world point
 * under the pointer and the artifact's origin, but only if the first artifact under the pointer is
 * draggable. Later DRAG events move that artifact by the world-space offset from the start point.
 * DRAG_END clears all drag state.
 */
package us.quadenia.visualizer;

import java.awt.Point;
import java.util.Hashtable;

import javax.vecmath.Point3d;

/**
 * Simple mouse listener to support visualizer drag operations.
 *
 */
public class BasicVisualizerMouseListener implements VisualizerMouseListener
{
   protected volatile boolean bIsDragging = false;
   protected Point3d ptDragStart = null, ptArtifactOrigin = null;
   protected String id = null;

   /**
    *  Callback interface for visualizer mouse events.
    *
    * @param event       - the visualizer event
    */
   @Override
   public void visualizerMouseAction(VisualizerMouseEvent event)
   {
      // Just for logging
      System.out.println(event);

      VisualizerPanel source = event.getSource();
      Point pt = event.getPoint();
      if(source == null)
      {
         return;
      }
      // Once a drag has started, a drag that began off a draggable artifact leaves id null, so
      // later DRAG events do nothing until DRAG_END.
      if(bIsDragging)
      {
         if((id != null) && (event.action == VisualizerMouseEvent.Action.DRAG))
         {
            if(pt == null)
            {
               return;
            }
            Point3d ptDragCurrent = source.getWorldFromMouse(pt);
            // The artifact keeps its offset from the pointer, and z stays at the origin's z.
            // Example: origin (10,20,5), start (100,100,0) and current (103,98,0) give a new
            // position of (13,18,5).
            Point3d ptNew = new Point3d(ptArtifactOrigin.x - (ptDragStart.x - ptDragCurrent.x), ptArtifactOrigin.y - (ptDragStart.y - ptDragCurrent.y), ptArtifactOrigin.z);
            try
            {
               // Any exception from the move is swallowed, so the drag goes on with the next
               // event.
               VisualizerFactory.moveArtifact(id, ptNew, source.getDataModel());
            }
            catch(Exception e)
            {}
         }
         else if(event.action == VisualizerMouseEvent.Action.DRAG_END)
         {
            id = null;
            bIsDragging = false;
            ptDragStart = null;
            ptArtifactOrigin = null;
         }
      }
      else if(event.action == VisualizerMouseEvent.Action.DRAG)
      {
         // The flag is set before the checks below. A drag that begins on empty space or on a
         // non-draggable artifact therefore never picks one up before DRAG_END.
         bIsDragging = true;
         if(pt == null)
         {
            return;
         }
         String[] ids = event.getArtifacts();
         if((ids == null) || (ids.length < 1))
         {
            return;
         }
         Hashtable hashtable = source.getDataModel().get(ids[0]);
         if(hashtable == null)
         {
            return;
         }
         if(!VisualizerFactory.isDraggable(hashtable))
         {
            return;
         }
         ptDragStart = source.getWorldFromMouse(pt);
         ptArtifactOrigin = VisualizerFactory.getOrigin(hashtable);
         id = ids[0];
      }
   }
}
