/*
 * Keeps one PlanOutputQueue per output variable name, all created in the constructor and later
 * fetched by name or all together.
 */
package pridelia.executor.pool;

import java.util.Collection;
import java.util.HashMap;

public class PlanOutputQueueMap
{
   protected HashMap m_map;

   public PlanOutputQueueMap( String [] outVars )
   {
      HashMap map = new HashMap();

      // A null name array leaves the map empty; a repeated name keeps only the queue made last.
      if ( outVars != null )
      {
         for ( int i = 0; i < outVars.length; i++ )
         {
            map.put( outVars[i], new PlanOutputQueue() );
         }
      }

      setMap( map );
   }

   protected HashMap getMap()
   {
      return m_map;
   }

   protected void setMap( HashMap m )
   {
      m_map = m;
   }

   public PlanOutputQueue[] getAllQueues()
   {
      Collection c = null;
      PlanOutputQueue [] pq = null;

      c = m_map.values();

      // An empty map yields null, not an empty array, so callers must check for null.
      if ( c == null || c.size() <= 0 )
      {
         return null;
      }

      pq = PCastUtil.castPlanOutputQueueArray( c.toArray() );
      return pq;
   }

   public PlanOutputQueue get( String varName )
   {
      // An unknown name returns null.
      return ( PlanOutputQueue ) getMap().get( varName );
   }
}
