package pridelia.executor.pool;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.PlanDesc;
import pridelia.api.PrideliaException;
import pridelia.api.PrideliaUtil;
import pridelia.api.VariableDesc;

public class DataflowGraph implements Serializable
{
  /* Description of the plan that created this graph. */
  protected PlanDesc m_pDesc;

  protected PlanDesc[] m_subplanDescs;

  /* Name of the plan that created this graph. */
  protected String m_pName;

  /* Name of the plan, before renaming it to be unique.  If this is not
     necessary, this should be the same name as in the planDesc. */
  protected String m_origPlanName;

  /* Input variables. */
  protected String[] m_inVars;

  /* Output variables.  Note: these are renamed to avoid ambiguities.*/
  protected String[] m_outVars;

  /** Nodes of the graph .*/
  protected ArrayList m_nodes;

  /* Assign node to shunt constants to variables for the plan. */
  protected GraphNode m_assignNode;

  protected int m_clvl;

  /* Maps names of parameters to GraphNodes that produce the parameterName */
  protected HashMap m_producerMap;

  /* Map names of parameters to GraphNodes that consume parameterName */
  protected HashMap m_consumerMap;

  private static int m_varNameSeq = 0;
  private static int m_originIdSeq = 0;

  private static HashMap m_opInstanceMap = new HashMap();
  private static HashMap m_planInstanceMap = new HashMap();

  public DataflowGraph( PlanDesc planDesc )  throws PrideliaException
  {
    init( planDesc, null, 0 );
  }

  public DataflowGraph( PlanDesc planDesc, PlanDesc[] subplanDescs ) 
    throws PrideliaException
  {
    setSubplanDescs( subplanDescs );
    init( planDesc, null, 0 );        
  }

  private DataflowGraph( PlanDesc planDesc, Stack callStack, int callLvl ) 
    throws PrideliaException
  {
    init( planDesc, callStack, callLvl );
  }

  private DataflowGraph( String planName, Stack callStack, int callLvl, 
                         PlanDesc[] subplanDescs ) 
    throws PrideliaException
  {
    PlanDesc pDesc = null;
    // Supplied subplan descriptions are tried first by exact name, and the first match wins; only
    // if none matches is the plan loaded by name.
    if( subplanDescs != null )
    {
      for( int i=0; pDesc == null && i < subplanDescs.length; i++ )
      {
        if( subplanDescs[ i ].getName().equals( planName ) )
        {
          pDesc = subplanDescs[ i ];
        }
      }
    }
    if( pDesc == null )
    {
      pDesc = PSysUtil.loadSubplan( planName );
    }
    init( pDesc, callStack, callLvl );
  }

  private void init( PlanDesc planDesc, Stack callStack, int callLvl ) 
    throws PrideliaException
  {
    setPlanDesc( planDesc );    
    setCallLevel( callLvl );
    if( callStack == null )
    {
      callStack = new Stack();
    }
    // The graph is on the stack before its subplans are built, which is what lets findPlanInStack
    // detect recursion back into it.
    callStack.add( this );
    buildGraphNodes( callStack );    

    logGraphCompleted();
  }

  private void logGraphCompleted()
  {
    PrideliaUtil.log( 4, 
                     "Created dataflow graph for plan [" +
                     getPlanName() + "]: [" + 
                     PSysUtil.prettyArrSz( getCastedGraphNodes() ) + 
                     "] operators, [" + 
                     PSysUtil.prettyArrSz( getInVars() ) + 
                     "] inputs, [" + 
                     PSysUtil.prettyArrSz( getOutVars() ) + 
                     "] outputs." );    
  }

  protected void setSubplanDescs( PlanDesc[] planDescs )
  {
    m_subplanDescs = planDescs;
  }

  protected PlanDesc[] getSubplanDescs()
  {
    return m_subplanDescs;
  }

  /* Return map of parameter names to Nodes representing the 
     operators which produce the parameters.  MUST BE CALLED AFTER
     mergeSubplans(). */
  public HashMap getProducerMap()
  {
    return m_producerMap;
  }

  /* Return map of parameter names to Nodes representing the 
     operators which consume the parameters.  MUST BE CALLED AFTER
     mergeSubplans(). */
  public HashMap getConsumerMap()
  {
    return m_consumerMap;
  }

  protected void setCallLevel( int callLvl )
  {
    m_clvl = callLvl;
  }

  protected int getCallLevel()
  {
    return m_clvl;
  }

  protected void setGraphNodes( ArrayList nodes )
  {
    m_nodes = nodes;
  }

  protected ArrayList getGraphNodes()
  {
    return m_nodes;
  }

  public void addNode( GraphNode node )
  {
    m_nodes.add( node );
  }

  public boolean removeNode( GraphNode node )
  {
    return m_nodes.remove( node );
  }

  protected GraphNode[] getCastedGraphNodes()
  {
    return PCastUtil.castGraphNodeArray( getGraphNodes().toArray() );
  }

  protected GraphNode getAssignNode()
  {
    return m_assignNode;
  }

  protected void setAssignNode( GraphNode node )
  {
    m_assignNode = node;
  }

  public static String extractPlanName( String fullPlanName )
  {
    String shortPlanName = null;

    /* Try stripping the path. */
    shortPlanName = new File( fullPlanName ).getName();

    /* Try trimming the extension, if it exists. */
    StringTokenizer st2 = new StringTokenizer( shortPlanName, "." );
    shortPlanName = st2.nextToken();

    return shortPlanName;
  }

  protected void setPlanDesc( PlanDesc planDesc ) throws PrideliaException
  {
    m_pDesc = planDesc;
    if( m_pDesc != null )
    {
      String origPlanName = extractPlanName( planDesc.getName() );
      Integer curPlanInstance = ( Integer )
        m_planInstanceMap.get( origPlanName );
      int value = 0;
      if( curPlanInstance != null )
      {
        value = curPlanInstance.intValue();          
      }
      // The counter starts at 1 for the first instance of a name; the map is static, so counts
      // never reset while the class is loaded.
      curPlanInstance = new Integer( value+1 );
      m_planInstanceMap.put( origPlanName, curPlanInstance );
        
      m_origPlanName = origPlanName;
      // Instance numbers are kept per short plan name across every graph in the process, so two
      // loads of plan "tree" become "tree_i1" and "tree_i2" and their prefixed variables cannot
      // collide.
      m_pName = origPlanName + "_" + "i" + curPlanInstance.toString();
      setInVars( planDesc.getInput() );
      setOutVars( planDesc.getOutput() );
    }
  }

