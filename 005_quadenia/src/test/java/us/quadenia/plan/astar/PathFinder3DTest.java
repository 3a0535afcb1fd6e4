/*
 * Tests the A* grid planner PathFinder3D on three cases: a default grid with two walls, a goal
 * that is walled in and then opened, and cell costs that steer the route. Each test checks the
 * path's endpoints, step adjacency or exact route, and that getCost equals a value worked out by
 * hand. The class timeout fails any search that runs longer than 20 seconds.
 */
package us.quadenia.plan.astar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import us.quadenia.world.State;

@Timeout(value = 20, unit = TimeUnit.SECONDS)
class PathFinder3DTest {

   /** RNMtest's A* branch: the two walls, then a search from pf.start. */
   @Test
   void demoPathGoesAroundBothWalls() {
      PathFinder3D pf = new PathFinder3D();
      // The wall at y = 180 covers heights 4 to 12 (9 cells) and the wall at y = 130 covers
      // heights 0 to 5 (6 cells), both for x from 0 to 199. That gives 200 * 15 obstacles.
      for (int i = 0; i < 200; i++) {
         for (int h = 4; h < 13; h++) pf.updateCell(i, 180, h, -1);
         for (int h = 0; h < 6; h++) pf.updateCell(i, 130, h, -1);
      }
      assertEquals(200 * (9 + 6), pf.getObstacles().size());

      List<State> path = pf.compute(pf.start);

      assertNotNull(path);
      assertEquals(pf.start, path.get(0));
      assertEquals(pf.goal, path.get(path.size() - 1));
      double length = 0;
      for (int i = 0; i < path.size(); i++) {
         State s = path.get(i);
         assertFalse(pf.isObstacle(s), "blocked cell on the path: " + s);
         assertTrue(s.x >= 0 && s.x < 200 && s.y >= 0 && s.y < 200 && s.z >= 0 && s.z <= 12, "off the grid: " + s);
         if (i > 0) {
            State p = path.get(i - 1);
            double dx = Math.abs(s.x - p.x), dy = Math.abs(s.y - p.y), dz = Math.abs(s.z - p.z);
            // A Chebyshev distance of 1 allows diagonal moves, so each step is 1, sqrt 2 or sqrt 3
            // long.
            assertTrue(Math.max(dx, Math.max(dy, dz)) == 1, "not adjacent: " + p + " " + s);
            length += Math.sqrt(dx * dx + dy * dy + dz * dz);
         }
      }
      // This holds only if unmarked cells cost 1, making the cost the summed Euclidean step
      // length.
      assertEquals(length, pf.getCost(), 1e-9);
      assertTrue(pf.getCost() > 0);
      assertTrue(pf.getExpandedCounter() > 0);
   }

   @Test
   void noPathWhenGoalIsWalledIn() {
      PathFinder3D pf = new PathFinder3D(new State(0, 0, 0), new State(9, 9, 3));
      pf.goal = new State(5, 5, 0);
      // Blocks all 17 neighbours of (5, 5, 0) with z from 0 to 1, which is 18 cells minus the goal
      // itself. Since z = -1 is off the grid, the goal is sealed.
      for (int dx = -1; dx <= 1; dx++)
         for (int dy = -1; dy <= 1; dy++)
            for (int dz = 0; dz <= 1; dz++)
               if (dx != 0 || dy != 0 || dz != 0) pf.updateCell(5 + dx, 5 + dy, dz, -1);

      assertNull(pf.compute(new State(0, 0, 3)));
      assertEquals(Double.POSITIVE_INFINITY, pf.getCost());

      // Giving (4, 4, 1) a cost of 1 reopens one diagonal neighbour, which is enough to reach the
      // goal.
      pf.updateCell(4, 4, 1, 1);
      assertNotNull(pf.compute(new State(0, 0, 3)));
   }

   /** A step costs its length times the cost of the cell it enters. */
   @Test
   void costlyCellsAreAvoidedWhenCheaper() {
      PathFinder3D pf = new PathFinder3D(new State(0, 0, 0), new State(2, 1, 0));
      pf.goal = new State(2, 0, 0);
      // The straight route through (1, 0, 0) costs 5 + 1 = 6. The detour through (1, 1, 0) costs
      // sqrt 2 + sqrt 2, about 2.83, so A* takes the detour.
      pf.updateCell(1, 0, 0, 5);
      List<State> path = pf.compute(new State(0, 0, 0));
      assertEquals(List.of(new State(0, 0, 0), new State(1, 1, 0), new State(2, 0, 0)), path);
      assertEquals(2 * Math.sqrt(2), pf.getCost(), 1e-9);

      // Now the detour costs 5 sqrt 2 + sqrt 2, about 8.49, so the straight route at 6 wins.
      pf.updateCell(1, 1, 0, 5);
      pf.compute(new State(0, 0, 0));
      assertEquals(6, pf.getCost(), 1e-9);
   }
}
