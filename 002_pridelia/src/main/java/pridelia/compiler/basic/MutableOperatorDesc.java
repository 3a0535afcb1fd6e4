/*
 * Builds an operator description step by step: the name can be set, and parameters and variables
 * are appended to growable lists. The getters return fresh typed arrays copied from those lists on
 * every call. It offers the same read interface as BasicOperatorDesc, plus a metadata table that
 * only the constructors fill. Changing a returned array does not change the operator, but later
 * add calls do show in the next getter call.
 */
package pridelia.compiler.basic;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.VariableDesc;

  class MutableOperatorDesc implements OperatorDesc, Serializable {
    protected String m_name;
    protected Vector m_input;
    protected Vector m_output;
    protected Vector m_enable;
    protected Vector m_onLast;
    protected Vector m_wait;
    protected Vector m_any;
    protected Vector m_error;
    protected Hashtable m_metadata;

    MutableOperatorDesc() {
      m_input = new Vector();
      m_output = new Vector();
      m_enable = new Vector();
      m_onLast = new Vector();
      m_wait = new Vector();
      m_any = new Vector();
      m_error = new Vector();
      m_metadata = new Hashtable();
    }

    /**
     * Every collection is created before copying, so the operator never shares the caller's arrays
     * or table. A null array or metadata table throws NullPointerException from Arrays.asList or
     * putAll.
     */
    MutableOperatorDesc(String name, ParameterDesc[] in, ParameterDesc[] out,
        VariableDesc[] enable,  VariableDesc[] onLast, VariableDesc[] wait,
        VariableDesc[] any,  VariableDesc[] error, Hashtable metadata ) {
      m_input = new Vector();
      m_output = new Vector();
      m_enable = new Vector();
      m_onLast = new Vector();
      m_wait = new Vector();
      m_any = new Vector();
      m_error = new Vector();
      m_metadata = new Hashtable();

      m_name = name;
      m_input.addAll(Arrays.asList(in));
      m_output.addAll(Arrays.asList(out));
      m_enable.addAll(Arrays.asList(enable));
      m_onLast.addAll(Arrays.asList(onLast));
      m_wait.addAll(Arrays.asList(wait));
      m_any.addAll(Arrays.asList(any));
      m_error.addAll(Arrays.asList(error));
      m_metadata.putAll(metadata);
    }

    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    public ParameterDesc[] getInput() { return CastingEngine.toParameterList(m_input.toArray()); }
    /**
     * Input and output take one parameter per call and are returned in the order they were added.
     */
    public void addInput(ParameterDesc in) { m_input.add(in); }
    public ParameterDesc[] getOutput() { return CastingEngine.toParameterList(m_output.toArray()); }
    public void addOutput(ParameterDesc out) { m_output.add(out); }

    public VariableDesc[] getWaitSet() { return CastingEngine.toVariableList(m_wait.toArray()); }
    public VariableDesc[] getAnySet() { return CastingEngine.toVariableList(m_any.toArray());  }
    public void addWait(VariableDesc wait) { m_wait.add(wait); }
    public void addWaitSet(VariableDesc[] wait) { m_wait.addAll(Arrays.asList(wait)); }
    public void addAny(VariableDesc any) { m_any.add(any); }
    public void addAnySet(VariableDesc[] any) { m_any.addAll(Arrays.asList(any));  }

    public VariableDesc[] getEnable() { return CastingEngine.toVariableList(m_enable.toArray()); }
    public VariableDesc[] getOnLast() { return CastingEngine.toVariableList(m_onLast.toArray()); }
    /**
     * Enable and on-last are appended a whole array at a time, and duplicates are kept.
     */
    public void addEnable(VariableDesc[] enable) { m_enable.addAll(Arrays.asList(enable)); }
    public void addOnLast(VariableDesc[] onLast) { m_onLast.addAll(Arrays.asList(onLast)); }

    public VariableDesc[] getError() { return CastingEngine.toVariableList(m_error.toArray()); }
  }
