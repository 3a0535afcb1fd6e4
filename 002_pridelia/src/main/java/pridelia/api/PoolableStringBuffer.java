package pridelia.api;

/**
  * This class can be used by operators that need a StringBuffer
  * that can be shared among threads.  When done, this class
  * should be returned to an object pool so that it can be used
  * again.
  */
public class PoolableStringBuffer implements Poolable{
	// the encapsulated string buffer
	public StringBuffer m_sb;

	/**
	  * Constructor that instantiates the StringBuffer
	  * for this object.
	  */
	public PoolableStringBuffer(){
		m_sb = new StringBuffer();
	}

	/**
	  * Returns the encapsulated string buffer.
	  * @return the encapsulated string buffer.
	  */
	public StringBuffer getBuffer(){
		return m_sb;
	}

	/**
	  * Clears the contents of the underlying StringBuffer
	  * so that it can be reused again.
	  */
	public void clearContents(){
		// The buffer keeps its capacity; only the length returns to zero.
		m_sb.delete(0,m_sb.length());
	}
}
