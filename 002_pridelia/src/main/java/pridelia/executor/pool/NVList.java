/*
 * Keeps NVElem pairs in insertion order. getList exposes the backing list itself, so changes made
 * through it show up in this object.
 */
package pridelia.executor.pool;

import java.util.ArrayList;

public class NVList
{
  protected java.util.ArrayList m_list;

  public NVList()
  {
    setList(new ArrayList());
  }

  public ArrayList getList()
  {
    return m_list;
  }

  protected void setList(ArrayList list)
  {
    m_list = list;
  }

  public void add(NVElem nve)
  {
    getList().add(nve);
  }

  public NVElem get(int idx)
  {
    return (NVElem) getList().get(idx);
  }

}
