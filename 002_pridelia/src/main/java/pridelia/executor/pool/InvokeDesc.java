/*
 * Resolves, by reflection on an operator's runtime class, its lifecycle methods and one on_<input>
 * / on_<input>_EOS pair per declared input queue, then indexes the plan node's parameters by
 * variable name. The constructor runs these steps in a fixed order: the four lifecycle lookups,
 * then the per-input descriptors, then the map. The map step reads the descriptors stored by the
 * step before it, so that order must be kept. Parameter Class objects are cached in static fields
 * and loaded lazily on first use. Callers later read the methods through the getters and each
 * variable's descriptor list through getMethodDescList.
 */
package pridelia.executor.pool;

import java.lang.reflect.Method;

import pridelia.api.Operator;
import pridelia.api.QueueDesc;
import pridelia.api.PrideliaException;

/**
 * Holds the reflected lifecycle and per-input methods of one operator class, plus a map from each
 * input variable name to its position in the invocation. Everything is resolved once at
 * construction, and a missing method aborts construction with a PrideliaException.
 */
public class InvokeDesc
{
  /**
   * Creation, destruction, init and final methods in turn; each is set once, by the constructor.
   */
  protected Method m_cMeth;
  protected Method m_dMeth;
  protected Method m_iMeth;
  protected Method m_fMeth;
  /**
   * One entry per input queue, in getInputs() order, or null when the operator declares no inputs;
   * entry i pairs with input parameter i of the graph node.
   */
  protected InvokeMethodDesc[] m_invDesc;
  /**
   * Variable name to the list of descriptors recording where that variable is bound.
   */
  protected InputMethodMap m_imMap;

  public InvokeDesc(GraphNode elem, Operator op, FiringRuleDesc frDesc)
    throws PrideliaException
  {
    setCreationMethod(resolveCreationMethod(op));
    setDestructionMethod(resolveDestructionMethod(op));
    setInitMethod(resolveInitMethod(op));
    setFinalMethod(resolveFinalMethod(op));
    setInvokeMethodDescs(resolveInvokeMethodDescs(op));
    // Must come last, since it reads m_invDesc, which is stored by the line above.
    buildInputMethodMap(elem, op, frDesc);
  }

  protected InputMethodMap getInputMethodMap()
  {
    return m_imMap;
  }

  protected void setInputMethodMap(InputMethodMap map)
  {
    m_imMap = map;
  }

  public InputMethodDescList getMethodDescList(String paramName)
  {
    // Yields null when no parameter bound that variable name.
    return getInputMethodMap().get(paramName);
  }

  public Method getCreationMethod()
  {
    return m_cMeth;
  }

  protected void setCreationMethod(Method m)
  {
    m_cMeth = m;
  }

  /**
   * Looks up a public on_creation(LoadedPlan) on the operator's runtime class. getMethod also
   * finds inherited public methods. A missing method is rethrown as a PrideliaException naming the
   * operator.
   */
  protected Method resolveCreationMethod(Operator op)
    throws PrideliaException
  {
    Method meth = null;
    try
    {
      Class[] mc = new Class[1];
      // The Class is loaded once and cached in a static field. loadClass turns a missing class
      // into NoClassDefFoundError, an Error that the catch (Exception) below does not intercept,
      // so it propagates unchanged.
      mc[0] = (loadedPlanClass == null ? (loadedPlanClass = loadClass("pridelia.api.LoadedPlan")) :
                      loadedPlanClass);
      meth = op.getClass().getMethod("on_creation", mc);
    }
    catch (Exception e)
    {
      throw new PrideliaException(e, "Unable to resolve on_creation() method for "
                                 + "[" + op.getName() + "]");
    }
    return meth;
  }

  public Method getDestructionMethod()
  {
    return m_dMeth;
  }

  protected void setDestructionMethod(Method m)
  {
    m_dMeth = m;
  }

  /**
   * Same lookup as for on_creation, for a public on_destruction(LoadedPlan).
   */
  protected Method resolveDestructionMethod(Operator op)
    throws PrideliaException
  {
    Method meth = null;
    try
    {
      Class[] mc = new Class[1];
      mc[0] = (loadedPlanClass == null ? (loadedPlanClass = loadClass("pridelia.api.LoadedPlan")) :
                      loadedPlanClass);
      meth = op.getClass().getMethod("on_destruction", mc);
    }
    catch (Exception e)
    {
      throw new PrideliaException(e, "Unable to resolve on_destruction() method for "
                                 + "[" + op.getName() + "]");
    }
    return meth;
  }

