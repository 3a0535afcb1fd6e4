/*
 * Keeps variable names in list order and maps names to positions and back.
 */
package pridelia.executor.pool;

import java.util.ArrayList;

public class VarNameList {

  String[] m_lst;
  
  @SuppressWarnings("unchecked")
  public VarNameList(ArrayList vars) {
    m_lst=null;
    if (vars!=null) {
      m_lst=new String[vars.size()];
      for (int i=0;i<vars.size();i++) {
        m_lst[i]=vars.get(i).toString();
      }
    }
  }
  
  public int indexOf(String varName) {
    int ret=-1;
    String[] l=getList();
    if (l!=null) {
      for (int i=0;i<l.length;i++) {
        // First match wins, so duplicates give the lowest index; no match gives -1.
        if (l[i].equals(varName)) {
          return i;
        }
      }
    }
    return ret;
  }
  
  public String get(int idx) {
    String ret=null;
    String[] l=getList();
    // An index at or past the end gives null.
    if ((l!=null)&&(idx<l.length)) {
      ret=l[idx];
    }
    return ret;
  }
  
  public String[] getList() {
    return m_lst;
  }
}
