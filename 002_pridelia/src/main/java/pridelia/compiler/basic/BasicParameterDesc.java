/*
 * Describes a fixed parameter by its type and, for a variable-argument parameter, by the list of
 * nested parameters it stands for.
 */
package pridelia.compiler.basic;

import pridelia.api.ParameterDesc;
import pridelia.api.TypeDesc;

  class BasicParameterDesc implements ParameterDesc {
    protected TypeDesc m_type;
    protected ParameterDesc[] m_varArgs;

    BasicParameterDesc() {
      this(null, null);
    }

    BasicParameterDesc(TypeDesc type) {
      this(type, null);
    }

    BasicParameterDesc(ParameterDesc[] varArgs) {
      this(null, varArgs);
    }
    
    BasicParameterDesc(TypeDesc type, ParameterDesc[] varArgs) {
      // A missing type becomes the shared "unknown" type from the cache, so getType does not
      // return null for objects built here.
      if (type == null) type = BasicTypeDesc.makeTypeDesc("unknown");
      m_type = type;
      m_varArgs = varArgs;
    }
    public TypeDesc getType() { return m_type; }
    /**
     * Only a non-null list marks a vararg; an empty array still counts as one.
     */
    public boolean isVarArg() { return (m_varArgs != null); }
    public ParameterDesc[] getVarArgs() { return m_varArgs; }
  }
