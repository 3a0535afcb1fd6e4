/*
 * Holds one workflow node's six parameter lists (input, output, wait, any, enable, error) plus its
 * name, instance number and assign flag. Lists built from an operator descriptor are converted
 * recursively into VarargParam, VarParam and ValParam objects and tagged with their type during
 * init. The in, wait and any lists count as consumed and the out, enable and error lists as
 * produced; producerOf, consumerOf and the link methods follow that split. Variable params are
 * collected, renamed or linked by walking the lists and descending into vararg params.
 */
package pridelia.executor.pool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.ValueDesc;
import pridelia.api.VariableDesc;

/**
 * This class represents a workflow graph node.
 */

public class GraphNode implements Serializable
{
  //
  // Instance Members
  protected OperatorDesc m_desc;
  protected String       m_name;
  /**
   * Appended to the name by getInstanceName.
   */
  protected int          m_iNum;
  /**
   * Any of these lists may be null, since desc2Param turns an empty descriptor list into null, and
   * the walkers in this class check for null before looping.
   */
  protected Param[]      m_inParams;
  protected Param[]      m_outParams;
  protected Param[]      m_waitParams;
  protected Param[]      m_anyParams;
  protected Param[]      m_enableParams;
  protected Param[]      m_errorParams;
  protected boolean      m_assign;

  //
  // Constructor
  public GraphNode(String       name,
                   OperatorDesc opDesc 
                  )
  {
    // Only the parameter lists are taken from opDesc; m_desc stays null until setOperatorDesc is
    // called.
    init( name,
          desc2Param(opDesc.getInput()),
          desc2Param(opDesc.getOutput()),
          desc2Param(opDesc.getWaitSet()),
          desc2Param(opDesc.getAnySet()),
          desc2Param(opDesc.getEnable()),
          desc2Param(opDesc.getError())
        );
  }

  /**
   * The arrays are stored as given, not copied.
   */
  public GraphNode(String    name,
                   Param[]   inParams,
                   Param[]   outParams,
                   Param[]   waitParams,
                   Param[]   anyParams,
                   Param[]   enableParams,
                   Param[]   errorParams
                  )
  {
    init(name,
         inParams,
         outParams,
         waitParams,
         anyParams,
         enableParams,
         errorParams
        );
  }

  /**
   * Shared by both constructors: resets the instance number to 0 and the assign flag to false, and
   * tags each list with its ParamType before storing it.
   */
  private void init(String    name,
                    Param[]   inParams,
                    Param[]   outParams,
                    Param[]   waitParams,
                    Param[]   anyParams,
                    Param[]   enableParams,
                    Param[]   errorParams
                   )
  {
    setName(name);
    setInstanceNumber(0);
    setAssignNode(false);
    ParamUtil.setType(inParams,ParamType.IN_TYPE);
    setInParams(inParams);
    ParamUtil.setType(outParams,ParamType.OUT_TYPE);
    setOutParams(outParams);
    ParamUtil.setType(waitParams,ParamType.WAIT_TYPE);
    setWaitParams(waitParams);
    ParamUtil.setType(anyParams,ParamType.ANY_TYPE);
    setAnyParams(anyParams);
    ParamUtil.setType(enableParams,ParamType.ENABLE_TYPE);
    setEnableParams(enableParams);
    ParamUtil.setType(errorParams,ParamType.ERROR_TYPE);
    setErrorParams(errorParams);
  }

  //
  // Instance Methods
  public OperatorDesc getOperatorDesc()
  {
    return(m_desc);
  }

  public void setOperatorDesc(OperatorDesc desc)
  {
    m_desc = desc;
  }