  protected String getPlanName()
  {
    return m_pName;
  }

  protected String getOriginalPlanName()
  {
    return m_origPlanName;
  }

  protected PlanDesc getPlanDesc()
  {
    return m_pDesc;
  }

  protected VariableDesc validatePlanIOParam( ParameterDesc param ) 
    throws PrideliaException
  {
    /* Check that each parameter/variable actually is a variable. */
    if( !( param instanceof VariableDesc ) )
    {
      throw new PrideliaException( "Plan paramater [" + param + 
                                  "] is not a variable." );
    }

    /* Check that each parameter/variable is a stream. */
    VariableDesc vd = ( VariableDesc )param;
    String pType = vd.getType().getName();
    if( !pType.equals( "stream" ) )
    {
      throw new PrideliaException( "Plan paramater [" + vd.getName() +
                                  "] is of unsupported type [" + 
                                  pType + "]" );
    }      
    
    /* Check that each parameter/variable is not a vararg type. */
    if( vd.isVarArg() )
    {
      throw new PrideliaException( "Plan paramater [" + vd.getName() +
                                  "] is a vararg type." );
    }

    return vd;
  }

  public VarParam[] getAllVarParams()
  {
    // Null only when the graph has no node list; otherwise params of all nodes are collected in
    // node order.
    VarParam[] params = null;
    GraphNode[] nodes = getCastedGraphNodes();
    if( nodes != null )
    {
      ArrayList al = new ArrayList();
      for( int i=0; i < nodes.length; i++ )
      {
        VarParam[] nodeParams = nodes[ i ].getAllVarParams();
        if( nodeParams != null )
        {
          for( int j=0; j < nodeParams.length; j++ )
          {
            al.add( nodeParams[ j ] );
          }
        }
      }
      params = PCastUtil.castVarParamArray( al.toArray() );
    }
    return params;
  }

  /** Return the list of names of variables the plan takes as input */
  public String[] getInVars()
  {
    return m_inVars;
  }

  /** 
   * Set the list of names of variables the plan takes as input. 
   * MUST BE CALLED AFTER ANY PARAMETER RENAMES TO AVOID COLLISIONS 
   */
  public void setInVars( ParameterDesc[] inParams ) throws PrideliaException
  {
    if( inParams != null )
    {
      m_inVars = new String[ inParams.length ];
      for( int i=0; i < m_inVars.length; i++ )
      {
        /* Check basic parameter requirements. */
        VariableDesc vd = validatePlanIOParam( inParams[ i ] );
        /* Insert the variable's name. */
        m_inVars[ i ] = vd.getName();
      }
    }
    else
    {
      m_inVars = null;
    }
  }

  /** Return the list of names of variables the plan produces as output */
  public String[] getOutVars()
  {
    return m_outVars;
  }

  public boolean isOutVar( VarParam param )
  {
    String[] outVars = getOutVars();
    boolean isOutVar = false;
    if( outVars != null )
    {
      for( int i=0; i < outVars.length; i++ )
      {
        if( param.getName().equals( outVars[ i ] ) )
        {
          isOutVar = true;
          break;
        }
      }
    }
    return isOutVar;
  }

  /* MUST BE CALLED AFTER ANY PARAMETER RENAMES TO AVOID COLLISIONS */
  public void setOutVars( ParameterDesc[] outParams ) throws PrideliaException
  {
    if( outParams != null )
    {
      m_outVars = new String[ outParams.length ];
      for( int i=0; i < m_outVars.length; i++ )
      {
        /* Check basic parameter requirements. */
        VariableDesc vd = validatePlanIOParam( outParams[ i ] );
        /* Insert the variable's name. */
        m_outVars[ i ] = vd.getName();
      }
    }
    else
    {
      m_outVars = null;
    }
  }

  public ArrayList getDataConsumersOf( String outVar )
  {
    ArrayList dataConsumers = null;
    GraphNode[] nodes = getCastedGraphNodes();
    if( nodes != null )
    {
      dataConsumers = new ArrayList();
      /* Find all operators that use the given data. */
      for( int i=0; i < nodes.length; i++ )
      {
        if( nodes[ i ].dataConsumerOf( outVar ) )
        {
          dataConsumers.add( nodes[ i ] );
        }
      }

      // An empty result is returned as null, never as an empty list.
      if( dataConsumers.size() < 1 )
      {
        dataConsumers = null;
      }
    }
    return dataConsumers;
  }

  public ArrayList getDataConsumersOf( VarParam param )
  {
    return getDataConsumersOf( param.getName() );
  }

  /* Returns all nodes that consume the given variable, even if
     that variable is only for synchronization. */
  public ArrayList getConsumersOf( String varName )
  {
    // Returns null until the consumer map is built, and for names with no consumer.
    return ( ArrayList )m_consumerMap.get( varName );
  }

  public ArrayList getConsumersOf( VarParam param )
  {
    return getConsumersOf( param.getName() );
  }

  /**
   * The counter is static, but synchronized on the instance, so calls on different graphs are not
   * serialized against each other.
   */
  public synchronized String makeUniqueVarName()
  {
    m_varNameSeq++;
    return "_var" + m_varNameSeq;
  }

  /* Give unique sequence id to the origin of a subplan. */
  private synchronized int makeUniqueOriginId()
  {
    m_originIdSeq++;
    return m_originIdSeq;
  }

  /**
   * Returns the new count for opName: the first call for a name gives 1, the next 2.
   */
  private synchronized int makeUniqueOpInstance( String opName )
  {
    int value = 0;
    Integer curOpInstance = ( Integer )
      m_opInstanceMap.get( opName );
    if( curOpInstance != null )
    {
      value = curOpInstance.intValue();          
    }
    curOpInstance = new Integer( value+1 );
    m_opInstanceMap.put( opName, curOpInstance );
    return value+1;
  }

