package pridelia.executor.pool;

/**
	Utilities for pools and streaming engine

**/
public class PRelUtil
{
	// members
	protected static int m_relCount = 0;
	protected static int m_attrCount = 0;

	// methods
	private PRelUtil() {}

	/**
		Generate a unique id for a relation name
	**/
	public static String createUniqueRelationName()
	{
		// Names are "relation0", "relation1" and so on; the static counter is not synchronized.
		return("relation"+(m_relCount++));
	}

	/**
		Generate unique id for an attribute name
	**/
	public static String createUniqueAttrName()
	{
		// Names are "attr0", "attr1" and so on, from a separate counter.
		return("attr"+(m_attrCount++));
	}
}
