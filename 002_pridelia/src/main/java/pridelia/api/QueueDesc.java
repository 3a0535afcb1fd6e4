package pridelia.api;

import java.io.Serializable;

/**
  *
  * This class encapsulates the elements of a component's queue.
  * Note that this class is not usually used by the developer.
  */
public class QueueDesc implements Serializable {
	/**
	  * the string label used in the implementation
	  * level code.
	  */
	protected String m_value;
	/**
	  * the queue's type, as represented by the QueueType
	  * final constants.
	  */
	protected int m_type;
	/**
	  * the class that is expected to populate this queue
	  */
	protected Class m_class;

	/**
	  * The Pridelia engine will add a type registration
	  * for each class type that an operator must support.
	  * It is simply the registration of each object type.
	  */
	public static final String OBJECT_CLASS_PREFIX = "Type";

	/**
	  * Initializes the internal state for this queue description.
	  * @param   value the value of the queue
	  * @param   type the type of the queue, as represented
	  * by the QueueType final constants.
	  */
	public QueueDesc(String value, int type) {
		setValue(value);
		setType(type);
		// The object class stays null until the engine registers a type.
		setObjClass(null);
	}

	/**
	  * Used to set this object's name.
	  * @param   value this object's string value.
	  */
	public void setValue(String value)
	{
		m_value = value;
	}

	/**
	  * Returns this object's value
	  * @return this object's value
	  */
	public String getValue()
	{
		return m_value;
	}

	/**
	  * Sets this object's queue type.
	  * @param type this object's queue type, as represented
	  * by the QueueType final constants.
	  */
	public void setType(int type)
	{
		m_type = type;
	}

	/**
	  * Returns this object's queue type, as represented
	  * by the QueueType final constants.
	  */
	public int getType()
	{
		return m_type;
	}

	/**
	  * Sets this object's class.
	  * @param   c the class to record for this object.
	  */
	public void setObjClass(Class c)
	{
		m_class = c;
	}

	/**
	  * Returns this object's stored class.
	  * @return this object's stored class.
	  */
	public Class getObjClass()
	{
		return m_class;
	}

	/**
	  * Due to the circular nature of the descriptor interfaces,
	  * it's been advantageous for some objects to return arrays
	  * of Object, rather than arrays of the appropriate descriptor.
	  * This method casts that array appropriately.
	  * @param   arr the array to cast.
	  * @return  the cast array.
	  */
	public static QueueDesc[] castArray(Object[] arr)
	{
		// A null array stays null. A non-QueueDesc element throws ClassCastException.
		if (arr == null)
			return null;
		// The copy is a new array, so the caller's Object[] can change afterward without affecting
		// the result.
		QueueDesc[] r = new QueueDesc[arr.length];
		for (int i=0; i<arr.length; i++)
			r[i] = (QueueDesc)arr[i];
		return r;
	}
}
