/*
 * Holds one literal string value as a Param.
 */
package pridelia.executor.pool;

import java.io.Serializable;

// A parameter holding a literal string value.
public class ValParam extends Param implements Serializable {

  protected String m_val;
  
  public ValParam(String val) {
    setValue(val);
  }
  
  public String getValue() {
    return m_val;
  }

  public void setValue(String val) {
    m_val=val;
  }

  /**
   * Wraps the value in single quotes, so abc prints as 'abc'; a null value gives null rather than
   * a string.
   */
  public String toString() {
    return ((getValue()!=null? new StringBuffer().append("'").append(getValue()).append("'").toString(): null));
  }
  
}