  /* Rename all instances of a parameter. */
  public void renameParam( String oldName, String newName )
  {
    GraphNode[] nodes = getCastedGraphNodes();
    if( nodes != null )
    {
      for( int i=0; i < nodes.length; i++ )
      {
        nodes[ i ].renameParam( oldName, newName );
      }
    }
  }

  /* Function to handle the renaming of variables so that the variables
     which are expected to be the subplan's input variables are
     used by the calling operator/plan. */
  public void renameSubplanInParams( GraphNode node ) throws PrideliaException
  {
    String[] oldNames = getInVars();
    Param[] inParams = node.getInParams();

    // Counts must match exactly and both must be null or both present; parameters are paired by
    // position.
    if( ( ( oldNames == null ) && ( inParams != null ) ) ||
        ( ( oldNames != null ) && ( inParams == null ) ) ||
        ( ( oldNames != null ) && ( oldNames.length != inParams.length ) ) )
    {
      throw new PrideliaException( "Subplan operator/subplan in parameter mismatch: " + 
                                  "operator inputs = " + 
                                  ( ( inParams == null ) ? "0" : 
                                    "" + inParams.length ) + ", " + 
                                  "subplan inputs = " + 
                                  ( ( oldNames == null ) ? "0" : 
                                    "" + oldNames.length ) );
    }

    if( oldNames != null )
    {
      for( int i=0; i < oldNames.length; i++ )
      {
        if( !( inParams[ i ] instanceof VarParam ) )
        {
          throw new PrideliaException( "Subplan operator param [" + 
                                      inParams[ i ] + "] is " + 
                                      "unexpectedly not a VarParam." );
        }
        /* The new name is given by the operator. */
        VarParam vp = ( VarParam )inParams[ i ];
        String newName = vp.getName();
        renameParam( oldNames[ i ], newName );
        // The stored in-var name is updated too, so later lookups by input name find the renamed
        // variable.
        oldNames[ i ] = newName;
      }
    }
  }

  /* Function to handle the renaming of variables so that the variables
     which are expected to be the subplan's output variables are
     used by the calling operator/plan. */
  public void renameSubplanOutParams( GraphNode node ) throws PrideliaException
  {
    String[] oldNames = getOutVars();
    Param[] outParams = node.getOutParams();

    // Same positional pairing rule as for inputs.
    if( ( ( oldNames == null ) && ( outParams != null ) ) ||
        ( ( oldNames != null ) && ( outParams == null ) ) ||
        ( ( oldNames != null ) && ( oldNames.length != outParams.length ) ) )
    {
      throw new PrideliaException( "Subplan operator/subplan out parameter mismatch: " + 
                                  "operator outputs = " + 
                                  ( ( outParams == null ) ? "0" : 
                                    "" + outParams.length ) + ", " + 
                                  "subplan outputs = " + 
                                  ( ( oldNames == null ) ? "0" : 
                                    "" + oldNames.length ) );
    }

    if( oldNames != null )
    {
      for( int i=0; i < oldNames.length; i++ )
      {
        if( !( outParams[ i ] instanceof VarParam ) )
        {
          throw new PrideliaException( "Subplan operator param [" + 
                                      outParams[ i ] + "] is " + 
                                      "unexpectedly not a VarParam." );
        }
        /* The new name is given by the operator. */
        VarParam vp = ( VarParam )outParams[ i ];
        String newName = vp.getName();
        renameParam( oldNames[ i ], newName );
        oldNames[ i ] = newName;
      }
    }
  }

  /* Insert IN/A parameters as the variables produced by the subplan
     to represent dependencies.  The subplan uses an assign node 
     to start its processing, so no other variables need to be supplied 
     here. */
  protected void alterAssignForSubplan( GraphNode node, 
                                        String[] subplanVarNames )
  {
    node.setWaitParams( null );
    Param[] params = null;
    if( subplanVarNames != null )
    {
      params = new Param[ subplanVarNames.length ];
      
      for( int i=0; i < subplanVarNames.length; i++ )
      {
        params[ i ] = new VarParam( subplanVarNames[ i ] );
      }
    }
    node.setAnyParams( params );
  }

  /* Subplans used like this must not have any wait/any/enable/error
     parameters */
  protected boolean isValidSubplanOp( GraphNode node )
  {
    // Inlining has no place for wait, any, enable or error params on the calling node, so any of
    // them rejects the subplan use.
    return ( ( node.getWaitParams() == null ) &&
             ( node.getEnableParams() == null ) &&
             ( node.getAnyParams() == null ) &&
             ( node.getErrorParams() == null ) );
  }

  protected void mergeSubplan( GraphNode opNode, DataflowGraph graph )
    throws PrideliaException
  {
    /* Check that assumption that this is a valid subplan use is ok. */
    if( !isValidSubplanOp( opNode ) )
    {
      throw new PrideliaException( "Operator referring to subplan [" + 
                                  opNode.getName() + "] is not valid." );
    }

    /* Rename the variable names so that input/outputs align 
       correctly  in each plan. */
    graph.renameSubplanInParams( opNode );
    graph.renameSubplanOutParams( opNode );

    /* Merge the subgraph in place of the subplan operator. */
    ArrayList subplanOps = graph.getGraphNodes();
    if( subplanOps == null )
    {
      throw new PrideliaException( "Subplan graph for [" + opNode.getName() + 
                                  "] does not contain any nodes." );
    }
    ArrayList mainPlanOps = getGraphNodes();
    // The subplan's nodes are added and the calling operator node is removed, so the call is
    // replaced in place by its body.
    mainPlanOps.addAll( subplanOps );
    mainPlanOps.remove( opNode );

    /* Modify any wait parameters so that an operator's dependencies
       are honored. */
    GraphNode subAssign = graph.getAssignNode();
    if( subAssign != null )
    {
      // The subplan's assign node loses its wait params and instead waits on any of the subplan
      // inputs, so constants are not assigned before the caller supplies data.
      alterAssignForSubplan( subAssign, graph.getInVars() );
    }
  }

