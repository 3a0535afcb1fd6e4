/*
 * Assigns each distinct wait or any variable of a graph node its own bit and builds two int masks
 * from those bits. The constructor numbers wait variables first, then any variables, through one
 * shared name-to-bit map, so a variable in both sets gets a single bit; getMaskForVar later reads
 * the same map.
 */
package pridelia.executor.pool;

import java.util.HashMap;

import pridelia.api.PrideliaException;

/**
 * This class represents a potential firing rule for a
 * workflow graph node, and tracks the context of its
 * associated bitfields and variable to bitfield mapping.
 */

public class FiringRuleDesc
{
  //
  // Instance Members
  protected HashMap m_vmap;
  protected int     m_wf;
  protected int     m_af;
  protected int     m_curBit;

  //
  // Constructor
  public FiringRuleDesc(GraphNode node) throws PrideliaException
  {
    HashMap vmap = new HashMap();

    // Bits are handed out from 0, and the map must be set before either makeBitfield call reads
    // it.
    setCurBit(0);
    setVarMap(vmap);
    setWaitBitfield(makeBitfield(node.getWaitParams()));
    setAnyBitfield(makeBitfield(node.getAnyParams()));
  }

  //
  // Instance Methods
  protected int makeBitfield(Param[] plist)
    throws PrideliaException
  {
    int bf = 0;

    if (plist != null)
    {
      for (int i=0; i<plist.length; i++)
      {
        String vname = ((VarParam)plist[i]).getName();
        Integer vbit = (Integer)getVarMap().get(vname);

        // A name already in the map reuses its bit; e.g. wait {a,b} then any {b,c} gives a=0, b=1,
        // c=2, a wait mask of 3 and an any mask of 6.
        if (vbit == null)
        {
          vbit = new Integer(incrCurBit());
          getVarMap().put(vname,vbit);
        }

        // Only bits 0 to 29 are accepted, so at most 30 distinct variables fit.
        if (vbit.intValue() >= 30)
        {
          throw new PrideliaException("Too many wait+any variables; cannot build masks.");
        }

        bf |= (1 << vbit.intValue());
      }
    }

    return(bf);
  }

  public int getWaitBitfield()
  {
    return(m_wf);
  }

  protected void setWaitBitfield(int wf)
  {
    m_wf = wf;
  }

  public int getAnyBitfield()
  {
    return(m_af);
  }

  protected void setAnyBitfield(int af)
  {
    m_af = af;
  }

  public HashMap getVarMap()
  {
    return(m_vmap);
  }

  protected void setVarMap(HashMap m)
  {
    m_vmap = m;
  }

  public int getMaskForVar(String vname)
  {
    // An unknown name yields -1, which has every bit set.
    int mask=(-1);

    Integer imask = (Integer)getVarMap().get(vname);
    if (imask != null)
    {
      mask = 1 << imask.intValue();
    }

    return(mask);
  }

  protected int getCurBit()
  {
    return(m_curBit);
  }

  protected void setCurBit(int bit)
  {
    m_curBit = bit;
  }

  protected int incrCurBit()
  {
    return(m_curBit++);
  }
}
