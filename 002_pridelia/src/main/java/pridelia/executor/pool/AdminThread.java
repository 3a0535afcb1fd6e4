/*
 * Background thread, tied to a pool executor, that wakes once per configured period while it is
 * active. The constructor reads the period in milliseconds from the registry, falling back to
 * PConst.rdAdminPeriod. run then sleeps, logging at level 4, until shutdown clears the flag or the
 * sleep throws.
 */
package pridelia.executor.pool;

import pridelia.api.Registry;
import pridelia.api.PrideliaUtil;

public class AdminThread extends Thread
{
    // fields:
    protected PoolExecutor m_exe;
    protected boolean m_act;
    protected int m_period;

    // constructors:
    public AdminThread(PoolExecutor exe)
    {
        Registry reg = PSysUtil.getRegistry();
        int period = reg.getValueAsInt("/system/executor/pool/admin_period", PConst.rdAdminPeriod);
        setPeriod(period);
        setExecutor(exe);
        // A zero or negative period leaves the thread inactive, so run only logs and exits without
        // ever calling sleep.
        setActive(period > 0);
    }

    // methods:
    public PoolExecutor getExecutor()
    {
        return m_exe;
    }

    protected void setExecutor(PoolExecutor exe)
    {
        m_exe = exe;
    }

    protected synchronized void setActive(boolean active)
    {
        m_act = active;
    }

    protected synchronized boolean isActive()
    {
        return m_act;
    }

    protected void setPeriod(int per)
    {
        m_period = per;
    }

    protected int getPeriod()
    {
        return m_period;
    }

    public synchronized void shutdown()
    {
        setActive(false);
    }

    public void run()
    {
        setName("admin");

        if (isActive()) {
            if (PrideliaUtil.logLevelEq(4)) {
                PrideliaUtil.log(4,
                    "Starting.");
            }
            // The flag is checked only after each sleep, so after shutdown the thread can keep
            // running for up to one more period.
            while (isActive()) {
                try {
                    Thread.sleep(getPeriod());
                } catch (Exception e) {
                    PErr.println("Died while sleeping.");
                    return;
                }
                if (PrideliaUtil.logLevelEq(4)) {
                    PrideliaUtil.log(4,
                        "Awake.");
                }
            }
        }
        if (PrideliaUtil.logLevelEq(4)) {
            PrideliaUtil.log(4,
                "Exiting.");
        }
    }
}