  /* A recursive subplan call must also have at least one input and
     one output. */
  protected boolean isValidRecursiveSubplanOp( GraphNode node )
  {
    // Recursive calls also need inputs and outputs, since the copy nodes are built from them.
    return ( isValidSubplanOp( node ) && 
             ( node.getInParams() != null ) && 
             ( node.getOutParams() != null ) );
  }

  /**
   * Adds one assignment to the assign node, creating the node when absent; both names are pushed
   * as values and only the left name is emitted as an output variable.
   */
  protected void addAssignNodePair( String lhsParamName,
                                    String rhsParamName )
    throws PrideliaException
  {
    GraphNode assignNode = getAssignNode();
    Param[] inParams;
    Param[] outParams;
    if( assignNode == null )
    {
      /* Create the assign node. */
      inParams = new Param[ 1 ];
      inParams[ 0 ] = new VarargParam();
      outParams = new Param[ 1 ];
      outParams[ 0 ] = new VarargParam();
      assignNode = new GraphNode( "_assign", 
                                  inParams, 
                                  outParams, 
                                  null,
                                  null, /* Anys will be set later. */
                                  null, /* Enables will be set later. */
                                  null );
      assignNode.setInstanceNumber( makeUniqueOpInstance( "_assign" ) );
      assignNode.setAssignNode( true );
      setAssignNode( assignNode );
    }
    else
    {
      inParams = assignNode.getInParams();
      outParams = assignNode.getOutParams();
    }

    /* Check assign node's vararg assignments. */
    VarargParam lhsParams = null;
    VarargParam rhsParams = null;
    if( ( inParams != null ) && 
        ( inParams.length == 1 ) &&
        ( inParams[ 0 ] instanceof VarargParam ) )
    {
      lhsParams = ( VarargParam )inParams[  0 ];
    }
    else if( inParams != null )  
    {
      throw new PrideliaException( "Unexpected input parameters to assign node [" +
                                  inParams + "]" );
    }
    if( ( outParams != null ) && 
        ( outParams.length == 1 ) &&
        ( outParams[ 0 ] instanceof VarargParam ) )
    {
      rhsParams = ( VarargParam )outParams[  0 ];
    }
    else if( outParams != null ) 
    {
      throw new PrideliaException( "Unexpected output parameters to assign node [" + 
                                  outParams + "]" );
    }
    // When the node has no in or out params, new vararg containers are installed.
    if( ( lhsParams == null ) && ( rhsParams == null ) )
    {
      lhsParams = new VarargParam();
      assignNode.setInParams( new Param[] { lhsParams } );

      rhsParams = new VarargParam();
      assignNode.setOutParams( new Param[] { rhsParams } );
    }

    /* Add the in parameters. */ 
    lhsParams.addParam( new ValParam( lhsParamName ) );
    lhsParams.addParam( new ValParam( rhsParamName ) );
    
    /* Add the out/synchronization parameters. */
    rhsParams.addParam( new VarParam( lhsParamName ) );    
  }

  /* Set up assign statements (dummy operators) to send input variables
     from the subplan operator into vars specified in the subplan. */
  protected ArrayList makeInRecurNode( GraphNode opNode, 
                                       DataflowGraph subPlanGraph,
                                       int originId ) throws PrideliaException
  {
    ArrayList assignNodes = new ArrayList();

    GraphNode assignNode = null;

    /* Add an _inrecur node for each IN parameter of the operator. */
    Param[] inParams = opNode.getInParams();
    // One "_inrecur" copy node per operator input, copying the caller's variable into the
    // subplan's input at the same position; originId is passed but not used here.
    for( int i=0; i < inParams.length; i++ )
    {
      /* Throw exception for now when a non-variable input is given. */
      if( !( inParams[ i ] instanceof VarParam ) )
      {
        throw new PrideliaException( "Cannot yet handle vararg inputs " +
                                    "to a recursive subplan." );
      }
      VarParam vp = ( VarParam )inParams[ i ];
      VarParam inVp = new VarParam( vp.getName() );
      Param[] outParam = new Param[ 1 ];
      // The target is the recursive plan graph's input name at position i, so argument order must
      // match the plan's declared inputs.
      outParam[ 0 ] = new VarParam( subPlanGraph.getInVars()[ i ] );

      assignNode = new GraphNode( "_inrecur", new Param[] { inVp }, 
                                  outParam, null, null, null, null );
      assignNode.setInstanceNumber( makeUniqueOpInstance( "_inrecur" ) );
      assignNodes.add( assignNode );
    }
    return assignNodes;
  }

  /* Return all GraphNodes creating the given parameter. */
  protected ArrayList getProducersManually( String paramName )
  {
    ArrayList nodes = new ArrayList();
    GraphNode[] gNodes = getCastedGraphNodes();
    if( gNodes != null )
    {
      /* Find all operators that produce the given data. */
      for( int i=0; i < gNodes.length; i++ )
      {
        if( gNodes[ i ].producerOf( paramName ) )
        {
          nodes.add( gNodes[ i ] );
        }
      }      
    }
    return nodes;
  }

  /* Return all GraphNodes consuming the given parameter, or null if none
     does (the consumer map is not built yet while subplans merge). */
  protected ArrayList getConsumersManually( String paramName )
  {
    ArrayList nodes = new ArrayList();
    GraphNode[] gNodes = getCastedGraphNodes();
    for( int i=0; ( gNodes != null ) && ( i < gNodes.length ); i++ )
    {
      if( gNodes[ i ].consumerOf( paramName ) )
      {
        nodes.add( gNodes[ i ] );
      }
    }
    return ( nodes.size() > 0 ) ? nodes : null;
  }

