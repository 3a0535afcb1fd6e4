package pridelia.api;

import java.io.Serializable;

/**
  * This interface declares all the methods that are
  * allowable for Pridelia Registries.   
  */
public interface Registry extends Component, Runnable {

   /**
     * Adds a new entry to the central Pridelia registry.
     * @param key the path equivalent to use for the value
     * @param val the value to insert/update
     */
   public void setValue(String key, Serializable val);

	/**
	  * Gets the value associated with the specified
	  * key.  If it cannot be found, null will be
	  * returned.
	  * @param   key the key path to use when retrieving data from
	  * the registry.
	  * @return the value associated with the key
	  */
	public Serializable getValue(String key);

   /**
     * Gets the value associated with the specified
     * primary key.  If it cannot be found, the secondary key is
     * used.
     * @param   primaryKey the key path to use when retrieving data from                                                    
     * the registry.                                                                                                        
     * @param   secondaryKey the secondary key to use when checking for data
     * @return the value associated with the key
     */
   public Serializable getValue(String primaryKey, String secondaryKey);


	/**
	  * Looks up the specified value and returns it as a String object 
	  * value.  If this value does not exist, the given default value 
	  * is returned.
	  * @param keyPath the key path used to locate the data of interest 
	  * from the registry.
	  * @param defVal the String object value to return if the requested object 
	  * does not exist.
	  * @return the value associated with the path as a String value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public String getValueAsString(String keyPath, String defVal);

   /**
     * Looks up the specified value and returns it as a String object
     * value.  If this value does not exist, the secondary key is
     * used.  If that doesn't exist, the given default value
     * is returned.
     * @param primaryKeyPath the primary key path used to locate the data of interest
     * from the registry.
     * @param secondaryKeyPath the secondary key path used to locate the data of interest                                   
     * from the registry.
     * @param defVal the String object value to return if the requested object
     * does not exist.
     * @return the value associated with the path as a String value
     * if it exists; the given default value [defVal] if it does not exist.
     */
   public String getValueAsString(String primaryKeyPath, String secondaryKeyPath,
                                  String defVal);

	/**
	  * Looks up the specified integer value and returns it as an integral
	  * value.  If this value does not exist, the given <i>defVal</i>
	  * parameter is returned.  If the returned object is not parseable,
	  * the default value will be returned.
	  * @param keyPath the key path used to locate the data of interest 
	  * from the registry.
	  * @param defVal the default integral value to return if the requested 
	  * integral value does not exist or is unparseable.
	  * @return the value associated with the path as an integral value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public int getValueAsInt(String keyPath, int defVal);

	/**
	  * Looks up the specified integer value and returns it as an integral
	  * value.  If this value does not exist, the given secondary key 
	  * value is used, to the point where no more are available.  On 
	  * errors, the defVal parameter is returned.
	  * @param primaryKey the primary key path used to locate the data of 
	  * interest from the registry.
	  * @param secondaryKey the secondary key path used to locate the data 
	  * of interest from the registry.
	  * @param defVal the default integral value to return if the requested 
	  * integral value does not exist or is unparseable.
	  * @return the value associated with the path as an integral value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public int getValueAsInt(String primaryKey, String secondaryKey, int defVal);

	/**
	  * Looks up the specified long value and returns it as a long
	  * value.  If this value does not exist, the given <i>defVal</i>
	  * parameter is returned.  If the returned object is not parseable,
	  * the default value will be returned.
	  * @param keyPath the key path used to locate the data of interest 
	  * from the registry.
	  * @param defVal the default long value to return if the requested 
	  * long value does not exist or is unparseable.
	  * @return the value associated with the path as a long value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public long getValueAsLong(String keyPath, long defVal);

	/**
	  * Looks up the specified long value and returns it as a long
	  * value.  If this value does not exist, the given secondary key 
	  * value is used, to the point where no more are available.  On 
	  * errors, the defVal parameter is returned.
	  * @param primaryKey the primary key path used to locate the data of 
	  * interest from the registry.
	  * @param secondaryKey the secondary key path used to locate the data 
	  * of interest from the registry.
	  * @param defVal the default long value to return if the requested 
	  * long value does not exist or is unparseable.
	  * @return the value associated with the path as an long value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public long getValueAsLong(String primaryKey, String secondaryKey, 
        long defVal);

	/**
	  * Looks up the specified double value and returns it as an double
	  * value.  If this value does not exist, the given <i>defVal</i>
	  * parameter is returned.  If the returned object is not parseable,
	  * the default value will be returned.
	  * @param keyPath the key path used to locate the data of interest 
	  * from the registry.
	  * @param defVal the default double value to return if the requested 
	  * double value does not exist or is unparseable.
	  * @return the value associated with the path as an double value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public double getValueAsDouble(String keyPath, double defVal);

	/**
	  * Looks up the specified double value and returns it as an double
	  * value.  If this value does not exist, the given secondary key 
	  * value is used, to the point where no more are available.  On 
	  * errors, the defVal parameter is returned.
	  * @param primaryKey the primary key path used to locate the data of 
	  * interest from the registry.
	  * @param secondaryKey the secondary key path used to locate the data 
	  * of interest from the registry.
	  * @param defVal the default double value to return if the requested 
	  * double value does not exist or is unparseable.
	  * @return the value associated with the path as an double value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public double getValueAsDouble(String primaryKey, String secondaryKey, 
        double defVal);

	/**
	  * Looks up the specified boolean value and returns it as a boolean
	  * value.  If this value does not exist, the given <i>defVal</i>
	  * parameter is returned.
	  * @param keyPath the key path used to locate the data of interest 
	  * from the registry.
	  * @param defVal the default bool value to return if the requested 
	  * bool value does not exist.
	  * @return the value associated with the path as an bool value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public boolean getValueAsBoolean(String keyPath, boolean defVal);

	/**
	  * Looks up the specified boolean value and returns it as a boolean
	  * value.  If this value does not exist, the given secondary key 
	  * value is used, to the point where no more are available.  On 
	  * errors, the defVal parameter is returned.
	  * @param primaryKey the primary key path used to locate the data of 
	  * interest from the registry.
	  * @param secondaryKey the secondary key path used to locate the data 
	  * of interest from the registry.
	  * @param defVal the default boolean value to return if the requested 
	  * boolean value does not exist or is unparseable.
	  * @return the value associated with the path as an boolean value 
	  * if it exists; the given default value [defVal] if it does not exist.
	  */
	public boolean getValueAsBoolean(String primaryKey, String secondaryKey, 
        boolean defVal);

}
