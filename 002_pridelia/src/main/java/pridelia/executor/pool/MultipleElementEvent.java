/*
 * Carries an ordered list of StreamEvents as one dispatchable event. The constructor's size only
 * sets the list's initial capacity, not a limit.
 */
package pridelia.executor.pool;

import java.util.ArrayList;

public class MultipleElementEvent
        extends DispatchableEvent
{
  protected java.util.ArrayList m_lst;

  public MultipleElementEvent(int size)
  {
    m_lst = new ArrayList(size);
  }

  public void addEvent(StreamEvent se)
  {
    m_lst.add(se);
  }

  public StreamEvent get(int idx)
  {
    return (StreamEvent) m_lst.get(idx);
  }

  public int size()
  {
    return m_lst.size();
  }

  public String toString()
  {
    return "MultipleElementEvent";
  }

}
