package pridelia.api;

import java.io.Serializable;

/**
  * This class is used to represent a generic queue.<br/>
  * It is synchronized to the point that multiple readers and
  * writers can access the queue simultaneously.  As a result,
  * it can be invoked from multi-access operators.<br/>
  * Note that there are three possible ways this object will
  * be used:<br/>
  * In the first case, they total number of elements in the
  * queue at any point in time will not exceed the queue size,
  * and the queue exists only as a buffer.<br/>
  * In the second case, the user of this object wants to be sure
  * that there is at most only the current reference in the queue
  * and clear any others.
  * In the third case, they total number of elements in the
  * queue is guaranteed to be extant if the initial buffer size
  * specified is large enough.  This guarantee is often required
  * for broadcast operators.<br/>
  * clearBuffer() can be used to reclaim resources after the transaction
  * has ended.<br/>  
  * The class as defined does not support a correct implementation
  * of case 3; the location of all references in the queue must be
  * guaranteed before the queue's objects can be set to NULL.
  */
public class Queue implements Serializable {
	/**
	  * the buffer containing the queue's objects
	  */
	protected Object [] m_buf;
	/**
	  * the current maximum size of the queue
	  */
	protected int m_max;
	/**
	  * the current number of items held by the queue
	  */
	protected int m_size;
	/**
	  * the increment by which the queue is extended if necessary
	  */
	protected int m_incr;
	/**
	  * the current reader's spot in the queue
	  */
	public int m_rSpot;
	/**
	  * the current writer's spot in the queue
	  */
	public int m_wSpot;
	/**
	  * number of simultaneously blocked readers
	  */
	protected int m_rBlocked;
	/**
	  * number of simultaneously blocked writers
	  */
	protected int m_wBlocked;
	/**
	  * is TRUE if this object does not grow in size;
	  * FALSE otherwise.
	  */
	protected boolean m_blocking;

	/**
	  * This method is the same as <code>Queue(100)</code>.
	  */
	public Queue() {
		init(100);
	}

	/**
	  * Initializes the queue with the specified size.
	  * @param   size the size to use for the queue.
	  */
	public Queue(int size) {
		init(size);
	}

	/**
	  * Initializes the queue to be of the specified size.
	  * @param   size the size to use for the queue.
	  */
	public void init(int size) {
		m_buf = new Object[size];
		m_max = size;
		m_incr = size;
		m_size = 0;
		m_rSpot = 0;
		m_wSpot = 0;
		m_rBlocked = 0;
		m_wBlocked = 0;
		m_blocking = false;
	}

	/**
	  * Returns the current size of this queue.
	  * @return the current size of this queue.
	  */
	public synchronized int getSize() {
		return m_size;
	}

	/**
	  * Returns the current location of this queue's
	  * read position.
	  * @return the current read position.
	  */
	public synchronized int getCurrentReadPos() {
		return m_rSpot;
	}

	/**
	  * Returns a reference to internal buffer used by this queue.
	  * Note that this buffer can be NULL and can change.
	  * @return the internal buffer used by this queue.
	  */
	public synchronized Object[] getBuffer() {
		return m_buf;
	}

	/**
	  * Clears the buffer used internally.  This method should be invoked
	  * if this queue will not be used again.
	  */
	public synchronized void clearBuffer() {
		m_buf = null;
	}

	/**
	  * Returns true if any threads are waiting on this queue.
	  * This is generally useful for deciding whether to notify.
	  * @return true if any threads are waiting on this queue.
	  */
	public synchronized boolean anyBlocked() {
		return m_wBlocked + m_rBlocked > 0;
	}