  public Method getInitMethod()
  {
    return m_iMeth;
  }

  protected void setInitMethod(Method m)
  {
    m_iMeth = m;
  }

  protected Method resolveInitMethod(Operator op)
    throws PrideliaException
  {
    Method meth = null;
    try
    {
      // getMethod matches parameter types exactly, so on_init is found only with the signature
      // (Transaction, InputArgSet, OutputArgSet) in that order.
      Class[] mc = new Class[3];
      mc[0] = (transactionClass == null ? (transactionClass = loadClass("pridelia.api.Transaction")) :
                      transactionClass);
      mc[1] = (inputArgSetClass == null ? (inputArgSetClass = loadClass("pridelia.api.InputArgSet")) :
                      inputArgSetClass);
      mc[2] = (outputArgSetClass == null ? (outputArgSetClass = loadClass("pridelia.api.OutputArgSet")) :
                      outputArgSetClass);
      meth = op.getClass().getMethod("on_init", mc);
    }
    catch (Exception e)
    {
      throw new PrideliaException(e, "Unable to resolve init method for "
                                 + "[" + op.getName() + "]");
    }
    return meth;
  }

  public Method getFinalMethod()
  {
    return m_fMeth;
  }

  protected void setFinalMethod(Method m)
  {
    m_fMeth = m;
  }

  /**
   * Looks up a public on_final(Transaction), wrapping any lookup failure in a PrideliaException.
   */
  protected Method resolveFinalMethod(Operator op)
    throws PrideliaException
  {
    Method meth = null;
    try
    {
      Class[] mc = new Class[1];
      mc[0] = (transactionClass == null ? (transactionClass = loadClass("pridelia.api.Transaction")) :
                      transactionClass);
      meth = op.getClass().getMethod("on_final", mc);
    }
    catch (Exception e)
    {
      throw new PrideliaException(e, "Unable to resolve final method for "
                                 + "[" + op.getName() + "]");
    }
    return meth;
  }

  public InvokeMethodDesc[] getInvokeMethodDescs()
  {
    return m_invDesc;
  }

  protected void setInvokeMethodDescs(InvokeMethodDesc[] invDesc)
  {
    m_invDesc = invDesc;
  }

  protected InvokeMethodDesc[] resolveInvokeMethodDescs(Operator op)
    throws PrideliaException
  {
    InvokeMethodDesc[] imd = null;
    QueueDesc[] qDesc = op.getInputs();
    // With no declared inputs the result is null rather than an empty array.
    if (qDesc == null)
    {
      // nothing to do
      return imd;
    }

    Class[] mc1 = null;
    Class[] mc2 = null;

    imd = new InvokeMethodDesc[qDesc.length];
    int type;
    String methodName;
    String eosName;

    for (int i = 0; i < qDesc.length; i++)
    {
      type = qDesc[i].getType();
      // Bit 2 is tested before bit 1, so a type of 3 is handled as a vararg queue. A type with
      // neither bit set, such as 0 or 4, aborts with an exception.
      if ((type & 2) > 0)
      {
        // this is a vararg set queue, so we'll want to set the logical
        // parameters using the vararg set method version
        mc1 = new Class[2];
        mc1[0] = (transactionClass == null ? (transactionClass = loadClass("pridelia.api.Transaction")) :
                        transactionClass);
        mc1[1] = (varInputArgClass == null ? (varInputArgClass = loadClass("pridelia.api.VarInputArg")) :
                        varInputArgClass);
        // For vararg queues the EOS method has the same (Transaction, VarInputArg) signature as
        // the data method.
        mc2 = new Class[2];
        mc2[0] = (transactionClass == null ? (transactionClass = loadClass("pridelia.api.Transaction")) :
                        transactionClass);
        mc2[1] = (varInputArgClass == null ? (varInputArgClass = loadClass("pridelia.api.VarInputArg")) :
                        varInputArgClass);
      }
      else if ((type & 1) > 0)
      {
        // this is a single queue, so we'll want to set the logical
        // input parameters using the single arg method version
        mc1 = new Class[2];
        mc1[0] = (transactionClass == null ? (transactionClass = loadClass("pridelia.api.Transaction")) :
                        transactionClass);
        mc1[1] = (inputArgClass == null ? (inputArgClass = loadClass("pridelia.api.InputArg")) :
                        inputArgClass);
        // For single queues the EOS method takes only the Transaction.
        mc2 = new Class[1];
        mc2[0] = (transactionClass == null ? (transactionClass = loadClass("pridelia.api.Transaction")) :
                        transactionClass);
      }
      else
      {
        throw new PrideliaException("Operator [" + op.getName()
                                   + "] contains input method with unknown queue type ["
                                   + type + "]");
      }
      // For a queue whose value is "left", this gives on_left and on_left_EOS.
      methodName = "on_" + qDesc[i].getValue();
      eosName = methodName + "_EOS";

      try
      {
        // Both methods must exist. One missing method aborts the whole resolution with an
        // exception naming both methods.
        imd[i] = new InvokeMethodDesc(qDesc[i], op.getClass().getMethod(methodName,
                mc1), op.getClass().getMethod(eosName, mc2));
      }
      catch (Exception e)
      {
        throw new PrideliaException(e, "Could not resolve class methods "
                                   + "[" + methodName + ", " + eosName + "] for "
                                   + "operator [" + op.getName() + "].");
      }
    }
    return imd;
  }

