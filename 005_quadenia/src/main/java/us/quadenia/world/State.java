package us.quadenia.world;

/**
 * A cell of the planners' grid, given by its x, y and z grid coordinates.
 */
public class State {

   /**
    * The fields are mutable. Changing one while the State is in a HashSet breaks lookups.
    */
   public double x;
   public double y;
   public double z;

   public State(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public boolean equals(Object o) {
      if (!(o instanceof State)) return false;
      State s = (State) o;
      // Double.compare treats -0.0 and 0.0 as different and NaN as equal to NaN, which is
      // consistent with hashCode.
      return Double.compare(x, s.x) == 0 && Double.compare(y, s.y) == 0 && Double.compare(z, s.z) == 0;
   }

   public int hashCode() {
      return (Double.hashCode(x) * 31 + Double.hashCode(y)) * 31 + Double.hashCode(z);
   }

   public String toString() {
      return "(" + x + ", " + y + ", " + z + ")";
   }
}
