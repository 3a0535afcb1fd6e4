/*
 * Collects exceptions per transaction, keyed by String.valueOf(tx). Transactions with equal string
 * forms therefore share one list, and a null transaction uses the key "null".
 */
package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.PrideliaException;
import pridelia.api.PrideliaExceptionList;
import pridelia.api.Transaction;

public class ExceptionMap
{
    protected HashMap m_map;

    public ExceptionMap()
    {
        m_map = new HashMap();
    }

    public void addException(Transaction tx, PrideliaException te)
    {
        PrideliaExceptionList tel = 
            (PrideliaExceptionList)m_map.get(String.valueOf(tx));

        if (tel == null) {
            tel = new PrideliaExceptionList();
            m_map.put(String.valueOf(tx), tel);
        }
        tel.add(te);
    }

    public PrideliaExceptionList getExceptionList(Transaction tx)
    {
        // Returns null for a transaction with no recorded exceptions.
        return (PrideliaExceptionList)m_map.get(String.valueOf(tx));
    }
}