  public String getName()
  {
    return(m_name);
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getInstanceName()
  {
    // Plain concatenation, e.g. name "sort" with instance 2 gives "sort2".
    return(m_name+m_iNum);
  }

  public int getInstanceNumber()
  {
    return(m_iNum);
  }

  public void setInstanceNumber(int iNum)
  {
    m_iNum = iNum;
  }

  public boolean isAssignNode()
  {
    return(m_assign);
  }

  public void setAssignNode(boolean flag)
  {
    m_assign=flag;
  }

  public Param[] getInParams()
  {
    return(m_inParams);
  }

  public Param[] getOutParams()
  {
    return(m_outParams);
  }

  public Param[] getWaitParams()
  {
    return(m_waitParams);
  }

  public Param[] getAnyParams()
  {
    return(m_anyParams);
  }

  public Param[] getEnableParams()
  {
    return(m_enableParams);
  }

  public Param[] getErrorParams()
  {
    return(m_errorParams);
  }

  public void setInParams(Param[] pList)
  {
    m_inParams = pList;
  }

  public void setOutParams(Param[] pList)
  {
    m_outParams = pList;
  }

  public void setWaitParams(Param[] pList)
  {
    m_waitParams = pList;
  }

  public void setAnyParams(Param[] pList)
  {
    m_anyParams = pList;
  }

  public void setEnableParams(Param[] pList)
  {
    m_enableParams = pList;
  }

  public void setErrorParams(Param[] pList)
  {
    m_errorParams = pList;
  }

  /**
   * Flattens one list into its VarParam entries in order, recursing into vararg params; ValParam
   * and other entries are dropped. A null list gives an empty ArrayList.
   */
  protected ArrayList getAllVarParams(Param[] pList)
  {
    ArrayList vlist = new ArrayList();

    if (pList != null)
    {
      for (int i=0; i<pList.length; i++)
      {
        if (pList[i] instanceof VarargParam)
        {
          vlist.addAll(getAllVarParams(((VarargParam)pList[i]).getVarArgs()));
        }
        else if (pList[i] instanceof VarParam)
        {
          vlist.add((VarParam)pList[i]);
        }
      }
    }

    return(vlist);
  }

  /**
   * Collects from all six lists in the order in, out, wait, any, enable, error; a name used in
   * several places appears once per use.
   */
  public VarParam[] getAllVarParams()
  {
    ArrayList vlist = new ArrayList();

    vlist.addAll(getAllVarParams(getInParams()));
    vlist.addAll(getAllVarParams(getOutParams()));
    vlist.addAll(getAllVarParams(getWaitParams()));
    vlist.addAll(getAllVarParams(getAnyParams()));
    vlist.addAll(getAllVarParams(getEnableParams()));
    vlist.addAll(getAllVarParams(getErrorParams()));

    // Returns null rather than an empty array when no list holds a variable.
    return((vlist.size() > 0) ? PCastUtil.castVarParamArray(vlist.toArray()) : null);
  }

  /**
   * Consumed side: the input, wait and any lists, the same three that linkToProducers walks.
   */
  public Param[] getAllConsumedParams()
  {
    return(Param.combine( new Param[][] { getInParams(),
                                          getWaitParams(),
                                          getAnyParams()
                                        }
                        )
          );
  }

  /**
   * Produced side: the output, enable and error lists, the same three that linkToConsumers walks.
   */
  public Param[] getAllProducedParams()
  {
    return(Param.combine( new Param[][] { getOutParams(),
                                          getEnableParams(),
                                          getErrorParams()
                                        }
                        )
          );
  }

  /**
   * Renames in place by mutating the VarParam objects, so every holder of those objects sees the
   * new name; only exact, case-sensitive matches change.
   */
  public void renameVarParam( Param  param,
                              String oldName,
                              String newName
                            )
  {
    if (param instanceof VarargParam)
    {
      Param[] pList = ((VarargParam)param).getVarArgs();

      if (pList != null)
      {
        for (int i=0; i<pList.length; i++)
        {
          renameVarParam(pList[i],oldName,newName);
        }
      }
    }
    else if (param instanceof VarParam)
    {
      VarParam vp = (VarParam)param;

      if (vp.getName().equals(oldName))
      {
        vp.setName(newName);
      }
    }
  }

  public void renameVarParams( Param[] pList,
                               String  oldName,
                               String  newName
                             )
  {
    if (pList != null)
    {
      for (int i=0; i<pList.length; i++)
      {
        renameVarParam(pList[i],oldName,newName);
      }
    }
  }

  /**
   * Applies the rename across all six lists, including params nested inside varargs.
   */
  public void renameParam( String oldName,
                           String newName
                         )
  {
    renameVarParams(getInParams(),oldName,newName);
    renameVarParams(getOutParams(),oldName,newName);
    renameVarParams(getWaitParams(),oldName,newName);
    renameVarParams(getAnyParams(),oldName,newName);
    renameVarParams(getEnableParams(),oldName,newName);
    renameVarParams(getErrorParams(),oldName,newName);
  }

  /**
   * Converts one descriptor: a vararg descriptor becomes a VarargParam of converted children, a
   * VariableDesc a VarParam with its name, a ValueDesc a ValParam holding its value's toString
   * text, and any other descriptor null.
   */
  protected static Param desc2Param(ParameterDesc desc)
  {
    Param param = null;

    // The vararg check comes first, so a vararg descriptor is wrapped whatever its concrete class.
    if (desc.isVarArg())
    {
      ParameterDesc[] pdList = desc.getVarArgs();

      Param[] pList = new Param[pdList.length];

      for (int i=0; i<pList.length; i++)
      {
        pList[i] = desc2Param(pdList[i]);
      }

      return(new VarargParam(pList));
    }

    if ( desc instanceof VariableDesc )
    {
      VariableDesc varDesc = (VariableDesc)desc;

      param = new VarParam(varDesc.getName());
    }
    else if ( desc instanceof ValueDesc )
    {
      ValueDesc valDesc = (ValueDesc)desc;

      param = new ValParam(valDesc.getValue().toString());
    }

    return(param);
  }

  /**
   * Null and empty descriptor arrays both map to null, so an operator with no parameters of a kind
   * leaves that list null.
   */
  protected static Param[] desc2Param(ParameterDesc[] descList)
  {
    Param[] params = null;

    if ((descList != null) && (descList.length != 0))
    {
      params = new Param[descList.length];

      for (int i=0; i<descList.length; i++)
      {
        params[i]=desc2Param(descList[i]);
      }
    }

    return(params);
  }

  /**
   * True when vname occurs in the output, enable or error list, judged by ParamUtil.findInstances
   * returning non-null.
   */
  public boolean producerOf(String vname)
  {
    return((ParamUtil.findInstances(vname,getOutParams()) != null) ||
           (ParamUtil.findInstances(vname,getEnableParams()) != null) ||
           (ParamUtil.findInstances(vname,getErrorParams()) != null));
  }

  /**
   * For each variable in pList, recursing into varargs, replaces its consumption links with every
   * node that nodeMap lists under the variable's name; nodeMap maps names to ArrayLists of
   * GraphNodes. Nothing happens unless both nl and pList are non-null.
   */
  public void linkToProducers(Param[]    pList,
                              ArrayList  nl,
                              HashMap    nodeMap
                             )
  {
    if ((nl != null) && (pList != null))
    {
      for (int i=0; i<pList.length; i++)
      {
        if (pList[i] instanceof VarargParam)
        {
          linkToProducers(((VarargParam)pList[i]).getVarArgs(),nl,nodeMap);
        }
        else if (pList[i] instanceof VarParam)
        {
          VarParam vp = (VarParam)pList[i];

          // Clearing first makes relinking replace earlier links instead of adding duplicates.
          vp.clearConsumptions();

          // A name absent from nodeMap leaves the variable with no links.
          ArrayList nodeList = (ArrayList)nodeMap.get(vp.getName());

          if (nodeList != null)
          {
            for (int j=0; j<nodeList.size(); j++)
            {
              GraphNode node = (GraphNode)nodeList.get(j);
  
              vp.addConsumedBy(node);
            }
          }
        }
      }
    }
  }

  /**
   * Only the input list counts here; consumerOf adds the wait and any lists.
   */
  public boolean dataConsumerOf(String vname)
  {
    return((ParamUtil.findInstances(vname,getInParams()) != null));
  }

  public boolean consumerOf(String vname)
  {
    return( dataConsumerOf(vname) ||
            (ParamUtil.findInstances(vname,getWaitParams()) != null) ||
            (ParamUtil.findInstances(vname,getAnyParams()) != null));
  }

  /**
   * Mirror of linkToProducers for the produced side: each variable's production links are cleared
   * and rebuilt from the nodes nodeMap lists under its name.
   */
  public void linkToConsumers(Param[]    pList,
                              ArrayList  nl,
                              HashMap    nodeMap
                             )
  {
    if ((nl != null) && (pList != null))
    {
      for (int i=0; i<pList.length; i++)
      {
        if (pList[i] instanceof VarargParam)
        {
          linkToConsumers(((VarargParam)pList[i]).getVarArgs(),nl,nodeMap);
        }
        else if (pList[i] instanceof VarParam)
        {
          VarParam vp = (VarParam)pList[i];

          vp.clearProductions();

          ArrayList nodeList = (ArrayList)nodeMap.get(vp.getName());

          if (nodeList != null)
          {
            for (int j=0; j<nodeList.size(); j++)
            {
              GraphNode node = (GraphNode)nodeList.get(j);
  
              vp.addProducedTo(node);
            }
          }
        }
      }
    }
  }

  /**
   * Links the variables this node consumes.
   */
  public void linkToProducers(ArrayList  nl,
                              HashMap    nodeMap
                             )
  {
    linkToProducers(getInParams(),nl,nodeMap);
    linkToProducers(getWaitParams(),nl,nodeMap);
    linkToProducers(getAnyParams(),nl,nodeMap);
  }

  /**
   * Links the variables this node produces.
   */
  public void linkToConsumers(ArrayList  nl,
                              HashMap    nodeMap
                             )
  {
    linkToConsumers(getOutParams(),nl,nodeMap);
    linkToConsumers(getEnableParams(),nl,nodeMap);
    linkToConsumers(getErrorParams(),nl,nodeMap);
  }

  /**
   * Builds one line: the title, then the params separated by commas, e.g. title "  INPUT:" with x
   * and y gives "  INPUT: x, y" plus a newline; a null list prints " -" instead.
   */
  public String prettyPrintParams( String   title,
                                   Param[]  pList,
                                   boolean  datapath
                                 )
  {
    String s = "";
    s+=title;

    if (pList != null)
    {
      for (int i=0; i<pList.length; i++)
      {
        // The first param is preceded by a space, later ones by a comma and a space.
        String line = (i == 0) ? " " : ", ";

        s+=line + pList[i].toString();
      }

      s+="\n";
    }
    else
    {
      s+=" -\n";
    }

    return(s);
  }

  /**
   * A header line with the instance name, then one line per list; every title is padded to eight
   * characters so the params line up.
   */
  public String prettyPrint()
  {
    String s = "";
    s+="NODE ["+getInstanceName()+"]\n";

    s+=prettyPrintParams("  INPUT:",getInParams(),true);
    s+=prettyPrintParams(" OUTPUT:",getOutParams(),false);
    s+=prettyPrintParams("   WAIT:",getWaitParams(),true);
    s+=prettyPrintParams("    ANY:",getAnyParams(),true);
    s+=prettyPrintParams(" ENABLE:",getEnableParams(),false);
    s+=prettyPrintParams("  ERROR:",getErrorParams(),false);

    return(s);
  }
}