  /* Add assign statements to copy output values from recursive subplan 
     to the calling operators out params. */
  protected ArrayList makeOutRecurNodes( GraphNode opNode,
                                         DataflowGraph subPlanGraph, 
                                         int originId ) 
    throws PrideliaException
  {
    // Output names and their producers come from subPlanGraph, the plan being recursed into.
    String[] subPlanOutVars = subPlanGraph.getOutVars();
    Param[] opOutVars = opNode.getOutParams();

    ArrayList outRecurNodes = new ArrayList();
    GraphNode assignNode = null;
    for( int i=0; i < subPlanOutVars.length; i++ )
    {
      ArrayList uses = subPlanGraph.getProducersManually( subPlanOutVars[ i ] );
      if( uses.size() == 0 )
      {
        throw new PrideliaException( "Could not find any producers of [" + 
                                    subPlanOutVars[ i ] + "]" );
      }
      VarParam inVp;

      /* Use a new temp variable to make subsequent reads non-blocking 
         for subplan variables mapped to multiple operators in the calling plan. */
      String tempVarName = makeUniqueVarName();
      inVp = new VarParam( tempVarName );

      Param[] outParam;

      // Outputs are paired with the operator's out params by position; vararg outputs throw.
      if( opOutVars[ i ] instanceof VarParam )
      {      
        VarParam vp = ( VarParam )opOutVars[ i ];

        /* Check that subplan outputs are not used by the calling plan
           to keep the new copy operator from blocking. */
        ArrayList userPlanOps = getConsumersManually( vp.getName() );
        if( userPlanOps != null )
        {
          /* Copy it out twice so the special case of a subplan output linked
             to a main plan output works. */
          outParam = new Param[ 2 ];
          outParam[ 0 ] = new VarParam( vp.getName() );          
          outParam[ 1 ] = new VarParam( subPlanOutVars[ i ] );
          assignNode = new GraphNode( "_outrecur", 
                                      new Param[] { inVp },
                                      outParam,
                                      null, null, null, null );
          assignNode.setInstanceNumber( makeUniqueOpInstance( "_outrecur" ) );                      
          outRecurNodes.add( assignNode );
        }
        // When the caller's variable is a plan output, a second copy node writes the temp and the
        // original output name instead.
        if( isOutVar( vp ) )
        {
          /* Do the same again except the copy should be into the
             actual output variable and not the the "user" variable. */
          outParam = new Param[ 2 ];
          outParam[ 0 ] = new VarParam( tempVarName );          
          outParam[ 1 ] = new VarParam( subPlanOutVars[ i ] );
          assignNode = new GraphNode( "_outrecur", 
                                      new Param[] { inVp },
                                      outParam,
                                      null, null, null, null );
          assignNode.setInstanceNumber( makeUniqueOpInstance( "_outrecur" ) );                      
          outRecurNodes.add( assignNode );          
        }
      }
      else 
      {
        throw new PrideliaException( "Recursive subplans cannot yet have vararg outputs" );
      }

      /* Switch out the old variable in the producers. */
      for( int j=0; j < uses.size(); j++ )
      {
        GraphNode prod = ( GraphNode )uses.get( j );
        prod.renameParam( subPlanOutVars[ i ], tempVarName );
      }
    }

    return outRecurNodes;
  }

  /* Replace an operator calling a recursive subplan with nodes that copy
     its inputs into the subplan and the subplan's outputs back out. */
  protected void mergeRecursiveSubplan( GraphNode opNode, 
                                        DataflowGraph subplanGraph ) 
    throws PrideliaException
  {
    /* Check that assumption that this is a valid subplan use is ok. */
    if( !isValidRecursiveSubplanOp( opNode ) )
    {
      throw new PrideliaException( "Invalid recursive call with operator [" + 
                                  opNode.getName() + "].  Make sure operator/plan has at least " + 
                                  "one input and one output and that it has no WAIT/ANY/ENABLE " + 
                                  "variables." );      
    }

    // The origin id is taken from a static counter but not otherwise used by the copy node
    // builders.
    int originId = makeUniqueOriginId();

    ArrayList opNodes = getGraphNodes();

    /* Copy values into the plan. */
    opNodes.addAll( makeInRecurNode( opNode, subplanGraph, originId ) );

    /* Copy out values as synchronization. */
    opNodes.addAll( makeOutRecurNodes( opNode, subplanGraph, originId ) );

    /* A plan calling itself runs again in each iteration of the transaction, so, as for a
       subplan, its constants go out when any of its inputs arrives. */
    if( ( subplanGraph == this ) && ( getAssignNode() != null ) )
    {
      alterAssignForSubplan( getAssignNode(), getInVars() );
    }

    // The calling operator node is dropped only after its copy nodes are added.
    opNodes.remove( opNode );
  }

  protected String getPlanBaseName( String planName )
  {
    // The base name is the plan name without its "_i<n>" instance suffix.
    String basePlanName = planName.replaceFirst( "_i[0-9]+$", "" );

    /* Strip the path. */
    int index = basePlanName.lastIndexOf( "/" );
    basePlanName = basePlanName.substring( index + 1, 
                                           basePlanName.length() );

    return basePlanName;
  }

  protected DataflowGraph findPlanInStack( String planName, Stack dgStack )
  {
    if( ( dgStack == null ) || ( planName == null ) )
    {
      return null;
    }

    DataflowGraph[] dgArr = castArray( dgStack.toArray() );
    DataflowGraph dg = null;
    for( int i = 0; i < dgArr.length; i++ )
    {
      if( getPlanBaseName( dgArr[ i ].getPlanName() ).
          equals( getPlanBaseName( planName ) ) )
      {
        dg = dgArr[ i ];
        break;
      }
    }
    return dg;
  }

  /* Find a supplied subplan description by exact name in any graph on the stack. */
  private PlanDesc findSuppliedSubplan( String opName, Stack dgStack )
  {
    DataflowGraph[] dgArr = castArray( dgStack.toArray() );
    for( int i = 0; i < dgArr.length; i++ )
    {
      PlanDesc[] descs = dgArr[ i ].getSubplanDescs();
      for( int j = 0; ( descs != null ) && ( j < descs.length ); j++ )
      {
        if( descs[ j ].getName().equals( opName ) )
        {
          return descs[ j ];
        }
      }
    }
    return null;
  }

