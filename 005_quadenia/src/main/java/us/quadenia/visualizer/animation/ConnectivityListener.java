package us.quadenia.visualizer.animation;

/**
 * Interface to define the operations to be performed by an object capable of
 * listening to an O(n^2) network connectivity layout.
 * 
 */
public interface ConnectivityListener {
    /**
     * When two components are within range.
     * 
     * @param id1 ID of first component
     * @param id2 ID of second component.
     */
    public void inRange(String id1, String id2);
    /**
     * When two components are out of range.
     * 
     * @param id1 ID of first component
     * @param id2 ID of second component.
     */
    public void outOfRange(String id1, String id2);
    /**
     * Get the max effective range of this listener in order to filter out
     * checking components that are out of range.
     * 
     * @return Range in kilometers.
     */
    public double getRange();
}
