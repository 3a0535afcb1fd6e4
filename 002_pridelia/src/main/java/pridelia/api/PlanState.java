package pridelia.api;

import java.util.HashMap;

/**
  * This class is a simple container that can be used
  * by operators to share state in a query plan.  Note
  * that it is the developers responsibility to set and
  * get state from this object in a thread-safe manner.
  */
public class PlanState{
	// the hashtable mapping items to values.
	private HashMap m_map = new HashMap();

	/**
	  * Returns this object's hash map.
	  * @return this object's hash map.
	  */
	private HashMap getMap(){
		return m_map;
	}

	/**
	  * Inserts or replaces the given item into this
	  * object's map.
	  */
	public void putItem(Object item, Object value){
		// HashMap allows a null key and null values, so getItem returning null does not show
		// whether the item is present. No access is synchronized; callers must coordinate through
		// PlanStateManager.
		getMap().put(item,value);
	}

	/**
	  * Returns the value associated with the given object.
	  * @return the value associated with the given object.
	  */
	public Object getItem(Object item){
		return getMap().get(item);
	}

	/**
	  * Removes the given item from this object's map.
	  */
	public Object removeItem(Object item){
		return getMap().remove(item);
	}
}
