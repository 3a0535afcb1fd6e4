package pridelia.executor.pool;

import pridelia.api.InputArg;
import pridelia.api.VarInputArg;

/**
 * Implementation of the VarInputArg interface for use within the 
 * PoolExecutionEngine
 */
public class PoolVarInputArg implements VarInputArg {

  protected PoolInputArg m_arg;
  protected int m_pos;

  /**
   * Constructor
   */
  public PoolVarInputArg(PoolInputArg arg, int pos) {
    // The position is stored as given; nothing checks it against the argument.
    m_arg = arg;
    m_pos = pos;
  }

  /**
   * Get position of argument
   */
  public int getPos() {
    return m_pos;
  }

  /**
   * Get underlying input arg
   * 
   * @return InputArg - associated InputArg
   */
  public InputArg getArg() {
    return m_arg;
  }

}     // End: class PoolVarInputArg
