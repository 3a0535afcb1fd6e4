/*
 * Holds a name and a value; outside the package and subclasses, both can only be read after
 * construction.
 */
package pridelia.executor.pool;

public class NVElem
{
  protected String m_name;
  protected Object m_value;

  public NVElem(String n, Object v)
  {
    setName(n);
    setValue(v);
  }

  public String getName()
  {
    return m_name;
  }

  protected void setName(String name)
  {
    m_name = name;
  }

  public Object getValue()
  {
    return m_value;
  }

  protected void setValue(Object v)
  {
    m_value = v;
  }

}
