package us.quadenia.plan.astar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import us.quadenia.world.State;

/**
 * A* search over a bounded 3-D grid of cells. Each cell has 26 neighbours (faces, edges and
 * corners); a step costs its length (1, sqrt 2 or sqrt 3) times the cost of the cell it enters.
 * Cells cost 1 until updateCell sets them; a negative cost blocks the cell.
 */
public class PathFinder3D {

   /**
    * compute reads only goal. start is kept for callers, who pass it to compute themselves.
    */
   public State start;
   public State goal;

   private final int minX, minY, minZ;
   private final int nx, ny, nz;
   private final double[] cellCost;
   // the lowest cell cost set so far, so that the heuristic never overestimates
   private double minCellCost = 1;

   private boolean[] closed;
   private int expandedCounter;
   private double cost = Double.POSITIVE_INFINITY;

   /**
    * The demo's grid: 200 x 200 cells and 13 layers. The search runs from the top layer of the
    * far corner down to the ground cell at the grid centre.
    */
   public PathFinder3D() {
      this(new State(0, 0, 0), new State(199, 199, 12));
      start = new State(199, 199, 12);
      goal = new State(100, 100, 0);
   }

   /**
    * A grid from min to max, both included. start and goal are left to the caller.
    */
   public PathFinder3D(State min, State max) {
      // Coordinates are rounded to the nearest cell, so 1.6 and 2.4 both fall in cell 2.
      minX = (int) Math.round(min.x);
      minY = (int) Math.round(min.y);
      minZ = (int) Math.round(min.z);
      // Both corners are included, so a grid from 0 to 199 has 200 cells on that axis.
      nx = (int) Math.round(max.x) - minX + 1;
      ny = (int) Math.round(max.y) - minY + 1;
      nz = (int) Math.round(max.z) - minZ + 1;
      // nx * ny * nz must fit in an int. The demo grid needs 200 * 200 * 13 = 520,000 cells.
      cellCost = new double[nx * ny * nz];
      Arrays.fill(cellCost, 1);
   }

   /**
    * Sets the cost of entering a cell; -1 (any negative cost) blocks it. Cells outside the grid
    * are ignored.
    */
   public void updateCell(int x, int y, int z, double cost) {
      int i = index(x - minX, y - minY, z - minZ);
      if (i < 0) return;
      cellCost[i] = cost;
      // This value is never raised again, even when the cheapest cell is later blocked or made
      // dearer. A bound that is too low only weakens the heuristic, while one that is too high
      // could make it overestimate. A cost of 0 turns the heuristic off.
      if (cost >= 0 && cost < minCellCost) minCellCost = cost;
   }

   public List<State> getObstacles() {
      List<State> obstacles = new ArrayList<State>();
      for (int i = 0; i < cellCost.length; i++) {
         if (cellCost[i] < 0) obstacles.add(toState(i));
      }
      return obstacles;
   }

   public boolean isObstacle(State s) {
      int i = index(s);
      return i >= 0 && cellCost[i] < 0;
   }

   /** Whether the last search expanded the cell. */
   public boolean expanded(State s) {
      int i = index(s);
      return i >= 0 && closed != null && closed[i];
   }

