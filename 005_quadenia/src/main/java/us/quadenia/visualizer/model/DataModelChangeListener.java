package us.quadenia.visualizer.model;

import java.util.Hashtable;

/**
 * The interface for objects that want to receive change notifications from a <code>DataModel</code>.
 * 
 */
public interface DataModelChangeListener {

    /**
     * Handle the notification that the given artifact was added to the DataModel.
     * @param hashtable Newly added artifact.
     */
    public void add(Hashtable hashtable);

    /**
     * Handle the notification that an artifact was replaced in the DataModel.
     * @param artifact The artifact that replaced the artifact with the same id.
     */
    public void replace(Hashtable artifact);

    /**
     * Handle the update to some artifact's attribute.
     * @param id The unique identifier of the artifact.
     * @param attribute The attribute that was updated.
     * @param value The new value of the attribute.
     */
    public void updateAttribute(String id, String attribute, Object value);

    /**
     * Handle the notification that the given artifact was removed from the DataModel.
     * @param id The unique identification of the artifact that was removed.
     */
    public void remove(String id);
    
    /**
     * Called after the attribute has been removed from the artifact.
     */
    public void removeAttribute(String id, String attribute);
}
