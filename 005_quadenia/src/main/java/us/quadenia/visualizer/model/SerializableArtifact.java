package us.quadenia.visualizer.model;

import java.io.Serializable;
import java.util.Hashtable;

//This class is used to send the basic information about
//the Artifact over the wire.
public class SerializableArtifact extends Hashtable<String,Serializable> {

    /**
     * Same id convention as Artifact.
     */
    public SerializableArtifact(String id) {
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
