package pridelia.api;

/**
  * Some objects are more easily shared when they are in
  * a pool.  Classes that implement this interface are
  * expected to clear their contents when this method is
  * invoked.  This method should <i>not</i> be explicitly
  * invoked by the operator developers.
  */
public interface Poolable
{
	/**
	  * This method should clear the contents of this
	  * object so that it can be borrowed again.
	  */
	public void clearContents();
}
