package us.quadenia.visualizer.animation;

/**
 * Interface to define the operations to be performed by an object capable of
 * listening to a range of interactions.
 */
public interface RangeAlertListener {

    /**
     * When some component comes into the max proximity range, this function
     * will be called for each component.
     * <br>
     * This method will not be hit until there is some circle to represent the
     * proximity.
     * @param id id of component moving into range.
     */
    public void inRange(String id);

    /**
     * When a component goes out of range, this function will be called for each
     * component.
     * @param id id of component moving out of range.
     */
    public void outOfRange(String id);

    /**
     * Get the radius of the ring for more checks.
     * @return Radius of the ring in kilometers.
     */
    public double getRange();
}