	/**
	  * Puts a given object into the queue.  Note that
	  * if the size of the queue goes over the initial specified
	  * size on creation, it will automatically resize.
	  * @param item the object to queue.
	  */
	public synchronized void putObject(Object item) {
		if (m_size == m_max || (m_size > 0 && m_wSpot == m_rSpot))
		{
			if (! m_blocking)
			{
				// A full ring is unrolled starting at the write spot, which equals the read spot
				// when the buffer is full, so the oldest item lands at index 0. Example: max 4
				// with the write spot at 2 copies indices 2, 3, 0, 1.
				Object[] buf = new Object[m_max + m_incr];
				int j = 0;
				for (int i=m_wSpot; i<m_max; i++)
					buf[j++] = m_buf[i];
				for (int i=0; i<m_wSpot; i++)
					buf[j++] = m_buf[i];
				m_rSpot = 0;
				m_wSpot = j;
				m_buf = buf;
				m_max = m_max + m_incr;
			}
			else
			{
				m_wBlocked++;
				// A blocking writer waits until a slot is free.
				while (m_size >= m_max || (m_size > 0 && m_wSpot == m_rSpot)) {
					try {
						wait();                   
					}
					catch (Exception e) {
					}
				}
				m_wBlocked--;
			}
		}
		m_buf[m_wSpot] = item;
		// Modulo arithmetic wraps the write index around the ring.
		m_wSpot = (m_wSpot + 1) % m_max;
		m_size++;
		// Readers and writers wait on the same monitor, so all of them are woken.
		if (anyBlocked())
			notifyAll();
	}
   
	/**
	  * Gets an object from the queue.  If one isn't available, 
	  * this method will block
	  * @return the object in the queue.
	  */
	public synchronized Object getObject() {      
		if (! hasObject()) {
			m_rBlocked++;
			do {
				try {
					wait();
				} catch (Exception e) {
					System.err.println("Died while waiting in Queue.getObject()");
					e.printStackTrace();
				}
			} while (! hasObject());
			m_rBlocked--;
		}
		Object o = null;
		// Slots nulled by clear(int) are skipped.
		while (m_buf[m_rSpot] == null)
			m_rSpot = (m_rSpot + 1) % m_max;
		o = m_buf[m_rSpot];
		// The slot is nulled so the queue no longer references the item after it is taken.
		m_buf[m_rSpot] = null;
		m_rSpot = (m_rSpot + 1) % m_max;
		m_size--;
		if (anyBlocked())
			notifyAll();
		return(o);
	}
   
	/**
	  * Gets an object from the queue.  If one isn't available, 
	  * this method returns null instead of blocking.
	  * @return the object in the queue, or null.
	  */
	public synchronized Object getObjectOrNull() {      
		Object o = null;
		if (hasObject())
			o = getObject();
		return(o);
	}
   
	/**
	  * Peeks at an object from the queue.  If one isn't available, 
	  * this method will block.
	  * @return the object in the queue.
	  */
	public synchronized Object peekObject() {      
		if (! hasObject()) {
			m_rBlocked++;
			do {
				try {
					wait();
				} catch (Exception e) {
					System.err.println("Died while waiting in Queue.peekObject()");
					e.printStackTrace();
				}
			} while (! hasObject());
			m_rBlocked--;
		}
		int rSpot = m_rSpot;
		// The scan skips slots nulled by clear(int), which leaves holes without moving the read
		// spot.
		while (m_buf[rSpot] == null) {
			rSpot = (rSpot + 1) % m_max;
		}
		if (anyBlocked()) {
			notify();
		}
		return m_buf[rSpot];
	}

	/**
	  * Returns TRUE if the queue is not empty.
	  * @return TRUE if the queue is not empty.
	  */
	public synchronized boolean hasObject() {
		return m_size > 0;
	}

	/**
	  * Removes the object at the specified index
	  * from the buffer.
	  * @param index the index of the object to remove.
	  */
	public synchronized void clear(int index){
		// Index is a raw buffer position; an empty slot is left as it is.
		if(index < 0 || index >= m_max || m_buf[index] == null) return;
		m_buf[index] = null;
		--m_size;
	}
}
