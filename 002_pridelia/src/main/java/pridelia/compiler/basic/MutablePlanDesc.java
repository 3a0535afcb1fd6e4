/*
 * Builds a plan description incrementally. Each part (inputs, outputs, operators, root operators
 * and parameters) is a growable list filled by single or bulk add calls. Each getter copies the
 * current list into a new typed array through CastingEngine. The name stays null until setName is
 * called.
 */
package pridelia.compiler.basic;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.PlanDesc;

  public class MutablePlanDesc implements PlanDesc, Serializable {
    protected Hashtable m_metadata;
    protected String m_name;
    protected Vector m_in;
    protected Vector m_out;
    protected Vector m_ops;
    protected Vector m_rootOps;
    protected Vector m_params;

    MutablePlanDesc() {
      m_in = new Vector();
      m_out = new Vector();
      m_ops = new Vector();
      m_rootOps = new Vector();
      m_params = new Vector();
      m_metadata = new Hashtable();
    }
    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    public ParameterDesc[] getInput() { return CastingEngine.toParameterList(m_in.toArray()); }
    public void addInput(ParameterDesc in) { m_in.add(in); }
    /**
     * Bulk adds append in array order after the existing entries; a null array throws
     * NullPointerException from Arrays.asList.
     */
    public void addInputs(ParameterDesc[] inList) { m_in.addAll(Arrays.asList(inList)); }
    public ParameterDesc[] getOutput() { return CastingEngine.toParameterList(m_out.toArray()); }
    public void addOutput(ParameterDesc out) { m_out.add(out); }
    public void addOutputs(ParameterDesc[] outList) { m_out.addAll(Arrays.asList(outList)); }
    public OperatorDesc[] getOperators() { return  CastingEngine.toOperatorList(m_ops.toArray());}
    public void addOperator(OperatorDesc opera) { m_ops.add(opera); }
    public void addOperators(OperatorDesc[] ops) { m_ops.addAll(Arrays.asList(ops)); }
    public OperatorDesc[] getRootOps() { return CastingEngine.toOperatorList(m_rootOps.toArray());}
    public void addRootOp(OperatorDesc root) { m_rootOps.add(root); }
    public void addRootOps(OperatorDesc[] roots) { m_rootOps.addAll(Arrays.asList(roots)); }
    public ParameterDesc[] getParameters() { return CastingEngine.toParameterList(m_params.toArray()); }
    public void addParameter(ParameterDesc param) { m_params.add(param); }
    public void addParameters(ParameterDesc[] params) { m_params.addAll(Arrays.asList(params)); }
    /**
     * Merges into the existing table instead of replacing it, so keys from earlier calls stay
     * unless overwritten. Hashtable rejects null keys or values with NullPointerException.
     */
    public void setMetadata(Hashtable metadata) { m_metadata.putAll(metadata); }
    /**
     * Returns the live table, so edits by the caller change the plan's metadata.
     */
    public Hashtable getMetadata() { return m_metadata; }
  }