   /**
    * Finds a cheapest path from the given cell to goal.
    *
    * @return the cells of the path, from start to goal, or null when there is none
    */
   public List<State> compute(State from) {
      int n = cellCost.length;
      // A fresh array is made for each search and kept afterwards so that expanded() can read it.
      closed = new boolean[n];
      expandedCounter = 0;
      cost = Double.POSITIVE_INFINITY;

      int s = index(from);
      int g = index(goal);
      // If start or goal is off the grid or blocked, the result is null and the cost stays
      // infinite.
      if (s < 0 || g < 0 || cellCost[s] < 0 || cellCost[g] < 0) return null;

      double[] dist = new double[n];
      Arrays.fill(dist, Double.POSITIVE_INFINITY);
      int[] parent = new int[n];
      int gx = g / (ny * nz), gy = g / nz % ny, gz = g % nz;

      PriorityQueue<Node> open = new PriorityQueue<Node>();
      dist[s] = 0;
      // The -1 here ends the walk back through parents when the path is built.
      parent[s] = -1;
      open.add(new Node(s, 0, heuristic(s, gx, gy, gz)));

      while (!open.isEmpty()) {
         Node node = open.poll();
         int c = node.index;
         // The queue may still hold older entries for a cell whose distance has since dropped.
         // Those entries, and cells already closed, are skipped.
         if (closed[c] || node.g > dist[c]) continue;
         closed[c] = true;
         expandedCounter++;
         // The goal is tested when it is taken from the queue, not when it is added, so its
         // distance is final by then.
         if (c == g) {
            cost = dist[g];
            List<State> path = new ArrayList<State>();
            for (int i = g; i >= 0; i = parent[i]) path.add(toState(i));
            Collections.reverse(path);
            return path;
         }
         int cx = c / (ny * nz), cy = c / nz % ny, cz = c % nz;
         for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
               for (int dz = -1; dz <= 1; dz++) {
                  // moves counts the axes that change, so a step's length is sqrt(moves): 1, sqrt
                  // 2 or sqrt 3.
                  int moves = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                  if (moves == 0) continue;
                  int m = index(cx + dx, cy + dy, cz + dz);
                  // With this consistent heuristic, a closed cell's distance cannot improve, so
                  // closed cells are skipped.
                  if (m < 0 || closed[m] || cellCost[m] < 0) continue;
                  // Only the cost of the cell being entered counts, so the start cell's own cost
                  // is never paid.
                  double d = dist[c] + Math.sqrt(moves) * cellCost[m];
                  if (d < dist[m]) {
                     dist[m] = d;
                     parent[m] = c;
                     open.add(new Node(m, d, d + heuristic(m, gx, gy, gz)));
                  }
               }
            }
         }
      }
      return null;
   }

   /** The number of cells the last search expanded. */
   public int getExpandedCounter() {
      return expandedCounter;
   }

   /** The cost of the last path found; infinite when the last search found none. */
   public double getCost() {
      return cost;
   }

   // the cost of the straight 26-neighbour path on free cells of the lowest cost
   private double heuristic(int i, int gx, int gy, int gz) {
      int[] d = { Math.abs(i / (ny * nz) - gx), Math.abs(i / nz % ny - gy), Math.abs(i % nz - gz) };
      Arrays.sort(d);
      // The sorted offsets are d = {1, 2, 5}. That gives 1 step along all three axes, 1 along two
      // axes and 3 along one: sqrt 3 + sqrt 2 + 3 = 6.15, times minCellCost.
      return minCellCost * (Math.sqrt(3) * d[0] + Math.sqrt(2) * (d[1] - d[0]) + (d[2] - d[1]));
   }

   private int index(State s) {
      return index((int) Math.round(s.x) - minX, (int) Math.round(s.y) - minY, (int) Math.round(s.z) - minZ);
   }

   // index of a cell given relative to the grid's minimum corner, -1 outside the grid
   private int index(int x, int y, int z) {
      if (x < 0 || y < 0 || z < 0 || x >= nx || y >= ny || z >= nz) return -1;
      // For example, with ny = 200 and nz = 13, cell (3, 5, 7) is (3 * 200 + 5) * 13 + 7 = 7872.
      // Dividing back gives 7872 / 2600 = 3, 7872 / 13 % 200 = 5 and 7872 % 13 = 7.
      return (x * ny + y) * nz + z;
   }

   private State toState(int i) {
      return new State(minX + i / (ny * nz), minY + i / nz % ny, minZ + i % nz);
   }

   private static class Node implements Comparable<Node> {
      final int index;
      final double g;
      final double f;

      Node(int index, double g, double f) {
         this.index = index;
         this.g = g;
         this.f = f;
      }

      // lower f first; on a tie the deeper node, which reaches the goal sooner
      public int compareTo(Node o) {
         int c = Double.compare(f, o.f);
         return c != 0 ? c : Double.compare(o.g, g);
      }
   }
}