  protected void mergeSubplans( Stack dgStack ) throws PrideliaException
  {
    /* Identify/load subplans. */
    GraphNode[] graphNodes = getCastedGraphNodes();
    // The loop works on a snapshot array, so nodes added or removed by merging are not visited
    // again in this pass.
    for( int i =0; i < graphNodes.length; i++ )
    {
      GraphNode gNode = graphNodes[ i ];
      String opName = gNode.getName();
      // Names that resolve to operator classes are never treated as subplans.
      boolean isOperator = OperatorLoader.operatorClassExists( opName );
      
      /* Checking getOriginalPlanName() covers recursive
         subplan calls without the parent having to define
         the subplans used by the calling subplan.  (i.e.
         if tree() calls itself, need to catch that without
         tree() having to reference itself as a subplan.) */
      if( !isOperator )
      {
        /* Supplied descriptions win over plan files of the same name. */
        PlanDesc subPlan = findSuppliedSubplan( opName, dgStack );
        if( subPlan == null )
        {
          subPlan = PSysUtil.loadSubplanIfItExists( opName );
        }
        if( ( subPlan == null ) && getOriginalPlanName().equals( opName ) )
        {
          subPlan = getPlanDesc();
        }
        if( subPlan != null )
        {
          PrideliaUtil.log( 4, "[" + opName + "] identified as subplan." );

          /* See if we're calling a recursive subplan. */
          DataflowGraph subPlanGraph = findPlanInStack( opName, dgStack );
          // A plan calling itself, or one already on the call stack at a lower call level, is a
          // recursive target; otherwise the subplan is built one level deeper and inlined.
          if( ( subPlanGraph != null ) && 
              ( ( subPlanGraph == this ) ||
                ( subPlanGraph.getCallLevel() < getCallLevel() ) ) )
          {
            /* Insert feedback into recursive calls. */
            mergeRecursiveSubplan( gNode, subPlanGraph );            
          }
          else
          {
            /* Use next level sublevel plan. */
            subPlanGraph = new DataflowGraph( subPlan, dgStack, getCallLevel() + 1 );
            /* Inline the plan. */
            mergeSubplan( gNode, subPlanGraph );
            /* Allows subplans in subplans, but not recursion. */
            dgStack.remove( subPlanGraph );
          }
        }
      }
      else if( isOperator )
      {
        PrideliaUtil.log( 4, "[" + opName + "] is an operator." );
      }
    }
  }

  protected void addParamsToProducerMap( GraphNode node, Param[] params )
  {
    if( params != null )
    {
      for( int i = 0; i < params.length; i++ )
      {
        if( params[ i ] instanceof VarargParam )
        {
          VarargParam vp = ( VarargParam )params[ i ];
          Param[] vpArr = vp.getVarArgs();

          addParamsToProducerMap( node, vpArr );
        }
        else
        {
          VarParam[] paramArr = new VarParam[] { ( VarParam )params[ i ] };
          for( int j = 0; j < paramArr.length; j++ )
          {
            String paramName = paramArr[ j ].getName();
            ArrayList paramNodes = ( ArrayList )m_producerMap.
              get( paramName );
            if( paramNodes == null )
            {
              paramNodes = new ArrayList();
              m_producerMap.put( paramName, paramNodes );
            }
            if( !paramNodes.contains( node ) )
            {
              paramNodes.add( node );
            }
          }
        }
      }
    }
  }

  protected void addParamsToConsumerMap( GraphNode node, Param[] params )
  {
    if( params != null )
    {
      for( int i = 0; i < params.length; i++ )
      {
        if( params[ i ] instanceof ValParam )
        {
          /* Constants are not consumed variables. */
          continue;
        }

        if( params[ i ] instanceof VarargParam )
        {
          VarargParam vp = ( VarargParam )params[ i ];
          Param[] vpArr = vp.getVarArgs();
          
          addParamsToConsumerMap( node, vpArr );
        }
        else
        {
          VarParam[] paramArr = new VarParam[] { ( VarParam )params[ i ] };
          for( int j = 0; j < paramArr.length; j++ )
          {
            String paramName = paramArr[ j ].getName();
            ArrayList paramNodes = ( ArrayList )m_consumerMap.
              get( paramName );
            if( paramNodes == null )
            {
              paramNodes = new ArrayList();
              m_consumerMap.put( paramName, paramNodes );
            }
            if( !paramNodes.contains( node ) )
            {
              paramNodes.add( node );
            }
          }
        }
      }
    }
  }

  protected void linkProducersConsumers()
  {
    ArrayList nodes = getGraphNodes();
    for( int i = 0; i < nodes.size(); i++ )
    {
      GraphNode node = ( GraphNode )nodes.get( i );
      // Every node is given the full node list and both maps; which links it makes is decided by
      // GraphNode.
      node.linkToProducers( nodes, m_producerMap );
      node.linkToConsumers( nodes, m_consumerMap );
    }
  }

  /* Build the graph nodes, inline subplans, map variables to their
     producers and consumers and link the nodes. */
  protected void buildGraphNodes( Stack dgStack ) throws PrideliaException
  {
    buildInitialGraphNodes();
    // Subplans are inlined before the producer and consumer maps are built, so the maps cover the
    // merged node list; getProducerMap and getConsumerMap return null until this has run.
    mergeSubplans( dgStack );
    
    /* Used to quickly link graph node producers (if that information
       is needed) to consumers. */
    ArrayList nodes = getGraphNodes();
    // Each variable name maps to a list of every node that produces it; a name produced by several
    // nodes collects them all in order.
    m_producerMap = new HashMap();
    for( int i = 0; i < nodes.size(); i++ )
    {
      GraphNode node = ( GraphNode )( nodes.get( i ) );
      Param[] producedParams = node.getAllProducedParams();
      addParamsToProducerMap( node, producedParams );
    }

    /* Analogous map to previous. */
    m_consumerMap = new HashMap();
    for( int i = 0; i < nodes.size(); i++ )
    {
      GraphNode node = ( GraphNode )( nodes.get( i ) );
      Param[] consumedParams = node.getAllConsumedParams();
      addParamsToConsumerMap( node, consumedParams );      
    }

    // Linking needs both maps built first, since each node looks up its producers and consumers by
    // name.
    linkProducersConsumers();
  }

  protected ArrayList makeNodesFromDescs( OperatorDesc[] operators )
  {
    ArrayList nodes = new ArrayList();
    for( int i=0; i < operators.length; i++ )
    {
      String opName = operators[ i ].getName();
      // "_init" operator descriptions get no node of their own; they are referenced only as the
      // "_init" variable.
      if( !opName.equals( "_init" ) )
      {
        GraphNode node = new GraphNode( opName, operators[ i ] );
        // Instance numbers count per operator name across all graphs, starting at 1.
        node.setInstanceNumber( makeUniqueOpInstance( opName ) );
        nodes.add( node );
      }
    }
    return nodes;
  }

