package pridelia.executor.pool;

import pridelia.api.PrideliaUtil;

public class OperatorLoader
{
  /**
   * For example, "join" resolves to the class OpJoin in the default package, since no package is
   * prefixed. Every failure inside the try, including linkage errors, is logged at level 2 and
   * yields null. An empty name throws StringIndexOutOfBoundsException and a null name throws
   * NullPointerException, both before the try.
   */
  protected static Class resolveOperatorClass(String opName)
  {
    String cName = "Op"+opName.substring(0,1).toUpperCase()+opName.substring(1,opName.length());
    Class oClass = null;
    try
    {
      // Class.forName also initializes the class, so the operator's static initializers run here.
      oClass = Class.forName(cName);
    }
    catch(ClassNotFoundException cnf)
    {
      PrideliaUtil.log(2, "Cannot resolve class ["+opName+"]: "
                      +PrideliaUtil.throwableTraceToString(cnf));
    }
    catch(NoClassDefFoundError ncd)
    {
      PrideliaUtil.log(2, "Class definition not found while resolving ["+opName
                      +"]: "+PrideliaUtil.throwableTraceToString(ncd));
    }
    catch(Throwable t)
    {
      PrideliaUtil.log(2, "Exception when resolving operator class ["+
                      opName+"]: "+PrideliaUtil.throwableTraceToString(t));
    }
    return oClass;
  }

  /**
   Attempts to load the passed-in operator name, returning the <code>Class</code> object representing the loaded class.

   The name of the class is derived from the name of the operator, but with the first letter capitalized and prepending by the String "Op".

   @param opName de-qualified operator name
   @return a <code>Class</code> object representing the dynamically loaded operator class, or <b>null</b> if it could not be loaded
   */
  public static Class loadOperatorClass(String opName)
  {
    return resolveOperatorClass(opName);
  }

  /**
   Checks whether the class for the passed-in operator name can be loaded. No exception is thrown if the class is not found.

   The name of the class is derived from the name of the operator, but with the first letter capitalized and prepending by the String "Op".

   @param opName de-qualified operator name
   @return <b>true</b> if the class exists, <b>false</b> if it does not
   */
  public static boolean operatorClassExists(String opName)
  {
    // This check fully loads and initializes the class, just as loadOperatorClass does.
    if (resolveOperatorClass(opName) != null)
    {
      PrideliaUtil.log(PLog.DEBUG, "Found operator class [" + opName + "].");
      return true;
    }
    PrideliaUtil.log(PLog.DEBUG, "Did not find operator class [" + opName + "].");
    return false;
  }
}
