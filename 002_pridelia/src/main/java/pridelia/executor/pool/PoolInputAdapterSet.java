/*
 * Builds one PoolInputAdapter per plan input variable and streams client relations into them.
 * buildMap takes the input variable names from the dataflow graph and gives each adapter the
 * routing entries for its variable. marshalInputData then finds each relation's adapter by a key
 * made from the plan and relation names, pushes every tuple into it, and closes the stream with an
 * end-of-stream token.
 */
package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.AdapterSet;
import pridelia.api.AllocationException;
import pridelia.api.InputAdapter;
import pridelia.api.InputAdapterSet;
import pridelia.api.InvalidInputDataException;
import pridelia.api.LoadedPlan;
import pridelia.api.Relation;
import pridelia.api.RelationList;
import pridelia.api.PrideliaException;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class PoolInputAdapterSet implements InputAdapterSet
{
   protected AdapterSet m_as;
   /**
    * Stays null when the graph has no input variables.
    */
   protected HashMap    m_imap; // input adapters by variable name

   public PoolInputAdapterSet( PoolAdapterSet as, PoolOpManagerSet pos )
   {
      setAdapterSet( as );
      buildMap( pos );
   }

   protected void buildMap( PoolOpManagerSet pos )
   {
      RoutingMap rtMap = pos.getRoutingMap();
      String [] varNames = pos.getDataflowGraph().getInVars();

      // With no input variables the map is never set, and getInputAdapters returns null.
      if ( varNames == null )
      {
         return;
      }

      HashMap imap = new HashMap();

      for ( int i = 0; i < varNames.length; i++ )
      {
         imap.put( varNames[i],
                   new PoolInputAdapter( varNames[i], rtMap.getEntryListForVar( varNames[i] ) ) );
      }

      setMap( imap );
   }

   public AdapterSet getAdapterSet()
   {
      return m_as;
   }

   protected void setAdapterSet( AdapterSet as )
   {
      m_as = as;
   }

   protected HashMap getMap()
   {
      return m_imap;
   }

   protected void setMap( HashMap hm )
   {
      m_imap = hm;
   }

   public InputAdapter getInputAdapter( String varName )
   {
      return ( InputAdapter ) getMap().get( varName );
   }

   public InputAdapter []  getInputAdapters()
   {
      // A plan with no inputs has no map, and no adapters.
      return ( getMap() == null ) ? null : PoolInputAdapter.castArray(
                   getMap().values().toArray() );
   }

   public void marshalInputData( Transaction tx, RelationList relvars ) throws InvalidInputDataException,
         PrideliaException
   {
      LoadedPlan lp = null;
      Object [] arg = null;
      String inVarId = null;
      InputAdapter ia = null;

      for ( int i = 0; i < relvars.size(); i++ )
      {
         Relation rel = relvars.getRelation( i );
         lp = getAdapterSet().getLoadedPlan();

         // For plan "p" and relation "r" the key is "p_r", so the graph's input variable names
         // must follow this form to match.
         inVarId = lp.getPlanName() + "_" + rel.getName();

         getInputAdapter( inVarId );

         try
         {
            ia = getInputAdapter( inVarId );
         }

         catch ( Exception x )
         {
            String msg = null;
            msg = "Cannot find matching input adapter for [" + inVarId + "]";
            throw new InvalidInputDataException( msg );
         }

         // A name missing from the map comes back as null rather than an exception, and this check
         // reports it.
         if ( ia == null )
         {
            throw new InvalidInputDataException(
                  "Cannot find matching input adapter for [" + inVarId + "]" );
         }

         arg = rel.getTupleSet().toArray();

         try
         {
            // Tuples go in the order of the tuple set's array, and the end-of-stream token is sent
            // only after all of them. Relations are handled in turn, so if a later one fails, the
            // earlier ones have already been sent and closed.
            for ( int j = 0; j < arg.length; j++ )
            {
               ia.putObject( tx, ( Tuple ) arg[j] );
            }

            ia.putEOS( tx );
         }

         catch ( AllocationException x )
         {
            String msg = "Could not allocate resources.";
            throw new PrideliaException( msg );
         }
      }

      return;
   }
}
