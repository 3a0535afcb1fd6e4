/*
 * Checks that RNMtest's demo drawing of the search box and of planner states agree on placement. A
 * single state at grid (200, 200, 0) is drawn as a path icon and must land on the box's third
 * shape point.
 */
package us.quadenia.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import us.quadenia.visualizer.model.DataModel;
import us.quadenia.world.State;

class RNMtestTest {

   /** Path and obstacle icons use the search box's 1000-ft cells. */
   @Test
   void drawnStatesLineUpWithTheSearchBox() throws Exception {
      DataModel dataModel = new DataModel();
      RNMtest.demoDrawSearchBox(dataModel);
      RNMtest.demoDrawStates(dataModel, List.of(new State(200, 200, 0)), "./images/gridPath.png");

      @SuppressWarnings("unchecked")
      ArrayList<Point3d> box = (ArrayList<Point3d>) dataModel.getAttribute("searchbox", "shape_points");
      List<String> drawn = dataModel.getIDsStartingWith("path");
      assertEquals(1, drawn.size());
      Point3d icon = dataModel.getPosition(drawn.get(0));
      // A tolerance of 1e-9 means any change to the cell size or origin in only one of the two
      // drawing methods fails this check.
      assertTrue(box.get(2).epsilonEquals(icon, 1e-9), "box corner " + box.get(2) + ", icon " + icon);
   }
}
