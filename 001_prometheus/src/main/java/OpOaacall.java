/*
 * Sends each incoming argument tuple as a goal over a shared LibOaa connection and emits the
 * answers as output tuples. Argument tuples that arrive before the goal name are buffered in
 * per-transaction State and drained once the name arrives; later ones are handled at once. For
 * each request, the goal name is joined in front of the argument attributes. translateFromTuple
 * turns that into an IclStruct whose functor is the goal name, and translateToRelation maps each
 * answer struct back onto the argument attributes. The LibOaa connection lives in the plan state,
 * created on creation and disconnected on destruction, and all per-transaction state is read and
 * written under lockState/unlockState.
 */
import com.sri.ai.calo.pridelia.TranslateException;
import com.sri.ai.calo.pridelia.UntranslatableIclToPridelia;
import com.sri.ai.calo.pridelia.UntranslatablePrideliaToIcl;
import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclInt;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.icl.IclVar;
import com.sri.oaa2.lib.LibOaa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import pridelia.api.Attr;
import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.InvalidAttrListException;
import pridelia.api.LoadedPlan;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.PlanState;
import pridelia.api.QueueDesc;
import pridelia.api.Relation;
import pridelia.api.Transaction;
import pridelia.api.Tuple;
import pridelia.api.TupleSet;

