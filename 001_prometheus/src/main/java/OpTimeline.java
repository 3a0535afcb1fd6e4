/*
 * Forwards ds_output tuples unchanged to out_rel while recording ds_input and ds_output tuples as
 * text. At transaction end it logs them as one apply event to a LearningTimelineServer when
 * timeline logging is enabled. The server is kept in plan state under "learning_oaa": creation
 * prefers the connection from MediatorTimelineServerLog and marks that case with a "med" item,
 * otherwise it builds its own. Destruction disconnects only a server it built. Per-transaction
 * State gathers the strings under the transaction lock, and on_final reads them.
 */
import com.sri.calo.timeline.wrapper.learning.ApplyEvent;
import com.sri.calo.timeline.wrapper.learning.LearningTimelineServer;

import java.util.HashMap;

import prometheus.Mediator;
import prometheus.util.MediatorTimelineServerLog;

import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.LoadedPlan;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.PlanState;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpTimeline
  extends Operator
{

  /**
   * Per-transaction accumulators: the value strings grow by "( tuple )" per tuple, the attribute
   * strings come from the first tuple of each stream, and the first flags record whether that
   * tuple was seen.
   */
  private class State implements OperatorState
  {
    public OutputArg outData;
    public String sourceName;
    public String dsInputVals;
    public String dsOutputVals;
    public String dsInputAttr;
    public String dsOutputAttr;
    public boolean firstInput;
    public boolean firstOutput;
  }

  public QueueDesc[]
	getInputs()
  {
    QueueDesc[] queueDesc = {
      new QueueDesc("ds_input", 1),
      new QueueDesc("ds_output", 1),
      new QueueDesc("source_name", 1),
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

   // With logging off, no server is stored, and on_destruction and on_final skip it too.
   if (timelineLogging()) {
    Object obj=null;
    PlanState planState = getPlanState();
    LearningTimelineServer learnServer=null;
    try {
      Class medClass = Class.forName("prometheus.util.MediatorTimelineServerLog");
      if (medClass != null) {
	learnServer = (LearningTimelineServer)planState.getItem("learning_oaa");
        if (learnServer == null) {
	  planState.putItem("learning_oaa", MediatorTimelineServerLog.getTimelineConnection());
          // The "med" item marks the server as borrowed, so on_destruction leaves it connected.
          planState.putItem("med", "Mediator Timeline Connection");
	  System.out.println("Use Timeline connection from Mediator");
	 }
      }
    }
    catch (ClassNotFoundException e) {
      // When the mediator class cannot be loaded, the operator builds its own server, unless an
      // earlier operator already stored one.
      learnServer = (LearningTimelineServer)planState.getItem("learning_oaa");
      if (learnServer == null) {
	obj=new LearningTimelineServer("CALOMediator", true);
        planState.putItem("learning_oaa",obj);
        System.out.println("Use Timeline connection from Pridelia");
      }
    }
    catch(Exception e) {
      // Any other failure on the mediator path falls back the same way.
      learnServer = (LearningTimelineServer)planState.getItem("learning_oaa");
      if (learnServer == null) {
	obj=new LearningTimelineServer("CALOMediator", true);
        planState.putItem("learning_oaa",obj);
        System.out.println("Use Timeline connection from Pridelia;Mediator was found but some other problem exists!!!");
      }
    }
   }
  }

  // performed when plan is unloaded
  public void
	on_destruction(LoadedPlan loadedPlan)
  {
    if (timelineLogging()) {
      PlanState planState = getPlanState();
      LearningTimelineServer learnServer = (LearningTimelineServer)planState.getItem("learning_oaa");
      String medTimeline = (String)planState.getItem("med");
    
    // Only a server built here is disconnected; a borrowed one, marked by "med", stays open.
    if (learnServer != null && medTimeline==null) {
      System.out.println("EXIT ...........");
      learnServer.disconnect();
      planState.removeItem("learning_oaa");
    }
   }
  }

  // sets up the state of the transaction
  public void
	on_init(Transaction transaction, InputArgSet inArgSet, OutputArgSet outArgSet)
  throws OperatorException
  {
    State state = new State();
    state.outData = outArgSet.getArg("out_rel");
    state.sourceName = null;
    // Empty starting strings, so the first append yields just "( t1 )".
    state.dsInputVals="";
    state.dsOutputVals="";
    state.dsInputAttr="";
    state.dsOutputAttr="";
    state.firstInput=true;
    state.firstOutput=true;
    Lock lock = lockState(transaction);
    setState(transaction, lock, state);
    unlockState(transaction, lock);
  }

  public void
	on_source_name(Transaction transaction, InputArg inArg)
  throws OperatorException
  {
    Tuple tuple = (Tuple)inArg.getObject();
    Lock lock = lockState(transaction);
    State state = (State)getLockedState(transaction, lock);

    // register the source name in the state
    state.sourceName = tuple.getValueAtPosition(0).toString();

    unlockState(transaction, lock);
  }

  public void
	on_source_name_EOS(Transaction transaction)
  throws OperatorException
  {
  }

  public void
	on_ds_input(Transaction transaction, InputArg inArg)
  throws OperatorException
  {
    Tuple tuple = (Tuple)inArg.getObject();

    // extract the arguments and value
    Lock lock = lockState(transaction);
    State state = (State)getLockedState(transaction, lock);

    // Example: tuples t1 then t2 give dsInputVals "( t1 )( t2 )".
    String ds_in_vals = "( "+tuple.toString()+" )";

    state.dsInputVals=state.dsInputVals+ds_in_vals;

    // The attribute list is taken once, from the first tuple, so later tuples are logged as if
    // they shared it.
    if(state.firstInput==true){
    	state.dsInputAttr = tuple.getAttrList().toString();
    	state.firstInput=false;
    }

    unlockState(transaction, lock);
  }

  public void
	on_ds_input_EOS(Transaction transaction)
  throws OperatorException
  {
  }

  public void
	on_ds_output(Transaction transaction, InputArg inArg)
  throws OperatorException
  {
    Tuple tuple = (Tuple)inArg.getObject();

    // extract the arguments and value
    Lock lock = lockState(transaction);
    State state = (State)getLockedState(transaction, lock);

    String ds_out_vals = "( "+tuple.toString()+" )";

    state.dsOutputVals=state.dsOutputVals+ds_out_vals;

    if(state.firstOutput==true){
    		state.dsOutputAttr = tuple.getAttrList().toString();
    		state.firstOutput=false;
    }

    // send out the tuple
    state.outData.putObject(transaction, tuple);

    unlockState(transaction, lock);
  }

  public void
	on_ds_output_EOS(Transaction transaction)
  throws OperatorException
  {
  }

  // logs the apply event if enabled and closes the output of the transaction
  public void
	on_final(Transaction transaction)
  throws OperatorException
  {
    Lock lock = lockState(transaction);
    State state = (State)getLockedState(transaction, lock);
    // The event is logged before EOS, while the state still holds the gathered strings.
    if (timelineLogging())
      logApplyEvent(transaction, state);
    state.outData.putEOS(transaction);
    unlockState(transaction, lock);
  }

  boolean timelineLogging(){
    try {
      Class medClass = Class.forName("prometheus.Mediator");
      // True only when prometheus.Mediator loads and its TIMELINE_LOGGING flag is set; any
      // exception gives false.
      if (medClass != null && Mediator.TIMELINE_LOGGING)
        return true;
    }
    catch (Exception e)
    { return false; }
    return false;
  }

      public void
      logApplyEvent(Transaction transaction, State state)
      {
        // apply event
        HashMap queryAttr = new HashMap();
        // Each string is wrapped once more, e.g. "(( t1 )( t2 ))".
        queryAttr.put("query_attr","("+state.dsInputAttr+")");
        queryAttr.put("query_values","("+state.dsInputVals+")");

        HashMap resultAttr = new HashMap();
        resultAttr.put("result_attr","("+state.dsOutputAttr+")");
        resultAttr.put("result_values","("+state.dsOutputVals+")");
        String facts = state.sourceName;
        // The status is fixed at "success"; startTime is the moment of logging and endTime is 0.
        String appliedBy = "success";
        String producedBy = "Prometheus Mediator";
        long startTime = System.currentTimeMillis();
        long endTime = 0;
        String guid=MediatorTimelineServerLog.getID();

       ApplyEvent applyEventObj = new ApplyEvent(guid,producedBy,startTime,endTime,facts,queryAttr, appliedBy, resultAttr);
        PlanState planState = getPlanState();
        // Uses the server that on_creation stored for this plan.
        LearningTimelineServer learnServer = (LearningTimelineServer)planState.getItem("learning_oaa");
        learnServer.indexEvent(applyEventObj, true);
      }


}
