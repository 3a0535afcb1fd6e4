package us.quadenia.visualizer.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import us.quadenia.visualizer.remote.RemoteDataModelChangeListener;
import us.quadenia.visualizer.remote.TCPAddress;

/**
 * The DataModel is the storage location for all the DataEntities that will be
 * visualized. The purpose of this class is to both store the DataEntities and
 * some metadata with them, as well as to provide update notifications to
 * any attached render widgets.
 */
public class DataModel extends Hashtable<String,Hashtable> {

    //List of data model change listeners listening for changes in the data model.
    protected ArrayList<DataModelChangeListener> listeners = new ArrayList();
    /**
     * Keyed by origin ID; each entry lists artifacts whose position follows that origin by a fixed
     * offset.
     */
    protected Hashtable<String, ArrayList<RelativePosition>> relativePositionMap = new Hashtable();

    /**
     * Construct an new instance of the DataModel
     */
    public DataModel() {
        super();
    }
    
    /**
     * Add an artifact to the DataModel. All
     * DataModelChangeListeners are notified of the addition. 
     * @param hashtable The artifact to add to the DataModel.
     * @throws Exception If there is an error such as the id is already in use, or
     * the id of the artifact is null. The exception describes the error.
     */
    public void add(Hashtable hashtable) throws Exception {
        //perform some integrity checks.
        if(hashtable == null) { throw new Exception("Can not add a null artifact"); }
        // The id must be a non-null String; any other type fails the cast.
        if(((String)hashtable.get("id")) == null) { throw new Exception("Artifact must have a non-null id"); }
        // A duplicate id is rejected, so replace must be used to overwrite an existing artifact.
        if(containsKey(((String)hashtable.get("id")))) { throw new Exception("This id is already in use: " + (String)hashtable.get("id")); }

        // Listeners are told only after the artifact is stored, so they can look it up in the
        // model.
        put(((String)hashtable.get("id")), hashtable);
        for (DataModelChangeListener listener : listeners) {
            listener.add(hashtable);
        }
    }

    public void add(ArrayList<Hashtable> hashtables) throws Exception{
        // Stops at the first failure; artifacts added before it stay in the model.
        for(Hashtable hashtable : hashtables){
            add(hashtable);
        }
    }

    //The artifact's "position" is taken as an offset from the origin artifact.
    public void addRelative(Hashtable hashtable, String originID) throws Exception {
        Point3d relation = (Point3d)hashtable.get("position");
        // The offset is copied, because the artifact's own position is overwritten below.
        RelativePosition relativePosition = new RelativePosition((String)hashtable.get("id"), new Point3d(relation));
        // The origin must already have a position, or this throws before the offset is
        // recorded.
        Point3d origin = new Point3d(getPosition(originID));
        origin.add(relation);
        // The stored position is absolute, e.g. origin (10,0,0) plus offset (1,2,0) gives
        // (11,2,0).
        hashtable.put("position", origin);

        this.add(hashtable);
        ArrayList<RelativePosition> relativePositions = relativePositionMap.get(originID);
        if(relativePositions == null){
            relativePositions = new ArrayList();
        }
        relativePositions.add(relativePosition);
        relativePositionMap.put(originID, relativePositions);
    }

    public class RelativePosition {
       public String id;
       public Point3d relation;

       public RelativePosition(String id, Point3d relation){
           this.id = id;
            this.relation = relation;
       }
    }

    public void replace(Hashtable hashtable) {
        // No duplicate check and no id check, unlike add; a new id is simply inserted.
        this.put(((String)hashtable.get("id")), hashtable);
        for (DataModelChangeListener listener : listeners) {
            listener.replace(hashtable);
        }
    }
    
    //Moves any artifacts positioned relative to this one, then applies the update.
    public void updateAttribute(String id, String attribute, Object value) throws Exception {
        Hashtable hashtable = get(id);
        if (hashtable != null) {
            ArrayList<RelativePosition> relativePositions = relativePositionMap.get(id);
            if (relativePositions != null) {
                synchronized(relativePositions){
                if (relativePositions != null) {
                    for (RelativePosition relativePosition : relativePositions) {
                        // A new position of the origin is not stored yet, so dependents follow the
                        // value being set.
                        Point3d origin = new Point3d("position".equals(attribute) ? (Point3d) value : getPosition(id));
                        origin.add(relativePosition.relation);
                        // Recursive, so dependents of dependents are moved too; an offset cycle
                        // would recurse without end.
                        updateAttribute(relativePosition.id, "position", origin);
                    }
                }
                }
            }
            if (attribute == null || value == null) {
                System.out.println("updateAttribute had null value: " + attribute + ":" + value);
            }
            // A null attribute or value is logged but still put, and Hashtable throws on either.
            hashtable.put(attribute, value);
            for (DataModelChangeListener listener : listeners) {
                listener.updateAttribute(id, attribute, value);
            }
        } else {
            // Missing artifacts throw here, while remove of a missing id just notifies listeners.
            throw new Exception("Artifact does not exist: " + id);
        }
    }

