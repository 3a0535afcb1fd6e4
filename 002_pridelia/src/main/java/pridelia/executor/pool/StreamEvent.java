package pridelia.executor.pool;

import java.lang.reflect.Method;

import pridelia.api.Transaction;

/**
 * A unit of work for an operator manager: one arrival (data or EOS) on one input of an
 * operator, under one transaction. It names the method to invoke, the input's data and vararg
 * positions and the wait/any mask the arrival clears in the firing rule.
 */
public abstract class StreamEvent extends DispatchableEvent
{
    protected Transaction   m_tx;
    protected PoolOpManager m_mgr;
    protected Method        m_meth;
    protected int           m_argPos;
    protected int           m_varArgPos;
    protected int           m_waMask;

    /**
     * Sets every field at once. Subclasses call it from both initContents and clearContents, so a
     * cleared event holds nulls and zeros.
     */
    protected void initStreamEvent
        (Transaction tx, PoolOpManager mgr, Method meth,
         int argPos, int varArgPos, int waitAnyMask)
    {
        m_tx = tx;
        m_mgr = mgr;
        m_meth = meth;
        m_argPos = argPos;
        m_varArgPos = varArgPos;
        m_waMask = waitAnyMask;
    }

    public Transaction getTransaction()
    {
        return m_tx;
    }

    public PoolOpManager getPoolOpManager()
    {
        return m_mgr;
    }

    public Method getMethod()
    {
        return m_meth;
    }

    public int getDataArgPos()
    {
        return m_argPos;
    }

    public int getVarArgPos()
    {
        return m_varArgPos;
    }

    public int getWaitAnyMask()
    {
        return m_waMask;
    }

    protected String eventString(String kind)
    {
        // A cleared event has no manager, so the operator name is read only when one is set. The
        // string stays printable at any point in the pool cycle.
        return kind + "[tx=" + m_tx + ", op="
            + ((m_mgr != null) ? m_mgr.getOperatorName() : null)
            + ", method=" + PSysUtil.prettyMethodPrint(m_meth)
            + ", pos=" + m_argPos + "/" + m_varArgPos + "]";
    }
}
