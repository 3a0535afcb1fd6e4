package pridelia.executor.pool;

import java.io.Serializable;

// VarargParam indicates a container for having an arbitrary
// number (but known at execution time) of arguments of some
// known type given a known number 'n' of positional variably
// typed serialized or instantiated arguments.
public class VarargParam extends Param implements Serializable {

  /** array of vararg arguments **/
  protected Param[] m_varArgs;

  /**
   * constructor for VarargParam
   */
  public VarargParam() {
    // A null array means no arguments; findVarParam returns -1 and toString prints empty.
    setVarArgs(null);
  }
  
  /**
   * contructor for VarargParam
   */
  public VarargParam(Param[] params) {
    setVarArgs(params);
  }
  
  /**
   * Sets the vargs for this vararg parameter container
   *
   * @param varargs the vargs for this vararg parameter
   *
   */
  public void setVarArgs(Param[] varargs) {
    m_varArgs=varargs;
  }
  
  /**
   * get the vargs for this vararg parameter container
   *
   * @return Param[] the vars
   *
   */
  public Param[] getVarArgs() {
    return m_varArgs;
  }
  
  /**
   * adds a parameter to the array of varargs held by this Param object
   *
   * @param param the parameter to add to the array of vararg parameters
   *
   */
  public void addParam(Param param) {
    // Copies into a new array one longer, so each add costs time proportional to the current
    // length; a null array yields length 1.
    Param[] va=null;
    if (m_varArgs!=null) {
      va=new Param[m_varArgs.length+1];
      for (int i=0;i<m_varArgs.length;i++) {
        va[i]=m_varArgs[i];
      }
      va[m_varArgs.length]=param;
    } else {
      va=new Param[1];
      va[0]=param;
    }
    setVarArgs(va);
  }
  
  /**
   * Find the given variable name in this vararg.
   *
   * @param varName the variable name to find in this vararg param object
   *
   * @return int the position of the varname in this vararg
   *
   */
  public int findVarParam(String varName) {
    Param[] pArr=getVarArgs();
    if (pArr!=null) {
      for (int i=0;i<pArr.length;i++) {
        // Only VarParam entries are matched, by name; a VarParam with a null name would throw.
        if ((pArr[i] instanceof VarParam)&&(((VarParam)pArr[i]).getName().equals(varName))) {
          return i;
        }
      }
      return -1;
    } else {
      // then there are no vararg params
      return -1;
    }
    
  }
  
  /**
   * print the vararg params as composed in this vararg in a list
   * representation of the total order thereby
   */
  public String toString() {
    // With two entries this yields (a, b); a null array yields empty) because the opening
    // parenthesis is replaced.
    String ret="(";
    if (m_varArgs!=null) {
      for (int i=0;i<m_varArgs.length;i++) {
        // A null entry in the array throws here.
        ret=new StringBuffer().append(ret).append((i==0? "": ", ")).append(m_varArgs[i].toString()).toString();
      }
    } else {
      ret="empty";
    }
    ret=new StringBuffer().append(ret).append(")").toString();
    return ret;
  }
  
}
