/*
 * Ties a loaded plan to its input and output adapter sets. Both sets are built in the constructor
 * from the same operator manager set and get a reference back to this object.
 */
package pridelia.executor.pool;

import pridelia.api.AdapterSet;
import pridelia.api.InputAdapterSet;
import pridelia.api.LoadedPlan;
import pridelia.api.OutputAdapterSet;

public class PoolAdapterSet implements AdapterSet
{
   protected PoolLoadedPlan     m_lp;
   protected PoolInputAdapterSet m_ias;
   protected PoolOutputAdapterSet m_oas;

   public PoolAdapterSet( PoolLoadedPlan lp, PoolOpManagerSet mgrs )
   {
      // The plan is stored first. The adapter sets keep this object and later ask it for the
      // loaded plan, for example to build input variable keys.
      setLoadedPlan( lp );
      setInputAdapterSet( new PoolInputAdapterSet( this, mgrs ) );
      setOutputAdapterSet( new PoolOutputAdapterSet( this, mgrs ) );
   }

   /**
    * Returns the PoolLoadedPlan passed to the constructor, typed as the API interface.
    */
   public LoadedPlan getLoadedPlan()
   {
      return m_lp;
   }

   protected void setLoadedPlan( PoolLoadedPlan lp )
   {
      m_lp = lp;
   }

   public InputAdapterSet getInputAdapterSet()
   {
      return m_ias;
   }

   protected void setInputAdapterSet( PoolInputAdapterSet ias )
   {
      m_ias = ias;
   }

   public OutputAdapterSet getOutputAdapterSet()
   {
      return m_oas;
   }

   protected void setOutputAdapterSet( PoolOutputAdapterSet oas )
   {
      m_oas = oas;
   }
}
