package us.quadenia.plan.dstar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.quadenia.plan.astar.PathFinder3D;
import us.quadenia.world.State;

/**
 * Planner over a 3-D grid bounded by setMinState and setMaxState (both corners included).
 * replan() searches again from the start to the goal with PathFinder3D's A*, so a path found after
 * cells change is as short as one found from scratch.
 */
public class Dstar {

   /**
    * Both corners start at the origin, so unless the setters run before init the grid is a single
    * cell.
    */
   private State minState = new State(0, 0, 0);
   private State maxState = new State(0, 0, 0);
   private PathFinder3D planner;
   private List<State> path = new ArrayList<State>();
   private Set<State> pathCells = new HashSet<State>();

   public void setMinState(double x, double y, double z) {
      minState = new State(x, y, z);
   }

   public void setMaxState(double x, double y, double z) {
      maxState = new State(x, y, z);
   }

   /** Starts over on the grid set by setMinState and setMaxState, with all cells free. */
   public void init(double sx, double sy, double sz, double gx, double gy, double gz) {
      // A change to the corners made after this call has no effect until the next init.
      planner = new PathFinder3D(minState, maxState);
      planner.start = new State(sx, sy, sz);
      planner.goal = new State(gx, gy, gz);
      path = new ArrayList<State>();
      pathCells = new HashSet<State>();
   }

   /** Sets the cost of entering a cell; -1 blocks it. */
   public void updateCell(int x, int y, int z, double cost) {
      // The change takes effect at the next replan.
      planner.updateCell(x, y, z, cost);
   }

   public List<State> getObstacles() {
      return planner.getObstacles();
   }

   /** Plans a path from the start to the goal; false when there is none. */
   public boolean replan() {
      // Every replan runs a full search from the same start. The start never moves along the path.
      List<State> found = planner.compute(planner.start);
      path = found == null ? new ArrayList<State>() : found;
      // onPath looks cells up here by State equality, so coordinates must match exactly.
      pathCells = new HashSet<State>(path);
      return found != null;
   }

   /** The path of the last replan, from start to goal; empty when there was none. */
   public List<State> getPath() {
      return path;
   }

   public boolean onPath(State s) {
      return pathCells.contains(s);
   }

   public boolean isObstacle(State s) {
      return planner.isObstacle(s);
   }

   public boolean expanded(State s) {
      return planner.expanded(s);
   }
}
