/*
 * Describes a constant parameter that carries a value instead of a name.
 */
package pridelia.compiler.basic;

import java.io.Serializable;

import pridelia.api.TypeDesc;
import pridelia.api.ValueDesc;

/**
 * Type for creating instances of ValueDesc
 */
class BasicValueDesc extends BasicParameterDesc implements ValueDesc, Serializable {
  protected Object m_val;

  /**
   * With no type given, the implicit superclass constructor marks the value as type "unknown".
   */
  BasicValueDesc(Object val) {
    m_val = val;
  }

  BasicValueDesc(TypeDesc type, Object val) {
    super(type);
    m_val = val;
  }

  public Object getValue() { return m_val; }
}
