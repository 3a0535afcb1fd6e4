package pridelia.executor.pool;

import java.util.ArrayList;

/**
 * This class holds a list of input method descriptions
 * for an operator.
 */

public class InputMethodDescList
{
  //
  // Instance Members
  protected ArrayList m_lst;

  //
  // Constructor
  public InputMethodDescList()
  {
    m_lst = new ArrayList();
  }

  //
  // Instance Methods
  protected ArrayList getList()
  {
    return(m_lst);
  }

  public void addDesc(InputMethodDesc imd)
  {
    getList().add(imd);
  }

  public InputMethodDesc[] toArray()
  {
    // Returns a new array on each call.
    return(InputMethodDesc.castArray(getList().toArray()));
  }

  public int size()
  {
    return(getList().size());
  }

  public InputMethodDesc get(int i)
  {
    return((InputMethodDesc)getList().get(i));
  }
}
