/*
 * Copies an Object array into a new VarMgr array, casting each element; a null array yields null.
 */
package pridelia.executor.pool;

/// Manager for variable storage.
public class VarMgr {
  public static VarMgr[] castArray(Object[] objs) {
    VarMgr[] ret = null;
    if (objs != null) {
      ret = new VarMgr[objs.length];
      for (int i=0;i<objs.length;i++) {
        ret[i] = (VarMgr)objs[i];
      }
    }
    return ret;
  }
}
