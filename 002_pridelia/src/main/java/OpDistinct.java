/*
 * Emits each input tuple whose key attributes differ from those of every tuple already emitted,
 * then ends the output stream in on_final. The key attribute names arrive once on the attrs queue
 * as a comma-separated list. Tuples that arrive before that list are held in buffer and replayed
 * by processBuffer, and later ones are checked as they come. If attrs ends without a value, the
 * empty list makes comparison use the whole tuple. Emitted tuples are kept in outBuffer, which
 * isDistinct scans in full for each new tuple.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

import pridelia.api.AttrList;
import pridelia.api.InputArg;
import pridelia.api.InputArgSet;
import pridelia.api.Lock;
import pridelia.api.Operator;
import pridelia.api.OperatorException;
import pridelia.api.OperatorState;
import pridelia.api.OutputArg;
import pridelia.api.OutputArgSet;
import pridelia.api.QueueDesc;
import pridelia.api.Transaction;
import pridelia.api.Tuple;

public class OpDistinct extends Operator {
  private class State implements OperatorState {
    public OutputArg outData;
    public String attr_names;
    /**
     * Column positions resolved from attr_names against a tuple's attribute list; null until
     * initState runs.
     */
    public int[] attr_pos;
    public ArrayList buffer;
    /**
     * Every tuple written to out_rel, kept so each later tuple can be compared against all of
     * them.
     */
    public ArrayList outBuffer;
  }

  public QueueDesc[] getInputs() {
    return new QueueDesc[] {new QueueDesc("in_rel", 1), new QueueDesc("attrs", 1)};
  }

  public QueueDesc[] getOutputs() {
    return new QueueDesc[] {new QueueDesc("out_rel", 1) };
  }

  public void on_init(Transaction xtn, InputArgSet iargs, OutputArgSet oargs) throws OperatorException {
    State st = new State();

    st.outData = oargs.getArg("out_rel");
    st.buffer = new ArrayList();
    st.outBuffer = new ArrayList();

    Lock lock = lockState(xtn);
    setState(xtn, lock, st);
    unlockState(xtn, lock);
  }

  public void on_in_rel(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    try {
    State st = (State) getLockedState(xtn, lock);

    Tuple tup = (Tuple) x.getObject();

    // If we have not gotten a set of key attributes yet - just put the tuple into the buffer
    if (st.attr_names == null) {
      st.buffer.add(tup);
    } else {
      // If we have received a set of key attributes, initialize the state properly
      // if we have not done so already and then determine if the tuple is distinct first
      if (st.attr_pos == null) {
        initState(st, tup);
      }

      if (isDistinct(st, tup)) {
        st.outData.putObject(xtn, tup);
        st.outBuffer.add(tup);
      }
    }

    } finally {
      unlockState(xtn, lock);
    }
  }

  public void on_in_rel_EOS(Transaction xtn) {
  }


  /**
   * Accepts the key list once; a second value throws, and the finally releases the lock either
   * way.
   */
  public void on_attrs(Transaction xtn, InputArg x) throws OperatorException {
    Lock lock = lockState(xtn);
    try {
    State st = (State) getLockedState(xtn, lock);

    if (st.attr_names == null) {
      Tuple tup = (Tuple) x.getObject();
      st.attr_names = tup.getValueAtPosition(0).toString().trim(); // attributes that determine distinctness

      // Replays the tuples buffered before the key list was known; later tuples take the direct
      // path in on_in_rel.
      processBuffer(st, xtn);
    } else {
      throw new OperatorException("Multiple sets of DISTINCT attributes - only one set is allowed.");
    }

    } finally {
      unlockState(xtn, lock);
    }
  }

  public void on_attrs_EOS(Transaction xtn) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State) getLockedState(xtn, lock);

    if (st.attr_names == null) {
      // If no attributes are specified, then distinct is done on the entire tuple
      st.attr_names = "";
      processBuffer(st, xtn);
    }

    unlockState(xtn, lock);
  }

  /**
   * Maps each trimmed name in attr_names to its position in the tuple's AttrList, in list order.
   * For example, names a, b against attributes (id, a, b) give attr_pos {1, 2}; an empty
   * attr_names gives a zero-length array, and an unknown name throws.
   */
  void initState(State st, Tuple tup) throws OperatorException {
    AttrList al = tup.getAttrList();
    StringTokenizer strTok = new StringTokenizer(st.attr_names, ",");
    st.attr_pos = new int[strTok.countTokens()];

    int cnt = 0;
    while(strTok.hasMoreTokens()) {
      String attr = strTok.nextToken().trim();
      int pos = al.findPosition(attr);
      if (pos == -1) {
        throw new OperatorException("The attribute " + attr + " does not exist");
      }
      st.attr_pos[cnt++] = pos;
    }
  }

  /**
   * Initializes attr_pos from the first buffered tuple and reuses those positions for the rest.
   * With an empty buffer nothing is initialized here, and on_in_rel does it for the first later
   * tuple.
   */
  void processBuffer(State st, Transaction xtn) throws OperatorException {
    Object[] tuples = st.buffer.toArray();
    for (int i=0; i<tuples.length; i++) {
      Tuple tup = (Tuple)tuples[i];
      if (i == 0) {
        initState(st, tup);
      }
      if (isDistinct(st, tup)) {
        st.outData.putObject(xtn, tup);
        st.outBuffer.add(tup);
      }
    }
  }

  /**
   * Returns false for any null tuple and for any tuple that tup.distinct reports as not distinct
   * from some emitted tuple. It compares on the key positions, or on the whole tuple when attr_pos
   * is empty; with nothing emitted yet, any non-null tuple counts as distinct.
   */
  boolean isDistinct(State st, Tuple tup) {
    Object[] tuples = st.outBuffer.toArray();
    if (tuples.length == 0 && tup.isNull()) return false;
    for (int i=0; i<tuples.length; i++) {
      Tuple tupAux = (Tuple)tuples[i];
      if (st.attr_pos.length == 0) {
        if (!tup.distinct(tupAux) || tup.isNull()) {
          return false;
        }
      } else {
        if (!tup.distinct(tupAux, st.attr_pos) || tup.isNull()) {
          return false;
        }
      }
    }
    return true;
  }

  public void on_final(Transaction xtn) throws OperatorException {
    Lock lock = lockState(xtn);
    State st = (State)getLockedState(xtn, lock);

    // Signals end of stream on out_rel after all distinct tuples have been written.
    st.outData.putEOS(xtn);

    unlockState(xtn, lock);
  }
}