  protected void replaceConstWithVar( Param[] params, HashMap constsToVars )
  {
    if( params != null )
    {
      for( int i = 0; i < params.length; i++ )
      {
        if( params[ i ] instanceof VarargParam )
        {
          VarargParam vp = ( VarargParam )params[ i ];
          replaceConstWithVar( vp.getVarArgs(), constsToVars );
        }
        else
        {            
          if( params[ i ] instanceof VarParam )
          {
            VarParam vp = ( VarParam )params[ i ];

            /* A "null" variable is replaced with a new variable
               assigned a null value. */
            if( vp.getName().toLowerCase().equals( "null" ) )
            {
              String varName = makeUniqueVarName();
              constsToVars.put( varName, null );
              // Params are replaced in the node's own arrays, so the node itself is changed.
              params[ i ] = new VarParam( varName );
            }
          }

          /* Replace constants in non-vararg case. */
          else if( params[ i ] instanceof ValParam )
          {
            /* Put const into table and replace with a new variable. */
            ValParam vp = ( ValParam )params[ i ];
            String constVal = vp.getValue();
            String varName = makeUniqueVarName();
            // Each constant occurrence gets its own "_varN" name, even when the same value appears
            // twice; "_var" names come from a static counter shared by all graphs.
            constsToVars.put( varName, constVal );
            VarParam newVParam = new VarParam( varName );
            params[ i ] = newVParam;
          }
        }
      }
    }
  }

  protected void replaceConstWithVar( GraphNode node, HashMap constsToVars )
  {
    replaceConstWithVar( node.getInParams(), constsToVars );
    replaceConstWithVar( node.getOutParams(), constsToVars );
    replaceConstWithVar( node.getWaitParams(), constsToVars );
    replaceConstWithVar( node.getAnyParams(), constsToVars );
    replaceConstWithVar( node.getEnableParams(), constsToVars ); 
    replaceConstWithVar( node.getErrorParams(), constsToVars );
  }

  /* Assign constants into variables.  Add the dummy node to the graph
     if the plan has any constants.  Must be added before
     any linking occurs so that the assign node can be included
     in any linking operation (e.g. can add "IN" "A" values). */
  protected void addAssignNode( ArrayList nodes )
  {
    /* Find all operator constants. */
    HashMap constsToVars = new HashMap();
    for( int i = 0; i < nodes.size(); i++ )
    {
      GraphNode node = ( GraphNode )nodes.get( i );
      replaceConstWithVar( node, constsToVars );
    }
    Set constVarSet = constsToVars.keySet();
    int constsNeedingAssigns = constVarSet.size();

    if( constsNeedingAssigns > 0 )
    {
      Param[] inParams = null;
      Param[] outParams = null;

      Param[] lhsParams;
      Param[] rhsParams;

      lhsParams = new Param[ constsNeedingAssigns ];
      rhsParams = new Param[ constsNeedingAssigns ];

      int count = 0;
      // HashMap iteration order is unspecified, but each value stays paired with its variable by
      // the shared index count.
      for( Iterator iter = constVarSet.iterator(); iter.hasNext(); )
      {
        String constVarName = ( String )iter.next();
        String constVal = ( String )constsToVars.get( constVarName );
        lhsParams[ count ] = new ValParam( constVal );
        rhsParams[ count ] = new VarParam( constVarName );
        count++;
      }

      inParams = new Param[ 1 ];
      inParams[ 0 ] = new VarargParam( lhsParams );
      outParams = new Param[ 1 ];
      outParams[ 0 ] = new VarargParam( rhsParams );

      /* Insert wait param. */
      Param[] waitParams = new Param[ 1 ];
      waitParams[ 0 ] = new VarParam( makeUniqueVarName() );

      /* Look through nodes to see if _init exists. */
      Param[] enableParams = null;
      // If any node consumes "_init", the assign node is enabled by "_init" as well, so constants
      // are not assigned before initialization.
      for( int i = 0; ( i < nodes.size() ) && 
             ( enableParams == null ); i++ )
      {
        GraphNode node = ( GraphNode )nodes.get( i );
        if( node.consumerOf( "_init" ) )
        {
          enableParams = new Param[ 1 ];
          enableParams[ 0 ] = new VarParam( "_init" );
        }
      }

      GraphNode assignNode = new GraphNode( "_assign",
                                            inParams,
                                            outParams,
                                            waitParams, /* wait */
                                            null,       /* any */
                                            enableParams,
                                            null );       /* error */
      assignNode.setInstanceNumber( makeUniqueOpInstance( "_assign" ) );
      assignNode.setAssignNode( true );
      setAssignNode( assignNode );

      nodes.add( assignNode );
    }
  }

  protected Param prefixOpVar( Param plain, String prefix )
  {
    Param prefixedParam = plain;
    if( plain instanceof VarargParam )
    {
      VarargParam vp = ( VarargParam )plain;
      Param[] varArgs = vp.getVarArgs();
      Param[] prefixedParams = new Param[ varArgs.length ];
      for( int i = 0; i < varArgs.length; i++ )
      {
        prefixedParams[ i ] = prefixOpVar( varArgs[ i ], prefix );
      }
      prefixedParam = new VarargParam( prefixedParams );
    }
    else if( plain instanceof VarParam )
    {
      VarParam vp = ( VarParam )plain;
      String paramName = vp.getName();
      paramName = prefix + paramName;
      prefixedParam = new VarParam( paramName );
    }
    return prefixedParam;
  }

  protected void prefixOpVars( Param[] vars, String prefix )
  {
    if( vars != null )
    {
      for( int i = 0; i < vars.length; i++ )
      {
        vars[ i ] = prefixOpVar( vars[ i ], prefix );
      }
    }
  }

