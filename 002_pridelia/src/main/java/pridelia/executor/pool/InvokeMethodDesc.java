/*
 * Ties one input queue descriptor to its reflected data method and end-of-stream method, as built
 * by InvokeDesc. The setters are protected, so only the package and subclasses can change a
 * descriptor after construction.
 */
package pridelia.executor.pool;

import java.lang.reflect.Method;

import pridelia.api.QueueDesc;

public class InvokeMethodDesc
{
  protected QueueDesc m_qDesc;
  protected Method m_dMeth;
  protected Method m_eMeth;

  public InvokeMethodDesc(QueueDesc desc, Method dMeth, Method eMeth)
  {
    setQueueDesc(desc);
    setDataMethod(dMeth);
    setEosMethod(eMeth);
  }

  public QueueDesc getQueueDesc()
  {
    return m_qDesc;
  }

  protected void setQueueDesc(QueueDesc desc)
  {
    m_qDesc = desc;
  }

  public Method getDataMethod()
  {
    return m_dMeth;
  }

  protected void setDataMethod(Method m)
  {
    m_dMeth = m;
  }

  public Method getEosMethod()
  {
    return m_eMeth;
  }

  protected void setEosMethod(Method m)
  {
    m_eMeth = m;
  }

}
