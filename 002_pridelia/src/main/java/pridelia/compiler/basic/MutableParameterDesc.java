/*
 * Describes a parameter whose type can be set later and whose vararg list grows by appending; the
 * type stays null until setType is called.
 */
package pridelia.compiler.basic;

import java.util.Arrays;
import java.util.Vector;

import pridelia.api.ParameterDesc;
import pridelia.api.TypeDesc;

  class MutableParameterDesc implements ParameterDesc {
    protected TypeDesc m_type;
    protected Vector m_varArgs;

    MutableParameterDesc(){
      m_varArgs = new Vector();
    }

    public TypeDesc getType() { return m_type; }
    public void setType(TypeDesc type) { m_type = type; }
    /**
     * Unlike the fixed version, an empty list counts as not being a vararg.
     */
    public boolean isVarArg() { return (m_varArgs.size() > 0); }
    public ParameterDesc[] getVarArgs() { return CastingEngine.toParameterList(m_varArgs.toArray()); }
    public void addVarArg(ParameterDesc model) { m_varArgs.add(model); }
    public void addVarArgs(ParameterDesc[] list){ m_varArgs.addAll(Arrays.asList(list)); }
  }