  protected void prefixOpVars( ArrayList nodes, String prefix )
  {
    for( int i = 0; i < nodes.size(); i++ )
    {
      GraphNode node = ( GraphNode )( nodes.get( i ) );
      prefixOpVars( node.getInParams(), prefix );
      prefixOpVars( node.getOutParams(), prefix );
      prefixOpVars( node.getWaitParams(), prefix );
      prefixOpVars( node.getAnyParams(), prefix );
      prefixOpVars( node.getEnableParams(), prefix );
      prefixOpVars( node.getErrorParams(), prefix );
    }
    String[] origInVars = getInVars();
    if( origInVars != null )
    {
      for( int i = 0; i < origInVars.length; i++ )
      {
        // The in/out name arrays are rewritten in place, so later renames and isOutVar see the
        // prefixed names.
        origInVars[ i ] = prefix + origInVars[ i ];
      }
    }
    String[] origOutVars = getOutVars();
    if( origOutVars != null )
    {
      for( int i = 0; i < origOutVars.length; i++ )
      {
        origOutVars[ i ] = prefix + origOutVars[ i ];
      }
    }
  }

  protected boolean paramIsProduced( Param param )
    throws PrideliaException
  {
    if( param instanceof VarargParam )
    {
      VarargParam vp = ( VarargParam )param;
      Param[] vparams = vp.getVarArgs();
      for( int i = 0; i < vparams.length; i++ )
      {
        if( paramIsProduced( vparams[ i ] ) )
        {
          return true;
        }
      }
      return false;
    }

    // Non-vararg params are looked up by their string form, so this relies on Param.toString()
    // yielding the same name used as the producer map key.
    String pName = param.toString();
    
    ArrayList pNodes = ( ArrayList )m_producerMap.get( pName );
    if( ( pNodes != null ) && ( pNodes.size() > 0 ) )
    {
      return true;
    }
    /* Production by the plan's calling node is assumed. */
    String[] inVars = getInVars();
    if( inVars != null )
    {
      for( int i = 0; i < inVars.length; i++ )
      {
        if( inVars[ i ].equals( pName ) )
        {
          return true;
        }
      }
    }

    // The substring strips the "<planName>_" prefix added by prefixOpVars, so the message shows
    // the name as written in the plan; it assumes every consumed name carries that prefix.
    throw new PrideliaException( "Variable [" + 
                                pName.substring( getPlanName().length() + 1, 
                                                 pName.length() ) +
                                "] is not produced by any operator in the plan " + 
                                "(or any subplans it calls)." );
  }

  protected boolean isValidPlan() throws PrideliaException
  {
    PrideliaUtil.log( 4, "Validating plan." );
    /* Ensure output variables are produced. */
    String[] outVars = getOutVars();
    if( outVars != null )
    {
      for( int outCount = 0; outCount < outVars.length; outCount++ )
      {
        ArrayList uses = getProducersManually( outVars[ outCount ] );
        if( uses.size() == 0 )
        {
          throw new PrideliaException( "Output variable [" + outVars[ outCount ] + 
                                      "] is not produced in the plan." );
        }
      }
    }

    GraphNode[] opNodes = getCastedGraphNodes();
    if( opNodes != null )
    {
      for( int i = 0; i < opNodes.length; i++ )
      {
        /* Skip checks for special operators. */
        if( opNodes[ i ].isAssignNode() )
        {
          continue;
        }        
        Param[] allVarParams = opNodes[ i ].getAllConsumedParams();
        if( allVarParams != null )
        {
          for( int j = 0; j < allVarParams.length; j++ )
          {
            if( !paramIsProduced( allVarParams[ j ] ) )
            {
              throw new PrideliaException( "Variable [" + 
                                          allVarParams[ j ] + 
                                          "] is not produced in the plan." );
            }          
          }
        }
      }
    }
    /* Any statement not explicitly disallowed is valid. */
    PrideliaUtil.log( 4, "Plan is valid." );
    return true;
  }

  protected void buildInitialGraphNodes() throws PrideliaException
  {
    OperatorDesc[] operators = getPlanDesc().getOperators();
    if( operators != null )
    {
      ArrayList nodes = makeNodesFromDescs( operators );
      // Constants must become variables before prefixing and linking, so the assign node that
      // produces them takes part in both.
      addAssignNode( nodes );
      /* Prefix all parameter names with plan name to avoid collisions. */
      prefixOpVars( nodes, getPlanName() + "_" );

      setGraphNodes( nodes );
    }
    else
    {
      throw new PrideliaException( "Plan [" + getPlanName() + "] has no operators." );
    }
  }
    
  public String getPrettyPrintString()
  {
    String retStr = "Plan dataflow graph:\n";
    retStr += "\nPLAN: " + getPlanName() + "\n";
    retStr += "INPUT:";
    String[] inVars = getInVars();
    if( inVars != null )
    {
      for( int i = 0; i < inVars.length; i++ )
      {
        retStr += ( ( i > 0 ) ? ", " : " " ) + inVars[ i ];
      }
    }
    retStr += "\n";
    retStr += "OUTPUT:";
    String[] outVars = getOutVars();
    if( outVars != null )
    {
      for( int i = 0; i < outVars.length; i++ )
      {
        retStr += ( ( i > 0 ) ? ", " : " " ) + outVars[ i ];
      }
    }
    retStr += "\n\n";

    GraphNode[] opGraphNodes = getCastedGraphNodes();
    for( int i = 0; i < opGraphNodes.length; i++ )
    {
      if( i > 0 )
      {
        retStr += "\n";
      }
      GraphNode node = opGraphNodes[ i ];
      retStr += node.prettyPrint();      
    }
    return retStr + "\n";
  }

  public static DataflowGraph[] castArray( Object[] arr )
  {
    DataflowGraph[] dgArr = null;
    if( arr != null )
    {
      dgArr = new DataflowGraph[ arr.length ];
      for( int i=0; i < arr.length; i++ )
      {
        dgArr[ i ] = ( DataflowGraph )arr[ i ];
      }
    }
    return dgArr;
  }

  public Object clone() 
  {
    DataflowGraph dg = null;
    try
    {
      // The clone is rebuilt from the plan description, so it gets a new instance name and new
      // "_varN" names, and it loses any subplan descriptions; a build failure returns null.
      dg = new DataflowGraph( m_pDesc );
    }
    catch( PrideliaException te )
    {
      //unhandled in java clone
      dg = null;
    }
    return dg;
  }

}
