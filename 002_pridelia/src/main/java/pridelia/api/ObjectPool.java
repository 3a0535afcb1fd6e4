package pridelia.api;

import java.util.ArrayList;
import java.util.Arrays;

import pridelia.executor.pool.PCastUtil;
import pridelia.executor.pool.PConst;

/**
  * This class is used internally to create objects for
  * pools on-the-fly.  It is used for operators that will
  * need to proactively create objects.<br/>
  * This class should <i>not</i> be subclassed.
  */
public final class ObjectPool {
	////////////////////
	//
	// Protected Elements
	//
	////////////////////
    
	// the pool of Poolable objects currently being managed
	protected Poolable[] m_pool;
	// the class being managed currently by this object
	protected Class m_class;
	// the current spot in the pool
	protected int m_spot;
	// the original size of the buffer
	protected int m_origSize;
	// the factor by which the pool grows, relative to its original size
	protected static double m_gf;
	// whether or not we've had to initialize the growth factor
	protected static boolean m_gfInit = false;

	/**
	  * Holds the current Poolable arrays that are being
	  * added to the object pool as it grows.
	  */
	protected ArrayList _buf = new ArrayList();

	// the maximum pool size currently held by this object
	protected int m_max;

	////////////////////
	//
	// Public Methods
	//
	////////////////////

    	/**
	  * This constructor should not be used, except from
	  * this class.
    	  */
	private ObjectPool(Class poolClass, Poolable []pool) {
		m_class = poolClass;
		m_pool = pool;
		// A null array gives an original size of zero; growth still adds at least one object.
		m_origSize = (m_pool != null)
		    ? m_pool.length
			: 0;
		m_spot = 0;
		m_max = m_origSize;
    	}

	/**
	  * Creates an object pool for the specified class and 
	  * capacity.  Thus, given the parameters:<br/><br/>
	  * CLASS = pridelia.api.Queue<br/>
	  * COUNT = 50<br/><br/>
	  * ...this method will create 50 Queue objects, by
	  * calling the default class Queue() constructor.<br/>
	  * This is accomplished through the classloader's 
	  * Class.newInstance() method.
	  * @param   className the name of the class to create,
	  * represented in the usual way.
	  * @param   count the number of objects to create.
	  */
	public static ObjectPool createObjectPool(String className, int count) 
		throws AllocationException {

		// The growth factor is read once per JVM from the registry, defaulting to 0.5; this static
		// check is not synchronized.
		if (!m_gfInit)
		{
			m_gfInit = true;
			m_gf = 
			    PrideliaSystem
				.getRegistry()
				.getValueAsDouble
				    ( "/system/executor/pool/memory/growth_factor"
					, PConst.rdMemGrowthFactor);
	}

		Class c = null;

		Poolable [] p = null;

		try {
			c = Class.forName(className);
			p = createObjects(c, count, false);
	    	} catch (Exception e) {
			// The original cause is printed here because the AllocationException thrown next
			// carries only the class name.
			e.printStackTrace();
			throw new AllocationException
				( "Could not initialize object pool for ["
				+className
				+"]");
	    	}

		return new ObjectPool(c, p);
    	}

	/**
	  * Requests an element from the pool.  Note that this method
	  * assumes that a corresponding call to {@link #returnObj}
	  * will be made.
	  * @return the object requested.
	  */
	public synchronized Poolable borrowObj() 
		throws AllocationException {
		return getPooledObject(false);							
    	}

	/**
	  * Requests an element from the pool.  Note that this method
	  * assumes that a corresponding call to {@link #returnObj}
	  * will be made.
	  * @param fVerbose true if the logger should be used.
	  * @return the object requested.
	  */
	public synchronized Poolable borrowObj(boolean fVerbose) 
		throws AllocationException {
		return getPooledObject(fVerbose);							
    	}

	/**
	  * Returns the pooled object, and increases the pool size if
	  * necessary.
	  */
	protected synchronized Poolable getPooledObject(boolean fVerbose) 
		throws AllocationException {
		// Growth triggers one slot before the end, so the last element is handed out only after
		// the pool grows. Example: 10 objects with factor 0.5 grow to 15 when the ninth borrow
		// arrives.
		if (m_spot == m_pool.length-1) {
			Poolable [] newObjs = 
			    createObjects
				( m_class
				, Math.max(1, (int)(m_origSize * m_gf))
				, fVerbose);
			// _buf is a reused scratch list, so it must be cleared before the old and new objects
			// are concatenated.
			_buf.clear();
			_buf.addAll(Arrays.asList(m_pool));
			_buf.addAll(Arrays.asList(newObjs));
			m_pool = PCastUtil.castPoolableArray(_buf.toArray());
			m_max = m_pool.length;
		}
		return m_pool[m_spot++];
    	}

	/**
	  * Returns the given object to the pool.
	  * @param   o the object to return.
	  */
	public synchronized void returnObj(Poolable o) {
		// clear contents automatically, if possible; 
		// otherwise, both borrower and returner will have 
		// to be cognizant of this requirement
		o.clearContents(); 
		// A return with nothing borrowed is dropped after being cleared. Otherwise the returned
		// object takes the slot just below the cursor, which is not necessarily the object
		// originally borrowed from that slot.
		if (m_spot > 0) {
			m_pool[--m_spot] = o;
		}
    	}

	/**
	* Creates the requested number of objects of the
	* given class.
	* @param c the class to instantiate.
	* @param howMany the number of objects to instantiate.
	* @return an array of objects instantiated properly.
	*/
	protected static Poolable[]
		createObjects(Class c, int howMany, boolean fVerbose)
		throws AllocationException {
		if (fVerbose && PrideliaUtil.logLevelEq(4))
		{
			PrideliaUtil.log
				( 4
				, "Created ["
				+ howMany
				+ "] "
				+ c
				+" objects.");
	}

		Poolable[] p = new Poolable[howMany];
		for (int i=0; i<howMany; i++) {
			try {
				// Each class needs a public no-arg constructor and must implement Poolable; any
				// failure aborts the whole batch.
				p[i] = (Poolable)c.newInstance();
			} catch (Exception e) {
				throw new AllocationException
					( "Could not instantiate ["+c+"]" );
			}
		}

		return p;
	}
}
