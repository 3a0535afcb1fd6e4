/*
 * Holds a fixed plan description: its name, input and output parameters, all operators, the root
 * operators, further parameters and a table of options. The constructor sets them all once, and
 * the getters return the same references, not copies.
 */
package pridelia.compiler.basic;

import java.util.Hashtable;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.PlanDesc;

  public class BasicPlanDesc implements PlanDesc {
    protected String m_name;
    protected ParameterDesc[] m_in;
    protected ParameterDesc[] m_out;
    protected Hashtable m_options;
    protected OperatorDesc[] m_ops;
    protected OperatorDesc[] m_rootOps;
    protected ParameterDesc[] m_params;

    BasicPlanDesc (String name, OperatorDesc[] ops, OperatorDesc[] rootOps,
                  ParameterDesc[] params, ParameterDesc[] in,
                  ParameterDesc[] out, Hashtable options) {
      m_name = name;
      m_ops = ops;
      m_rootOps = rootOps;
      m_params = params;
      m_in = in;
      m_out = out;
      m_options = options;
    }
    public String getName() { return m_name; }
    public ParameterDesc[] getInput() { return m_in; }
    public ParameterDesc[] getOutput() { return m_out; }
    public OperatorDesc[] getOperators() { return m_ops; }
    public OperatorDesc[] getRootOps() { return m_rootOps; }
    public ParameterDesc[] getParameters() { return m_params; }
    /**
     * The options table given to the constructor serves as the plan's metadata, so edits made
     * through this reference change the plan.
     */
    public Hashtable getMetadata() { return m_options; }
  }