  protected void buildInputMethodMap(GraphNode elem, Operator op,
                                     FiringRuleDesc frDesc)
    throws PrideliaException
  {
    // A fresh map replaces any earlier one, so every call rebuilds the map from scratch.
    setInputMethodMap(new InputMethodMap());
    // first, we have to pair up the operator input methods and their parameters
    // with the graph node parameters.
    Param[] inParams = elem.getInParams();
    InvokeMethodDesc[] invDescs = getInvokeMethodDescs();

    if (inParams != null && invDescs != null)
    {
      // Input parameters pair with descriptors by position, so the two counts must be equal.
      if (invDescs.length != inParams.length)
      {
        throw new PrideliaException("Use of operator [" + elem.getInstanceName()
                                   + "] in plan has [" + inParams.length
                                   + "] parameters, which is not equal to ["
                                   + invDescs.length + "], the number of logical "
                                   + "parameters it should have.");
      }
    }
    if (inParams != null && inParams.length > 0)
    {
      for (int i = 0; i < inParams.length; i++)
      {
        // Input parameter i gets descriptor i and invocation position i. The -1 marks that the
        // entry is not an element of a vararg.
        addMapEntry(inParams[i], invDescs[i], i, -1, frDesc);
      }
    }
    Param[] waitOrAnyParams = Param.combine(new Param[][]
            {
              elem.getWaitParams(), elem.getAnyParams()
      });

    // now add the wait and any parameters.
    // for these, there's no invocation object associated with them.
    int startIdx = (inParams == null ? 0 : inParams.length);
    if (waitOrAnyParams == null)
    {
      return;
    }
    // Wait and any parameters take positions after the input ones and get no descriptor. With 2
    // input params and 3 wait/any params, they get positions 2, 3 and 4.
    for (int i = 0; i < waitOrAnyParams.length; i++)
    {
      addMapEntry(waitOrAnyParams[i], null, startIdx + i, -1, frDesc);
    }
  }

  /**
   * A VarargParam is expanded recursively: each element keeps the shared position index and gets
   * its own element index j. A VarParam appends one descriptor to the list for its name, creating
   * the list on first use. Any other Param kind adds nothing. A name that is bound twice ends up
   * with two descriptors in the same list.
   */
  protected void addMapEntry(Param param, InvokeMethodDesc invDesc, int index,
                             int varIndex, FiringRuleDesc frDesc)
  {
    String varName;
    if (param instanceof VarargParam)
    {
      VarargParam vPar = (VarargParam) param;
      Param[] vars = vPar.getVarArgs();
      for (int j = 0; j < vars.length; j++)
      {
        addMapEntry(vars[j], invDesc, index, j, frDesc);
      }
    }
    else if (param instanceof VarParam)
    {
      VarParam vPar = (VarParam) param;
      varName = vPar.getName();
      InputMethodDescList list = getInputMethodMap().get(varName);
      if (list == null)
      {
        list = new InputMethodDescList();
        // Each entry also carries the firing-rule mask looked up for its variable name.
        getInputMethodMap().put(varName, list);
      }
      // now add the method desc to the list, setting the appropriate numbers
      list.addDesc(new InputMethodDesc(invDesc,
                                       index,
                                       varIndex,
                                       frDesc.getMaskForVar(varName)));
    }
  }

  /**
   * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so the caching
   * expressions that call it need no throws clause.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException cnf)
    {
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }

  /**
   * Shared by all instances; each field stays null until the first lookup that needs it.
   */
  static Class loadedPlanClass;
  static Class transactionClass;
  static Class inputArgSetClass;
  static Class outputArgSetClass;
  static Class varInputArgClass;
  static Class inputArgClass;

}
