package us.quadenia.visualizer.model;

import java.util.Hashtable;

/**
 * An Artifact is a Hashtable that represents somethign to be rendered in the
 * VirtualEarth or other future 3D visualizer. This is the only type of class
 * that can be represented in a VirtualEarth. The operations of this class are
 * no different than any Collection object. Although this implementation does
 * not care, it is recommended that any attribute keys should be limited to one
 * or two words seperated by "_" (as opposed to things like CamelCaseStyle).
 */
public class Artifact extends Hashtable<String,Object> {

    /**
     * Construct an instance of class Artifact with the provided artifact
     * identifier.
     * @param id Unique <code>String</code> id of the artifact.
     */
    public Artifact(String id) {
        // The id is stored as an ordinary attribute, so putting "id" later changes what getID
        // returns.
        put("id", id);
    }

    /**
     * Retrieve the ID of this artifact.
     * ID is the "id" attribute.
     * @return The ID string for this artifact.
     */
    public String getID() {
        return (String)this.get("id");
    }
}