    /*
     * Remove the Artifact with the given id from the DataModel. All
     * DataModelChangeListeners are notified of the removal.
     * 
     * @param id Unique id of the artifact
     */
    public void remove(String id) {
        // Listeners are notified even if the id was absent; offset entries that place this
        // artifact relative to an origin are dropped.
        super.remove(id);
        for (ArrayList<RelativePosition> relativePositions : relativePositionMap.values()) {
            synchronized(relativePositions){
                for (int i = relativePositions.size() - 1; i >= 0; i--) {
                    if (id.equals(relativePositions.get(i).id)) {
                        relativePositions.remove(i);
                    }
                }
            }
        }
        for (DataModelChangeListener listener : listeners) {
            listener.remove(id);
        }
    }

    public void removePrefix(String prefix){
        // Keys are collected first so remove does not change the map while it is being iterated.
        Vector<String> removable = new Vector();
        for(Map.Entry<String,Hashtable> me : entrySet()){
            String key = me.getKey();
            if(key.startsWith(prefix)){
                removable.add(key);
            }
        }
        for(String key: removable){
            remove(key);
        }
    }

    public void removeAttribute(String id, String attribute) throws Exception {
        Hashtable hashtable = get(id);
        if (hashtable != null) {
            hashtable.remove(attribute);
            for (DataModelChangeListener listener : listeners) {
                listener.removeAttribute(id, attribute);
            }
        } else {
            throw new Exception("Artifact does not exist: " + id);
        }
    }

    public void addDataModelChangeListener(DataModelChangeListener mcl) {
        listeners.add(mcl);
    }

    /**
     * Register a remote listener at the given address.
     * 
     * @param listenerAddress Address of the remote listener.
     */
    public void addDataModelChangeListener(TCPAddress listenerAddress) {
        RemoteDataModelChangeListener remoteListener = new RemoteDataModelChangeListener(listenerAddress);
        // Only this overload locks the list; the other add and the notification loops do not.
        synchronized(listeners){
            listeners.add(remoteListener);
        }
    }

    public ArrayList<DataModelChangeListener> getDataModelChangeListeners() {
        // Returns the live list, so caller changes affect notification.
        return listeners;
    }

    public boolean removeDataModelChangeListener(DataModelChangeListener mcl) {
        if (listeners.contains(mcl)) {
            listeners.remove(mcl);
            return true;
        } else {
            return false;
        }
    }

    public Point3d getPosition(String id) {
        Hashtable artifact = get(id);
        if (artifact == null) {
            return null;
        }
        Object position = artifact.get("position");
        if (position == null) {
            return null;
        }
        return (Point3d)position;
    }

    public Point2d getPosition2d(String id) {
        Hashtable artifact = get(id);
        if (artifact == null) {
            return null;
        }
        Object position = artifact.get("position2d");
        if (position == null) {
            return null;
        }
        return (Point2d)position;
    }

    //Distance is measured in 3D; artifacts without a position are skipped.
    public ArrayList<String> getIDsWithinRange(String myID, Double range) {
        ArrayList<String> idsInRange = new ArrayList();
        Point3d myPosition = getPosition(myID);
        if (myPosition == null) {
            return idsInRange;
        }
        for (String id : this.keySet()) {
            if (id.equals(myID)) {
                continue;
            }
            Hashtable artifact = get(id);
            Object position = artifact.get("position");
            if (position != null) {
                Point3d testPosition = (Point3d)position;
                if (myPosition.distance(testPosition) <= range) {
                    idsInRange.add(id);
                }
            }
        }
        return idsInRange;
    }

    public Object getAttribute(String id, String attribute) {
        Hashtable artifact = get(id);
        if (artifact == null) {
            return null;
        }
        Object position = artifact.get(attribute);
        return position;
    }

    //brute force method, shouldn't use without saving results.
    public ArrayList<String> getIDsContaining(String value) {
        ArrayList<String> matches = new ArrayList();
        for (String id: this.keySet()) {
            // An empty value matches every id.
            if (id.contains(value)) {
                matches.add(id);
            }
        }
        return matches;
    }

    public ArrayList<String> getIDsThatEndWith(String value) {
        ArrayList<String> matches = new ArrayList();
        for (String id: this.keySet()) {
            if (id.endsWith(value)) {
                matches.add(id);
            }
        }
        return matches;
    }

    public ArrayList<String> getIDsStartingWith(String value) {
        ArrayList<String> matches = new ArrayList();
        for (String id: this.keySet()) {
            if (id.startsWith(value)) {
                matches.add(id);
            }
        }
        return matches;
    }

    /**
     * Retrieve the identifiers of all the artifacts that have the given
     * attribute and, if desiredValue is not null, whose value equals it.
     * @return ArrayList of <code>String</code> containing all the matching
     * artifact identifiers.
     */
    public ArrayList<String> getIDsWithAttribute(String attribute, String desiredValue) {
        ArrayList<String> matches = new ArrayList<String>();
        for (String id : this.keySet()) {
            // Matches by equals, so a non-String value never equals desiredValue.
            Object value = getAttribute(id, attribute);
            if (value != null) {
                if (desiredValue == null) {
                    matches.add(id);
                } else if (desiredValue.equals(value)) {
                    matches.add(id);
                }
            }
        }
        return matches;
    }
}
