/*
 * Holds a fixed operator description: a name, its input and output parameters, and five variable
 * sets (enable, on-last, wait, any, error), all given once to the constructor and read back by
 * getters. The arrays are stored as passed, not copied, so later writes into a caller's array show
 * through the getters, and a null array is returned as null.
 */
package pridelia.compiler.basic;

import pridelia.api.OperatorDesc;
import pridelia.api.ParameterDesc;
import pridelia.api.VariableDesc;

  class BasicOperatorDesc implements OperatorDesc {
    protected String m_name;
    protected ParameterDesc[] m_input;
    protected ParameterDesc[] m_output;
    protected VariableDesc[] m_enable;
    protected VariableDesc[] m_onLast;
    protected VariableDesc[] m_wait;
    protected VariableDesc[] m_any;
    protected VariableDesc[] m_error;

    BasicOperatorDesc(String name, ParameterDesc[] in, ParameterDesc[] out,
        VariableDesc[] enable,  VariableDesc[] onLast,
        VariableDesc[] wait,  VariableDesc[] any, VariableDesc[] error ) {
      m_name = name;
      m_input = in;
      m_output = out;
      m_enable = enable;
      m_onLast = onLast;
      m_wait = wait;
      m_any = any;
      m_error = error;
    }

    public String getName() { return m_name; }
    public ParameterDesc[] getInput() { return m_input; }
    public ParameterDesc[] getOutput() { return m_output; }
    public VariableDesc[] getWaitSet() { return m_wait; }
    public VariableDesc[] getAnySet() { return m_any; }
    public VariableDesc[] getEnable() { return m_enable; }
    public VariableDesc[] getOnLast() { return m_onLast; }
    public VariableDesc[] getError() { return m_error; }
  }