public class OpOaacall
  extends Operator
{
  /**
   * Per-transaction state: the output queue, argument tuples held back until a goal name is known,
   * and the goal name, which stays null until on_goal_name runs.
   */
  private class State implements OperatorState
  {
    public OutputArg outData;
    public ArrayList tupleBuffer;
    public String goalName;
  }

  /**
   * Two input queues: goal_name, whose first value is read as the goal, and arg_rel, which carries
   * one argument tuple per call.
   */
  public QueueDesc[]
	getInputs()
  {
    QueueDesc[] queueDesc = {
      new QueueDesc("goal_name", 1),
      new QueueDesc("arg_rel", 1),
    };
    return queueDesc;
  }

  public QueueDesc[]
	getOutputs()
  {
    QueueDesc[] queueDesc = {
      new QueueDesc("out_rel", 1),
    };
    return queueDesc;
  }

  // performed when plan is loaded
  public void
	on_creation(LoadedPlan loadedPlan)
  {
    PlanState planState = getPlanState();
    // One LibOaa connection is shared by every operator of the plan under the key "pridelia_oaa",
    // so it is created only when no earlier operator stored one.
    LibOaa libOaa = (LibOaa)planState.getItem("pridelia_oaa");
    if (libOaa == null) {
      planState.putItem("pridelia_oaa", oaa_init());
    }
  }

  // performed when plan is unloaded
  public void
	on_destruction(LoadedPlan loadedPlan)
  {
    // Disconnects and removes the shared connection, so a later operator of the same plan finds no
    // item and skips this step.
    PlanState planState = getPlanState();
    LibOaa libOaa = (LibOaa)planState.getItem("pridelia_oaa");
    if (libOaa != null) {
      oaa_exit(libOaa);
      planState.removeItem("pridelia_oaa");
    }
  }

  // sets up the state of the transaction
  public void
	on_init(Transaction transaction, InputArgSet inArgSet, OutputArgSet outArgSet)
  throws OperatorException
  {
    State state = new State();
    state.outData = outArgSet.getArg("out_rel");
    state.tupleBuffer = new ArrayList();
    // A null goalName makes allInputsReceived false, so arg tuples are buffered until on_goal_name
    // sets it.
    state.goalName = null;

    // The state is stored under the transaction lock because the handlers below read it from the
    // same transaction.
    Lock lock = lockState(transaction);
    setState(transaction, lock, state);
    unlockState(transaction, lock);
  }

  public void
	on_arg_rel(Transaction transaction, InputArg inArg)
  throws OperatorException
  {
    Tuple tuple = (Tuple)inArg.getObject();
    Lock lock = lockState(transaction);
    State state = (State)getLockedState(transaction, lock);
    boolean processTuple = true;

    if (!allInputsReceived(state)) {
      // if all the inputs are not received then buffer the tuple arriving here
      state.tupleBuffer.add(tuple);
      processTuple = false;
    }

    if (processTuple) {
      processTuple(transaction, state, tuple);
    }
    unlockState(transaction, lock);
  }

  /**
   * Nothing to do at end of arguments; the output is closed in on_final. Tuples still buffered
   * when no goal name ever arrives are never sent.
   */
  public void
	on_arg_rel_EOS(Transaction transaction)
  throws OperatorException
  {
  }

  public void
	on_goal_name(Transaction transaction, InputArg inArg)
  throws OperatorException
  {
    Tuple tuple = (Tuple)inArg.getObject();
    Lock lock = lockState(transaction);
    State state = (State)getLockedState(transaction, lock);

    // register the goal name in the state
    state.goalName = tuple.getValueAtPosition(0).toString();
    
    if (allInputsReceived(state)) {
      // if all the inputs are received (i.e. operation can be performed) process the tupleBuffer
      processBuffer(transaction, state);
    }
    unlockState(transaction, lock);
  }

  public void
	on_goal_name_EOS(Transaction transaction)
  throws OperatorException
  {
  }

  // closes the output of the transaction
  public void
	on_final(Transaction transaction)
  throws OperatorException
  {
    Lock lock = lockState(transaction);
    State state = (State)getLockedState(transaction, lock);
    // Closing out_rel here means every answer must already have been put by the arg and goal
    // handlers.
    state.outData.putEOS(transaction);
    unlockState(transaction, lock);
  }

  private boolean
	allInputsReceived(State state)
  {
    // The goal name is the only input the call waits for; each arg tuple is the data of one call.
    return (state.goalName != null);
  }

  private void
	processBuffer(Transaction transaction, State state)
  throws OperatorException
  {
    // Removing from the front sends buffered tuples in arrival order, and the loop ends once the
    // buffer is empty.
    while (!state.tupleBuffer.isEmpty()) {
      processTuple(transaction, state, (Tuple)state.tupleBuffer.remove(0));
    }
  }
  
  private void
  processTuple(Transaction transaction, State state, Tuple tuple)
  throws OperatorException
  {
    try {
      // Example: goal "find" and tuple (x=5, y=null) give a goal tuple (goal_name, x, y), the
      // struct find(5, Y), and for the answer find(5, 7) an output tuple (5, 7) over attributes x
      // and y.
      Tuple goalTuple = new Tuple("goal_name char", state.goalName);
      goalTuple.join(tuple); // add the goal_name as an attribute to the given tuple
      Relation outRel = oaaCall(goalTuple);
      TupleSet outTupleSet = outRel.getTupleSet();
      // A null tuple set emits nothing for this tuple.
      if (outTupleSet != null) {
        Iterator outIter = outTupleSet.iterator();
        while (outIter.hasNext()) {
          Tuple outTuple = (Tuple)outIter.next();
          state.outData.putObject(transaction, outTuple);
        }
      }
    } catch(Exception e) {
      System.out.println("EXCEPTION.............."+e);
    }
  }

  /**
   * Synchronized on this operator instance, so its calls to oaaSolve run one at a time. ansGoals
   * starts empty and is read back as the answers; the other empty IclList passes no solve
   * parameters.
   */
  public synchronized Relation oaaCall(Tuple tuple)
  throws TranslateException, InvalidAttrListException
  {
    IclStruct reqGoal = translateFromTuple(tuple);
    IclList ansGoals = new IclList();
    PlanState planState = getPlanState();
    LibOaa libOaa = (LibOaa)planState.getItem("pridelia_oaa");
    libOaa.oaaSolve(reqGoal, new IclList(), ansGoals);

    return translateToRelation(tuple, ansGoals);
  }

  private Relation translateToRelation(Tuple tuple, IclList ansGoals)
  throws InvalidAttrListException, UntranslatableIclToPridelia
  {
    Relation relation = null;
    // The first attribute is the goal name; the result keeps only the argument attributes, and the
    // relation takes its name from that first attribute.
    Attr[] oldAttrs = tuple.getAttrList().getAttrs();
    AttrList newAttrList = null;
    int i;

    // Create new AttrList starting from the oldAttrs excluding first
    Vector newAttrVec = new Vector(oldAttrs.length-1);
    for (i=1; i<oldAttrs.length; i++) {
      newAttrVec.add(oldAttrs[i]);
    }
    newAttrList = new AttrList(newAttrVec);
    relation = new Relation(oldAttrs[0].getName(), newAttrList);

    Iterator ansIter = ansGoals.iterator();
    // Create the relation
    while (ansIter.hasNext()) {
      // Each answer must be an IclStruct whose children line up by position with the argument
      // attributes.
      IclStruct ansGoal = (IclStruct)ansIter.next();
      // Create the tuple from the answer tuple
      relation.addTuple(translateToTuple(newAttrList, ansGoal));
    }
    return relation;
  }

  private Tuple translateToTuple(AttrList attrs, IclStruct ansGoal)
  throws UntranslatableIclToPridelia
  {
    Iterator params = ansGoal.iterator();
    // i indexes the attribute array and the value array together, so child k gets the type of
    // argument attribute k.
    Object[] values = new Object[ansGoal.getNumChildren()];
    int i = 0;
    Attr[] newAttrs = attrs.getAttrs();

    while (params.hasNext()) {
      IclTerm iclTerm = (IclTerm)params.next();
      Object value = iclValueToPridelia(newAttrs[i], iclTerm);
      if (value instanceof String) {
        String val = (String)value;
        // A quoted text such as 'abc' becomes abc; the first and last characters are both dropped.
        if (val.startsWith("'")) {
          value = val.substring(1, val.length() - 1); // Strip quotes
        }
      }
      values[i++] = value;
    }
    return new Tuple(attrs, values);
  }

  private Object iclValueToPridelia(Attr attr, IclTerm arg)
  throws UntranslatableIclToPridelia
  {
    // IclStr values and attributes of the listed type become text; IclInt becomes an Integer; any
    // other term, such as an unbound variable under a numeric attribute, throws.
    if ((arg instanceof IclStr) ||
        (attr.getType() == 0)) {
      // strings and attributes of type 0 are passed on as text
      return arg.toString();
    } else if (arg instanceof IclInt) {
      return ((IclInt) arg).toInteger();
    } else {
      throw new UntranslatableIclToPridelia(1, arg);
    }
  }

  private IclStruct translateFromTuple(Tuple tuple)
  throws UntranslatablePrideliaToIcl
  {
    Object[] values = tuple.getValues();
    Attr[] attrs = tuple.getAttrList().getAttrs();
    // values[0] must be the goal name as a String; it becomes the functor.
    IclStruct returnStruct = new IclStruct((String)values[0]);

    // Starting at 1 skips the goal name, so each remaining value becomes one goal argument, in
    // order.
    for (int i = 1; i < values.length; i++) {
      IclTerm operand = prideliaValueToOaa(attrs[i], values[i]);
      returnStruct.add(operand);
    }

    return returnStruct;
  }

  /**
   * The String overload, reached only through the Object overload after its instanceof check.
   */
  private IclTerm prideliaValueToOaa(Attr attr, String value)
  {
    if (value.equals("[]")) {
      // String representation of empty list needs converision to IclList
      return new IclList();
    } else if (value.equals("null")) {
      // String representation of a variable needs to be turned into an IclVar
      // named after the attribute, with the initial capital.

      String name = attr.getName();
      // Example: attribute "city" gives variable City, whose binding in each answer fills that
      // position.
      name = Character.toUpperCase(name.charAt(0)) +
          name.substring(1);
      return new IclVar(name);
    }
    // All other strings converted to an IclStr
    return new IclStr(value);
  }

  private IclTerm prideliaValueToOaa(Attr attr, Object value)
  throws UntranslatablePrideliaToIcl
  {
    // A null value becomes the same kind of named variable as the text "null" does below.
    if (value == null) {
      // A missing value needs to be turned into an IclVar
      // named after the attribute, with the initial capital.

      String name = attr.getName();
      name = Character.toUpperCase(name.charAt(0)) +
	  name.substring(1);
      return new IclVar(name);
    } else if (value instanceof String) {
      return prideliaValueToOaa(attr, (String) value);
    } else if (value instanceof Integer) {
      // Only Integer maps to a number; other numeric types such as Long or Double throw.
      return new IclInt(((Integer) value).intValue());
    } else {
      throw new UntranslatablePrideliaToIcl(1, value);
    }
  }

  public LibOaa oaa_init()
  {
    // On a failed connect or register it only prints, yet still returns the LibOaa, so on_creation
    // stores it anyway; oaaReady runs only after both steps succeed.
    LibOaa libOaa = new LibOaa(new LibCom(new LibComTcpProtocol(), new String[0]));
    // Establish connection to Facilitator
    if (! libOaa.getComLib().comConnect("parent",
          new IclStruct("tcp", new IclVar("A"), new IclVar("B")),
          new IclList()))
        System.out.println("Failed to connect.");
    else if (!libOaa.oaaRegister("parent", "Pridelia-OAA-Op",
                            new IclList(), new IclList()))
        System.out.println("Couldn't register Pridelia-OAA-Op.");
    else
        libOaa.oaaReady(true);
    return libOaa;
  }

  public void oaa_exit(LibOaa libOaa)
  {
    // Disconnects only while connected, so an instance from a failed init is left alone.
    if (libOaa.oaaIsConnected("parent"))
      libOaa.oaaDisconnect(new IclList());
  }
}
