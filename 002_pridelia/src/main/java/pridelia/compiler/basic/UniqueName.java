package pridelia.compiler.basic;

import java.util.Hashtable;

/**
 * Hands out names of the form base plus a per-base counter, e.g. "_anon_0", "_anon_1".
 */
class UniqueName
{
    public final static String DEFAULT_BASE = "_anon_";

    /**
     * Shared across all callers and never cleared, so suffixes keep rising for the life of the
     * process.
     */
    protected static Hashtable m_nextSuffix = new Hashtable();

    public static String get()
    {
        return UniqueName.getWithBase(DEFAULT_BASE);
    }

    public static String getWithBase(String base)
    {
        String ret = null;
        IntCont icont = (IntCont)m_nextSuffix.get(base);

        try {
            // A null counter throws here on first use of a base; the catch below relies on that.
            synchronized (icont) {
                ret = base + icont.value;
                icont.value++;
            }
        } catch (NullPointerException e) {
            // first use of this base: register a counter and retry
            synchronized (m_nextSuffix) {
                if (m_nextSuffix.get(base) == null) {
                    icont = new IntCont();
                    m_nextSuffix.put(base, icont);
                }
                // Two threads can both reach here for a new base; only the first registers a
                // counter, so the suffixes keep rising.
                ret = getWithBase(base);
            }
        }

        return ret;
    }
}
