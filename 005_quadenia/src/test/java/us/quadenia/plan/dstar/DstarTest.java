/*
 * Runs Dstar and a PathFinder3D on the same 11 x 11 x 4 grid, wall and goal, then compares path
 * size and length. Next it blocks the middle path cell and checks that the replan avoids it, is no
 * shorter and still ends at the goal. A second test checks that a wall splitting a one-layer grid
 * makes replan return false and leaves the path empty.
 */
package us.quadenia.plan.dstar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import us.quadenia.plan.astar.PathFinder3D;
import us.quadenia.world.State;

@Timeout(value = 10, unit = TimeUnit.SECONDS)
class DstarTest {

   /**
    * Sums the Euclidean step lengths. With unit cell costs this equals the A* cost, and it also
    * asserts that every step moves to an adjacent cell.
    */
   private static double length(List<State> path) {
      double length = 0;
      for (int i = 1; i < path.size(); i++) {
         State a = path.get(i - 1), b = path.get(i);
         double dx = Math.abs(a.x - b.x), dy = Math.abs(a.y - b.y), dz = Math.abs(a.z - b.z);
         assertEquals(1, Math.max(dx, Math.max(dy, dz)), "not adjacent: " + a + " " + b);
         length += Math.sqrt(dx * dx + dy * dy + dz * dz);
      }
      return length;
   }

   /** The D* branch's calls on a 11 x 11 x 4 grid with a wall, then a blocked path cell. */
   @Test
   void plansLikeAStarAndReplansAroundABlockedCell() {
      Dstar ds = new Dstar();
      ds.setMinState(0.0, 0.0, 0.0);
      ds.setMaxState(10, 10, 3.0);
      ds.init(10, 10, 3.0, 5, 5, 0);
      // pf mirrors ds's grid and goal, so its compute result and getCost serve as the reference.
      PathFinder3D pf = new PathFinder3D(new State(0, 0, 0), new State(10, 10, 3));
      pf.goal = new State(5, 5, 0);
      // The wall at y = 8 covers heights 1 to 3 across all 11 x values, which is 33 blocked cells.
      // Only the z = 0 layer stays open beneath it.
      for (int i = 0; i <= 10; i++) {
         for (int h = 1; h < 4; h++) {
            ds.updateCell(i, 8, h, -1);
            pf.updateCell(i, 8, h, -1);
         }
      }

      assertTrue(ds.replan());
      List<State> path = ds.getPath();
      List<State> astar = pf.compute(new State(10, 10, 3));
      assertEquals(astar.size(), path.size());
      assertEquals(pf.getCost(), length(path), 1e-9);
      assertEquals(new State(10, 10, 3), path.get(0));
      assertEquals(new State(5, 5, 0), path.get(path.size() - 1));
      assertTrue(ds.onPath(path.get(3)));
      // Every cell on the returned path was reached by the search, so expanded must report it.
      assertTrue(ds.expanded(path.get(3)));
      assertTrue(ds.isObstacle(new State(10, 8, 3)));
      assertEquals(11 * 3, ds.getObstacles().size());

      // Path coordinates are whole grid numbers, so the int casts below are exact.
      State blocked = path.get(path.size() / 2);
      ds.updateCell((int) blocked.x, (int) blocked.y, (int) blocked.z, -1);
      assertTrue(ds.replan());
      List<State> replanned = ds.getPath();
      assertFalse(replanned.contains(blocked));
      assertFalse(ds.onPath(blocked));
      for (State s : replanned) assertFalse(ds.isObstacle(s), "blocked cell on the path: " + s);
      // Blocking a cell only removes routes, so the new shortest path cannot be shorter than the
      // old one.
      assertTrue(length(replanned) >= length(path) - 1e-9);
      assertEquals(new State(5, 5, 0), replanned.get(replanned.size() - 1));
   }

   @Test
   void emptyPathWhenThereIsNone() {
      Dstar ds = new Dstar();
      ds.setMinState(0, 0, 0);
      ds.setMaxState(4, 4, 0);
      ds.init(0, 0, 0, 4, 4, 0);
      // The grid is the single layer z = 0, so the full row y = 2 cuts the start off from the
      // goal.
      for (int i = 0; i <= 4; i++) ds.updateCell(i, 2, 0, -1);
      assertFalse(ds.replan());
      assertTrue(ds.getPath().isEmpty());
   }
}
